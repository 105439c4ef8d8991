package net.eldazo.sahara.tool.step;

import net.eldazo.sahara.entity.Setting;

/**
 * Calories burnt, per step as StepService rates its step rows: body weight (lb) x factor x step
 * length (cm) / 100000, with the running factor while running.
 */
public class CaloriesNotifier implements StepListener {

  private static final double RUNNING_FACTOR = 1.02784823;
  private static final double WALKING_FACTOR = 0.708;

  public interface Listener {
    public void valueChanged(float value);

    public void passValue();
  }

  private Listener mListener;
  private Setting mSettings;
  private double mCalories = 0;

  public CaloriesNotifier(Listener listener, Setting settings, Utils utils) {
    mListener = listener;
    mSettings = settings;
  }

  public void setCalories(float calories) {
    mCalories = calories;
    notifyListener();
  }

  public void reloadSettings() {
    notifyListener();
  }

  public void onStep() {
    double factor = mSettings.isRunning() ? RUNNING_FACTOR : WALKING_FACTOR;
    mCalories += mSettings.getBodyWeight() * factor * mSettings.getStepLength() / 100000.0;
    notifyListener();
  }

  public void passValue() {
    notifyListener();
  }

  private void notifyListener() {
    mListener.valueChanged((float) mCalories);
  }
}
