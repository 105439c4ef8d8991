/*
 * Start, pause and stop controls for a timer; the run service implements them.
 */
package net.eldazo.sahara.service;

public interface TimerCtrl {

    public void startTimer();

    public void stopTimer();

    public void pauseTimer();
}
