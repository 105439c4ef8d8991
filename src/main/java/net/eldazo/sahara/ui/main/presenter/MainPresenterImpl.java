/*
 * Switches the main activity's tab content with hide and show transactions, and starts the
 * InitCmmInterface environment off the main thread. currentFragment holds the tab currently shown.
 */
package net.eldazo.sahara.ui.main.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cmsc.cmmusic.init.InitCmmInterface;

import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.R;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.main.view.IMainView;

public class MainPresenterImpl extends
		PresenterImp<API, IMainView> implements IMainPresenter {

	private Fragment currentFragment;

	public MainPresenterImpl(IMainView iView) {
		super(iView);
	}

	@Override
	public void changeFragment(FragmentManager fm, Fragment fragment) {

		// Choosing the tab already shown does nothing, so no empty transaction is committed.
		if (fragment.isVisible() || fragment == currentFragment)
			return;
		FragmentTransaction transaction = fm.beginTransaction();
		if (currentFragment != null)
			transaction.hide(currentFragment);
		if (fragment.isAdded()) {
			transaction.show(fragment);
			// A fragment that is only shown again gets no lifecycle start from hide and show, so
			// onStart is called directly; MainFragment uses it to reload its data.
			fragment.onStart();
			currentFragment = fragment;
		} else {
			transaction.add(R.id.content, fragment);
			transaction.show(fragment);
			currentFragment = fragment;
		}
		transaction.commit();
	}

	@Override
	public void initUser(final Context context) {

		// Runs on a new thread so the setup call does not block the caller.
		new Thread(new Runnable() {

			@Override
			public void run() {
				InitCmmInterface.initCmmEnv(context);
			}
		}).start();
	}
}
