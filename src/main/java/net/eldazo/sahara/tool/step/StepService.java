/*
 * Android service that counts steps from the accelerometer and tracks pace, distance, speed and
 * calories, saving them to the database and to shared preferences. A StepDetector on the sensor
 * feeds the step displayer and the pace, distance and calorie notifiers, and the speed notifier
 * listens to pace. Each notifier's listener copies its value into a service field and forwards it
 * to the single registered ICallback. Every ten seconds a timer writes the step count into the
 * walking or running record that Setting.isRunning selects, and reloadSettings switches savers
 * when that flag flips. Counters are restored from the "state" preferences in onCreate and written
 * back in onDestroy.
 */
package net.eldazo.sahara.tool.step;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunningStep;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.tool.step.save.RunningSave;
import net.eldazo.sahara.tool.step.save.WalkingSave;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.PreferenceUtil;

public class StepService extends Service {

  private static final String TAG = "StepService";
  private SharedPreferences mState;
  private SharedPreferences.Editor mStateEditor;
  private Utils mUtils;
  private SensorManager mSensorManager;
  private Sensor mSensor;
  private StepDetector mStepDetector;
  private NotificationManager mNM;
  private Setting mSettings;

  /**
   * These live values are set by the notifier listeners. The timer saves mSteps, and
   * saveToSharedPre persists all five.
   */
  private int mSteps;
  private int mPace;
  private float mDistance;
  private float mSpeed;
  private float mCalories;
  
  private int mDesiredPace;
  private float mDesiredSpeed;
  private static double METRIC_RUNNING_FACTOR = 1.02784823;
  private static double METRIC_WALKING_FACTOR = 0.708;
  
  private Timer mTimer;
  /**
   * The task runs on the Timer's own thread. It takes the service lock, as reloadSettings does, so
   * a mode switch and a ten-second save cannot interleave.
   */
  private TimerTask mTimerTask = new TimerTask() {

    @Override
    public void run() {
      synchronized (StepService.this) {
        if (!mSettings.isRunning()) 
          mWalkingSave.onTenSeconds(mSteps);
        else
          mRunningSave.onTenSeconds(mSteps);
      }
    }
  };
  
  /**
   * Records the mode seen at the last reloadSettings. Comparing it with Setting.isRunning detects
   * a walk-to-run or run-to-walk switch. It starts false because onCreate always opens a walking
   * state first.
   */
  private boolean lastIsRunning = false;
  
  @Override
  public void onCreate() {
    LogUtil.i(TAG, "[SERVICE] onCreate");
    super.onCreate();
 

    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    mSettings = Setting.getInstance(this);
    
    // The run id is kept as a string preference. When it is absent, runId stays null and
    // onKilometer skips its database write.
    String runid = PreferenceUtil.getString("runId", null);
    runId = runid == null ? null : Long.valueOf(runid);
    
    mState = getSharedPreferences("state", Context.MODE_PRIVATE);
    mPace = mState.getInt("pace", 0);
    mDistance = mState.getFloat("distance", 0);
    mSpeed = mState.getFloat("speed", 0);
    mCalories = mState.getFloat("calories", 0);
    // This runs before mStepDisplayer exists, so only mSteps changes here. Inside, saveToSharedPre
    // writes mSteps (the reset value, or 0 if reset returned null) under "steps", and the
    // displayer below is seeded from that key.
    mWalkingSave.onStateStart();

    mUtils = Utils.getInstance();
    mUtils.setService(this);
    mUtils.initTTS();

    mStepDetector = new StepDetector();
    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    registerDetector();

    new IntentFilter("android.intent.action.SCREEN_OFF");
    mStepDisplayer = new StepDisplayer(mSettings, mUtils);
    mStepDisplayer.setSteps(mSteps = mState.getInt("steps", 0));
    mStepDisplayer.addListener(mStepListener);
    mStepDetector.addStepListener(mStepDisplayer);
    mPaceNotifier = new PaceNotifier(mSettings, mUtils);
    mPaceNotifier.setPace(mPace = mState.getInt("pace", 0));
    mPaceNotifier.addListener(mPaceListener);
    mStepDetector.addStepListener(mPaceNotifier);
    
    mDistanceNotifier = new DistanceNotifier(mDistanceListener, mSettings, mUtils);
    mDistanceNotifier.setDistance(mDistance = mState.getFloat("distance", 0));
    mStepDetector.addStepListener(mDistanceNotifier);
    
    mSpeedNotifier = new SpeedNotifier(mSpeedListener, mSettings, mUtils);
    mSpeedNotifier.setSpeed(mSpeed = mState.getFloat("speed", 0));
    // Speed is derived from pace, so the speed notifier listens to the pace notifier rather than
    // to the detector.
    mPaceNotifier.addListener(mSpeedNotifier);
    
    mCaloriesNotifier = new CaloriesNotifier(mCaloriesListener, mSettings, mUtils);
    mCaloriesNotifier.setCalories(mCalories = mState.getFloat("calories", 0));
    mStepDetector.addStepListener(mCaloriesNotifier);
    
    // Runs after every notifier exists so each one reloads its settings. If the setting already
    // says running, this switches at once from the walking saver to the running saver.
    reloadSettings();
    
    mTimer = new Timer();  
    // The first save happens after 10 s, then one every 10 s.
    mTimer.schedule(mTimerTask, 10000, 10000); // 十秒执行一次
  }

  @Override
  public void onStart(Intent intent, int startId) {
    LogUtil.i(TAG, "[SERVICE] onStart");
    super.onStart(intent, startId);
  }

  @Override
  public void onDestroy() {
    LogUtil.i(TAG, "[SERVICE] onDestroy");

    mUtils.shutdownTTS();

    // Cancelling stops further scheduled saves; a task that is already running is not interrupted.
    mTimer.cancel();
    
    mNM.cancel(R.string.app_name);

    unregisterDetector();

    saveToSharedPre();

    super.onDestroy();

    mSensorManager.unregisterListener(mStepDetector);
  }
  
  /**
   * Writes the five live counters under the same keys that onCreate reads. apply commits to disk
   * asynchronously.
   */
  private void saveToSharedPre() {
    mStateEditor = mState.edit();
    mStateEditor.putInt("steps", mSteps);
    mStateEditor.putInt("pace", mPace);
    mStateEditor.putFloat("distance", mDistance);
    mStateEditor.putFloat("speed", mSpeed);
    mStateEditor.putFloat("calories", mCalories);
    mStateEditor.apply();
  }

  private void registerDetector() {
    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // Fastest delivery rate, so the detector receives every accelerometer sample the device
    // reports.
    mSensorManager.registerListener(mStepDetector, mSensor,
      SensorManager.SENSOR_DELAY_FASTEST);
  }

  private void unregisterDetector() {
    mSensorManager.unregisterListener(mStepDetector);
  }

  @Override
  public IBinder onBind(Intent intent) {
    LogUtil.i(TAG, "[SERVICE] onBind");
    return mBinder;
  }

  /**
   * onBind returns this binder, so a bound client can call getService and then registerCallback.
   */
  public class StepBinder extends Binder {
    public StepService getService() {
      return StepService.this;
    }
  }

  private final IBinder mBinder = new StepBinder();

  public interface ICallback {
    public void stepsChanged(int value);

    public void paceChanged(int value);

    public void distanceChanged(float value);

    public void speedChanged(float value);

    public void caloriesChanged(float value);
  }

  /**
   * Only one client callback is held. Registering another replaces it, and registering null stops
   * the updates.
   */
  private ICallback mCallback;
  private StepDisplayer mStepDisplayer;
  private PaceNotifier mPaceNotifier;
  private DistanceNotifier mDistanceNotifier;
  private SpeedNotifier mSpeedNotifier;
  private CaloriesNotifier mCaloriesNotifier;

  /**
   * Each listener stores the new value in the service field before forwarding it. The timer and
   * saveToSharedPre therefore always read the latest value.
   */
  private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
    public void stepsChanged(int value) {
      mSteps = value;
      passValue();
    }
    public void passValue() {
      if (mCallback != null) {
        mCallback.stepsChanged(mSteps);
      }
    }
  };

  private PaceNotifier.Listener mPaceListener = new PaceNotifier.Listener() {
    public void paceChanged(int value) {
      mPace = value;
      passValue();
    }
    public void passValue() {
      if (mCallback != null) {
        mCallback.paceChanged(mPace);
      }
    }
  };

  private DistanceNotifier.Listener mDistanceListener = new DistanceNotifier.Listener() {
    public void valueChanged(float value) {
      mDistance = value;
      passValue();
    }
    public void passValue() {
      if (mCallback != null) {
        mCallback.distanceChanged(mDistance);
      }
    }
  };

  private SpeedNotifier.Listener mSpeedListener = new SpeedNotifier.Listener() {
    public void valueChanged(float value) {
      mSpeed = value;
      passValue();
    }
    public void passValue() {
      if (mCallback != null) {
        mCallback.speedChanged(mSpeed);
      }
    }
  };

  private CaloriesNotifier.Listener mCaloriesListener = new CaloriesNotifier.Listener() {
    public void valueChanged(float value) {
      mCalories = value;
      passValue();
    }
    public void passValue() {
      if (mCallback != null) {
        mCallback.caloriesChanged(mCalories);
      }
    }
  };

  /** 走路的存储方式，数据库形式 */
  private WalkingSave mWalkingSave = new WalkingSave() {

    @Override
    public void onStateStart() {
        // A non-null result from the saver's reset becomes the current step count; null leaves
        // mSteps unchanged.
        Integer start = this.reset();
        if (start != null) {
          synchronizedSetStep(start);

          if (mStepDisplayer != null) {
            mStepDisplayer.setSteps(StepService.this.mSteps);
          }
        }
        
        saveToSharedPre();
    }

    @Override
    public void onStateEnd(int end) {
      // Ending the walking state is just one final save of the current record with the given end
      // count.
      this.onTenSeconds(end);
    }

    @Override
    public void onTenSeconds(int end) {
          // The saver's step is cast to WalkingStep. Its end reading is set as text, and calories
          // are recomputed over the whole start-to-end span.
          WalkingStep stp = (WalkingStep) this.getStep();
          stp.setStepEnd(String.valueOf(end));
          stp.setCalorie(getCaloriesForThisTime(stp));
          LogUtil.i(TAG, stp.getId() + "Walking---> id");
          // A null or zero id means the row has not been written yet. The insert returns the row
          // id, which is kept so that later ticks update the same row.
          if (stp.getId() != null && stp.getId() != 0) {
            // 说明已经保存在数据库中
            this.getStepDao().update(stp);
          } else {
            stp.setId(this.getStepDao().insert(stp));
          }
    }

  };
  
  /**
   * Shared by onKilometer and the running saver's distance restore. While it is null, no kilometre
   * row is written.
   */
  private Long runId = null;
  private RunningSave mRunningSave = new RunningSave() {

    @Override
    public void onKilometer(float distance, int KMNum, long time) {
        if (runId != null) {
          // runId and KMNum are concatenated as numbers into the raw WHERE clause to find this
          // run's row for this kilometre.
          List<RunKilometer> lrks = Sahara.getInstance().session.getRunKilometerDao().queryRaw(" WHERE RUN_ID=" + String.valueOf(runId) + " AND KMNUM = " + KMNum) ;
          LogUtil.i("onKilometer ha ha " + String.valueOf(runId), lrks.size());
          // An existing segment accumulates calories and time, while steps and distance take the
          // current totals. For example, a stored 30.0 and 300000 plus mCalories 12.5 and time
          // 60000 give 42.5 and 360000.
          if (lrks != null && lrks.size() != 0) {
            RunKilometer rk = lrks.get(0);
            rk.setCalorie(mCalories + rk.getCalorie());
            rk.setSteps(mSteps);
            rk.setTime(rk.getTime() + time);
            rk.setDistance(String.valueOf(distance));
            this.getRunKilometerDao().update(rk);
          } else {
            RunKilometer rk = new RunKilometer();
            rk.setTime(time);
            rk.setDistance(String.valueOf(distance));
            rk.setSteps(mSteps);
            rk.setCalorie(mCalories);
            rk.setKMNum(KMNum);
            rk.setRunId(StepService.this.runId);
            this.getRunKilometerDao().insert(rk);
          }
        }
        // Each kilometre counts its own calories: the notifier's total restarts too.
        mCaloriesNotifier.setCalories(mCalories = 0);
    }

    @Override
    public void onStateStart() {
        // Distance is cleared and then restored from the run's newest kilometre row, so a resumed
        // run continues from its last recorded distance. With no rows it stays 0.
        mDistance = 0;
        if (mDistanceNotifier != null) {
          mDistanceNotifier.setDistance(mDistance);
        }
        
        LogUtil.i("RunSave = ", mDistance + "------" + String.valueOf(runId));        
        
        // The subquery picks the highest _id among this run's rows. If runId is null, the text
        // "null" is spliced in, the comparison is never true, and no row matches.
        List<RunKilometer> lrks = Sahara.getInstance().session.getRunKilometerDao().queryRaw(" WHERE _id=(SELECT max(_id) FROM RUN_KILOMETER WHERE RUN_ID = " + String.valueOf(runId) + ")");
        LogUtil.i("onStateStart ha ha" + String.valueOf(runId), lrks.size());
        if (lrks.size() != 0) {
          mDistance = Float.valueOf(lrks.get(0).getDistance());
          mDistanceNotifier.setDistance(mDistance);
        }
        
        // As in the walking saver, only a non-null reset value replaces mSteps. Calories restart
        // at zero only in that case.
        Integer start = this.reset();
        if (start != null) {
          synchronizedSetStep(start);

          if (mStepDisplayer != null) {
            mStepDisplayer.setSteps(StepService.this.mSteps);
          }
          if (mCaloriesNotifier != null) {
            mCaloriesNotifier.setCalories(mCalories = 0);
          } 
        }
    }

    @Override
    public void onStateEnd(int end) {
      this.onTenSeconds(end);
    }

    @Override
    public void onTenSeconds(int end) {
          // Same insert-then-update pattern as walking, but the step is cast to RunningStep and
          // priced with the running factor.
          RunningStep stp = (RunningStep) this.getStep();
          stp.setStepEnd(String.valueOf(end));
          stp.setCalorie(getCaloriesForThisTime(stp));
          LogUtil.i(TAG, stp.getId() + "Running---> id");
          LogUtil.i(TAG, "runId = " + String.valueOf(runId));
          if (stp.getId() != null && stp.getId() != 0) {
            // 说明已经保存在数据库中
            this.getStepDao().update(stp);
          } else {
            stp.setId(this.getStepDao().insert(stp));
          }
    }
    
  };

  public void registerCallback(ICallback cb) {
    mCallback = cb;
  }

  public void setDesiredPace(int desiredPace) {
    mDesiredPace = desiredPace;
    if (mPaceNotifier != null) {
      mPaceNotifier.setDesiredPace(mDesiredPace);
    }
  }

  public void setDesiredSpeed(float desiredSpeed) {
    mDesiredSpeed = desiredSpeed;
    if (mSpeedNotifier != null) {
      mSpeedNotifier.setDesiredSpeed(mDesiredSpeed);
    }
  }
  
  public Setting getSettings() {
    return mSettings;
  }
  
  public void reloadSettings()
  {
    mSettings.reloadSettings();

    // Holds the same lock as the timer task. Walk to run closes the walking record at the current
    // count and starts the running state; run to walk does the reverse. Updating lastIsRunning
    // means only one branch fires per flip.
    synchronized (this) {
      if (!lastIsRunning && mSettings.isRunning()) {
        mWalkingSave.onStateEnd(mSteps);
        mRunningSave.onStateStart();
        lastIsRunning = true;
      }
      if (lastIsRunning && !mSettings.isRunning()) {
        mRunningSave.onStateEnd(mSteps);
        mWalkingSave.onStateStart();
        lastIsRunning = false;
      }
    }
    
    
    if (mStepDetector != null) {
      // The detector threshold follows the current setting on every reload.
      mStepDetector.setSensitivity(Float.valueOf(mSettings.getSensitivity()));
    }

    if (mStepDisplayer != null) {
      mStepDisplayer.reloadSettings();
    }
    if (mPaceNotifier != null) {
      mPaceNotifier.reloadSettings();
    }
    if (mDistanceNotifier != null) {
      mDistanceNotifier.reloadSettings();
    }
    if (mSpeedNotifier != null) {
      mSpeedNotifier.reloadSettings();
    }
    if (mCaloriesNotifier != null) {
      mCaloriesNotifier.reloadSettings();
    }
  }

  /**
   * Zeroes the notifiers only. The service fields and the database rows are not set here.
   */
  public void resetValues() {
    mStepDisplayer.setSteps(0);
    mPaceNotifier.setPace(0);
    mDistanceNotifier.setDistance(0);
    mSpeedNotifier.setSpeed(0);
    mCaloriesNotifier.setCalories(0);
  }

  /**
   * Needs to be set before a run for onKilometer and the distance restore to find that run's rows.
   * This setter does not write the preference that onCreate reads.
   */
  public void setRunId(Long runId) {
    this.runId = runId;
  }
  
  public Long getRunId() {
    return this.runId;
  }
  
  public RunningSave getRunningSave() {
    return this.mRunningSave;
  }
  
  /**
   * Uses the service lock, the same one held by the timer task and reloadSettings.
   */
  private synchronized void synchronizedSetStep(Integer steps) {
    this.mSteps = steps;
  }
  
  private double getCaloriesForThisTime(RunningStep step) {
    int end = Integer.valueOf(step.getStepEnd());
    int start = Integer.valueOf(step.getStepStart());
    // Calories = body weight × factor × step length × steps / 100000. For example, weight 70, step
    // length 80 and 1000 steps give 70 × 1.02784823 × 80 × 1000 / 100000 ≈ 57.56.
    return mSettings.getBodyWeight() * METRIC_RUNNING_FACTOR * mSettings.getStepLength() * (end - start) / 100000.0;
  }

  private double getCaloriesForThisTime(WalkingStep step) {
    int end = Integer.valueOf(step.getStepEnd());
    int start = Integer.valueOf(step.getStepStart());
    // Same formula with the walking factor: the same numbers give 70 × 0.708 × 80 × 1000 / 100000
    // ≈ 39.65.
    return mSettings.getBodyWeight() * METRIC_WALKING_FACTOR * mSettings.getStepLength() * (end - start) / 100000.0;
  }

}
