/*
 * Screen for picking a reminder time and repeat setting: an hour wheel over 0–23 and a minute
 * wheel over 0 and 30 report to onChanged, which rewrites the HH:MM text, and the repeat row opens
 * a RetryDialog whose answer comes back through onResult. The confirm icon sets result code 200
 * before going back, which the reminder list reads as confirmation.
 */
package net.eldazo.sahara.ui.remind;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.RetryDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.widget.wheel.OnWheelChangedListener;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.tool.widget.wheel.adapters.AbstractWheelTextAdapter;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;

/** 设置提醒的时间和重复 */
public class RemindSettingActivity extends BaseActivity implements OnWheelChangedListener,BaseDialog.OnResultListener {
	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.title_more)
	private TextView mTitleMore;
	@IOC(id = R.id.wv_time_hour)
	private WheelView mHourWheel;
	@IOC(id = R.id.wv_time_min)
	private WheelView mMinWheel;
	@IOC(id = R.id.tv_time)
	private TextView mTimeText;
	@IOC(id = R.id.tr_retry)
	private TableRow mRetryItem;
	@IOC(id = R.id.tv_retry)
	private TextView mRetryText;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_remind_setting;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText(R.string.remind_weight);
		mTitleBack.setOnClickListener(this);
		mTitleMore.setOnClickListener(this);
		mRetryItem.setOnClickListener(this);
		// Both wheels use WheelAdapter; with 24 hours the adapter reports Integer.MAX_VALUE items
		// so the hour wheel scrolls endlessly, while the minutes stay a plain two-item list.
		mHourWheel.setViewAdapter(new WheelAdapter(this,getListHoures()));
		mMinWheel.setViewAdapter(new WheelAdapter(this,getListMins()));
		mHourWheel.addChangingListener(this);
		mMinWheel.addChangingListener(this);
		mHourWheel.setVisibleItems(7);
		mMinWheel.setVisibleItems(2);
		
		// Starting near the middle of the huge hour range leaves room to scroll both ways;
		// 1073741818 % 24 = 10, so the wheel opens on hour 10.
		mHourWheel.setCurrentItem(Integer.MAX_VALUE/2-5);
		mMinWheel.setCurrentItem(0);
	}
	
	public ArrayList<Integer> getListHoures(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 24; i++) {
			list.add(i);
		}
		return list;
	}
	
	public ArrayList<Integer> getListMins(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(0);
		list.add(30);
		return list;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.title_more:
				// Code 200 is what RemindActivity.onActivityResult checks before turning the
				// matching switch on.
				setResult(200);
				onBackPressed();
				break;
			case R.id.tr_retry:
				new RetryDialog(this, mRetryText.getText().toString(), this).show();
				break;
		}
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Splits the shown time, e.g. "10:00", and replaces only the half belonging to the moved
		// wheel; moving minutes to index 1 gives "10:30". The text must already contain a colon
		// for strs[1] to exist.
		String[] strs = mTimeText.getText().toString().trim().split(":");
		CharSequence sc = ((WheelAdapter)wheel.getViewAdapter()).getItemString(newValue);
		if(wheel == mHourWheel){
			mTimeText.setText(sc.toString().concat(":").concat(strs[1]));
		}
		if(wheel == mMinWheel){
			mTimeText.setText(strs[0].concat(":").concat(sc.toString()));
		}
		
	}
	
	
	class WheelAdapter extends AbstractWheelTextAdapter{
		private ArrayList<Integer> datas;
		
		
		protected WheelAdapter(Context context,ArrayList<Integer> datas) {
			super(context);
			this.datas = datas;
		}
		
		public CharSequence getItemString(int index){
			return getItemText(index);
		}


		@Override
		protected CharSequence getItemText(int index) {
			// Indexes wrap with modulo so the endless hour wheel repeats 0–23, and values below 10
			// get a leading zero: 5 → "05", 30 → "30".
			int time = datas.get(index % datas.size());
			return String.valueOf(time<10?"0"+time:time);
		}

		@Override
		public int getItemsCount() {
			return datas.size() > 7 ? Integer.MAX_VALUE : datas.size();
		}
		
	}

	@Override
	public void onResult(int requestCode, String text) {
		if(200 == requestCode){
			mRetryText.setText(text);
		}
	}
}
