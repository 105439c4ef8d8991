/*
 * Keeps one cached WalkingStep per hour-long period over the walking-step table, seeded from the
 * row with the largest _id. getStep hands out the cache with its time refreshed, and the step is
 * rebuilt from the previous end value when isNewHour reports a rollover. reset re-reads the newest
 * row and returns its end count.
 */
package net.eldazo.sahara.tool.step.save;

import de.greenrobot.dao.AbstractDao;

import java.util.Calendar;
import java.util.List;

import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.lib.util.LogUtil;

/**
 * 存储步行数据的Manger
 */
public abstract class WalkingSave extends SaveData {
    //当前时间段的缓存对象
    private WalkingStep step;
    private WalkingStepDao mWalkingStepDao;
    /**
     * Start and end of the first period when the table is empty.
     */
    private String zero = "0";

    public WalkingSave() {
        mWalkingStepDao = Sahara.getInstance().session.getWalkingStepDao();
    }

    @Override
    public AbstractDao getStepDao() {
        return mWalkingStepDao;
    }


    /**
     * 返回最新条目
     */
    @Override
    public WalkingStep getLastStep() {
        // The table is read only while the cache is empty; a cached step is returned as is, even
        // one from a past hour.
        if (step == null) {
            List<WalkingStep> steps = getStepDao().queryRaw(" WHERE _id=(SELECT max(_id) FROM " + getStepDao().getTablename() + ")");
            LogUtil.i("step", steps.size());
            if (steps != null && steps.size() != 0) {
                step = steps.get(0);
                LogUtil.i("step", "walking--" + step.getStepStart() + "--" + step.getStepEnd());
                //如果已经不是最新时间段，则初始化数据。

                if (isNewHour(step)) {
                    // A rollover has happened since the newest row, so a new unsaved step starts
                    // and ends at that row's end value.
                    String end = step.getStepEnd();
                    step = new WalkingStep();
                    step.setTime(getCurrentTime());
                    step.setStepStart(end);
                    step.setStepEnd(end);
                }

            } else {
                step = new WalkingStep();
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
                // The new period begins at the old end; its end is left for the caller to set.
                String end = step.getStepEnd();
                step = new WalkingStep();
                step.setStepStart(end);
            }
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
    public boolean isNewHour(WalkingStep compareStep) {
        long t = getCurrentTime();
        long ts = compareStep.getTime();
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(t);
        c2.setTimeInMillis(ts);

        // Year, day of year and hour are compared separately: a step at 23:50 and now 00:10 the
        // next day gives true through the day of year.
        return c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR) ||
                c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR) ||
                c1.get(Calendar.HOUR_OF_DAY) > c2.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public Integer reset() {
        // Nulling the cache first forces getLastStep to query again.
        step = null;
        step = getLastStep();
        Integer end = Integer.valueOf(step.getStepEnd());
        return end;
    }
}
