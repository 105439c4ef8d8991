/*
 * Runs a workout as a bound Android service. Starting it turns on location fixes every five
 * seconds, music playback and a one-second timer, and pausing turns all three off together. Each
 * location fix adds the straight-line step from the previous point to a running total in
 * kilometres. It saves the run, whole-kilometre splits and raw GPS points to the database and
 * tells distance listeners. Player callbacks record each track's start and end distance and played
 * time in its own database row. Audio focus changes pause the run and resume it.
 */
package net.eldazo.sahara.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.GPSDao;
import net.eldazo.sahara.db.MusicDao;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.db.RunDao;
import net.eldazo.sahara.db.RunNum;
import net.eldazo.sahara.db.RunNumDao;
import net.eldazo.sahara.player.IPlayer;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.player.MusicPlayer;
import net.eldazo.sahara.player.OnMusicPlayingListener;
import net.eldazo.sahara.tool.Calculator;

/**
 * 跑步服务
 */
public class RunService extends Service implements OnMusicPlayingListener, AMapLocationListener,TimerCtrl,AudioManager.OnAudioFocusChangeListener {

    /**
     * Database session taken from the application singleton in onCreate; every DAO used here comes
     * from it.
     */
    private DaoSession session;

    /**
     * Handed to every bound client, whose getService call then reaches this instance directly.
     */
    private final IBinder mBinder = new RunBinder();

    /**
     * 开始时刻  结束时刻  已保存的时间
     */
    private long[] times;

    /*
     * 播放列表
     */
    private List<Music> musicList;
    private Music currentPlayMusic;
    /**
     * Database id of the row inserted for the playing track; 0 means no row is open, so
     * onMusicPause skips the update.
     */
    private long currentPlayMusicFromDBID;
    /**
     * Moment of the last accepted location fix, or of starting the run; each timer tick compares
     * it with now to spot a stalled location client.
     */
    private long lastLocationTime;

    /**
     * This list and the two below stay null until the first listener is added, which is why every
     * notify loop checks for null first.
     */
    private List<OnTimeChangeListener> onTimeChangeListeners;

    private List<OnMusicStateChangeListener> onMusicStateChangeListeners;

    private List<OnDistanceChangeListener> mOnDistanceChangeListeners;

    private Timer mTimer;

    /**
     * 当前跑步距离
     */
    private float currentRunDistance;

    /**
     * 已完成的整公里数
     */
    private int runNum;

    private AMapLocationClient aMapLocationClient;

    /**
     * Every accepted fix in order; the last element is the base for the next distance step, and
     * the whole list goes to the location listener.
     */
    private LinkedList<LatLng> mLatLngs;

    private IPlayer mMusicPlayer;

    private OnLocationChangeListener onLocationChangeListener;

    private AudioManager mAudioManager;

    /**
     * Start, pause and replay only act on a real change of this flag, so repeated calls do not
     * restart location, music or timer.
     */
    private boolean isRunning;

    /**
     * True when the run was paused by a transient audio focus loss rather than by the user.
     */
    private boolean pausedByFocus;


    /**
     * Stopping and starting the client again is used to recover when fixes stop arriving; it does
     * nothing once onDestroy has nulled the client.
     */
    private void restartLocationServer() {
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.startLocation();
        }
    }

    /**
     * Built together with the service object on the main thread, so it uses that thread's looper;
     * ticks from the timer thread are posted here so listeners run on the main thread.
     */
    private Handler timerHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (onTimeChangeListeners != null) {
                    for (OnTimeChangeListener l : onTimeChangeListeners) {
                        l.onTimeChange(getRunedTime());
                        l.musicPlayedTime(msg.arg1, msg.arg2);
                    }
                    // If more than 60 000 ms have passed since the last fix, for example 61 000,
                    // the client is restarted and the clock reset, so a restart happens at most
                    // once a minute. This check only runs while time listeners exist.
                    long t = System.currentTimeMillis() - lastLocationTime;

                    if (t > 60000) {
                        lastLocationTime = System.currentTimeMillis();
                        restartLocationServer();
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = Sahara.getInstance().session;
        mMusicPlayer = new MusicPlayer(this);
        mMusicPlayer.setOnMusicPlayingListener(this);
        aMapLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
//设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位间隔,单位毫秒
        option.setInterval(5*1000);
        // Only coordinates and speed are read from fixes, so no address lookup is needed.
        option.setNeedAddress(false);

        aMapLocationClient.setLocationOption(option);
        aMapLocationClient.setLocationListener(this);

        // All zeros at first: start of the current timed segment, last tick or pause moment, and
        // time banked from earlier segments, in milliseconds.
        times = new long[3];

        // This timer is never scheduled; startTimer cancels it and replaces it.
        mTimer = new Timer("RunTimer");

        // Focus is requested once for the life of the service and given back in onDestroy; changes
        // arrive in onAudioFocusChange.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 请求音频焦点
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        mLatLngs = new LinkedList<>();
        resetService();
    }

    /**
     * 重置服务
     */
    private void resetService() {
    }

    @Override
    public void onDestroy() {
        // The listener is removed and the client destroyed before nulling it, so no later fix
        // reaches this service.
        aMapLocationClient.unRegisterLocationListener(this);
        aMapLocationClient.stopLocation();
        aMapLocationClient.onDestroy();
        aMapLocationClient = null;
        mMusicPlayer.cancel();
        mMusicPlayer = null;
        mTimer.cancel();
        // 放弃音频处理权
        mAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    @Override
    public void onMusicStart(Music music) {
        currentPlayMusic = music;
        MusicDao musicDao = session.getMusicDao();
        // The new row starts with played time 0 and both start and end at the current distance;
        // onMusicPause later fills in the played time and end distance.
        net.eldazo.sahara.db.Music dbMusic = new net.eldazo.sahara.db.Music(null, 0l,currentRunDistance,currentRunDistance, music.contentId, music.songPic, music.songName, music.singerName, Boolean.valueOf(music.like));
        // The id returned by insert is kept so later pause and stop callbacks update this same
        // row.
        currentPlayMusicFromDBID = musicDao.insert(dbMusic);
        if (onMusicStateChangeListeners != null) {
            for (OnMusicStateChangeListener l : onMusicStateChangeListeners) {
                l.onMusicStateStart(music);
            }
        }
    }

    @Override
    public void onMusicPause(Music music, long currentTime) {
        if(currentPlayMusicFromDBID != 0){
            MusicDao musicDao = session.getMusicDao();
            net.eldazo.sahara.db.Music m = musicDao.queryBuilder().where(MusicDao.Properties.Id.eq(currentPlayMusicFromDBID)).build().unique();
            if(m != null){
                m.setTime(currentTime);
                m.setEnd(currentRunDistance);
                m.setLike(Boolean.valueOf(music.like));
                musicDao.update(m);
            }
        }
        if (onMusicStateChangeListeners != null) {
            for (OnMusicStateChangeListener l : onMusicStateChangeListeners) {
                l.onMusicStatePause(music);
            }
        }
    }

    @Override
    public void onMusicStop(Music music, long currentTime) {
        // Saves the final time and distance through the pause path first, which also tells pause
        // listeners. Clearing the id afterwards stops later pauses from rewriting the closed row.
        onMusicPause(music,currentTime);
        currentPlayMusicFromDBID = 0l;
        if (onMusicStateChangeListeners != null) {
            for (OnMusicStateChangeListener l : onMusicStateChangeListeners) {
                l.onMusicStateStop(music);
            }
        }
    }

    @Override
    public void onMusicReplay(Music music, long currentTime) {
        if (onMusicStateChangeListeners != null) {
            for (OnMusicStateChangeListener l : onMusicStateChangeListeners) {
                l.onMusicStateReplay(music);
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            double lat = aMapLocation.getLatitude();
            double lng = aMapLocation.getLongitude();

            // A fix with either coordinate at 0 is dropped entirely. It is not counted, not
            // stored, and does not refresh the watchdog clock.
            if(lat == 0 || lng == 0){
                return;
            }
            LogUtil.i("定位", "lat = " + lat + "  lng = " + lng);

            LatLng currentLatLng = new LatLng(lat, lng);
            // The first accepted fix only seeds the path; a distance step needs two points.
            if (mLatLngs.size() != 0) {
                LatLng beforeLatLng = mLatLngs.getLast();

                //计算新位置与上一位置的距离，单位公里
                float distance = AMapUtils.calculateLineDistance(beforeLatLng, currentLatLng) / 1000;
                // calculateLineDistance gives metres, and dividing by 1000 makes kilometres, so a
                // 250 m step adds 0.25.
                currentRunDistance += distance;

                RunDao runDao = session.getRunDao();
                // Only one run row is kept current: the first loaded row is overwritten on each
                // fix, or a row is created when the table is empty.
                if (runDao.count() != 0) {
                    List<Run> runs = runDao.loadAll();
                    Run r = runs.get(0);
                    r.setDistance(currentRunDistance);
                    r.setTime(getRunedTime());
                    runDao.update(r);
                } else {
                    Run r = new Run(null, currentRunDistance, getRunedTime());
                    runDao.insert(r);
                }

                // A split is saved once the distance passes one kilometre beyond the last counted
                // one. For example, runNum 1 and distance 2.05 gives 1.05 > 1, so runNum becomes 2
                // with the current elapsed time. At most one split is added per fix.
                if (currentRunDistance - 1 > runNum) {
                    runNum++;
                    RunNumDao runNumDao = session.getRunNumDao();
                    RunNum rn = new RunNum(null, runNum, getRunedTime());
                    runNumDao.insert(rn);
                }
                float speed = aMapLocation.getSpeed();

                float currentSpeed = Calculator.speed(speed);
                if (mOnDistanceChangeListeners != null) {
                    for (OnDistanceChangeListener l : mOnDistanceChangeListeners) {
                        l.onDistanceChange(currentRunDistance);
                        l.onSpeedChange(currentSpeed);
                        // Body weight comes from the "weight" preference, 60 when unset, and
                        // calories use the whole distance so far.
                        l.OnCalorieChange( Calculator.calories(PreferenceUtil.getInt("weight", 60), currentRunDistance));
                    }
                }
            }
            // Appended after the step is measured, so the next fix measures from this point.
            mLatLngs.addLast(currentLatLng); // 记录当前位置
            if(onLocationChangeListener != null){
                onLocationChangeListener.onChange(mLatLngs);
            }
            // Every accepted fix, the first included, is stored as a GPS row, with longitude
            // passed before latitude.
            GPSDao gpsDao = session.getGPSDao();
            GPS gps = new GPS(null, lng, lat);
            gpsDao.insert(gps);

            lastLocationTime = System.currentTimeMillis();
        }
    }

    private long getRunedTime() {
        // Elapsed time is the current segment plus the banked time. For example, banked 30 000 and
        // a segment from 0 to 12 000 gives 42 000 ms.
        return times[1] - times[0] + times[2];
    }

    /**
     * 跳转下一首
     */
    public void next() {
        // While paused this does nothing.
        if (isRunning) {
            mMusicPlayer.next();
        }
    }

    /**
     * 计时任务，每秒记录当前时刻并通知界面更新时间和播放进度。
     */
    private class RunTimerTask extends TimerTask {

        @Override
        public void run() {
            // Storing the tick moment makes getRunedTime include the segment still in progress.
            times[1] = System.currentTimeMillis();
            // With no time listener registered, ticks send no message, so the location watchdog in
            // the handler does not run either.
            if (onTimeChangeListeners != null) {
                Message message = timerHander.obtainMessage();
                message.what = 1;
                // If the player throws, the error is ignored and the progress arguments stay at
                // zero for this tick.
                try {
                    message.arg1 = mMusicPlayer.getCurrentPosition();
                    message.arg2 = mMusicPlayer.getTotal();
                } catch (Exception e) {
                }
                timerHander.sendMessage(message);
            }
        }
    }

    public class RunBinder extends Binder {
        public RunService getService() {
            return RunService.this; // 返回服务
        }
    }


    /**
     * A fresh start moves to the next track rather than resuming one, and calling it while already
     * running only sets the flag again.
     */
    public void startRun() {
        if (!isRunning) {
            lastLocationTime = System.currentTimeMillis();
            aMapLocationClient.startLocation();
            mMusicPlayer.next();
            startTimer();
        }
        isRunning = true;
    }

    public void stopRun() {
        pauseRun();
        // Location, music and the timer are paused first; stopSelf then asks Android to stop the
        // service, and the final release happens in onDestroy.
        stopSelf();
    }

    public void pauseRun() {
        if (isRunning) {
            aMapLocationClient.stopLocation();
            mMusicPlayer.pause();
            pauseTimer();
        }
        isRunning = false;
    }

    /**
     * Unlike startRun, this resumes the current track. It also clears the focus flag, so a later
     * focus gain does not try to resume again.
     */
    public void replay() {
        pausedByFocus = false;
        if (!isRunning) {
            aMapLocationClient.startLocation();
            mMusicPlayer.replay();
            startTimer();
        }
        isRunning = true;
    }

    @Override
    public void pauseTimer() {
        // Banks the segment that just ended. For example, start 10 000, pause at 16 500 and 3 000
        // banked gives 9 500.
        times[1] = System.currentTimeMillis();
        times[2] = times[1] - times[0] + times[2];
        mTimer.cancel();
    }

    @Override
    public void startTimer() {
        // Completes the partial second left by the previous segment. A 2 300 ms segment leaves
        // 300, so temp is 700 and the first tick comes after 705 ms. On the very first start all
        // times are 0, giving 1000 and a first tick after 1005 ms.
        long temp = 1000 - (times[1] - times[0]) % 1000;
        // The new segment starts empty: its first tick and its start are the same moment.
        times[0] = times[1] = System.currentTimeMillis();
        // A cancelled Timer cannot schedule tasks again, so each start makes a new one.
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new RunTimerTask(), 5 + temp, 1000);
    }

    @Override
    public void stopTimer() {
        // Banks time from the stored timestamps without taking a new one, so the last tick moment
        // counts as the end.
        times[2] = times[1] - times[0] + times[2];
        mTimer.cancel();
    }

    public Music getCurrentPlayMusic() {
        return currentPlayMusic;
    }

    public void addOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        if (onTimeChangeListeners == null) {
            onTimeChangeListeners = new ArrayList<>();
        }
        onTimeChangeListeners.add(onTimeChangeListener);
    }

    public void unOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        if (onTimeChangeListeners != null && onTimeChangeListeners.contains(onTimeChangeListener)) {
            onTimeChangeListeners.remove(onTimeChangeListener);
        }
    }

    public void addOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener) {
        if (onMusicStateChangeListeners == null) {
            onMusicStateChangeListeners = new ArrayList<>();
        }
        onMusicStateChangeListeners.add(onMusicStateChangeListener);
    }

    public void unOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener) {
        if (onMusicStateChangeListeners != null && onMusicStateChangeListeners.contains(onMusicStateChangeListener)) {
            onMusicStateChangeListeners.remove(onMusicStateChangeListener);
        }
    }

    public void addOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener) {
        if (mOnDistanceChangeListeners == null) {
            mOnDistanceChangeListeners = new ArrayList<>();
        }
        mOnDistanceChangeListeners.add(mOnDistanceChangeListener);
    }

    public void unOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener) {
        if (mOnDistanceChangeListeners != null && mOnDistanceChangeListeners.contains(mOnDistanceChangeListener)) {
            mOnDistanceChangeListeners.remove(mOnDistanceChangeListener);
        }
    }

    /**
     * The list is kept here as well, because collectDone searches it.
     */
    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
        mMusicPlayer.setMusicList(musicList);
    }

    public LinkedList<LatLng> getLatLngs() {
        return mLatLngs;
    }

    public void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener) {
        this.onLocationChangeListener = onLocationChangeListener;
    }

    /**
     * contentId of the one like or unlike request in flight; null when none is pending.
     */
    private String collectingId;
    /**
     * Returns false while another request is pending. A like goes through addSongLike, and an
     * unlike goes through deleteCollectMusic with the contentId parameter.
     */
    public boolean collectCurrentMusic(API api,boolean isCollect){
        if (collectingId != null) {
            return false;
        }
        collectingId = getCurrentPlayMusic().contentId;
        if(isCollect){
            api.addSongLike(collectingId);
        }else{
            HashMap<String, String> params = new HashMap<>();
            params.put("contentId", collectingId);
            api.deleteCollectMusic(params, "DELETE_MUSIC");
        }
        return true;
    }

    /**
     * Clearing the pending id lets a new like or unlike request start.
     */
    public void collectError(){
        collectingId = null;
    }

    /**
     * Applies the result to the track whose contentId matches the pending request, checking the
     * current track first and then the playlist. The like flag is stored as the string "true" or
     * "false". The pending id is cleared whether or not a match is found.
     */
    public synchronized void collectDone(boolean isCollect){
        if (collectingId != null) {
            Music m = getCurrentPlayMusic();
            if (m.contentId.equals(collectingId)) {
                m.like = String.valueOf(isCollect);
                collectingId = null;
                return;
            }
            Iterator<Music> iterator = musicList.iterator();
            while (iterator.hasNext()) {
                Music music = iterator.next();
                if (music.contentId.equals(collectingId)) {
                    music.like = String.valueOf(isCollect);
                    collectingId = null;
                    return;
                }
            }
            collectingId = null;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Sets only the flag, without starting or stopping location, music or the timer.
     */
    public void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            LogUtil.i("AUDIOFOCUS_LOSS_TRANSIENT", "AUDIOFOCUS_LOSS_TRANSIENT");
            // Pause playback
            pausedByFocus = isRunning;
            pauseRun();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Permanent loss and ducking are only logged; the run keeps going.
            LogUtil.i("AUDIOFOCUS_LOSS", "AUDIOFOCUS_LOSS");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            LogUtil.i("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            LogUtil.i("AUDIOFOCUS_GAIN", "AUDIOFOCUS_GAIN");
            // Resumes only a run paused by focus loss, and only if the player is not already
            // playing.
            if (pausedByFocus && !mMusicPlayer.isPlaying()) {
                replay();
            }
        }
    }
}
