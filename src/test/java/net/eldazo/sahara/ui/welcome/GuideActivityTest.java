/*
 * Robolectric test of the guide screen's routing, through the "first_use", "token" and "userInfo"
 * preferences that persist between launches within the test. On first use it opens the intro and
 * clears the flag, and later it opens the loginregister login screen. With a token and a stored
 * user JSON it opens the main screen and passes that user on as a parcelable.
 */
package net.eldazo.sahara.ui.welcome;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.ui.loginregister.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	/**
	 * Builds a fresh guide screen on each call and returns the intent it started.
	 */
	private static Intent next() {
		return shadowOf(Robolectric.buildActivity(GuideActivity.class).setup().get()).getNextStartedActivity();
	}

	@Test
	public void firstUseOpensIntroThenLoginThenMainWithStoredUser() {
		assertEquals(BeginActivity.class.getName(), next().getComponent().getClassName());
		assertFalse(PreferenceUtil.getBoolean("first_use", true));

		// The first-use flag is already cleared, so this launch opens login.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		PreferenceUtil.commitString("token", "t1");
		// Height is stored as a string in this JSON, and the parcelled user keeps it as the string
		// "170".
		PreferenceUtil.commitString("userInfo", "{\"id\":7,\"nickName\":\"跑友7\",\"height\":\"170\"}");
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		User user = main.getParcelableExtra("user");
		assertEquals("跑友7", user.nickName);
		assertEquals("170", user.height);
	}
}
