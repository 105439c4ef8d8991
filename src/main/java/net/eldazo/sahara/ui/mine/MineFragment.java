/*
 * Profile tab: on setup it subscribes to the requestUserInfo action and asks MinePresenterImpl for
 * the user info; the reply broadcast goes through onReceive to the presenter, which calls
 * showUserInfo or showFailTips. The head image doubles as a retry button: after a failure with a
 * message, isAgain is set and a tap re-requests the info; otherwise it opens the user info screen,
 * whose result updates the header without a new request. The other rows open their screens or
 * clear the Fresco image caches.
 */
package net.eldazo.sahara.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.aboutwe.AboutWe;
import net.eldazo.sahara.ui.integralregulation.IntegraLregulationActivity;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.mine.model.FirstUserInfo;
import net.eldazo.sahara.ui.mine.presenter.IMinePresenter;
import net.eldazo.sahara.ui.mine.presenter.MinePresenterImpl;
import net.eldazo.sahara.ui.mine.view.IMineView;
import net.eldazo.sahara.ui.myaccount.MyAccountActivity;
import net.eldazo.sahara.ui.mycollect.MyCollectActivity;
import net.eldazo.sahara.ui.runrecord.RunRecordActivity;
import net.eldazo.sahara.ui.userinfo.UserInfoActivity;

public class MineFragment extends
        BaseFragment<API, MainActivity, Sahara> implements
        IMineView {

    private IMinePresenter minePresenter;
    @IOC(id = R.id.sv_mine_head_img, click = true)
    private SimpleDraweeView headImg;
    @IOC(id = R.id.tv_mine_user_name)
    private TextView userName;
    @IOC(id = R.id.iv_ic_sex)
    private ImageView icHead;
    @IOC(id = R.id.tv_mine_grade, click = true)
    private TextView userGrade;
    @IOC(id = R.id.tv_total_km)
    private TextView totalKm;
    @IOC(id = R.id.tv_max_time)
    private TextView maxTime;
    @IOC(id = R.id.tv_max_speed)
    private TextView maxSpeed;
    @IOC(id = R.id.tv_max_distance)
    private TextView maxDistance;
    @IOC(id = R.id.tv_my_account, click = true)
    private TextView myAccount;
    @IOC(id = R.id.tv_run_record, click = true)
    private TextView runRecord;
    @IOC(id = R.id.tv_my_collect, click = true)
    private TextView myCollect;
    @IOC(id = R.id.tr_clear_cache, click = true)
    private TableRow clearCache;
    @IOC(id = R.id.tv_about_us, click = true)
    private TextView aboutUs;
    /**
     * True after a failed load with a message; reset only by a successful showUserInfo.
     */
    private boolean isAgain;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        minePresenter = new MinePresenterImpl(this);
        // Registers the requestUserInfo action for onReceive before the request goes out.
        addAction("requestUserInfo");
        minePresenter.requestUserInfo();
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        minePresenter.dealReceive(intent);
    }

    @Override
    public void showUserInfo(FirstUserInfo userInfo) {
        ImageUitl.load(userInfo.headPic,headImg);
        userName.setText(userInfo.nickName);
        // Sex 1 picks the man icon, any other non-zero value the woman icon, and 0 leaves the icon
        // as laid out.
        if (userInfo.sex != 0) {
            icHead.setImageResource(userInfo.sex == 1 ? R.mipmap.ic_sex_man
                    : R.mipmap.ic_sex_woman);
        }
        // Level is formatted with %s, so a level of 5 shows as LV.5.
        userGrade.setText(String.format("LV.%s", userInfo.level));
        totalKm.setText(String.valueOf(userInfo.globalDistance));
        // firstTime is turned into display text by the presenter's dateConvert.
        maxTime.setText(minePresenter.dateConvert(userInfo.firstTime));
        maxDistance.setText(String.valueOf(userInfo.firstDistance));
        maxSpeed.setText(String.valueOf(userInfo.firstSpeed));
        isAgain = false;
        setContentShown(true);
    }

    @Override
    public void showFailTips(String message) {
        // An empty message shows no toast and leaves isAgain as it was, so the head tap keeps its
        // previous behavior; the content is shown either way.
        if (!StringUtil.isEmpty(message)) {
            Toast.makeText(mActivity, message + "，请点击头像重试!", Toast.LENGTH_LONG)
                    .show();
            isAgain = true;
        }
        setContentShown(true);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sv_mine_head_img:
                if (isAgain) {
                    minePresenter.requestUserInfo();
                } else {
                    Intent intent = new Intent(mBode, UserInfoActivity.class);
                    // Request code 11111 is what onActivityResult checks.
                    startActivityForResult(intent, 11111);
                }
                break;
            case R.id.tv_mine_grade:
                ToActivity(IntegraLregulationActivity.class, false);
                break;
            case R.id.tv_my_account:
                ToActivity(MyAccountActivity.class, false);
                break;

            case R.id.tv_run_record:
                ToActivity(RunRecordActivity.class, false);
                break;

            case R.id.tv_my_collect:
                ToActivity(MyCollectActivity.class, false);
                break;
            case R.id.tv_about_us:
                ToActivity(AboutWe.class, false);
                break;

            case R.id.tr_clear_cache:
                // The tip is shown before Fresco's memory and disk caches are cleared.
                Tips("清除成功！");
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearCaches();
                break;
        }
    }

    private void showPopwindow() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is updated only when both codes are 11111 and a headPic extra exists;
        // nickName and userSex are then taken as they come.
        if (requestCode == 11111 && resultCode == 11111
                && data.getStringExtra("headPic") != null) {
            ImageUitl.load(data.getStringExtra("headPic"),headImg);
            userName.setText(data.getStringExtra("nickName"));
            String sex = data.getStringExtra("userSex");
            // Any value other than the literal checked here, null included, gets the woman icon,
            // unlike showUserInfo, which keeps the icon for 0.
            if ("男".equals(sex)) {
                icHead.setImageResource(R.mipmap.ic_sex_man);
            } else {
                icHead.setImageResource(R.mipmap.ic_sex_woman);
            }
        }
    }

    @Override
    public void onDestroy() {
        minePresenter = null;
        super.onDestroy();
    }
}
