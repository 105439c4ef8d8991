/*
 * Builds the six-month series for a heart chart as a smoothed run of weekly medians. getInstance
 * creates one shared instance that keeps its DataManager. getGraphPoints walks forward a week at a
 * time from the start of the window, asks the DataManager for each week's median, and adds a
 * moving average of the latest medians to the inherited graphPoints list.
 */
package net.eldazo.sahara.heart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import net.eldazo.sahara.heart.entity.HeartDataType;
import net.eldazo.sahara.heart.entity.PointAverageUnit;
import net.eldazo.sahara.heart.entity.PointCalculateUnit;

/**
 * 六个月的图表点
 *
 */
public class SixMonthGraphPoints extends GraphPoints {

    private DataManager dataManager;

    private static SixMonthGraphPoints sixMonthGraphPoints;

    /**
     * Only the first call's DataManager is kept. Once the instance exists, later arguments are
     * ignored.
     */
    public static SixMonthGraphPoints getInstance(DataManager dataManager) {
        if (sixMonthGraphPoints == null) {
            sixMonthGraphPoints = new SixMonthGraphPoints(dataManager);
        }
        return sixMonthGraphPoints;
    }

    private SixMonthGraphPoints(DataManager dataManager) {
        this.dataManager = dataManager;
    }


    /**
     * 获取图表数据
     *
     * @param currentDate   当前日期
     * @param heartDataType 数据类型
     * @return 图表数据
     */
    @Override
    public List<Double> getGraphPoints(Date currentDate,
                                       HeartDataType heartDataType) {

        // The inherited list is cleared and refilled in place, so a list returned by an earlier
        // call changes with each new call.
        graphPoints.clear();

        Queue<Double> averageValue = new LinkedList<Double>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formatting and then reparsing with a day-only pattern drops the time of day, so the
        // calendar starts at midnight of currentDate.
        String endCalDate = dateFormat.format(currentDate);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(endCalDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Steps back N*7-1 days, where N is the code of SIXMONTH_UNIT, so that N weekly windows
        // end on currentDate. With N = 4, the first week starts 27 days earlier. A negative day of
        // month rolls back into earlier months because Calendar is lenient by default.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH)
                        - PointCalculateUnit.SIXMONTH_UNIT.getCode() * 7 + 1);

        String currentCalDate = dateFormat.format(calendar.getTime());

        // 需要计算出的点数
        for (int pointIndex = 1; pointIndex <= PointCalculateUnit.SIXMONTH_UNIT.getCode(); pointIndex++) {

            double median = dataManager.getHrAndHrvMedianByPeriod(currentCalDate,
                    PointCalculateUnit.SIXMONTH_UNIT, heartDataType);
            averageValue.offer(median);

            // Once M medians have been queued, where M is the code of SIXMONTH_AVERAGE_UNIT, the
            // oldest is dropped so only the last M remain. Earlier points are averaged over fewer
            // values.
            if (pointIndex > PointAverageUnit.SIXMONTH_AVERAGE_UNIT.getCode()) {
                averageValue.poll();
            }

            // 计算下一个点要计算的日期
            currentCalDate = CommonUtil
                    .getNextXDate(currentCalDate, 7);

            // 计算平均值 (平滑处理)
            graphPoints.add(CommonUtil.getAverageValueInList(averageValue,
                    PointAverageUnit.SIXMONTH_AVERAGE_UNIT));
        }
        return graphPoints;
    }

}
