/*
 * Holds the app-wide constants. These are short command keywords for band operations, touch
 * direction keywords, numeric message identifiers, timing values, and preference and service keys.
 * Nothing here is computed. Senders and receivers only match on these exact values, so renaming a
 * string or renumbering a code changes what both sides agree on.
 */
package net.eldazo.sahara.heart.entity;

public class AppConstants {

	/**
	 * Keywords for band operations, compared as plain strings. Each one must stay distinct from
	 * the others in this group.
	 */
	public static final String APP_BAND_SYNC = "sync";
	public static final String APP_BAND_VIBRATION = "vibration";
	public static final String APP_BAND_VIBRATIOFF = "vibratioff";
	public static final String APP_BAND_IDENTIFY = "identify";
	public static final String APP_BAND_DEMOMODE = "demo";
	public static final String APP_BAND_FWDOWN = "fwdown";
	public static final String APP_BAND_REALTIME = "realtime";
	public static final String APP_BAND_ERASE = "erase";
	public static final String APP_BAND_PROFILE = "profile";
	public static final String APP_BAND_SETALARM = "alarm";
	public static final String APP_BAND_SETGOAL = "goal";
	public static final String APP_BAND_SETTIMER = "timer";
	public static final String APP_BAND_RESET = "reset";

	public static final String APP_TOUCH_DOWN = "down";
	public static final String APP_TOUCH_UP = "up";

	/**
	 * Request code that is passed out and matched back when the Bluetooth enable request returns.
	 */
	public static final int REQUEST_ENABLE_BT = 1;
	public static final int APP_MAX_THREADS = 5; // maximum number of threads
	/**
	 * Message identifiers all share the 0x00f000xx prefix. They are not listed in numeric order:
	 * 0x00f00020 to 0x00f00022 are declared below 0x00f00024. Check the whole file before picking
	 * a new value.
	 */
	public static final int DEVICE_SCAN_TIMEOUT = 0x00f00001; // user defined
	public static final int DEVICE_CONNECT_TIMEOUT = 0x00f00002; // user defined
	public static final int DEVICE_BOND_TIMEOUT = 0x00f00003; // user defined
	public static final int MSG_DISABLE_WIFI = 0x00f00004;
	public static final int MSG_ENABLE_WIFI = 0x00f00005;
	public static final int MSG_SUCCESSFUL_HIDDEN = 0x00f00006;
	public static final int MSG_REALTIME_STOP = 0x00f00007;
	public static final int MSG_PULSE_UP = 0x00f00008;
	public static final int MSG_PULSE_DOWN = 0x00f00009;

	public static final int MSG_COLOR_ALPHA_HIGH = 0x00f00010;
	public static final int MSG_COLOR_ALPHA_LOW = 0x00f00011;
	public static final int MSG_WAVE_UPDATE = 0x00f00012;
	public static final int MSG_HRV_COUNT = 0x00f00013;
	public static final int MSG_BATTERY_LEVEL1 = 0x00f00014;
	public static final int MSG_PROGRESS_TIMER = 0x00f00015;
	public static final int MSG_SCROLL_MENU = 0x00f00016;
	public static final int MSG_BONDED_SYNC = 0x00f00017;
	public static final int MSG_SETP = 0x00f00018;
	public static final int MSG_CALORIES = 0x00f00019;
	public static final int MSG_AUTO_SYNC_SUC = 0x00f00023;
	public static final int MSG_BATTERY_FRESH = 0x00f00024;
	/**
	 * Plain durations with no unit stated here. Callers decide how they are applied.
	 */
	public static final int SYNC_SUCCESS_DUR = 400;
	public static final int ANIMATION_DUR = 200;
	public static final int WAIT_ANIMATION_DUR = 800;

	public static final int MSG_FWDOWN_TIMEOUT = 0x00f00020;
	public static final int MSG_PROFILE_SET_TIMEOUT = 0x00f00021;
	
	public static final int MSG_REFRESH_DRAWS = 0x00f00022;
	
	public static final int MSG_SYNC_BATTERY_FRESH = 0x00f00025;

	/**
	 * Storage and service names. Changing one detaches it from anything already saved or
	 * registered under the old name.
	 */
	public final static String FILENAME = "neurosky";

	public static final int TIMERTASK_DURATION = 15000;

	public static final String SETTING_AUTO_TIMER = "setting_autotimer";

	public static final String AUTO_SYNC_SERVICE = "autosync";
}
