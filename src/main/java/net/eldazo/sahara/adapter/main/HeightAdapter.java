/*
 * Shows weight readings as rows, each with a line chart, the reading time, the current weight, a
 * target weight, a value computed from the user's settings and the days left to the target date.
 * The constructor reads the first stored TargetWeight once and caches its weight and date in
 * fields, so an existing adapter does not see later edits to the target. onBindHolder sets up each
 * chart and fills it through setData from the start of the list. It then fills the text views from
 * the reading at the row's own position.
 */
package net.eldazo.sahara.adapter.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.model.TargetWeight;
import net.eldazo.sahara.model.TargetWeightDao;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.tool.util.Calculator;
import net.eldazo.sahara.tool.util.DateUtil;

public class HeightAdapter extends BaseAdapter {
    private List<Weight> mWeights;
    /**
     * Resolved at construction through the Sahara singleton's session, so the application instance
     * must be set up before an adapter is made.
     */
    private TargetWeightDao mTargetWeightDao = Sahara.getInstance().session.getTargetWeightDao();
    private float targetWeight; //目标体重
    private long targetDay; //计划完成时间

    public HeightAdapter(Context context, int itemLayout, List<Weight> weights) {
        super(context, itemLayout);
        this.mWeights = weights;
        List<TargetWeight> targetWeights = mTargetWeightDao.loadAll();
        if(null!=targetWeights && 0!=targetWeights.size()){
            // Only the first record is used, even if more are stored.
            TargetWeight targetHeight = mTargetWeightDao.loadAll().get(0);
            Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            // Calendar months are zero-based, hence the minus one; the date is interpreted in
            // GMT+8.
            mCalendar.set(targetHeight.getYear(), targetHeight.getMonth() - 1, targetHeight.getDay());
            // Dropping the milliseconds and then zeroing seconds, minutes and hours leaves
            // midnight at the start of the target date in GMT+8.
            mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() / 1000 * 1000);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            targetDay = mCalendar.getTimeInMillis();
            // The gram field is divided by 10 and added as a decimal, e.g. 65 kg with 3 gives
            // 65.3. With no stored target, this value and targetDay both stay 0.
            targetWeight = targetHeight.getFutWeightKG() + (float)targetHeight.getFutWeightG()/10;
        }
    }

    @Override
    protected int getCount() {
        return mWeights.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        LineChart lineChart = holder.holder(R.id.item_lineChart, LineChart.class);
        lineChart.setScaleEnabled(false);
        lineChart.setDescription("");
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(false);
        lineChart.setMaxVisibleValueCount(10);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.text_clr));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(mContext.getResources().getColor(R.color.text_clr));
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(false);
        // The left axis is not forced to start at zero, so its range follows the plotted weights.
        leftAxis.setStartAtZero(false);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        setData(lineChart, position);

        Weight mWeight = mWeights.get(position);

        TextView weightTime = holder.holder(R.id.height_time, TextView.class);
        TextView curWeight = holder.holder(R.id.item_cur_height, TextView.class);
        // This local shadows the targetWeight field, which is why the field is read as
        // this.targetWeight below.
        TextView targetWeight = holder.holder(R.id.item_target, TextView.class);
        TextView bmi = holder.holder(R.id.item_bmi, TextView.class);
        TextView finishTime = holder.holder(R.id.item_finish, TextView.class);

        weightTime.setText(DateUtil.dateFormat(mWeight.getTime(), "HH:mm"));
        curWeight.setText(mWeight.getWeight() + "");
        targetWeight.setText(this.targetWeight + "");
        // The result of the calculation, from the user's own height, age and sex, is shown with
        // two decimals.
        Setting setting = Setting.getInstance(mContext);
        bmi.setText(String.format("%.2f",
                Calculator.theFatRate(setting.getHeight(), mWeight.getWeight(), setting.getAge(),
                        setting.getSex())));
        long today = DateUtil.currentTime("yyyy-MM-dd");
        if (targetDay > today) {
            // Integer division keeps whole days only, e.g. a gap of 2.5 days (216,000,000 ms)
            // shows as 2. The text is set only when the target lies after today, so a targetDay of
            // 0 never sets it.
            finishTime.setText(((targetDay - today) / (1000 * 60 * 60 * 24)) + "");
        }
    }

    /**
     * For positions 0 to 2, plots the first position + 1 weights. For example, position 2 with
     * three or more readings gives labels "1" to "3" and points from readings 0, 1 and 2. Any
     * other position, or a shorter list, yields a data set with no points.
     */
    private void setData(LineChart lineChart, int position) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        if (mWeights.size() != 0) {
            if (position == 0) {
                xVals.add("1");
                yVals.add(new Entry(mWeights.get(0).getWeight(), 0));
            } else if (position == 1 && mWeights.size() > 1) {
                xVals.add("1");
                xVals.add("2");
                yVals.add(new Entry(mWeights.get(0).getWeight(), 0));
                yVals.add(new Entry(mWeights.get(1).getWeight(), 1));
            } else if (position == 2 && mWeights.size() > 2) {
                xVals.add("1");
                xVals.add("2");
                xVals.add("3");
                yVals.add(new Entry(mWeights.get(0).getWeight(), 0));
                yVals.add(new Entry(mWeights.get(1).getWeight(), 1));
                yVals.add(new Entry(mWeights.get(2).getWeight(), 2));
            }
        }
        LineDataSet lineDataSet = new LineDataSet(yVals, "体重");
        lineDataSet.setColor(mContext.getResources().getColor(R.color.red_clr));
        lineDataSet.setCircleColor(mContext.getResources().getColor(R.color.red_clr));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleSize(2f);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(8f);
        lineDataSet.setDrawHighlightIndicators(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(lineDataSet);
        LineData data = new LineData(xVals, dataSets);
        lineChart.setData(data);
        lineChart.animateY(300);
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.holder(R.id.item_lineChart);
        // Lists every child id that onBindHolder reads, including the finish-time view, which is
        // written only when the target date lies ahead.
        holder.holder(R.id.height_time);
        holder.holder(R.id.item_finish);
        holder.holder(R.id.item_bmi);
        holder.holder(R.id.item_target);
        holder.holder(R.id.item_cur_height);
        return holder;
    }
}
