/*
 * Robolectric test of the launch screen's routing: on first use it shows two intro pages, and it
 * opens the login screen only from the last of them. Once the intro has been seen, the first-use
 * flag is cleared and later launches go straight to login, or to the main screen when a token is
 * stored. The preferences persist between the screens built within the test, and the routing
 * depends on that.
 */
package net.eldazo.sahara.ui.welcome;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.login.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeginActivityTest {

	private String next(BeginActivity activity) {
		// The class name of the screen the activity started, read from its shadow.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void introOnFirstUseThenLoginThenMainWithToken() {
		BeginActivity first = Robolectric.buildActivity(BeginActivity.class).setup().get();
		ViewPager pager = first.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		first.findViewById(R.id.button).performClick();
		// The button does nothing on the first page.
		assertEquals(null, shadowOf(first).getNextStartedActivity());
		pager.setCurrentItem(1);
		first.findViewById(R.id.button).performClick();
		assertEquals(LoginActivity.class.getName(), next(first));
		// Finishing the intro clears the first-use flag, which defaults to true when it is unset.
		assertFalse(PreferenceUtil.getBoolean(Constants.IS_FIRST_USE, true));

		// A second launch skips the intro because the flag is now false.
		assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(BeginActivity.class).setup().get()));

		PreferenceUtil.commitString(Constants.TOKEN, "t");
		// Any stored token sends the launch to the main screen instead of login.
		assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(BeginActivity.class).setup().get()));
	}
}
