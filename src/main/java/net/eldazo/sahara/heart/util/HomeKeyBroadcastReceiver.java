/*
 * Broadcast receiver with an empty onReceive: every broadcast delivered to it is accepted and
 * ignored.
 */
package net.eldazo.sahara.heart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeKeyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
