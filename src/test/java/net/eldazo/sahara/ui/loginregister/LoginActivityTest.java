/*
 * Robolectric tests of the login screen against the app's API. They cover form validation, a login
 * that syncs server history into the local tables behind a SyncDialog, third-party login that
 * sends an unknown account through the registration screens, and a failed sync that offers a retry
 * or wipes the local session. The static helpers device() and main() are shared with the other
 * login and registration tests. Every test relies on AppRule for app state and on its await
 * polling for asynchronous replies.
 */
package net.eldazo.sahara.ui.loginregister;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.dialog.SyncDialog;
import net.eldazo.sahara.dialog.TipsDialog;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.ui.main.MainActivity;

import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public AppRule app = new AppRule();

	@Before
	public void before() {
		// Runs before every test, so each login starts with readable phone state and a device id.
		device();
	}

	/** The device: phone state readable, with a device id. */
	static void device() {
		// Both the permission and the TelephonyManager device id are set through Robolectric
		// shadows on the application context.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
	}

	/** Waits until the screen opened MainActivity (after the sync) and returns that intent. */
	static Intent main(LoginActivity a) throws Exception {
		// The array lets the lambda keep its result across polls, since a captured local must be
		// effectively final.
		Intent[] main = new Intent[1];
		AppRule.await(() -> {
			// Each poll drains the queue of started activities until a MainActivity intent turns
			// up or the queue is empty. Intents for other screens are consumed and dropped, so a
			// caller cannot inspect them afterwards.
			for (Intent i; main[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
				main[0] = MainActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return main[0] != null;
		});
		return main[0];
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void reply(String[] done) throws Exception {
		// Success and error callbacks write into the same slot, so an error message fails the
		// assertEquals instead of leaving the wait hanging.
		AppRule.await(() -> done[0] != null);
		assertEquals("同步成功", done[0]);
		// Clearing the slot makes the next reply() wait for the next response, not see this one
		// again.
		done[0] = null;
	}

	@Test
	public void logInSyncsHistoryIntoLocalTablesThenOpensMain() throws Exception {
		// The validation order is empty fields, then phone format (a 10-digit number here), then
		// the server's wrong-password reply. Only that last one is asynchronous, so only it is
		// awaited.
		register("13600136000", "runner1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.bt_login).performClick();
		assertEquals("用户名或者密码不能为空", toast());
		type(a, R.id.tv_username, "1360013600");
		type(a, R.id.tv_password, "runner1");
		a.findViewById(R.id.bt_login).performClick();
		assertEquals("手机号格式不正确", toast());
		type(a, R.id.tv_username, "13600136000");
		type(a, R.id.tv_password, "runner2");
		a.findViewById(R.id.bt_login).performClick();
		AppRule.await(() -> "手机号或密码错误".equals(toast()));

		type(a, R.id.tv_password, "runner1");
		a.findViewById(R.id.bt_login).performClick();
		User user = main(a).getParcelableExtra("user");
		assertEquals("跑友6000", user.nickName);
		// A successful login stores the phone and token in preferences, and leaves a SyncDialog
		// showing completion at 100.
		assertEquals("13600136000", PreferenceUtil.getString("userPhone", ""));
		assertEquals(user.token, PreferenceUtil.getString("token", ""));
		assertEquals(SyncDialog.class, ShadowDialog.getLatestDialog().getClass());
		assertEquals("同步完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress)).getText());
		assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progressBar2)).getProgress());

		// history another device uploaded for this account
		API api = Sahara.getInstance().api;
		// These uploads stand in for history pushed from another device. The second login below
		// must pull them into the local tables.
		final String[] done = new String[1];
		API.ResponseListener l = new API.ResponseListener() {
			public void onResponse(int code, String msg, String data) {
				done[0] = msg;
			}

			public void onErrorResponse(String error) {
				done[0] = error;
			}
		};
		// All four records use the current time as their day.
		long day = System.currentTimeMillis();
		api.syncStep(Collections.singletonList(new WalkHistory(null,
				"{\"startHour9\":\"0\",\"endHour9\":\"1200\",\"startHour10\":\"1200\",\"endHour10\":\"3000\"}", 8000, 60f, day, false)), l);
		reply(done);
		api.syncRunHistory(Collections.singletonList(new RunHistory(null, "{\"startHour7\":\"0\",\"endHour7\":\"2500\"}", 30, 60f, day, false)), l);
		reply(done);
		api.syncHearts(Collections.singletonList(new Heart(null, day, 72, false)), l);
		reply(done);
		api.syncWeight(new Weight(null, 61.5f, day, false), l);
		reply(done);

		// A fresh screen and login run the sync again, this time with server-side history to pull
		// down.
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(b, R.id.tv_username, "13600136000");
		type(b, R.id.tv_password, "runner1");
		b.findViewById(R.id.bt_login).performClick();
		main(b);
		DaoSession s = Sahara.getInstance().session;
		// The walk goal of 8000 shows up both in the walk history and as the target-step row with
		// key 0.
		assertEquals(8000, s.getWalkHistoryDao().loadAll().get(0).getGoal().intValue());
		assertEquals(1, s.getRunHistoryDao().count());
		// The stored step ends are the last end values in the uploaded JSON: 3000 for walking and
		// 2500 for running.
		assertEquals("3000", s.getWalkingStepDao().loadAll().get(0).getStepEnd());
		assertEquals("2500", s.getRunningStepDao().loadAll().get(0).getStepEnd());
		assertEquals(8000, s.getTargetStepDao().load(0L).getTargetCount().intValue());
		assertEquals(72, s.getHeartDao().loadAll().get(0).getHeartRate().intValue());
		assertEquals(61.5f, s.getWeightDao().loadAll().get(0).getWeight(), 0.01f);
		// Weight pulled from the server is marked as synced, unlike the false it was uploaded
		// with.
		assertTrue(s.getWeightDao().loadAll().get(0).getIsSync());
		assertEquals(50, Setting.getInstance(b).getStepLength());
	}

	@Test
	public void thirdPartyLoginRegistersUnknownAccountsThenLogsIn() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.qqLogin).performClick();
		// The unknown QQ account is answered by the server, so the test waits for the registration
		// screen to be started for a result.
		AppRule.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals("该账号尚未注册,请先注册", toast());
		ShadowActivity.IntentForResult step1 = shadowOf(a).getNextStartedActivityForResult();
		// The test expects request code 256 and, for QQ, provider 0, passed on to step 1 together
		// with the external key.
		assertEquals(256, step1.requestCode);
		assertEquals(RegisterStep1Activity.class.getName(), step1.intent.getComponent().getClassName());
		assertEquals("qq-user", step1.intent.getStringExtra("externalKey"));
		assertEquals(0, step1.intent.getIntExtra("provider", -1));

		// Runs all three registration screens and hands their result back with result code 512,
		// which lets login continue into the main screen.
		Intent data = RegisterStep1ActivityTest.register(step1.intent, "13500135000", "secret1", "QQ跑友");
		shadowOf(a).receiveResult(step1.intent, 512, data);
		assertEquals("QQ跑友", ((User) main(a).getParcelableExtra("user")).nickName);

		// Clears the stored session, so the second QQ login has to go through the server again. It
		// now finds the account and logs in directly.
		PreferenceUtil.removeAll();
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		b.findViewById(R.id.qqLogin).performClick();
		assertEquals("QQ跑友", ((User) main(b).getParcelableExtra("user")).nickName);
		assertEquals("登录成功", toast());
	}

	@Test
	public void syncErrorOffersRetryOrClearsLocalData() throws Exception {
		// A local weight row that the failing sync must wipe out.
		Sahara.getInstance().session.getWeightDao().insert(new Weight(null, 60f, 1L, false));
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Calls the success handler directly with an unusable token, so the sync that follows
		// fails.
		a.onLoginSuccess("登录成功", "{\"token\":\"expired\"}");
		AppRule.await(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals("数据同步失败，是否重试？", ((TextView) tips.findViewById(R.id.tips_message)).getText().toString());
		// The local data is already gone when the retry question appears.
		assertEquals(0, Sahara.getInstance().session.getWeightDao().count());

		tips.findViewById(R.id.sure).performClick();
		// Retrying fails again and opens a second TipsDialog. The identity check keeps the first
		// one from satisfying the wait.
		AppRule.await(() -> ShadowDialog.getLatestDialog() != tips && ShadowDialog.getLatestDialog() instanceof TipsDialog);
		// Cancelling gives up: the token is removed and the screen finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("", PreferenceUtil.getString("token", ""));
		assertTrue(a.isFinishing());
	}
}
