/*
 * Robolectric tests for the reminder list and its setting screen. A row that opens the setting
 * screen starts it for a result with a request code; the test builds RemindSettingActivity from
 * the recorded intent and then feeds its result back with receiveResult, which decides whether the
 * row is ticked. checked reads a row's tick, text reads a label on the setting screen, and choice
 * finds a radio button by its text in the latest repeat dialog.
 */
package net.eldazo.sahara.ui.remind;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.tool.widget.wheel.WheelView;

import static net.eldazo.sahara.ui.sport.SportActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

	@Rule
	public AppRule app = new AppRule();

	static boolean checked(RemindActivity a, int id) {
		return ((CheckedTextView) a.findViewById(id)).isChecked();
	}

	static String text(RemindSettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row and opens the setting screen it starts for a result. */
	static RemindSettingActivity setting(RemindActivity a, int row, int request) {
		a.findViewById(row).performClick();
		// The request code tells the rows apart: 1 for weight and 2 for heart in the test below.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, next.requestCode);
		return Robolectric.buildActivity(RemindSettingActivity.class, next.intent).setup().get();
	}

	/** The choice with this text in the repeat chooser last opened. */
	static RadioButton choice(String text) {
		RadioGroup g = ShadowDialog.getLatestDialog().findViewById(R.id.rg_repeat);
		assertNotNull("no repeat choices", g);
		// Children are checked in order, and the first whose text matches is returned.
		for (int i = 0; ; i++) {
			if (((RadioButton) g.getChildAt(i)).getText().toString().equals(text)) return (RadioButton) g.getChildAt(i);
		}
	}

	@Test
	public void setReminderTicksItsRowBackLeavesItUnticked() throws Exception {
		login("13700137031");
		RemindActivity a = Robolectric.buildActivity(RemindActivity.class).setup().get();
		// The friend row toggles its tick directly on each tap.
		a.findViewById(R.id.check_friend).performClick();
		assertTrue(checked(a, R.id.check_friend));
		a.findViewById(R.id.check_friend).performClick();
		assertFalse(checked(a, R.id.check_friend));

		RemindSettingActivity s = setting(a, R.id.check_weight, 1);
		assertEquals("10:00", text(s, R.id.tv_time));
		WheelView hour = s.findViewById(R.id.wv_time_hour);
		// Three items back from the default hour of 10 gives 07, and minute item 1 reads 30,
		// giving 07:30.
		hour.setCurrentItem(hour.getCurrentItem() - 3);
		((WheelView) s.findViewById(R.id.wv_time_min)).setCurrentItem(1);
		assertEquals("07:30", text(s, R.id.tv_time));
		// the repeat chooser marks the current repeat; 确定 takes the chosen one, 取消 keeps it
		s.findViewById(R.id.tr_retry).performClick();
		assertTrue(choice("每天").isChecked());
		choice("工作日").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals("工作日", text(s, R.id.tv_retry));
		s.findViewById(R.id.tr_retry).performClick();
		assertTrue(choice("工作日").isChecked());
		assertFalse(choice("每天").isChecked());
		choice("周末").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		assertEquals("工作日", text(s, R.id.tv_retry));
		// The title's more button saves: the screen finishes with result 200.
		s.findViewById(R.id.title_more).performClick();
		assertTrue(s.isFinishing());
		assertEquals(200, shadowOf(s).getResultCode());
		// Robolectric does not pass the result back on its own, so it is delivered to the list
		// screen by hand, and that ticks the weight row.
		shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), null);
		assertTrue(checked(a, R.id.check_weight));

		RemindSettingActivity back = setting(a, R.id.check_heart, 2);
		// Going back gives no saving result, so the heart row stays unticked.
		back.onBackPressed();
		shadowOf(a).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), null);
		assertFalse(checked(a, R.id.check_heart));
		// Tapping the ticked weight row again clears its tick.
		a.findViewById(R.id.check_weight).performClick();
		assertFalse(checked(a, R.id.check_weight));
	}
}
