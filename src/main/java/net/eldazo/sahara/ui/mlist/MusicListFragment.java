/*
 * Shows a two-column grid of song lists and turns a tap into a playable song list for RunActivity.
 * A tap queries the monthly subscription on a worker thread. Back on the UI thread, it then either
 * continues, starts an SMS login and repeats the query, or opens a subscription whose failures
 * offer a retry dialog. Continuing shows a blocking progress dialog and resolves a stream URL for
 * every song in musicJson on another worker thread. The filled list then goes to RunActivity as
 * JSON. The progress dialog is the state these steps share.
 */
package net.eldazo.sahara.ui.mlist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.OnlineListenerMusicInterface;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.StreamRsp;

import java.util.List;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.UIUtil;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.RetryDialog;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.ui.mlist.adapter.MusicListAdapter;
import net.eldazo.sahara.ui.mlist.model.Song;
import net.eldazo.sahara.ui.mlist.model.SpacesItemDecoration;
import net.eldazo.sahara.ui.mlist.presenter.IMusicListPresenter;
import net.eldazo.sahara.ui.mlist.presenter.MusicListPresenterImpl;
import net.eldazo.sahara.ui.mlist.view.IMusicListView;
import net.eldazo.sahara.ui.run.RunActivity;

/**
 * 歌曲列表Fragment
 *
 */
public class MusicListFragment extends BaseFragment<API, MusicListActivity, Sahara> implements IMusicListView, RecyclerView.ItemClickListener {
    /**
     * Bound by id; trySetupData configures it before any adapter is set.
     */
    @IOC(id = R.id.recycle)
    private RecyclerView mRecyclerView;
    private IMusicListPresenter mPresenter;
    private MusicListAdapter mAdapter;
    /**
     * Current list data; each onReqListSuccess replaces it together with the adapter.
     */
    private List<Song> songs;
    /**
     * Created on first use in goToNextPage and reused afterwards, so it may still be null when a
     * result callback runs.
     */
    private ProgressDialog mProgressDialog;
    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_mlist;
    }

    /**
     * Fixed list of ten songs that getMusicPlayPath parses into Music objects; each entry's
     * ContentId becomes the contentId sent to the stream lookup.
     */
    private String musicJson=" [" +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100010\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"一个人的孤独\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100009\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"下一个路口\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100008\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"无情岁月\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100007\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"我真的有所谓\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100006\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"是一阵海风刮过\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100005\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"为你感动\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100004\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"欺骗\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100003\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"你知不知道\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100002\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"寂寞人生路\"}," +
            "{\"SingerName\":\"婷婷\",\"PaceValue\":\"\",\"Like\":false,\"ContentId\":\"69550100001\",\"SongPic\":\"http://open.migu.cn:8100/material/pics/artist/m/2015/12/28/1306271103318833.jpg?m\",\"SongName\":\"告诉他你有多爱他\"}" +
            "]";
    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        // Registers the two action names for this fragment; intents that reach onReceive go
        // straight to the presenter.
        addAction("GetPlayLists","GetSongListByPlayId");
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity,2));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spacing is given as 8 dp and converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration((int) UIUtil.dipToPx(mActivity, 8.0F)));
        // Must exist before the hasData check below.
        mPresenter =new MusicListPresenterImpl(this);

        // The grid is filled from a one-entry JSON literal, parsed into Song objects and passed
        // straight to onReqListSuccess, so no list request is made here and the grid shows a
        // single item.
        List<Song> datas=JSON.parseArray("[{\"Cover\":\"http://pic.qiantucdn.com/58pic/11/30/86/43258PICU3Q.jpg\",\"SongCount\":100,\"Intro\":\"全球热榜\",\"Id\":11,\"PlayCount\":66}]",Song.class);
        onReqListSuccess(datas);
        // Clears the presenter's database only when it reports stored data.
        if(mPresenter.hasData()){
            mPresenter.clearDatabase();
        }

    }


    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void onReceive(Intent intent) {
        mPresenter.dealReceive(intent);
    }



    @Override
    public void onReqListError(String returnMsg) {
        Tips(returnMsg);
    }

    @Override
    public void onReqListSuccess(List<Song> songs) {
        this.songs=songs;
        // A new adapter is built on every call, so the click listener has to be set again on it,
        // as done below.
        mAdapter=new MusicListAdapter(mActivity,this.songs);
        mRecyclerView.setAdapter(mAdapter);
        setContentShown(true);
        mAdapter.setItemClickListener(this);
    }

    @Override
    public void onReqMusicListSuccess(String returnData) {
        if(null!=mProgressDialog)
            mProgressDialog.dismiss();
        Intent intent=new Intent();
        // The whole song list travels as one JSON string under the key "musicList".
        intent.putExtra("musicList",returnData);
        ToActivity(intent, RunActivity.class,true);
    }

    @Override
    public void onReqMusicListError(String returnMsg) {
        if(null!=mProgressDialog)
            mProgressDialog.dismiss();
        // returnMsg is not shown; the user always sees the same retry message.
        Tips("歌曲请求失败,请重试");
    }

    @Override
    public void onRecyclerItemClick(final View view, final int position) {
        // The subscription query is a blocking call, so it runs on a new thread, and everything
        // that touches the UI is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QueryResult result= CPManagerInterface.queryCPMonth(mActivity, Constants.MIGU_CHANNEL_ID);
                LogUtil.i("移动订购",JSON.toJSONString(result));
                // A null query result ends the tap silently, with no dialog and no tip.
                if(null!=result){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes "000000" and "1" both count as already subscribed, and
                            // "999011" leads to SMS login. Any other code, including a null one,
                            // opens a new subscription.
                            if ("000000".equals(result.getResCode())||"1".equals(result.getResCode())) {
                                //已订购过
                                goToNextPage(position);
                            } else if("999011".equals(result.getResCode())){
                                //未登录、移动临时用户
                                //短信登陆
                                Tips(result.getResMsg());
                                // On a login result with code "000000", the whole tap flow runs
                                // again for position 0, so the subscription is queried afresh. Any
                                // other login result ends the flow.
                                UserManagerInterface.smsAuthLogin(mActivity ,new CMMusicCallback<Result>() {
                                    @Override
                                    public void operationResult(Result loginResult) {
                                        if(null != loginResult && "000000".equals(loginResult.getResCode())){
                                            //登录成功
                                            onRecyclerItemClick(mRecyclerView,0);
                                        }
                                    }
                                });
                            }else {
                                //未订购
                                openCPMonth(position);
                            }
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * The dialog is built once with cancelling disabled, so the user cannot dismiss it while
     * stream URLs load; onReqMusicListSuccess or onReqMusicListError dismisses it.
     */
    private void goToNextPage(int position){
        if(null==mProgressDialog) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("正在请求歌单..");
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
        //获取歌曲播放地址
        getMusicPlayPath();
    }
    /**
     * 开通包月订购，失败时可重试
     */
    private void openCPMonth(final int position) {
        // Passes the channel id and the current time in milliseconds as a string. The callback
        // continues to goToNextPage on code "000000" or "0" and otherwise shows a retry dialog.
        CPManagerInterface.openCPMonth(mActivity, Constants.MIGU_CHANNEL_ID,
                String.valueOf(System.currentTimeMillis()), new CMMusicCallback<OrderResult>() {
                    @Override
                    public void operationResult(OrderResult result) {
                        // A null order result gets the same retry dialog as a failing code.
                        if(result == null){
                            new RetryDialog(mActivity, "提示", "订购失败，是否重试?", new BaseDialog.OnResultListener() {
                                @Override
                                public void onResult(int resultCode, String msg) {
                                     // Only result code 103 from the dialog starts another order
                                     // attempt, and each retry calls openCPMonth again with no
                                     // limit on attempts.
                                     if(resultCode==103){
                                         openCPMonth(position);
                                     }
                                }
                            }).show();
                        }else{
                            if ("000000".equals(result.getResCode())||"0".equals(result.getResCode())){
                                //订购成功
                                goToNextPage(position);
                            }else {
                                //订购失败
                                new RetryDialog(mActivity, "提示", "订购失败，是否重试?", new BaseDialog.OnResultListener() {
                                    @Override
                                    public void onResult(int resultCode, String msg) {
                                        if(resultCode==103){
                                            openCPMonth(position);
                                        }
                                    }
                                }).show();
                            }
                        }
                    }
                });
    }

    /**
     * Parses musicJson afresh on each call and asks for one stream per song, in order, on a worker
     * thread. The first null stream stops the loop and reports an error on the UI thread,
     * discarding songs already resolved. For example, with ten songs and a null for the fourth,
     * three songs get playPath set but only the error callback runs.
     */
    private void getMusicPlayPath() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Music> musics=JSON.parseArray(musicJson,Music.class);
                for(Music m:musics){
                    StreamRsp stream=OnlineListenerMusicInterface.getStream(mActivity, m.contentId, "0");
                    LogUtil.i("获取歌曲播放地址", JSON.toJSONString(stream));
                    if(null==stream){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onReqMusicListError("");
                            }
                        });
                        // Returning here keeps the success callback from also running after the
                        // error.
                        return;
                    }
                    m.playPath=stream.getStreamUrl();
                }
                // Reached only when every song got a stream, so each playPath is set before the
                // list is serialized.
                onReqMusicListSuccess(JSON.toJSONString(musics));
            }
        }).start();

    }
}
