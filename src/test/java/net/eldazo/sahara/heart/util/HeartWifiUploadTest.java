/*
 * Tests that a Wi-Fi connected broadcast makes the app send the band's archive files to the server
 * AppRule runs. It also holds held, which HeartSyncServiceTest reuses to read what the server
 * keeps. The test writes files under the archive, sends the broadcast, then polls the server until
 * each expected file appears. Uploads run on worker threads, so their results are awaited rather
 * than read at once.
 */
package net.eldazo.sahara.heart.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.heart.ui.LifeBeatActivityTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartWifiUploadTest {

	@Rule
	public AppRule app = new AppRule();

	@Before
	public void setUp() throws Exception {
		LifeBeatActivityTest.reset();
	}

	/** What the server holds under files/heart/{user}/{type}/{name}, null when nothing. */
	static String held(String path) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		HttpURLConnection conn = (HttpURLConnection) new URL(c.getString(R.string.server_url) + "files/heart/" + path).openConnection();
		if (conn.getResponseCode() != 200) {
			return null;
		}
		try (java.util.Scanner in = new java.util.Scanner(conn.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}

	/**
	 * Writes text to a file under the archive, creating its parent folders.
	 */
	static void file(File archive, String name, String text) throws Exception {
		File f = new File(archive, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	/**
	 * Broadcasts a network state change that carries a connected Wi-Fi NetworkInfo, then runs due
	 * looper work so the receivers get it.
	 */
	static void wifiConnected(Context c) {
		Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		c.sendBroadcast(i);
		LifeBeatActivityTest.run(0);
	}

	@Test
	public void wifiConnectingUploadsArchivedBandFilesToTheServer() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File archive = new File(Environment.getExternalStorageDirectory(), "neurosky/Archive");
		file(archive, "PEDData/Pedometer2Data.txt", "2026-12-16 05:00:00,812\n");
		file(archive, "PEDData/SleepLog.txt", "2026-12-16 05:00:00,2\n");
		file(archive, "EKGData/2026_12_16_05_30_00", "512\n-12\n");
		file(archive, "EKGData/2026_12_16_06_30_00", "");
		file(archive, "RTData/2026_12_16_07_00_00", "HR:72\n");
		file(archive, "FATData/2026_12_16_05_00_00", "101,40,1\n");
		file(archive, "userPro.txt", "UserName:runner\n");

		// no user name stored: nothing is sent
		wifiConnected(c);
		// Half a second gives any upload time to reach the server before the check.
		Thread.sleep(500);
		assertEquals(null, held("jar/ECG/2026_12_16_05_30_00"));

		c.getSharedPreferences("neurosky", Context.MODE_PRIVATE).edit().putString("user_name", "runner").commit();
		wifiConnected(c);
		// Each folder maps to a server type. PEDData maps to PED or SLEEP by file name, EKGData
		// and RTData both map to ECG, FATData maps to FAT, and userPro.txt maps to PROFILE.
		String[] sent = { "PED/Pedometer2Data.txt", "SLEEP/SleepLog.txt", "ECG/2026_12_16_05_30_00", "ECG/2026_12_16_07_00_00",
				"FAT/2026_12_16_05_00_00", "PROFILE/userPro.txt" };
		for (String s : sent) {
			AppRule.await(() -> held("runner/" + s) != null);
		}
		assertEquals("512\n-12\n", held("runner/ECG/2026_12_16_05_30_00"));
		// The empty EKG file is not sent.
		assertEquals(null, held("runner/ECG/2026_12_16_06_30_00"));

		// connected Wi-Fi but no active network
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		wifiConnected(c);
		assertEquals("has no net", ShadowToast.getTextOfLatestToast());
	}
}
