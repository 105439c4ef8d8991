/*
 * Shows the user agreement screen from layout activity_terms and sets its title. Views are bound
 * through @IOC fields, and click=true on the back icon sends its taps to onClick, which closes the
 * screen.
 */
package net.eldazo.sahara.ui.aboutwe;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;

/**
 *  用户协议
 *
 */
public class SaharaTermsActivity extends BaseActivity<net.eldazo.sahara.api.API, Sahara> {

	@IOC(id = R.id.tv_title_text)
	private TextView mTitle;
	
	@IOC(id = R.id.iv_title_back, click = true)
	private ImageView mBack;
	
	@Override
	protected BaseActivity entity() {
		return this;
	}

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_terms;
	}

	@Override
	protected void trySetupData() {
		mTitle.setText("用户协议");
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the back icon finishes the activity.
		super.onClick(v);
		
		if(v.getId() == R.id.iv_title_back){
			finish();
		}
		
	}
	
}
