/*
 * Holds process-wide values shared across the app. These include the chosen Bluetooth device and
 * its identifiers, activity figures as strings, the BLE manager, the profile, the screen size and
 * several refresh flags. Every member is static with plain get and set access, so one component
 * stores a value and another reads it later. Nothing is persisted or synchronized, and values last
 * only while the class stays loaded. Readers must expect null, 0 or false for anything not yet
 * set.
 */
package net.eldazo.sahara.heart.entity;

import android.bluetooth.BluetoothDevice;

import com.neurosky.ble.TGBleManager;

import java.util.Timer;

public class StateTracker {

	private static BluetoothDevice bluetoothDevice;

	/**
	 * These identifiers are set separately from bluetoothDevice. Nothing here keeps them
	 * consistent with it.
	 */
	private static String deviceCode;
	private static String deviceName;
	private static String deviceSN;
	/**
	 * Step, distance and calorie figures are stored as strings, not numbers, so callers must parse
	 * them.
	 */
	private static String stepValue;
	private static String distanceValue;
	private static String caloriesValue;
	/**
	 * Starts as an empty string, so getFunction returns non-null before any set. The other String
	 * fields start as null.
	 */
	private static String function = "";
	/**
	 * Raised by addConnFailedCount and zeroed only by reSetConnFailedCount; no upper bound is
	 * applied.
	 */
	private static int connFailedCount;
	/**
	 * Only stored here. This class never creates, schedules or cancels the timer.
	 */
	private static Timer autoSyncTimer;

	/**
	 * Shared instance that stays null until setTgBleManager is called.
	 */
	private static TGBleManager tgBleManager;

	private static String bondResult;

	private static Profile profile;

	/**
	 * Both stay 0 until set, so early readers get zero.
	 */
	private static int screen_width;
	private static int screen_height;

	private static String sleep_time;
	
	
	/**
	 * Flags that one component sets and another reads. Nothing here clears them automatically.
	 */
	private static boolean needRefreshDraws;
	
	/**
	 * 自动同步是否成功
	 */
	private static boolean autoSyncSuc;
	
	private static boolean refreshHrAndHrvTrend;

	public static BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public static void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		StateTracker.bluetoothDevice = bluetoothDevice;
	}

	public static String getDeviceCode() {
		return deviceCode;
	}

	public static void setDeviceCode(String deviceCode) {
		StateTracker.deviceCode = deviceCode;
	}

	public static String getDeviceName() {
		return deviceName;
	}

	public static void setDeviceName(String deviceName) {
		StateTracker.deviceName = deviceName;
	}

	public static String getDeviceSN() {
		return deviceSN;
	}

	public static void setDeviceSN(String deviceSN) {
		StateTracker.deviceSN = deviceSN;
	}

	public static String getStepValue() {
		return stepValue;
	}

	public static void setStepValue(String stepValue) {
		StateTracker.stepValue = stepValue;
	}

	public static String getDistanceValue() {
		return distanceValue;
	}

	public static void setDistanceValue(String distanceValue) {
		StateTracker.distanceValue = distanceValue;
	}

	public static String getCaloriesValue() {
		return caloriesValue;
	}

	public static void setCaloriesValue(String caloriesValue) {
		StateTracker.caloriesValue = caloriesValue;
	}

	public static String getFunction() {
		return function;
	}

	public static void setFunction(String function) {
		StateTracker.function = function;
	}

	public static void addConnFailedCount() {
		connFailedCount++;
	}

	public static void reSetConnFailedCount() {
		connFailedCount = 0;
	}

	public static int getConnFailedCount() {
		return connFailedCount;
	}

	public static Timer getAutoSyncTimer() {
		return autoSyncTimer;
	}

	public static void setAutoSyncTimer(Timer autoSyncTimer) {
		StateTracker.autoSyncTimer = autoSyncTimer;
	}

	public static TGBleManager getTgBleManager() {
		return tgBleManager;
	}

	public static void setTgBleManager(TGBleManager tgBleManager) {
		StateTracker.tgBleManager = tgBleManager;
	}

	public static String getBondResult() {
		return bondResult;
	}

	public static void setBondResult(String bondResult) {
		StateTracker.bondResult = bondResult;
	}

	public static Profile getProfile() {
		return profile;
	}

	public static void setProfile(Profile profile) {
		StateTracker.profile = profile;
	}

	public static int getScreen_width() {
		return screen_width;
	}

	public static void setScreen_width(int screen_width) {
		StateTracker.screen_width = screen_width;
	}

	public static int getScreen_height() {
		return screen_height;
	}

	public static void setScreen_height(int screen_height) {
		StateTracker.screen_height = screen_height;
	}

	public static String getSleep_time() {
		return sleep_time;
	}

	public static void setSleep_time(String sleep_time) {
		StateTracker.sleep_time = sleep_time;
	}

	public static boolean isNeedRefreshDraws() {
		return needRefreshDraws;
	}

	public static void setNeedRefreshDraws(boolean needRefreshDraws) {
		StateTracker.needRefreshDraws = needRefreshDraws;
	}

	public static boolean isAutoSyncSuc() {
		return autoSyncSuc;
	}

	public static void setAutoSyncSuc(boolean autoSyncSuc) {
		StateTracker.autoSyncSuc = autoSyncSuc;
	}

	public static boolean isRefreshHrAndHrvTrend() {
		return refreshHrAndHrvTrend;
	}

	public static void setRefreshHrAndHrvTrend(boolean refreshHrAndHrvTrend) {
		StateTracker.refreshHrAndHrvTrend = refreshHrAndHrvTrend;
	}

}
