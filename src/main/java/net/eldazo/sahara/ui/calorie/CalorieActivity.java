/*
 * Lets the user step through calorie data by day, week or month: mCalendar holds the position,
 * TYPE the period and startTime the time the date label is drawn from. The arrows move mCalendar
 * by one period of TYPE and recompute startTime; the more button toggles a popup that changes TYPE
 * or opens the article list with type 5. Each change hides CalorieFragment's content, then
 * changeData passes mCalendar and TYPE to showData and relabels the date.
 */
package net.eldazo.sahara.ui.calorie;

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

public class CalorieActivity extends BaseActivity {

	/**
	 * Built at construction, so the same instance is added in trySetupData and later driven
	 * through showData and setContentShown.
	 */
	private CalorieFragment mContent = new CalorieFragment();
	private PopupWindow mPopupWindow;
	private int TYPE = DateUtil.TYPE_DAY; // 2：天；3：周；4：月；默认2
	/**
	 * Starts at the current time and is only replaced by the first element of
	 * DateUtil.getTimeByADate after an arrow click or a type change.
	 */
	private long startTime = System.currentTimeMillis();

	@IOC(id = R.id.tv_date)
	private TextView mDateText;
	@IOC(id = R.id.iv_left)
	private ImageView leftButton;
	@IOC(id = R.id.iv_right)
	private ImageView rightButton;
	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	
	private Calendar mCalendar = Calendar.getInstance();

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_calorie;
	}

	@Override
	protected void trySetupData() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, mContent).commit();
		mTitleText.setText(R.string.calories);
		setOnClickListeners();
	}
	
	private void setOnClickListeners() {
		mTitleBack.setOnClickListener(this);
		mTitleMore.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.title_more:
			// A new popup is built each time it opens; a tap while it shows dismisses it.
			if (mPopupWindow == null || !mPopupWindow.isShowing()) {
				mPopupWindow = PopupWindowUtil.showPopupWindow(this, mTitleMore, new PopButtonClickListener());
			} else {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_left:
			mContent.setContentShown(false);
			onLeftClick();
			changeData();
			break;
		case R.id.iv_right:
			mContent.setContentShown(false);
			onRightClick();
			changeData();
			break;
		default:
			break;
		}
	}
	
	class PopButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The popup is dismissed before any action, including the article shortcut.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.for_day:
				onTypeChange(DateUtil.TYPE_DAY);
				break;
			case R.id.for_week:
				onTypeChange(DateUtil.TYPE_WEEK);
				break;
			case R.id.for_month:
				onTypeChange(DateUtil.TYPE_MONTH);
				break;
			case R.id.tv_consult:
				Intent intent = new Intent();
				intent.putExtra("type", 5);
				ToActivity(intent, ArticleListActivity.class, false);
				// Returns early, so opening the article list neither hides nor reloads the
				// content.
				return;
			default:
				break;
			}
			// Reached for the three period items and any other id, even when the chosen type
			// equals the current one.
			mContent.setContentShown(false);
			changeData();
		}
		
	}
	
	private void onTypeChange(int type){
		// Choosing the current type again keeps the position; a new type resets to now, e.g. three
		// days back in day mode, switching to week returns to the present.
		if (TYPE != type) {
			TYPE = type;
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			startTime = DateUtil.getTimeByADate(mCalendar.getTimeInMillis(), TYPE)[0];
		}
	}
	
	private void changeDateText(int type) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		// Each case shows a fixed label when startTime falls in the current day, week or month of
		// this year, otherwise a formatted date; for weeks the week number is appended, e.g. week
		// 7 gives the two-digit year, 年第, 7 and 周.
		switch (type) {
		case DateUtil.TYPE_DAY:
			if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR) && 
					Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
				mDateText.setText("今天");
			} else {
				mDateText
						.setText(dateFormat(c.getTimeInMillis(), "yy年MM月dd日"));
			}
			break;
		case DateUtil.TYPE_WEEK:
			if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR) && 
					Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) == c.get(Calendar.WEEK_OF_YEAR)) {
				mDateText.setText("本周");
			} else {
				mDateText.setText(dateFormat(c.getTimeInMillis(), "yy年第")
						+ c.get(Calendar.WEEK_OF_YEAR) + "周");
			}
			break;
		case DateUtil.TYPE_MONTH:
			if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR) && 
					Calendar.getInstance().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
				mDateText.setText("本月");
			} else {
				mDateText.setText(dateFormat(c.getTimeInMillis(), "yy年MM月"));
			}
			break;
		default:
			break;
		}
	}
	
	private void changeData(){
		mContent.showData(mCalendar,TYPE);
		changeDateText(TYPE);
	}

	private void onLeftClick() {
			// An unknown TYPE leaves mCalendar unchanged but still recomputes startTime.
			switch (TYPE) {
			case DateUtil.TYPE_DAY:
				mCalendar.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case DateUtil.TYPE_WEEK:
				mCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				break;
			case DateUtil.TYPE_MONTH:
				mCalendar.add(Calendar.MONTH, -1);
				break;
			default:
				break;
			}
			startTime = DateUtil.getTimeByADate(mCalendar.getTimeInMillis(), TYPE)[0];
	}
	
	private void onRightClick() {
			switch (TYPE) {
			case DateUtil.TYPE_DAY:
				mCalendar.add(Calendar.DAY_OF_YEAR, 1);
				break;
			case DateUtil.TYPE_WEEK:
				mCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				break;
			case DateUtil.TYPE_MONTH:
				mCalendar.add(Calendar.MONTH, 1);
				break;
			default:
				break;
			}
			startTime = DateUtil.getTimeByADate(mCalendar.getTimeInMillis(), TYPE)[0];
	}
	
	private String dateFormat(long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(time);
	}

}
