/*
 * Robolectric test of the step screen over a synced history, together with shared helpers that
 * WeightActivityTest reuses. syncedLogin registers and logs in an account, uploads a history for
 * it through the API as another device would, waits until all seven uploads are answered with code
 * 3, then logs in again so the app pulls that history into its local tables. The test then reads
 * steps by day, week and month, and the goals and percentages that go with them.
 */
package net.eldazo.sahara.ui.walk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.ui.article.ArticleListActivity;

import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static net.eldazo.sahara.ui.sport.SportActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** A time in today, in yesterday and two days ago (the days the synced history covers). */
	public static final long TODAY = DateUtil.getTimeForDayStart() + (System.currentTimeMillis() - DateUtil.getTimeForDayStart()) / 2,
			YESTERDAY = DateUtil.getTimeForDayStart() - 12 * 3600000L, BEFORE = YESTERDAY - 24 * 3600000L;

	/**
	 * Another device uploads a history for the account (walks of yesterday 2000 and today 3000 steps, runs two days
	 * ago and today, today's 1 km, hearts and weights); logging in here syncs it into the local tables.
	 */
	public static void syncedLogin() throws Exception {
		loggedIn();
		API api = Sahara.getInstance().api;
		// One slot in an array, so the anonymous listener can count the code-3 answers.
		final int[] stored = new int[1];
		API.ResponseListener l = new API.ResponseListener() {
			public void onResponse(int code, String msg, String data) {
				stored[0] += code == 3 ? 1 : 0;
			}

			public void onErrorResponse(String error) {
			}
		};
		// The hourly values are running totals: yesterday goes from 0 to 2000, which is 2000
		// steps. Today goes from 2000 through 3200 to 5000, which is 1200 plus 1800 = 3000 steps.
		api.syncStep(Arrays.asList(new WalkHistory(null, "{\"startHour9\":\"0\",\"endHour9\":\"2000\"}", 8000, 60f, YESTERDAY, false),
				new WalkHistory(null, "{\"startHour9\":\"2000\",\"endHour9\":\"3200\",\"startHour10\":\"3200\",\"endHour10\":\"5000\"}",
						8000, 60f, TODAY, false)), l);
		api.syncRunHistory(Arrays.asList(new RunHistory(null, "{\"startHour7\":\"0\",\"endHour7\":\"1000\"}", 10000, 60f, BEFORE, false),
				new RunHistory(null, "{\"startHour7\":\"1000\",\"endHour7\":\"3500\"}", 10000, 60f, TODAY, false)), l);
		api.syncRunKilometer(Collections.singletonList(new RunKilometerHistory(null, TODAY - 300000,
				"{\"km0\":\"{\\\"distance\\\":\\\"0\\\",\\\"kMNum\\\":0,\\\"time\\\":0}\",\"km1\":\"{\\\"distance\\\":\\\"1.0\\\",\\\"kMNum\\\":1,\\\"time\\\":300000}\"}",
				"[]", 30, TODAY, false)), l);
		api.syncHearts(Arrays.asList(new Heart(null, YESTERDAY, 65, false), new Heart(null, TODAY, 72, false),
				new Heart(null, TODAY + 1000, 80, false)), l);
		for (Weight w : new Weight[]{new Weight(null, 62.4f, BEFORE, false), new Weight(null, 62f, YESTERDAY, false),
				new Weight(null, 61.5f, TODAY, false)}) {
			api.syncWeight(w, l);
		}
		// Seven uploads in all: one each for steps, runs, kilometres and hearts, and three
		// weights. Answers with any other code and error responses are not counted.
		AppRule.await(() -> stored[0] == 7);
		// The second login is the one that pulls the uploaded history.
		logIn("13700137000", "walker1");
	}

	/** A new account, logged in on the ui.loginregister login screen. */
	public static void loggedIn() throws Exception {
		// The phone-state permission and a fixed device id are set before registering.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000002");
		register("13700137000", "walker1");
		logIn("13700137000", "walker1");
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the title's popup and taps one of its items. */
	public static void pick(Activity a, int item) {
		// The popup is read from the application's shadow as the latest one shown.
		a.findViewById(R.id.title_more).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(item).performClick();
	}

	@Test
	public void stepsByDayWeekAndMonthFromTheSyncedHistory() throws Exception {
		syncedLogin();
		WalkActivity a = Robolectric.buildActivity(WalkActivity.class).setup().get();
		assertEquals("今天", text(a, R.id.tv_date));
		// 3000 of the 8000 goal is 37.5 percent, which is shown rounded as 38%.
		assertEquals("3,000", text(a, R.id.tv_steps));
		assertEquals("of 8000", text(a, R.id.progress_goal));
		assertEquals("38%", text(a, R.id.progress_text));
		assertEquals("1.50", text(a, R.id.tv_distance));
		assertEquals("93", text(a, R.id.tv_calorie));
		pick(a, R.id.for_day);
		assertEquals("今天", text(a, R.id.tv_date));

		// The left arrow steps back one day: yesterday's 2000 of 8000 is 25%. Two days ago there
		// was no walk, so it shows 0 steps and no goal.
		a.findViewById(R.id.iv_left).performClick();
		assertEquals(DateUtil.dateFormat(YESTERDAY, "yy年MM月dd日"), text(a, R.id.tv_date));
		assertEquals("2,000", text(a, R.id.tv_steps));
		assertEquals("25%", text(a, R.id.progress_text));
		a.findViewById(R.id.iv_left).performClick();
		assertEquals("0", text(a, R.id.tv_steps));
		assertEquals("Unknown", text(a, R.id.progress_goal));

		pick(a, R.id.for_week);
		// Yesterday counts in this week only if it falls on or after the week's first day. Then it
		// is 2000 plus 3000 = 5000 steps against two days of goal, 16000.
		boolean both = YESTERDAY >= DateUtil.getTimeByADate(System.currentTimeMillis(), DateUtil.TYPE_WEEK)[0];
		assertEquals("本周", text(a, R.id.tv_date));
		assertEquals(both ? "5,000" : "3,000", text(a, R.id.tv_steps));
		assertEquals(both ? "of 16000" : "of 8000", text(a, R.id.progress_goal));
		pick(a, R.id.for_month);
		both = YESTERDAY >= DateUtil.getTimeByADate(System.currentTimeMillis(), DateUtil.TYPE_MONTH)[0];
		assertEquals("本月", text(a, R.id.tv_date));
		assertEquals(both ? "5,000" : "3,000", text(a, R.id.tv_steps));
		// One month back holds yesterday's 2000 steps only when yesterday belongs to the previous
		// month.
		a.findViewById(R.id.iv_left).performClick();
		assertEquals(both ? "0" : "2,000", text(a, R.id.tv_steps));

		// The consult item opens the article list with type 1.
		pick(a, R.id.tv_consult);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
	}
}
