package net.eldazo.sahara;

import android.net.Uri;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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

	@Override
	protected void after() {
		server.stop();
		// The support LocalBroadcastManager is a static singleton Robolectric does not reset: drop it, or the next
		// test's replies also reach this test's activities.
		try {
			java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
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
