package net.eldazo.sahara.ui.run;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.cmsc.cmmusic.common.CPManagerInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.Music;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.db.RunNum;
import net.eldazo.sahara.service.RunService;
import net.eldazo.sahara.ui.mlist.MusicListActivity;
import net.eldazo.sahara.ui.mlist.MusicListActivityTest;
import net.eldazo.sahara.ui.save.SaveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/** The run service, as the device creates it on the first bind. */
	public static RunService service;

	/** The run screen's lifecycle, which a test moves on as the phone does. */
	static ActivityController<RunActivity> screen;

	/** Logs in, taps the song list with the music SDK set paid and opens the run screen it starts. */
	public static RunActivity run() throws Exception {
		MusicListActivity list = MusicListActivityTest.songList();
		CPManagerInterface.paid = true;
		RecyclerView grid = list.findViewById(R.id.recycle);
		grid.getChildAt(0).performClick();
		Intent[] next = new Intent[1];
		AppRule.await(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		for (net.eldazo.sahara.player.Music m : JSON.parseArray(next[0].getStringExtra("musicList"), net.eldazo.sahara.player.Music.class)) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.playPath), new ShadowMediaPlayer.MediaInfo(wavMillis(m.playPath), 0));
		}
		ServiceController<RunService> c = Robolectric.buildService(RunService.class).create();
		// ended after the test, or its timer and player go on into the next tests
		AppRule.atEnd(c::destroy);
		service = c.get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), RunService.class), service.onBind(null));
		screen = Robolectric.buildActivity(RunActivity.class, next[0]).setup();
		return screen.get();
	}

	/** Length of the served WAV from its header: data bytes * 1000 / bytes per second. */
	static int wavMillis(String url) throws Exception {
		byte[] head = new byte[44];
		try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
			in.readFully(head);
		}
		ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		return (int) (b.getInt(40) * 1000L / b.getInt(28));
	}

	/** A location fix, handed to the run service as the location client delivers it. */
	public static void fix(double lat, double lng, float speed) {
		AMapLocation loc = new AMapLocation("gps");
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setSpeed(speed);
		service.onLocationChanged(loc);
	}

	/** Lets the run's 1 s timer go on for ms of real time and shows its ticks. */
	public static void tick(long ms) throws Exception {
		Thread.sleep(ms);
		AppRule.await(() -> true);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs north in legs of deg latitude (0.0054 is 0.6 km) after the first tick, the first song ending
	 * after the first leg; pauses and confirms stop and save.
	 */
	public static RunActivity stopAndSave(int legs, double deg) throws Exception {
		RunActivity run = run();
		tick(1100);
		for (int i = 0; i <= legs; i++) {
			fix(30 + deg * i, 120, 3.3333f);
			if (i == 1) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			}
		}
		run.findViewById(R.id.iv_left).performClick();
		run.findViewById(R.id.iv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		return run;
	}

	/** A saved run of legs * 0.6 km: the intent that opens its page. */
	public static Intent upload(int legs) throws Exception {
		RunActivity run = stopAndSave(legs, 0.0054);
		Intent[] next = new Intent[1];
		AppRule.await(() -> (next[0] = shadowOf(run).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void recordTimeDistanceKmPauseSkip() throws Exception {
		RunActivity run = run();
		DaoSession db = Sahara.getInstance().session;
		assertEquals("一个人的孤独-婷婷", text(run, R.id.tv_music_name));
		tick(1100);
		assertNotEquals("00:00:00", text(run, R.id.tv_time));
		for (int i = 0; i <= 4; i++) {
			fix(30 + 0.0054 * i, 120, 3.3333f);
		}
		assertEquals("2.40", text(run, R.id.tv_distance));
		assertEquals("05′00″", text(run, R.id.tv_speed));
		assertEquals("149.30", text(run, R.id.tv_calorie));

		run.findViewById(R.id.iv_right).performClick();
		assertEquals("下一个路口-婷婷", text(run, R.id.tv_music_name));
		// the next track is preloaded on its own thread, as a phone does before this track ends
		tick(100);
		// this track plays to its end (2 s), the next one starts and plays 0.5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("无情岁月-婷婷", text(run, R.id.tv_music_name));

		run.findViewById(R.id.iv_left).performClick();
		assertEquals(R.mipmap.ic_music_start, image(run, R.id.iv_left));
		tick(0);
		String paused = text(run, R.id.tv_time);
		long shown = LocalTime.parse(paused).toSecondOfDay() * 1000L;
		// paused longer than the run so far (under a second more than shown)
		tick(shown + 1100);
		assertEquals(paused, text(run, R.id.tv_time));
		run.findViewById(R.id.iv_left).performClick();
		assertEquals(R.mipmap.ic_music_pause, image(run, R.id.iv_left));
		// a fix at once after resuming, crossing km 3, stores the run's time without the pause
		fix(30 + 0.0054 * 4 + 0.0072, 120, 3.3333f);
		tick(1100);
		assertNotEquals(paused, text(run, R.id.tv_time));

		Run r = db.getRunDao().queryBuilder().unique();
		assertEquals(3.20f, r.getDistance(), 0.01f);
		assertTrue(r.getTime() + " ms stored, " + paused + " shown at the pause", r.getTime() >= shown);
		List<RunNum> km = db.getRunNumDao().loadAll();
		assertEquals(3, km.size());
		assertEquals(1, (int) km.get(0).getNumber());
		assertEquals(3, (int) km.get(2).getNumber());
		assertTrue(km.get(0).getTime() > 0);
		assertEquals(r.getTime(), km.get(2).getTime());
		List<GPS> gps = db.getGPSDao().loadAll();
		assertEquals(6, gps.size());
		assertEquals(30.0216, gps.get(4).getLatitude(), 1e-9);
		assertEquals(120, gps.get(4).getLongitude(), 1e-9);
		List<Music> songs = db.getMusicDao().loadAll();
		assertEquals(3, songs.size());
		// the track that ended is closed with its length and the distance then; the paused one with its position
		assertEquals("下一个路口", songs.get(1).getMusicName());
		assertEquals(2000, (long) songs.get(1).getTime());
		assertEquals(2.40f, songs.get(1).getEnd(), 0.01f);
		assertEquals("无情岁月", songs.get(2).getMusicName());
		assertEquals(500, (long) songs.get(2).getTime());
	}

	@Test
	public void uploadRefusedUnder200mElseStored() throws Exception {
		RunActivity shortRun = stopAndSave(1, 0.0015);
		assertEquals(0.17f, Sahara.getInstance().session.getRunDao().queryBuilder().unique().getDistance(), 0.01f);
		assertEquals("跑步距离小于200米,不能保存数据", ShadowToast.getTextOfLatestToast());
		assertTrue(shortRun.isFinishing());
		screen.pause().stop().destroy(); // as the phone ends a finished screen (else it too hears the next reply)

		// the reply arrives after the run screen was stopped (the phone locked during 上传中…): the run's page still opens
		RunActivity run = stopAndSave(1, 0.0054);
		screen.pause();
		screen.stop();
		Intent[] next = new Intent[1];
		AppRule.await(() -> (next[0] = shadowOf(run).getNextStartedActivity()) != null);
		Intent page = next[0];
		assertEquals(SaveActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra("isHistory", false));
		assertEquals(1, page.getIntExtra("RunId", 0));
		assertTrue(page.getStringExtra("Date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void audioFocusPausesARunAndResumesOnlyWhatItPaused() throws Exception {
		RunActivity run = run();
		tick(1100);
		// a call takes the sound and gives it back: the run pauses and goes on
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(service.isRunning());
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isRunning());
		// paused by the runner, it stays paused when a call takes and gives back the sound
		run.findViewById(R.id.iv_left).performClick();
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(service.isRunning());
	}
}
