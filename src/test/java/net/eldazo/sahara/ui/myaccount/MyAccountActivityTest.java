/*
 * Exercises MyAccountActivity, opened from the mine tab. It covers binding the three third-party
 * accounts and changing the phone with a code read from a fake SMS inbox. It also covers changing
 * the password, setting a first phone and password for an account made by third-party
 * registration, and logging out. Each change is confirmed by logging in again through
 * LoginActivityTest.login, where a null next screen means the login was refused. open() stores the
 * MainActivity in the main field, which the logout test reads.
 */
package net.eldazo.sahara.ui.myaccount;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.ui.login.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.mine.TestUser;
import net.eldazo.sahara.ui.regist.RegistActivity;

import static net.eldazo.sahara.ui.mine.TestUser.click;
import static net.eldazo.sahara.ui.login.LoginActivityTest.login;
import static net.eldazo.sahara.ui.mine.TestUser.reply;
import static net.eldazo.sahara.ui.mine.TestUser.text;
import static net.eldazo.sahara.ui.mine.TestUser.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountActivityTest {

	private static final String MAIN = MainActivity.class.getName();

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Set on each call to open(); only the logout test reads it.
	 */
	private MainActivity main;

	private MyAccountActivity open() throws Exception {
		main = TestUser.mineTab();
		main.findViewById(R.id.tv_my_account).performClick();
		final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The checks below need the screen's data, which is in place once content_container is
		// shown.
		AppRule.await(() -> account.findViewById(R.id.content_container).isShown());
		return account;
	}

	/** Third-party login on LoginActivity's button, closed after; the screen it opened. */
	private static String thirdLogin(int button) throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		screen.get().findViewById(button).performClick();
		// peekNextStartedActivity leaves the intent in place, so next() below can still take it.
		AppRule.await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
		// The screen is destroyed before reading, so a later login's reply cannot reach it; next()
		// then names the screen the tap opened.
		return TestUser.next(screen.destroy().get());
	}

	/** Asks the dialog for a code to the phone, then lets the SMS arrive in the inbox. */
	private static void codeBySms(Dialog d, String phone) throws Exception {
		type(d, R.id.et_content, phone);
		// The tip of the code request is awaited first; after it, the button must show a
		// countdown.
		assertEquals("验证码已发送", reply(d, R.id.tv_get_auth_code));
		assertTrue(text(d, R.id.tv_get_auth_code).startsWith("重新获取("));
		// The message wraps the latest code printed for this phone.
		final String sms = "【Sahara】验证码" + TestUser.smsCode(phone) + "，请勿泄露";
		// The fake inbox serves one row. "body" maps to column 1, which holds the message text;
		// every other column maps to 0 and reads as the sender number.
		shadowOf(d.getContext().getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return column.equals("body") ? 1 : 0;
			}

			@Override
			public String getString(int column) {
				return column == 1 ? sms : "10690000";
			}

			@Override
			public void close() {
			}
		});
		// notifyChange wakes the dialog's observer on the inbox, and idling the main looper runs
		// it before the checks.
		d.getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(Looper.getMainLooper()).idle();
		// The code is filled in from the message, and the button leaves its countdown.
		assertEquals(TestUser.smsCode(phone), text(d, R.id.et_auth_code));
		assertEquals("重新验证", text(d, R.id.tv_get_auth_code));
	}

	@Test
	public void showsPhoneAndBindsThirdPartyAccountsThatThenLogIn() throws Exception {
		TestUser.loggedIn("13800000021", "abc123");
		// Before any binding, QQ login finds no account and leads to registration.
		assertEquals(RegistActivity.class.getName(), thirdLogin(R.id.qqLogin));
		MyAccountActivity account = open();
		assertEquals("13800000021", text(account, R.id.tv_mine_phone));
		int[] rows = {R.id.tr_mine_qq, R.id.tr_mine_wechat, R.id.tr_mine_sina}, labels = {R.id.tv_mine_qq, R.id.tv_mine_wechat, R.id.tv_mine_sina};
		for (int i = 0; i < rows.length; i++) {
			assertEquals("未验证", text(account, labels[i]));
			// Each row opens a dialog whose confirm binds the account. The label then reads bound,
			// and the row is disabled.
			assertEquals("绑定成功", reply(click(account, rows[i]), R.id.tv_confirm));
			assertEquals("已绑定", text(account, labels[i]));
			assertFalse(account.findViewById(rows[i]).isEnabled());
		}
		// Once bound, all three third-party logins reach the main screen.
		assertEquals(MAIN, thirdLogin(R.id.qqLogin));
		assertEquals(MAIN, thirdLogin(R.id.wxLogin));
		assertEquals(MAIN, thirdLogin(R.id.sinaLogin));
		// A newly opened account screen still shows Sina as bound.
		assertEquals("已绑定", text(open(), R.id.tv_mine_sina));
	}

	@Test
	public void changedPhoneLogsInAndTheOldDoesNot() throws Exception {
		TestUser.loggedIn("13800000022", "abc123");
		MyAccountActivity account = open();
		Dialog d = click(account, R.id.tr_mine_phone);
		assertEquals("修改手机号", text(d, R.id.tv_dialogtitle));
		type(d, R.id.et_content, "13800000022");
		d.findViewById(R.id.tv_get_auth_code).performClick();
		// Entering the current phone is refused with a tip before any code is requested.
		assertEquals("输入的手机号与当前手机号一致，请重新输入新的手机号！", ShadowToast.getTextOfLatestToast());
		codeBySms(d, "13900000022");
		type(d, R.id.et_input_pwd, "abc12");
		d.findViewById(R.id.tv_confirm).performClick();
		// A five-character password is refused locally; the length must be 6 to 20.
		assertEquals("输入的密码长度必须在6-20位之间！", ShadowToast.getTextOfLatestToast());
		type(d, R.id.et_input_pwd, "abc123");
		assertEquals("手机号修改成功", reply(d, R.id.tv_confirm));
		assertEquals("13900000022", text(account, R.id.tv_mine_phone));
		// The new phone is also written to preferences.
		assertEquals("13900000022", PreferenceUtil.getString(Constants.PHONE_NO, null));
		assertEquals(MAIN, TestUser.next(login(null, "13900000022", "abc123")));
		// The old phone no longer logs in: no screen starts and a failure tip shows.
		assertNull(TestUser.next(login(null, "13800000022", "abc123")));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedPasswordLogsInAndTheOldDoesNot() throws Exception {
		TestUser.loggedIn("13800000023", "abc123");
		Dialog d = click(open(), R.id.tv_change_pwd);
		type(d, R.id.et_old_password, "abc123");
		type(d, R.id.et_input_new_pwd, "xyz789");
		// The confirmation differs from the new password in its last character, so the mismatch
		// tip must show.
		type(d, R.id.et_again_input_pwd, "xyz780");
		d.findViewById(R.id.tv_confirm).performClick();
		assertEquals("两次输入的密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(d, R.id.et_again_input_pwd, "xyz789");
		assertEquals("密码修改成功", reply(d, R.id.tv_confirm));
		// After the change, the old password is refused and the new one accepted.
		assertNull(TestUser.next(login(null, "13800000023", "abc123")));
		assertEquals(MAIN, TestUser.next(login(null, "13800000023", "xyz789")));
	}

	@Test
	public void thirdPartyUserIsPromptedAndSetsFirstPhoneAndPassword() throws Exception {
		final HashMap<String, String> user = new HashMap<>();
		user.put("thirdKey", "weixin-user");
		user.put("thirdProvider", "1");
		user.put("Sex", "2");
		user.put("height", "160");
		user.put("weight", "50");
		// Makes an account with no phone or password, through third-party registration; return
		// code 3 is the same success code as in TestUser.loggedIn.
		assertEquals(3, TestUser.call("Third_Regist", () -> Sahara.getInstance().api.thirdRegist(user)).returnCode);
		assertEquals(MAIN, thirdLogin(R.id.wxLogin));
		MyAccountActivity account = open();
		// For a user with no phone, the account screen shows a prompt at once. Password change
		// stays disabled until a phone and password are set.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(account.getString(R.string.has_not_set_phoneno), text(prompt, R.id.tv_show_content));
		assertEquals("已绑定", text(account, R.id.tv_mine_wechat));
		assertFalse(account.findViewById(R.id.tv_change_pwd).isEnabled());
		// Ticking the checkbox before confirming stores NOTHING_TIPS as true.
		prompt.findViewById(R.id.cb_istips).performClick();
		prompt.findViewById(R.id.tv_confirm).performClick();
		assertTrue(PreferenceUtil.getBoolean(Constants.NOTHING_TIPS, false));

		Dialog d = click(account, R.id.tr_mine_phone);
		// For this account, the phone row's dialog sets both phone and password.
		assertEquals("设置手机号和密码", text(d, R.id.tv_dialogtitle));
		codeBySms(d, "13800000024");
		type(d, R.id.et_input_pwd, "abc123");
		assertEquals("手机号设置成功", reply(d, R.id.tv_confirm));
		assertEquals("13800000024", text(account, R.id.tv_mine_phone));
		assertTrue(account.findViewById(R.id.tv_change_pwd).isEnabled());
		assertEquals(MAIN, TestUser.next(login(null, "13800000024", "abc123")));
	}

	@Test
	public void logoutRemovesTokenAndFinishesEveryScreen() throws Exception {
		TestUser.loggedIn("13800000025", "abc123");
		MyAccountActivity account = open();
		// Confirming the exit dialog clears the token, finishes both main and account, and starts
		// LoginActivity.
		click(account, R.id.tv_exit_login).findViewById(R.id.tv_confirm).performClick();
		assertNull(PreferenceUtil.getString(Constants.TOKEN, null));
		assertTrue(main.isFinishing() && account.isFinishing());
		assertEquals(LoginActivity.class.getName(), TestUser.next(account));
	}
}
