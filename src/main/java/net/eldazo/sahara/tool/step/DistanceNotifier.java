/*
 * Keeps a running distance total in km, fed by onStep and replaceable through setDistance; every
 * change, and every reloadSettings or passValue call, pushes the current total to the single
 * listener as a float.
 */
package net.eldazo.sahara.tool.step;

import net.eldazo.sahara.entity.Setting;

/**
 * Distance in km: each step adds the step length (cm).
 */
public class DistanceNotifier implements StepListener {

  public interface Listener {
    public void valueChanged(float value);

    public void passValue();
  }

  private Listener mListener;
  private Setting mSettings;
  /**
   * Kept as a double so thousands of tiny per-step increments do not lose precision; it is cast to
   * float only when handed to the listener.
   */
  private double mDistance = 0;

  public DistanceNotifier(Listener listener, Setting settings, Utils utils) {
    mListener = listener;
    mSettings = settings;
  }

  /**
   * Replaces the running total, for example with a value restored from storage, and reports it at
   * once.
   */
  public void setDistance(float distance) {
    mDistance = distance;
    notifyListener();
  }

  public void reloadSettings() {
    notifyListener();
  }

  public void onStep() {
    // Converts centimetres to kilometres: a 70 cm step adds 70 / 100000 = 0.0007 km.
    mDistance += mSettings.getStepLength() / 100000.0;
    notifyListener();
  }

  public void passValue() {
    notifyListener();
  }

  private void notifyListener() {
    mListener.valueChanged((float) mDistance);
  }
}
