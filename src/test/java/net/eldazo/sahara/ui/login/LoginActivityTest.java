/*
 * Tests the login screen: its local input checks, phone login against accounts registered in the
 * test, third-party login that either opens registration or logs in an account already bound, and
 * the forced logout when the same account logs in elsewhere. The login helper is shared with other
 * tests. It types the phone and password, clicks through TestUser.call, and closes the screen
 * before returning it. A test reads what a screen started through next, which gives null when
 * nothing started.
 */
package net.eldazo.sahara.ui.login;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.mine.TestUser;
import net.eldazo.sahara.ui.regist.RegistActivity;

import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Logs in through LoginActivity and waits until the screen has the reply (not for any tip: another screen's may come
	 * first); returns the screen, closed, so that no later reply reaches it.
	 */
	public static LoginActivity login(Intent intent, String phone, String pwd) throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		LoginActivity a = screen.get();
		// Clearing the toasts means the caller's check of the latest tip sees only this login's
		// reply.
		ShadowToast.reset();
		type(a, R.id.tv_username, phone);
		type(a, R.id.tv_password, pwd);
		TestUser.call("Login", () -> a.findViewById(R.id.bt_login).performClick());
		screen.destroy();
		return a;
	}

	private static String next(LoginActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.bt_login).performClick();
		assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.tv_username, "13900139000");
		type(a, R.id.tv_password, "12345");
		a.findViewById(R.id.bt_login).performClick();
		// Five characters and twenty-one characters get the same tip, so a password must be 6 to
		// 20 characters long.
		assertEquals("密码长度为6到20位", ShadowToast.getTextOfLatestToast());
		type(a, R.id.tv_password, "123456789012345678901");
		a.findViewById(R.id.bt_login).performClick();
		assertEquals("密码长度为6到20位", ShadowToast.getTextOfLatestToast());

		register("13900139000", "runner1");
		register("13900139001", "runner2");
		// A registered phone with another account's password and an unknown phone both give the
		// same tip, and neither stores a token.
		login(null, "13900139000", "runner2");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		login(null, "13900139009", "runner1");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceUtil.getString(Constants.TOKEN, ""));

		a = login(null, "13900139001", "runner2");
		assertEquals(MainActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
		assertTrue(PreferenceUtil.getString(Constants.TOKEN, "").length() > 0);
		// The id 2 matches the second of the two accounts registered above.
		assertEquals(2, PreferenceUtil.getInt(Constants.USER_ID, 0));
		assertEquals("13900139001", PreferenceUtil.getString(Constants.PHONE_NO, ""));
	}

	@Test
	public void thirdPartyLoginRegistersUnknownAccountsAndLogsInBoundOnes() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = login.get();
		// Row i holds the type and key expected from buttons[i]. Each platform's reply comes
		// asynchronously, so the loop waits for the intent before consuming it.
		String[][] platforms = {{"0", "qq-user"}, {"1", "weixin-user"}, {"2", "sina-user"}};
		int[] buttons = {R.id.qqLogin, R.id.wxLogin, R.id.sinaLogin};
		Intent regist = null;
		for (int i = 0; i < 3; i++) {
			a.findViewById(buttons[i]).performClick();
			AppRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
			regist = shadowOf(a).getNextStartedActivity();
			assertEquals(RegistActivity.class.getName(), regist.getComponent().getClassName());
			assertEquals(platforms[i][0], regist.getStringExtra("thirdType"));
			assertEquals(platforms[i][1], regist.getStringExtra("thirdKey"));
			assertTrue(regist.getBooleanExtra("isThird", false));
		}
		// After the loop, regist holds the third platform's intent. Confirming the registration
		// binds that key to a new account.
		ActivityController<RegistActivity> sina = Robolectric.buildActivity(RegistActivity.class, regist).setup();
		sina.get().findViewById(R.id.bt_sure).performClick();
		AppRule.await(sina.get()::isFinishing);
		sina.destroy();
		login.destroy();
		// The token is removed and the recorded intents are cleared, so the second login starts
		// signed out and next(b) sees only its own intent.
		PreferenceUtil.removeKey(Constants.TOKEN);
		shadowOf(a).clearNextStartedActivities();

		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The key is now bound, so the same button logs straight in and opens MainActivity.
		b.findViewById(R.id.sinaLogin).performClick();
		AppRule.await(b::isFinishing);
		assertEquals(MainActivity.class.getName(), next(b));
		assertTrue(PreferenceUtil.getString(Constants.TOKEN, "").length() > 0);
	}

	@Test
	public void warnsWhenLoggedInElsewhereAndOnlyClosesAfterLogin() throws Exception {
		register("13700137000", "runner1");
		LoginActivity a = login(null, "13700137000", "runner1");
		shadowOf(a).clearNextStartedActivities();
		// the same user logs in on another phone: the stored token's session ends
		TestUser.call("Login", () -> Sahara.getInstance().api.login("13700137000", "runner1", "1.0", "1", ""));
		ShadowToast.reset();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
		TestUser.call("GET_MAIN_DATA", main::setup);
		assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
		// Both of the home tab's requests get the expired reply, yet the assert below shows the
		// login screen is started only once.
		AppRule.await(() -> ShadowToast.shownToastCount() == 2); // the home tab's second request answered too
		Intent lost = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("net.eldazo.sahara.LOGIN", lost == null ? null : lost.getAction());
		assertTrue(lost.getBooleanExtra("isOtherLogin", false));
		assertNull(shadowOf(main.get()).getNextStartedActivity()); // once, for the two replies
		// The forced logout stores the isOtherLogin flag and removes the token.
		assertTrue(PreferenceUtil.getBoolean("isOtherLogin", false));
		assertNull(PreferenceUtil.getString(Constants.TOKEN, null));

		// A login screen opened with the lost intent shows the warning that the account was used
		// elsewhere.
		Robolectric.buildActivity(LoginActivity.class, lost).setup().destroy();
		assertEquals("你的帐号在别处登录,登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
		a = login(lost, "13700137000", "runner1");
		assertTrue(a.isFinishing());
		// Logging in from that screen finishes it without starting MainActivity.
		assertNull(next(a));
		assertTrue(PreferenceUtil.getString(Constants.TOKEN, "").length() > 0);
		Robolectric.buildActivity(LoginActivity.class).setup().destroy();
		// A plain login screen opened afterwards shows no warning.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
