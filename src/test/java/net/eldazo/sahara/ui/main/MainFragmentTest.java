/*
 * Robolectric tests of the main fragment. One test reads the home distance figures, which are
 * expected to count only the logged-in user's runs. Runs are pushed to the server for two users,
 * and the figures are reloaded by leaving the tab and coming back. The other test walks the start
 * button through the GPS-off dialog, the location settings round trip, and the opening of the
 * music list.
 */
package net.eldazo.sahara.ui.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.ui.mlist.MusicListActivity;
import net.eldazo.sahara.ui.save.model.RunData;

import static net.eldazo.sahara.ui.login.LoginActivityTest.login;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	@Rule
	public AppRule app = new AppRule();

	private static String distances(MainActivity a) {
		// Joins the last run, last week and total distance texts with spaces.
		return ((TextView) a.findViewById(R.id.tv_last_run)).getText() + " " + ((TextView) a.findViewById(R.id.tv_last_week)).getText()
				+ " " + ((TextView) a.findViewById(R.id.tv_total)).getText();
	}

	/** Saves runs of the logged-in user on the server as the run screens do. */
	private static void push(float... km) throws Exception {
		final int[] saved = {0};
		// Each push ends with a PUSH_RUN_DATA local broadcast, which this receiver counts.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				saved[0]++;
			}
		}, new IntentFilter("PUSH_RUN_DATA"));
		// Pushes one run at a time. The wait requires exactly one broadcast before the counter is
		// reset for the next distance.
		for (float d : km) {
			Sahara.getInstance().api.pushRunData(new RunData(new Run(null, d, 600000L), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
			AppRule.await(() -> saved[0] == 1);
			saved[0] = 0;
		}
	}

	@Test
	public void homeShowsTheUsersLastWeekAndTotalDistance() throws Exception {
		// With nobody logged in, the main screen reports that the login has expired.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRule.await(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));

		register("13400134000", "runner1");
		register("13400134001", "runner2");
		login(null, "13400134000", "runner1");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A freshly registered user starts with 0.0 for all three figures.
		AppRule.await(() -> "0.0 0.0 0.0".equals(distances(a)));
		push(3.5f, 2.25f);
		login(null, "13400134001", "runner2");
		push(1f);
		login(null, "13400134000", "runner1");
		// Going to the mine tab and back to the run tab makes the main fragment show the new
		// distances.
		a.findViewById(R.id.bt_main_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.bt_main_run).performClick();
		// Only user 1's runs of 3.5 and 2.25 count. The last run is 2.25, and the week and total
		// are 3.5 + 2.25 = 5.75, while user 2's 1 km is left out.
		AppRule.await(() -> "2.25 5.75 5.75".equals(distances(a)));
	}

	@Test
	public void startRunOpensMusicListOnlyWithGps() throws Exception {
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is switched off through the LocationManager shadow before the screen is created.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.iv_main_start).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.gps_is_close), ((TextView) d.findViewById(R.id.tv_show_content)).getText().toString());
		// Cancelling the GPS dialog starts nothing.
		d.findViewById(R.id.tv_cancel).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.iv_main_start).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// Coming back from settings with GPS still off starts nothing either.
		shadowOf(a).receiveResult(settings, 0, null);
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.iv_main_start).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		settings = shadowOf(a).getNextStartedActivity();
		// GPS is turned on before the settings result arrives, so that return goes straight on to
		// the music list.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(a).receiveResult(settings, 0, null);
		assertEquals(MusicListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// With GPS already on, the start button opens the music list without any dialog.
		a.findViewById(R.id.iv_main_start).performClick();
		Intent music = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicListActivity.class.getName(), music.getComponent().getClassName());
		// The music list screen must also set up from the intent that was sent.
		Robolectric.buildActivity(MusicListActivity.class, music).setup();
	}
}
