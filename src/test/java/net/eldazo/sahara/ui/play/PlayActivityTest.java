/*
 * Robolectric tests that play collected songs through the bound MusicService. Songs are collected
 * and MyCollectActivity is built, and then a tapped row's recorded intent is used to build
 * PlayActivity, since Robolectric does not launch started activities. Playback state is checked in
 * three places: on the service, on the AnimationDrawable in the collection screen's title, and on
 * the play button's icon resource, which icon reads. TestMusic.bound makes each stream last 3000
 * ms, so idling the main looper past that ends a song.
 */
package net.eldazo.sahara.ui.play;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.service.MusicService;
import net.eldazo.sahara.ui.mycollect.MyCollectActivity;
import net.eldazo.sahara.ui.mycollect.TestMusic;

import static net.eldazo.sahara.ui.mine.TestUser.loggedIn;
import static net.eldazo.sahara.ui.mine.TestUser.next;
import static net.eldazo.sahara.ui.mine.TestUser.text;
import static net.eldazo.sahara.ui.mycollect.MyCollectActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {

	@Rule
	public AppRule app = new AppRule();

	static int icon(PlayActivity play) {
		// Returns the resource the left button's drawable was created from, which tells the start
		// icon from the pause icon.
		return shadowOf(((ImageView) play.findViewById(R.id.iv_left)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsCollectedSongsPauseResumeNext() throws Exception {
		loggedIn("13800000003", "123456");
		MusicService service = TestMusic.bound(MusicService.class);
		TestMusic.collect("69550100004", "69550100005", "69550100006");
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// The title icon's drawable is an AnimationDrawable; it runs only while music plays, which
		// the asserts below follow.
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) collect.findViewById(R.id.iv_title_more)).getDrawable();
		assertFalse(anim.isRunning());
		row(collect.findViewById(R.id.rv_my_collect_list), 1, 0).performClick();

		// PlayActivity is built from the recorded intent, so it gets the list and position 1 that
		// the row tap put in.
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(collect).getNextStartedActivity()).setup().get();
		assertEquals("为你感动-婷婷", text(play, R.id.tv_music_name));
		// Only the end of the requested image address is compared.
		assertTrue(TestMusic.cover(play.findViewById(R.id.iv_music_img)).endsWith("/img/c0504d.png"));
		// the progress ring follows the song (3 s) each second; My collection's title icon plays along
		AppRule.await(() -> (int) ReflectionHelpers.getField(play.findViewById(R.id.progress), "max") == 3000);
		assertTrue(service.isPlaying() && anim.isRunning());
		// Tapping the title icon while a song plays starts PlayActivity again.
		collect.findViewById(R.id.iv_title_more).performClick();
		assertEquals(PlayActivity.class.getName(), next(collect));

		// The left button toggles: the first tap pauses and shows the start icon, and the second
		// resumes and shows the pause icon.
		play.findViewById(R.id.iv_left).performClick();
		assertFalse(service.isPlaying() || anim.isRunning());
		assertEquals(R.mipmap.ic_music_start, icon(play));
		play.findViewById(R.id.iv_left).performClick();
		assertTrue(service.isPlaying() && anim.isRunning());
		assertEquals(R.mipmap.ic_music_pause, icon(play));
		// The right button skips from the song at index 1 to the next one.
		play.findViewById(R.id.iv_right).performClick();
		assertEquals("是一阵海风刮过-婷婷", text(play, R.id.tv_music_name));
		// this song ends, the list starts over, the title icon goes on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("欺骗-婷婷", text(play, R.id.tv_music_name));
		assertTrue(service.isPlaying() && anim.isRunning());
	}

	@Test
	public void theSongTappedPlaysAfterTheListChanged() throws Exception {
		loggedIn("13800000004", "123456");
		MusicService service = TestMusic.bound(MusicService.class);
		TestMusic.collect("69550100004", "69550100005", "69550100006");
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		RecyclerView list = collect.findViewById(R.id.rv_my_collect_list);
		row(list, 0, 0).performClick();
		// The first play screen runs its whole lifecycle here, before the list changes.
		Robolectric.buildActivity(PlayActivity.class, shadowOf(collect).getNextStartedActivity()).setup().pause().stop().destroy();
		// the first song is deleted: the second row is now the last song
		row(list, 0, R.id.iv_music_more).performClick();
		row(list, 0, R.id.tv_music_delete).performClick();
		// Waits for two rows, as MyCollectActivityTest.delete does, but without its wait for the
		// panel to show.
		AppRule.await(() -> list.getAdapter().getItemCount() == 2);
		// Row 1 of the shorter list was index 2 before the delete; the service must report that
		// song, not the one that was at index 1.
		row(list, 1, 0).performClick();
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(collect).getNextStartedActivity()).setup().get();
		AppRule.await(() -> service.getCurrentPlayMusic() != null && "是一阵海风刮过".equals(service.getCurrentPlayMusic().songName));
		assertEquals("是一阵海风刮过-婷婷", text(play, R.id.tv_music_name));
	}
}
