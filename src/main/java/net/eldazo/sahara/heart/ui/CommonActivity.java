/*
 * Base for band activities. Each resume and pause is reported to SeagullApplication, which tracks
 * whether a band screen is in front. Subclasses share the State singleton through the state field.
 */
package net.eldazo.sahara.heart.ui;

import android.app.Activity;

import net.eldazo.sahara.heart.entity.State;
import net.eldazo.sahara.heart.util.SeagullApplication;

public class CommonActivity extends Activity {

	protected State state = State.getInstance();

	@Override
	protected void onResume() {
		super.onResume();
		SeagullApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SeagullApplication.activityPaused();
	}
}
