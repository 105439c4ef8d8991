/*
 * Drives the health home screen under Robolectric after the shared synced login, and checks the
 * day's summary cards, the screens each row opens, the calendar that reloads every card for
 * another day, and the target dialog that leads into the step target screen. The three helpers
 * read the view tree. cell searches it depth first for a calendar day, rows counts a recycler's
 * adapter items, and opens clicks a view and returns the class of the activity that click started.
 * Every expected figure depends on the data that AppRule and syncedLogin put in place.
 */
package net.eldazo.sahara.ui.health;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.TargetDialog;
import net.eldazo.sahara.entity.Article;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.ui.article.ArticlePageActivity;
import net.eldazo.sahara.ui.calorie.CalorieActivity;
import net.eldazo.sahara.ui.group.GroupActivityTest;
import net.eldazo.sahara.ui.heart.HeartActivity;
import net.eldazo.sahara.ui.run.RunActivity;
import net.eldazo.sahara.ui.target.StepTargetActivity;
import net.eldazo.sahara.ui.walk.WalkActivity;
import net.eldazo.sahara.ui.weight.WeightActivity;

import static net.eldazo.sahara.ui.walk.WalkActivityTest.YESTERDAY;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.syncedLogin;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** The calendar's cell of the day of t, or null when the month shown lacks it. */
	private static View cell(View v, long t) {
		// A view matches when its tag's time equals, to the millisecond, the first element that
		// DateUtil.getTimeByADate returns for TYPE_DAY, so t can be any moment of the wanted day.
		if (v.getTag() instanceof CalendarDay && ((CalendarDay) v.getTag()).getCalendar().getTimeInMillis() == DateUtil.getTimeByADate(t, DateUtil.TYPE_DAY)[0]) return v;
		// The loop condition also rejects views that are not groups, so a leaf that fails the tag
		// check falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = cell(((ViewGroup) v).getChildAt(i), t);
			if (c != null) return c;
		}
		return null;
	}

	private static int rows(HealthActivity a, int id) {
		return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
	}

	private static String opens(HealthActivity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so each call sees only what its own click
		// started. A click that starts nothing gives null, and the chained call then throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void daySummaryWithCalendarRowsBlogAndTargets() throws Exception {
		syncedLogin();
		HealthActivity a = Robolectric.buildActivity(HealthActivity.class).setup().get();
		// The asserts below would read half-filled cards, so first wait until the friend rank has
		// text and the blog card is visible.
		AppRule.await(() -> !text(a, R.id.day_friend_top).isEmpty() && a.findViewById(R.id.today_blog).getVisibility() == View.VISIBLE);
		assertEquals("今天", text(a, R.id.title_text));
		// Calendar.DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so subtracting one indexes
		// this Sunday-first array; a Wednesday gives 4 - 1 = 3.
		assertEquals(new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
				text(a, R.id.week_text));
		assertEquals("", text(a, R.id.weather)); // no weather service: the error path leaves it empty
		// today: 1200 + 1800 steps of the 8000 goal; walk kcal at the 60 kg stored with the day, run 2500 steps
		assertEquals("3.00K", text(a, R.id.day_walk_count));
		// 3000 of 8000 steps is 37.5%, and it shows as 38%, so the percentage is rounded, not
		// truncated.
		assertEquals("38%", text(a, R.id.day_circle_tv));
		// mData is the chart's own field, read by reflection because the test needs the raw bar
		// values.
		BarData bars = ReflectionHelpers.getField((BarChart) a.findViewById(R.id.day_walk_chart), "mData");
		assertEquals(24, bars.xVals.size());
		// The 24 bars are hourly. The bar at x index 8 holds the 1200 steps, and its label is "9",
		// one ahead of the index.
		assertEquals(1200f, bars.dataSets.get(0).getEntryForXIndex(8).getVal(), 0f);
		assertEquals("9", bars.xVals.get(8));
		assertEquals("140", text(a, R.id.day_walk_cal));
		assertEquals("169", text(a, R.id.day_run_cal));
		// The total is the sum of the two cards, 140 + 169 = 309.
		assertEquals("309", text(a, R.id.day_total_cal));
		assertEquals("1.00", text(a, R.id.day_run_km));
		assertEquals("5.00", text(a, R.id.day_run_min));
		assertEquals("90", text(a, R.id.day_run_cal2));
		assertEquals(1, rows(a, R.id.height_recycler));
		// the weight row's figure is from the account's own profile, a woman of 140 cm with no birthday
		assertEquals("32.25", GroupActivityTest.row(a.findViewById(R.id.height_recycler), 0, R.id.item_bmi));
		assertEquals(2, rows(a, R.id.heart_recycler));
		assertEquals("1", text(a, R.id.day_friend_top));

		a.findViewById(R.id.blog_row).performClick();
		Intent blog = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticlePageActivity.class.getName(), blog.getComponent().getClassName());
		// The article goes to ArticlePageActivity as a serializable extra under the key "Article".
		assertEquals("每日健康 第7期", ((Article) blog.getSerializableExtra("Article")).getTitle());
		assertEquals(WalkActivity.class.getName(), opens(a, R.id.day_walk_row));
		assertEquals(RunActivity.class.getName(), opens(a, R.id.day_run_row));
		assertEquals(CalorieActivity.class.getName(), opens(a, R.id.day_cal_row));
		assertEquals(WeightActivity.class.getName(), opens(a, R.id.height_more));
		assertEquals(HeartActivity.class.getName(), opens(a, R.id.heart_more));

		// the title opens the calendar; picking yesterday reloads every card for that day
		View calendar = a.findViewById(R.id.day_calendar);
		a.findViewById(R.id.title_text).performClick();
		assertEquals(View.VISIBLE, calendar.getVisibility());
		// When yesterday falls in the previous month, the page shown has no cell for it. Clicking
		// the first child of the calendar's first child pages back a month, and then the lookup
		// below finds the cell.
		if (cell(calendar, YESTERDAY) == null) ((ViewGroup) ((ViewGroup) calendar).getChildAt(0)).getChildAt(0).performClick();
		cell(calendar, YESTERDAY).performClick();
		assertEquals(View.GONE, calendar.getVisibility());
		// After a day is picked, the title shows the full date instead of 今天.
		assertEquals(DateUtil.dateFormat(YESTERDAY, "yyyy年MM月dd日"), text(a, R.id.title_text));
		assertEquals("2.00K", text(a, R.id.day_walk_count));
		// Yesterday's 2000 of 8000 steps gives exactly 25%.
		assertEquals("25%", text(a, R.id.day_circle_tv));
		assertEquals("0", text(a, R.id.day_run_cal));
		assertEquals("0.00", text(a, R.id.day_run_km));
		assertEquals(1, rows(a, R.id.heart_recycler));
		// This card's article is replaced later than the other cards, so the test waits until the
		// cover's tag no longer holds today's issue.
		AppRule.await(() -> !"每日健康 第7期".equals(((Article) a.findViewById(R.id.day_blog_cover).getTag()).getTitle()));
		assertEquals("每日健康 第6期", ((Article) a.findViewById(R.id.day_blog_cover).getTag()).getTitle());

		a.findViewById(R.id.title_pace).performClick();
		TargetDialog targets = (TargetDialog) ShadowDialog.getLatestDialog();
		targets.findViewById(R.id.target_walk).performClick();
		Intent walk = shadowOf(a).getNextStartedActivity();
		assertEquals(StepTargetActivity.class.getName(), walk.getComponent().getClassName());
		// The step type travels as a long: 0 for walking here and 1 for running below.
		assertEquals(0L, walk.getLongExtra("stepType", -1));
		targets.findViewById(R.id.target_run).performClick();
		Intent run = shadowOf(a).getNextStartedActivity();
		assertEquals(1L, run.getLongExtra("stepType", -1));

		// the run target's dialog takes whole numbers only: keys 1 2 . 5 give 125
		StepTargetActivity t = Robolectric.buildActivity(StepTargetActivity.class, run).setup().get();
		t.findViewById(R.id.target_step_row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText field = d.findViewById(R.id.et_content_text);
		// Masking with TYPE_MASK_CLASS keeps only the input class and drops flags such as the
		// decimal flag, so the typed keys below are what show that the period is refused.
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
		for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
			// Each key goes in as a down and an up event. The field's number-only input leaves the
			// period out of the text.
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("125", field.getText().toString());
		d.findViewById(R.id.tv_confirm).performClick();
		assertEquals("125 KM", text(t, R.id.target_step_result));
		// title_more saves the target. A fresh screen built from the same intent then reads 125 KM
		// back, which shows the value was stored and not just displayed.
		t.findViewById(R.id.title_more).performClick();
		assertEquals("125 KM", text(Robolectric.buildActivity(StepTargetActivity.class, run).setup().get(), R.id.target_step_result));
	}
}
