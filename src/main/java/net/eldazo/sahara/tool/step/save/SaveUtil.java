/*
 * Moves raw per-period walking and running step rows into daily history records, and per-run
 * kilometre rows into kilometre history, all through the app-wide DAO session. saveWalk and
 * saveRun either merge one day's rows into the history stored for that time or insert one history
 * per day over timeDifference days. Then they add a carry-over row whose start and end equal the
 * newest row's end, and delete raw rows up to the returned time. getWalkSpan and getRunSpan supply
 * a day's rows, getLastWalkStep/getLastRunStep and insertData build the carry-over, and saveRunKM
 * stores a run's kilometre rows and track points as JSON.
 */
package net.eldazo.sahara.tool.step.save;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps2d.model.LatLng;

import java.util.HashMap;
import java.util.List;

import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.RunEntity;
import net.eldazo.sahara.entity.RunKmEntity;
import net.eldazo.sahara.entity.WalkEntity;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunHistoryDao;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunKilometerDao;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.RunningStep;
import net.eldazo.sahara.model.RunningStepDao;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.TargetStepDao;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.sahara.tool.util.DateUtil;

public class SaveUtil {

    /**
     * 获取时间戳区间的步数对象
     */
    public List<WalkingStep> getWalkSpan(long startTimeLong, long endTimeLong) {
        // Both bounds are inclusive, since greenDAO's between maps to SQL BETWEEN.
        return Sahara.getInstance().session.getWalkingStepDao().queryBuilder()
                .where(WalkingStepDao.Properties.Time.between(startTimeLong, endTimeLong)).list();
    }

    public List<RunningStep> getRunSpan(long startTimeLong, long endTimeLong) {
        return Sahara.getInstance().session.getRunningStepDao().queryBuilder()
                .where(RunningStepDao.Properties.Time.between(startTimeLong, endTimeLong)).list();
    }

    private RunningStep getLastRunStep() {
        RunningStepDao dao = Sahara.getInstance().session.getRunningStepDao();
        List<RunningStep> lrs =
                dao.queryRaw(" WHERE _id=(SELECT max(_id) FROM " + dao.getTablename() + ")");
        // Reads the row with the largest _id; the result is null when the table is empty, which
        // insertData turns into a "0" start.
        return lrs.size() != 0 ? lrs.get(0) : null;
    }

    private WalkingStep getLastWalkStep() {
        WalkingStepDao dao = Sahara.getInstance().session.getWalkingStepDao();
        List<WalkingStep> lrs =
                dao.queryRaw(" WHERE _id=(SELECT max(_id) FROM " + dao.getTablename() + ")");
        return lrs.size() != 0 ? lrs.get(0) : null;
    }

    /**
     * 保存一个区间或一天的步行数据,同时保存最后一条的步数，作为新纪录
     */
    public long saveWalk(long timeDifference, long time, float weight) {
        // unique() returns null when no type-0 target exists, and the walking goal then defaults
        // to 10000.
        TargetStep ts = Sahara.getInstance().session.getTargetStepDao().queryBuilder()
                .where(TargetStepDao.Properties.Type.eq(0L)).unique();
        int count;
        if(ts == null){
            count = 10000;
        }else {
            count = ts.getTargetCount();
        }
        // Zero means the history for this exact time may already exist and is merged into;
        // otherwise timeDifference counts whole days to archive.
        if (timeDifference == 0) {
            List<WalkHistory> lrhs = Sahara.getInstance().session.getWalkHistoryDao()
                    .queryBuilder().where(WalkHistoryDao.Properties.Time.eq(time)).list();
            if (lrhs == null || lrhs.size() == 0) {
                //没有数据，直接存
                long[] ls = DateUtil.getTimeByADate(time, DateUtil.TYPE_DAY);
                // ls[0] and ls[1] are the day's bounds from DateUtil; the entity's getData()
                // result is stored as JSON in dayData.
                WalkEntity we = new WalkEntity(getWalkSpan(ls[0], ls[1]));
                WalkHistory wh = new WalkHistory();
                wh.setDayData(JSON.toJSONString(we.getData()));
                wh.setGoal(count);
                wh.setIsSync(false);
                wh.setTime(time);
                wh.setWeight(weight);
                Sahara.getInstance().session.getWalkHistoryDao().insert(wh);
            } else {
                //有数据，合并更新
                WalkHistory rh = lrhs.get(0);
                long[] ls = DateUtil.getTimeByADate(time, DateUtil.TYPE_DAY);
                HashMap<String, String> data = JSON.parseObject(rh.getDayData(),
                        new TypeReference<HashMap<String, String>>() {
                        });
                WalkEntity we = new WalkEntity();
                we.setData(data);
                List<WalkingStep> steps = getWalkSpan(ls[0], ls[1]);
                for (WalkingStep rs : steps) {
                    we.addNewData(rs);
                }
                rh.setDayData(JSON.toJSONString(we.getData()));
                // Only dayData and isSync change here; goal, weight and time keep their stored
                // values.
                rh.setIsSync(false);
                Sahara.getInstance().session.getWalkHistoryDao().update(rh);
            }
        } else {
            for (int i = 0; i < timeDifference; i++) {
                // Each pass archives the day containing time and then moves time one day on
                // (86400000 ms = 24 × 60 × 60 × 1000). With timeDifference 2 and start T, records
                // are written for T and T + 1 day, and T + 2 days is returned.
                long[] ls = DateUtil.getTimeByADate(time, DateUtil.TYPE_DAY);
                WalkEntity we = new WalkEntity(getWalkSpan(ls[0], ls[1]));
                WalkHistory wh = new WalkHistory();
                wh.setDayData(JSON.toJSONString(we.getData()));
                wh.setGoal(count);
                wh.setIsSync(false);
                wh.setTime(time);
                wh.setWeight(weight);
                Sahara.getInstance().session.getWalkHistoryDao().insert(wh);
                time += 86400000L;
            }
        }
        // This is read before the delete below, since getLastWalkStep reads the newest row, which
        // the delete may remove.
        insertData(getLastWalkStep());
        // Deletes raw rows with time up to and including the returned time directly in SQL;
        // entities already loaded in the session stay cached.
        Sahara.getInstance().session.getWalkingStepDao().queryBuilder()
                .where(WalkingStepDao.Properties.Time.le(time)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        return time;
    }

    private void insertData(WalkingStep ws) {
        WalkingStep newWS = new WalkingStep();
        newWS.setTime(System.currentTimeMillis());
        // Starts a period with no steps taken yet: start equals end, both taken from the previous
        // row's end, or "0" when none exists.
        if (ws != null) {
            newWS.setStepEnd(ws.getStepEnd());
            newWS.setStepStart(ws.getStepEnd());
        } else {
            newWS.setStepStart("0");
            newWS.setStepEnd("0");
        }
        Sahara.getInstance().session.getWalkingStepDao().insert(newWS);
    }

    private void insertData(RunningStep rs) {
        RunningStep newRS = new RunningStep();
        newRS.setTime(System.currentTimeMillis());
        if (rs != null) {
            newRS.setStepEnd(rs.getStepEnd());
            newRS.setStepStart(rs.getStepEnd());
        } else {
            newRS.setStepStart("0");
            newRS.setStepEnd("0");
        }
        Sahara.getInstance().session.getRunningStepDao().insert(newRS);
    }

    /**
     * 保存跑步数据，并删除当前之前的跑步步数
     */
    public long saveRun(long timeDifference, long time, float weight) {
        if (timeDifference == 0) {
            List<RunHistory> lrhs = Sahara.getInstance().session.getRunHistoryDao()
                    .queryBuilder().where(RunHistoryDao.Properties.Time.eq(time)).list();
            if (lrhs == null || lrhs.size() == 0) {
                //没有数据，直接存
                long[] ls = DateUtil.getTimeByADate(time, DateUtil.TYPE_DAY);
                RunEntity we = new RunEntity(getRunSpan(ls[0], ls[1]));
                RunHistory wh = new RunHistory();
                wh.setDayData(JSON.toJSONString(we.getData()));
                // The running goal is fixed at 10000; no TargetStep is read.
                wh.setGoal(10000);
                wh.setIsSync(false);
                wh.setTime(time);
                wh.setWeight(weight);
                Sahara.getInstance().session.getRunHistoryDao().insert(wh);
            } else {
                //有数据，合并更新
                RunHistory rh = lrhs.get(0);
                long[] ls = DateUtil.getTimeByADate(time, DateUtil.TYPE_DAY);
                HashMap<String, String> data = JSON.parseObject(rh.getDayData(),
                        new TypeReference<HashMap<String, String>>() {
                        });
                RunEntity re = new RunEntity();
                re.setData(data);
                List<RunningStep> steps = getRunSpan(ls[0], ls[1]);
                for (RunningStep rs : steps) {
                    re.addNewData(rs);
                }
                rh.setDayData(JSON.toJSONString(re.getData()));
                rh.setIsSync(false);
                Sahara.getInstance().session.getRunHistoryDao().update(rh);
            }
        } else {
            for (int i = 0; i < timeDifference; i++) {
                // Here time moves one day on before each archive. With timeDifference 2 and start
                // T, records are written for T + 1 day and T + 2 days, and T + 2 days is returned.
                time += 86400000L;
                long[] ls = DateUtil.getTimeByADate(time, DateUtil.TYPE_DAY);
                RunEntity we = new RunEntity(getRunSpan(ls[0], ls[1]));
                RunHistory wh = new RunHistory();
                wh.setDayData(JSON.toJSONString(we.getData()));
                wh.setGoal(10000);
                wh.setIsSync(false);
                wh.setTime(time);
                wh.setWeight(weight);
                Sahara.getInstance().session.getRunHistoryDao().insert(wh);
            }
        }
        // As in saveWalk, the newest row is read before the delete can remove it.
        insertData(getLastRunStep());
        Sahara.getInstance().session.getRunningStepDao().queryBuilder()
                .where(RunningStepDao.Properties.Time.le(time)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        return time;
    }

    /**
     * 保存每公里的数据及轨迹点
     */
    public void saveRunKM(long runId, List<LatLng> points) {
        List<RunKilometer> lrks = Sahara.getInstance().session.getRunKilometerDao().queryBuilder()
                .where(RunKilometerDao.Properties.RunId.eq(runId)).list();
        // unique() returns null without a type-1 target, which gives the default goal 30.
        TargetStep ts  = Sahara.getInstance().session.getTargetStepDao().queryBuilder()
                .where(TargetStepDao.Properties.Type.eq(1L)).unique();
        int i;
        if(ts == null) {
            i = 30;
        }else {
            i = ts.getTargetCount();
        }
        // All kilometre rows stored for this runId are handed to RunKmEntity, whose getData()
        // becomes dayData.
        RunKmEntity rke = new RunKmEntity(lrks);
        RunKilometerHistory rkh = new RunKilometerHistory();
        rkh.setTime(System.currentTimeMillis());
        rkh.setDayData(JSON.toJSONString(rke.getData()));
        rkh.setIsSync(false);
        rkh.setRunId(runId);
        // Track points are stored as a JSON array string next to the kilometre data.
        rkh.setPoints(JSON.toJSONString(points));
        rkh.setGoal(i);

        // Each call inserts a new history row, so calling twice for the same runId stores two.
        Sahara.getInstance().session.getRunKilometerHistoryDao().insert(rkh);
    }

}
