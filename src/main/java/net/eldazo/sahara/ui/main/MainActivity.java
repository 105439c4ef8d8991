/*
 * Hosts three tab fragments and switches between them through MainPresenterImpl, which hides the
 * shown tab and adds or shows the chosen one. Setup creates the presenter first, because initUser
 * and the first onClick both use it. It then starts the InitCmmInterface SDK, drops the tab
 * fragments the manager restored, builds fresh tab instances and selects the run tab. The SDK is
 * shut down again in onDestroy.
 */
package net.eldazo.sahara.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import com.cmsc.cmmusic.init.InitCmmInterface;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.activity.ActivityFragment;
import net.eldazo.sahara.ui.main.presenter.IMainPresenter;
import net.eldazo.sahara.ui.main.presenter.MainPresenterImpl;
import net.eldazo.sahara.ui.main.view.IMainView;
import net.eldazo.sahara.ui.mine.MineFragment;

public class MainActivity extends BaseActivity<API, Sahara> implements IMainView {

	private IMainPresenter iMainPresenter;
	@IOC(id = R.id.bt_main_run, click = true)
	private ImageView mainRun;
	@IOC(id = R.id.bt_main_hd, click = true)
	private ImageView mainAct;
	@IOC(id = R.id.bt_main_mine, click = true)
	private ImageView mainMine;
	private MainFragment mainFragment;
	private MineFragment mineFragment;
	private ActivityFragment activityFragment;
	private ImageView currentChecked;

	@Override
	protected BaseActivity entity() {
		return this;
	}

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_main;
	}

	@Override
	protected void trySetupData() {

		iMainPresenter = new MainPresenterImpl(this);
		InitCmmInterface.initSDK(this);
		iMainPresenter.initUser(this);
		removeRestoredTabs();
		mineFragment = new MineFragment();
		mainFragment = new MainFragment();
		activityFragment = new ActivityFragment();
		// Selects the run tab as if its button were tapped; this works only after the three
		// fragments exist, because changeFragment adds the chosen one to the container.
		onClick(mainRun);
	}

	/** After a recreation the manager brings back the old tabs: they go, the new ones replace them. */
	private void removeRestoredTabs() {
		List<Fragment> restored = getSupportFragmentManager().getFragments();
		// Null means nothing was restored, so no transaction is opened.
		if (restored == null) return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment f : restored) {
			if (f instanceof MineFragment || f instanceof MainFragment || f instanceof ActivityFragment)
				transaction.remove(f);
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Both highlightable icons are reset first so only the tapped tab's icon gets its selected
		// image; the run case changes no icon.
		mainAct.setImageResource(R.mipmap.ic_main_hd_normal);
		mainMine.setImageResource(R.mipmap.ic_main_mine_normal);
		switch (v.getId()) {
			case R.id.bt_main_hd:
				iMainPresenter.changeFragment(getSupportFragmentManager(),
						activityFragment);
				mainAct.setImageResource(R.mipmap.ic_main_hd);
				break;

			case R.id.bt_main_mine:
				iMainPresenter
						.changeFragment(getSupportFragmentManager(), mineFragment);
				mainMine.setImageResource(R.mipmap.ic_main_mine);
				break;

			case R.id.bt_main_run:
				iMainPresenter
						.changeFragment(getSupportFragmentManager(), mainFragment);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The SDK is released before the base class tears the activity down.
		InitCmmInterface.exitApp(this);
		super.onDestroy();
	}

}
