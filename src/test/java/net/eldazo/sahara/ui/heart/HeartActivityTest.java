package net.eldazo.sahara.ui.heart;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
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
		assertEquals(1, his.getIntExtra("position", -1));
		HeartHisActivity h = Robolectric.buildActivity(HeartHisActivity.class, his).setup().get();
		assertEquals("今天", text(h, R.id.weight_date));
		assertEquals("72", text(h, R.id.bmp_tv));
		h.findViewById(R.id.weight_right).performClick();
		h.findViewById(R.id.weight_right).performClick();
		assertEquals("80", text(h, R.id.bmp_tv));
		h.findViewById(R.id.weight_left).performClick();
		h.findViewById(R.id.weight_left).performClick();
		h.findViewById(R.id.weight_left).performClick();
		assertEquals("65", text(h, R.id.bmp_tv));
		assertEquals(DateUtil.dateFormat(YESTERDAY, "yyyy年MM月dd日"), text(h, R.id.weight_date));
	}
}
