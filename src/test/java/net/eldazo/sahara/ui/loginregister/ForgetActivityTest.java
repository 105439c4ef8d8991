/*
 * Robolectric test of the forgotten-password screen. It first asks for a code for an unregistered
 * number and checks that the resend countdown still runs. It then asks for a code for a registered
 * number and steps through each form error until the password change succeeds. Finally it logs in
 * with the new password and expects the main screen to open.
 */
package net.eldazo.sahara.ui.loginregister;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;

import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

	@Rule
	public AppRule app = new AppRule();

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetPasswordWithTheReturnedCodeAfterTheCountdown() throws Exception {
		// Grants phone-state access and a device id, as LoginActivityTest's before() does, so the
		// closing login runs under the same device state.
		LoginActivityTest.device();
		register("13400134000", "runner1");
		ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		TextView codeButton = a.findViewById(R.id.bt_code);
		type(a, R.id.tv_tel, "13400134999");
		codeButton.performClick();
		// The refusal comes from the server, so the test polls for it instead of reading the toast
		// at once.
		AppRule.await(() -> "该手机号尚未注册".equals(toast()));
		// Even a refused number leaves the button disabled, with its "重新获取(" countdown text.
		assertFalse(codeButton.isClickable());
		assertTrue(codeButton.getText().toString().startsWith("重新获取("));
		// Waits out the whole countdown; the button only becomes clickable again when it ends.
		AppRule.await(codeButton::isClickable);
		assertEquals("重新获取", codeButton.getText().toString());

		type(a, R.id.tv_tel, "13400134000");
		codeButton.performClick();
		TextView code = a.findViewById(R.id.tv_code);
		// The screen puts the sent six-digit code into tv_code itself, so the test reads the real
		// code back from that field.
		AppRule.await(() -> code.getText().length() == 6);
		String sent = code.getText().toString();
		// The checks come in a fixed order: wrong code, then empty password, then mismatch, then
		// length under 6. Each click below fixes only the error just reported.
		type(a, R.id.tv_code, "12345");
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("验证码不正确", toast());
		type(a, R.id.tv_code, sent);
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("密码不能为空", toast());
		type(a, R.id.tv_pwd, "runner9");
		type(a, R.id.pwd_confirm, "runner8");
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("两次密码不一致", toast());
		type(a, R.id.tv_pwd, "run9");
		type(a, R.id.pwd_confirm, "run9");
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("密码不能少于6位", toast());
		type(a, R.id.tv_pwd, "runner9");
		type(a, R.id.pwd_confirm, "runner9");
		a.findViewById(R.id.bt_register).performClick();
		// A successful reset finishes the screen asynchronously; the toast is read only after
		// that.
		AppRule.await(a::isFinishing);
		assertEquals("密码修改成功", toast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tv_username, "13400134000");
		type(login, R.id.tv_password, "runner9");
		login.findViewById(R.id.bt_login).performClick();
		LoginActivityTest.main(login);
	}
}
