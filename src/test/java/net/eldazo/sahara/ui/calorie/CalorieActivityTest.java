/*
 * Signs in with synced walk and run data, opens the calorie screen and checks the walk, run and
 * total calories for today, for two days ago, and for the month and week views. Each view's bar
 * chart is read back by reflection and its bars are summed, so the chart can be checked against
 * the total label.
 */
package net.eldazo.sahara.ui.calorie;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.tool.util.DateUtil;

import static net.eldazo.sahara.ui.walk.WalkActivityTest.BEFORE;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.pick;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.syncedLogin;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalorieActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * The chart's data is read straight from the BarChart's mData field through Robolectric's
	 * ReflectionHelpers.
	 */
	private static BarData chart(CalorieActivity a) {
		return ReflectionHelpers.getField((BarChart) a.findViewById(R.id.chart1), "mData");
	}

	private static float total(BarData d) {
		float t = 0;
		// Sums the first data set's entries, as many as the chart counts over all its sets, so the
		// result is the sum of the bars only while the chart holds one data set.
		for (int i = 0; i < d.getEntryCount(); i++) t += d.dataSets.get(0).entries.get(i).getVal();
		return t;
	}

	@Test
	public void walkAndRunCaloriesByDayWeekAndMonth() throws Exception {
		// The walks, runs and weights that the calorie numbers below come from are set up by this
		// WalkActivityTest helper.
		syncedLogin();
		CalorieActivity a = Robolectric.buildActivity(CalorieActivity.class).setup().get();
		// today: walk 1200 + 1800 steps at the user's 40 kg, run 2500 steps at the 60 kg stored with the run
		assertEquals("93", text(a, R.id.tv_walk_cal));
		assertEquals("169", text(a, R.id.tv_run_cal));
		// The total is the sum of the two labels above: 93 + 169 = 262.
		assertEquals("262", text(a, R.id.tv_total_cal));
		// The day view has one bar per hour, 24 in all.
		assertEquals(24, chart(a).xVals.size());
		assertEquals(Integer.parseInt(text(a, R.id.tv_total_cal)), total(chart(a)), 0f);

		// Two taps step back two days, to the day named by BEFORE.
		a.findViewById(R.id.iv_left).performClick();
		a.findViewById(R.id.iv_left).performClick();
		// two days ago: a run (1000 steps) and no walk; the bars still carry the run
		assertEquals(DateUtil.dateFormat(BEFORE, "yy年MM月dd日"), text(a, R.id.tv_date));
		assertEquals("0", text(a, R.id.tv_walk_cal));
		assertEquals("67", text(a, R.id.tv_run_cal));
		assertEquals(67f, total(chart(a)), 0f);

		pick(a, R.id.for_month);
		assertEquals("本月", text(a, R.id.tv_date));
		// The month view has one bar per day of the current month, for example 31 in a 31-day
		// month.
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE), chart(a).xVals.size());
		assertEquals(Integer.parseInt(text(a, R.id.tv_total_cal)), total(chart(a)), 0f);
		a.findViewById(R.id.iv_left).performClick();
		// Calendar.add rolls back one month, so its length can be taken as the expected bar count,
		// for example 28 or 29 when the previous month is February.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		assertEquals(last.getActualMaximum(Calendar.DATE), chart(a).xVals.size());
		// Picking the week shows the current week again, although the month view was stepped back.
		pick(a, R.id.for_week);
		assertEquals("本周", text(a, R.id.tv_date));
		assertEquals(7, chart(a).xVals.size());
		assertEquals("1", chart(a).xVals.get(0));
	}
}
