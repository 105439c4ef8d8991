/*
 * Builds a weekly dashboard of steps, runs, weight, body fat, heart rate and calories. trySetup
 * creates the shared values map and starts this fragment as a Runnable on a new thread. run
 * queries the local DAOs for the current week, stores each figure as a string in values, then
 * sends an empty message. The handler parses those strings back into numbers, fills the progress
 * circles, percentages and labels, then shows the content. The ranking request is started from the
 * same thread, and its callback writes the three ranking labels apart from the handler.
 */
package net.eldazo.sahara.ui.dash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.RunKmEntity;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.HeartDao;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.RunKilometerHistoryDao;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.TargetStepDao;
import net.eldazo.sahara.model.TargetWeight;
import net.eldazo.sahara.model.TargetWeightDao;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.model.WeightDao;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.Calculator;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.widget.BMIView;
import net.eldazo.sahara.tool.widget.CircleProgress;
import net.eldazo.sahara.ui.BaseFragment;

public class DashFragment extends BaseFragment<DashActivity> implements
        View.OnClickListener, Runnable {

    // -----------------控件-------------------//
    @IOC(id = R.id.steps)
    private TextView mSteps;
    @IOC(id = R.id.week_run_count)
    private TextView mRunWeekCount;//一周跑步次数
    @IOC(id = R.id.week_run_time)
    private TextView mRunWeekTime;//一周跑步时长
    @IOC(id = R.id.current_bmp)
    private TextView mCurrentBMP;//当前体脂率
    @IOC(id = R.id.current_state)
    private TextView mCurrentState;//体脂状态
    @IOC(id = R.id.current_weight)
    private TextView mCurrentWeight;//当前体重
    @IOC(id = R.id.week_run_km)
    private TextView mRunWeekKm;//一周跑步公里数
    @IOC(id = R.id.week_calories)
    private TextView mWeekCalories;//一周消耗热量
    @IOC(id = R.id.dash_step_percent)
    private TextView mStepPersent;//步数达成率
    @IOC(id = R.id.dash_run_percent)
    private TextView mRunPersent;//跑步达成率
    @IOC(id = R.id.dash_weight_percent)
    private TextView mWeightPersent;//体重达标率
    @IOC(id = R.id.top_parent_layout)
    private RelativeLayout mTopLayout;//top
    @IOC(id = R.id.step_parent_layout)
    private RelativeLayout mStepLayout;
    @IOC(id = R.id.run_parent_layout)
    private RelativeLayout mRunLayout;
    @IOC(id = R.id.weight_parent_layout)
    private RelativeLayout mWeightLayout;
    @IOC(id = R.id.heart_parent_layout)
    private RelativeLayout mHeartLayout;
    @IOC(id = R.id.calories_parent_layout)
    private RelativeLayout mCaloriesLayout;
    @IOC(id = R.id.heart_bmiview)
    private BMIView mHeartBMIView;
    @IOC(id=R.id.friend_top)
    private TextView mFrendTop;
    @IOC(id=R.id.team_top)
    private TextView mTeamTop;
    @IOC(id=R.id.well_top)
    private TextView mWellTop;
    @IOC(id=R.id.heart_no_data)
    private TextView mHeartNoData;

    /**
     * 圆形进度条
     */
    @IOC(id=R.id.dash_step_progress)
    private CircleProgress mStepProgress;
    /**
     * 圆形进度条
     */
    @IOC(id=R.id.dash_run_progress)
    private CircleProgress mRunProgress;
    /**
     * 圆形进度条
     */
    @IOC(id=R.id.dash_weight_progress)
    private CircleProgress mWeightProgress;

    /**
     * 一周的统计数据
     */
    private HashMap<String, String> values;

    /**
     * 体脂状态
     */
    private String[] weightState = {"偏瘦", "标准", "偏胖", "过胖"};
    /**
     * Per-sex rows of bounds for setBMPState. The row index comes from the sex setting, and a
     * value strictly between bounds i-1 and i selects weightState[i-1].
     */
    private int[][] weightSub = {{5, 21, 35, 40, 45}, {5, 11, 22, 27, 45}};


    // ---------------------------------------本地私有变量-----------------------------------//

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every key read here must already be in values. run puts all of them before it sends
            // the message, and a missing key would make the parse fail on null.
            int weekStep = Integer.parseInt(values.get("weekStep"));
            int walkCal = Integer.parseInt(values.get("walkCal"));
            int targetStepWalk = Integer.parseInt(values.get("targetStepWalk"));
            long runTime = Long.parseLong(values.get("runTime"));
            float targetRunKm = Float.parseFloat(values.get("targetRunKm"));
            float runDistance = Float.parseFloat(values.get("runDistance"));
            float runCal = Float.parseFloat(values.get("runCal"));
            int runCount = Integer.parseInt(values.get("runCount"));
            float weightCount = Float.parseFloat(values.get("weightCount"));
            float targetWeight = Float.parseFloat(values.get("targetWeight"));
            int avgHeart = Integer.valueOf(values.get("avgHeart"));//周平均心率


            /** 步行 */
            if (targetStepWalk == 0)
                targetStepWalk = 1;
            // A zero target was raised to 1 just above, so the max and the percentage never divide
            // by zero. For example, weekStep 1414 against a target of 2000 prints 71%.
            mStepProgress.setMax(targetStepWalk); // 设置之前设置它的大小
            mStepProgress.setProgress(weekStep);// 设置它的进度
            mStepPersent.setText(String.format("%.0f%%", weekStep * 100.0F / targetStepWalk));//达成率
            mSteps.setText(values.get("weekStep"));

            /** 跑步 */
            mRunWeekTime.setText(values.get("runTime"));//时长
            if (targetRunKm == 0)
                targetRunKm = 1;
            // This is the same zero guard for the run target. For example, 15 km of a 20 km target
            // prints 75%.
            mRunProgress.setMax(targetRunKm);
            mRunProgress.setProgress(runDistance);
            mRunPersent.setText(String.format("%.0f%%", runDistance / targetRunKm * 100.0F));//达成率
            mRunWeekCount.setText(values.get("runCount"));
            mRunWeekKm.setText(values.get("runDistance"));//公里数

            /**总热量 */
            float cal=walkCal+runCal;
            // Walk calories are an int and run calories a float, so the sum prints with a decimal
            // part. For example, 297 plus 310.5 gives 607.5.
            mWeekCalories.setText(String.valueOf(cal));

            /**体重 */
            if (targetWeight == 0) {
                // With no weight target, the circle is pinned at 0 of 1 and the rate shows 0%,
                // while the current weight is still shown.
                mWeightProgress.setMax(1);
                mWeightProgress.setProgress(0);
                mCurrentWeight.setText(values.get("weightCount"));//当前体重
                float weightPersent = 0;
                mWeightPersent.setText(String.format("%.0f%%", weightPersent));//达成率
            } else {
                mWeightProgress.setMax(targetWeight);
                mWeightProgress.setProgress(weightCount);
                mCurrentWeight.setText(values.get("weightCount"));//当前体重
                // The rate is current weight over target weight, so it can go above 100. For
                // example, 66 over 60 prints 110%.
                mWeightPersent.setText(String.format("%.0f%%", weightCount / targetWeight * 100.0F));//达成率
            }
            //体脂率
            Setting mSetting = Setting.getInstance(mActivity);
            // An empty birth date leaves age at 0 for the fat-rate calculation.
            String date = mSetting.getDate();//出生日期
            int age = 0;
            if (!"".equals(date)) {
                String[] data = date.split("/");
                String currentDateStr[] = DateUtil.currentDate("yyyy/MM/dd").split("/");
                // Age is the difference of the first slash-separated fields only, so month and day
                // are ignored. For example, a birth year 30 below the current year gives 30.
                age = Integer.parseInt(currentDateStr[0]) - Integer.parseInt(data[0]);
            }
            // The fat rate combines the height and sex settings with the weight chosen in
            // weightWeek.
            float bmp = Calculator.theFatRate(mSetting.getHeight(), weightCount, age, mSetting.getSex());
            mCurrentBMP.setText(String.format("%.0f%%", bmp));//体脂率
            setBMPState(bmp);

            /**平均心率 */
            int[] c1Resources = new int[]{R.color.heart_color1, R.color.heart_color2, R.color.heart_color3};
            mHeartBMIView.setLineColors(c1Resources);
            mHeartBMIView.setValue(avgHeart);
            // An average below 40 shows the no-data label. This includes the 0 that heartWeek
            // stores when the week has no readings.
            if(avgHeart<40){
                mHeartNoData.setVisibility(View.VISIBLE);
            }else {
                mHeartNoData.setVisibility(View.GONE);
            }

            // The content is revealed only after every view above has been filled.
            setContentShown(true);
        }
    };


    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_dash;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // values must exist before the thread starts, because run writes into it.
        values = new HashMap<>();
        // All database work runs on this background thread, and its results come back through
        // handler.
        new Thread(this).start();
        mStepLayout.setOnClickListener(DashFragment.this);
        mRunLayout.setOnClickListener(DashFragment.this);
        mWeightLayout.setOnClickListener(DashFragment.this);
        mHeartLayout.setOnClickListener(DashFragment.this);
        mTopLayout.setOnClickListener(DashFragment.this);
        mCaloriesLayout.setOnClickListener(DashFragment.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_parent_layout: {
            }
            break;
        }
    }

    /**
     * 设置体脂状态
     */
    private void setBMPState(float bmp) {
        // Any sex value above 1 falls back to row 0 of weightSub, while 0 and 1 index the rows
        // directly.
        Setting setting = Setting.getInstance(mActivity);
        int sex = setting.getSex();//性别
        if(sex>1){
            sex=0;//女
        }
        for (int i = 1; i < 5; i++) {
            // Both bounds are strict, so a value equal to a bound, or outside the row, leaves the
            // label unchanged. For example, in row 0 the value 25 lies between 21 and 35 and shows
            // weightState[1].
            if (bmp < weightSub[sex][i] && bmp > weightSub[sex][i - 1]) {
                mCurrentState.setText(weightState[i - 1]);
            }
        }
    }

    @Override
    public void run() {
        // The two week bounds come from DateUtil and are shared by each time-filtered query below.
        long[] times = DateUtil.getTimeForWeek();

        walkWeek(times);

        runWeek(times);

        weightWeek();

        heartWeek(times);

        ranking();

        // values is complete once the four analyses above return. ranking only starts an API call,
        // and its result is not part of this message.
        handler.sendEmptyMessage(0);
    }

    /**
     * 排行榜
     */
    private void ranking(){
        Sahara.getInstance().api.getRanking(new API.ResponseListener(){

            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // Only return code 3 fills the labels, reading the FriendTop, TeamCount and LikeNo
                // fields of the parsed object.
                if(returnCode==3){
                    JSONObject jsonObject=JSON.parseObject(returnData);
                    mFrendTop.setText(jsonObject.getString("FriendTop"));
                    mTeamTop.setText(jsonObject.getString("TeamCount"));
                    mWellTop.setText(jsonObject.getString("LikeNo"));
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
    }

    /**
     * 步行分析
     */
    private void walkWeek(long[] times) {
        WalkHistoryDao dao = mSahara.session.getWalkHistoryDao();
        WalkingStepDao walkingDao = mSahara.session.getWalkingStepDao();
        TargetStepDao target = mSahara.session.getTargetStepDao();

        // These are the histories within the week, newest first, so index 0 is the latest and the
        // last index is the oldest.
        List<WalkHistory> histories = dao.queryBuilder()
                .where(WalkHistoryDao.Properties.Time.ge(times[0]), WalkHistoryDao.Properties.Time.le(times[1]))
                .orderDesc(WalkHistoryDao.Properties.Time).list();
        // All live step rows come back newest first. Only the newest row counts, as its end minus
        // its start.
        List<WalkingStep> walkings = walkingDao.queryBuilder().orderDesc(
                WalkingStepDao.Properties.Time).list();

        int steps = 0;
        if (walkings != null && walkings.size() != 0) {
            WalkingStep walking = walkings.get(0);
            steps = Integer.parseInt(walking.getStepEnd())
                    - Integer.parseInt(walking.getStepStart());
        }
        // 历史步数列表
        if (histories != null && histories.size() != 0) {
            // Step counts run on across days, so the smallest step start of the last (oldest)
            // history and the largest step end of the first (newest) give the span added.
            WalkHistory minWalkHis = histories.get(histories.size() - 1);
            WalkHistory maxWalkHis = histories.get(0);
            List<WalkingStep> minWalkSteps = toSteps(minWalkHis.getDayData());
            List<WalkingStep> maxWalkSteps = toSteps(maxWalkHis.getDayData());

            int minWalk = 0, maxWalk = 0;
            if (minWalkSteps != null && minWalkSteps.size() > 0) {
                // The smallest start is seeded from the first row. maxWalk starts at 0 instead, so
                // with no rows both stay 0 and add nothing.
                minWalk = Integer.parseInt(minWalkSteps.get(0).getStepStart());
                for (WalkingStep step : minWalkSteps) {
                    int dInt = Integer.parseInt(step.getStepStart());
                    if (minWalk > dInt) {
                        minWalk = dInt;
                    }
                }
            }
            if (maxWalkSteps != null && maxWalkSteps.size() > 0) {
                for (WalkingStep step : maxWalkSteps) {
                    int dInt = Integer.parseInt(step.getStepEnd());
                    if (maxWalk < dInt) {
                        maxWalk = Integer.parseInt(step.getStepEnd());
                    }
                }
            }
            // For example, a smallest start of 1200 in the oldest history and a largest end of
            // 9600 in the newest add 8400. With 1500 from the live row, the total is 9900.
            steps += (maxWalk - minWalk);
        }
        // The step figure is stored as a daily average using integer division, so 9900 becomes
        // 1414. The calories below use the full weekly total.
        values.put("weekStep", String.valueOf(steps / 7));//周平均
        values.put("walkCal", String.valueOf(calorieByStep(steps)));//消耗热量
        // 目标
        TargetStep target2 = target.load((long) 0);
        if (target2 == null) {
            values.put("targetStepWalk", "0");
        } else {
            values.put("targetStepWalk",
                    String.valueOf(target2.getTargetCount().intValue()));
        }
    }

    /**
     * DayData is SaveUtil's hour map ("startHourN" / "endHourN"): one step row per hour.
     */
    private List<WalkingStep> toSteps(String dayData) {
        HashMap<String, String> map = JSON.parseObject(dayData, new TypeReference<HashMap<String, String>>() {
        });
        List<WalkingStep> steps = new ArrayList<>();
        // Hours 1 to 24 are checked, and an hour is kept only when both its start and end keys are
        // present. Each row carries only these two strings.
        for (int i = 1; i <= 24; i++) {
            if (map.get("startHour" + i) != null && map.get("endHour" + i) != null) {
                steps.add(new WalkingStep(null, map.get("startHour" + i), map.get("endHour" + i), null, null));
            }
        }
        return steps;
    }

    /**
     * 跑步分析
     */
    private void runWeek(long[] times) {
        RunKilometerHistoryDao dao = mSahara.session.getRunKilometerHistoryDao();
        TargetStepDao target = mSahara.session.getTargetStepDao();

        // Key 1 holds the run distance target. When that row is absent, 0 is stored.
        TargetStep target2 = target.load((long) 1);
        if (target2 == null) {
            values.put("targetRunKm", "0");
        } else {
            values.put("targetRunKm", String.valueOf(target2.getTargetCount()));
        }

        List<RunKilometerHistory> runKilometerHistortList = dao
                .queryBuilder()
                .where(RunKilometerHistoryDao.Properties.Time.ge(times[0]),
                        RunKilometerHistoryDao.Properties.Time.le(times[1])).list();
        long time = 0;
        float distance = 0;
        int count = 0;
        if (runKilometerHistortList != null
                && runKilometerHistortList.size() != 0) {
            for (RunKilometerHistory item : runKilometerHistortList) {
                // Each run adds its Time minus its RunId. The total is later divided by 60000 and
                // truncated, so 5,400,000 becomes 90.
                time += (item.getTime() - item.getRunId());
                RunKmEntity rke = new RunKmEntity();
                rke.setData(JSON.parseObject(item.getDayData(), new TypeReference<HashMap<String, String>>() {
                }));
                List<RunKilometer> runKilometerList = rke.toRunKmList();
                float tempDistance = 0;
                // A run's distance is the largest distance among its per-kilometer entries, not
                // their sum. These maxima are then added across runs.
                if (runKilometerList != null && runKilometerList.size() != 0) {
                    for (RunKilometer item2 : runKilometerList) {
                        float tempD = Float.parseFloat(item2.getDistance());
                        if (tempD > tempDistance) {
                            tempDistance = tempD;
                        }
                    }
                }
                distance += tempDistance;
            }
            // The run count is the number of history rows in the week.
            count = runKilometerHistortList.size();
        }
        time = time / 60000;
        values.put("runTime", String.valueOf(time));//一周
        values.put("runDistance", String.valueOf(distance));
        values.put("runCal", String.valueOf(calorieByKm(distance)));
        values.put("runCount", String.valueOf(count));
    }

    /**
     * 体重分析
     */
    private void weightWeek() {
        WeightDao weightDao = mSahara.session.getWeightDao();
        TargetWeightDao weightTargetDao = mSahara.session
                .getTargetWeightDao();
        float targetCount;
        float weightCount;
        List<Weight> weight = weightDao.queryBuilder()
                .orderDesc(WeightDao.Properties.Time).list();
        List<TargetWeight> targetWeight = weightTargetDao.loadAll();
        if (weight != null && weight.size() != 0) {
            // The newest weight record wins. With no records, the weight saved in Setting is used.
            Weight w = weight.get(0);
            weightCount = w.getWeight();
        } else {
            Setting setting = Setting.getInstance(mActivity);
            weightCount = setting.getWeight();
        }
        // With no target row, 0 is stored and the handler shows 0%. Otherwise only the first
        // loaded row counts.
        if (targetWeight == null || targetWeight.size() == 0) {
            targetCount = 0;
        } else {
            TargetWeight tempTarget = targetWeight.get(0);
            // The G field holds tenths of a kilogram, e.g. 60 and 5 give 60.5.
            targetCount = tempTarget.getFutWeightKG().intValue() + tempTarget.getFutWeightG().intValue() / 10f;
        }
        values.put("weightCount", String.valueOf(weightCount));
        values.put("targetWeight", String.valueOf(targetCount));
    }

    /**
     * 心率分析
     */
    private void heartWeek(long[] times) {
        HeartDao heartDao = mSahara.session.getHeartDao();
        // between includes both week bounds, like the ge and le filters in the other queries.
        List<Heart> list = heartDao.queryBuilder().where(HeartDao.Properties.Time.between(times[0], times[1])).list();//一周数据
        // An empty week stores 0 and returns before the division by the list size.
        if (list.size() == 0) {
            values.put("avgHeart", "0");
            return;
        }
        int count = 0;
        for (Heart h : list) {
            // The sum and the division are both integer, so the average truncates. For example,
            // 70, 71 and 73 sum to 214 and average 71.
            count = count + h.getHeartRate().intValue();
        }
        //平均心率
        values.put("avgHeart", String.valueOf(count / list.size()));
    }

    /**
     * 计算热量
     */
    private int calorieByStep(int step) {
        Setting setting = Setting.getInstance(mActivity);
        float bodyWeight = setting.getBodyWeight();
        int stepLength = setting.getStepLength();
        // For example, body weight 60, 10000 steps and step length 70 give
        // 0.708*60*10000*70/100000 = 297.36, which is truncated to 297.
        return (int) (0.708 * bodyWeight * step * stepLength / 100000);
    }

    /**
     * 跑步热量
     */
    private float calorieByKm(float km){
        Setting setting = Setting.getInstance(mActivity);
        float bodyWeight = setting.getBodyWeight();
        // For example, body weight 60 and 5 km give 310.8. Unlike calorieByStep, this result is
        // not truncated.
        return bodyWeight*km*1.036f;
    }

}
