/*
 * Tests the band screen, LifeBeatActivity, and holds the helpers the other band tests share:
 * reset, run, latest and bond. reset clears singletons and turns on Bluetooth and storage. run
 * moves looper time forward and feeds started service intents to one SyncService. latest reads
 * views of the newest dialog. bond walks through scan, pick, confirm and bond. Robolectric only
 * records startService intents, so pump hands them to the service itself. TGBleManager.outOfRange
 * is a static switch that the tests flip to make the band unreachable.
 */
package net.eldazo.sahara.heart.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neurosky.ble.TGBleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import net.eldazo.sahara.R;
import net.eldazo.sahara.heart.entity.State;
import net.eldazo.sahara.heart.entity.StateTracker;
import net.eldazo.sahara.heart.sqlite.MyDatabaseHelper;
import net.eldazo.sahara.heart.sqlite.MytabOperate;
import net.eldazo.sahara.heart.util.SyncManager;
import net.eldazo.sahara.heart.util.SyncService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeBeatActivityTest {

	/**
	 * The one SyncService that pump builds on the first intent; reset clears it so each test gets
	 * a new one.
	 */
	static SyncService service;

	/** A fresh band, state, database and service (singletons outlive a test), Bluetooth on, storage mounted. */
	public static void reset() throws Exception {
		// For each listed class, nulls every static field that holds an instance of that class, a
		// MyDatabaseHelper or an SQLiteDatabase. The next lookup then finds null rather than the
		// last test's object.
		for (Class<?> c : new Class<?>[] { TGBleManager.class, State.class, SyncManager.class, MyDatabaseHelper.class,
				MytabOperate.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
						&& (f.getType() == c || f.getType() == MyDatabaseHelper.class || f.getType() == SQLiteDatabase.class)) {
					f.setAccessible(true);
					// An open database is closed before its reference is dropped; other fields are
					// only nulled.
					if (f.get(null) instanceof SQLiteDatabase) {
						((SQLiteDatabase) f.get(null)).close();
					}
					f.set(null, null);
				}
			}
		}
		TGBleManager.outOfRange = false;
		StateTracker.setFunction("");
		// An auto sync schedule left by an earlier test would keep firing, so it is cancelled and
		// dropped.
		if (StateTracker.getAutoSyncTimer() != null) {
			StateTracker.getAutoSyncTimer().cancel();
			StateTracker.setAutoSyncTimer(null);
		}
		service = null;
		// Mounted storage and Bluetooth on are the normal case; tests that need otherwise change
		// them themselves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Hands the intents sent by startService to one SyncService, as the system would. */
	public static void pump() {
		Intent i;
		// Drains the application's queue of started services. Each intent goes to onStartCommand
		// with start id 1, and the service is built only once.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(SyncService.class).create().get();
			}
			service.onStartCommand(i, 0, 1);
		}
	}

	/**
	 * Moves the main looper ms of looper time forward; run(0) only runs what is due now. Pumping
	 * before and after hands over intents started both by the test and by work the looper ran.
	 */
	public static void run(int ms) {
		pump();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		pump();
	}

	/**
	 * Looks only in the most recently shown dialog; null when that dialog has no such view.
	 */
	static View latest(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Finds, picks, confirms and bonds the simulated band; returns the screen. */
	public static LifeBeatActivity bond() {
		LifeBeatActivity a = Robolectric.buildActivity(LifeBeatActivity.class).setup().get();
		// run(0) first handles what onCreate queued, such as the SyncService start, before the
		// scan begins.
		run(0);
		a.findViewById(R.id.but_cardioplot).performClick();
		// Two seconds of looper time let the scan finish; the list must hold exactly the one band.
		run(2000);
		ListView list = (ListView) latest(R.id.list_select);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(((TextView) latest(R.id.tv_value)).getText().toString().contains("00:1A:7D:DA:71:13"));
		latest(R.id.img_ok_two).performClick();
		run(2000);
		// After connecting, the screen asks the user to check the device code StateTracker holds,
		// formatted into msg_check_numbers.
		assertEquals(String.format(a.getString(R.string.msg_check_numbers), StateTracker.getDeviceCode()),
				((TextView) latest(R.id.msg)).getText().toString());
		latest(R.id.img_ok_two).performClick();
		// The second confirmation bonds; 500 ms let the bond finish and queue the live EKG screen.
		run(500);
		return a;
	}

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void bandScreenOpensStartsSyncServiceAndOffersSettingsWithBluetoothOff() {
		// Opening the screen sets its title, hides the title's more button, starts SyncService and
		// schedules auto sync.
		LifeBeatActivity a = Robolectric.buildActivity(LifeBeatActivity.class).setup().get();
		assertEquals("心率检测", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.title_more).getVisibility());
		assertEquals(SyncService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertNotNull(StateTracker.getAutoSyncTimer());

		// With Bluetooth off, the measure button offers the Bluetooth settings instead of
		// scanning.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		a.findViewById(R.id.but_cardioplot).performClick();
		assertEquals(a.getString(R.string.msg_bluetooth_off), ((TextView) latest(R.id.msg)).getText().toString());
		latest(R.id.img_ok_two).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void bandScreenClosesOnAPhoneWithoutBluetooth() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// The support switch is static, so finally restores it even when the assertion fails;
		// otherwise later tests would run without Bluetooth.
		try {
			assertTrue(Robolectric.buildActivity(LifeBeatActivity.class).setup().get().isFinishing());
		} finally {
			ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		}
	}

	@Test
	public void findConnectAndBondTheBandThenLiveEkgOpens() {
		LifeBeatActivity a = bond();
		// A good bond opens CardioActivity, marks the state as syncing, and stores the band's
		// battery level and address.
		assertEquals(CardioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(State.getInstance().isSyncing());
		assertEquals("86", a.getSharedPreferences("neurosky", Context.MODE_PRIVATE).getString("battery_level", ""));
		assertEquals("00:1A:7D:DA:71:13", a.getSharedPreferences("neurosky", Context.MODE_PRIVATE).getString("device_address", ""));
	}

	/** Does now what the screen's 15 s timer would do. */
	static void timeout(LifeBeatActivity a) throws Exception {
		// Reads the screen's private timer and task. Cancelling the timer keeps it from firing
		// later, and running the task once gives its timeout now instead of after 15 s.
		java.lang.reflect.Field timer = LifeBeatActivity.class.getDeclaredField("timer");
		java.lang.reflect.Field task = LifeBeatActivity.class.getDeclaredField("timerTask");
		timer.setAccessible(true);
		task.setAccessible(true);
		((java.util.Timer) timer.get(a)).cancel();
		((java.util.TimerTask) task.get(a)).run();
		run(0);
	}

	@Test
	public void scanAndConnectTimeoutsOfferRetryWhileTheBandIsOutOfRange() throws Exception {
		// Out of range, the scan finds nothing; its timeout dialog offers retry but no other band.
		TGBleManager.outOfRange = true;
		LifeBeatActivity a = Robolectric.buildActivity(LifeBeatActivity.class).setup().get();
		run(0);
		a.findViewById(R.id.but_cardioplot).performClick();
		run(2000);
		timeout(a);
		assertNull(latest(R.id.but_another));
		TGBleManager.outOfRange = false;
		// Back in range, retry scans again and finds the one band.
		latest(R.id.but_retry).performClick();
		run(2000);
		ListView list = (ListView) latest(R.id.list_select);
		assertEquals(1, list.getAdapter().getCount());

		// Out of range while connecting, the timeout shows the connect-timeout title and message.
		TGBleManager.outOfRange = true;
		list.performItemClick(null, 0, 0);
		latest(R.id.img_ok_two).performClick();
		run(2000);
		timeout(a);
		assertEquals(a.getString(R.string.msg_title_connect_timeout), ((TextView) latest(R.id.tv_msg)).getText().toString());
		assertEquals(a.getString(R.string.msg_connect_timeout), ((TextView) latest(R.id.tv_value)).getText().toString());
		// Cancel leaves bonding, so the measure button then starts a fresh scan.
		latest(R.id.but_cancle).performClick();
		TGBleManager.outOfRange = false;
		a.findViewById(R.id.but_cardioplot).performClick(); // out of bonding: 实时心电 scans again
		run(2000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((ListView) latest(R.id.list_select)).performItemClick(null, 0, 0);
		// Third path: a connect timeout, then a retry in range, reaches the device code check, as
		// bond does.
		TGBleManager.outOfRange = true;
		latest(R.id.img_ok_two).performClick();
		run(2000);
		timeout(a);
		TGBleManager.outOfRange = false;
		latest(R.id.but_retry).performClick();
		run(2000);
		assertEquals(String.format(a.getString(R.string.msg_check_numbers), StateTracker.getDeviceCode()),
				((TextView) latest(R.id.msg)).getText().toString());
	}
}
