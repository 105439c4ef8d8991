/*
 * Derives pace from step timestamps kept in a ten-slot ring buffer. Each onStep stores the current
 * time and, once at least two steps have been seen, recomputes the pace and sends it to every
 * listener added with addListener. setPace, reloadSettings and passValue re-send the stored pace
 * without recomputing it.
 */
package net.eldazo.sahara.tool.step;

import android.os.SystemClock;

import java.util.ArrayList;

import net.eldazo.sahara.entity.Setting;

/**
 * Pace in steps per minute, from the time of the last ten steps.
 */
public class PaceNotifier implements StepListener {

  private static final int STEPS = 10;

  private ArrayList<Listener> mListeners = new ArrayList<Listener>();
  /**
   * Ring buffer of elapsedRealtime millisecond values, indexed by mTimeCount modulo STEPS.
   */
  private long[] mTimes = new long[STEPS];
  /**
   * Total steps seen, so it also tells whether the ring buffer has filled.
   */
  private int mTimeCount = 0;
  private int mPace = 0;
  private int mDesiredPace;

  public PaceNotifier(Setting settings, Utils utils) {
  }

  public void setPace(int pace) {
    mPace = pace;
    notifyListener();
  }

  public void setDesiredPace(int desiredPace) {
    mDesiredPace = desiredPace;
  }

  public void reloadSettings() {
    notifyListener();
  }

  public void onStep() {
    long now = SystemClock.elapsedRealtime();
    // The oldest kept time is overwritten, so mTimes holds the last STEPS step times.
    int last = mTimeCount % STEPS;
    // Before ten steps, the span is measured from the first step ever stored in slot 0; after
    // that, the slot about to be overwritten holds the time from exactly ten steps ago.
    long oldest = mTimeCount >= STEPS ? mTimes[last] : mTimes[0];
    // Number of intervals between oldest and now: on the third step mTimeCount is 2, so two
    // intervals lie between the first step and this one.
    int steps = mTimeCount >= STEPS ? STEPS : mTimeCount;
    mTimes[last] = now;
    mTimeCount++;
    // The first step has no interval, and a non-increasing clock would divide by zero, so in both
    // cases the pace keeps its old value and listeners are not told.
    if (steps > 0 && now > oldest) {
      // Steps per minute: ten steps spread over 5000 ms give 60000 × 10 / 5000 = 120.
      mPace = (int) (60000L * steps / (now - oldest));
      notifyListener();
    }
  }

  public void passValue() {
    notifyListener();
  }

  public interface Listener {
    public void paceChanged(int value);

    public void passValue();
  }

  public void addListener(Listener l) {
    mListeners.add(l);
  }

  /**
   * Listeners are called in the order they were added.
   */
  private void notifyListener() {
    for (Listener listener : mListeners) {
      listener.paceChanged(mPace);
    }
  }
}
