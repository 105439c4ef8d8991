/*
 * Contract for the login presenter; LOGIN and THIRD_LOGIN name the reply actions that onReceive
 * tells apart.
 */
package net.eldazo.sahara.ui.login.presenter;

import android.content.Intent;
import android.widget.EditText;

import net.eldazo.lib.presenter.IPresenter;

public interface ILoginPresenter extends IPresenter {
    String LOGIN = "Login";
    String THIRD_LOGIN = "Third_Login";

    String[] addAction();
    void login(EditText username, EditText password);
    void onReceive(Intent intent);
    void thirdLogin(String key,String type);
}
