package net.eldazo.sahara.heart.util;

// Whether a band screen is in front; the app's Application is Sahara.
public class SeagullApplication {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
