/*
 * Walks the password reset flow, from the login screen's link to logging in with the new password.
 * The screen's checks are exercised in order: a missing phone, an unregistered phone, the code
 * countdown, a missing or wrong code, a missing or mismatched password, and finally a successful
 * reset. The countdown is advanced by idling the main looper. The code helper returns the code
 * sent to the number.
 */
package net.eldazo.sahara.ui.login;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.main.MainActivity;

import static net.eldazo.sahara.ui.login.LoginActivityTest.login;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.code;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

	@Rule
	public AppRule app = new AppRule();

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetPasswordWithSmsCodeReplacesTheOldOne() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.tv_forgetpwd).performClick();
		assertEquals(ForgetPwdActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
		// The login screen is closed before the account that the reset will change is registered.
		login.destroy();
		register("13600136000", "oldpass");

		ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		TextView button = a.findViewById(R.id.bt_code);
		button.performClick();
		assertEquals("手机号不能为空", toast());
		type(a, R.id.tv_tel, "13600136009");
		button.performClick();
		// A number nobody registered gets a tip from the server, and the button goes straight back
		// to its retry text.
		AppRule.await(() -> "该手机号尚未注册".equals(toast()));
		assertEquals("重新验证", button.getText().toString());

		type(a, R.id.tv_tel, "13600136000");
		String code = code(button, "13600136000");
		AppRule.await(() -> "验证码已发送".equals(toast()));
		// The countdown starts at 59 seconds. After 30 seconds it reads 29, and 31 more seconds
		// take it past zero, which restores the retry text.
		assertEquals("重新获取(59秒)", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新获取(29秒)", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新验证", button.getText().toString());

		a.findViewById(R.id.bt_register).performClick();
		assertEquals("请输入正确的验证码！", toast());
		// This code is six digits and always differs from the real one, so it passes the screen's
		// own checks and is rejected later, by the server's reply.
		type(a, R.id.tv_code, code.equals("111111") ? "222222" : "111111");
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("密码不能为空", toast());
		type(a, R.id.tv_pwd, "newpass");
		// The confirmation differs from the password by one letter.
		type(a, R.id.pwd_confirm, "newpast");
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("两次密码输入不一致", toast());
		type(a, R.id.pwd_confirm, "newpass");
		a.findViewById(R.id.bt_register).performClick();
		AppRule.await(() -> "验证码错误".equals(toast()));
		type(a, R.id.tv_code, code);
		a.findViewById(R.id.bt_register).performClick();
		AppRule.await(() -> "密码重置成功".equals(toast()));
		assertTrue(a.isFinishing());

		// After the reset the old password fails and the new one reaches MainActivity.
		login(null, "13600136000", "oldpass");
		assertEquals("手机号或密码错误", toast());
		LoginActivity b = login(null, "13600136000", "newpass");
		assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}
}
