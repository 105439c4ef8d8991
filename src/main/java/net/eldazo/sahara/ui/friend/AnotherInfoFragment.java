/*
 * Loads and displays another user's profile and lets the viewer add or remove that user as a
 * friend. trySetup reads the "otherId" and "isAdd" extras from the host activity's intent,
 * configures the bar chart and requests the profile. The response fills the avatar, name, height,
 * weight, BMI and step goal. A single button either adds or deletes depending on isAdd, and a
 * successful call reports back through the activity result before the screen closes.
 */
package net.eldazo.sahara.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.Calculator;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.ui.BaseFragment;

public class AnotherInfoFragment extends BaseFragment<AnotherInfoActivity> implements View.OnClickListener{
    @IOC(id = R.id.chart1)
    private BarChart mBarChart;

    @IOC(id = R.id.iv_left)
    private ImageView left;
    @IOC(id = R.id.iv_right)
    private ImageView right;

    @IOC(id = R.id.iv_userIco)
    private SimpleDraweeView userIco;
    @IOC(id = R.id.tv_nickname)
    private TextView mNickName;

    @IOC(id = R.id.tv_height)
    private TextView heightText;
    @IOC(id = R.id.tv_weight)
    private TextView weightText;
    @IOC(id = R.id.tv_bmi)
    private TextView bmiText;
    @IOC(id = R.id.tv_goal)
    private TextView goalText;
    @IOC(id = R.id.delete_friend)
    private TextView deleteFriend;

    @IOC(id = R.id.tv_date)
    private TextView dateText;
    /**
     * User id from the "otherId" extra, 0 when the extra is absent. It is used both for the
     * profile request and for the add or delete call.
     */
    private int otherId;
    /**
     * True when the screen was opened to add a friend. It decides both the button label and which
     * request onClick sends.
     */
    private boolean isAdd;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_another_info;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setChart();
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        isAdd = mActivity.getIntent().getBooleanExtra("isAdd", false);
        deleteFriend.setOnClickListener(this);
        // The label must match the action chosen in onClick: add when isAdd is true, delete
        // otherwise.
        deleteFriend.setText(isAdd ? "添加好友" : "删除好友");
        otherId = mActivity.getIntent().getIntExtra("otherId", 0);
        getAnotherInfo(otherId);
    }

    /**
     * 获取他人信息
     */
    private void getAnotherInfo(int otherId) {
        Sahara.getInstance().api.getAnotherInfo(otherId, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // Return code 3 means success in these API calls. Other codes and errors show their
                // message, and the content is revealed either way.
                if (returnCode == 3){
                    setContentShown(true);
                    //更新数据
                    User user = JSON.parseObject(returnData, User.class);
                    // updateUi runs only on success. The other branches leave the widgets with
                    // their layout defaults.
                    updateUi(user);
                } else {
                    Tips(returnMsg);
                    setContentShown(true);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    /**
     * Fills the profile widgets from the parsed User. The BMI input reuses the height: it is
     * turned into a Float, formatted by format0 and parsed again by Integer.valueOf. So format0's
     * output has to be a plain integer string, or Integer.valueOf throws NumberFormatException.
     */
    private void updateUi(User user) {
        ImageUitl.load(user.headPic, userIco);
        mNickName.setText(user.nickName);
        heightText.setText(StringUtil.format0(Float.valueOf(user.height)));
        weightText.setText(StringUtil.format1(Float.valueOf(user.weight)));
        bmiText.setText(StringUtil.format1(Calculator.BMI(Integer.valueOf(StringUtil.format0(Float.valueOf(user.height))), Float.valueOf(user.weight))));
        goalText.setText(String.valueOf(user.goalStepNo));
    }

    /**
     * Configures the chart before any data arrives. Zoom, scaling and highlighting are off and
     * dragging is on. Values are drawn above the bars, there is no grid, and only the left axis is
     * shown.
     */
    private void setChart() {
        mBarChart.setNoDataText("暂无数据");
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.setScaleEnabled(false);
        mBarChart.setDescription("");
        mBarChart.setPinchZoom(false);
        mBarChart.setDoubleTapToZoomEnabled(false);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDragEnabled(true);
        mBarChart.setHighlightEnabled(false);
        // The chart stops drawing value labels once more than 24 entries are visible.
        mBarChart.setMaxVisibleValueCount(24);
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_clr));
        // Skipping one label between each drawn one shows every second x-axis label.
        xAxis.setLabelsToSkip(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(getResources().getColor(R.color.text_clr));
        // Leaves 15 percent of the axis range empty above the tallest bar.
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);

        mBarChart.getAxisRight().setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                onLeft();
                break;
            case R.id.iv_right:
                onRight();
                break;
            case R.id.delete_friend:
                // This is the same flag that chose the label in trySetup, so the request sent
                // always matches the text shown.
                if (!isAdd)
                    deleteFriend(otherId);
                else
                    addFriend(otherId);
                break;
        }
    }

    /**
     * Sends a friend request for otherId. On success code 3 it sets result 200 with the original
     * intent and finishes. On any other code or on an error it only shows a tip and stays open.
     */
    private void addFriend(int otherId) {
        Sahara.getInstance().api.addFriend(otherId, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    Tips("添加成功");
                    mActivity.setResult(200, mActivity.getIntent());
                    mActivity.finish();
                } else
                    Tips(returnMsg);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }
        });
    }

    private void onRight() {
    }

    private void onLeft() {
    }

    /**
     * Deletes the friend with the given id. On success it sets result -200 with the original
     * intent and leaves through onBackPressed. Otherwise it shows the message and stays.
     */
    private void deleteFriend(int id) {
        mSahara.api.deleteFriend(id, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    Tips("删除好友成功");
                    mActivity.setResult(-200, mActivity.getIntent());
                    mActivity.onBackPressed();
                } else
                    Tips(returnMsg);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }
        });
    }
}
