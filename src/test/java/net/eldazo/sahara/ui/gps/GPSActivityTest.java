/*
 * Starts a run through the RunActivityTest helpers, feeds it timer ticks and GPS positions, and
 * opens the map screen from the run screen. The map screen must mirror the run's distance, calorie
 * and music labels, centre its camera on the newest position, and draw more red route pixels as
 * positions arrive. Its next-track button, pausing, closing the map, and a map screen destroyed
 * before its bind to the run service is answered are each checked against the run's state.
 */
package net.eldazo.sahara.ui.gps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.RunSaveDialog;
import net.eldazo.sahara.ui.run.RunActivity;

import static net.eldazo.sahara.ui.run.RunActivityTest.fix;
import static net.eldazo.sahara.ui.run.RunActivityTest.run;
import static net.eldazo.sahara.ui.run.RunActivityTest.service;
import static net.eldazo.sahara.ui.run.RunActivityTest.text;
import static net.eldazo.sahara.ui.run.RunActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native graphics mode lets View.draw render real pixels into a bitmap, which is what pixels()
 * counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPSActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** Pixels of the colour (resource) the map view draws. */
	public static int pixels(View map, int color) {
		// The bitmap has the size of the view, so the view must already be laid out: a zero width
		// or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(b));
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// Only exact ARGB matches with the resolved colour resource count, so blended edge
				// pixels are not included.
				n += b.getPixel(x, y) == map.getResources().getColor(color) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void routeFollowsFixesNextAndClose() throws Exception {
		RunActivity run = run();
		// Advances the run's clock by 1100 ms, so the timer has moved before the first position
		// arrives.
		tick(1100);
		fix(30, 120, 3.3333f);
		// The two positions are 0.0002° of latitude apart, about 0.022 km, which is shown as 0.02.
		fix(30.0002, 120, 3.3333f);
		run.findViewById(R.id.iv_gps).performClick();
		Intent intent = shadowOf(run).getNextStartedActivity();
		ActivityController<GPSActivity> screen = Robolectric.buildActivity(GPSActivity.class, intent).setup();
		GPSActivity gps = screen.get();
		assertEquals("0.02", text(gps, R.id.tv_distance));
		assertEquals(text(run, R.id.tv_calorie), text(gps, R.id.tv_calorie));
		assertEquals("一个人的孤独", text(gps, R.id.tv_music_name));
		assertEquals("婷婷", text(gps, R.id.tv_music_anr));

		MapView map = gps.findViewById(R.id.mapView);
		LatLng target = map.getMap().getCameraPosition().target;
		// The camera centres on the newest position.
		assertEquals(30.0002, target.latitude, 1e-5);
		assertEquals(120, target.longitude, 1e-5);
		// The red pixel count is taken before the next position, so the later wait can tell that
		// the route grew.
		int drawn = pixels(map, R.color.red);
		assertTrue(drawn > 0);
		fix(30.0004, 120, 3.3333f);
		// 0.0004° from the start is about 0.044 km, shown as 0.04.
		assertEquals("0.04", text(gps, R.id.tv_distance));
		// The route redraw may land after the label update, so the test polls instead of asserting
		// once.
		AppRule.await(() -> pixels(map, R.color.red) > drawn);

		gps.findViewById(R.id.iv_next).performClick();
		assertEquals("下一个路口", text(gps, R.id.tv_music_name));
		// paused, next leaves the run paused: the run screen's right button still offers to stop
		run.findViewById(R.id.iv_left).performClick();
		gps.findViewById(R.id.iv_next).performClick();
		assertEquals("下一个路口", text(gps, R.id.tv_music_name));
		// With the run paused, next only changes the track and does not restart the service.
		assertFalse(service.isRunning());
		run.findViewById(R.id.iv_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RunSaveDialog);

		// The map's own GPS button closes the map screen.
		gps.findViewById(R.id.iv_gps).performClick();
		assertTrue(gps.isFinishing());
		// The controller is taken through its remaining lifecycle, so the run screen below works
		// with no map screen alive.
		screen.pause().stop().destroy();
		run.findViewById(R.id.iv_left).performClick();
		fix(30.0006, 120, 3.3333f);
		// After resuming, the run still counts positions: 0.0006° is about 0.067 km, shown as
		// 0.07.
		assertEquals("0.07", text(run, R.id.tv_distance));
	}

	@Test
	public void closedBeforeTheRunServiceAnswers() throws Exception {
		RunActivity run = run();
		run.findViewById(R.id.iv_gps).performClick();
		Intent intent = shadowOf(run).getNextStartedActivity();
		// the map screen is left before the bind to the run service has been answered
		Robolectric.buildActivity(GPSActivity.class, intent).create().destroy();
		tick(1100);
		// The timer still moves afterwards, so the early teardown does not stop the run.
		assertNotEquals("00:00:00", text(run, R.id.tv_time));
	}
}
