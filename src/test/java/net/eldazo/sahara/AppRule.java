package net.eldazo.sahara;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.eldazo.sahara.server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on the port of the server_url setting for one test and stops it after.
 */
public class AppRule extends ExternalResource {

	private AppServer server;

	@Override
	protected void before() throws Throwable {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		// the previous test's server may still be releasing the port
		for (int i = 0; server == null; i++) {
			try {
				server = AppServer.start(port);
			} catch (java.net.BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static final List<Runnable> ends = new ArrayList<>();

	/** Runs the action after the test: a helper closes there what it opened (a service with timers), whoever called it. */
	public static void atEnd(Runnable action) {
		ends.add(0, action);
	}

	@Override
	protected void after() {
		for (Runnable end : ends) {
			end.run();
		}
		ends.clear();
		// Replies still on their way, and the screens' timers, would post into the next test's main looper: let the
		// requests end, and close every window still open (screens, dialogs), so that no view of this test is laid
		// out there (its text set by a late tick or reply), before the next test has its application.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(net.eldazo.sahara.api.API.class.getName() + "$")) {
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		try {
			Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			for (View v : new ArrayList<View>(ReflectionHelpers.<List<View>>getField(windows, "mViews"))) {
				ReflectionHelpers.callInstanceMethod(windows, "removeView", ClassParameter.from(View.class, v),
						ClassParameter.from(boolean.class, true));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		server.stop();
		// Static state Robolectric does not reset: the support LocalBroadcastManager (else the next test's
		// replies also reach this test's activities), the settings (else they keep this test's preferences) and
		// the cache of open screens (else a logout finishes screens of earlier tests, which it keeps alive).
		reset(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
		reset(net.eldazo.sahara.entity.Setting.class, "mSetting", null);
		reset(net.eldazo.lib.ActivityCache.class, "instance", new net.eldazo.lib.ActivityCache());
		// the music SDK stand-in's test switch, which a test or a helper (RunActivityTest.run) sets
		com.cmsc.cmmusic.common.CPManagerInterface.paid = false;
	}

	private static void reset(Class<?> c, String field, Object value) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads), 10 s at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
