/*
 * Connects the run screen to RunService: bindRunService starts a binding whose callback stores the
 * service and then fires the OnServiceConnectedListener, after which the view's commands and
 * listener registrations are forwarded to the service. The presenter keeps its own isPlaying flag,
 * changed only by its start, pause, resume and stop calls and by setPlaying, while the button
 * handlers consult the service's isRunning instead. Replies for collecting music and uploading a
 * run, plus download completion, arrive as broadcast intents in dealReceive and are routed to the
 * view and service.
 */
package net.eldazo.sahara.ui.run.presenter;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import java.util.List;
import java.util.TimeZone;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.db.RunNum;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnDistanceChangeListener;
import net.eldazo.sahara.service.OnMusicStateChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.service.RunService;
import net.eldazo.sahara.ui.run.view.IRunView;
import net.eldazo.sahara.ui.save.model.RunData;

public class RunPresenterImpl extends PresenterImp<API, IRunView> implements IRunPresenter {


    /**
     * Notified after each bind; set it before binding or the first notification is missed.
     */
    private OnServiceConnectedListener onServiceConnectedListener;
    /**
     * Null until the binder arrives and again after a disconnect; the null-checked methods ignore
     * calls in that window.
     */
    private RunService mService;
    private boolean isPlaying;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((RunService.RunBinder) service).getService();
            if (onServiceConnectedListener != null) {
                onServiceConnectedListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public RunPresenterImpl(IRunView iView) {
        super(iView);
    }

    @Override
    public void bindRunService(Context context) {
        Intent intent = new Intent(context, RunService.class);
        // BIND_AUTO_CREATE creates the service if it is not running.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unBindRunService(Context context) {
        context.unbindService(mConnection);
    }

    /**
     * The listener is dropped, not queued, when the service is not bound, so register it from
     * onServiceConnected.
     */
    @Override
    public void addOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        if (mService != null) {
            mService.addOnTimeChangeListener(onTimeChangeListener);
        }
    }

    @Override
    public void addOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener) {
        if (mService != null) {
            mService.addOnMusicStateChangeListener(onMusicStateChangeListener);
        }
    }

    @Override
    public void setOnServiceConnectedListener(OnServiceConnectedListener onServiceConnectedListener) {
        this.onServiceConnectedListener = onServiceConnectedListener;
    }

    @Override
    public void addOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener) {
        mService.addOnDistanceChangeListener(mOnDistanceChangeListener);
    }


    @Override
    public void startRun() {
        mService.startRun();
        isPlaying = true;
    }

    @Override
    public void pauseRun() {
        mService.pauseRun();
        isPlaying = false;
    }

    @Override
    public void replay() {
        mService.replay();
        isPlaying = true;
    }

    @Override
    public void stopRun() {
        mService.stopRun();
        isPlaying = false;
    }

    @Override
    public void setMusicList(List<Music> musicList) {
        mService.setMusicList(musicList);
    }

    /**
     * The fixed GMT+0 zone keeps the device's own time zone out of the result.
     */
    @Override
    public String getTimeFormat(long time) {
        return DateUtil.dateFormat(time, "HH:mm:ss", TimeZone.getTimeZone("GMT+0"));
    }

    @Override
    public void next() {
        if (mService != null) {
            mService.next();
        }
    }

    /**
     * Toggles on the service's running state: a running run is paused and the button shows its
     * paused image, otherwise the run resumes through replay.
     */
    @Override
    public void onLeftButtonClick(View view) {
        if (mService.isRunning()) {
            pauseRun();
            iView.onPauseChangeButtonImg();
            LogUtil.i("Music", "onLeftButtonClick pause");
        } else {
            replay();
            iView.onStartChangeButtonImg();
            LogUtil.i("Music", "onLeftButtonClick replay");
        }
    }

    /**
     * While running, the right button skips to the next track; once paused it asks the view to
     * stop and save instead.
     */
    @Override
    public void onRightButtonClick(View view) {
        if (mService.isRunning()) {
            next();
            LogUtil.i("Music", "onRightButtonClick next");
        } else {
            iView.stopToSave();
            LogUtil.i("Music", "onRightButtonClick stop");
        }
    }

    /**
     * Two decimal places, for example 3.14159f becomes 3.14; the decimal separator follows the
     * default locale.
     */
    @Override
    public String format(float v) {
        return String.format("%1$.2f", v);
    }

    @Override
    public Music getCurrentPlayMusic() {
        return mService.getCurrentPlayMusic();
    }

    /**
     * The service's boolean decides whether the view shows the collecting state or the
     * cannot-collect message; unCollectMusic does the same with false.
     */
    @Override
    public void collectMusic() {
        if (mService.collectCurrentMusic(api, true))
            iView.collecting();
        else
            iView.cannotCollect();
    }

    @Override
    public void unCollectMusic() {
        if (mService.collectCurrentMusic(api, false))
            iView.collecting();
        else
            iView.cannotCollect();
    }

    /**
     * Gathers the single stored run plus every stored run-number, music and GPS row into one
     * RunData.
     */
    @Override
    public void stopAndSave() {

        Run run = Sahara.getInstance().session.getRunDao().queryBuilder().unique();

        List<RunNum> runNum = Sahara.getInstance().session.getRunNumDao().loadAll();
        List<net.eldazo.sahara.db.Music> music = Sahara.getInstance().session.getMusicDao().loadAll();
        List<GPS> gps = Sahara.getInstance().session.getGPSDao().loadAll();

        RunData runData = new RunData(run, runNum, music, gps);

        // Uploads only when a run exists with a distance of at least 0.2; a run with distance 0.15
        // goes to cannotSaveThisData instead.
        if (run != null && run.getDistance() >= 0.2f) {
            api.pushRunData(runData);
        } else //无效数据
            iView.cannotSaveThisData();
    }

    @Override
    public void downloadTone() {

    }

    @Override
    public void setTone() {

    }

    /**
     * Dispatches on the intent action after the base handling; for the collect, delete and push
     * replies a returnCode of 3 takes the success path and any other code the error path.
     */
    @Override
    public void dealReceive(Intent intent) {
        super.dealReceive(intent);
        Result result = intent.getParcelableExtra("Result");
        if ("ADD_COLLECT".equals(intent.getAction())) {

            // The service is told the outcome in both branches, whether the request succeeded or
            // failed.
            if (result.returnCode == 3) {
                iView.addCollectSuccess(result.returnMsg, true);
                mService.collectDone(true);
            } else {
                iView.addCollectError(result.returnMsg);
                mService.collectError();
            }

        } else if ("DELETE_MUSIC".equals(intent.getAction())) {
            if (result.returnCode == 3) {
                iView.addCollectSuccess(result.returnMsg, false);
                mService.collectDone(false);
            } else {
                iView.addCollectError(result.returnMsg);
                mService.collectError();
            }
        } else if ("PUSH_RUN_DATA".equals(intent.getAction())) {
            if (result.returnCode == 3) {
                iView.saveSuccess(result.returnData);
            } else {
                iView.saveError(result.returnMsg);
            }
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Falls back to -1 when the intent carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            iView.onFileDownload(downloadId);
        }
    }

    /**
     * Reflects the last command issued through this presenter, or setPlaying, not a live query of
     * the service.
     */
    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
