/*
 * Abstract base for step savers. Subclasses expose the current step, the latest stored step and
 * its DAO, and a reset that returns a count. They also supply callbacks for ten-second saves,
 * period start and period peak.
 */
package net.eldazo.sahara.tool.step.save;

import de.greenrobot.dao.AbstractDao;

/**
 * 保存步数数据的基类。
 * <p/>
 * 这个类需要做的是：
 * 1.存储每时段的数据
 * 2.获取当前时段的数据
 */
public abstract class SaveData {

    /**
     * 获取当前对象
     */
    public abstract Object getLastStep();

    /**
     * 返回StepDao
     */
    public abstract AbstractDao getStepDao();

    /**
     * 采集到的数据
     */
    public abstract Object getStep();

    /**
     * 刷新管理器
     */
    public abstract Integer reset();

    /**
     * 10秒一次存储
     */
    public abstract void onTenSeconds(int step);

    /**
     * 每个时间段开始时的存储
     */
    public abstract void onStateStart();

    /**
     * 每次到达顶峰时，保存的数据
     *
     * @param steps 每个时间段的最大步数
     */
    public abstract void onStateEnd(int steps);

    public final long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
