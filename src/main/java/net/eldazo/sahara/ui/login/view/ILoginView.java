/*
 * Login screen contract: reports the result, supplies version name and other-login flag, shows
 * progress, closes itself.
 */
package net.eldazo.sahara.ui.login.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface ILoginView extends IView<API> {

	void loginResult(boolean isSuccess, String msg);

	boolean isOtherLogin();

	String getVersionName();

	void showProgress(String text);

	void hideProgress();

	void finishActivity();

}
