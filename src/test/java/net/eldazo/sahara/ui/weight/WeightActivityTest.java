/*
 * Robolectric test of the weight screen and its record browser over the history that
 * WalkActivityTest.syncedLogin uploads, which holds three weights two days ago, yesterday and
 * today. The chart screen shows the selected weight and switches between weight, fat rate and BMI
 * by tabs. Tapping the info area opens WeightHisActivity at the selected record, and its arrows
 * step through the records.
 */
package net.eldazo.sahara.ui.weight;

import android.content.Intent;
import android.widget.RadioGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.ui.article.ArticleListActivity;

import static net.eldazo.sahara.ui.walk.WalkActivityTest.BEFORE;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.TODAY;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.YESTERDAY;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.syncedLogin;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeightActivityTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void weightChartThenRecordBrowser() throws Exception {
		syncedLogin();
		WeightActivity a = Robolectric.buildActivity(WeightActivity.class).setup().get();
		// the newest of the three synced weights is selected: 61.5 kg, fat rate and BMI of the account's
		// profile, a woman of 140 cm with no birthday
		assertEquals("61.50", text(a, R.id.tv_weight_value));
		assertEquals("KG", text(a, R.id.tv_tag));
		assertEquals(DateUtil.dateFormat(TODAY, "yyyy年MM月dd日 HH:mm"), text(a, R.id.tv_time));
		RadioGroup tabs = a.findViewById(R.id.tab_group);
		// The centre tab shows the fat rate, with a percent tag.
		tabs.check(R.id.tab_center);
		assertEquals("32.25", text(a, R.id.tv_weight_value));
		assertEquals("%", text(a, R.id.tv_tag));
		// The right tab shows BMI with no tag: 61.5 / (1.4 × 1.4) = 61.5 / 1.96 = 31.377, shown as
		// 31.38.
		tabs.check(R.id.tab_right);
		assertEquals("31.38", text(a, R.id.tv_weight_value));
		assertEquals("", text(a, R.id.tv_tag));

		a.findViewById(R.id.title_more).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_consult).performClick();
		Intent articles = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), articles.getComponent().getClassName());
		// The consult item opens the article list with type 3.
		assertEquals(3, articles.getIntExtra("type", 0));

		a.findViewById(R.id.info_area).performClick();
		Intent his = shadowOf(a).getNextStartedActivity();
		// The browser opens at position 2, which is where the newest of the three records is
		// selected.
		assertEquals(2, his.getIntExtra("position", -1));
		WeightHisActivity h = Robolectric.buildActivity(WeightHisActivity.class, his).setup().get();
		assertEquals("今天", text(h, R.id.weight_date));
		assertEquals("61.50", text(h, R.id.weight));
		assertEquals("32.25", text(h, R.id.fat_rate));
		// The browser shows BMI with one decimal, so the same 31.377 reads 31.4.
		assertEquals("31.4", text(h, R.id.bmi));
		// Stepping right from the newest record leaves it in place.
		h.findViewById(R.id.weight_right).performClick();
		assertEquals("61.50", text(h, R.id.weight));
		h.findViewById(R.id.weight_left).performClick();
		assertEquals(DateUtil.dateFormat(YESTERDAY, "yyyy年MM月dd日"), text(h, R.id.weight_date));
		assertEquals("62.00", text(h, R.id.weight));
		assertEquals("32.56", text(h, R.id.fat_rate));
		// From yesterday's record it takes two taps to reach the record of two days ago, where
		// 62.4 / 1.96 = 31.84 shows as 31.8.
		h.findViewById(R.id.weight_left).performClick();
		h.findViewById(R.id.weight_left).performClick();
		assertEquals(DateUtil.dateFormat(BEFORE, "yyyy年MM月dd日"), text(h, R.id.weight_date));
		assertEquals("62.40", text(h, R.id.weight));
		assertEquals("31.8", text(h, R.id.bmi));
	}
}
