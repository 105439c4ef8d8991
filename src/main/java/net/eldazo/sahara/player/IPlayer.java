/*
 * Playback contract: takes a Music list, steps through it, reports events to a listener and
 * exposes position and duration.
 */
package net.eldazo.sahara.player;

import java.util.List;

public interface IPlayer {

    void setMusicList(List<Music> datas);

    void next();

    void cancel();

    void setOnMusicPlayingListener(OnMusicPlayingListener musicPlayingListener);

    void pause();

    void replay();

    int getCurrentPosition();

    boolean isPlaying();

    int getTotal();

    void stop();
}
