/*
 * Runs the live EKG screen end to end against the band. LifeBeatActivityTest.bond pairs the band,
 * and CardioActivity is built from the intent the band screen queued. The main looper is then
 * moved forward in looper time through LifeBeatActivityTest.run, so the readings, the HRV value
 * and the closing dialog arrive. Each test begins with LifeBeatActivityTest.reset, because the
 * band, state and database singletons outlive a test. Dialog views are read from the newest dialog
 * only, so the order of clicks matters.
 */
package net.eldazo.sahara.heart.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import net.eldazo.sahara.R;

import static net.eldazo.sahara.heart.ui.LifeBeatActivityTest.latest;
import static net.eldazo.sahara.heart.ui.LifeBeatActivityTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardioActivityTest {

	@Before
	public void setUp() throws Exception {
		LifeBeatActivityTest.reset();
	}

	/**
	 * Reads a TextView of the screen as a string. An empty string means the value is not shown
	 * yet, which the polling loops below rely on.
	 */
	static String text(CardioActivity c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	@Test
	public void liveEkgShowsHeartRateRrHrvThenEndsWithDialogAndFiles() throws Exception {
		LifeBeatActivity a = LifeBeatActivityTest.bond();
		// bond leaves CardioActivity as the next started activity, so building the screen from
		// that intent gives it the extras the band screen set.
		CardioActivity c = Robolectric.buildActivity(CardioActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(c.getString(R.string.msg_realtime_proceed), ((TextView) latest(R.id.msg)).getText().toString());
		// Confirming the first-run dialog clears isCardioFirst, so the second run below opens
		// without that dialog.
		latest(R.id.img_yes).performClick();
		assertFalse(c.getSharedPreferences("neurosky", Context.MODE_PRIVATE).getBoolean("isCardioFirst", true));
		// Polls at most 100 times, each round a 10 ms real sleep (readings come from worker
		// threads) and 100 ms of looper time, until a heart rate shows: about 1 s real and 10 s of
		// looper time at most.
		for (int i = 0; i < 100 && text(c, R.id.tv_HR).isEmpty(); i++) {
			Thread.sleep(10);
			run(100);
		}
		int hr = Integer.parseInt(text(c, R.id.tv_HR));
		// The checks are ranges, not exact values, and the two agree: an RR of 800 ms is 60000/800
		// = 75 beats a minute.
		assertTrue(hr > 60 && hr < 85);
		int rr = Integer.parseInt(text(c, R.id.tv_R2R));
		assertTrue(rr > 700 && rr < 900);
		assertTrue(text(c, R.id.tv_htlevel).endsWith("%"));
		// After 30 s more of looper time the HRV row is shown and holds a value.
		run(30000);
		assertEquals(View.VISIBLE, c.findViewById(R.id.lin_HRV).getVisibility());
		assertFalse(text(c, R.id.tv_HRV).isEmpty());

		// A further 35 s ends the measurement: the stop dialog is up, the connection icon has
		// changed, and there is one file each in the archive and RTData folders.
		run(35000);
		// the band reported its level every 5 s while measuring: 86 drained to 74
		assertEquals("74", c.getSharedPreferences("neurosky", Context.MODE_PRIVATE).getString("battery_level", ""));
		assertEquals(R.mipmap.connection2,
				shadowOf(((ImageView) c.findViewById(R.id.but_state_connect)).getDrawable()).getCreatedFromResId());
		assertEquals(c.getString(R.string.msg_realtime_stop), ((TextView) latest(R.id.tv_value)).getText().toString());
		File[] archived = new File(Environment.getExternalStorageDirectory(), "neurosky/Archive/RTData").listFiles();
		assertEquals(1, archived.length);
		String saved = new String(Files.readAllBytes(archived[0].toPath()));
		// The file's content is the failure message, so a miss shows what was written.
		assertTrue(saved, saved.contains("HR:"));
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "neurosky/RTData").listFiles().length);
		// OK on the stop dialog closes the screen.
		latest(R.id.img_ok).performClick();
		assertTrue(c.isFinishing());

		// second run: no first-run dialog; back stops the measurement and the screen closes
		c = Robolectric.buildActivity(CardioActivity.class, new Intent(a, CardioActivity.class)).setup().get();
		for (int i = 0; i < 100 && text(c, R.id.tv_HR).isEmpty(); i++) {
			Thread.sleep(10);
			run(100);
		}
		assertFalse(text(c, R.id.tv_HR).isEmpty());
		// Back during a measurement stops it; the 100 ms of looper time lets the stop run before
		// the screen reports finishing.
		c.findViewById(R.id.but_back).performClick();
		run(100);
		assertTrue(c.isFinishing());
	}
}
