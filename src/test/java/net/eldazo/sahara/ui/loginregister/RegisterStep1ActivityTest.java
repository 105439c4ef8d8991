/*
 * Robolectric tests of the three-screen registration flow that starts from the login screen. Step
 * 1 takes the phone, code and password, step 2 the nickname and birthday, and step 3 sex, height
 * and weight. Each screen starts the next one for a result with request code 256, and a finished
 * step returns result code 512. Results are passed back by hand from step 3 through step 2 to step
 * 1, and then to the login screen. register() chains all three screens and is reused by
 * LoginActivityTest's third-party login test.
 */
package net.eldazo.sahara.ui.loginregister;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.ui.aboutwe.SaharaTermsActivity;

import static net.eldazo.sahara.ui.regist.RegistActivityTest.code;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterStep1ActivityTest {

	@Rule
	public AppRule app = new AppRule();

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent next(android.app.Activity a) {
		// Consumes the next activity started for a result, and fails unless it used request code
		// 256.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(256, next.requestCode);
		return next.intent;
	}

	/** Steps 2 and 3 from step 2's intent: nickname, birthday 1990/5/3, woman 165 cm 58 kg. */
	private static Intent steps2and3(Intent intent, String nick) throws Exception {
		// Screens are built straight from the intents the previous screen produced, so the user
		// data gathered so far travels in those extras.
		RegisterStep2Activity s2 = Robolectric.buildActivity(RegisterStep2Activity.class, intent).setup().get();
		type(s2, R.id.tv_nickname, nick);
		s2.findViewById(R.id.tv_birth).performClick();
		// The birthday picker is the latest dialog. The wheel positions chosen below must produce
		// the "1990/5/3" asserted after sure.
		Dialog birth = ShadowDialog.getLatestDialog();
		((WheelView) birth.findViewById(R.id.wheel_year)).setCurrentItem(90);
		((WheelView) birth.findViewById(R.id.wheel_month)).setCurrentItem(4);
		((WheelView) birth.findViewById(R.id.wheel_day)).setCurrentItem(2);
		birth.findViewById(R.id.sure).performClick();
		assertEquals("1990/5/3", ((TextView) s2.findViewById(R.id.tv_birth)).getText().toString());
		s2.findViewById(R.id.bt_next).performClick();
		Intent to3 = next(s2);
		RegisterStep3Activity s3 = Robolectric.buildActivity(RegisterStep3Activity.class, to3).setup().get();
		s3.findViewById(R.id.iv_woman).performClick();
		type(s3, R.id.tv_height, "165");
		type(s3, R.id.tv_weight, "58");
		s3.findViewById(R.id.bt_sure).performClick();
		// Step 3 finishes only after the registration request returns, so the test waits for it.
		AppRule.await(s3::isFinishing);
		assertEquals(512, shadowOf(s3).getResultCode());
		Intent data = shadowOf(s3).getResultIntent();
		// Passing step 3's result to step 2 makes step 2 finish as well. Its result goes back to
		// the caller.
		shadowOf(s2).receiveResult(to3, 512, data);
		assertTrue(s2.isFinishing());
		return data;
	}

	/** All three screens from step 1's intent; returns the result step 1 hands back to the login screen. */
	static Intent register(Intent intent, String phone, String pwd, String nick) throws Exception {
		RegisterStep1Activity s1 = Robolectric.buildActivity(RegisterStep1Activity.class, intent).setup().get();
		type(s1, R.id.tv_tel, phone);
		// The code helper from RegistActivityTest fetches a code for the phone through the code
		// button.
		type(s1, R.id.tv_code, code(s1.findViewById(R.id.bt_code), phone));
		type(s1, R.id.tv_pwd, pwd);
		type(s1, R.id.pwd_confirm, pwd);
		s1.findViewById(R.id.bt_register).performClick();
		Intent to2 = next(s1);
		// Step 1 finishes with 512 only after it receives step 2's result. That result intent is
		// what the login screen gets.
		shadowOf(s1).receiveResult(to2, 512, steps2and3(to2, nick));
		assertTrue(s1.isFinishing());
		assertEquals(512, shadowOf(s1).getResultCode());
		return shadowOf(s1).getResultIntent();
	}

	@Test
	public void registerInThreeScreensThenLogIn() throws Exception {
		LoginActivityTest.device();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_register).performClick();
		Intent to1 = next(login);
		assertEquals(RegisterStep1Activity.class.getName(), to1.getComponent().getClassName());

		RegisterStep1Activity s1 = Robolectric.buildActivity(RegisterStep1Activity.class, to1).setup().get();
		// Checks run on the phone first: empty gives one toast, and a 10-digit number gives
		// another.
		s1.findViewById(R.id.bt_code).performClick();
		assertEquals("请输入电话号码", toast());
		type(s1, R.id.tv_tel, "1330013300");
		s1.findViewById(R.id.bt_code).performClick();
		assertEquals("请输入正确的电话", toast());
		s1.findViewById(R.id.tv_rule).performClick();
		assertEquals(SaharaTermsActivity.class.getName(), shadowOf(s1).getNextStartedActivity().getComponent().getClassName());
		type(s1, R.id.tv_tel, "13300133000");
		String code = code(s1.findViewById(R.id.bt_code), "13300133000");
		// Right after a code is sent, the button is disabled and shows a 60 countdown.
		assertFalse(s1.findViewById(R.id.bt_code).isClickable());
		assertEquals("重新获取(60)", ((TextView) s1.findViewById(R.id.bt_code)).getText().toString());
		type(s1, R.id.tv_code, "12345");
		s1.findViewById(R.id.bt_register).performClick();
		assertEquals("验证码不正确", toast());
		type(s1, R.id.tv_code, code);
		type(s1, R.id.tv_pwd, "secret1");
		type(s1, R.id.pwd_confirm, "secret2");
		s1.findViewById(R.id.bt_register).performClick();
		assertEquals("两次密码不一致", toast());
		type(s1, R.id.pwd_confirm, "secret1");
		s1.findViewById(R.id.bt_register).performClick();
		Intent to2 = next(s1);

		// An untouched step 2 refuses to go on while the nickname or birthday is empty.
		RegisterStep2Activity empty = Robolectric.buildActivity(RegisterStep2Activity.class, to2).setup().get();
		empty.findViewById(R.id.bt_next).performClick();
		assertEquals("昵称或者生日不能为空", toast());

		// Step 3 is built by hand, with a filled user and a validateCode that is certain to differ
		// from the real code: 111111 when the real one is 000000, otherwise 000000.
		User filled = to2.getParcelableExtra("user");
		filled.nickName = "小雨";
		filled.birthDay = "1990/5/3";
		RegisterStep3Activity s3 = Robolectric.buildActivity(RegisterStep3Activity.class, new Intent(to2).putExtra("user", filled)
				.putExtra("validateCode", code.equals("000000") ? "111111" : "000000")).setup().get();
		// Weight is checked against 20-250 and height against 20-300. An empty height gives the
		// format error instead.
		type(s3, R.id.tv_weight, "300");
		type(s3, R.id.tv_height, "165");
		s3.findViewById(R.id.bt_sure).performClick();
		assertEquals("体重范围不正确(20-250 KG)", toast());
		type(s3, R.id.tv_weight, "58");
		type(s3, R.id.tv_height, "10");
		s3.findViewById(R.id.bt_sure).performClick();
		assertEquals("身高范围不正确(20-300 CM)", toast());
		type(s3, R.id.tv_height, "");
		s3.findViewById(R.id.bt_sure).performClick();
		assertEquals("体重或身高格式不正确", toast());
		type(s3, R.id.tv_height, "165");
		s3.findViewById(R.id.bt_sure).performClick();
		// With valid body values the request reaches the server, which rejects the wrong code. The
		// screen stays open.
		AppRule.await(() -> "验证码错误".equals(toast()));
		assertFalse(s3.isFinishing());

		// A complete pass through steps 2 and 3, this time from the real intent, lets step 1
		// finish with a "注册成功" result.
		shadowOf(s1).receiveResult(to2, 512, steps2and3(to2, "小雨"));
		Intent data = shadowOf(s1).getResultIntent();
		assertEquals("注册成功", data.getStringExtra("returnMsg"));
		shadowOf(login).receiveResult(to1, 512, data);
		User user = LoginActivityTest.main(login).getParcelableExtra("user");
		assertEquals("小雨", user.nickName);
		assertEquals("1990/5/3", user.birthDay);
		// Sex "2" comes from the woman icon chosen in steps2and3.
		assertEquals("2", user.sex);
		// the number is registered now: a code asked for it again is refused, and the refusal is shown
		RegisterStep1Activity again = Robolectric.buildActivity(RegisterStep1Activity.class, to1).setup().get();
		type(again, R.id.tv_tel, "13300133000");
		again.findViewById(R.id.bt_code).performClick();
		AppRule.await(() -> "该手机号已被注册".equals(toast()));

		// The new account's password also works through the other package's login helper.
		assertTrue(net.eldazo.sahara.ui.login.LoginActivityTest.login(null, "13300133000", "secret1").isFinishing());
	}
}
