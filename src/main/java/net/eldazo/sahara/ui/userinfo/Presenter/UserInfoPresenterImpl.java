/*
 * Sends profile requests through api and turns the broadcast replies into calls on iView. Requests
 * go out via requestUserInfo, changeUserInfo and upLoadHeadImg. Results return as intents to
 * dealReceive, which routes them by action string and result code. The photo path starts with
 * takePictureOrTakePhoto, which stores the storage root in cardPath. Later, disposePhotoFromCamera
 * or disposePhotoFromGallery builds a square crop intent from that root, so they need
 * takePictureOrTakePhoto to have run first. The convert methods parse displayed birthday, height
 * and weight text into the values the dialogs open with.
 */
package net.eldazo.sahara.ui.userinfo.Presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.userinfo.model.User;
import net.eldazo.sahara.ui.userinfo.view.IInfoFragmentView;

public class UserInfoPresenterImpl extends PresenterImp<API, IInfoFragmentView> implements IUserInfoPresenter {
    public UserInfoPresenterImpl(IInfoFragmentView iInfoFragmentView) {
        super(iInfoFragmentView);
    }

    @Override
    public void requestUserInfo() {
        api.getUserInfo();
    }

    @Override
    public void changeUserInfo(User changedUser) {
        // Keys are the field names sent to the server, and numeric fields go through
        // String.valueOf, so a height of 170 is sent as "170".
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("BirthDay", changedUser.birthDay);
        params.put("HeadPic", changedUser.headPic);
        params.put("Height", String.valueOf(changedUser.height));
        params.put("NickName", changedUser.nickName);
        params.put("Sex", String.valueOf(changedUser.sex));
        params.put("Weight", String.valueOf(changedUser.weight));

        // CHANGE_USER_INFO is the same action string dealReceive matches for the change reply.
        api.changeUserInfo(params, CHANGE_USER_INFO);
    }

    @Override
    public void upLoadHeadImg(Uri imgUri, Context context) {
        api.upLoadHeadImage(imgUri, context);
    }

    @Override
    public void dealReceive(Intent intent) {
        // Each branch reads the Result extra for one action, and intents with any other action are
        // ignored.
        if (GET_USER_INFO.equals(intent.getAction())) {
            Result result = intent.getParcelableExtra("Result");
            // Only code 3 parses returnData as JSON into a User; every other code passes returnMsg
            // to the view as a failure tip.
            if (result.returnCode == 3) {
                User user = JSON.parseObject(result.returnData, User.class);
                iView.showUserInfo(user);
            } else {
                iView.getFailTips(result.returnMsg);
            }
        } else if ("File_Upload_Result".equals(intent.getAction())) {
            Result result = intent.getParcelableExtra("Result");
            // For uploads the outer code must be exactly 100. Any other code logs all three fields
            // and shows a fixed failure message, while 100 hands the reply on to the nested check.
            if (result.returnCode != 100) {
                Log.i("returnCode", result.returnData + "=returnData");
                Log.i("returnCode", result.returnCode + "=returnCode");
                Log.i("returnCode", result.returnMsg + "=returnMsg");
                iView.showChangeHeadImageFail("更改失败，请稍后再试！");
            } else {

                dealUpLoadPicResult(result);
            }

        } else if (CHANGE_USER_INFO.equals(intent.getAction())) {
            Result result = intent.getParcelableExtra("Result");
            // Codes 3 and 2 both count as success and pass returnMsg to the view; any other code
            // shows a fixed failure message.
            if (3 == result.returnCode || 2 == result.returnCode) {
                iView.showChangeUserInfoSuccess(result.returnMsg);
            } else {
                iView.showChangeUserInfoFail("更改失败,请稍后再试");
            }
        }
    }

    /**
     * The upload reply nests a second Result, serialized as JSON inside returnMsg. Only an inner
     * code of 3 passes the inner returnData to the view. Any other code, and any exception from
     * parsing or reading it, shows the same failure message.
     */
    private void dealUpLoadPicResult(Result result) {
        try {
            Result headResult = JSON.parseObject(result.returnMsg, Result.class);
            if (3 == headResult.returnCode) {
                iView.showChangeHeadImageSuccess(headResult.returnData);
            } else {
                iView.showChangeHeadImageFail("更改失败,请稍后再试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            iView.showChangeHeadImageFail("更改失败,请稍后再试！");
        }

    }

    /**
     * External storage root, set by takePictureOrTakePhoto and read by UseCamera and
     * startPhotoZoom when building file paths.
     */
    private File cardPath;

    @Override
    public void takePictureOrTakePhoto(String result, Context context) {
        cardPath = Environment.getExternalStorageDirectory();
        // Only the exact text "1" starts the camera; any other value opens the gallery picker.
        if (result.equals("1")) {
            // The camera writes to this path under the storage root, and UseCamera later reads the
            // same relative path, so the two must stay identical.
            takePhoto(new File(cardPath, "sahara/temp/temp.jpg"));
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            iView.openPhoto(intent);
        }
    }

    private void UseCamera() {
        File temp = new File(cardPath, "sahara/temp/temp.jpg");
        startPhotoZoom(Uri.fromFile(temp));// 剪切图片
    }

    private void UseGallery(Intent data) {
        // A null result intent does nothing, so no crop is started.
        if (data != null)
            startPhotoZoom(data.getData());
    }

    @Override
    public void convertBirthdayText(String birthday) {
        // Calendar.MONTH counts from zero, so "1990-03-07" reaches the dialog as 1990, 2, 7.
        // Unparseable text falls back to the fixed values 1990, 1, 1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date birthdayDate = null;
        try {
            birthdayDate = format.parse(birthday);
            Calendar c = Calendar.getInstance();
            c.setTime(birthdayDate);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            iView.showBirthdayDialog(year, month, day);
        } catch (ParseException e) {
            e.printStackTrace();
            iView.showBirthdayDialog(1990, 1, 1);
        }
    }

    @Override
    public void convertHeightText(String height) {
        // Expects the number followed by exactly two unit characters: "170cm" gives 170, and the
        // dialog receives 170. Shorter or non-numeric text throws.
        int heightInt = Integer.valueOf(height.substring(0, height.length() - 2));
        iView.showHeightDialog(heightInt);
    }

    @Override
    public void convertWeightText(String weight) {
        // Uses the same two-character unit stripping as height, so "60kg" gives 60.
        int weightInt = Integer.valueOf(weight.substring(0, weight.length() - 2));
        iView.showWieghtDialog(weightInt);
    }

    @Override
    public void disposePhotoFromCamera() {
        UseCamera();
    }

    @Override
    public void disposePhotoFromGallery(Intent data) {
        UseGallery(data);
    }

    @Override
    public String dateConvert(int yaer, int month, int day) {
        // Month is padded as given, with no offset added, so 1990, 3, 7 gives "1990-03-07".
        return String.format("%s-%s-%s", yaer, convertString(month), convertString(day));
    }

    private String convertString(int date) {
        String convert;
        // Single digits get a leading zero, so 7 becomes "07" while 12 stays "12".
        if (date < 10) {
            convert = String.format("0%s", date);
        } else {
            convert = String.valueOf(date);
        }
        return convert;
    }

    /**
     * 拍照获取图片
     */
    private void takePhoto(File file) {
        // The capture intent is only built when external storage is mounted; otherwise the view is
        // told there is no camera.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The parent directory is created beforehand so the camera has somewhere to write the
            // target file.
            File tempFile = file.getParentFile();

            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 将拍照所得的相片保存到指定文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            iView.takePictrue(intent);

        } else {
            iView.tipsNotCamera();
        }
    }

    /**
     * 裁剪图片
     */
    private void startPhotoZoom(Uri uri) {
        // Crop results go in ico_temp under the storage root, which is created if it is missing.
        File f = new File(cardPath.getPath() + "/ico_temp");
        if (!f.isDirectory()) {
            f.mkdir();
        }

        Log.i("startPhotoZoom", f.getPath());

        // Each crop gets a name from the current time in milliseconds, so repeated crops do not
        // overwrite one another.
        f = new File(f, "/t" + System.currentTimeMillis() + ".png");
        Log.i("startPhotoZoom", f.getPath());
        if (!f.getParentFile().isDirectory())
            f.getParentFile().mkdirs();

        Uri outuri = Uri.fromFile(f);

        // With return-data false, the cropped image is expected at the output Uri rather than
        // inside the returned intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);// 输出图片大小
        intent.putExtra("outputY", 160);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", outuri);// 保存在本地
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // outuri is handed over with the intent so the view knows which file holds the crop.
        iView.startPhotoCrop(intent, outuri);
    }


}
