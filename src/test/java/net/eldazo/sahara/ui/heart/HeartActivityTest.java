/*
 * Checks the heart rate chart and the history browser it opens, using the synced login's three
 * readings of 65, 72 and 80 in time order. The first part reads the selected reading and steps
 * through the history with the left and right arrows. The second part deletes the newest reading
 * and drives the chart by touch. touch sends a down event, a move when the two x values differ,
 * and an up event at mid-height, after a draw has placed the chart's points.
 */
package net.eldazo.sahara.ui.heart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.HeartDao;
import net.eldazo.sahara.tool.util.DateUtil;

import static net.eldazo.sahara.ui.walk.WalkActivityTest.TODAY;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.YESTERDAY;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.syncedLogin;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartActivityTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void heartChartThenRecordBrowser() throws Exception {
		syncedLogin();
		HeartActivity a = Robolectric.buildActivity(HeartActivity.class).setup().get();
		// 65, 72, 80 in time order, zoomed to the first half: the right-most visible reading is selected
		assertEquals("72", text(a, R.id.info_bmp_tv));
		assertEquals(DateUtil.dateFormat(TODAY, "yyyy年MM月dd号 HH:mm"), text(a, R.id.info_time_tv));

		a.findViewById(R.id.info_area).performClick();
		Intent his = shadowOf(a).getNextStartedActivity();
		// Position 1 is the index, in time order, of 72, the reading selected on the chart.
		assertEquals(1, his.getIntExtra("position", -1));
		HeartHisActivity h = Robolectric.buildActivity(HeartHisActivity.class, his).setup().get();
		assertEquals("今天", text(h, R.id.weight_date));
		assertEquals("72", text(h, R.id.bmp_tv));
		h.findViewById(R.id.weight_right).performClick();
		// Going right from 72 reaches 80, and the second click stays there, so the browser stops
		// at the last reading instead of wrapping.
		h.findViewById(R.id.weight_right).performClick();
		assertEquals("80", text(h, R.id.bmp_tv));
		h.findViewById(R.id.weight_left).performClick();
		h.findViewById(R.id.weight_left).performClick();
		// Three clicks left from 80 go through 72 to 65 and stay on it, and 65 is the reading
		// dated yesterday.
		h.findViewById(R.id.weight_left).performClick();
		assertEquals("65", text(h, R.id.bmp_tv));
		assertEquals(DateUtil.dateFormat(YESTERDAY, "yyyy年MM月dd日"), text(h, R.id.weight_date));

		// two readings: only the first shows; the second is picked after a drag, the first after the drag back
		HeartDao hearts = Sahara.getInstance().session.getHeartDao();
		// Ordering by time descending and taking one row picks out the newest reading, 80, leaving
		// 65 and 72.
		hearts.delete(hearts.queryBuilder().orderDesc(HeartDao.Properties.Time).limit(1).unique());
		HeartActivity two = Robolectric.buildActivity(HeartActivity.class).setup().get();
		assertEquals("65", text(two, R.id.info_bmp_tv));
		View chart = two.findViewById(R.id.scatter_chart);
		int w = chart.getWidth();
		// the chart places its points when it draws
		chart.draw(new Canvas(Bitmap.createBitmap(w, chart.getHeight(), Bitmap.Config.ARGB_8888)));
		// The first call drags from 90% of the width to the left edge, and the second taps at 90%.
		// Later, a drag to the right and a tap at the middle bring back 65.
		touch(chart, w * 0.9f, 0);
		touch(chart, w * 0.9f, w * 0.9f);
		assertEquals("72", text(two, R.id.info_bmp_tv));
		touch(chart, 0, w * 0.9f);
		touch(chart, w * 0.5f, w * 0.5f);
		assertEquals("65", text(two, R.id.info_bmp_tv));
		two.findViewById(R.id.info_area).performClick();
		// Position 0 is now 65, the first of the two remaining readings.
		assertEquals(0, shadowOf(two).getNextStartedActivity().getIntExtra("position", -1));
	}

	/** A finger on the chart from x1 to x2 at mid-height, then lifted: a tap where both are the same. */
	private static void touch(View chart, float x1, float x2) {
		float y = chart.getHeight() / 2f;
		// The same uptime is the down time of all three events, and the move and up come 50 and
		// 100 ms later so the gesture stays in time order.
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// A tap sends no move, so the chart does not treat it as a drag.
		if (x1 != x2) {
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
		}
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
	}
}
