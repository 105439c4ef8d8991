/*
 * Callback contract for step events: one call per step, plus passValue.
 */
package net.eldazo.sahara.tool.step;

public interface StepListener {
  public void onStep();
  
  public void passValue();
}
