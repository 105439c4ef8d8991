/*
 * Shows step statistics for one day, week or month: a total, progress toward a goal, distance,
 * calories and a bar chart. showData resets the shared state and picks a reader by period type;
 * the readers fill mSteps, the per-bar list datas and the summed goal mGoal, and updateUi then
 * draws all of it. A day view gives 24 hourly bars, while week and month views call the day
 * readers once per day to build one bar per day. Today's count adds live WalkingStep records on
 * top of the stored WalkHistory row.
 */
package net.eldazo.sahara.ui.walk;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.entity.WalkEntity;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.tool.widget.CircleProgress;
import net.eldazo.sahara.ui.BaseFragment;

public class WalkFragment extends BaseFragment {

    /**
     * Total steps for the shown period, written by the showDataFrom readers and read by updateUi,
     * getDistance and getCalorie.
     */
    private int mSteps;
    /**
     * Sum of the stored goals of every day read for the period; 0 means no goal was found.
     */
    private int mGoal;
    /**
     * One entry per bar, in chart order; cleared by showData and appended to by the readers.
     */
    private List<WalkStepData> datas;
    private Setting mSetting;
    /**
     * Multiplier in getCalorieByStep, chosen by its isRunning flag.
     */
    private static double METRIC_RUNNING_FACTOR = 1.02784823;
    private static double METRIC_WALKING_FACTOR = 0.708;

    @IOC(id = R.id.tv_steps)
    private TextView mStepsText;
    @IOC(id = R.id.progress)
    private CircleProgress mCircleProgress;
    @IOC(id = R.id.tv_distance)
    private TextView mDistanceText;
    @IOC(id = R.id.tv_calorie)
    private TextView mCalorieText;

    @IOC(id = R.id.chart1)
    private BarChart mBarChart;

    @IOC(id = R.id.progress_goal)
    private TextView progressGoal;
    @IOC(id = R.id.progress_text)
    private TextView progressText ;

    public WalkFragment() {
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_walk;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // datas and mSetting must exist before showData, which clears datas and whose updateUi
        // reads mSetting.
        datas = new ArrayList<>();
        mSetting = Setting.getInstance(getActivity());
        setChart();
        // Passes the literal type 2, which showData matches against DateUtil's TYPE_ constants.
        showData(Calendar.getInstance(), 2);
        // Progress is set as a fraction of 1; for example, 0.43 fills 43% of the ring.
        mCircleProgress.setMax(1);
        setContentShown(true);
    }

    private void setChart() {
        mBarChart.setNoDataText("No data for the day");
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.setScaleEnabled(false);
        mBarChart.setDescription("");
        mBarChart.setPinchZoom(false);
        mBarChart.setDoubleTapToZoomEnabled(false);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDragEnabled(true);
        mBarChart.setHighlightEnabled(false);
        // Up to 24 bars, one per hour in the day view, may show value labels.
        mBarChart.setMaxVisibleValueCount(24);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_clr));
        // Skips one label after each one drawn, so every other bar is labelled.
        xAxis.setLabelsToSkip(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(getResources().getColor(R.color.text_clr));
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);
    }


    private void updateUi() {

        setBarChartData();

        // Formats with grouping separators in the default locale, e.g. 12345 becomes "12,345".
        mStepsText.setText(String.format("%1$,d", mSteps));
        // No goal was found for the period, so the ring is drawn full rather than dividing by zero
        // in getGoalPercent.
        if (mGoal == 0) {
            mCircleProgress.setProgress(1);
            progressText.setText("100%");
            progressGoal.setText("Unknown");
        } else {
            float progress = getGoalPercent(mGoal);
            mCircleProgress.setProgress(progress);
            progressText.setText(String.format("%.0f%%", 100 * progress));
            progressGoal.setText("of " + mGoal);
        }


        mDistanceText.setText(StringUtil.format(getDistance(mSetting.getStepLength())));
        mCalorieText.setText(String.valueOf(getCalorie()));

        setContentShown(true);
    }

    /**
     * Always uses the walking factor.
     */
    public int getCalorie() {
        return getCalorieByStep(mSteps, mSetting.getWeight(), false);
    }

    /**
     * According to some parameters, calculate calorie consumption(KCal)
     *
     * @param stepCount  step count
     * @param bodyWeight body weight (kg)
     * @param isRunning  whether the steps were taken running
     * @return calories consumption(Kcal)
     */
    private int getCalorieByStep(int stepCount, float bodyWeight,
                                 boolean isRunning) {
        double result;
        double factor = isRunning ? METRIC_RUNNING_FACTOR
                : METRIC_WALKING_FACTOR;
        // Turns kilograms into pounds; for example, 70 kg gives about 154.32.
        double w = bodyWeight * 2.2046225f;
        // With 154.32, 10000 steps and a step length of 70, the result is 0.708 × 154.32 × 10000 ×
        // 70 / 100000 ≈ 764.8.
        result = factor * w * ((double) stepCount) * mSetting.getStepLength() / 100000.0;
        // The cast drops the fraction, so 764.8 becomes 764.
        return (int) result;
    }


    /**
     * Divides mSteps by goal and rounds to two decimals, e.g. 4321 / 10000 = 0.4321, which becomes
     * 0.43. It may exceed 1 once the goal is passed; updateUi only calls it with a nonzero goal.
     */
    public float getGoalPercent(int goal) {
        float a = mSteps;
        float result = a / goal;
        // Rounded to two decimals; fixed locale keeps the decimal point parseable
        return Float.valueOf(String.format(Locale.US, "%1$.2f", result));
    }



    /**
     * Builds the chart from datas: each label is an entry's dataNum, and each bar's x index is its
     * position in the list, so labels and bars line up only while both loops walk the same order.
     */
    private void setBarChartData() {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < datas.size(); i++) {
            xVals.add(String.valueOf(datas.get(i).dataNum));
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < datas.size(); i++) {
            yVals1.add(new BarEntry(datas.get(i).steps, i));
        }

        // create a dataset and give it a type
        BarDataSet set1 = new BarDataSet(yVals1, "Step");
        set1.setColor(getResources().getColor(R.color.red_clr));
        set1.setValueTextColor(getResources().getColor(R.color.text_clr));
        set1.setBarSpacePercent(35f);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        // Values above bars are turned off here, so the text size set next has no visible effect.
        data.setDrawValues(false);
        data.setValueTextSize(10f);
        // set data
        mBarChart.setData(data);
        mBarChart.animateY(300);
    }


    /**
     * Compares yyyyMMdd strings to tell whether c falls on today; only today adds live step
     * records to the stored history.
     */
    private void showDataFromDay(Calendar c){
        // ls holds the start and end of the period, used as the bounds of the database range
        // queries.
        long[] ls = DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY);
        if (DateUtil.dateFormat(Calendar.getInstance()
                .getTimeInMillis(), "yyyyMMdd").equals(DateUtil.dateFormat(c.getTimeInMillis(), "yyyyMMdd"))) {
            mSteps = getTodaySteps(ls, true);
        } else {
            mSteps = getWalkStepByDay(ls, true,false);
        }
    }

    private void showDataFromWeek(Calendar c){
        long[] ls = DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_WEEK);
        mSteps = getWalkStepByWeek(ls);
    }

    private void showDataFromMonth(Calendar c){
        long[] ls = DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_MONTH);
        mSteps = getWalkStepByMonth(ls);
    }


    /**
     * mGoal is reset because the day readers add to it rather than assign it. A type matching no
     * case leaves datas empty and mSteps unchanged before updateUi runs.
     */
    public void showData(Calendar c, int type){
        datas.clear();
        mGoal = 0;
        switch (type){
            case DateUtil.TYPE_DAY:
                showDataFromDay(c);
                break;
            case DateUtil.TYPE_WEEK:
                showDataFromWeek(c);
                break;
            case DateUtil.TYPE_MONTH:
                showDataFromMonth(c);
                break;
        }
        updateUi();
    }


    /**
     * Maps hours 0–23 to 1–24, the same numbering the day chart uses for dataNum.
     */
    private int getHourNum(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) + 1;
    }

    /**
     * Calls getWalkStepByDay with isToday true so that even with no stored history row, 24 hourly
     * entries are added to datas when isForDay is set; the loop below indexes into them by hour.
     */
    private int getTodaySteps(long[] ls, boolean isForDay) {
        //今日、本周、本月 从数据库中获取数据，并加上已存储的数据
        int steps = getWalkStepByDay(ls, isForDay, true);
        List<WalkingStep> lws = Sahara.getInstance().session.getWalkingStepDao().queryBuilder()
                .where(WalkingStepDao.Properties.Time.between(ls[0], ls[1])).orderAsc(WalkingStepDao.Properties.Time).list();
        if (lws.size() != 0) {
            for (int i = 0; i < lws.size(); i++) {
                WalkingStep ws = lws.get(i);
                // Each record counts stepEnd minus stepStart, both parsed from strings;
                // non-numeric text throws NumberFormatException.
                int ss = Integer.valueOf(ws.getStepEnd()) - Integer.valueOf(ws.getStepStart());
                steps += ss;
                if (isForDay) {
                    // A record at 14:30 has hour number 15 and goes to index 14, the 15th hourly
                    // bar. With isForDay false (week or month), datas is left alone and the caller
                    // adds one bar for the whole day.
                    WalkStepData cd = datas.get(getHourNum(ws.getTime()) - 1);
                    cd.steps += ss;
                }
            }
        }
        return steps;
    }

    private int getTodayStep(long[] ls, boolean isForDay) {
        int total = 0;
        List<WalkingStep> lws = Sahara.getInstance().session.getWalkingStepDao().queryBuilder()
                .where(WalkingStepDao.Properties.Time.between(ls[0], ls[1])).orderAsc(WalkingStepDao.Properties.Time).list();
        if (lws.size() == 0) {
        } else {
            int insertedPos = 1;//小时线顺序插入数据当中
            for (int i = 0; i < lws.size(); i++) {
                WalkingStep ws = lws.get(i);
                int steps = Integer.valueOf(ws.getStepEnd()) - Integer.valueOf(ws.getStepStart());
                total += steps;
                if (isForDay) {
                    WalkStepData cd = new WalkStepData();
                    cd.steps = steps;
                    cd.dataNum = getHourNum(ws.getTime());
                    if (cd.dataNum > insertedPos) {//当下次取出的数据的小时大于当前需要插入的小时的位置时,将插入位置前面插入0的数据，并向后移位
                        WalkStepData wd;
                        for (int j = insertedPos; j < cd.dataNum; j++) {
                            wd = new WalkStepData(0, j);
                            datas.add(wd);
                        }
                        insertedPos = cd.dataNum + 1;
                    }
                    datas.add(cd);
                }
            }
            if (isForDay && insertedPos < 24) {
                WalkStepData wd;
                //判断，如果最新一次进行插入数据的时候，没有执行插入操作，则让它们都插入为０
                for (int j = insertedPos; j <= 24; j++) {
                    wd = new WalkStepData(0, j);
                    datas.add(wd);
                }
            }

            TargetStep targetStep = Sahara.getInstance().session.getTargetStepDao().load(0l);
            if (targetStep != null) {
                mGoal += targetStep.getTargetCount();
            }
        }
        return total;
    }

    /**
     * Reads only the first WalkHistory row in the range, by ascending Id. When there is no row and
     * isToday is false, it returns 0 and adds nothing to datas or mGoal. Otherwise a missing row
     * is replaced by an empty WalkHistory.
     */
    private int getWalkStepByDay(long[] ls, boolean isForDay, boolean isToday) {
        int total = 0;
        List<WalkHistory> lws = Sahara.getInstance().session.getWalkHistoryDao().queryBuilder()
                .where(WalkHistoryDao.Properties.Time.between(ls[0], ls[1])).orderAsc(WalkHistoryDao.Properties.Id).list();
        if (lws.size() == 0 && !isToday) {
        } else {
            WalkHistory wh;
            if (lws.size() != 0) {
                wh = lws.get(0);
            } else {
                wh = new WalkHistory();
            }
            WalkEntity we = new WalkEntity();
            // The day's stored data is a JSON object of string keys and values; a null parse
            // result is replaced by an empty map.
            Map<String, String> map = JSON.parseObject(wh.getDayData(), new TypeReference<HashMap<String, String>>() {
            });
            we.setData(map == null ? new HashMap<String, String>() : map);
            // Hours run 1–24 to match getHourNum, and each hour adds one bar when isForDay is set.
            for (int i = 1; i <= 24; i++) {
                int steps = we.getOneHourData(i);
                total += steps;
                if (isForDay) {
                    WalkStepData cd = new WalkStepData();
                    cd.dataNum = i;
                    cd.steps = steps;
                    datas.add(cd);
                }
            }
            int mGoal = this.mGoal;
            // Adds this day's goal to the running sum, so a week or month goal is the total of its
            // daily goals; a null goal counts as 0.
            this.mGoal = mGoal + (wh.getGoal() == null ? 0 : wh.getGoal().intValue());
        }
        return total;
    }

    private int getWalkStepByWeek(long[] ls) {
        int total = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ls[0]);
        Calendar c1 = Calendar.getInstance();
        // A Monday start is set on both calendars so that WEEK_OF_YEAR compares the same way for
        // the shown week and the current date.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c1.setFirstDayOfWeek(Calendar.MONDAY);
        int today = -1;
        if (c.get(Calendar.YEAR) == c1.get(Calendar.YEAR) && c.get(Calendar.WEEK_OF_YEAR) == c1.get(Calendar.WEEK_OF_YEAR)) {
            // Converts DAY_OF_WEEK to a Monday-based position: Monday 2 becomes 1, and Sunday 1
            // becomes 0 and is moved to 7. This matches i in the loop below when ls[0] falls on a
            // Monday.
            today = c1.get(Calendar.DAY_OF_WEEK) - 1;
            int month = c1.get(Calendar.MONTH);
            if (today == 0) {
                today = 7;
            }
        }
        for (int i = 1; i <= 7; i++) {
            WalkStepData cd = new WalkStepData();
            if (i != today) {
                // Past days read only stored history; the day matching today also adds live
                // records through getTodaySteps.
                int steps = getWalkStepByDay(DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false, false);
                total += steps;
                cd.dataNum = i;
                cd.steps = steps;
            } else {
                int steps = getTodaySteps(DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false);
                total += steps;
                cd.dataNum = i;
                cd.steps = steps;
            }
            // Moves c forward one day, so each pass reads the range of the next date.
            c.add(Calendar.DAY_OF_YEAR, 1);
            datas.add(cd);
        }
        return total;
    }

    private int getWalkStepByMonth(long[] ls) {
        int total = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ls[0]);
        Calendar c1 = Calendar.getInstance();
        int today = -1;
        // today stays -1 unless the month shown is the current one, so every day then reads only
        // stored history.
        if (c.get(Calendar.YEAR) == c1.get(Calendar.YEAR) && c.get(Calendar.MONTH) == c1.get(Calendar.MONTH)) {
            today = c1.get(Calendar.DAY_OF_MONTH);
        }
        // Gives 28 to 31 bars depending on the month of ls[0].
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= daysInMonth; i++) {
            WalkStepData cd = new WalkStepData();
            if (i != today) {
                int steps = getWalkStepByDay(DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false, false);
                total += steps;
                cd.dataNum = i;
                cd.steps = steps;
            } else {
                int steps = getTodaySteps(DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false);
                total += steps;
                cd.dataNum = i;
                cd.steps = steps;
            }
            c.add(Calendar.DAY_OF_YEAR, 1);
            datas.add(cd);
        }
        return total;
    }

    /**
     * One bar: steps is its height, and dataNum its label (hour 1–24, weekday 1–7 or day of
     * month).
     */
    class WalkStepData {
        WalkStepData() {

        }

        WalkStepData(int steps, int dataNum) {
            this.dataNum = dataNum;
            this.steps = steps;
        }

        int steps;
        int dataNum;
    }

    /**
     * Divides stepLength by 100 and the product by 1000; for example, 10000 steps with step length
     * 70 gives 7.0.
     */
    public float getDistance(int stepLength) {
        return ((mSteps * (stepLength / 100f)) / 1000f);
    }

}
