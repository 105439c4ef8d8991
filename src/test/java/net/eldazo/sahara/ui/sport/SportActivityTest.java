package net.eldazo.sahara.ui.sport;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.dialog.QuitDialog;
import net.eldazo.sahara.dialog.SaveDialog;
import net.eldazo.sahara.entity.RunEntity;
import net.eldazo.sahara.entity.RunKmEntity;
import net.eldazo.sahara.entity.WalkEntity;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunKilometerDao;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.RunningStep;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.ui.personal.PersonalActivity;
import net.eldazo.sahara.tool.step.StepService;
import net.eldazo.sahara.ui.loginregister.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;

import static net.eldazo.sahara.ui.regist.RegistActivityTest.register;
import static net.eldazo.sahara.ui.regist.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {

	@Rule
	public AppRule app = new AppRule();

	private static long nanos;

	/** Registers the phone and logs in. */
	public static void login(String phone) throws Exception {
		Application ctx = RuntimeEnvironment.getApplication();
		shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA);
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000009");
		register(phone, "runner1");
		logIn(phone, "runner1");
	}

	/** Logs in on the ui.loginregister login screen, which syncs the account's history down and opens MainActivity. */
	public static void logIn(String phone, String pwd) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.tv_username, phone);
		type(a, R.id.tv_password, pwd);
		a.findViewById(R.id.bt_login).performClick();
		AppRule.await(() -> {
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
				if (MainActivity.class.getName().equals(i.getComponent().getClassName())) return true;
			}
			return false;
		});
	}

	/** The phone's accelerometer, and the step service as binding to it hands it out. */
	public static StepService stepService() {
		Application ctx = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ServiceController<StepService> c = Robolectric.buildService(StepService.class).create();
		// ended after the test, or its ten-second save goes on writing rows into the next tests' tables
		AppRule.atEnd(c::destroy);
		StepService service = c.get();
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, StepService.class), service.onBind(null));
		return service;
	}

	/** n steps of 0.5 s as the accelerometer reports them: a peak of 13 m/s², then a dip of 8 m/s². */
	public static void steps(int n) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 2 * n; i++) {
			nanos += 250000000L;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[]{0, i % 2 == 0 ? 13f : 8f, 0}).setTimestamp(nanos).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** Holds the stop button until the save dialog shows, lets go and saves. */
	static void holdStopAndSave(SportActivity sport) throws Exception {
		View stop = sport.findViewById(R.id.stop);
		stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the ring calls back from its onDraw, which the native graphics mode runs only when asked: draw it as frames would
		View ring = sport.findViewById(R.id.circle_pro);
		Canvas frame = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		AppRule.await(() -> {
			ring.draw(frame);
			return ShadowDialog.getLatestDialog() instanceof SaveDialog;
		});
		stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
	}

	static String text(SportActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void countdownOpensTheRun() throws Exception {
		login("13700137001");
		AnimtionActivity anim = Robolectric.buildActivity(AnimtionActivity.class).setup().get();
		AppRule.await(() -> shadowOf(anim).peekNextStartedActivity() != null);
		assertEquals("开始", ((TextView) anim.findViewById(R.id.anim_pop)).getText().toString());
		Intent next = shadowOf(anim).getNextStartedActivity();
		assertEquals(SportActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(anim.isFinishing());

		// no location fix within 15 s stops location; leaving unsaved asks first and ends the run
		stepService();
		SportActivity sport = Robolectric.buildActivity(SportActivity.class, next).setup().get();
		AppRule.await(() -> sport.getService() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("15秒内还没有定位成功，停止定位", ShadowToast.getTextOfLatestToast());
		sport.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof QuitDialog);
		assertFalse(sport.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertTrue(sport.isFinishing());
		assertEquals(null, PreferenceUtil.getString("runId", null));
	}

	@Test
	public void recordStepsKmTrackThenSaveTheDay() throws Exception {
		login("13700137002");
		Setting.getInstance(RuntimeEnvironment.getApplication()).setStepLength(200);
		StepService service = stepService();
		SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
		AppRule.await(() -> sport.getService() != null);
		long runId = service.getRunId();
		assertEquals(String.valueOf(runId), PreferenceUtil.getString("runId", null));

		fix(30, 120);
		steps(300);
		fix(30.0045, 120);
		steps(300);
		assertEquals(2, sport.getPoints().size());
		assertEquals("1.2", text(sport, R.id.tv_distance));
		assertEquals("250", text(sport, R.id.tv_pace));
		// the timer ticks each second of real time (a java.util.Timer), which the steps above may take less of
		AppRule.await(() -> !"00:00:00".equals(text(sport, R.id.tv_timer)));

		sport.findViewById(R.id.pause).performClick();
		sport.findViewById(R.id.tab_left).performClick();
		sport.findViewById(R.id.tab_right).performClick();
		sport.findViewById(R.id.tab_center).performClick();
		// resumed, the run goes on to 1.4 km and is stopped with no second pause to write that stretch
		sport.findViewById(R.id.start).performClick();
		steps(100);
		// the last save was two days ago: one history row per day since, and the mark moves to today
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		PreferenceUtil.commitLong("last_save_run", today.getTimeInMillis() - 2 * 86400000L);
		holdStopAndSave(sport);
		assertTrue(sport.isFinishing());

		DaoSession db = Sahara.getInstance().session;
		List<RunKilometer> km = db.getRunKilometerDao().loadAll();
		assertEquals(3, km.size());
		assertEquals(1, (int) km.get(1).getKMNum());
		assertEquals(500, (int) km.get(1).getSteps());
		assertEquals(2, (int) km.get(2).getKMNum());
		assertEquals(1.4f, Float.valueOf(km.get(2).getDistance()), 0.01f);
		// each km row has its own kilometre's running kcal: 500 steps, then 100 + 100 steps
		double kcal = Setting.getInstance(RuntimeEnvironment.getApplication()).getBodyWeight() * 1.02784823 * 200 / 100000;
		assertEquals(500 * kcal, km.get(1).getCalorie(), 0.01);
		assertEquals(200 * kcal, km.get(2).getCalorie(), 0.01);
		RunKilometerHistory kmh = db.getRunKilometerHistoryDao().queryBuilder().unique();
		assertEquals(runId, (long) kmh.getRunId());
		assertEquals(2, JSON.parseArray(kmh.getPoints()).size());
		// the saved run holds its last stretch
		RunKmEntity saved = new RunKmEntity();
		saved.setData(JSON.parseObject(kmh.getDayData(), HashMap.class));
		RunKilometer last = saved.toRunKmList().get(2);
		assertEquals(1.4f, Float.valueOf(last.getDistance()), 0.01f);
		assertEquals(700, (int) last.getSteps());
		List<RunHistory> days = db.getRunHistoryDao().loadAll();
		assertEquals(2, days.size());
		RunHistory day = days.get(1);
		assertEquals(today.getTimeInMillis(), (long) day.getTime());
		RunEntity re = new RunEntity();
		re.setData(JSON.parseObject(day.getDayData(), HashMap.class));
		assertEquals(700, re.obtainMaxStep());
		assertEquals(day.getTime().longValue(), PreferenceUtil.getLong("last_save_run", 0));
	}

	@Test
	public void stepServiceKeepsHourRowsAndLogoutRollsThemIntoTheDay() throws Exception {
		login("13700137003");
		StepService service = stepService();
		DaoSession db = Sahara.getInstance().session;
		steps(40);
		// the ten-second save writes this hour's walking row
		long end = System.currentTimeMillis() + 15000;
		while (db.getWalkingStepDao().count() == 0) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		WalkingStep walk = db.getWalkingStepDao().loadAll().get(0);
		assertEquals("0", walk.getStepStart());
		assertEquals("40", walk.getStepEnd());
		Setting setting = Setting.getInstance(RuntimeEnvironment.getApplication());
		// walking kcal: weight in lb x 0.708 x step length in cm x steps / 100000
		assertEquals(setting.getBodyWeight() * 0.708 * setting.getStepLength() * 40 / 100000, walk.getCalorie(), 0.001);

		// a run starts and stops (as RecordFragment sets it): the run counts on its own row, the walk goes on
		setting.setRunning(true);
		service.reloadSettings();
		steps(20);
		setting.setRunning(false);
		service.reloadSettings();
		RunningStep run = db.getRunningStepDao().loadAll().get(0);
		assertEquals("0", run.getStepStart());
		assertEquals("20", run.getStepEnd());
		int[] shown = new int[1];
		service.registerCallback(new StepService.ICallback() {
			public void stepsChanged(int value) {
				shown[0] = value;
			}

			public void paceChanged(int value) {
			}

			public void distanceChanged(float value) {
			}

			public void speedChanged(float value) {
			}

			public void caloriesChanged(float value) {
			}
		});
		service.reloadSettings();
		assertEquals(40, shown[0]);

		// logging out rolls the walk rows into the day's history, uploads it and clears the phone
		PersonalActivity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		me.findViewById(R.id.bt_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		AppRule.await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, db.getWalkHistoryDao().count());
		logIn("13700137003", "runner1");
		List<WalkHistory> days = db.getWalkHistoryDao().loadAll();
		assertEquals(1, days.size());
		WalkEntity day = new WalkEntity();
		day.setData(JSON.parseObject(days.get(0).getDayData(), HashMap.class));
		assertEquals(40, day.obtainMaxStep());
	}

	@Test
	public void turnedRunScreenHoldsEachTabOnce() throws Exception {
		login("13700137004");
		stepService();
		ActivityController<SportActivity> c = Robolectric.buildActivity(SportActivity.class).setup();
		AppRule.await(() -> c.get().getService() != null);
		steps(150);
		assertEquals("0.075", text(c.get(), R.id.tv_distance));
		// the phone turns mid-run: the screen is rebuilt from its saved state
		c.recreate();
		SportActivity sport = c.get();
		AppRule.await(() -> sport.getService() != null);
		List<String> tabs = new ArrayList<>();
		for (Fragment f : sport.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getId() == R.id.content) tabs.add(f.getClass().getSimpleName());
		}
		assertEquals(Arrays.asList("ChartFragment", "RecordFragment", "MapFragment"), tabs);
		assertTrue(sport.getSupportFragmentManager().findFragmentByTag(RecordFragment.class.getName()).isVisible());
		// the distance goes on, counted once
		assertEquals("0.075", text(sport, R.id.tv_distance));
		steps(100);
		assertEquals("0.125", text(sport, R.id.tv_distance));
		// the run's start row is written once, before any step
		assertEquals(0, (int) Sahara.getInstance().session.getRunKilometerDao().queryBuilder()
				.where(RunKilometerDao.Properties.KMNum.eq(0)).unique().getSteps());
	}

	@Test
	public void pausedRunKeepsItsTimeWhenTurnedAndSaved() throws Exception {
		login("13700137006");
		stepService();
		ActivityController<SportActivity> c = Robolectric.buildActivity(SportActivity.class).setup();
		AppRule.await(() -> c.get().getService() != null);
		// the timer counts real seconds
		AppRule.await(() -> text(c.get(), R.id.tv_timer).compareTo("00:00:02") >= 0);
		c.get().findViewById(R.id.pause).performClick();
		int paused = Integer.parseInt(text(c.get(), R.id.tv_timer).substring(6));
		// turned while paused: the run goes on from the time at the pause, counted once
		c.recreate();
		SportActivity sport = c.get();
		AppRule.await(() -> sport.getService() != null);
		AppRule.await(() -> !"00:00:00".equals(text(sport, R.id.tv_timer)));
		int turned = Integer.parseInt(text(sport, R.id.tv_timer).substring(6));
		assertTrue(paused + " then " + turned, turned - paused <= 2);

		// paused again; a press on stop that the screen takes back stops nothing, and a new hold saves
		sport.findViewById(R.id.pause).performClick();
		View stop = sport.findViewById(R.id.stop);
		stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		holdStopAndSave(sport);
		RunKilometer km = Sahara.getInstance().session.getRunKilometerDao().queryBuilder()
				.where(RunKilometerDao.Properties.KMNum.eq(1)).unique();
		long saved = km.getTime();
		// the screen closing after the save adds no time to the run
		c.pause().stop().destroy();
		assertEquals(saved, (long) km.getTime());
	}

	@Test
	public void runScreenClosedBeforeTheStepServiceAnswers() throws Exception {
		login("13700137007");
		stepService();
		ActivityController<SportActivity> c = Robolectric.buildActivity(SportActivity.class).create().start().resume();
		assertEquals(null, c.get().getService());
		SportActivity sport = c.pause().stop().destroy().get();
		// location and its 15 s check have ended with the screen
		fix(30, 120);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, sport.getPoints().size());
		assertNotEquals("15秒内还没有定位成功，停止定位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stepServiceStartsFromTheTotalsItLastSaved() throws Exception {
		login("13700137005");
		SharedPreferences state = RuntimeEnvironment.getApplication().getSharedPreferences("state", Context.MODE_PRIVATE);
		// as the service's onDestroy left them when the phone ended it
		state.edit().putInt("pace", 120).putFloat("distance", 0.075f).putFloat("speed", 4.5f).putFloat("calories", 5.2f).commit();
		stepService();
		assertEquals(120, state.getInt("pace", 0));
		assertEquals(0.075f, state.getFloat("distance", 0), 0);
		assertEquals(4.5f, state.getFloat("speed", 0), 0);
		assertEquals(5.2f, state.getFloat("calories", 0), 0);
	}
}
