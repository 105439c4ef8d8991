/*
 * Presenter contract: it is handed each broadcast a screen receives.
 */
package net.eldazo.lib.presenter;

import android.content.Intent;

public interface IPresenter {

	/** 处理界面收到的广播 */
	void dealReceive(Intent intent);
}
