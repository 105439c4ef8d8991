/*
 * Edits one stored weight target: the current weight, the target weight and a finish date, each
 * picked on wheels whose panel opens when its row is tapped. trySetupData loads the first stored
 * TargetWeight, or makes a new one dated today, then fills the wheels and sets each to the saved
 * value. onChanged keeps the int fields and the three labels in step with every wheel move, and
 * rebuilds the day list when the year or month changes. The tick button copies the fields into the
 * record and writes it with insertOrReplace before closing.
 */
package net.eldazo.sahara.ui.target;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.model.TargetWeight;
import net.eldazo.sahara.model.TargetWeightDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.widget.wheel.OnWheelChangedListener;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.tool.widget.wheel.adapters.AbstractWheelTextAdapter;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * 设置体重目标
 *
 */
public class HeightTargetActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	
	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;
	
	@IOC(id = R.id.target_curHeight_row)
	private TableRow mCurHeightRow;
	@IOC(id = R.id.target_curHeight_content)
	private TableRow mCurHeightContent;
	@IOC(id = R.id.target_height_row)
	private TableRow mTargetHeight;
	@IOC(id = R.id.target_height_content)
	private TableRow mTargetHeightContent;
	@IOC(id = R.id.target_finish_row)
	private TableRow mFinishRow;
	@IOC(id = R.id.target_finish_content)
	private TableRow mFinishContent;
	
	@IOC(id = R.id.cur_height)
	private TextView mCurHeight;
	@IOC(id = R.id.target_height)
	private TextView mFutHeight;
	@IOC(id = R.id.finish_date)
	private TextView mFinishDate;
	
	
	@IOC(id = R.id.cur_wheel_kg)
	private WheelView mCurWheelKg;
	@IOC(id = R.id.cur_wheel_g)
	private WheelView mCurWheelG;
	@IOC(id = R.id.fut_wheel_kg)
	private WheelView mFutWheelKG;
	@IOC(id = R.id.fut_wheel_g)
	private WheelView mFutWheelG;
	@IOC(id = R.id.finish_year_wheel)
	private WheelView mFinishYear;
	@IOC(id = R.id.finish_month_wheel)
	private WheelView mFinishMonth;
	@IOC(id = R.id.finish_day_wheel)
	private WheelView mFinishDay;
	
	private ArrayList<Integer> days;
	private TargetWeight targetWeight;
	/**
	 * curKg and futKg are wheel indexes equal to the kilograms, since the kg list runs from 0 to
	 * 100. curG and futG are indexes 0 to 9 into the gram list, and the labels show them as the
	 * digit after the point.
	 */
	private int curKg,curG,futKg,futG;
	/**
	 * startYear is the year at index 0 of the year wheel. year, month and day hold the chosen
	 * date, with month and day counted from 1.
	 */
	private int year,startYear,month,day;
	
	private TargetWeightDao dao ;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_target_height;
	}
	
	@Override
	protected void trySetupData(){
		mTitleText.setText("设置体重目标");
		mTitleMore.setImageResource(R.mipmap.ic_tick);
		
		dao = mSahara.session.getTargetWeightDao();
		
		ArrayList<Integer> kgs = new ArrayList<Integer>();
		ArrayList<Integer> gs = new ArrayList<Integer>();
		
		ArrayList<Integer> years = new ArrayList<Integer>();
		ArrayList<Integer> months = new ArrayList<Integer>();
		days = new ArrayList<Integer>();
		// Today's date split into strings: year at index 0, month at 1, day at 2.
		String[] ymd = DateUtil.currentDate("yyyy-MM-dd").split("-");
		
		
		// Only the first stored row is edited. With no rows, both weights stay 0 and the date
		// defaults to today.
		List<TargetWeight> targetWeights = dao.loadAll();
		if(targetWeights.size() == 0){
			targetWeight = new TargetWeight();
			this.year = this.startYear = Integer.parseInt(ymd[0]);
			this.month = Integer.parseInt(ymd[1]);
			this.day = Integer.parseInt(ymd[2]);
		}else{
			targetWeight = targetWeights.get(0);
			curKg = targetWeight.getCurWeightKG();
			curG = targetWeight.getCurWeightG();
			futKg = targetWeight.getFutWeightKG();
			futG = targetWeight.getFutWeightG();
			this.year = targetWeight.getYear();
			// The year wheel starts at the current year, or at the stored year when that is earlier.
			this.startYear = Math.min(this.year, Integer.parseInt(ymd[0]));
			this.month = targetWeight.getMonth();
			this.day = targetWeight.getDay();
		}
		
		for (int i = 0; i <= 100; i++) {
			kgs.add(i);
		}
		// The gram wheel holds 0, 100 … 900, and a chosen index i stands for i × 100 g. For
		// example, 70 kg with index 3 reads as 70.3 KG.
		for (int i = 0; i < 1000; i+=100) {
			gs.add(i);
		}
		// 101 years, starting at startYear, so a stored year earlier than today's stays reachable.
		for (int i = 0; i < 101; i++) {
			years.add(startYear+i);
		}
		for (int i = 1; i < 13; i++) {
			months.add(i);
		}
		
		// Fills days for the loaded month and year before the day adapter is built from that list.
		judgeDay();
		
		mCurWheelKg.setViewAdapter(new Adapter(this, kgs));
		mCurWheelG.setViewAdapter(new Adapter(this, gs));
		mFutWheelKG.setViewAdapter(new Adapter(this, kgs));
		mFutWheelG.setViewAdapter(new Adapter(this, gs));
		mFinishYear.setViewAdapter(new Adapter(this, years));
		mFinishMonth.setViewAdapter(new Adapter(this, months));
		mFinishDay.setViewAdapter(new Adapter(this, days));
		
		mCurWheelKg.addChangingListener(this);
		mCurWheelG.addChangingListener(this);
		mFutWheelKG.addChangingListener(this);
		mFutWheelG.addChangingListener(this);
		mFinishYear.addChangingListener(this);
		mFinishMonth.addChangingListener(this);
		mFinishDay.addChangingListener(this);
		
		mCurWheelKg.setVisibleItems(7);
		mCurWheelG.setVisibleItems(7);
		mFutWheelKG.setVisibleItems(7);
		mFutWheelG.setVisibleItems(7);
		mFinishYear.setVisibleItems(7);
		mFinishMonth.setVisibleItems(7);
		mFinishDay.setVisibleItems(7);
		
		mCurHeightRow.setOnClickListener(this);
		mTargetHeight.setOnClickListener(this);
		mFinishRow.setOnClickListener(this);
		mTitleBack.setOnClickListener(this);
		mTitleMore.setOnClickListener(this);
		
		// Each saved value becomes a wheel index: the year minus startYear, and the month or day
		// minus 1, since those lists start at 1.
		mCurWheelKg.setCurrentItem(curKg);
		mCurWheelG.setCurrentItem(curG);
		mFutWheelKG.setCurrentItem(futKg);
		mFutWheelG.setCurrentItem(futG);
		mFinishYear.setCurrentItem(year - startYear);
		mFinishMonth.setCurrentItem(month - 1);
		mFinishDay.setCurrentItem(day - 1);
		
		mCurHeight.setText(String.format("%d.%d KG", curKg,curG));
		mFutHeight.setText(String.format("%d.%d KG", futKg,futG));
		mFinishDate.setText(String.format("%d年%02d月%02d日", year,month,day));
	}
	
	//根据当前年月重新生成日期列表
	private void judgeDay(){
		// days is the same list the day adapter holds, so it is cleared and refilled in place;
		// onChanged then sets a fresh adapter on it.
		days.clear();
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			for (int i = 1; i <= 31; i++) {
				days.add(i);
			}
			
			break;
		case 2:
			// Divisible by 4 makes a leap year, unless the year is also divisible by 100 and not
			// by 400; such a year gets 28 days.
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			int len = leap ? 29 : 28;
			for (int i = 1; i <= len; i++) {
				days.add(i);
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			for (int i = 1; i <= 30; i++) {
				days.add(i);
			}
			break;

		// A month outside 1 to 12 leaves days empty.
		default:
			break;
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.onBackPressed();
			break;
		case R.id.title_more:
			// Saves the fields as onChanged last set them; the wheels themselves are not read
			// here.
			targetWeight.setCurWeightKG(curKg);
			targetWeight.setCurWeightG(curG);
			targetWeight.setFutWeightKG(futKg);
			targetWeight.setFutWeightG(futG);
			targetWeight.setYear(year);
			targetWeight.setMonth(month);
			targetWeight.setDay(day);
			dao.insertOrReplace(targetWeight);
			
			Tips("保存成功");
			this.onBackPressed();
			break;
		case R.id.target_curHeight_row:
			// Each row toggles its own wheel panel. isShown is false when any ancestor is hidden,
			// so in that case a tap shows the panel.
			if (mCurHeightContent.isShown()) {
				mCurHeightContent.setVisibility(View.GONE);
			}else {
				mCurHeightContent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.target_height_row:
			if (mTargetHeightContent.isShown()) {
				mTargetHeightContent.setVisibility(View.GONE);
			}else {
				mTargetHeightContent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.target_finish_row:
			if (mFinishContent.isShown()) {
				mFinishContent.setVisibility(View.GONE);
			}else {
				mFinishContent.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.cur_wheel_kg:
			curKg = newValue;
			mCurHeight.setText(String.format("%d.%d KG", curKg,curG));
			break;
		case R.id.cur_wheel_g:
			curG = newValue;
			mCurHeight.setText(String.format("%d.%d KG", curKg,curG));
			break;
		case R.id.fut_wheel_kg:
			futKg = newValue;
			mFutHeight.setText(String.format("%d.%d KG", futKg,futG));
			break;
		case R.id.fut_wheel_g:
			futG = newValue;
			mFutHeight.setText(String.format("%d.%d KG", futKg,futG));
			break;
		case R.id.finish_year_wheel:
			// A new year rebuilds the day list, since February's length depends on it, then moves
			// the month and day wheels back to their first item. The label shows the month and day
			// fields as they stand.
			year = startYear + newValue;
			judgeDay();
			mFinishDay.setViewAdapter(new Adapter(this, days));
			mFinishMonth.setCurrentItem(0, true);
			mFinishDay.setCurrentItem(0, true);
			mFinishDate.setText(String.format("%d年%02d月%02d日", year,month,day));
			break;
		case R.id.finish_month_wheel:
			// Wheel index 0 is January. The day list is rebuilt for the new month's length, and
			// the day wheel goes back to its first item.
			month = newValue + 1;
			judgeDay();
			mFinishDay.setViewAdapter(new Adapter(this, days));
			mFinishDay.setCurrentItem(0, true);
			mFinishDate.setText(String.format("%d年%02d月%02d日", year,month,day));
			break;
		case R.id.finish_day_wheel:
			// Day index 0 is the 1st.
			day = newValue + 1;
			mFinishDate.setText(String.format("%d年%02d月%02d日", year,month,day));
			break;

		default:
			break;
		}
	}
	
	class Adapter extends AbstractWheelTextAdapter{

		private ArrayList<Integer> items;
		

		/**
		 * Keeps the list itself, not a copy, so refilling it changes what this adapter shows.
		 */
		protected Adapter(Context context,ArrayList<Integer> items) {
			super(context);
			this.items = items;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// An out-of-range index gives empty text instead of throwing.
			return index >= 0 && index <items.size() ? String.valueOf(items.get(index)) : "";
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}
		
	}
	
		
}
