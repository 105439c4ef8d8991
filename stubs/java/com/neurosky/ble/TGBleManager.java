// Stand-in for the NeuroSky BLE band SDK (not obtainable): simulates one band through the Handler messages the app handles.
package com.neurosky.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class TGBleManager {

	private static final String BAND_NAME = "Life Beat";
	private static final String BAND_ADDRESS = "00:1A:7D:DA:71:13";
	private static final String BAND_SERIAL = "SIM00000001";
	private static final String VERSION = "sim-1.0";
	private static final int SAMPLE_RATE = 512;
	private static final int SAMPLES_PER_TICK = 16;
	private static final int TICK_MS = 1000 * SAMPLES_PER_TICK / SAMPLE_RATE;
	private static final int REALTIME_SECONDS = 60;
	private static final long HOUR = 60 * 60 * 1000L;

	private static TGBleManager instance;
	// Set by tests only: the band is out of range, so scans find nothing and connects never answer.
	public static boolean outOfRange;

	private BluetoothAdapter adapter;
	private Handler handler;
	private Handler sim;
	private final Random random = new Random();

	private boolean connecting, connected;
	private String bondToken;
	private int battery = 86;
	private int birthYear = 1985;
	private boolean vibration;
	// The band holds one record of each kind per full hour since its data was last erased.
	private long dataSince = System.currentTimeMillis() - 3 * HOUR;

	private boolean realtime;
	private int rtSample;
	private double lastR, nextR;
	private final List<Integer> rrList = new ArrayList<Integer>();
	private int finalHRV;

	public static TGBleManager getInstance() {
		if (instance == null) {
			instance = new TGBleManager();
		}
		return instance;
	}

	public static String getVersion() {
		return VERSION;
	}

	public void initTGBleManager(Context context, BluetoothAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
		if (sim == null || sim.getLooper() != handler.getLooper()) {
			sim = new Handler(handler.getLooper());
		}
	}

	public void setupTGBleManager(boolean setup) {
	}

	// ---- scan, connect, bond ----

	public void candidateScan(String[] names) {
		if (!outOfRange && Arrays.asList(names).contains(BAND_NAME)) {
			handler.sendMessageDelayed(handler.obtainMessage(5, adapter.getRemoteDevice(BAND_ADDRESS)), 1000);
		}
	}

	public void candidateStopScan() {
		handler.removeMessages(5);
	}

	public void candidateConnect(BluetoothDevice device) {
		if (!outOfRange && device != null && BAND_ADDRESS.equals(device.getAddress())) {
			connecting = true;
			sim.postDelayed(connect, 1000);
		}
	}

	public void candidateReConnect(BluetoothDevice device) {
		candidateConnect(device);
	}

	private final Runnable connect = new Runnable() {
		public void run() {
			connecting = false;
			connected = true;
			post(1, 0, 0, null);
		}
	};

	public void disconnect() {
		sim.removeCallbacksAndMessages(null);
		realtime = false;
		connecting = false;
		connected = false;
		post(2, 0, 0, null);
	}

	public String getBondToken() {
		return bondToken;
	}

	// The band shows a code for the user to confirm, then waits for takeBond.
	public void tryBond() {
		post(111, 0, 0, String.format(Locale.US, "%04d", random.nextInt(10000)));
		post(111, 1, 0, BAND_SERIAL);
		post(111, 2, 0, BAND_NAME);
	}

	public void takeBond() {
		if (!connected) {
			post(111, 3, 0, "TGbondResultErrorNoConnection");
			return;
		}
		bondToken = Long.toHexString(random.nextLong());
		post(111, 4, 0, bondToken);
		bonded();
	}

	public void adoptBond(String token, String serial) {
		if (!connected) {
			post(111, 3, 0, "TGbondResultErrorNoConnection");
		} else if (token == null || !token.equals(bondToken) || !BAND_SERIAL.equals(serial)) {
			post(111, 3, 0, "TGbondResultErrorBondedNoMatch");
		} else {
			bonded();
		}
	}

	private void bonded() {
		post(111, 3, 0, "TGbondResultTokenAccepted");
		post(107, battery, 0, null);
	}

	// ---- band info ----

	public String getHwSerialNumber() {
		return BAND_SERIAL;
	}

	public String getFwVersion() {
		return VERSION;
	}

	public String getHwVersion() {
		return VERSION;
	}

	public String getSdkVersion() {
		return VERSION;
	}

	public int getFinalHRV() {
		return finalHRV;
	}

	// ---- settings ----

	public void setAlarmHour(int hour) {
		post(113, 0, 0, "alarm hour " + hour);
	}

	public void setAlarmMinute(int minute) {
		post(113, 0, 0, "alarm minute " + minute);
	}

	public void setAlarmRepeat(int repeat) {
		post(113, 0, 0, "alarm repeat " + repeat);
	}

	public void setGoalSteps(int steps) {
		post(113, 0, 0, "goal steps " + steps);
	}

	public void setGoalDurationHour(int hour) {
		post(113, 0, 0, "goal hours " + hour);
	}

	public void setGoalDurationMinute(int minute) {
		post(113, 0, 0, "goal minutes " + minute);
	}

	public void setGoalDurationSecond(int second) {
		post(113, 0, 0, "goal seconds " + second);
	}

	public void setBirthYear(int year) {
		birthYear = year;
		post(112, 0, 0, "birth year " + year);
	}

	public void setBirthMonth(int month) {
		post(112, 0, 0, "birth month " + month);
	}

	public void setBirthDay(int day) {
		post(112, 0, 0, "birth day " + day);
	}

	public void setFemale(boolean female) {
		post(112, 0, 0, "female " + female);
	}

	public void setHeight(int height) {
		post(112, 0, 0, "height " + height);
	}

	public void setWeight(int weight) {
		post(112, 0, 0, "weight " + weight);
	}

	public void setWalkingStepLength(int length) {
		post(112, 0, 0, "walking step " + length);
	}

	public void setRunningStepLength(int length) {
		post(112, 0, 0, "running step " + length);
	}

	public void setBandOnRight(boolean right) {
		post(112, 0, 0, "band on right " + right);
	}

	public void setDisplayTime24Hour(boolean time24) {
		post(112, 0, 0, "24 hour " + time24);
	}

	public void setDisplayImperialUnits(boolean imperial) {
		post(112, 0, 0, "imperial " + imperial);
	}

	public void enableVBM() {
		vibration = true;
	}

	public void disableVBM() {
		vibration = false;
	}

	public void resetBand() {
		bondToken = null;
		dataSince = System.currentTimeMillis();
		disconnect();
	}

	public void fwDown(String dir, String fileName) {
		if (!new File(dir, fileName).exists()) {
			post(126, 0, 0, "file not found");
			return;
		}
		for (int percent = 10; percent <= 100; percent += 10) {
			handler.sendMessageDelayed(handler.obtainMessage(125, percent, 0), percent * 20);
		}
		handler.sendMessageDelayed(handler.obtainMessage(126, 0, 0, "done"), 2100);
	}

	// ---- history ----

	public void askCurrentCount() {
		if (!connected) {
			handler.sendMessageDelayed(handler.obtainMessage(6, "TGBleCurrentCountRequestTimedOut"), 5000);
			return;
		}
		int steps = 0, calories = 0, distance = 0;
		for (long t = dataSince; t + HOUR <= System.currentTimeMillis(); t += HOUR) {
			Random r = new Random(t);
			int s = 200 + r.nextInt(1000);
			steps += s;
			calories += s / 25;
			distance += s * 7 / 10;
		}
		post(123, 1, steps, null);
		post(123, 2, calories, null);
		post(123, 3, distance, null);
		post(123, 6, 60 + random.nextInt(20), null);
	}

	public void enableSyncFilter() {
	}

	public void startSyncData() {
		SimpleDateFormat band = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
		band.setTimeZone(TimeZone.getTimeZone("UTC"));
		int hours = (int) ((System.currentTimeMillis() - dataSince) / HOUR);
		for (int h = 0; h < hours; h++) {
			long t = dataSince + h * HOUR;
			Random r = new Random(t);
			String ts = band.format(new Date(t));
			int steps = 200 + r.nextInt(1000);
			int[] ped = { 0, steps, steps / 25, steps * 7 / 10, 60 + r.nextInt(60), steps / 10, r.nextInt(3), 0, 0,
					10 + r.nextInt(20), 15 + r.nextInt(20), r.nextInt(10) };
			post(117, 0, 0, ts);
			for (int i = 1; i < ped.length; i++) {
				post(117, i, ped[i], null);
			}
			post(119, 0, 0, ts);
			post(119, 1, r.nextInt(4), null);
			post(119, 2, 0, String.valueOf(r.nextInt(3)));
			post(120, 0, 0, ts);
			post(120, 1, 90 + r.nextInt(40), null);
			post(120, 2, r.nextInt(100), null);
			post(120, 3, r.nextInt(3), null);
			post(115, (h + 1) * 100 / (hours + 1), 0, null);
		}
		if (hours > 0) {
			ekgRecord(band.format(new Date(dataSince + HOUR / 2)));
		}
		int ekg = hours > 0 ? 1 : 0;
		int[] report = { hours, hours, ekg, ekg, 0, 0, hours, hours };
		for (int i = 0; i < report.length; i++) {
			post(114, i, report[i], null);
		}
		post(115, 100, 0, null);
		post(114, 8, 0, "TGsyncResultNormal");
	}

	// A 4 s stored EKG recording with its beats.
	private void ekgRecord(String ts) {
		post(118, 0, 0, ts);
		post(118, 1, SAMPLE_RATE, null);
		post(118, 2, 0, "band recording");
		startBeats();
		for (int i = 0; i < 4 * SAMPLE_RATE; i++) {
			post(118, 3, nextSample(false) + random.nextInt(60) - 30, null);
		}
		post(118, 5, heartRate(), null);
		post(118, 4, 0, "TGekgTerminatedNormally");
	}

	public void eraseData() {
		dataSince = System.currentTimeMillis();
		post(128, 0, 0, null);
	}

	// ---- realtime EKG ----

	public void startRealTimeEKG() {
		sim.post(new Runnable() {
			public void run() {
				realtime = true;
				startBeats();
				post(122, 2, 0, "sample rate " + SAMPLE_RATE);
				sim.postDelayed(tick, 1000);
			}
		});
	}

	public void stopRealTimeEKG() {
		sim.removeCallbacks(tick);
		if (realtime) {
			realtime = false;
			post(122, 4, 0, "TGekgTerminatedNormally");
		}
	}

	private final Runnable tick = new Runnable() {
		public void run() {
			for (int i = 0; i < SAMPLES_PER_TICK; i++) {
				int value = nextSample(true);
				post(201, value, 0, null);
				post(122, 3, value + random.nextInt(60) - 30, null);
			}
			// Measuring drains the band, which reports its level every 5 s.
			if (rtSample % (5 * SAMPLE_RATE) == 0) {
				post(107, --battery, 0, null);
			}
			if (rtSample < REALTIME_SECONDS * SAMPLE_RATE) {
				sim.postDelayed(this, TICK_MS);
			} else {
				realtime = false;
				post(122, 4, 0, "TGekgTerminatedDataStopped");
			}
		}
	};

	private void startBeats() {
		rtSample = 0;
		lastR = -400;
		nextR = 400;
		rrList.clear();
	}

	// One sample of a synthetic EKG; at each R peak the beat values are posted.
	private int nextSample(boolean live) {
		double t = rtSample++ * 1000.0 / SAMPLE_RATE;
		if (t >= nextR) {
			int rr = (int) (nextR - lastR);
			lastR = nextR;
			nextR = lastR + 830 + 40 * Math.sin(rrList.size() * Math.PI / 4) + random.nextInt(40) - 20;
			beat(rr, live);
		}
		return wave(t - lastR) + wave(t - nextR);
	}

	private void beat(int rr, boolean live) {
		rrList.add(rr);
		int hr = heartRate();
		int sum = 0;
		for (int i = 1; i < rrList.size(); i++) {
			int d = rrList.get(i) - rrList.get(i - 1);
			sum += d * d;
		}
		finalHRV = rrList.size() > 1 ? (int) Math.round(Math.sqrt(sum / (rrList.size() - 1.0))) : 0;
		if (live) {
			post(203, rr, 0, null);
		}
		post(205, hr, 0, null);
		post(207, finalHRV, 0, null);
		if (live) {
			int maxHr = 220 - (Calendar.getInstance().get(Calendar.YEAR) - birthYear);
			post(209, Math.max(1, Math.min(100, finalHRV * 2)), 0, null);
			post(211, hr * 100 >= maxHr * 80 ? 2 : hr * 100 >= maxHr * 60 ? 1 : 0, 0, null);
			post(213, hr * 100 / maxHr, 0, null);
			post(225, Math.max(1, Math.min(99, 100 - finalHRV)), 0, null);
		}
	}

	private int heartRate() {
		int n = Math.min(4, rrList.size());
		if (n == 0) {
			return 0;
		}
		int sum = 0;
		for (int i = rrList.size() - n; i < rrList.size(); i++) {
			sum += rrList.get(i);
		}
		return 60000 * n / sum;
	}

	// P, Q, R, S and T waves around an R peak dt ms away.
	private static int wave(double dt) {
		return (int) (250 * g(dt + 160, 25) - 300 * g(dt + 30, 8) + 3000 * g(dt, 10) - 600 * g(dt - 30, 8)
				+ 600 * g(dt - 250, 45));
	}

	private static double g(double x, double w) {
		return Math.exp(-x * x / (2 * w * w));
	}

	private void post(int what, int arg1, int arg2, Object obj) {
		handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}
}
