/*
 * Static access to the default SharedPreferences. init stores the instance, and every getter and
 * commit method then uses it; each write is committed at once.
 */
package net.eldazo.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好设置读写, 使用前由 Application 调用 init
 */
public class PreferenceUtil {

	/**
	 * Null until init; any other method called before init throws NullPointerException.
	 */
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public static void commitString(String key, String value) {
		// commit writes synchronously, and its boolean result is dropped.
		sp.edit().putString(key, value).commit();
	}

	public static void commitBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void commitInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static void commitLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public static void removeKey(String key) {
		// Removing an absent key still commits and changes nothing.
		sp.edit().remove(key).commit();
	}

	public static void removeAll() {
		sp.edit().clear().commit();
	}
}
