/*
 * Keeps one cached RunningStep for the current hour-long period, backed by the running-step table
 * of the app-wide DAO session. getLastStep seeds the cache from the row with the largest _id.
 * getStep hands out the cache with its time refreshed, and reset clears and re-seeds it. When
 * isNewHour reports a rollover, a new step begins at the previous step's end value.
 */
package net.eldazo.sahara.tool.step.save;

import de.greenrobot.dao.AbstractDao;

import java.util.Calendar;
import java.util.List;

import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.RunKilometerDao;
import net.eldazo.sahara.model.RunningStep;
import net.eldazo.sahara.model.RunningStepDao;
import net.eldazo.lib.util.LogUtil;

/**
 * 存储跑步数据的Manger
 */
public abstract class RunningSave extends SaveData {
    //当前时间段的缓存对象
    private RunningStep step;
    private RunningStepDao mRunningStepDao;
    private String zero = "0";
    private RunKilometerDao mRunKilometerDao;

    public RunningSave() {
        mRunningStepDao = createRunningStepDao();
        mRunKilometerDao = createKilometerDao();
    }

    private RunningStepDao createRunningStepDao() {
        return Sahara.getInstance().session.getRunningStepDao();

    }

    private RunKilometerDao createKilometerDao() {
        return Sahara.getInstance().session.getRunKilometerDao();
    }

    public RunKilometerDao getRunKilometerDao() {
        return mRunKilometerDao;
    }

    /**
     * 获取StepDao
     */
    @Override
    public AbstractDao getStepDao() {
        return mRunningStepDao;
    }


    /**
     * 返回最新条目
     */
    @Override
    public RunningStep getLastStep() {
        // Only the first call after construction or reset reads the table; after that the cache is
        // returned without an hour check.
        if (step == null) {
            List<RunningStep> steps = getStepDao().queryRaw(" WHERE _id=(SELECT max(_id) FROM " + getStepDao().getTablename() + ")");
            LogUtil.i("step", steps.size());
            if (steps != null && steps.size() != 0) {
                step = steps.get(0);
                LogUtil.i("step", "running--" + step.getStepStart() + "--" + step.getStepEnd());
                //如果已经不是最新时间段，则初始化数据。

                if (isNewHour(step)) {
                    // The newest row is from an earlier hour, so a new unsaved step starts whose
                    // start and end both equal that row's end, e.g. "5230".
                    String end = step.getStepEnd();
                    step = new RunningStep();
                    step.setTime(getCurrentTime());
                    step.setStepStart(end);
                    step.setStepEnd(end);
                }

            } else {
                // Empty table: the count starts at "0".
                step = new RunningStep();
                step.setTime(getCurrentTime());
                step.setStepStart(zero);
                step.setStepEnd(zero);
            }
            return step;
        }
        return step;
    }

    /**
     * 返回一个step对象
     */
    @Override
    public Object getStep() {
        if (step == null) {
            step = getLastStep();
        } else {
            //如果已经不是最新时间段，则初始化数据。

            if (isNewHour(step)) {
                String end = step.getStepEnd();
                step = new RunningStep();
                step.setStepStart(end);
            }
            // This applies to the old and the new step alike, so isNewHour next compares against
            // this call's time.
            step.setTime(getCurrentTime());
        }
        return step;
    }

    /**
     * 当前step与缓存的实例是否为同一时间段
     *
     * @param compareStep 要比较的数据
     * @return true则不为同一时间段，反之则为同一时间段
     */
    public boolean isNewHour(RunningStep compareStep) {
        long t = getCurrentTime();
        long ts = compareStep.getTime();
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(t);
        c2.setTimeInMillis(ts);

        // Example: a step stamped 10:45 and now 11:05 the same day gives hour 11 > 10, so true; a
        // step at 10:05 and now 10:55 gives false.
        return c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR) ||
                c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR) ||
                c1.get(Calendar.HOUR_OF_DAY) > c2.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public Integer reset() {
        step = null;
        step = getLastStep();
        // Integer.valueOf throws NumberFormatException if stepEnd is not a decimal integer string.
        Integer end = Integer.valueOf(step.getStepEnd());
        return end;
    }

    public abstract void onKilometer(float km, int seconds, long time);
}
