/*
 * Password-reset screen contract: reports the result and shows or hides progress.
 */
package net.eldazo.sahara.ui.login.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IForgetPwdView extends IView<API> {
	void registResult(boolean isSuccess, String msg);

	void hideProgress();

	void showProgress(String text);
}
