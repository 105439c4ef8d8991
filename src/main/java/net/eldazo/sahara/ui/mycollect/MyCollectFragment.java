/*
 * Shows the user's favourite tracks in a list and drives deletion, playback and ringtone purchase
 * for them. Setup creates the presenter, asks it for data and registers its action; broadcasts
 * reaching onReceive are passed to the presenter, which answers through the IMyCollectFragment
 * callbacks here. Item buttons call back through IMyCollectSet, and a tap on a row opens the
 * player with the whole list and the position. The ringtone flow is a chain of dialogs: cost
 * confirmation, then code entry, then purchase.
 */
package net.eldazo.sahara.ui.mycollect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.EditDialog;
import net.eldazo.sahara.dialog.ProgressDialog;
import net.eldazo.sahara.dialog.ShowContentDialog;
import net.eldazo.sahara.ui.myaccount.MyAccountActivity;
import net.eldazo.sahara.ui.mycollect.adapter.IMyCollectSet;
import net.eldazo.sahara.ui.mycollect.adapter.MyCollectListAdapter;
import net.eldazo.sahara.ui.mycollect.model.MyCollectEntity;
import net.eldazo.sahara.ui.mycollect.presenter.IMyCollectPresenter;
import net.eldazo.sahara.ui.mycollect.presenter.IMyCollectPresenterImpl;
import net.eldazo.sahara.ui.mycollect.view.IMyCollectFragment;
import net.eldazo.sahara.ui.play.PlayActivity;

public class MyCollectFragment extends BaseFragment<API,MyCollectActivity,Sahara> implements IMyCollectSet, IMyCollectFragment, RecyclerView.ItemClickListener {

    @IOC(id = R.id.rv_my_collect_list)
    private RecyclerView collectList;
    @IOC(id = R.id.tv_nothing_music)
    private TextView hasNothing;
    private IMyCollectPresenter collectPresenter;
    private MyCollectListAdapter collectListAdapter;
    /**
     * Content id of the track chosen for a ringtone; kept because buyRingtone runs later, from the
     * code dialog's callback.
     */
    private String musicId;
    private ArrayList<MyCollectEntity> dataList;
    /**
     * False while a delete request is outstanding, so repeated taps send only one; both delete
     * outcomes set it back to true.
     */
    private boolean isClick = true;
    /**
     * Created on the first delete and reused, so later deletes show the same text and context.
     */
    private ProgressDialog deletingDialog;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_my_collect;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        collectList.setHasFixedSize(true);
        collectList.setLayoutManager(new LinearLayoutManager(mActivity));
        collectPresenter = new IMyCollectPresenterImpl(this);
        collectPresenter.requestDatas();
        addAction(collectPresenter.getAction());
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void showMusicList(List<MyCollectEntity> datas) {
        // Kept as the same instance given to the adapter; the raw cast requires the presenter to
        // pass an ArrayList, or it throws ClassCastException.
        dataList = (ArrayList)datas;
        collectListAdapter = new MyCollectListAdapter(mActivity, R.layout.my_collect_item,dataList,this);
        collectList.setAdapter(collectListAdapter);
        collectListAdapter.setItemClickListener(this);
        setContentShown(true);
    }

    @Override
    public void showHasNotData() {
        collectList.setVisibility(View.GONE);
        hasNothing.setVisibility(View.VISIBLE);
        setContentShown(true);
    }

    @Override
    public void tipsFail(String msg) {
        collectList.setVisibility(View.GONE);
        setContentShown(true);
        Tips(msg);
    }

    @Override
    public void tipsDeleteResult(int result) {
        collectListAdapter.deleteMusic(result);
        Tips("删除成功！");
        isClick = true;
        deletingDialog.dismiss();
        // When the list is empty after the adapter's removal, the list is swapped for the
        // nothing-here text, as showHasNotData does.
        if(dataList.size() == 0 || dataList == null){
            collectList.setVisibility(View.GONE);
            hasNothing.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void tipsDeleteMusicFail(String msg) {
        Tips("删除失败，请稍后再试！");
        isClick = true;
        deletingDialog.dismiss();
    }

    @Override
    public void onRecyclerItemClick(View v, int pos) {
        // Marks the tapped row as playing before leaving the screen.
        collectListAdapter.changePic(pos);
        Intent intent = new Intent();
        // The player gets the whole list as a JSON string plus the tapped index, not just one
        // track.
        intent.putExtra("musicList", JSON.toJSONString(dataList));
        intent.putExtra("position",pos);
        ToActivity(intent, PlayActivity.class, false);
    }

    @Override
    public void itemSetRingtone(int pos) {
        musicId = dataList.get(pos).contentId;
        collectPresenter.setRingtone(musicId);
    }

    @Override
    public void itemDeleteMusic(int pos) {
        if(isClick){
            collectPresenter.deleteMusic(dataList.get(pos).contentId,pos);
            isClick = false;
            showProDialog(mActivity, "删除中...");
        }
    }

    private void showProDialog(Context context, String content){
        if(deletingDialog == null)
            deletingDialog = new ProgressDialog(context, R.style.Custom_Dialog, content);
        deletingDialog.show();
    }

    // Music can play while the list is empty or still loading, before there is an adapter.
    void changeMusicPlayPic(int pos){
        if (collectListAdapter != null)
            collectListAdapter.changePic(pos);
    }

    void goneMusicPic(){
        if (collectListAdapter != null)
            collectListAdapter.goneMusicPic();
    }
    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        collectPresenter.dealReceive(intent);
    }

    @Override
    public void onDestroy() {
        collectPresenter = null;
        super.onDestroy();
    }

    @Override
    public void notOpenRing(String msg) {
        Tips(msg);
    }

    @Override
    public void notHasPhoneNo() {
        Tips("您的帐号尚未绑定手机号码，请先绑定手机号再试");
        // Opens the account screen so a phone number can be bound before retrying.
        ToActivity(MyAccountActivity.class,false);
    }

    @Override
    public void getRingInfoSuccess(String msg) {
        // Appends the carrier billing notice to the server's price text before asking for
        // confirmation.
        msg = msg.concat(",由中国移动从您的话费中收取。是否继续?");
        new ShowContentDialog(mActivity, "付费提示", msg, new BaseDialog.OnResultListener() {
            @Override
            public void onResult(int resultCode, String result) {
                // Only resultCode 103 moves the flow on to isOpenRing; any other code ends it
                // here.
                if(resultCode == 103){
                    collectPresenter.isOpenRing();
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
        // The EditDialog is built with 104 and the listener acts only on 104, passing the entered
        // text as the code for buyRingtone with the stored musicId.
        new EditDialog(mActivity, R.string.ringTip, 104, new BaseDialog.OnResultListener() {
            @Override
            public void onResult(int resultCode, String result) {
                if(resultCode == 104){
                    collectPresenter.buyRingtone(musicId,result);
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
}
