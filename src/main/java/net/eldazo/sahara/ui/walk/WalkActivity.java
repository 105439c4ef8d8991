/*
 * Shows walking data for one day, week or month and lets the user step backward and forward
 * between periods. mCalendar holds a date inside the shown period and TYPE holds the period's
 * length. The arrow buttons shift mCalendar by one unit of TYPE and the popup menu switches TYPE;
 * both routes end in changeData, which hands mCalendar and TYPE to the WalkFragment and rewrites
 * the date label. startTime, the period start from DateUtil.getTimeByADate, only feeds that label,
 * so it must be recomputed whenever mCalendar or TYPE changes.
 */
package net.eldazo.sahara.ui.walk;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.util.PopupWindowUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.sahara.ui.article.ArticleListActivity;

public class WalkActivity extends BaseActivity {


	private WalkFragment mContent = new WalkFragment();

	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;

	@IOC(id = R.id.tv_date)
	private TextView mDateText;

	@IOC(id = R.id.iv_left)
	private ImageView leftButton;
	@IOC(id = R.id.iv_right)
	private ImageView rightButton;

	/**
	 * Starts at the current time rather than at a period start; it is replaced on the first
	 * navigation or type change.
	 */
	private long startTime = System.currentTimeMillis();
	private PopupWindow mPopupWindow;

	// 2: day, 3: week, 4: month
	private int TYPE =DateUtil.TYPE_DAY;

	private Calendar mCalendar = Calendar.getInstance();

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_walk_main;
	}

	@Override
	protected void trySetupData() {
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mContent).commit();
		mTitleText.setText(R.string.exercise_type_walking);
		setOnClickListeners();
	}
	
	private void setOnClickListeners(){
		mTitleBack.setOnClickListener(this);
		mTitleMore.setOnClickListener(this);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 左切换
			case R.id.iv_left:
				mContent.setContentShown(false);
				// Order matters: mCalendar and startTime must move before changeData reads them.
				onLeftClick();
				changeData();
				break;

			case R.id.iv_right:
				mContent.setContentShown(false);
				onRightClick();
				changeData();
				break;
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.title_more:
				// A second tap on the menu button closes the open popup instead of opening
				// another.
				if(mPopupWindow!=null&&mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					return;
				}
				mPopupWindow = PopupWindowUtil.showPopupWindow(this, mTitleMore, new PopButtonClickListener());
				break;

		}

	}

	private void onTypeChange(int type){
		// Picking the already active type keeps the current position; only a real change jumps
		// back to the period that contains now.
		if(this.TYPE != type){
			this.TYPE = type;
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			startTime = DateUtil.getTimeByADate(mCalendar.getTimeInMillis(), TYPE)[0];
		}
	}

	private void changeDateText(int type) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		switch (type) {
			case DateUtil.TYPE_DAY:
				// The label compares the period start, not mCalendar, with the current date. In
				// week mode, for example, a start in the current year and week shows "本周".
				if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR)
						&& Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
					mDateText.setText("今天");
				} else {
					mDateText.setText(dateFormat(c.getTimeInMillis(), "yy年MM月dd日"));
				}
				break;
			case DateUtil.TYPE_WEEK:
				if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR)
						&& Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) == c.get(Calendar.WEEK_OF_YEAR)) {
					mDateText.setText("本周");
				} else {
					// A week other than the current one renders as the two-digit year, the
					// WEEK_OF_YEAR number and "周". The Chinese characters in the pattern are not
					// pattern letters, so SimpleDateFormat copies them literally.
					mDateText.setText(dateFormat(c.getTimeInMillis(), "yy年第") + c.get(Calendar.WEEK_OF_YEAR) + "周");
				}

				break;
			case DateUtil.TYPE_MONTH:
				if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR)
						&& Calendar.getInstance().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
					mDateText.setText("本月");
				} else {
					mDateText.setText(dateFormat(c.getTimeInMillis(), "yy年MM月"));
				}

				break;
		}
	}

	class PopButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup is dismissed for every item, including the one that opens another screen.
			if(mPopupWindow!=null){
				mPopupWindow.dismiss();
			}

			switch (v.getId()) {
				case R.id.tv_consult:
					Intent intent = new Intent();
					intent.putExtra("type", 1);
					ToActivity(intent,ArticleListActivity.class,false);
					// Returns before the reload below, since opening the article list leaves the
					// current period unchanged.
					return;

				case R.id.for_day:
					onTypeChange(DateUtil.TYPE_DAY);
					break;
				case R.id.for_week:
					onTypeChange(DateUtil.TYPE_WEEK);
					break;
				case R.id.for_month:
					onTypeChange(DateUtil.TYPE_MONTH);
					break;
				default:
					break;
			}
			// The day, week, month and unknown items all reload, even when onTypeChange changed
			// nothing.
			mContent.setContentShown(false);
			changeData();
		}

	}

	private void changeData(){
		mContent.showData(mCalendar, TYPE);
		changeDateText(TYPE);
	}

	private void onLeftClick() {
		switch (TYPE){
			case DateUtil.TYPE_DAY:
				mCalendar.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case DateUtil.TYPE_WEEK:
				mCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				break;
			case DateUtil.TYPE_MONTH:
				mCalendar.add(Calendar.MONTH, -1);
				break;
		}
		// Index 0 of getTimeByADate's result is taken as the period start that the date label
		// uses.
		startTime = DateUtil.getTimeByADate(mCalendar.getTimeInMillis(), TYPE)[0];
	}

	private void onRightClick() {
		switch (TYPE){
			case DateUtil.TYPE_DAY:
				mCalendar.add(Calendar.DAY_OF_YEAR, 1);
				break;
			case DateUtil.TYPE_WEEK:
				mCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				break;
			case DateUtil.TYPE_MONTH:
				mCalendar.add(Calendar.MONTH, 1);
				break;
		}
		startTime = DateUtil.getTimeByADate(mCalendar.getTimeInMillis(), TYPE)[0];
	}

	private String dateFormat(long time, String format) {
		// A new formatter is built for each call; Locale.CHINA fixes any locale-dependent text in
		// the output.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(time);
	}
}
