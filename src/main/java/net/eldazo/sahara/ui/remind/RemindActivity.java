/*
 * Reminder switches page: friend and system switches toggle in place, while weight, heart and run
 * switches are only turned on after RemindSettingActivity returns result code 200 from its confirm
 * icon. Clicks from the back icon and the switches go through one onClick, and onActivityResult
 * maps request codes 1, 2 and 3 back to the weight, heart and run switches.
 */
package net.eldazo.sahara.ui.remind;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

/**设置、好友等消息提醒设置页面*/
public class RemindActivity extends BaseActivity {
	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;
	@IOC(id = R.id.check_friend)
	private CheckedTextView ckFriend;
	@IOC(id = R.id.check_system)
	private CheckedTextView ckSystem;
	@IOC(id = R.id.check_weight)
	private CheckedTextView ckWeight;
	@IOC(id = R.id.check_heart)
	private CheckedTextView ckHeart;
	@IOC(id = R.id.check_run)
	private CheckedTextView ckRun;
	@IOC(id = R.id.check_data_sync)
	private CheckedTextView ckUserData;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_remind;
	}

	/**
	 * Makes this activity the click listener for the back icon and all six switches, and hides the
	 * top-right icon since this page has no extra action.
	 */
	@Override
	protected void trySetupData() {
		mTitleText.setText(R.string.remind_text);
		mTitleBack.setOnClickListener(this);
		mTitleMore.setVisibility(View.INVISIBLE);
		ckFriend.setOnClickListener(this);
		ckSystem.setOnClickListener(this);
		ckWeight.setOnClickListener(this);
		ckHeart.setOnClickListener(this);
		ckRun.setOnClickListener(this);
		ckUserData.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.check_friend:
				ckFriend.setChecked(!ckFriend.isChecked());
				break;
			case R.id.check_system:
				ckSystem.setChecked(!ckSystem.isChecked());
				break;
			case R.id.check_weight:
				// Turning weight off is immediate; turning it on opens the setting screen with
				// request code 1 and leaves the switch unchecked until onActivityResult sees code
				// 200.
				if(ckWeight.isChecked()){
					ckWeight.setChecked(false);
				}else{
					ToActivityForResult(1,RemindSettingActivity.class);
				}
				break;
			case R.id.check_heart:
				if(ckHeart.isChecked()){
					ckHeart.setChecked(false);
				}else{
					ToActivityForResult(2,RemindSettingActivity.class);
				}
				break;
			case R.id.check_run:
				if(ckRun.isChecked()){
					ckRun.setChecked(false);
				}else{
					ToActivityForResult(3,RemindSettingActivity.class);
				}
				break;
		}
	}
	
	
	/**
	 * Only result code 200 checks a switch; leaving the setting screen with back returns the
	 * default canceled code, so the switch stays off.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(200 == resultCode){
			if(1 == requestCode){
				ckWeight.setChecked(true);
			}
			if(2 == requestCode){
				ckHeart.setChecked(true);
			}
			if(3 == requestCode){
				ckRun.setChecked(true);
			}
		}
	}
}
