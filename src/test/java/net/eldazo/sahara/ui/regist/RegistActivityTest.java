/*
 * Robolectric tests for phone sign-up in two steps and for sign-up after a third-party login. code
 * taps the send button, waits until the codes TestUser records for the phone grow, and returns the
 * newest; register runs the whole flow for other tests and destroys the screen afterwards. pick
 * opens a number wheel and checks the value written back into the field. The first test goes from
 * the login screen through the field checks, both steps, a wrong code and then the right one, a
 * second sign-up with the same phone, and a login. The second test starts from the wxLogin button
 * and ends with the main screen open.
 */
package net.eldazo.sahara.ui.regist;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.ui.login.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.mine.TestUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** Taps the code button and returns the code the server stand-in prints for the phone. */
	public static String code(View button, String phone) throws Exception {
		// The count is taken before the tap so the wait can tell a new code from codes sent
		// earlier to the same phone.
		int sent = TestUser.smsCodes(phone).size();
		button.performClick();
		AppRule.await(() -> TestUser.smsCodes(phone).size() > sent);
		return TestUser.smsCode(phone);
	}

	public static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers phone/password through the two steps of RegistActivity, closed after (no later reply reaches it). */
	public static void register(String phone, String pwd) throws Exception {
		// The controller is kept so the screen can be destroyed once it finishes.
		ActivityController<RegistActivity> screen = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity a = screen.get();
		type(a, R.id.tv_tel, phone);
		type(a, R.id.tv_code, code(a.findViewById(R.id.bt_code), phone));
		type(a, R.id.tv_pwd, pwd);
		type(a, R.id.pwd_confirm, pwd);
		// bt_register only moves the form to step two; bt_sure sends the sign-up, as the test
		// below shows.
		a.findViewById(R.id.bt_register).performClick();
		a.findViewById(R.id.bt_sure).performClick();
		AppRule.await(a::isFinishing);
		screen.destroy();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void pick(RegistActivity a, int id, Integer value, String expected) {
		a.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView wheel = d.findViewById(R.id.wheel_count);
		if (value != null) {
			// The wheel's items start at 10 for weight and 50 for height, so 62 kg is item 52 and
			// 175 cm is item 125.
			wheel.setCurrentItem(value - (id == R.id.tv_weight ? 10 : 50));
		}
		// Confirming writes the wheel's value into the field; with no value set, the default item
		// stays, which gives 40 and 140 below.
		d.findViewById(R.id.tv_confirm).performClick();
		assertEquals(expected, ((TextView) a.findViewById(id)).getText().toString());
	}

	@Test
	public void registerWithPhoneInTwoStepsThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_register).performClick();
		assertEquals(RegistActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("手机号不能为空", toast());
		// A ten-digit number is refused before any code is sent.
		type(a, R.id.tv_tel, "1380013800");
		a.findViewById(R.id.bt_code).performClick();
		assertEquals("请输入有效的手机号码", toast());
		type(a, R.id.tv_tel, "13800138000");
		String code = code(a.findViewById(R.id.bt_code), "13800138000");
		// The sent toast may come after the code is recorded, so it has its own wait.
		AppRule.await(() -> "验证码已发送".equals(toast()));
		// After sending, the button shows its countdown text in place of its label.
		assertTrue(((TextView) a.findViewById(R.id.bt_code)).getText().toString().startsWith("重新获取("));
		type(a, R.id.tv_code, code);
		type(a, R.id.tv_pwd, "secret1");
		type(a, R.id.pwd_confirm, "secret2");
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("两次密码输入不一致", toast());
		type(a, R.id.pwd_confirm, "secret1");
		a.findViewById(R.id.bt_register).performClick();
		// Matching passwords move the form from step one to step two.
		assertEquals(View.GONE, a.findViewById(R.id.lay_step1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_step2).getVisibility());

		pick(a, R.id.tv_weight, null, "40");
		pick(a, R.id.tv_weight, 62, "62");
		pick(a, R.id.tv_height, null, "140");
		pick(a, R.id.tv_height, 175, "175");
		a.findViewById(R.id.iv_woman).performClick();
		a.findViewById(R.id.iv_man).performClick();

		// The wrong code always differs from the real one: 222222 if the real code is 111111,
		// otherwise 111111.
		type(a, R.id.tv_code, code.equals("111111") ? "222222" : "111111");
		a.findViewById(R.id.bt_sure).performClick();
		AppRule.await(() -> "验证码错误".equals(toast()));
		type(a, R.id.tv_code, code);
		a.findViewById(R.id.bt_sure).performClick();
		AppRule.await(() -> "注册成功".equals(toast()));
		assertTrue(a.isFinishing());

		// A new screen asking for a code for the registered phone is told the number is taken, and
		// its button switches to the retry label.
		RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(again, R.id.tv_tel, "13800138000");
		again.findViewById(R.id.bt_code).performClick();
		AppRule.await(() -> "该手机号已被注册".equals(toast()));
		assertEquals("重新验证", ((TextView) again.findViewById(R.id.bt_code)).getText().toString());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tv_username, "13800138000");
		type(login, R.id.tv_password, "secret1");
		login.findViewById(R.id.bt_login).performClick();
		// Login success shows first as a stored token, then as the started MainActivity.
		AppRule.await(() -> !PreferenceUtil.getString(Constants.TOKEN, "").isEmpty());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thirdPartySignUpLogsInAndOpensMain() throws Exception {
		// The controller is kept so the login screen can be paused and stopped under the sign-up
		// screen.
		ActivityController<LoginActivity> below = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = below.get();
		login.findViewById(R.id.wxLogin).performClick();
		// The sign-up screen is started asynchronously, so the test polls for it.
		AppRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), intent.getComponent().getClassName());

		RegistActivity a = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
		below.pause().stop(); // covered by the sign-up screen, as on a phone; its receiver still hears Third_Login
		// A third-party sign-up skips step one and opens on step two.
		assertEquals(View.GONE, a.findViewById(R.id.lay_step1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_step2).getVisibility());
		pick(a, R.id.tv_weight, 55, "55");
		a.findViewById(R.id.bt_sure).performClick();
		AppRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity()); // one main screen: the login screen below only closes
		assertTrue(a.isFinishing());
		// The login screen below finishes as well.
		assertTrue(login.isFinishing());
		assertTrue(!PreferenceUtil.getString(Constants.TOKEN, "").isEmpty());
		// No phone is stored for a third-party account: PHONE_NO holds an empty string, not the
		// null default.
		assertEquals("", PreferenceUtil.getString(Constants.PHONE_NO, null));
	}
}
