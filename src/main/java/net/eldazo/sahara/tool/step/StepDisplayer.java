/*
 * Holds a step total that grows by one on each onStep or is overwritten by setSteps; every change,
 * and every reloadSettings or passValue call, is sent to all listeners added through addListener.
 */
package net.eldazo.sahara.tool.step;

import java.util.ArrayList;

import net.eldazo.sahara.entity.Setting;

/**
 * Keeps the step count and hands it to its listeners on every step.
 */
public class StepDisplayer implements StepListener {

  private int mCount = 0;
  private ArrayList<Listener> mListeners = new ArrayList<Listener>();

  public StepDisplayer(Setting settings, Utils utils) {
  }

  /**
   * Replaces the count, for example with a stored day total, so later steps continue from it.
   */
  public void setSteps(int steps) {
    mCount = steps;
    notifyListener();
  }

  /**
   * One call per detected step; listeners are told after each increment.
   */
  public void onStep() {
    mCount++;
    notifyListener();
  }

  public void reloadSettings() {
    notifyListener();
  }

  public void passValue() {
    notifyListener();
  }

  public interface Listener {
    public void stepsChanged(int value);

    public void passValue();
  }

  public void addListener(Listener l) {
    mListeners.add(l);
  }

  private void notifyListener() {
    for (Listener listener : mListeners) {
      listener.stepsChanged(mCount);
    }
  }
}
