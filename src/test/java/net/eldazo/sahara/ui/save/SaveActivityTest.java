/*
 * Checks the page of a saved run. A 1.2 km run is stored through the run screen, and its page is
 * opened with the intent that follows the upload. Once the run has loaded, the summary shows its
 * date title, time, distance and calories. The route is drawn in the app colour, and the centre
 * and right tabs list the run's songs and kilometres. Sharing to QQ from the save popup toasts the
 * points reward and closes the popup.
 */
package net.eldazo.sahara.ui.save;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.amap.api.maps2d.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.gps.GPSActivityTest;
import net.eldazo.sahara.ui.run.RunActivityTest;

import static net.eldazo.sahara.ui.run.RunActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes the map draw real pixels, which the route colour check counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {

	@Rule
	public AppRule app = new AppRule();

	static String row(RecyclerView list, int i, int id) {
		return ((android.widget.TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void runPageShowsRouteSongsKmAndShares() throws Exception {
		Intent intent = RunActivityTest.upload(2);
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
		// The run loads asynchronously, so the views are read only after getRun() returns it.
		AppRule.await(() -> save.getRun() != null);
		assertEquals(intent.getStringExtra("Date"), text(save, R.id.tv_title_text));
		// The run lasted a few seconds, so its time reads from 00:00:01 to 00:00:09 and never
		// zero.
		assertTrue(text(save, R.id.tv_time).matches("00:00:0[1-9]"));
		View map = save.findViewById(R.id.mapView);
		assertEquals("1.20", text(save, R.id.tv_distance));
		assertEquals("74.65", text(save, R.id.tv_calorie));
		// the route in the app colour, the camera on its bounds
		assertTrue(GPSActivityTest.pixels(map, R.color.main_clr) > 0);
		// Two legs north of 0.0054 each span latitudes 30.0 to 30.0108, so a camera set on the
		// route's bounds centres at 30.0054.
		assertEquals(30.0054, ((MapView) map).getMap().getCameraPosition().target.latitude, 1e-4);

		save.findViewById(R.id.tab_center).performClick();
		AppRule.await(() -> true);
		RecyclerView songs = save.findViewById(R.id.recycle);
		// The first song ends after the first leg and the second plays on, so the run holds
		// exactly two songs.
		assertEquals(2, songs.getChildCount());
		assertEquals("一个人的孤独", row(songs, 0, R.id.tv_miusc_name));
		assertEquals("下一个路口", row(songs, 1, R.id.tv_miusc_name));
		assertEquals("婷婷", row(songs, 1, R.id.tv_miusc_singer));

		save.findViewById(R.id.tab_right).performClick();
		AppRule.await(() -> true);
		RecyclerView km = save.findViewById(R.id.recycleView);
		// 1.2 km completes only kilometre 1, so one row is listed.
		assertEquals(1, km.getChildCount());
		assertEquals("1", row(km, 0, R.id.tv_run_num));

		save.findViewById(R.id.bt_save).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.qq).performClick();
		// the map screenshot for the share is taken when the map draws next
		AppRule.await(() -> GPSActivityTest.pixels(map, R.color.main_clr) > 0 && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("分享成功加5分", ShadowToast.getTextOfLatestToast());
		assertTrue(!popup.isShowing());
	}
}
