/*
 * Keeps the open activities so finishAll can close them together; BaseActivity adds each in
 * onCreate and removes it in onDestroy.
 */
package net.eldazo.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的Activity 缓存, 用于一次关闭全部界面
 */
public class ActivityCache {

	private static ActivityCache instance = new ActivityCache();
	private List<Activity> activities = new ArrayList<>();

	public static ActivityCache getInstance() {
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	public void finishAll() {
		// Iterates a copy, so removals that arrive later from onDestroy, after clear, find nothing
		// and do nothing.
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
