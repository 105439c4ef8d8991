/*
 * MusicPlayer's event callbacks; the long is the position from getCurrentPosition.
 */
package net.eldazo.sahara.player;

public interface OnMusicPlayingListener {

    void onMusicStart(Music music);

    void onMusicPause(Music music,long endTime);

    void onMusicStop(Music music,long endTime);

    void onMusicReplay(Music music,long endTime);

}
