/*
 * Time callbacks; MusicService calls musicPlayedTime on each timer tick with position and
 * duration.
 */
package net.eldazo.sahara.service;

public interface OnTimeChangeListener {

    void onTimeChange(long time);

    void musicPlayedTime(int time,int total);
}
