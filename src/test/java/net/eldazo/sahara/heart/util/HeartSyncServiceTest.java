/*
 * Checks SyncService's auto sync against a bonded band. The band is disconnected first so the
 * service can reach it. Intents carrying start_flg drive the service through
 * LifeBeatActivityTest.run. Results are read from the database, the archive folders and the
 * server's copy of the sync log. AppRule runs the server the log goes to, and reset clears the
 * band singletons before each test.
 */
package net.eldazo.sahara.heart.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.neurosky.ble.TGBleManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.heart.entity.State;
import net.eldazo.sahara.heart.entity.StateTracker;
import net.eldazo.sahara.heart.sqlite.MyDatabaseHelper;
import net.eldazo.sahara.heart.ui.LifeBeatActivity;
import net.eldazo.sahara.heart.ui.LifeBeatActivityTest;

import static net.eldazo.sahara.heart.ui.LifeBeatActivityTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeartSyncServiceTest {

	@Rule
	public AppRule app = new AppRule();

	@Before
	public void setUp() throws Exception {
		LifeBeatActivityTest.reset();
	}

	/**
	 * Row count of a table, through DatabaseUtils.
	 */
	static long count(SQLiteDatabase db, String table) {
		return android.database.DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void autoSyncPullsBandHistoryIntoSeagullDbAndFilesThenErasesTheBand() throws Exception {
		LifeBeatActivity a = LifeBeatActivityTest.bond();
		// Disconnecting ends the live link that bond opened, so the state stops reporting
		// communicating and a sync may start.
		TGBleManager.getInstance().disconnect();
		run(100);
		assertFalse(State.getInstance().isCommunicating());

		// off: the service drops the schedule
		a.startService(new Intent(a, SyncService.class).putExtra("start_flg", "autosync"));
		// With sync_isopen not yet set, autosync cancels and clears the timer; setting_autotimer
		// schedules it again.
		run(100);
		assertEquals(null, StateTracker.getAutoSyncTimer());
		a.startService(new Intent(a, SyncService.class).putExtra("start_flg", "setting_autotimer"));
		run(100);
		assertTrue(StateTracker.getAutoSyncTimer() != null);

		a.getSharedPreferences("neurosky", Context.MODE_PRIVATE).edit().putBoolean("sync_isopen", true).commit();
		// Wi-Fi off: the archive upload (HeartWifiUploadTest) is skipped, the sync log still goes up
		((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		a.startService(new Intent(a, SyncService.class).putExtra("start_flg", "autosync"));
		// Three seconds of looper time for the pull from the band to finish.
		run(3000);
		assertFalse(State.getInstance().isAutoSync());
		assertTrue(StateTracker.isAutoSyncSuc());
		assertFalse(a.getSharedPreferences("neurosky", Context.MODE_PRIVATE).getString("tv_synctime", "").isEmpty());

		SQLiteDatabase db = MyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The band's history arrives as 3 pedometer rows, 3 sleep rows and 1 heart record, with
		// matching archive files.
		assertEquals(3, count(db, "ped"));
		assertEquals(3, count(db, "sleep"));
		assertEquals(1, count(db, "heart"));
		File archive = new File(Environment.getExternalStorageDirectory(), "neurosky/Archive");
		assertEquals(3, Files.readAllLines(new File(archive, "PEDData/Pedometer2Data.txt").toPath()).size());
		assertEquals(1, new File(archive, "EKGData").listFiles().length);
		assertTrue(new File(archive, "userPro.txt").exists());

		// the band was erased: the next sync finds nothing more
		TGBleManager.getInstance().disconnect();
		// A second sync after the band was erased adds no rows.
		run(100);
		a.startService(new Intent(a, SyncService.class).putExtra("start_flg", "autosync"));
		run(3000);
		assertEquals(3, count(db, "ped"));
		String log = "jar/SYNCLOG/synclog_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
		// The log is sent from a worker thread, so it is awaited. Splitting on the heading gives 3
		// pieces once the heading occurs twice, one entry for each sync.
		AppRule.await(() -> HeartWifiUploadTest.held(log) != null && HeartWifiUploadTest.held(log).split("Sync Time").length == 3);
		// The first entry records 3 of 3 pedometer and 1 of 1 EKG records.
		assertTrue(HeartWifiUploadTest.held(log).contains("PED: 3/3 EKG: 1/1"));
	}
}
