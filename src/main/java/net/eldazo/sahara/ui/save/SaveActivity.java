/*
 * Shows either a just-finished run or a past run across three tabbed fragments (map, music and
 * per-segment data), and lets the user share a map screenshot to a social platform. trySetupData
 * picks the data source. A fresh run reads its Run row and its RunNum, Music and GPS rows from the
 * app's DaoSession. A history entry asks the presenter to fetch the run by the RunId extra, and
 * the result arrives in onPullSuccess. The three lists are created once and only ever filled in
 * place, so the public getters always return the same list objects. Sharing runs from popup choice
 * to map screenshot callback to ShareAction, with the chosen platform held in a field between
 * these steps.
 */
package net.eldazo.sahara.ui.save;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.adapter.FragmentAdapter;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.Music;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.db.RunNum;
import net.eldazo.sahara.dialog.ShowContentDialog;
import net.eldazo.sahara.ui.runrecord.RunRecordActivity;
import net.eldazo.sahara.ui.save.model.RunData;
import net.eldazo.sahara.ui.save.presenter.ISavePresenter;
import net.eldazo.sahara.ui.save.presenter.SavePresenterImpl;
import net.eldazo.sahara.ui.save.view.ISaveView;

public class SaveActivity extends BaseActivity<API,Sahara> implements ISaveView, UMShareListener, AMap.OnMapScreenShotListener {

    @IOC(click = true,id = R.id.iv_title_back)
    private ImageView back;

    @IOC(id = R.id.tv_title_text)
    private TextView title;

    @IOC(id = R.id.tr_bottom_toolbar)
    private TableRow barLayout;

    @IOC(click = true,id = R.id.bt_save)
    private Button saveButton;

    @IOC(click = true,id = R.id.iv_title_more)
    private ImageView more;

    @IOC(id = R.id.tab_group)
    private RadioGroup radioGroup;

    private ISavePresenter savePresenter;

    /**
     * Set from the isHistory extra. It selects the remote pull over the local database and turns
     * off the exit warning in onBackPressed.
     */
    private boolean history;
    private ArrayList<Fragment> fragments;
    private List<Music> music;
    private List<GPS> gps;
    private List<RunNum> runNum;
    /**
     * Assigned only for a fresh run; it stays null when history is true.
     */
    public DaoSession session;
    private Run run;
    private PopupWindow mPopupWindow;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_save;
    }

    @Override
    protected void trySetupData() {
        addAction("PULL_RUN_DATA", "Share_Success");
        history = getIntent().getBooleanExtra("isHistory",false);
        savePresenter = new SavePresenterImpl(this);
        fragments = new ArrayList<>();
        fragments.add(new MapFragment());
        fragments.add(new MusicFragment());
        fragments.add(new RunNumFragment());
        FragmentAdapter fragmentAdapter = new FragmentAdapter(this,fragments,R.id.content,radioGroup,getSupportFragmentManager());
        // Checking tab_left up front gives the screen a selected tab before the user touches the
        // radio group.
        fragmentAdapter.onCheckedChanged(radioGroup,R.id.tab_left);
        // The lists exist before either branch runs, so the getters never return null, even before
        // data has loaded.
        runNum = new ArrayList<>();
        music = new ArrayList<>();
        gps = new ArrayList<>();
        if(!history) {
            session = Sahara.getInstance().session;
            title.setText(R.string.save_text);
            loadRunData();
        }else{
            title.setText(getIntent().getStringExtra("Date"));
            // Defaults to 0 when the extra is absent; onMapScreenShot reads the same extra again
            // for the share link.
            int RunId = getIntent().getIntExtra("RunId",0);
            savePresenter.requestRunData(RunId);
        }
    }

    private void loadRunData() {
        // greenDAO's unique() returns null when the table is empty and throws if more than one Run
        // row matches, so this expects at most one stored run.
        run = session.getRunDao().queryBuilder().unique();
        runNum.addAll(session.getRunNumDao().loadAll());
        music.addAll(session.getMusicDao().loadAll());
        gps.addAll(session.getGPSDao().loadAll());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_title_back:
                onBackPressed();
                break;
            case R.id.bt_save:
                showSharePopupWindow();
                break;
        }
    }

    private void showSharePopupWindow() {
        // The popup is built on first use and then reused; all five clickable views share one
        // listener.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(SaveActivity.this).inflate(R.layout.layout_share_popup, null);
            PopupClickListener listener = new PopupClickListener();
            view.findViewById(R.id.qq).setOnClickListener(listener);
            view.findViewById(R.id.wx).setOnClickListener(listener);
            view.findViewById(R.id.wx_circle).setOnClickListener(listener);
            view.findViewById(R.id.sina).setOnClickListener(listener);
            view.findViewById(R.id.outside).setOnClickListener(listener);
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
            // A non-null background is what lets a PopupWindow on older Android versions close on
            // an outside touch or the back key.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }


    public List<GPS> getGps() {
        return gps;
    }

    public List<RunNum> getRunNum() {
        return runNum;
    }

    public Run getRun() {
        return run;
    }

    public List<Music> getMusic() {
        return music;
    }


    @Override
    public void onBackPressed() {
        // Only a fresh run with distance of at least 0.2 asks before leaving. For example, 0.15
        // exits at once while 0.5 shows the dialog; history views never ask.
        if(!history&&null!=run&&run.getDistance()>=0.2F) {
            ShowContentDialog currentDialog = new ShowContentDialog(this, R.string.run_exit_tip, R.string.exit_save, new BaseDialog.OnResultListener() {
                @Override
                public void onResult(int resultCode, String resultText) {
                    // Only result code 103 from the dialog leaves the screen; any other result
                    // keeps the user here.
                    if (resultCode == 103) {
                        SaveActivity.super.onBackPressed();
                    }
                }
            });
            currentDialog.show();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        // Every received intent is handed to the presenter after the base class has handled it.
        savePresenter.dealReceive(intent);
    }

    @Override
    public void onPushSuccess(String returnMsg) {
        Tips("保存成功");
        ToActivity(RunRecordActivity.class,true);
    }

    @Override
    public void onPushError(String returnMsg) {
        Tips("保存失败,".concat(returnMsg));
    }

    @Override
    public void onPullSuccess(RunData runData) {
        // Rows are appended to the existing lists rather than replacing them, so references taken
        // earlier through the getters now hold the data.
        run = runData.run;
        runNum.addAll(runData.runNum);
        music.addAll(runData.music);
        gps.addAll(runData.gps);
        onDataLoaded();
    }

    @Override
    public void onPullError(String returnMsg) {
        Tips(returnMsg);
    }

    @Override
    public void onDataLoaded() {
        ((MapFragment)fragments.get(0)).onDataLoaded();
        ((MusicFragment)fragments.get(1)).onPullDone();
        ((RunNumFragment)fragments.get(2)).onPullDone();
    }

    @Override
    public void cannotSaveThisData() {
        Tips("您本次跑步数据未达到200m,不能保存");
    }

    @Override
    public void TipsBonusPoint(String msg) {
        Tips(msg);
    }

    public boolean isHistory() {
        return history;
    }

    /**
     * Written by PopupClickListener before the screenshot is requested and read in
     * onMapScreenShot; it stays null until a platform button is pressed.
     */
    SHARE_MEDIA share_media = null;

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Only a successful share reaches the presenter; onError and onCancel deliberately do
        // nothing.
        savePresenter.shareSuccess();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding activity results to UMShareAPI lets it finish share flows that return through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private class PopupClickListener implements View.OnClickListener{
        public void onClick(View v) {
            // The outside area only closes the popup and starts no share.
            if(v.getId()==R.id.outside){
                mPopupWindow.dismiss();
                return;
            }
            switch(v.getId()){
                case R.id.sina:
                    share_media = SHARE_MEDIA.SINA;
                    break;
                case R.id.qq:
                    share_media = SHARE_MEDIA.QQ;
                    break;
                case R.id.wx:
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.wx_circle:
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
            }
            ((MapFragment)fragments.get(0)).getMapScreenShot(SaveActivity.this);
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        UMImage image = new UMImage(this,bitmap);
        String shareText;
        if (run!=null){
            StringBuilder builder = new StringBuilder();
            // Builds text from the formatted distance and the song count. The null check only
            // guards, since trySetupData always creates the music list.
            builder.append("撒哈拉陪我跑了").append(StringUtil.format(run.getDistance())).append("公里,我听了").append(music==null?0:music.size()).append("首歌");
            shareText = builder.toString();
        }else {
            shareText = "来自Sahara运动的消息";
        }
        // The target link carries the RunId extra, 0 when absent, and setting this activity as
        // callback routes the outcome to onResult, onError or onCancel.
        new ShareAction(SaveActivity.this).setPlatform(share_media).withText(shareText).withMedia(image).withTargetUrl("http://www.share-host.example/Share/Index".concat("?RunId=").concat(String.valueOf(getIntent().getIntExtra("RunId",0)))).setCallback(SaveActivity.this).share();
        // The popup is closed only after the share has started, so it stays visible while the
        // screenshot is taken.
        mPopupWindow.dismiss();
    }
}
