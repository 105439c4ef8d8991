/*
 * Robolectric tests of the member zone list and of the song download on the run screen, with
 * payment switched through the static CPManagerInterface.paid flag. The helpers drive the screens
 * by tapping: find locates views that have no id by their text, tip and dialog wait for the toast
 * or dialog a tap produces, and download answers the download dialog and finishes the started
 * download by sending its completion broadcast. download reads the screen's private referenceIds
 * list, so it works on any screen that keeps its downloads there, as both the zone and the run
 * screen do.
 */
package net.eldazo.sahara.ui.vip;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CPManagerInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.run.RunActivity;
import net.eldazo.sahara.ui.run.RunActivityTest;

import static net.eldazo.sahara.ui.mine.TestUser.loggedIn;
import static net.eldazo.sahara.ui.mine.TestUser.reply;
import static net.eldazo.sahara.ui.mine.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipZoneActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** The view showing this text (the ones wired by android:onClick have no id). */
	static View find(View view, String text) {
		// Searches depth first and returns the first TextView whose whole text matches exactly, or
		// null if there is none.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Taps the view and waits for a tip. */
	static String tip(View tap) throws Exception {
		// Counts the toasts before the tap, so a new toast is detected even when it repeats the
		// text of the last one.
		int toasts = ShadowToast.shownToastCount();
		tap.performClick();
		AppRule.await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	static Dialog dialog(View tap) throws Exception {
		// Clears the last dialog first, so the wait below can only end on a dialog the tap opened.
		ShadowDialog.reset();
		tap.performClick();
		AppRule.await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	/** A download of the full song (else its vibrate ring) asked with the dialog: the tip; once granted, the address, file and completion tip. */
	static String download(Activity screen, View tap, boolean full) throws Exception {
		// The confirm button asks for the full song and cancel asks for the vibrate ring. Any
		// answer that does not start with the download-address prefix is a refusal and is returned
		// as it is.
		String tip = reply(dialog(tap), full ? R.id.tv_confirm : R.id.tv_cancel);
		if (!tip.startsWith("下载地址:")) return tip;
		// The first download id this screen recorded, which the test finishes with a completion
		// broadcast carrying that id.
		List<Long> ids = ReflectionHelpers.getField(screen, "referenceIds");
		DownloadManager.Request request = shadowOf((DownloadManager) screen.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(ids.get(0));
		screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids.get(0)));
		AppRule.await(() -> ShadowToast.getTextOfLatestToast().contains("下载完成"));
		// Returns three lines: the address tip, then the request's source and destination, then
		// the completion toast.
		return tip + "\n" + shadowOf(request).getUri() + " " + shadowOf(request).getDestination() + "\n" + ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listPreviewDownloadSubscribe() throws Exception {
		loggedIn("13800000021", "123456");
		VipZoneActivity vip = Robolectric.buildActivity(VipZoneActivity.class).setup().get();
		assertEquals("会员专区", text(vip, R.id.tv_title_text));
		RecyclerView list = vip.findViewById(R.id.recycle);
		assertEquals(10, list.getAdapter().getItemCount());
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("一个人的孤独", ((TextView) row.findViewById(R.id.name)).getText().toString());

		// unpaid: the preview gets no stream; the download asks the time-limited path, which refuses
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer player = ReflectionHelpers.getField(vip, "mMediaPlayer");
		row.findViewById(R.id.play).performClick();
		// The sleep and the empty await give background work time to run, so the check that the
		// player stayed idle means something.
		Thread.sleep(300);
		AppRule.await(() -> true);
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
		assertEquals("网络繁忙，请稍后再试", download(vip, row.findViewById(R.id.download), true));
		View buy = find(vip.getWindow().getDecorView(), "开通会员");
		Dialog retry = dialog(buy);
		assertEquals("订购失败，是否重试?", text(retry, R.id.tv_show_content));
		retry.findViewById(R.id.tv_confirm).performClick();
		// Confirming the retry opens a new dialog, which is showing.
		assertTrue(ShadowDialog.getLatestDialog() != retry && ShadowDialog.getLatestDialog().isShowing());

		// subscribed (test switch): the preview plays, the vibrate ring is downloaded, no second subscription
		CPManagerInterface.paid = true;
		list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play).performClick();
		AppRule.await(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		// The regex captures the folder before /Music/Sahara, and \1 requires the download
		// destination to use the same folder. The cancel choice fetches the ring address.
		assertTrue(download(vip, row.findViewById(R.id.download), false).matches("下载地址:(/.*)/Music/Sahara/一个人的孤独.mp3\n"
				+ "http://music.example/ring/0146921/69550100010_1.mp3 file://\\1/Music/Sahara/一个人的孤独.mp3\n.* 下载完成，保存位置：file:.*"));
		// A second subscription is refused with a toast.
		assertEquals("已订购成功，不用重复订购！", tip(buy));
		assertEquals("正在下载咪咕音乐客户端...", tip(find(vip.getWindow().getDecorView(), "下载咪咕音乐")));
	}

	@Test
	public void runScreenDownloadsTheSongPlaying() throws Exception {
		// The run screen comes from RunActivityTest, already running and playing a song.
		RunActivity run = RunActivityTest.run();
		// a completion broadcast before any download of this screen is not its own
		run.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		// Lets the foreign broadcast be handled. The test only needs it to cause no error and no
		// toast.
		AppRule.await(() -> true);
		// The paid flag is static and may still be true from another test, so it is set
		// explicitly.
		CPManagerInterface.paid = false;
		assertEquals("网络繁忙，请稍后再试", download(run, run.findViewById(R.id.tv_download), true));
		CPManagerInterface.paid = true;
		// On the run screen confirm fetches the full song, whose address uses the full path
		// instead of the ring path.
		assertTrue(download(run, run.findViewById(R.id.tv_download), true).matches("下载地址:(/.*)/Music/Sahara/一个人的孤独.mp3\n"
				+ "http://music.example/full/0146921/69550100010_1.mp3 file://\\1/Music/Sahara/一个人的孤独.mp3\n.* 下载完成，保存位置：file:.*"));
		assertEquals("正在下载咪咕音乐客户端...", tip(find(run.getWindow().getDecorView(), "下载咪咕音乐")));
	}
}
