/*
 * Collects and uncollects songs in three places. These are the collect button on RunActivity, the
 * same button on the GPSActivity opened from it, and the song tab of SaveActivity after the run is
 * saved. The icon or label in each place must follow the latest state. MyCollectActivity's list is
 * then checked against the final result. The run comes from RunActivityTest, and row and name
 * reading from MyCollectActivityTest.
 */
package net.eldazo.sahara.ui.mycollect;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.service.MusicService;
import net.eldazo.sahara.ui.gps.GPSActivity;
import net.eldazo.sahara.ui.myaccount.MyAccountActivity;
import net.eldazo.sahara.ui.run.RunActivity;
import net.eldazo.sahara.ui.run.RunActivityTest;
import net.eldazo.sahara.ui.save.SaveActivity;

import static net.eldazo.sahara.ui.mine.TestUser.next;
import static net.eldazo.sahara.ui.mycollect.MyCollectActivityTest.name;
import static net.eldazo.sahara.ui.mycollect.MyCollectActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Collecting songs on the run screen, the live map and a run's page; what is collected shows in My collection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectSongsTest {

	@Rule
	public AppRule app = new AppRule();

	static int icon(Activity a, int id) {
		// Returns the resource id the icon's drawable was created from, so icons are compared by
		// mipmap id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps and waits for the server's reply told as a tip. */
	static String reply(View tap) throws Exception {
		// Counting toasts catches a new tip even when its text repeats an earlier one.
		int toasts = ShadowToast.shownToastCount();
		tap.performClick();
		AppRule.await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	static String label(RecyclerView songs, int position) throws Exception {
		// The label on tv_music_delete reads "收藏" or "已收藏" depending on the song's state.
		return ((TextView) row(songs, position, R.id.tv_music_delete)).getText().toString();
	}

	@Test
	public void onRunMapAndRunPageOneAtATime() throws Exception {
		RunActivity run = RunActivityTest.run();
		View collect = run.findViewById(R.id.iv_collection);
		assertEquals(R.mipmap.ic_colle, icon(run, R.id.iv_collection));
		// a second tap while the first request is on its way is refused
		collect.performClick();
		collect.performClick();
		// The refusal tip for the second tap shows at once, before the first request's reply.
		assertEquals("有歌曲正在收藏中，请稍后再试。", ShadowToast.getTextOfLatestToast());
		// The first request then completes, and its success tip replaces the refusal.
		AppRule.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.ic_collected, icon(run, R.id.iv_collection));

		run.findViewById(R.id.iv_gps).performClick();
		ActivityController<GPSActivity> screen = Robolectric.buildActivity(GPSActivity.class, shadowOf(run).getNextStartedActivity()).setup();
		GPSActivity gps = screen.get();
		// The map opens with the collected icon, matching the run screen.
		assertEquals(R.mipmap.ic_collected, icon(gps, R.id.iv_collect));
		assertEquals("取消收藏成功", reply(gps.findViewById(R.id.iv_collect)));
		assertEquals(R.mipmap.ic_collect, icon(gps, R.id.iv_collect));
		// Uncollecting on the map also resets the run screen's icon.
		assertEquals(R.mipmap.ic_colle, icon(run, R.id.iv_collection));
		gps.findViewById(R.id.iv_next).performClick();
		// After moving to the next song, the map collects that song.
		assertEquals("收藏成功", reply(gps.findViewById(R.id.iv_collect)));
		// The map screen is taken through pause, stop and destroy before the run screen is used
		// again.
		screen.pause().stop().destroy();

		// the run is saved; on its page the second song is collected, the first is not any more
		RunActivityTest.fix(30, 120, 3.3333f);
		RunActivityTest.fix(30.0054, 120, 3.3333f);
		run.findViewById(R.id.iv_left).performClick();
		run.findViewById(R.id.iv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		Intent[] page = new Intent[1];
		// The save page starts later, not on the tap, hence the wait.
		AppRule.await(() -> (page[0] = shadowOf(run).getNextStartedActivity()) != null);
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, page[0]).setup().get();
		// getRun stays null until the page has loaded the saved run.
		AppRule.await(() -> save.getRun() != null);
		save.findViewById(R.id.tab_center).performClick();
		RecyclerView songs = save.findViewById(R.id.recycle);
		// The labels match the map step: the first song was uncollected and the second collected.
		assertEquals("收藏", label(songs, 0));
		assertEquals("已收藏", label(songs, 1));
		row(songs, 0, 0).performClick();
		// The page then reverses both songs, so the first is collected and the second is not.
		assertEquals("收藏成功", reply(row(songs, 0, R.id.tv_music_delete)));
		assertEquals("已收藏", label(songs, 0));
		assertEquals("取消收藏成功", reply(row(songs, 1, R.id.tv_music_delete)));
		assertEquals("收藏", label(songs, 1));

		// a ringback tone needs a phone, which this QQ account lacks
		row(songs, 0, R.id.tv_set_ringtone).performClick();
		assertEquals("您的帐号尚未绑定手机号码，请先绑定手机号再试", ShadowToast.getTextOfLatestToast());
		assertEquals(MyAccountActivity.class.getName(), next(save));

		TestMusic.bound(MusicService.class);
		// My collection lists only the first song, the sole song left collected after the page's
		// changes.
		RecyclerView list = Robolectric.buildActivity(MyCollectActivity.class).setup().get().findViewById(R.id.rv_my_collect_list);
		assertEquals("一个人的孤独", name(list, 0));
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
