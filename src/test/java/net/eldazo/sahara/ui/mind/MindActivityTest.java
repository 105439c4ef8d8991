/*
 * Robolectric test of the heart-rate screen. It measures from camera preview frames and saves the
 * rate. frame() builds a flat-coloured NV21 frame, and show() keeps feeding that frame to the
 * camera's preview callback until the screen writes a reading. The test reads the activity's
 * static camera field by reflection, sets the camera's preview size to match the frames, starts a
 * measurement, checks the readings, and saves the result as one unsynced heart row.
 */
package net.eldazo.sahara.ui.mind;

import android.hardware.Camera;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.Heart;

import static net.eldazo.sahara.ui.sport.SportActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MindActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** A 16x8 NV21 preview frame of one colour: luma y, chroma v (red) and u. */
	static byte[] frame(int y, int v) {
		// NV21 holds a full-size luma plane and then a half-resolution plane of interleaved V and
		// U, so 16x8 needs 128 + 64 = 192 bytes.
		byte[] f = new byte[16 * 8 * 3 / 2];
		Arrays.fill(f, 0, 16 * 8, (byte) y);
		// V goes in each even chroma byte and U is fixed at the neutral 128.
		for (int i = 16 * 8; i < f.length; i += 2) {
			f[i] = (byte) v;
			f[i + 1] = (byte) 128;
		}
		return f;
	}

	/** Hands the frame to the camera's preview callback once the measuring timer has asked for one. */
	static String show(MindActivity a, Camera camera, byte[] frame) throws Exception {
		TextView heart = a.findViewById(R.id.heart_text);
		// Clearing the text first means the wait ends on a new reading, not on the previous one.
		heart.setText("");
		AppRule.await(() -> {
			// The frame is offered on every poll, because it only gets processed once the screen's
			// timer has asked for one.
			shadowOf(camera).invokePreviewCallback(frame);
			return heart.getText().length() > 0;
		});
		return heart.getText().toString();
	}

	@Test
	public void redOfTheFramesGivesTheRateThatIsSaved() throws Exception {
		login("13700137021");
		MindActivity a = Robolectric.buildActivity(MindActivity.class).setup().get();
		// The field is static, which is why it is read with a null instance.
		Field f = MindActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(null);
		Camera.Parameters p = camera.getParameters();
		// The preview size must match frame()'s 16x8, or the buffers would not fit the size the
		// callback expects.
		p.setPreviewSize(16, 8);
		camera.setParameters(p);

		a.findViewById(R.id.title_more).performClick();
		// Clicking title_more before any measurement leaves the screen open.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.but_cardioplot).performClick();
		assertEquals("点击结束测量", ((TextView) a.findViewById(R.id.but_cardioplot)).getText().toString());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals("71", show(a, camera, frame(60, 141)));
		// A dark frame with neutral chroma reads 0 and shows the tip telling the user to press a
		// finger on the camera and flash.
		assertEquals("0", show(a, camera, frame(16, 128)));
		assertEquals("请讲手指压于摄像头和闪光灯处", ((TextView) a.findViewById(R.id.tips_message)).getText().toString());
		assertEquals("74", show(a, camera, frame(62, 141)));
		assertEquals("77", show(a, camera, frame(65, 141)));

		// Saving ends the measurement and finishes the screen. It stores one heart row for the
		// session with rate 75, marked not yet synced.
		a.findViewById(R.id.title_more).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		List<Heart> hearts = Sahara.getInstance().session.getHeartDao().loadAll();
		assertEquals(1, hearts.size());
		assertEquals(75, (int) hearts.get(0).getHeartRate());
		assertFalse(hearts.get(0).getIsSync());
	}
}
