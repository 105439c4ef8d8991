/*
 * Presenter that binds to MusicService, keeps the service instance taken from the binder, and
 * forwards commands, list changes and listener registration to it. The view sets isPlaying through
 * setPlaying from playback callbacks, and the left button reads that flag to choose between pause
 * and replay. Callers set the connection listener, bind, wait for that listener, use the service,
 * then unbind with the same connection object.
 */
package net.eldazo.sahara.ui.play.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import java.util.List;

import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.MusicService;
import net.eldazo.sahara.service.OnMusicPlayChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.ui.play.view.IPlayView;
import net.eldazo.sahara.ui.run.presenter.OnServiceConnectedListener;

public class PlayPresenterImpl extends PresenterImp<API, IPlayView> implements IPlayPresenter  {
    /**
     * Null until the connection callback runs and after the connection is lost. Most forwarding
     * methods dereference it without a check, so they need a live connection.
     */
    private MusicService mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works when the service returns its own MusicBinder, so the service
            // must run in-process.
            mService = ((MusicService.MusicBinder) service).getService();
            // Optional. It must be set before binding, or the first connection notice goes
            // nowhere.
            if(onServiceConnectedListener!=null){
                onServiceConnectedListener.onServiceConnected();
            }
        }
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service's process is lost, not on unbindService, so
            // mService is still set after unBindMusicService.
            mService = null;
        }
    };
    private OnServiceConnectedListener onServiceConnectedListener;

    /**
     * Written only by setPlaying; this class never reads play state from the service itself.
     */
    private boolean isPlaying;

    public PlayPresenterImpl(IPlayView iView) {
        super(iView);
    }

    @Override
    public void setOnServiceConnectedListener(OnServiceConnectedListener onServiceConnectedListener) {
        this.onServiceConnectedListener=onServiceConnectedListener;
    }

    @Override
    public void bindMusicService(Context context) {
        Intent i = new Intent(context, MusicService.class);
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unBindMusicService(Context mActivity) {
        // Must follow a bindService made with this same mConnection.
        mActivity.unbindService(mConnection);
    }

    @Override
    public void addOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        // Before connection, the listener is dropped rather than queued, so callers add listeners
        // in the connection callback.
        if (mService != null) {
            mService.addOnTimeChangeListener(onTimeChangeListener);
        }
    }

    @Override
    public void addOnMusicPlayChangeListener(OnMusicPlayChangeListener onMusicStateChangeListener) {
        if (mService != null) {
            mService.addOnMusicPlayChangeListener(onMusicStateChangeListener);
        }
    }

    @Override
    public void setMusicList(List<Music> musicList) {
        // A list handed in replaces the service's list, so the view's positions index the list
        // that plays. Without one (null) the service keeps its list.
        if (musicList != null) {
            mService.setMusicList(musicList);
        }
    }

    @Override
    public void start(int musicPositon) {
        // -1 is the value the view passes when it has no position; any other value goes to the
        // service unchecked.
        if (musicPositon != -1) {
            mService.start(musicPositon);
        }
    }

    @Override
    public void  next() {
        mService.next();
    }

    @Override
    public void pause() {
        mService.pause();
    }

    @Override
    public void stop() {
        mService.stop();
    }

    @Override
    public void onLeftButtonClick(View v) {
        //暂停或继续播放
        if(isPlaying){
            pause();
            iView.onPauseChangeButtonImg();
        }else{
            replay();
            iView.onStartChangeButtonImg();
        }
    }

    private void replay() {
        mService.replay();
    }

    @Override
    public void onRightButtonClick(View v) {
        //下一首
        next();
    }

    @Override
    public Music getCurrentPlayMusic() {
        return mService.getCurrentPlayMusic();
    }

    @Override
    public void unOnTimeChangeListener(OnTimeChangeListener mActivity) {
        // Unlike the add methods, the un-methods have no null check, so they are called while
        // still bound.
        mService.unOnTimeChangeListener(mActivity);
    }

    @Override
    public void unOnMusicPlayChangeListener(OnMusicPlayChangeListener onMusicStateChangeListener) {
        mService.unOnMusicPlayChangeListener(onMusicStateChangeListener);
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public List<Music> getMusicList() {
        return mService.getMusicList();
    }
}
