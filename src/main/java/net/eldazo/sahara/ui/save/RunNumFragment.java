/*
 * Shows the run's summary figures and a list built from SaveActivity.getRunNum, reading both from
 * the activity. trySetupData builds the list right away. onPullDone later redraws the existing
 * rows and the figures in place, without building a new adapter.
 */
package net.eldazo.sahara.ui.save;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TimeZone;

import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.tool.Calculator;
import net.eldazo.sahara.ui.save.adapter.RunNumAdapter;

/**
 * 跑歩次数fragment
 */
public class RunNumFragment extends BaseFragment<API, SaveActivity,Sahara> {
    @IOC(id = R.id.tv_distance) private TextView distanceText;
    @IOC(id = R.id.tv_time) private TextView timeText;
    @IOC(id = R.id.tv_speed) private TextView speedText;
    @IOC(id = R.id.tv_calorie) private TextView calorieText;
    @IOC(id = R.id.recycleView) private RecyclerView mRecyclerView;

    private RunNumAdapter mAdapter;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_save_num;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // History mode clears the list's margins, unlike the music list, which gains a top margin.
        if(mActivity.isHistory()){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mRecyclerView.setLayoutParams(params);
        }

        onDataLoaded();
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    public void onDataLoaded() {
        mAdapter = new RunNumAdapter(mActivity, mActivity.getRunNum());
        mRecyclerView.setAdapter(mAdapter);
        updateText();
        setContentShown(true);
    }

    public void onPullDone() {
        if(mAdapter != null){
            // Marks every row from 0 up to getCount as changed, so the existing adapter rebinds
            // them from its data.
            mAdapter.notifyItemRangeChanged(0,mAdapter.getCount());
        }

        // The figures are refreshed only while an activity is set, because updateText reads the
        // run from it.
        if(mActivity != null){
            updateText();
        }
    }

    public void updateText() {
        // Uses the same figures and formats as the map page: the duration in GMT+0, the pace
        // scaled from minutes to milliseconds, and a weight of 60 when unset.
        Run run = mActivity.getRun();
        if(run != null){
            float distance = run.getDistance();
            long time = run.getTime();
            float speed = Calculator.speed(time,distance);
            float calories = Calculator.calories(PreferenceUtil.getInt("weight", 60),distance);

            distanceText.setText(StringUtil.format(distance));
            timeText.setText(DateUtil.dateFormat(time,"HH:mm:ss", TimeZone.getTimeZone("GMT+0")));
            speedText.setText(DateUtil.dateFormat((long) (speed * 60 * 1000),"mm′ss″"));
            calorieText.setText(StringUtil.format(calories));
        }
    }
}
