/*
 * Singleton that ties band syncing to app storage. It seeds default sync settings in shared
 * preferences and runs a repeating Timer that asks SyncService for an auto sync. It writes sync
 * statistics and the user profile through static writer helpers, and uploads the day's sync log or
 * archived data when asked. getInstance keeps the context, preferences and TGBleManager passed on
 * the first call.
 */
package net.eldazo.sahara.heart.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.neurosky.algorithm.TGLibEKG;
import com.neurosky.ble.TGBleManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.heart.entity.AppConstants;
import net.eldazo.sahara.heart.entity.Profile;
import net.eldazo.sahara.heart.entity.StateTracker;
import net.eldazo.sahara.heart.entity.SyncDataStatistics;

// Auto-sync schedule, the sync log and profile files, and their upload.
public class SyncManager {

	private static SyncManager syncManager;
	private Context context;
	private SharedPreferences share;
	private TGBleManager tgBleManager;

	private SyncManager(Context context, SharedPreferences share, TGBleManager tgBleManager) {
		this.context = context;
		this.share = share;
		this.tgBleManager = tgBleManager;
	}

	public static SyncManager getInstance(Context context, SharedPreferences share,
			TGBleManager tgBleManager) {
		// Only the first call's arguments are used; a later call with another context or manager
		// still gets the first instance.
		if (null == syncManager) {
			syncManager = new SyncManager(context, share, tgBleManager);
		}
		return syncManager;
	}

	// Stores the band settings with the defaults their readers use, where none is stored yet.
	public void confDefaultInfo() {
		SharedPreferences.Editor editor = share.edit();
		// Keys already present keep their stored value; only missing ones get a default, and the
		// single commit below writes them together.
		if (!share.contains("sync_isopen")) {
			editor.putBoolean("sync_isopen", false);
		}
		if (!share.contains("wifi_isonly")) {
			editor.putBoolean("wifi_isonly", true);
		}
		if (!share.contains("sound_isopen")) {
			editor.putBoolean("sound_isopen", false);
		}
		editor.commit();
	}

	// Every TIMERTASK_DURATION ms asks SyncService for an auto sync.
	public void initAutoSync() {
		Timer timer = new Timer();
		// Each call starts a new Timer whose thread keeps running the task until that timer is
		// cancelled. The first request fires after one period, not at once, because the delay
		// equals the period.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(context, SyncService.class);
				intent.putExtra("start_flg", AppConstants.AUTO_SYNC_SERVICE);
				context.startService(intent);
			}
		}, AppConstants.TIMERTASK_DURATION, AppConstants.TIMERTASK_DURATION);
		// Kept in StateTracker so cancelAutoSync can find the timer later.
		StateTracker.setAutoSyncTimer(timer);
	}

	public void cancelAutoSync() {
		if (StateTracker.getAutoSyncTimer() != null) {
			// Cancelling stops future runs. Clearing the reference makes a second cancelAutoSync
			// do nothing.
			StateTracker.getAutoSyncTimer().cancel();
			StateTracker.setAutoSyncTimer(null);
		}
	}

	// Closes the files of a history sync.
	public void closeSave() {
		SavePedWriter.close();
		SaveSleepWriter.close();
		SaveEKGWriter.close();
		SaveDataWriter.close();
		SaveFATWriter.close();
	}

	public void saveSyncDataStatistics(SyncDataStatistics statistics) {
		// Each call opens the log writer, appends one block of lines and closes it again.
		SaveSyncLogWriter.initSyncLogWriter();
		SaveSyncLogWriter.write("Sync Time: " + statistics.getSyncTime());
		SaveSyncLogWriter.write("Sync Type: " + statistics.getSyncType());
		SaveSyncLogWriter.write("Sync Result: " + statistics.getSyncResult());
		SaveSyncLogWriter.write("FW Version: " + statistics.getFWVersion());
		SaveSyncLogWriter.write("SDK Version: " + statistics.getSDKVersion());
		SaveSyncLogWriter.write("Device Model: " + statistics.getDeviceModel());
		SaveSyncLogWriter.write("Data Received/Available: " + statistics.getDataReceived() + "/"
				+ statistics.getTotalDataAvailable());
		// Per-type counts as received/available, so PED: 3/5 means 3 of 5 PED items were received.
		SaveSyncLogWriter.write("PED: " + statistics.dataPedRecv + "/" + statistics.dataPedAvail
				+ " EKG: " + statistics.dataEkgRecv + "/" + statistics.dataEkgAvail
				+ " DIAG: " + statistics.dataDiagRecv + "/" + statistics.dataDiagAvail
				+ " SLEEP: " + statistics.dataSleepRecv + "/" + statistics.dataSleepAvail);
		// The empty line separates this block from the next sync's block.
		SaveSyncLogWriter.write("");
		SaveSyncLogWriter.close();
	}

	// Uploads today's sync log on a background thread.
	public void uploadSyncLog() {
		// Path and file name are fixed on the calling thread. The name uses today's date as
		// yyyyMMdd, so only today's log is looked for.
		final String path = getSDPath() + "/neurosky/synclog/";
		final String name = "synclog_"
				+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".txt";
		// Falls back to jar when no user name is stored, the same default saveProfile uses.
		final String userName = share.getString("user_name", "jar");
		// The serial number and version string are read before the thread starts, so the upload
		// uses the values current at call time.
		final String code = tgBleManager.getHwSerialNumber();
		final String version = getVersion();
		new Thread() {
			@Override
			public void run() {
				// If today's log file does not exist, nothing is uploaded and no error is raised.
				if (new File(path + name).exists()) {
					new Upload(context).upload2PHPServer(path, name, "SYNCLOG", userName, code, version,
							context);
				}
			}
		}.start();
	}

	// Writes the user and band profile to neurosky/Archive/userPro.txt.
	public void saveProfile() {
		SaveProfileWriter.init();
		SaveProfileWriter.write("UserName:" + share.getString("user_name", "jar"));
		SaveProfileWriter.write("SN:" + tgBleManager.getHwSerialNumber());
		Profile profile = StateTracker.getProfile();
		// Without a stored profile, only the user name and serial number lines are written.
		if (profile != null) {
			SaveProfileWriter.write("Birthday:" + profile.getBirthYear() + "-" + profile.getBirthMonth()
					+ "-" + profile.getBirthDay());
			SaveProfileWriter.write("Female:" + profile.isGenderFemale());
			SaveProfileWriter.write("Height:" + profile.getHeight());
			SaveProfileWriter.write("Weight:" + profile.getWeight());
			SaveProfileWriter.write("WalkLength:" + profile.getWalkLength());
			SaveProfileWriter.write("RunLength:" + profile.getRunLength());
			SaveProfileWriter.write("WristRight:" + profile.isWristRight());
			SaveProfileWriter.write("Time24Hour:" + profile.isTime24Hour());
			SaveProfileWriter.write("ImperialUnits:" + profile.isImperialUnits());
		}
		SaveProfileWriter.close();
	}

	// Uploads the archived band data when a network is connected.
	public void checkNet() {
		OpenWifiBroadCast openWifiBroadCast = new OpenWifiBroadCast();
		// With no network connected the upload is skipped; nothing here retries it.
		if (openWifiBroadCast.isNetworkConnected(context)) {
			openWifiBroadCast.upLoadS3(context);
		}
	}

	public String getSDPath() {
		return CommonUtil.getSDPath();
	}

	// App, BLE library, algorithm, firmware and hardware versions, as OpenWifiBroadCast sends them.
	private String getVersion() {
		String versionName = "";
		try {
			// If the package lookup fails, versionName stays empty and the result begins with a
			// hyphen.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Parts are joined with hyphens in a fixed order. With app version 1.2 and no stored FW or
		// HW version, the string ends with two empty segments, as in 1.2-<ble>-<algo>--.
		return versionName + "-" + TGBleManager.getVersion() + "-" + new TGLibEKG(25).getVersion() + "-"
				+ share.getString("FW_Version", "") + "-" + share.getString("HW_Version", "");
	}
}
