/*
 * Builds the month line-chart series through a singleton created on first use. The series starts
 * MONTH_UNIT days before currentDate and ends on currentDate, one point per day. Each day's median
 * from DataManager is put in a queue holding at most MONTH_AVERAGE_UNIT values, and each point is
 * the average of that queue. The inherited graphPoints list is cleared and refilled on every call,
 * so each call returns the same list object.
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
 * 月折线图
 * 
 */
public class MonthGraphPoints  extends GraphPoints {

	private static MonthGraphPoints monthGraphPoints;
	private DataManager dataManager;
	
	/**
	 * The DataManager given on the first call is kept; arguments to later calls are ignored, and
	 * creation is not synchronized.
	 */
	public static MonthGraphPoints getInstance(DataManager dataManager) {
		if(null == monthGraphPoints) {
			monthGraphPoints = new MonthGraphPoints(dataManager);
		}
		return monthGraphPoints;
	}
	
	private MonthGraphPoints(DataManager dataManager) {
		this.dataManager = dataManager;
	}
	
    @Override
    public List<Double> getGraphPoints(Date currentDate, HeartDataType heartDataType) {
    	graphPoints.clear();
        Queue<Double> averageValue = new LinkedList<Double>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formatting the date and parsing it back drops the time of day, so the calendar starts at
        // midnight.
        String endCalDate = dateFormat.format(currentDate);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(endCalDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Steps back N-1 days so the N-th point falls on currentDate. With N = 30 and day 10, the
        // day becomes -19, and the lenient Calendar rolls it into the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - PointCalculateUnit.MONTH_UNIT.getCode() + 1);
        String currentCalDate = dateFormat.format(calendar.getTime());
        // 每天取中位数, 再按滑动窗口求平均
        for (int pointIndex = 1; pointIndex <= PointCalculateUnit.MONTH_UNIT.getCode(); ++pointIndex) {
            double median = dataManager.getHrAndHrvMedianByPeriod(currentCalDate, PointCalculateUnit.MONTH_UNIT, heartDataType);
            averageValue.offer(median);
            // After the queue first fills, the oldest median is dropped, so each point averages at
            // most the last M daily medians; the first points average fewer.
            if (pointIndex > PointAverageUnit.MONTH_AVERAGE_UNIT.getCode()) {
                averageValue.poll();
            }
            // The date advances only after the median is queried, so the first query uses the
            // start day.
            currentCalDate = CommonUtil.getNextXDate(currentCalDate, 1);
            graphPoints.add(CommonUtil.getAverageValueInList(averageValue, PointAverageUnit.MONTH_AVERAGE_UNIT));
        }
        return graphPoints;
    }
}
