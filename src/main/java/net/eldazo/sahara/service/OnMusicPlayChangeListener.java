/*
 * MusicService's playback callbacks, giving the track's index in its list.
 */
package net.eldazo.sahara.service;

public interface OnMusicPlayChangeListener {

    void onMusicStart(int position);

    void onMusicPause(int position);

    void onMusicStop(int position);

    void onMusicReplay(int position);
}
