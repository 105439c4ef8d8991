/*
 * Main-fragment presenter contract; GET_MAIN_DATA names the broadcast action of the main-data
 * reply.
 */
package net.eldazo.sahara.ui.main.presenter;

import android.content.Context;

import net.eldazo.lib.presenter.IPresenter;

public interface IMainFragmentPresenter extends IPresenter {

	String GET_MAIN_DATA = "GET_MAIN_DATA";

	boolean isGPSAvailable(Context mActivity);

	void startRun();

	void openGPS();

	void requestMainData();
}
