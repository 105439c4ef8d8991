/*
 * Activity with no layout resource and no data setup; both hooks are empty.
 */
package net.eldazo.sahara.ui.group;

import net.eldazo.sahara.ui.BaseActivity;

public class UserDetailActivity extends BaseActivity {

	@Override
	protected int getLayoutResouce() {
		return 0;
	}

	@Override
	protected void trySetupData() {
	}
}
