/*
 * Lists the run's music from SaveActivity and handles collecting, uncollecting and buying a
 * ringtone for each entry. Item and expand-button events from MusicAdapter reach this fragment,
 * which passes them to MusicPresenterImpl. The presenter's replies come back as broadcast intents
 * that onReceive forwards to dealReceive, and they then arrive as the IMusicView callbacks below.
 * The position and musicId fields carry the item in progress from the request to its reply, and
 * collect and uncollect share one progress dialog.
 */
package net.eldazo.sahara.ui.save;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.UIUtil;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.Music;
import net.eldazo.sahara.dialog.EditDialog;
import net.eldazo.sahara.dialog.ProgressDialog;
import net.eldazo.sahara.dialog.ShowContentDialog;
import net.eldazo.sahara.ui.myaccount.MyAccountActivity;
import net.eldazo.sahara.ui.save.adapter.MusicAdapter;
import net.eldazo.sahara.ui.save.presenter.IMusicPresenter;
import net.eldazo.sahara.ui.save.presenter.MusicPresenterImpl;
import net.eldazo.sahara.ui.save.view.IMusicView;

/**
 * 音乐Fragment
 */
public class MusicFragment extends BaseFragment<API, SaveActivity,Sahara>
        implements RecyclerView.ItemClickListener, MusicAdapter.OnExpandClickListener, IMusicView {

    @IOC(id = R.id.recycle) private RecyclerView mRecyclerView;

    private MusicAdapter mAdapter;
    private IMusicPresenter mPresenter;
    private ProgressDialog mProgressDialog;
    private int position;
    private String musicId;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_save_music;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        mPresenter = new MusicPresenterImpl(this);
        // Registering the presenter's action lets its replies arrive through onReceive.
        addAction(mPresenter.getAction());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // History mode adds a 48 dp top margin above the list.
        if(mActivity.isHistory()){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            params.setMargins(0, (int) UIUtil.dipToPx(mActivity, 48), 0, 0);
            mRecyclerView.setLayoutParams(params);
        }
        onDataLoaded();

    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void onRecyclerItemClick(View view, int position) {
        mAdapter.onItemClick(position);
    }

    public void onDataLoaded() {
        // Builds a new adapter over the activity's current music list; its listeners are attached
        // again each time because the old adapter is dropped.
        mAdapter = new MusicAdapter(mActivity, mActivity.getMusic());
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        setContentShown(true);
        mAdapter.setOnExpandClickListener(this);
    }

    @Override
    public void onRingtone(String code) {
        // Kept so that getCodeSuccess can buy the same track once a code is entered.
        musicId = code;
        mPresenter.setMusicToRingtone(code);
    }

    @Override
    public void onCollect(int position, String musicId,Boolean isLike) {
        if(mProgressDialog == null){
            // Created once, then reused for every later collect request.
            mProgressDialog = new ProgressDialog(mActivity, R.style.progressDialog,"请稍后...");
        }
        mProgressDialog.show();
        mPresenter.collectMusic(musicId,isLike);
        // Stored so that the collect or uncollect callback updates the row that was tapped.
        this.position = position;
    }

    @Override
    public void addCollectSuccess(String msg) {
        // The server message is ignored in favour of a fixed success text.
        Tips("收藏成功");
        changeMusicCollectState(position, true);
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void addCollectError(String msg) {
        Tips(msg);
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void changeMusicCollectState(int index, boolean isCollect) {
        // Changes the Music in the list returned by getMusic in place, then redraws only that row.
        Music music = mActivity.getMusic().get(index);
        music.setLike(isCollect);
        mAdapter.notifyItemChanged(index);
    }

    @Override
    public void notOpenRing(String msg) {
        Tips(msg);
    }

    @Override
    public void notHasPhoneNo() {
        Tips("您的帐号尚未绑定手机号码，请先绑定手机号再试");
        // Explains that no phone number is bound, then opens the account screen.
        ToActivity(MyAccountActivity.class, false);
    }

    @Override
    public void getRingInfoSuccess(String returnRingInfo) {
        // Second step of the ringtone flow: a payment notice built from the returned text; a
        // result code of 103 moves on to isOpenRing.
        new ShowContentDialog(mActivity, "付费提示",
                returnRingInfo.concat(",由中国移动从您的话费中收取。是否继续?"), new BaseDialog.OnResultListener() {

            @Override
            public void onResult(int resultCode, String result) {
                if(resultCode == 103){
                    mPresenter.isOpenRing();
                }
            }
        }).show();
    }

    @Override
    public void getRingInfoError(String msg) {
        Tips(msg);
    }

    @Override
    public void getCodeError(String msg) {
        Tips(msg);
    }

    @Override
    public void getCodeSuccess() {
        // Third step: a text dialog opened with code 104; the entered text and the stored musicId
        // go to buyRingtone only when the dialog returns 104.
        new EditDialog(mActivity, R.string.ringTip,104, new BaseDialog.OnResultListener() {
            @Override
            public void onResult(int resultCode, String result) {
                if(resultCode == 104){
                    mPresenter.buyRingtone(musicId,result);
                }
            }
        }).show();
    }

    @Override
    public void buySuccess(String msg) {
        Tips(msg);
    }

    @Override
    public void buyError(String msg) {
        Tips(msg);
    }

    @Override
    public void unCollectSuccess() {
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        changeMusicCollectState(position, false);
        Tips("取消收藏成功");
    }

    @Override
    public void unCollectError(String msg) {
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        Tips(msg);
    }

    @Override
    public void onReceive(Intent intent) {
        // The base class handles the intent first, then the presenter receives the same intent.
        super.onReceive(intent);
        mPresenter.dealReceive(intent);
    }

    public void onPullDone() {
        // The adapter exists only after onDataLoaded, so a pull that finishes earlier does
        // nothing. Otherwise it is rebuilt, as its expand flags are sized to the list it is built with.
        if(mAdapter != null){
            onDataLoaded();
        }
    }
}
