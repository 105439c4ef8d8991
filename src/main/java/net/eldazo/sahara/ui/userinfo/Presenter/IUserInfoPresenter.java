/*
 * Declares what a user-info screen asks of its presenter: loading and changing the profile,
 * choosing, cropping and uploading a head image, and turning displayed text into dialog values.
 * The two constants are action strings that replies are matched against.
 */
package net.eldazo.sahara.ui.userinfo.Presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.eldazo.lib.presenter.IPresenter;
import net.eldazo.sahara.ui.userinfo.model.User;

public interface IUserInfoPresenter extends IPresenter {
    String GET_USER_INFO = "getUserInfo";
    String CHANGE_USER_INFO = "changeUserInfo";

    void requestUserInfo();

    void changeUserInfo(User changedUser);

    void upLoadHeadImg(Uri uri, Context context);

    void takePictureOrTakePhoto(String result, Context context);

    void convertBirthdayText(String string);

    void convertHeightText(String string);

    void convertWeightText(String string);

    void disposePhotoFromCamera();

    void disposePhotoFromGallery(Intent data);

    /**
     * The implementation returns year-month-day text with month and day zero-padded.
     */
    String dateConvert(int yaer, int month, int day);
}
