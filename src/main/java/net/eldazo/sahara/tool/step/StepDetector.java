package net.eldazo.sahara.tool.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Counts a step each time the acceleration rises above gravity by the limit and falls back below
 * gravity, with at least 250 ms between two steps.
 */
public class StepDetector implements SensorEventListener {

  private static final long MIN_STEP_NANOS = 250000000L;

  private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();
  /** m/s² above gravity a peak must reach; sensitivity 10 gives 2. */
  private float mLimit = 2f;
  private boolean mAbove;
  private long mLastStep;

  public void addStepListener(StepListener listener) {
    mStepListeners.add(listener);
  }

  public void setSensitivity(float sensitivity) {
    mLimit = 20f / sensitivity;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    float x = event.values[0], y = event.values[1], z = event.values[2];
    double force = Math.sqrt(x * x + y * y + z * z);
    if (!mAbove && force > SensorManager.GRAVITY_EARTH + mLimit) {
      mAbove = true;
      if (mLastStep == 0 || event.timestamp - mLastStep >= MIN_STEP_NANOS) {
        mLastStep = event.timestamp;
        for (StepListener listener : mStepListeners) {
          listener.onStep();
        }
      }
    } else if (mAbove && force < SensorManager.GRAVITY_EARTH) {
      mAbove = false;
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
