/*
 * Bound service owning one MusicPlayer; clients reach it through MusicBinder, set the list, then
 * call start, pause, replay or stop. It relays player events to OnMusicPlayChangeListeners as list
 * indexes. While playing, a Timer ticks about once a second, reading position and total on its own
 * thread and posting them through a main-thread Handler to OnTimeChangeListeners.
 */
package net.eldazo.sahara.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.player.MusicPlayer;
import net.eldazo.sahara.player.OnMusicPlayingListener;

public class MusicService extends Service implements OnMusicPlayingListener,TimerCtrl {

    private MusicPlayer mMusicPlayer;

    private final IBinder mBinder = new MusicBinder();

    private List<Music> musicList;

    private List<OnMusicPlayChangeListener> onMusicPlayChangeListeners;

    private List<OnTimeChangeListener> onTimeChangeListeners;

    private Timer mTimer;

    private Music currentPlayMusic;

    /**
     * [0] last timer start, [1] last tick or pause moment, [2] accumulated elapsed ms; all start
     * at 0.
     */
    private long [] times;

    /**
     * Restarting the timer aligns its first tick to what was left of the second at pause.
     */
    public void replay(){
        mMusicPlayer.replay();
        startTimer();
    }

    public Music getCurrentPlayMusic() {
        return currentPlayMusic;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every public method relies on times and mMusicPlayer, so onCreate must have run first.
        times = new long[3];
        mMusicPlayer = new MusicPlayer(this);
        mMusicPlayer.setOnMusicPlayingListener(this);
    }

    @Override
    public void onMusicStart(Music music) {
        // The track is stored before relaying; indexOf finds it because the player was given this
        // same list.
        currentPlayMusic = music;
        if (onMusicPlayChangeListeners != null) {
            for (OnMusicPlayChangeListener l : onMusicPlayChangeListeners) {
                l.onMusicStart(musicList.indexOf(music));
            }
        }

    }

    @Override
    public void onMusicPause(Music music,long endTime) {
        if (onMusicPlayChangeListeners != null) {
            for (OnMusicPlayChangeListener l : onMusicPlayChangeListeners) {
                l.onMusicPause(musicList.indexOf(music));
            }
        }
    }

    @Override
    public void onMusicStop(Music music,long endTime) {
        if (onMusicPlayChangeListeners != null) {
            for (OnMusicPlayChangeListener l : onMusicPlayChangeListeners) {
                l.onMusicStop(musicList.indexOf(music));
            }
        }
    }

    @Override
    public void onMusicReplay(Music music,long endTime) {
        if (onMusicPlayChangeListeners != null) {
            for (OnMusicPlayChangeListener l : onMusicPlayChangeListeners) {
                l.onMusicReplay(musicList.indexOf(music));
            }
        }
    }

    /**
     * Duplicates are allowed and are called once per entry; each remove takes out one entry.
     */
    public void addOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener){
        if (onTimeChangeListeners == null)
            onTimeChangeListeners = new ArrayList<>();
        onTimeChangeListeners.add(onTimeChangeListener);
    }

    public void unOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener){
        if (onTimeChangeListeners != null && onTimeChangeListeners.contains(onTimeChangeListener))
            onTimeChangeListeners.remove(onTimeChangeListener);
    }

    public void addOnMusicPlayChangeListener(OnMusicPlayChangeListener onMusicStateChangeListener){
        if (onMusicPlayChangeListeners == null)
            onMusicPlayChangeListeners = new ArrayList<>();
        onMusicPlayChangeListeners.add(onMusicStateChangeListener);
    }

    public void unOnMusicPlayChangeListener(OnMusicPlayChangeListener onMusicStateChangeListener){
        if (onMusicPlayChangeListeners != null && onMusicPlayChangeListeners.contains(onMusicStateChangeListener))
            onMusicPlayChangeListeners.remove(onMusicStateChangeListener);
    }

    /**
     * start(0) sets the id to -1, and next() makes it 0.
     */
    public void start(int position){
        // next() advances the id by one, so step back first
        mMusicPlayer.setCurrentPlayId(position-1);
        mMusicPlayer.next();
        startTimer();
    }

    public void pause(){
        mMusicPlayer.pause();
        pauseTimer();
    }

    /**
     * stop marks STOP so timer reads return 0, the timer then folds its last span into times[2],
     * and cancel finally releases the players.
     */
    public void stop(){
        mMusicPlayer.stop();
        stopTimer();
        mMusicPlayer.cancel();
    }

    /**
     * The timer is left as it is, since the track change keeps playback running.
     */
    public void next(){
        mMusicPlayer.next();
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
        mMusicPlayer.setMusicList(this.musicList);
    }

    public boolean isPlaying(){
        return mMusicPlayer.isPlaying();
    }


    public class MusicBinder extends Binder {
        public MusicService getService(){
            return MusicService.this;
        }
    }

    /**
     * Created on the thread that builds the service, so listeners run there; what 1 carries
     * position in arg1 and total in arg2, in ms.
     */
    private Handler timerHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1)
                if (onTimeChangeListeners != null) {
                    for (OnTimeChangeListener l : onTimeChangeListeners) {
                        l.musicPlayedTime(msg.arg1,msg.arg2);
                    }
                }
        }
    };

    @Override
    public void startTimer() {
        // The first tick waits for the rest of the current second: started at 10,000 and paused at
        // 12,300 gives 300 % 1000, so temp is 700 and the first tick comes after 705 ms. With all
        // times at 0, temp is 1000.
        long temp = 1000 - (times[1] - times[0]) % 1000;
        // 每隔1000 ms的时计数器记录自增
        times[0] = System.currentTimeMillis();
        // Cancelling the old Timer keeps a single ticking task.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new RunTimerTask(), 5 + temp, 1000);
    }

    @Override
    public void stopTimer() {
        // Adds the span up to the last tick, not up to now, to the total.
        times[2] = times[1] - times[0] + times[2];
        if (mTimer != null)
            mTimer.cancel();
    }

    @Override
    public void pauseTimer() {
        // Records the pause moment, which also sets the first-tick delay on the next startTimer.
        times[1] = System.currentTimeMillis();
        times[2] = times[1] - times[0] + times[2];
        if (mTimer != null)
            mTimer.cancel();
    }

    private class RunTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's thread; a failed read is swallowed and the message is still sent
            // with whatever was filled in.
            times[1] = System.currentTimeMillis();
            if (onTimeChangeListeners != null) {
                Message message = timerHander.obtainMessage();
                message.what = 1;
                try {
                    message.arg1 = mMusicPlayer.getCurrentPosition();
                    message.arg2 = mMusicPlayer.getTotal();
                } catch (Exception e) {
                }
                timerHander.sendMessage(message);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback and the timer and releases both players before the service goes.
        stop();
        super.onDestroy();
    }
}
