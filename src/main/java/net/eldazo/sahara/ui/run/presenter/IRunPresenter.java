/*
 * Contract between the run screen and its presenter: the view binds to the run service, registers
 * listeners once connected, drives start, pause, resume and stop, skips tracks, collects music and
 * saves the finished run.
 */
package net.eldazo.sahara.ui.run.presenter;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.eldazo.lib.presenter.IPresenter;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnDistanceChangeListener;
import net.eldazo.sahara.service.OnMusicStateChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;

public interface IRunPresenter extends IPresenter {

    void startRun();

    void pauseRun();

    void replay();

    void stopRun();

    void setMusicList(List<Music> musicList);

    void bindRunService(Context context);

    void unBindRunService(Context context);

    boolean isPlaying();

    void setPlaying(boolean playing);

    void next();

    void addOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener);

    void addOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener);

    void addOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener);

    void setOnServiceConnectedListener(OnServiceConnectedListener onServiceConnectedListener);

    /**
     * Renders an elapsed time as HH:mm:ss text for display; format renders a float with two
     * decimals.
     */
    String getTimeFormat(long time);

    String format(float v);

    Music getCurrentPlayMusic();

    void downloadTone();

    void setTone();

    /**
     * Handlers for the two run-screen buttons, whose meaning depends on whether the run is
     * currently active.
     */
    public void onLeftButtonClick(View view);

    public void onRightButtonClick(View view);

    void collectMusic();

    void unCollectMusic();

    void stopAndSave();
}
