/*
 * Drives the mine tab of MainActivity for a newly registered, logged-in user. It checks the
 * summary line built from runs pushed through the app's API, the retry path after a failed
 * user-info reply, the screen each row opens, and cache clearing in Fresco's memory cache. Setup
 * goes through TestUser. Its next() takes one started intent per call, so each click is checked
 * against only the screen it launched.
 */
package net.eldazo.sahara.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import net.eldazo.lib.api.Result;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.ui.aboutwe.AboutWe;
import net.eldazo.sahara.ui.integralregulation.IntegraLregulationActivity;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.mycollect.MyCollectActivity;
import net.eldazo.sahara.ui.myaccount.MyAccountActivity;
import net.eldazo.sahara.ui.runrecord.RunRecordActivity;
import net.eldazo.sahara.ui.save.model.RunData;
import net.eldazo.sahara.ui.userinfo.UserInfoActivity;

import static net.eldazo.sahara.ui.mine.TestUser.next;
import static net.eldazo.sahara.ui.mine.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void summaryFromServerAndRetryAfterFailedLoad() throws Exception {
		// Login comes first so the pushes below go out after it, and mineTab builds the screen
		// only after both pushes are answered.
		TestUser.loggedIn("13800000001", "abc123");
		// The expected summary follows from these two runs. The total is 5.2 + 3 = 8.2. The
		// longest time is 1872000 ms = 1872 s = 00:31:12, and the longest distance is 5.2. Each
		// run works out to 10.0 per hour (5.2 in 0.52 h, 3 in 0.3 h), so the top speed reads 10.0
		// whichever run it comes from.
		for (final Run run : new Run[]{new Run(null, 5.2f, 1872000L), new Run(null, 3f, 1080000L)}) {
			// TestUser.call waits for each push's reply broadcast before returning, so the second
			// push starts only after the first is answered.
			TestUser.call("PUSH_RUN_DATA", () -> Sahara.getInstance().api.pushRunData(new RunData(run, new ArrayList<>(), new ArrayList<>(), new ArrayList<>())));
		}
		final MainActivity main = TestUser.mineTab();
		assertEquals("跑友0001 LV.1 8.2 00:31:12 5.2 10.0", text(main, R.id.tv_mine_user_name) + " " + text(main, R.id.tv_mine_grade) + " "
				+ text(main, R.id.tv_total_km) + " " + text(main, R.id.tv_max_time) + " " + text(main, R.id.tv_max_distance) + " " + text(main, R.id.tv_max_speed));
		// The sex icon is checked by the resource id its drawable was made from; loggedIn
		// registers with Sex 1, which must show as the man icon.
		assertEquals(R.mipmap.ic_sex_man, shadowOf(((ImageView) main.findViewById(R.id.iv_ic_sex)).getDrawable()).getCreatedFromResId());

		// a reply with code 1 shows its tip; the head then retries instead of opening my data
		Result failed = new Result();
		// Sending the "requestUserInfo" broadcast by hand with returnCode 1 reaches the failure
		// branch without any request.
		failed.returnCode = 1;
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("requestUserInfo").putExtra("Result", failed));
		// Idling the main looper delivers the broadcast before the tip is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("指定参数的数据不存在，请点击头像重试!", ShadowToast.getTextOfLatestToast());
		// Blanking the name lets the wait below tell when the retry's reload has written it back.
		TestUser.type(main, R.id.tv_mine_user_name, "");
		main.findViewById(R.id.sv_mine_head_img).performClick();
		// A null result means the tap started no screen, so the head is still in its retry state.
		assertNull(next(main));
		AppRule.await(() -> text(main, R.id.tv_mine_user_name).equals("跑友0001"));
		main.findViewById(R.id.sv_mine_head_img).performClick();
		// Once the reload has succeeded, the same tap opens the user info screen.
		assertEquals(UserInfoActivity.class.getName(), next(main));
	}

	@Test
	public void rowsOpenTheirScreensAndClearCacheEmptiesFresco() throws Exception {
		TestUser.loggedIn("13800000002", "abc123");
		MainActivity main = TestUser.mineTab();
		// rows and screens are parallel arrays: the view at index i must open the activity at
		// index i.
		int[] rows = {R.id.sv_mine_head_img, R.id.tv_mine_grade, R.id.tv_my_account, R.id.tv_run_record, R.id.tv_my_collect, R.id.tv_about_us};
		Class<?>[] screens = {UserInfoActivity.class, IntegraLregulationActivity.class, MyAccountActivity.class,
				RunRecordActivity.class, MyCollectActivity.class, AboutWe.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(main));
		}

		// The bitmap is placed under the key the pipeline itself derives for this uri, so
		// isInBitmapMemoryCache finds it; its release callback is an empty lambda.
		Uri uri = Uri.parse("http://127.0.0.1/files/head.png");
		ImagePipelineFactory.getInstance().getBitmapMemoryCache().cache(
				DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(ImageRequest.fromUri(uri), null),
				CloseableReference.of(new CloseableStaticBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
						bitmap -> { }, ImmutableQualityInfo.FULL_QUALITY, 0)));
		assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(uri));
		// Clearing must show the success tip and empty the memory cache, so the same lookup now
		// fails.
		main.findViewById(R.id.tr_clear_cache).performClick();
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(Fresco.getImagePipeline().isInBitmapMemoryCache(uri));
	}
}
