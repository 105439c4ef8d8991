/*
 * Playback state callbacks keyed by the Music object itself: start, pause, stop and replay.
 */
package net.eldazo.sahara.service;

import net.eldazo.sahara.player.Music;

public interface OnMusicStateChangeListener {

    void onMusicStateStart(Music music);

    void onMusicStatePause(Music music);

    void onMusicStateStop(Music music);

    void onMusicStateReplay(Music music);
}
