/*
 * Covers the song list reached from the main screen's start button. It checks the single chart
 * entry, the retry dialog while the purchase is unpaid, and the start of RunActivity with the
 * songs passed as JSON once CPManagerInterface.paid is set. login and songList are public and
 * static, so other test classes call them to reach the main screen or this list.
 */
package net.eldazo.sahara.ui.mlist;

import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cmsc.cmmusic.common.CPManagerInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.dialog.RetryDialog;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.ui.login.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.run.RunActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** Logs in with the login screen's QQ button (the account made beforehand) and opens the main screen, GPS on. */
	public static MainActivity login() throws Exception {
		// The QQ button's login needs an account registered with these third-party details.
		HashMap<String, String> p = new HashMap<>();
		p.put("thirdKey", "qq-user");
		p.put("thirdProvider", "0");
		p.put("Sex", "1");
		p.put("height", "175");
		p.put("weight", "70");
		// thirdRegist is fired without waiting for its reply, which is why the loop may need more
		// than one tap.
		Sahara.getInstance().api.thirdRegist(p);
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		Intent[] next = new Intent[1];
		// the account's registration may reach the server after the first try
		for (int i = 0; next[0] == null || !MainActivity.class.getName().equals(next[0].getComponent().getClassName()); i++) {
			// At most three taps; a fourth pass fails the test.
			assertTrue(i < 3);
			login.findViewById(R.id.qqLogin).performClick();
			// Each tap waits for any started screen. If that screen is not MainActivity, the loop
			// taps again.
			AppRule.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		}
		// closed, or a later login's reply reaches this screen too
		screen.destroy();
		// The GPS provider is enabled in the shadow location manager before the main screen is
		// built, so it sees GPS on from creation.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** From the main screen's start button to the song list. */
	public static MusicListActivity songList() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.iv_main_start).performClick();
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView grid = list.findViewById(R.id.recycle);
		// The RecyclerView creates rows only after measure and layout. A 720 by 1280 box gives
		// room for the item read through getChildAt(0).
		grid.measure(0, 0);
		grid.layout(0, 0, 720, 1280);
		return list;
	}

	@Test
	public void unpaidOffersRetryPaidStartsRunWithStreams() throws Exception {
		// A GPS row is stored before the list opens, so the count of 0 below shows that reaching
		// the list emptied the table.
		Sahara.getInstance().session.getGPSDao().insert(new GPS(null, 120.0, 30.0));
		MusicListActivity list = songList();
		// a new run starts from empty tables
		assertEquals(0, Sahara.getInstance().session.getGPSDao().count());
		assertEquals("歌单", ((TextView) list.findViewById(R.id.tv_title_text)).getText().toString());
		RecyclerView grid = list.findViewById(R.id.recycle);
		assertEquals(1, grid.getAdapter().getItemCount());
		assertEquals("全球热榜", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_tip)).getText().toString());
		assertEquals("100首歌曲", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_music_num)).getText().toString());

		// While unpaid, a tap leads to a RetryDialog and not to a run.
		grid.getChildAt(0).performClick();
		AppRule.await(() -> ShadowDialog.getLatestDialog() instanceof RetryDialog);
		RetryDialog retry = (RetryDialog) ShadowDialog.getLatestDialog();
		retry.findViewById(R.id.tv_confirm).performClick();
		// Confirming the retry fails again: a different RetryDialog replaces the first and no
		// screen starts.
		assertNotSame(retry, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog() instanceof RetryDialog);
		assertNull(shadowOf(list).getNextStartedActivity());

		// Setting this static flag makes the next tap's purchase succeed.
		CPManagerInterface.paid = true;
		grid.getChildAt(0).performClick();
		Intent[] next = new Intent[1];
		AppRule.await(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		assertEquals(RunActivity.class.getName(), next[0].getComponent().getClassName());
		// The list finishes itself once the run screen starts.
		assertTrue(list.isFinishing());
		List<Music> songs = JSON.parseArray(next[0].getStringExtra("musicList"), Music.class);
		assertEquals(10, songs.size());
		assertEquals("一个人的孤独", songs.get(0).songName);
		// The play path is the app's server_url, then "stream/", then the song's id.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "stream/69550100010", songs.get(0).playPath);
	}
}
