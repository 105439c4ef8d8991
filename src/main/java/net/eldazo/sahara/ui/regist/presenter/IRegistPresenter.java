/*
 * Declares the registration presenter contract: the broadcast actions it listens for, requesting
 * an SMS code, checking input before the next step, and submitting a phone or third-party
 * registration with body data.
 */
package net.eldazo.sahara.ui.regist.presenter;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.eldazo.lib.presenter.IPresenter;

public interface IRegistPresenter extends IPresenter {
    public static String REGIST = "Regist";
    public static String THIRD_REGIST = "Third_Regist";

    String[] addAction();
    void getCode(TextView tv, EditText EditText);
    void nextStep(EditText phoneNo,EditText code,EditText pwd,EditText pwd_confirm);
    void onReceive(Intent intent);
    void regist(String weight,String height,String sex,String smsCode);
    void thirdRegist(String weight,String height,String sex,String thirdType,String thirdKey);

}
