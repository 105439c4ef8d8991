/*
 * Contract the play screen uses to bind and unbind the music service and to add or remove its time
 * and play-state listeners. It also issues start, next, pause and stop, and handles the two
 * playback buttons. The caller keeps a playing flag up to date through setPlaying, and isPlaying
 * reads it back. Add and un calls are meant to come in pairs for each listener.
 */
package net.eldazo.sahara.ui.play.presenter;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.eldazo.lib.presenter.IPresenter;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnMusicPlayChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.ui.run.presenter.OnServiceConnectedListener;

public interface IPlayPresenter extends IPresenter{
    void bindMusicService(Context context);

    void unBindMusicService(Context mActivity);

    void addOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener);

    void addOnMusicPlayChangeListener(OnMusicPlayChangeListener onMusicStateChangeListener);

    boolean isPlaying();

    void setPlaying(boolean playing);

    void setMusicList(List<Music> musicList);

    void start(int musicPosition);

    void next();

    void pause();

    void stop();

    void onLeftButtonClick(View v);

    void onRightButtonClick(View v);

    Music getCurrentPlayMusic();

    void unOnTimeChangeListener(OnTimeChangeListener mActivity);

    void unOnMusicPlayChangeListener(OnMusicPlayChangeListener mActivity);

    List<Music> getMusicList();

    void setOnServiceConnectedListener(OnServiceConnectedListener onServiceConnectedListener);
}
