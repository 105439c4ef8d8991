/*
 * Callbacks the user-info presenter drives: showing the loaded profile, reporting success or
 * failure of profile and head-image changes, launching camera, gallery and crop intents, and
 * opening the height, weight and birthday dialogs.
 */
package net.eldazo.sahara.ui.userinfo.view;

import android.content.Intent;
import android.net.Uri;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.userinfo.model.User;

public interface IInfoFragmentView extends IView<API> {
    void showUserInfo(User user);


    void getFailTips(String returnMsg);

    void showChangeHeadImageSuccess(String resultCode);

    void showChangeHeadImageFail(String resultCode);


    void showChangeUserInfoSuccess(String resultCode);

    void showChangeUserInfoFail(String resultCode);


    void openPhoto(Intent intent);

    void takePictrue(Intent intent);

    void tipsNotCamera();

    void startPhotoCrop(Intent intent, Uri outuri);

    void startPhotoZoomFail(String resultCode);

    void showHeightDialog(int heightInrt);

    void showWieghtDialog(int weightInrt);

    /**
     * The presenter passes year, Calendar month counting from zero, and day, in that order.
     */
    void showBirthdayDialog(int date1, int date2, int date3);
}
