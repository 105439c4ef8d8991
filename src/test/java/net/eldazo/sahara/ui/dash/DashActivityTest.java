/*
 * Signs in with synced data, stores a weight target, opens the dashboard and checks the week's
 * steps and step percentage, the run count, time and distance, the current weight and its
 * percentage, whether heart data is present, and the three ranking places. The expected step
 * numbers depend on whether yesterday falls inside the current week.
 */
package net.eldazo.sahara.ui.dash;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.TargetWeight;
import net.eldazo.sahara.tool.util.DateUtil;

import static net.eldazo.sahara.ui.walk.WalkActivityTest.YESTERDAY;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.syncedLogin;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashActivityTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void weekOfWalksRunsWeightHeartAndRanking() throws Exception {
		syncedLogin();
		// a weight target of 60.5 kg, as the target screen stores it (G holds tenths)
		Sahara.getInstance().session.getTargetWeightDao().insert(new TargetWeight(null, 62, 4, 60, 5, null, null, 2027, 1, 1));
		DashActivity a = Robolectric.buildActivity(DashActivity.class).setup().get();
		// Steps and the friend ranking arrive from separate replies, so the test waits until both
		// labels are filled.
		AppRule.await(() -> !text(a, R.id.steps).isEmpty() && !text(a, R.id.friend_top).isEmpty());
		// This is true when yesterday is not before the week's first moment. On the week's first
		// day it is false, yesterday's counters fall outside the week, and the smaller figures
		// apply.
		boolean both = YESTERDAY >= DateUtil.getTimeForWeek()[0];
		// step counters run on across days: the week's walk is the newest day's end minus the oldest day's start
		assertEquals(both ? "714" : "428", text(a, R.id.steps));
		assertEquals(both ? "9%" : "5%", text(a, R.id.dash_step_percent));
		assertEquals("1", text(a, R.id.week_run_count));
		assertEquals("5", text(a, R.id.week_run_time));
		assertEquals("1.0", text(a, R.id.week_run_km));
		assertEquals("61.5", text(a, R.id.current_weight));
		assertEquals("102%", text(a, R.id.dash_weight_percent));
		// The no-data view being gone means the dashboard found heart data.
		assertEquals(View.GONE, a.findViewById(R.id.heart_no_data).getVisibility());
		assertEquals("1", text(a, R.id.friend_top));
		assertEquals("0", text(a, R.id.team_top));
		assertEquals("0", text(a, R.id.well_top));
	}
}
