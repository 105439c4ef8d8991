/*
 * Helpers shared by the UI tests. They register and log in an account through the app's own API
 * and screens, capture codes printed to standard output, and wait for a broadcast reply. They also
 * read, type into and click views of either an Activity or a Dialog. The static block tees
 * System.out into one buffer when the class is first loaded. smsCode later searches that buffer
 * and uses only the last match per phone, since earlier output stays in it. Every wait goes
 * through AppRule.await.
 */
package net.eldazo.sahara.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.ui.login.LoginActivity;
import net.eldazo.sahara.ui.login.LoginActivityTest;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.welcome.BeginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user of the server stand-in registered through the app's API and logged in from the start; view helpers. */
public class TestUser {

	/**
	 * Grows for the life of the JVM and is never cleared here, so smsCodes scans all output since
	 * the class was loaded; it is also the lock for reads and writes.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		// The previous stream is kept so output still reaches the console as well as the buffer.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Single bytes go through the array overload, so both write paths copy to the same
				// two places.
				write(new byte[]{(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				// Writes and the read in smsCodes lock the same buffer, so a search never sees a
				// half-written chunk.
				synchronized (printed) {
					printed.write(b, off, len);
				}
			}
		}, true));
	}

	/** The codes the server stand-in has printed for the phone, the last one last. */
	public static List<String> smsCodes(String phone) {
		synchronized (printed) {
			// The phone is put into the pattern as given, and the six digits after it are
			// captured. For the output "SMS to P: 123456" the code for phone P is "123456".
			Matcher m = Pattern.compile("SMS to " + phone + ": (\\d{6})").matcher(printed.toString());
			List<String> codes = new ArrayList<>();
			while (m.find()) codes.add(m.group(1));
			return codes;
		}
	}

	public static String smsCode(String phone) {
		List<String> codes = smsCodes(phone);
		// Returns null when no code was printed for the phone. Otherwise it returns the most
		// recent code, so a second request supersedes the first.
		return codes.isEmpty() ? null : codes.get(codes.size() - 1);
	}

	public static Result call(String action, Runnable request) throws Exception {
		// A one-element array lets the anonymous receiver hand its value back to this method.
		final Result[] reply = new Result[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reply[0] = intent.getParcelableExtra("Result");
			}
		};
		// Registered before the request runs, so a fast reply cannot be missed; the filter matches
		// only the given action.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter(action));
		request.run();
		// Blocks until a broadcast with this action carried a Result. The receiver is removed
		// afterwards, so it cannot catch a later call's reply.
		AppRule.await(() -> reply[0] != null);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
		return reply[0];
	}

	/** Registers (man, 172 cm, 65 Kg), logs in from BeginActivity. */
	public static void loggedIn(String phone, String pwd) throws Exception {
		// The map is reused. call waits for the auth-code reply before p is cleared, so that
		// request has already read its entries.
		final HashMap<String, String> p = new HashMap<>();
		p.put("codeType", "1");
		p.put("phoneNo", phone);
		call("getauthcode", () -> Sahara.getInstance().api.getAuthCode(p, "getauthcode"));
		p.clear();
		p.put("PhoneNo", phone);
		p.put("Password", pwd);
		p.put("Sex", "1");
		p.put("Height", "172");
		p.put("Weight", "65");
		// The code is taken from the output printed for the auth-code request answered just above.
		p.put("validateCode", smsCode(phone));
		// 3 is the return code this flow requires from registration.
		assertEquals(3, call("Regist", () -> Sahara.getInstance().api.regist(p)).returnCode);
		// Marking the app as used before sends BeginActivity straight to the login screen.
		PreferenceUtil.commitBoolean(Constants.IS_FIRST_USE, false);
		assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(BeginActivity.class).setup().get()));
		assertEquals(MainActivity.class.getName(), next(LoginActivityTest.login(null, phone, pwd)));
	}

	public static MainActivity mineTab() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_main_mine).performClick();
		// The null check covers the time before the fragment's view exists. Non-empty text means
		// the user info has loaded.
		AppRule.await(() -> main.findViewById(R.id.tv_mine_user_name) != null && text(main, R.id.tv_mine_user_name).length() > 0);
		return main;
	}

	public static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each started screen is reported
		// once.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	public static View find(Object screen, int id) {
		// Any object that is not a Dialog is cast to Activity, so another type fails with
		// ClassCastException.
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
	}

	public static String text(Object screen, int id) {
		return ((TextView) find(screen, id)).getText().toString();
	}

	public static void type(Object screen, int id, String s) {
		((TextView) find(screen, id)).setText(s);
	}

	public static Dialog click(Object screen, int id) {
		find(screen, id).performClick();
		// Returns the latest dialog shown so far, which is an older one if this tap opened none.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the view and waits for the tip of the server's reply. */
	public static String reply(Object screen, int id) throws Exception {
		// Counting toasts instead of comparing text catches a new tip even when it repeats the
		// previous one.
		final int toasts = ShadowToast.shownToastCount();
		find(screen, id).performClick();
		AppRule.await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}
}
