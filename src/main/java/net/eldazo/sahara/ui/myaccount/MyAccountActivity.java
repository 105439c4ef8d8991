/*
 * Hosts MyAccountFragment under a title bar and finishes the screen when the back icon is tapped.
 */
package net.eldazo.sahara.ui.myaccount;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;

public class MyAccountActivity extends BaseActivity<API, Sahara> {
	private MyAccountFragment myAccountFragment;
	@IOC(click=true,id=R.id.iv_title_back)
	private ImageView back;
	
	@IOC(id=R.id.tv_title_text)
	private TextView title;
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_my_account;
	}
	@Override
	protected BaseActivity entity() {
		return this;
	}

	@Override
	protected void trySetupData() {
		title.setText("我的账户");
		// The fragment is kept in a field so that onActivityResult can reach its share API later.
		myAccountFragment = new MyAccountFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fm_my_account
				, myAccountFragment).commit();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.iv_title_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share API exists only after the fragment has started a third-party binding, so
		// earlier results are not forwarded. Once it exists, each activity result is handed on to
		// it here.
		if (myAccountFragment != null && myAccountFragment.getUMShareAPI() != null) {
			myAccountFragment.getUMShareAPI().onActivityResult(requestCode, resultCode, data);
		}
	}
}
