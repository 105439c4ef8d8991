/*
 * Shows walking and running calories for one day, week or month as three totals and a bar chart.
 * showData clears the shared slot list datas, lets the matching range method fill it and the two
 * totals, then updateUi writes the totals and rebuilds the chart from datas. In each range the
 * walking pass runs first; for week and month the running pass reads the walking pass's slots by
 * index, so they must already exist. Calories come from hourly step counts stored as JSON in
 * WalkHistory and RunHistory rows, plus raw WalkingStep records for today, each turned into
 * calories by getCalorieByStep.
 */
package net.eldazo.sahara.ui.calorie;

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
import java.util.Map;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.RunEntity;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.entity.WalkEntity;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunHistoryDao;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.ui.BaseFragment;

public class CalorieFragment extends BaseFragment {

	@IOC(id = R.id.tv_run_cal)
	private TextView mRunText;
	@IOC(id = R.id.tv_walk_cal)
	private TextView mWalkText;
	@IOC(id = R.id.tv_total_cal)
	private TextView mTotalText;
	@IOC(id = R.id.chart1)
	private BarChart mBarChart;

	/**
	 * Totals from the last showData call; an unknown type leaves both unchanged.
	 */
	private int mRunCal;
	private int mWalkCal;
	private Setting mSetting;
	/**
	 * One entry per bar: 24 hours, 7 weekdays, or the days of a month. Cleared at the start of
	 * every showData and then filled by the range methods.
	 */
	private ArrayList<CalorieData> datas;

	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_calorie;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		// Must exist before showData, which clears and fills it.
		datas = new ArrayList<CalorieData>();
		mSetting = Setting.getInstance(getActivity());
		setChart();
		// 当天的
		showData(Calendar.getInstance(), 2);

		setContentShown(true);
	}

	private void setChart() {
		// Shown when datas is empty, e.g. a past day with no walk or run record.
		mBarChart.setNoDataText("当天无数据");
		mBarChart.setDrawBarShadow(false);
		mBarChart.setDrawValueAboveBar(true);
		mBarChart.setScaleEnabled(false);
		mBarChart.setDescription("");
		mBarChart.setHighlightEnabled(false);
		mBarChart.setPinchZoom(false);
		mBarChart.setDoubleTapToZoomEnabled(false);
		mBarChart.setDrawGridBackground(false);
		mBarChart.setDragEnabled(false);
		// Matches the 24 hourly bars of the day view.
		mBarChart.setMaxVisibleValueCount(24);

		XAxis xAxis = mBarChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(getResources().getColor(R.color.text_clr));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setLabelsToSkip(0);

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
		// Adds the two stored totals.
		mRunText.setText("" + getRunCalorie());
		mWalkText.setText("" + getWalkCalorie());
		mTotalText.setText("" + (getRunCalorie() + getWalkCalorie()));

		setBarChartData();

		setContentShown(true);

	}

	private int getWalkCalorie() {
		return mWalkCal;
	}

	private int getRunCalorie() {
		return mRunCal;
	}
	

	private void setBarChartData() {

		// X labels are the 1-based dataNum values (hour, weekday or day of month), and bar i is
		// the entry at index i, so labels and bars stay aligned only while datas is in slot order.
		ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < datas.size(); i++) {
        	xVals.add(datas.get(i).dataNum + "");
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < datas.size(); i++) {
        	yVals1.add(new BarEntry(datas.get(i).calorie, i));
        }

        BarDataSet set1;

            set1 = new BarDataSet(yVals1, "Calorie");
        
            set1.setColor(getResources().getColor(R.color.red_clr));
            set1.setValueTextColor(getResources().getColor(R.color.text_clr));
         

            set1.setBarSpacePercent(35f);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);

            mBarChart.setData(data);
        
        
        mBarChart.animateY(300);

	}
	
	private void showDataFromDay(Calendar c){
		// Day view has 24 labels, so every other one is drawn.
		mBarChart.getXAxis().setLabelsToSkip(1);
		long[] ls = DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY);
		
		// 如果是当天的话，需要计算当天已经走的卡路里
		if (DateUtil.dateFormat(Calendar.getInstance().getTimeInMillis(), "yyyyMMdd").equals(
				DateUtil.dateFormat(c.getTimeInMillis(), "yyyyMMdd"))) {
			// Today also counts step records not yet summed into WalkHistory; this path always
			// creates the 24 hourly slots, even with no history row.
			mWalkCal = getTodayCalories(ls, true);
		} else {
			mWalkCal = getWalkCalorieByDay(ls, true, false);
		}
		// Runs after walking because it adds into the hourly slots, creating any that are missing.
		mRunCal = getRunCalorieByDay(ls, true);
	}
	
	private void showDataFromWeek(Calendar c){
		// Week view draws all 7 labels; the month view below draws every third.
		mBarChart.getXAxis().setLabelsToSkip(0);
		long[] ls = DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_WEEK);
		mWalkCal = getWalkCalorieByWeek(ls);
		mRunCal = getRunCalorieByWeek(ls);
	}
	
	private void showDataFromMonth(Calendar c){
		mBarChart.getXAxis().setLabelsToSkip(2);
		long[] ls = DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_MONTH);
		mWalkCal = getWalkCalorieByMonth(ls);
		mRunCal = getRunCalorieByMonth(ls);
	}

	/**
	 * @param type
	 *            2代表每日 3代表一周 4代表一月
	 */
	public void showData(Calendar c, int type) {
		// Clearing first keeps slots from the previous view from being mixed into this one.
		datas.clear();
		switch (type) {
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
	 * Returns 1..24 so it matches dataNum; e.g. 14:30 gives 15, whose slot index is 14.
	 */
	private int getHourNum(long time) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY) + 1;
	}

	/**
	 * 获取当天卡路里数
	 * 
	 * @param ls
	 * @return
	 */
	private int getTodayCalories(long[] ls, boolean isForDay) {// 当前时间的记录
		int tCal = 0;
		// Fills the 24 hourly slots first, so the get by hour below always finds one.
		tCal = getWalkCalorieByDay(ls, isForDay, true);

		List<WalkingStep> lws = Sahara.getInstance().session
				.getWalkingStepDao().queryBuilder()
				.where(WalkingStepDao.Properties.Time.between(ls[0], ls[1]))
				.orderAsc(WalkingStepDao.Properties.Time).list();
		if (lws.size() != 0) {
			for (int i = 0;  i < lws.size(); i++) {
				WalkingStep ws = lws.get(i);
				// Each record counts its stepEnd minus stepStart steps, at walking rates and the
				// current weight setting.
				int calories = getCalorieByStep(Integer.valueOf(ws.getStepEnd()).intValue()
						- Integer.valueOf(ws.getStepStart()).intValue(), mSetting.getWeight(), false);
				
				
				tCal += calories;
				if(isForDay){
					CalorieData cd = datas.get(getHourNum(ws.getTime()) - 1);
					cd.calorie += calories;
				}
			}
		}

		return tCal;
	}

	/**
	 * 获取某一天的行走卡路里数
	 * 
	 * @param ts
	 * @param isForDay
	 *            是否是显示一天的数据
	 * @return
	 */
	private int getWalkCalorieByDay(long[] ts, boolean isForDay, boolean isToday) {

		int tcal = 0;
		List<WalkHistory> lws = Sahara.getInstance().session
				.getWalkHistoryDao().queryBuilder()
				.where(WalkHistoryDao.Properties.Time.between(ts[0], ts[1]))
				.orderAsc(WalkHistoryDao.Properties.Time).list();
		// Only the earliest row in the range is read. When isToday is set, a missing row still
		// yields 24 zero slots, so later code can index them.
		if(lws.size() !=0 || isToday){
			WalkHistory wh = lws.size() == 0 ? new WalkHistory() : lws.get(0);
			WalkEntity we = new WalkEntity();
			Map<String, String> map = JSON.parseObject(wh.getDayData(),
					new TypeReference<HashMap<String, String>>() {
					});
			// A null parse result becomes an empty map, so the hourly loop still runs.
			we.setData(map == null ? new HashMap<String, String>() : map);
			for (int i = 1; i <= 24; i++) {
				int calorie = getCalorieByStep(we.getOneHourData(i), mSetting.getWeight(),
						false);
				tcal += calorie;
				if (isForDay) {
					CalorieData cd = new CalorieData();
					cd.dataNum = i;
					cd.calorie = calorie;
					datas.add(cd);
				}
			}
		}
		
		return tcal;
	}

	/**
	 * 获取某一天的跑步卡路里数
	 * 
	 * @param ts
	 * @param isForDay
	 *            是否是显示一天的数据
	 * @return
	 */
	private int getRunCalorieByDay(long[] ts, boolean isForDay) {
		int tCal = 0;
		List<RunHistory> lrs = Sahara.getInstance().session
				.getRunHistoryDao().queryBuilder()
				.where(RunHistoryDao.Properties.Time.between(ts[0], ts[1]))
				.orderAsc(RunHistoryDao.Properties.Time).list();
		if (lrs.size() != 0) {
			// As with walking, only the earliest row of the day is used, and its own stored weight
			// replaces the current setting.
			RunHistory rh = lrs.get(0);
			RunEntity re = new RunEntity();
			re.setData(JSON.parseObject(rh.getDayData(),
					new TypeReference<HashMap<String, String>>() {
					}));
			for (int i = 1; i <= 24; i++) {
				int calorie = getCalorieByStep(re.getOneHourData(i),
						rh.getWeight(), true);
				tCal += calorie;
				if (isForDay) {
					CalorieData data = null;

					// Appends the slot when walking left datas short (e.g. a run-only day, where
					// datas is empty), otherwise adds into the existing one.
					if (datas.size() <= i - 1) {
						data = new CalorieData();
						data.dataNum = i;
						datas.add(data);
					} else {
						data = datas.get(i - 1);
					}
					if (data == null) {
						data = new CalorieData();
					}
					data.calorie += calorie;

				}
			}

		}
		return tCal;

	}

	/**
	 * 根据日期查询一周的行走数据
	 * 
	 * @param ts
	 * @return
	 */
	private int getWalkCalorieByWeek(long[] ts) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts[0]);

		int tCal = 0;
		

		int dayOfWeek = -1;

		Calendar cc = Calendar.getInstance();
		// Monday as first day makes WEEK_OF_YEAR, and so the same-week test, count weeks from
		// Monday.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		cc.setFirstDayOfWeek(Calendar.MONDAY);
		if (c.get(Calendar.YEAR) == cc.get(Calendar.YEAR)
				&& c.get(Calendar.WEEK_OF_YEAR) == cc
						.get(Calendar.WEEK_OF_YEAR)) {
			// Numbers days Monday=1 … Sunday=7: Sunday's DAY_OF_WEEK of 1 becomes 0 and is
			// remapped to 7. It stays -1 outside the current week, so no slot takes the today
			// path.
			dayOfWeek = cc.get(Calendar.DAY_OF_WEEK) - 1;
			cc.get(Calendar.MONTH);
			if(dayOfWeek == 0){
				dayOfWeek = 7;
			}
			// 考虑当天的需要特别处理

		}

		for (int i = 1; i <= 7; i++) {
			CalorieData cd = new CalorieData();
			// Slot i is the i-th day from ts[0]; the matching slot uses getTodayCalories so
			// unsummed step records count, with isForDay false so hourly slots are not touched.
			if (i != dayOfWeek) {// 不是今天的情况
				int calorie = getWalkCalorieByDay(
						DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false,
						false);
				tCal += calorie;
				cd.dataNum = i;
				cd.calorie = calorie;
				
			} else {
				int calorie = getTodayCalories(
						DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false);
				tCal += calorie;
				cd.dataNum = i;
				cd.calorie = calorie;

			}
			// Steps the calendar so each slot queries its own day.
			c.add(Calendar.DAY_OF_YEAR, 1);// 每次增加一天
			datas.add(cd);
		}

		return tCal;

	}

	/**
	 * 获取一周累计跑步的卡路里数
	 * 
	 * @param ts
	 * @return
	 */
	private int getRunCalorieByWeek(long[] ts) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts[0]);

		int tCal = 0;

		for (int i = 1; i <= 7; i++) {
			// Relies on getWalkCalorieByWeek having already added 7 slots; isForDay false below
			// keeps getRunCalorieByDay from appending hourly slots to datas.
			CalorieData cd = datas.get(i - 1);

			int calorie = getRunCalorieByDay(
					DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false);
			tCal += calorie;
			cd.calorie += calorie;
			c.add(Calendar.DAY_OF_YEAR, 1);// 每次增加一天
		}

		return tCal;

	}

	private int getWalkCalorieByMonth(long[] ts) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts[0]);

		int tCal = 0;
		

		int dayOfMonth = -1;

		Calendar cc = Calendar.getInstance();
		if (c.get(Calendar.YEAR) == cc.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == cc
						.get(Calendar.MONTH)) {
			// Only in the current month is a day treated as today; otherwise -1 matches no slot.
			dayOfMonth = cc.get(Calendar.DATE);
		}

		// One slot per day of this month; the run pass below indexes the same slots.
		int days = c.getActualMaximum(Calendar.DATE);
		for (int i = 1; i <= days; i++) {
			CalorieData cd = new CalorieData();
			if (i != dayOfMonth) {// 不是今天的情况
				int calorie = getWalkCalorieByDay(
						DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false,
						false);
				tCal += calorie;
				cd.dataNum = i;
				cd.calorie = calorie;
				
			} else {
				int calorie = getTodayCalories(
						DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false);
				tCal += calorie;
				cd.dataNum = i;
				cd.calorie = calorie;

			}
			c.add(Calendar.DAY_OF_YEAR, 1);// 每次增加一天
			datas.add(cd);
		}

		return tCal;

	}

	private int getRunCalorieByMonth(long[] ts) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts[0]);

		int tCal = 0;

		// Same day count as the walking pass, e.g. 28 for a non-leap February, so every index read
		// below exists.
		int days = c.getActualMaximum(Calendar.DATE);
		for (int i = 1; i <= days; i++) {
			CalorieData cd = datas.get(i - 1);

			int calorie = getRunCalorieByDay(
					DateUtil.getTimeByADate(c.getTimeInMillis(), DateUtil.TYPE_DAY), false);
			tCal += calorie;
			cd.dataNum = i;
			cd.calorie += calorie;
			c.add(Calendar.DAY_OF_YEAR, 1);// 每次增加一天
		}

		return tCal;

	}

	/**
	 * 根据步数、体重和步长计算卡路里数
	 * 
	 * @param steps
	 * @param bodyWeight
	 * @param isRunning
	 * @return
	 */
	private int getCalorieByStep(int steps, float bodyWeight, boolean isRunning) {

		// Running uses the larger multiplier per step.
		double stepCalorieFactor = isRunning ? METRIC_RUNNING_FACTOR
				: METRIC_WALKING_FACTOR;

		// 体重换算为磅
		bodyWeight *= 2.2046225f;
		// Calories = factor × pounds × steps × step length / 100000, truncated; e.g. walking, 60
		// kg (about 132.28 lb), 1000 steps, step length 70 gives 6,555,668 / 100000 = 65.
		// Truncation happens per hour or record, so summed slots can be below a whole-day
		// calculation.
		return (int) ((stepCalorieFactor * bodyWeight * steps * mSetting
				.getStepLength()) / 100000);
	}

	// 卡路里计算系数
	private static double METRIC_WALKING_FACTOR = 0.708;
	/**
	 * Walking and running multipliers chosen by the isRunning flag in getCalorieByStep.
	 */
	private static double METRIC_RUNNING_FACTOR = 1.02784823;

	/**
	 * One bar: dataNum is its 1-based label, calorie the walking plus running calories summed into
	 * it.
	 */
	class CalorieData {
		public int dataNum;
		public int calorie;// 对应某一时间的
	}
}
