/*
 * Main activity presenter contract: swapping the visible tab fragment and starting user
 * environment setup with a Context.
 */
package net.eldazo.sahara.ui.main.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import net.eldazo.lib.presenter.IPresenter;

public interface IMainPresenter extends IPresenter {

	void changeFragment(FragmentManager fm, Fragment fragment);

	void initUser(Context context);
}
