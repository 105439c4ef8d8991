/*
 * Listens to PaceNotifier and turns each pace into a speed in km/h for its single listener;
 * setSpeed, reloadSettings and passValue re-send the stored speed without recomputing it.
 */
package net.eldazo.sahara.tool.step;

import net.eldazo.sahara.entity.Setting;

/**
 * Speed in km/h from the pace (steps per minute) and the step length (cm).
 */
public class SpeedNotifier implements PaceNotifier.Listener {

  public interface Listener {
    public void valueChanged(float value);

    public void passValue();
  }

  private Listener mListener;
  private Setting mSettings;
  private float mSpeed = 0;
  private float mDesiredSpeed;

  public SpeedNotifier(Listener listener, Setting settings, Utils utils) {
    mListener = listener;
    mSettings = settings;
  }

  public void setSpeed(float speed) {
    mSpeed = speed;
    notifyListener();
  }

  public void setDesiredSpeed(float desiredSpeed) {
    mDesiredSpeed = desiredSpeed;
  }

  public void reloadSettings() {
    notifyListener();
  }

  public void paceChanged(int value) {
    // Steps per minute × cm per step × 60 minutes, divided by 100000 cm per km: 120 steps/min at
    // 70 cm gives 120 × 70 × 60 / 100000 = 5.04 km/h.
    mSpeed = value * mSettings.getStepLength() * 60 / 100000f;
    notifyListener();
  }

  public void passValue() {
    notifyListener();
  }

  private void notifyListener() {
    mListener.valueChanged(mSpeed);
  }
}
