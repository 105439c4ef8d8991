/*
 * Process-wide registry of open activities, so exit can finish them all at once. Activities add
 * and remove themselves, and exit finishes each one and then empties the list.
 */
package net.eldazo.sahara.heart.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static ExitApplication getInstance() {
		if (null == instance) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void exit() {
		// Loops over a copy, so an activity that calls removeActivity while finishing cannot
		// change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
