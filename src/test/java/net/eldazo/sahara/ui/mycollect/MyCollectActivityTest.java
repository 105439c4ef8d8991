/*
 * Robolectric tests for the collected-songs screen, run against the app's API with a logged-in
 * account and a MusicService bound through TestMusic.bound. The static helpers row, name and
 * delete use AppRule.await to wait until the RecyclerView has laid out the wanted adapter
 * position, so a test can act on rows that arrive after a network reply; PlayActivityTest reuses
 * row. Songs must be collected before the screen is built: a screen set up before collect shows
 * the empty message, and one set up after shows the rows. The tests delete rows, open PlayActivity
 * from a row, walk the ringtone order dialogs and move the playing marker.
 */
package net.eldazo.sahara.ui.mycollect;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import net.eldazo.sahara.dialog.EditDialog;
import net.eldazo.sahara.service.MusicService;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.play.PlayActivity;

import static net.eldazo.sahara.ui.mine.TestUser.loggedIn;
import static net.eldazo.sahara.ui.mine.TestUser.next;
import static net.eldazo.sahara.ui.mine.TestUser.reply;
import static net.eldazo.sahara.ui.mine.TestUser.smsCode;
import static net.eldazo.sahara.ui.mine.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCollectActivityTest {

	/**
	 * A fresh rule per test; TestMusic.bound hands the service's destroy to AppRule.atEnd, so the
	 * bound service ends with each test.
	 */
	@Rule
	public AppRule app = new AppRule();

	/** The view of the row (0: the row), once the list shows it. */
	public static View row(RecyclerView list, int position, int id) throws Exception {
		// Both checks are needed: while adapter updates are pending, a holder found for the
		// position may still show the rows from before the last change, for example right after a
		// delete.
		AppRule.await(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
		View item = list.findViewHolderForAdapterPosition(position).itemView;
		// An id of 0 returns the whole row, which is what a tap on the row needs; any other id
		// looks the child view up inside that row.
		return id == 0 ? item : item.findViewById(id);
	}

	public static String name(RecyclerView list, int position) throws Exception {
		return ((TextView) row(list, position, R.id.tv_miusc_name)).getText().toString();
	}

	static void delete(RecyclerView list, int position) throws Exception {
		// The more button first reveals the row's action panel, and the delete view is tapped only
		// once that panel reports VISIBLE.
		row(list, position, R.id.iv_music_more).performClick();
		AppRule.await(() -> row(list, position, R.id.tr_music_more).getVisibility() == View.VISIBLE);
		// The count is read before deleting so the wait can prove a row is gone: with 3 rows it
		// waits until the adapter reports 2.
		int rows = list.getAdapter().getItemCount();
		row(list, position, R.id.tv_music_delete).performClick();
		AppRule.await(() -> list.getAdapter().getItemCount() == rows - 1);
	}

	@Test
	public void emptyThenListDeleteOpen() throws Exception {
		loggedIn("13800000001", "123456");
		// The service is bound before any screen is built, so the activities reach it through
		// bindService.
		TestMusic.bound(MusicService.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_main_mine).performClick();
		AppRule.await(() -> main.findViewById(R.id.tv_my_collect) != null);
		main.findViewById(R.id.tv_my_collect).performClick();
		// The tap is checked only by the class name next(main) gives; Robolectric records started
		// activities without launching them, so the screen is built by hand below.
		assertEquals(MyCollectActivity.class.getName(), next(main));
		ActivityController<MyCollectActivity> first = Robolectric.buildActivity(MyCollectActivity.class).setup();
		// Nothing is collected yet, so the list comes back empty and the empty message turns
		// visible.
		AppRule.await(() -> first.get().findViewById(R.id.tv_nothing_music).getVisibility() == View.VISIBLE);
		assertEquals("您还没有收藏歌曲", text(first.get(), R.id.tv_nothing_music));
		// music played from another screen starts and stops over the empty list
		first.get().onMusicStart(0);
		first.get().onMusicStop(0);
		// This empty screen runs its whole lifecycle before songs are collected, so the next
		// screen is the only one shown.
		first.pause().stop().destroy();

		// The list keeps collect order: after row 0 is deleted, the play intent lists the second
		// and third ids in that order.
		TestMusic.collect("69550100003", "69550100001", "69550100007");
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		RecyclerView list = collect.findViewById(R.id.rv_my_collect_list);
		assertEquals("你知不知道", name(list, 0));
		assertEquals("婷婷", ((TextView) row(list, 0, R.id.tv_miusc_singer)).getText().toString());
		// Deleting row 0 moves the second song up to position 0, which the name check then shows.
		delete(list, 0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("告诉他你有多爱他", name(list, 0));

		// a row opens PlayActivity with the list and its position (PlayActivityTest plays it)
		row(list, 1, 0).performClick();
		// The intent is read from Robolectric's record of started activities, carrying position
		// and the JSON list.
		Intent intent = shadowOf(collect).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("position", -1));
		// Position 1 is the tapped row of the two left; the pattern only checks that musicList is
		// a JSON array holding both remaining ids in list order.
		assertTrue(intent.getStringExtra("musicList").matches("\\[\\{.*\"contentId\":\"69550100001\".*\"contentId\":\"69550100007\".*"));
		// Two more deletes at position 0 empty the list, and the empty message shows again.
		delete(list, 0);
		delete(list, 0);
		AppRule.await(() -> collect.findViewById(R.id.tv_nothing_music).getVisibility() == View.VISIBLE);
	}

	@Test
	public void ringtoneChainAgainstServer() throws Exception {
		TestMusic.bound(MusicService.class);
		loggedIn("13800000002", "123456");
		TestMusic.collect("69550100002");
		MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		RecyclerView rows = screen.findViewById(R.id.rv_my_collect_list);
		row(rows, 0, R.id.iv_music_more).performClick();
		// a wrong code, the right one, the same tone again
		String[] replies = {"验证码错误", "彩铃《寂寞人生路》订购成功", "您已订购该彩铃"};
		// Each pass walks the same chain: the fee confirmation dialog, then an EditDialog asking
		// for the SMS code, then a confirm tap whose reply is compared with replies[i].
		for (int i = 0; i < 3; i++) {
			row(rows, 0, R.id.tv_set_ringtone).performClick();
			AppRule.await(() -> ShadowDialog.getLatestDialog().isShowing());
			assertEquals("彩铃《寂寞人生路》信息费2元/首,由中国移动从您的话费中收取。是否继续?", text(ShadowDialog.getLatestDialog(), R.id.tv_show_content));
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
			// The wait requires an EditDialog, so it cannot pass on the fee dialog, which stays
			// the latest one until the code dialog opens.
			AppRule.await(() -> ShadowDialog.getLatestDialog() instanceof EditDialog && ShadowDialog.getLatestDialog().isShowing());
			assertEquals("请输入短信验证码", text(ShadowDialog.getLatestDialog(), R.id.tv_dialogtitle));
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content_text)).setText(i == 0 ? "000000" : smsCode("13800000002"));
			// The typed code decides the answer: pass 0 gets six zeros, passes 1 and 2 get the
			// latest SMS code for the phone.
			assertEquals(replies[i], reply(ShadowDialog.getLatestDialog(), R.id.tv_confirm));
		}
	}

	@Test
	public void deletingThePlayingLastRowThenPlayingAnother() throws Exception {
		TestMusic.bound(MusicService.class);
		loggedIn("13800000003", "123456");
		TestMusic.collect("69550100003", "69550100001");
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		RecyclerView list = collect.findViewById(R.id.rv_my_collect_list);
		// Reading row 1's name first makes sure both rows are laid out before the playing marker
		// is set.
		name(list, 1);
		// Row 1, the last row, is marked as playing and then deleted while marked.
		collect.onMusicStart(1);
		delete(list, 1);
		// Only row 0 remains; the wait passes only when its state icon shows, so the marker
		// follows the shorter list.
		collect.onMusicStart(0);
		AppRule.await(() -> row(list, 0, R.id.iv_miusc_state).getVisibility() == View.VISIBLE);
	}
}
