/*
 * Runs the workout screen and shows elapsed time, distance, pace, calories and the playing track
 * as the run service reports them. trySetupData creates the presenter and asks it to bind the
 * service. When onServiceConnected fires, the screen registers its listeners, passes the intent's
 * music list to the presenter and starts the run. Clicks go to the presenter or open the map
 * screen, collection, stop-and-save and downloads. Downloads query the CMMusic CP interface on a
 * worker thread, then queue files in DownloadManager and keep their ids in referenceIds to match
 * completion notices. onDestroy stops the run and unbinds.
 */
package net.eldazo.sahara.ui.run;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.DownloadDialog;
import net.eldazo.sahara.dialog.ProgressDialog;
import net.eldazo.sahara.dialog.RunSaveDialog;
import net.eldazo.sahara.dialog.ShowContentDialog;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnDistanceChangeListener;
import net.eldazo.sahara.service.OnMusicStateChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.ui.gps.GPSActivity;
import net.eldazo.sahara.ui.run.model.TextData;
import net.eldazo.sahara.ui.run.presenter.IRunPresenter;
import net.eldazo.sahara.ui.run.presenter.OnServiceConnectedListener;
import net.eldazo.sahara.ui.run.presenter.RunPresenterImpl;
import net.eldazo.sahara.ui.run.view.IRunView;
import net.eldazo.sahara.ui.save.SaveActivity;

/**
 * Acts as the view for the run presenter and as listener for the service's time, music and
 * distance events, so each callback only updates widgets or the presenter's playing flag.
 */
public class RunActivity extends BaseActivity<API, Sahara> implements IRunView, OnServiceConnectedListener, OnTimeChangeListener, OnMusicStateChangeListener, OnDistanceChangeListener {

    /**
     * Created in trySetupData and used by almost every method afterwards, so those methods assume
     * trySetupData has already run.
     */
    private IRunPresenter mRunPresenter;

    private GoogleApiClient client;

    /**
     * Fields annotated with IOC are looked up by view id; the seven marked click are exactly the
     * ids that onClick switches on.
     */
    @IOC(id = R.id.iv_music_img)
    private SimpleDraweeView mMusicImg;
    @IOC(id = R.id.tv_music_name)
    private TextView mMusicName;
    @IOC(id = R.id.progress)
    private DonutProgress mDonutProgress;

    @IOC(id = R.id.tv_calorie)
    private TextView mCalText;
    @IOC(id = R.id.tv_distance)
    private TextView mDistanceText;
    @IOC(id = R.id.tv_time)
    private TextView mTimeText;
    @IOC(id = R.id.tv_speed)
    private TextView mSpeedText;

    @IOC(click = true, id = R.id.tv_setTone)
    private TextView mSetTone;
    @IOC(click = true, id = R.id.tv_download)
    private TextView mDownload;

    @IOC(id = R.id.iv_gps, click = true)
    private ImageView mGpsButton;
    @IOC(click = true, id = R.id.iv_title_back)
    private ImageView titleBack;
    @IOC(click = true, id = R.id.iv_collection)
    private ImageView titleMore;
    @IOC(click = true, id = R.id.iv_left)
    private ImageView leftButton;
    @IOC(click = true, id = R.id.iv_right)
    private ImageView rightButton;

    /**
     * Shown after the user confirms stop-and-save, and dismissed by whichever of saveSuccess,
     * saveError or cannotSaveThisData answers.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created by collecting() and dismissed by addCollectSuccess or addCollectError; the null
     * checks there cover a result that arrives before any collect dialog exists.
     */
    private ProgressDialog collectDialog;

    /**
     * Hands the activity itself to BaseActivity.
     */
    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_run;
    }

    @Override
    public void onClick(View v) {
        // Every branch that reads the current track first checks for null, because the service may
        // not have started a song yet, and shows a wait-and-retry tip in that case.
        switch (v.getId()) {
            case R.id.iv_title_back:
                onBackPressed();
                break;
            case R.id.iv_collection:
                if (mRunPresenter.getCurrentPlayMusic() == null) {
                    Tips("歌曲加载中，请稍后再试。");
                    break;
                }
                // The track's like flag picks the action: a liked song is uncollected, anything
                // else is collected, and the presenter reports back through the addCollect
                // callbacks.
                if (!Boolean.valueOf(mRunPresenter.getCurrentPlayMusic().like)) {
                    mRunPresenter.collectMusic();
                } else {
                    mRunPresenter.unCollectMusic();
                }
                break;
            case R.id.iv_left:
                // Play/pause and skip logic lives in the presenter; onStartChangeButtonImg and
                // onPauseChangeButtonImg later swap the two button images.
                mRunPresenter.onLeftButtonClick(v);
                break;
            case R.id.iv_right:
                mRunPresenter.onRightButtonClick(v);
                break;
            case R.id.tv_setTone:
                if (mRunPresenter.getCurrentPlayMusic() == null) {
                    Tips("歌曲加载中，请稍后再试。");
                    break;
                }
                // Only logs the track's content id.
                String contentId = mRunPresenter.getCurrentPlayMusic().contentId;
                LogUtil.e("buyRingBack", "contentId = " + contentId);
                break;
            case R.id.tv_download:
                // downloadFile appends to this list, so it must exist before any download URL
                // callback can fire.
                if (referenceIds == null) {
                    referenceIds = new ArrayList<>();
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The monthly-subscription query runs on a new thread. Its result is only
                        // read inside runOnUiThread, because the dialogs below must be built on
                        // the UI thread.
                        final QueryResult queryResult = CPManagerInterface.queryCPMonth(RunActivity.this, Constants.MIGU_CHANNEL_ID);
                        LogUtil.i("移动订购", JSON.toJSONString(queryResult));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Response code "000000" leads to the channel-based download URL
                                // queries. "999011" only shows the server's message. Any other
                                // code falls back to the time-based URL queries.
                                if ("000000".equals(queryResult.getResCode())) {
                                    new DownloadDialog(RunActivity.this, "提示", "请选择下载方式", new BaseDialog.OnResultListener() {
                                        @Override
                                        public void onResult(int resultCode, String resultMsg) {
                                            // The dialog reports 103 or 203; 103 asks for the
                                            // full-song URL and 203 for the vibrate-ring URL, and
                                            // any other result does nothing.
                                            if (resultCode == 103) {
                                                CPManagerInterface.queryCPFullSongDownloadUrl(RunActivity.this, Constants.MIGU_CHANNEL_ID, mRunPresenter.getCurrentPlayMusic().contentId, "1", new CMMusicCallback<OrderResult>() {
                                                    @Override
                                                    public void operationResult(OrderResult downloadResult) {
                                                        LogUtil.i("移动订购", JSON.toJSONString(downloadResult));
                                                        // A null result is dropped silently. Otherwise a
                                                        // result code of 1 or a response code of "000000"
                                                        // counts as success, and any other value shows a
                                                        // busy-network tip.
                                                        if (downloadResult != null) {
                                                            if (downloadResult.getResultCode() == 1 || "000000".equals(downloadResult.getResCode())) {
                                                                downloadFile(downloadResult.getDownUrl());
                                                            } else {
                                                                Tips("网络繁忙，请稍后再试");
                                                            }
                                                        }
                                                    }
                                                });

                                            } else if (resultCode == 203) {
                                                CPManagerInterface.queryCPVibrateRingDownloadUrl(RunActivity.this, Constants.MIGU_CHANNEL_ID, mRunPresenter.getCurrentPlayMusic().contentId, "1", new CMMusicCallback<OrderResult>() {
                                                    @Override
                                                    public void operationResult(OrderResult downloadResult) {
                                                        LogUtil.i("移动订购", JSON.toJSONString(downloadResult));
                                                        if (downloadResult != null) {
                                                            if (downloadResult.getResultCode() == 1 || "000000".equals(downloadResult.getResCode())) {
                                                                downloadFile(downloadResult.getDownUrl());

                                                            } else {
                                                                Tips("网络繁忙，请稍后再试");
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }).show();
                                } else if ("999011".equals(queryResult.getResCode())) {
                                    Tips(queryResult.getResMsg());
                                } else {
                                    // Same two-choice dialog as above, but the calls take no
                                    // channel id.
                                    new DownloadDialog(RunActivity.this, "提示", "请选择下载方式", new BaseDialog.OnResultListener() {
                                        @Override
                                        public void onResult(int resultCode, String resultMsg) {
                                            if (resultCode == 103) {
                                                CPManagerInterface.getCPFullSongTimeDownloadUrl(RunActivity.this, mRunPresenter.getCurrentPlayMusic().contentId, new CMMusicCallback<OrderResult>() {
                                                    @Override
                                                    public void operationResult(OrderResult downloadResult) {
                                                        LogUtil.i("下载", JSON.toJSONString(downloadResult));
                                                        if (downloadResult != null) {
                                                            if (downloadResult.getResultCode() == 1 || "000000".equals(downloadResult.getResCode())) {
                                                                downloadFile(downloadResult.getDownUrl());

                                                            } else {
                                                                Tips("网络繁忙，请稍后再试");
                                                            }
                                                        }
                                                    }
                                                });
                                            } else if (resultCode == 203) {
                                                CPManagerInterface.queryCPVibrateRingTimeDownloadUrl(RunActivity.this, mRunPresenter.getCurrentPlayMusic().contentId, new CMMusicCallback<OrderResult>() {
                                                    @Override
                                                    public void operationResult(OrderResult downloadResult) {
                                                        LogUtil.i("下载", JSON.toJSONString(downloadResult));
                                                        if (downloadResult != null) {
                                                            if (downloadResult.getResultCode() == 1 || "000000".equals(downloadResult.getResCode())) {
                                                                downloadFile(downloadResult.getDownUrl());
                                                            } else {
                                                                Tips("网络繁忙，请稍后再试");
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                }).start();
                break;

            case R.id.iv_gps:
                // The map screen gets the current track only when one is playing, plus a copy of
                // the four stat texts exactly as displayed, so it can show the same figures
                // without recomputing them.
                Intent intent = new Intent();
                Music music = mRunPresenter.getCurrentPlayMusic();
                if (music != null) {
                    intent.putExtra("Music", music);
                }
                TextData textData = new TextData();
                textData.calorie = mCalText.getText().toString();
                textData.distance = mDistanceText.getText().toString();
                textData.speed = mSpeedText.getText().toString();
                textData.time = mTimeText.getText().toString();
                intent.putExtra("TextData", textData);
                ToActivity(intent, GPSActivity.class, false);
                break;

            default:
                break;
        }
    }

    /**
     * Fetched lazily on the first download and reused by onFileDownload to look up finished
     * entries.
     */
    private DownloadManager downloadManager;
    /**
     * Holds the id of every download enqueued by downloadFile; onFileDownload ignores completions
     * whose id is not in it.
     */
    private List<Long> referenceIds;

    /**
     * Queues the song at url with DownloadManager, titled after the current track. For a song
     * named Foo the file goes to the public Music directory as Sahara/Foo.mp3. The returned id is
     * stored so that the completion notice can be matched. It reads the current track again, so
     * the name reflects whatever is playing when the URL arrives.
     */
    private void downloadFile(String url) {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        }

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(mRunPresenter.getCurrentPlayMusic().songName + ".mp3");
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/Sahara/";
        String fileName = mRunPresenter.getCurrentPlayMusic().songName + ".mp3";
        File dir = new File(dirPath);

        // Creates the Sahara folder under the public Music directory if it is missing, so the
        // destination set on the request has a parent directory.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "Sahara/" + fileName);
        long reference = downloadManager.enqueue(request);
        referenceIds.add(reference);
        // Called from a callback thread, which may have no looper: the tip is shown on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tips("下载地址:" + dirPath + fileName);
            }
        });
    }

    @Override
    public void onFileDownload(long reference) {
        // No download has been started from this screen yet, so there is nothing to match.
        if (referenceIds == null) return;
        for (long mRefId : referenceIds) {
            if (mRefId == reference) {
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(reference);
                // The query is filtered to the single id, so moveToFirst tells whether
                // DownloadManager still has the entry; the cursor is closed whether or not a row
                // was found.
                Cursor myDownload = downloadManager.query(myDownloadQuery);
                if (myDownload.moveToFirst()) {
                    int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileName = myDownload.getString(fileNameIdx);
                    String fileUri = myDownload.getString(fileUriIdx);
                    Tips(fileName + " 下载完成，保存位置：" + fileUri);
                }
                myDownload.close();
            }
        }
    }

    @Override
    protected void trySetupData() {
        // Subscribes this activity to the collect, delete-music, run-data and download-complete
        // actions; each intent received is forwarded to the presenter in onReceive.
        addAction("ADD_COLLECT",
                "DELETE_MUSIC",
                "PUSH_RUN_DATA",
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        mRunPresenter = new RunPresenterImpl(this);
        mRunPresenter.bindRunService(this);
        mRunPresenter.setOnServiceConnectedListener(this);
    }

    @Override
    public void onServiceConnected() {
        mRunPresenter.addOnTimeChangeListener(this);
        mRunPresenter.addOnMusicStateChangeListener(this);
        mRunPresenter.addOnDistanceChangeListener(this);
        String text = getIntent().getStringExtra("musicList");
        List<Music> musics = JSON.parseArray(text, Music.class);
        mRunPresenter.setMusicList(musics);
        mRunPresenter.startRun();
    }

    @Override
    public void onTimeChange(long time) {
        updateTime(time);
    }

    @Override
    public void musicPlayedTime(int time, int total) {
        // Max is set before progress, so the ring shows the played part of the current track's
        // total, which changes with every track.
        mDonutProgress.setMax(total);
        mDonutProgress.setProgress(time);
    }

    @Override
    public void onMusicStateStart(Music music) {
        // Refreshes title, cover and collect icon for the new track, then marks the presenter as
        // playing. The pause, stop and replay callbacks below only flip that flag.
        mMusicName.setText(music.songName + "-" + music.singerName);
        ImageUitl.load(music.songPic, mMusicImg);
        if (Boolean.valueOf(music.like)) {
            titleMore.setImageResource(R.mipmap.ic_collected);
        } else {
            titleMore.setImageResource(R.mipmap.ic_colle);
        }
        mRunPresenter.setPlaying(true);
    }

    @Override
    public void onMusicStatePause(Music music) {
        mRunPresenter.setPlaying(false);
    }

    @Override
    public void onMusicStateStop(Music music) {
        mRunPresenter.setPlaying(false);
    }

    @Override
    public void onMusicStateReplay(Music music) {
        mRunPresenter.setPlaying(true);
    }

    @Override
    public void updateTime(long time) {
        // The presenter turns the raw time value into display text.
        mTimeText.setText(mRunPresenter.getTimeFormat(time));
    }

    @Override
    public void onCollect(boolean isCollect) {
        titleMore.setImageResource(isCollect ? R.mipmap.ic_collected : R.mipmap.ic_colle);
    }

    @Override
    public void onPauseChangeButtonImg() {
        leftButton.setImageResource(R.mipmap.ic_music_start);
        rightButton.setImageResource(R.mipmap.ic_music_stop);
    }

    @Override
    public void onStartChangeButtonImg() {
        leftButton.setImageResource(R.mipmap.ic_music_pause);
        rightButton.setImageResource(R.mipmap.ic_music_next);
    }

    @Override
    public void stopToSave() {
        // Asks for confirmation first. Only result 103 stops the run, starts the save and shows
        // the upload progress dialog that the save callbacks later dismiss.
        new RunSaveDialog(RunActivity.this, R.string.run_exit_tip, R.string.run_stop_msg, new BaseDialog.OnResultListener() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                if (resultCode == 103) {
                    mRunPresenter.stopAndSave();
                    mProgressDialog = new ProgressDialog(RunActivity.this, R.style.progressDialog, "上传中...", false);
                    mProgressDialog.show();
                }
            }
        }).show();
    }

    @Override
    public void addCollectSuccess(String returnMsg, boolean isCollected) {
        // isCollected tells whether this was a collect or an uncollect, and picks both the icon
        // and the matching tip.
        titleMore.setImageResource(isCollected ? R.mipmap.ic_collected : R.mipmap.ic_colle);
        Tips(isCollected ? "收藏成功" : "取消收藏成功");
        if (collectDialog != null) {
            collectDialog.dismiss();
        }
    }

    @Override
    public void addCollectError(String returnMsg) {
        Tips(returnMsg);
        if (collectDialog != null) {
            collectDialog.dismiss();
        }
    }

    @Override
    public void cannotCollect() {
        // Called while a collect request is still pending; it only shows a tip and leaves the icon
        // unchanged.
        Tips("有歌曲正在收藏中，请稍后再试。");
    }

    @Override
    public void collecting() {
        collectDialog = new ProgressDialog(this, R.style.progressDialog, "请稍后..");
        collectDialog.show();
    }

    @Override
    public void cannotSaveThisData() {
        // The save was refused, so the screen closes without reaching the save screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Tips("跑步距离小于200米,不能保存数据");
        finish();
    }

    @Override
    public void saveSuccess(String returnData) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // returnData must be the run id as decimal text, or Integer.valueOf throws
        // NumberFormatException. The date and run id go to the save screen, which is opened in
        // history mode.
        Intent intent = new Intent();
        intent.putExtra("isHistory", true);
        intent.putExtra("Date", DateUtil.dateFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        intent.putExtra("RunId", Integer.valueOf(returnData));
        ToActivity(intent, SaveActivity.class, true);
    }

    @Override
    public void saveError(String returnMsg) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Tips(returnMsg);
    }

    @Override
    public void updateDistance(float distance) {
        mDistanceText.setText(mRunPresenter.format(distance));
    }

    @Override
    public void updateSpeed(float speed) {
        // The value is treated as minutes, converted to milliseconds and formatted as minutes and
        // seconds. For example, 5.5 gives 330000 ms, which the pattern renders as 05′30″.
        mSpeedText.setText(DateUtil.dateFormat((long) (speed * 60 * 1000), "mm′ss″"));
    }

    @Override
    public void updateCalorie(float calorie) {
        // Calories use the same presenter formatting as distance.
        mCalText.setText(mRunPresenter.format(calorie));
    }

    @Override
    public void onDistanceChange(float distance) {
        updateDistance(distance);
    }

    @Override
    public void onSpeedChange(float speed) {
        updateSpeed(speed);
    }

    @Override
    public void OnCalorieChange(float cal) {
        updateCalorie(cal);
    }

    @Override
    protected void onDestroy() {
        // The run is stopped before the service is unbound, so the presenter can still reach the
        // service while stopping.
        mRunPresenter.stopRun();
        mRunPresenter.unBindRunService(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; only result 103 goes back. RunActivity.super is used because
        // calling onBackPressed() here would reopen this dialog instead of leaving.
        new ShowContentDialog(RunActivity.this, R.string.run_exit_tip, R.string.run_exit_msg, new BaseDialog.OnResultListener() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                if (resultCode == 103) {
                    RunActivity.super.onBackPressed();
                }
            }
        }).show();
    }

    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        // The base class handles the intent first, then the presenter gets the same intent for the
        // actions registered in trySetupData.
        mRunPresenter.dealReceive(intent);
    }

    /**
     * Queues a download of the music client APK into the public Downloads folder with the APK MIME
     * type. Its id is not added to referenceIds, so onFileDownload never reports it.
     */
    public void download(View view) {
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://apps.example/MobileMusic503_014732W_cp57.apk"));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "MiGuMusic.apk");
        dm.enqueue(request);
        Tips("正在下载咪咕音乐客户端...");
    }
}
