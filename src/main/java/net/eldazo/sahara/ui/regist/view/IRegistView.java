/*
 * Callbacks the registration presenter uses to report results, toggle progress and read the app
 * version name.
 */
package net.eldazo.sahara.ui.regist.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IRegistView extends IView<API> {
    void getAuthCodeFail(String msg);
    void showProgress(String msg);
    void hideProgress();
    String getVersionName();
    void registResult(boolean type,String msg);
}
