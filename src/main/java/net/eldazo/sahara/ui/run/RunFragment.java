/*
 * Shows one day's running records from the RunKilometerHistory table: showDataFromDay loads every
 * record whose time falls in the day's range, updateUi renders one record's totals and
 * per-kilometre bar chart, and the record's route is handed to RunActivity for the map.
 * currentPosi and currentTime track the record on screen so the activity can page between records
 * through getCount, getCurrentPosition and changePosition. setData(start, end) must run before
 * updateUi, which reads mRunHistories.
 */
package net.eldazo.sahara.ui.run;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.RunKmEntity;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.RunKilometerHistoryDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.util.LatLngUtil;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.ui.BaseFragment;

public class RunFragment extends BaseFragment<RunActivity>{
	
	
	/**
	 * Kilocalories per kilogram per kilometre, used by getCalories.
	 */
	private static double METRIC_RUNNING_FACTOR = 1.02784823;
	@IOC(id = R.id.horizontalBarChart)
	private HorizontalBarChart mHorizontalBarChart;
	@IOC(id = R.id.tv_steps)
	private TextView mStepsText;
	@IOC(id = R.id.tv_runOfTime)
	private TextView mTimeText;
	@IOC(id = R.id.tv_distance)
	private TextView mDistanceText;
	@IOC(id = R.id.tv_calorie)
	private TextView mCalorieText;
	private List<RunKilometerHistory> mRunHistories;
	private int currentPosi;
	private long currentTime;
	
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_run;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		setChart();
		showDataFromDay(System.currentTimeMillis());
		mActivity.updateTimeTip();
	}
	
	private void setChart(){
		mHorizontalBarChart.setDrawBarShadow(false);
		mHorizontalBarChart.setDrawValueAboveBar(true);
		mHorizontalBarChart.setScaleEnabled(false); //双指缩放
		mHorizontalBarChart.setDescription("");  
	    mHorizontalBarChart.setPinchZoom(false); 
	    mHorizontalBarChart.setDoubleTapToZoomEnabled(false); //双击缩放
	    mHorizontalBarChart.setDrawGridBackground(false);
	    mHorizontalBarChart.setHighlightEnabled(false); //点击高亮
	    mHorizontalBarChart.setDragEnabled(false);
	    mHorizontalBarChart.setNoDataText("该日无数据");
	    mHorizontalBarChart.setMaxVisibleValueCount(24);
	   
	    
	    XAxis xAxis = mHorizontalBarChart.getXAxis();  
	    xAxis.setDrawGridLines(false);  
	    xAxis.setTextColor(getResources().getColor(R.color.text_clr));  
	    xAxis.setLabelsToSkip(4);  
	    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  
	    
	    // The right axis carries the minute values with about five labels and 15% space above the
	    // longest bar; the left axis is hidden so only one scale shows.
	    YAxis leftAxis = mHorizontalBarChart.getAxisRight();  
	    leftAxis.setLabelCount(5, false);  
	    leftAxis.setTextColor(getResources().getColor(R.color.text_clr));  
	    leftAxis.setSpaceTop(15f);  
	    leftAxis.setDrawGridLines(false); //是否绘制格网线  
	    
	    YAxis rightAxis = mHorizontalBarChart.getAxisLeft();  
	    rightAxis.setEnabled(false); 
	    
	}
	
	public void showDateFromTime(long time){
		// Reloads the day containing time and selects the record whose time equals it exactly;
		// with no match pos stays 0, and if several match the last one wins.
		long[] ls = DateUtil.getTimeByADate(time, 2);
		setData(ls[0], ls[1]);
		int pos=0;
		if(mRunHistories.size() < 1){
			return ;
		}
		for (int i = 0; i < mRunHistories.size(); i++) {
			if(mRunHistories.get(i).getTime()==time){
				pos=i;
			}
		}
		updateUi(pos);
	}
	
	public int getCount(){
		// -1 means no day has been loaded yet.
		return mRunHistories==null?-1:mRunHistories.size();
	}
	
	public int getCurrentPosition(){
		return currentPosi;
	}
	
	public long getCurrentTime(){
		return currentTime;
	}
	
	public void showDataFromDay(long timeOfDay){
		showDataFromDay(timeOfDay,0);
	}
	
	/**
	 * 给当前页面赋值
	 * @param timeOfDay 要显示的那一天内的时间
	 * @param pos 默认为0
	 */
	public void showDataFromDay(long timeOfDay,int pos){
		long[] ls = DateUtil.getTimeByADate(timeOfDay, 2);
		setData(ls[0], ls[1]);
		// Empty day: zeroed labels, an empty chart and no route for the map.
		if(mRunHistories == null || mRunHistories.size() < 1){
			setContentShown(true);
			noData();
			mActivity.setPoints(null);
			return ;
		}
		int tempPos=0;
		// A pos past the last index falls back to the first record, e.g. pos 5 with 3 records
		// shows record 0.
		if(pos <= (mRunHistories.size()-1)){
			tempPos = pos;
		}
		updateUi(tempPos);
		
		
		//更新地图
		String points = mRunHistories.get(tempPos).getPoints();
		// Points are stored as a JSON array string and converted to map coordinates; a record
		// without points gives the map a null route.
		if(points!=null){
			LogUtil.i("points", points);
			mActivity.setPoints(LatLngUtil.toLatLngList(JSON.parseArray(points)));
		}else{
			mActivity.setPoints(null);
		}
	}
	
	
	public void changePosition(int pos){
		updateUi(pos);
	}
	
	private void setData(long startTime, long endTime) {
		mRunHistories = getData(startTime, endTime);
	}
	
	private List<RunKilometerHistory> getData(long startTime, long endTime){
		List<RunKilometerHistory> list = Sahara.getInstance().session.getRunKilometerHistoryDao().queryBuilder()
						.where(RunKilometerHistoryDao.Properties.Time.between(startTime, endTime)).list();
		return list;
	}
	
	private void noData(){
		// -1 and 0 mark that no record is selected.
		currentPosi=-1;
		currentTime=0;
		mStepsText.setText("0");
		mTimeText.setText("0.00");
		mDistanceText.setText("0.000");
		mCalorieText.setText("0");
		mHorizontalBarChart.setData(new BarData());
		mHorizontalBarChart.animateY(100);
	}
	
	private void updateUi(int position){
		currentTime=mRunHistories.get(position).getTime();
		currentPosi=position;
		RunKilometerHistory rh = mRunHistories.get(position);
		LogUtil.i("data", rh.getDayData());
		RunKmEntity rke = new RunKmEntity();
		// The record's dayData JSON is parsed into a string map that RunKmEntity turns into the
		// per-kilometre list used for every figure below.
		rke.setData(JSON.parseObject(rh.getDayData(), new TypeReference<HashMap<String,String>>(){}));
		List<RunKilometer> lrks = rke.toRunKmList();
		
		
		long timeSum=0;
		for (RunKilometer rk : lrks) {
			timeSum+=rk.getTime();
		}
		// Steps are the last entry's count minus the first, grouped with commas: 1200 and 5200
		// give "4,000".
		mStepsText.setText(String.format("%1$,d", 
						lrks.get(lrks.size()-1).getSteps()-lrks.get(0).getSteps()));
		mTimeText.setText(getTimeSum(timeSum));
		// Distance is the last entry's string, shown as stored and then parsed to float for
		// calories.
		String dis = lrks.get(lrks.size()-1).getDistance();
		mDistanceText.setText(dis);
		mCalorieText.setText(String.valueOf(getCalories(Float.valueOf(dis),
				Setting.getInstance(getActivity()).getBodyWeight())));
		setData(lrks);
		setContentShown(true);
	}
	
	/**
	 * 计算卡路里 = 体重 * 1.02784823 * 公里数
	 * @param distance
	 * @param weight
	 * @return 千卡
	 */
	private int getCalories(float distance,float weight){
		// Truncates toward zero: 60 kg over 5.0 km gives 308.35, shown as 308.
		return (int) (weight*METRIC_RUNNING_FACTOR*distance);
	}
	
	/**
	 * 总用时
	 * @param timeSum  ms
	 * @return minute(分钟)
	 */
	private String getTimeSum(long timeSum){
		// Milliseconds to minutes with two decimals: 930000 ms → "15.50".
		return String.format("%1$.2f", timeSum / 1000f / 60);
	}
	


	private void setData(List<RunKilometer> lrks) { 
		
		int colorTv = getResources().getColor(R.color.text_clr);
		int colorBar = getResources().getColor(R.color.red_clr);

		ArrayList<String> xVals = new ArrayList<String>();  
		// Entry 0 gets no bar; bars start at entry 1, labelled "1 km", "2 km" and so on, so 6
		// entries give 5 bars.
		for (int i = 1; i < lrks.size(); i++) {  
			xVals.add(i + " km");  
		} 
		
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();  
		for (int i = 1; i < lrks.size(); i++){
			// Each bar is that entry's time in minutes, placed at x index i-1 to match its label.
			long timeSub = lrks.get(i).getTime();
			float min =  timeSub / 1000f /60f;
			yVals1.add(new BarEntry(min, i-1));  
		}
		
		BarDataSet barDataSet = new BarDataSet(yVals1, "分 / 千米");
		barDataSet.setBarSpacePercent(30f); 
		barDataSet.setValueTextColor(colorTv);
		barDataSet.setValueTextSize(8f);
		barDataSet.setColor(colorBar);
		barDataSet.setHighlightEnabled(false); //点击高亮显示
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();  
        dataSets.add(barDataSet);  
        
        BarData data = new BarData(xVals, dataSets);  
        data.setValueTextColor(colorTv);  
        data.setValueTextSize(8f);
        mHorizontalBarChart.setData(data);
        mHorizontalBarChart.animateY(300);
	}

}
