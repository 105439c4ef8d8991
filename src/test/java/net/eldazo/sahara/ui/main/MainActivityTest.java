/*
 * Robolectric tests of the main screen's bottom tabs. tabs() summarises the visible fragment and
 * the resource names of the two tab icons, after flushing the main looper. The tests check the tab
 * switches, clicking the open tab again, and the tab shown after the activity is recreated. Each
 * test first registers and logs in a user through the registration and login test helpers.
 */
package net.eldazo.sahara.ui.main;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.activity.ActivityFragment;
import net.eldazo.sahara.ui.mine.MineFragment;

import static net.eldazo.sahara.ui.login.LoginActivityTest.login;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** The class of the one visible tab fragment, and the two tab icons. */
	private static String tabs(MainActivity a) {
		// Fragment transactions from a tab click are only committed once the main looper runs, so
		// it is idled before fragments are read.
		shadowOf(Looper.getMainLooper()).idle();
		String shown = "";
		// Every visible fragment's name is appended. Two visible tabs would show up as two joined
		// names, which the asserted strings rule out.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) shown += f.getClass().getSimpleName();
		}
		return shown + " " + icon(a, R.id.bt_main_hd) + " " + icon(a, R.id.bt_main_mine);
	}

	private static String icon(MainActivity a, int id) {
		// The shadow drawable records the resource it was loaded from, and the entry name of that
		// resource tells the selected icon from the normal one.
		int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
		return a.getResources().getResourceEntryName(res);
	}

	@Test
	public void threeTabsSwitchFragmentsAndIcons() throws Exception {
		// Register and login come first, so the main screen opens with a logged-in user.
		register("13500135000", "runner1");
		login(null, "13500135000", "runner1");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("MainFragment ic_main_hd_normal ic_main_mine_normal", tabs(a));
		a.findViewById(R.id.bt_main_hd).performClick();
		assertEquals(ActivityFragment.class.getSimpleName() + " ic_main_hd ic_main_mine_normal", tabs(a));
		a.findViewById(R.id.bt_main_mine).performClick();
		assertEquals(MineFragment.class.getSimpleName() + " ic_main_hd_normal ic_main_mine", tabs(a));
		a.findViewById(R.id.bt_main_mine).performClick();
		// Clicking the tab that is already open changes neither the fragment nor the icons.
		assertEquals("MineFragment ic_main_hd_normal ic_main_mine", tabs(a));
		a.findViewById(R.id.bt_main_run).performClick();
		assertEquals("MainFragment ic_main_hd_normal ic_main_mine_normal", tabs(a));
		// After five clicks the manager still holds three fragments, so switching reuses one
		// fragment per tab rather than adding more.
		assertEquals(3, a.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void recreatedScreenShowsOneTab() throws Exception {
		register("13500135001", "runner1");
		login(null, "13500135001", "runner1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.bt_main_mine).performClick();
		// After recreation with the mine tab open, the screen comes back on the main tab with
		// exactly one visible fragment.
		c.recreate();
		assertEquals("MainFragment ic_main_hd_normal ic_main_mine_normal", tabs(c.get()));
	}
}
