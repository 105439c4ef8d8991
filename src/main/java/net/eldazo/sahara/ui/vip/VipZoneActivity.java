/*
 * Streams and downloads the tracks listed in a RecyclerView through the music SDK, and lets the
 * user query or open a monthly subscription. Item actions arrive in play and downloadMusic. play
 * fetches a stream URL on a worker thread and hands it to the shared MediaPlayer, which starts in
 * onPrepared. downloadMusic checks the subscription, offers a DownloadDialog, asks the SDK for a
 * URL and passes it to downloadFile, which enqueues a DownloadManager request and records its id
 * for the completion receiver that is registered between onStart and onStop. buy_vip and
 * openCPMonth query and open the subscription, retrying through dialogs.
 */
package net.eldazo.sahara.ui.vip;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.OnlineListenerMusicInterface;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.StreamRsp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.DownloadDialog;
import net.eldazo.sahara.dialog.RetryDialog;

/**
 * SDK calls that return a value directly (getStream, queryCPMonth) run on new threads, and their
 * results go back to the UI thread before any dialog is shown; callback-style SDK calls hand their
 * results to downloadFile or to Tips.
 */
public class VipZoneActivity extends BaseActivity implements VipItemAdapter.OnItemClickListener, MediaPlayer.OnPreparedListener {

    @IOC(id = R.id.tv_title_text)
    private TextView tv_title;
    @IOC(click = true, id = R.id.iv_title_back)
    private ImageView img_back;

    @IOC(id = R.id.recycle)
    private RecyclerView mRecyclerView;
    //下载
    private DownloadManager downloadManager;
    /**
     * The item whose stream was last requested; play compares by reference, so picking the same
     * item again does not fetch or restart its stream.
     */
    private VipItem mCurrentItem;
    /**
     * Ids of music downloads enqueued by downloadFile, created lazily in downloadMusic. It is a
     * copy-on-write list because ids are added on SDK callback threads while onFileDownload
     * iterates it on the main thread, and that iteration must not throw on a concurrent add.
     */
    private List<Long> referenceIds;
    /**
     * Created in trySetupData and set to null in onDestroy; onReqMusicPathSuccess treats null as
     * "activity destroyed" and gives up.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_vip_zone;
    }

    @Override
    protected void trySetupData() {
        tv_title.setText("会员专区");
        // The single player is reused for every track: each new stream resets it instead of
        // creating another instance.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);

        //Recycler列表效果
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this activity, which implements VipItemAdapter.OnItemClickListener,
        // so item actions land in play and downloadMusic.
        mRecyclerView.setAdapter(new VipItemAdapter(this, this));
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the title back arrow id is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_back:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Enqueues a fixed package download into the public Downloads folder. Its id is not added to
     * referenceIds, so onFileDownload ignores its completion broadcast and only the starting tip
     * is shown.
     */
    public void download(View view) {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //下载的连接
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://apps.download.example/MobileMusic503_014732W_cp57.apk"));
        request.setMimeType("application/vnd.android.package-archive");
        //下载到外部公共目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "MiGuMusic.apk");
        dm.enqueue(request);
        Tips("正在下载咪咕音乐客户端...");
    }

    @Override
    public void play(final VipItem item) {
        // On a new item, the reference is updated before the thread starts, so a second quick tap
        // on the same item does not send a second request.
        if (mCurrentItem != item) {
            mCurrentItem = item;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getStream blocks on the network and returns its result, which is why it runs
                    // off the UI thread; the URL is forwarded only when it is non-null.
                    StreamRsp streamRsp = OnlineListenerMusicInterface.getStream(VipZoneActivity.this, item.copyrightId, "0");
                    LogUtil.i("获取歌曲播放地址", JSON.toJSONString(streamRsp));
                    if (streamRsp.getStreamUrl() != null)
                        onReqMusicPathSuccess(streamRsp.getStreamUrl());
                }
            }).start();
        }
    }

    /**
     * Called from the worker thread started in play. It is synchronized on the activity, the same
     * monitor as the block in onDestroy, so the player cannot be released between the null check
     * and prepareAsync.
     */
    private synchronized void onReqMusicPathSuccess(String path) {
        if (mMediaPlayer == null) {
            return;
        }
        // reset returns the player to the idle state, which setDataSource requires whether it was
        // playing, prepared or errored before.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            // On a bad source the player is left idle and nothing plays until another item is
            // chosen.
            return;
        }
        // Preparation is asynchronous; playback begins only when onPrepared fires.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void downloadMusic(final VipItem item) {
        // Lazily created here, which is the only path into downloadFile, so downloadFile can add
        // ids without a null check.
        if (referenceIds == null) {
            referenceIds = new CopyOnWriteArrayList<>();
        }
        //先检测是否订购了会员
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The subscription query blocks, so it runs on this thread; the result is then
                // handled on the UI thread because DownloadDialog is built there.
                final QueryResult queryResult = CPManagerInterface.queryCPMonth(VipZoneActivity.this, Constants.MIGU_CHANNEL_ID);
                LogUtil.i("移动订购", JSON.toJSONString(queryResult));
                VipZoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three outcomes: one result code opens a dialog whose URL queries include
                        // the channel id, another code only shows the returned message, and any
                        // other code opens a dialog using the Time variants of the same queries,
                        // which take no channel id.
                        if ("000000".equals(queryResult.getResCode())) {
                            DownloadDialog downloadDialog = new DownloadDialog(VipZoneActivity.this, "提示", "请选择下载方式", new BaseDialog.OnResultListener() {
                                @Override
                                public void onResult(int resCode, String resMsg) {
                                    // Only results 103 and 203 from the dialog trigger a query;
                                    // any other result closes the dialog without doing anything.
                                    if (resCode == 103) {
                                        //点歌下载
                                        CPManagerInterface.queryCPFullSongDownloadUrl(VipZoneActivity.this, Constants.MIGU_CHANNEL_ID,
                                                item.copyrightId, "1", new CMMusicCallback<OrderResult>() {
                                                    @Override
                                                    public void operationResult(OrderResult orderResult) {
                                                        LogUtil.i("移动订购", JSON.toJSONString(orderResult));
                                                        // A null result is dropped silently; a non-null
                                                        // result counts as success when either its numeric
                                                        // result code is 1 or its string code matches, and
                                                        // only then is downUrl downloaded.
                                                        if (orderResult != null) {
                                                            if (orderResult.getResultCode() == 1 ||
                                                                    "000000".equals(orderResult.getResCode())) {
                                                                downloadFile(item.musicName, orderResult.getDownUrl());
                                                            } else {
                                                                Tips("网络繁忙，请稍后再试");
                                                            }
                                                        }
                                                    }
                                                });
                                    } else if (resCode == 203) {
                                        //振铃下载
                                        //查询振铃的地址
                                        CPManagerInterface.queryCPVibrateRingDownloadUrl(VipZoneActivity.this, Constants.MIGU_CHANNEL_ID,
                                                item.copyrightId, "1", new CMMusicCallback<OrderResult>() {
                                                    @Override
                                                    public void operationResult(OrderResult orderResult) {
                                                        LogUtil.i("移动订购", JSON.toJSONString(orderResult));
                                                        if (orderResult != null) {
                                                            if (orderResult.getResultCode() == 1 ||
                                                                    "000000".equals(orderResult.getResCode())) {
                                                                downloadFile(item.musicName, orderResult.getDownUrl());
                                                            } else {
                                                                Tips("网络繁忙，请稍后再试");
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });
                            downloadDialog.show();
                        } else if ("999011".equals(queryResult.getResCode())) {
                            Tips(queryResult.getResMsg());
                        } else {
                            //其他状态
                            //点播下载
                            DownloadDialog downloadDialog = new DownloadDialog(VipZoneActivity.this, "提示", "请选择下载方式", new BaseDialog.OnResultListener() {
                                @Override
                                public void onResult(int resCode, String resMsg) {
                                    if (resCode == 103) {
                                        CPManagerInterface.getCPFullSongTimeDownloadUrl(VipZoneActivity.this, item.copyrightId, new CMMusicCallback<OrderResult>() {
                                            @Override
                                            public void operationResult(OrderResult orderResult) {
                                                LogUtil.i("下载", JSON.toJSONString(orderResult));
                                                if (orderResult != null) {
                                                    if (orderResult.getResultCode() == 1 ||
                                                            "000000".equals(orderResult.getResCode())) {
                                                        downloadFile(item.musicName, orderResult.getDownUrl());
                                                    } else {
                                                        Tips("网络繁忙，请稍后再试");
                                                    }
                                                }
                                            }
                                        });
                                    } else if (resCode == 203) {
                                        //振铃下载
                                        CPManagerInterface.queryCPVibrateRingTimeDownloadUrl(VipZoneActivity.this, item.copyrightId, new CMMusicCallback<OrderResult>() {
                                            @Override
                                            public void operationResult(OrderResult orderResult) {
                                                LogUtil.i("下载", JSON.toJSONString(orderResult));
                                                if (orderResult != null) {
                                                    if (orderResult.getResultCode() == 1 ||
                                                            "000000".equals(orderResult.getResCode())) {
                                                        downloadFile(item.musicName, orderResult.getDownUrl());
                                                    } else {
                                                        Tips("网络繁忙，请稍后再试");
                                                    }
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                            downloadDialog.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Saves to the public Music folder under a Sahara subfolder as name plus ".mp3", e.g. name
     * "Song" ends up as Music/Sahara/Song.mp3; the same name is used as the notification title.
     */
    private void downloadFile(String name, String url) {
        if (downloadManager == null) {
            // Cached on first use; onFileDownload relies on it being set, which holds because an
            // id only enters referenceIds after this line has run.
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(name.concat(".mp3"));
        // path ends with "/Sahara/", so appending the file name later yields the full file path
        // shown in the tip.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath().concat("/Sahara/");
        String filename = name.concat(".mp3");
        //可能文件夹尚未创建
        File dir = new File(path);
        if (!dir.isDirectory()) {
            //创建文件夹
            dir.mkdirs();
        }
        // The relative path here must match the folder built into path above, otherwise the tip
        // would point somewhere other than where the file is saved.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "Sahara/".concat(filename));
        //添加一个下载任务
        long reference = downloadManager.enqueue(request);
        // Recording the id is what lets the completion receiver recognise this download as one of
        // ours.
        referenceIds.add(reference);
        // This can run on an SDK callback thread without a looper, so the tip is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tips("下载地址:".concat(path).concat(filename));
            }
        });

    }

    /**
     * Handles only DOWNLOAD_COMPLETE broadcasts. A missing id extra becomes -1, which matches no
     * recorded id, so nothing happens.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //下载完成的广播
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                onFileDownload(reference);
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while the activity is started and unregistered in onStop, so downloads that
        // finish while it is stopped produce no completion tip.
        registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    /**
     * Scans the recorded ids. For a match, it reads the local file name and URI of that download
     * and shows them only if both are present. The cursor is closed whether or not a row was
     * found.
     */
    public void onFileDownload(long reference) {
        if (referenceIds == null) {
            return;
        }
        for (long mRefId : referenceIds) {
            if (mRefId == reference) {
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(reference);
                Cursor myDownload = downloadManager.query(myDownloadQuery);
                if (myDownload.moveToFirst()) {
                    int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileName = myDownload.getString(fileNameIdx);
                    String fileUri = myDownload.getString(fileUriIdx);
                    if (fileName != null && fileUri != null) {
                        Tips(fileName.concat(" 下载完成，保存位置：").concat(fileUri));
                    }
                }
                myDownload.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Shares its monitor with onReqMusicPathSuccess, so a stream URL arriving late either
        // finishes preparing first or afterwards finds the player null and returns.
        synchronized (this) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once asynchronous preparation of the current data source has finished, so each
        // newly chosen track starts automatically.
        mp.start();
    }

    /**
     * The subscription is queried on a worker thread and a null result is ignored. Two result
     * codes mean the subscription already exists; another code shows the message, starts SMS login
     * and, on a successful login, calls buy_vip again to query afresh; every other code opens the
     * subscription.
     */
    public void buy_vip(final View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QueryResult queryResult = CPManagerInterface.queryCPMonth(VipZoneActivity.this, Constants.MIGU_CHANNEL_ID);
                LogUtil.i("移动订购", JSON.toJSONString(queryResult));
                if (queryResult != null) {
                    VipZoneActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("000000".equals(queryResult.getResCode()) || "1".equals(queryResult.getResCode())) {
                                buyed();
                            } else if ("999011".equals(queryResult.getResCode())) {
                                //先进行一下登录
                                Tips(queryResult.getResMsg());
                                UserManagerInterface.smsAuthLogin(VipZoneActivity.this, new CMMusicCallback<Result>() {
                                    @Override
                                    public void operationResult(Result result) {
                                        if (result != null && "000000".equals(result.getResCode())) {
                                            //登录成功，继续订购
                                            buy_vip(v);
                                        }
                                    }
                                });
                            } else {
                                openCPMonth();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void buyed() {
        Tips("已订购成功，不用重复订购！");
    }

    private void openCPMonth() {
        // The current time in milliseconds is sent as a string, so every call, retries included,
        // sends a different value.
        CPManagerInterface.openCPMonth(VipZoneActivity.this, Constants.MIGU_CHANNEL_ID,
                String.valueOf(System.currentTimeMillis()), new CMMusicCallback<OrderResult>() {
                    @Override
                    public void operationResult(OrderResult orderResult) {
                        //失败
                        if (orderResult == null) {
                            // A null result and an unrecognised code both offer a RetryDialog;
                            // result 103 calls openCPMonth again, so retries can repeat for as
                            // long as the user keeps choosing it.
                            new RetryDialog(VipZoneActivity.this, "提示", "订购失败，是否重试?", new BaseDialog.OnResultListener() {
                                @Override
                                public void onResult(int resCode, String resMsg) {
                                    if (resCode == 103) {
                                        //重新打开接口
                                        openCPMonth();
                                    }
                                }
                            }).show();
                        } else if ("000000".equals(orderResult.getResCode()) ||
                                "0".equals(orderResult.getResCode())) {
                            //成功
                            buyVipSuccess();
                        } else {
                            new RetryDialog(VipZoneActivity.this, "提示", "订购失败，是否重试?", new BaseDialog.OnResultListener() {
                                @Override
                                public void onResult(int resCode, String resMsg) {
                                    if (resCode == 103) {
                                        //重新打开接口
                                        openCPMonth();
                                    }
                                }
                            }).show();
                        }
                    }
                });
    }

    /**
     * Reached only when openCPMonth gets back one of the two accepted result codes.
     */
    private void buyVipSuccess() {
        Tips("订购成功！");
    }
}
