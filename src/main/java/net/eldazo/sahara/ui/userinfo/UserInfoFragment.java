/*
 * Shows the signed-in user's profile, lets each field be edited through dialogs, and sends the
 * changed profile back through the presenter. init creates the presenter, adds the broadcast
 * actions and asks for the profile; broadcasts reach the presenter through onReceive, and it
 * answers through the view callbacks such as showUserInfo. Edits come back through onResult (codes
 * 101–105), onDateSet and onActivityResult (the photo crop), and each real change reveals the save
 * button. Saving uploads a new head picture first when one was cropped, and only that upload's
 * success callback goes on to submit the profile.
 */
package net.eldazo.sahara.ui.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.lib.widget.datetimepicker.date.DatePickerDialog;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.dialog.EditDialog;
import net.eldazo.sahara.dialog.NumChooseDialog;
import net.eldazo.sahara.dialog.PhotoSelectDialog;
import net.eldazo.sahara.dialog.ProgressDialog;
import net.eldazo.sahara.dialog.SexChooseDialog;
import net.eldazo.sahara.ui.userinfo.Presenter.IUserInfoPresenter;
import net.eldazo.sahara.ui.userinfo.Presenter.UserInfoPresenterImpl;
import net.eldazo.sahara.ui.userinfo.model.User;
import net.eldazo.sahara.ui.userinfo.view.IInfoFragmentView;

/**
 * 个人信息界面Fragment
 */
public class UserInfoFragment extends BaseFragment<net.eldazo.sahara.api.API, UserInfoActivity, Sahara> implements IInfoFragmentView, BaseDialog.OnResultListener, DatePickerDialog.OnDateSetListener {

    /**
     * Display fields filled by showUserInfo and by the edit callbacks; upLoadUserInfo later reads
     * the profile back out of their text, so their format matters.
     */
    @IOC(id = R.id.tv_my_info_nick)
    private TextView mNick;
    @IOC(id = R.id.tv_my_info_sex)
    private TextView mSex;
    @IOC(id = R.id.tv_my_info_height)
    private TextView mHeight;
    @IOC(id = R.id.tv_my_info_weight)
    private TextView mWeight;
    @IOC(id = R.id.tv_my_info_birthday)
    private TextView mBirthday;

    /**
     * Tappable rows whose ids are the cases handled in onClick; isClick turns them all off
     * together when loading the profile fails.
     */
    @IOC(click = true, id = R.id.tr_my_info_nick)
    private TableRow tNick;
    @IOC(click = true, id = R.id.tr_my_info_sex)
    private TableRow tSex;
    @IOC(click = true, id = R.id.tr_my_info_birthday)
    private TableRow tBirthday;
    @IOC(click = true, id = R.id.tr_my_info_height)
    private TableRow tHeight;
    @IOC(click = true, id = R.id.tr_my_info_weight)
    private TableRow tWeight;
    @IOC(click = true, id = R.id.sv_my_head_img)
    private SimpleDraweeView mHeadImage;

    /**
     * Save button: shown by isShowSaveButton on the first change, disabled while a save is
     * running, and hidden again after a successful save.
     */
    @IOC(click = true, id = R.id.tv_save_user_info)
    private TextView saveUserInfo;

    //是否更换了头像
    private boolean isChangePic;
    //是否需要保存
    private boolean isSave;

    // 用户信息的拍照返回裁剪文件和图片Url地址
    private Uri cutImgUri;

    // 网络头像图片的路径地址
    private String netHeadPicPath;

    // 用户个人信息实体对象
    private User user;

    // 用户信息模块的业务处理类
    private IUserInfoPresenter infoPresenter;

    /**
     * Created lazily by showProgressDialog and reused for every save; dialogDismiss and onDestroy
     * close it.
     */
    private ProgressDialog progressDialog1 = null;
    /**
     * Head picture address loaded from the server, kept as the fallback when no new picture was
     * uploaded.
     */
    private String imagePath;
    /**
     * Index 0 is set when the nickname, sex or head picture changes, and index 1 after a
     * successful save; getParams needs both.
     */
    private boolean[] isCallBack;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_my_info;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        // The presenter is created before the actions are added and before the request, because
        // onReceive forwards every broadcast to it.
        infoPresenter = new UserInfoPresenterImpl(this);
        isCallBack = new boolean[2];

        // 加入广播的处理
        addAction("getUserInfo", "changeUserInfo", "File_Upload_Result");
        infoPresenter.requestUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // 上传用户头像
            case R.id.sv_my_head_img:
                PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(mActivity, this);
                photoSelectDialog.show();
                break;
            // 用户昵称
            case R.id.tr_my_info_nick:
                // 103 is the code that onResult matches to the nickname; the current nickname is
                // put into the dialog after it is shown.
                EditDialog nickEditDialog = new EditDialog(mActivity, R.string.input_nick, 103, this);
                nickEditDialog.show();
                nickEditDialog.setEditDialogContent(mNick.getText().toString());
                break;
            // 用户生日
            case R.id.tr_my_info_birthday:
                // The birthday dialog opens later through showBirthdayDialog, once the presenter
                // has turned the stored string into year, month and day.
                infoPresenter.convertBirthdayText(user.birthDay);
                break;
            // 用户性别
            case R.id.tr_my_info_sex:
                // Preselects option 1 when the label is "男" and 0 for anything else, including a
                // label that was never set.
                SexChooseDialog sexChooseDialog = new SexChooseDialog(mActivity, this, "男".equals(mSex.getText().toString()) ? 1 : 0);
                sexChooseDialog.show();
                break;
            // 用户身高
            case R.id.tr_my_info_height:
                String height = mHeight.getText().toString();
                // The displayed text is passed with its "cm" suffix; the presenter answers through
                // showHeightDialog with an int start value.
                infoPresenter.convertHeightText(height);
                break;
            // 用户体重
            case R.id.tr_my_info_weight:
                String weight = mWeight.getText().toString();
                infoPresenter.convertWeightText(weight);
                break;
            // “更改”按钮点击
            case R.id.tv_save_user_info:
                // 正在更新的过程中，设为不可点击
                saveUserInfo.setEnabled(false);
                saveUserInfo.setText("资料上传中，请稍等. . .");
                // 添加对话框
                showProgressDialog(mActivity, "更新中...");
                // With a new picture, showChangeHeadImageSuccess calls upLoadUserInfo, so the
                // profile is sent with the uploaded address; if the upload fails, the profile is
                // not sent at all.
                if (isChangePic) {
                    infoPresenter.upLoadHeadImg(cutImgUri, mBode);
                } else {
                    upLoadUserInfo();
                }
                break;
            default:
                break;
        }
    }

    // 进度加载对话框
    private void showProgressDialog(Context mActivity, String content) {
        // The text is only given at construction, so later calls with different content still show
        // the first text.
        if (progressDialog1 == null) {
            progressDialog1 = new ProgressDialog(mActivity, R.style.Dialog_Theme, content);
        }

        progressDialog1.show();
        progressDialog1.setBackgroundColor(R.drawable.dialog_shape_pro_bg);
    }

    // 向服务端保存修改过后的用户信息
    private void upLoadUserInfo() {
        // 确认是否执行了头像上传操作
        if (netHeadPicPath != null) {
            user.headPic = netHeadPicPath;
        } else {
            user.headPic = imagePath;
        }

        // 拿到用户输入的信息
        user.nickName = mNick.getText().toString();
        user.birthDay = mBirthday.getText().toString();

        // 根据TextView的内容来赋值
        if (mSex.getText().toString().equals("男")) {
            user.sex = 1;
        } else if (mSex.getText().toString().equals("女")) {
            user.sex = 2;
        } else {
            user.sex = 0;
        }
        //拿到数值型数据
        String userWeight = mWeight.getText().toString();
        // Drops the last two characters as the unit, e.g. "65Kg" → "65" → 65; text that isn't
        // digits plus a two-character suffix makes Integer.valueOf throw NumberFormatException.
        user.weight = Integer.valueOf(userWeight.substring(0, userWeight.length() - 2)).intValue();

        String userHeight = mHeight.getText().toString();
        user.height = Integer.valueOf(userHeight.substring(0, userHeight.length() - 2)).intValue();

        // 保存修改的信息
        infoPresenter.changeUserInfo(user);
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }


    @Override
    public void onResult(int code, String value) {

        // Each editing case acts only when the new value differs from what is shown, so picking
        // the same value again leaves the save button as it was.
        switch (code) {
            case 101: // sex
                if (!value.equals(mSex.getText().toString())) {
                    mSex.setText(value);
                    isShowSaveButton();
                    isCallBack[0] = true;
                }
                break;
            case 102: // Head pic from photo or camera
                // Nothing on screen changes here; the head image only changes when the crop
                // returns with request code 10003.
                infoPresenter.takePictureOrTakePhoto(value, mBode);
                break;
            case 103: // nick name
                // Compared with the displayed nickname, like sex is compared with the displayed
                // label.
                if (!value.equals(mNick.getText().toString())) {
                    mNick.setText(value);
                    isShowSaveButton();
                    isCallBack[0] = true;
                }
                break;
            case 104: // height
                // The new value is compared with the text on screen. The cm suffix is re-added
                // because upLoadUserInfo strips two characters.
                if (!value.concat("cm").equals(mHeight.getText().toString())) {
                    mHeight.setText(value.concat("cm"));
                    isShowSaveButton();
                }
                break;
            case 105: // weight
                // E.g. value "65" is compared with and shown as "65Kg".
                if (!value.concat("Kg").equals(mWeight.getText().toString())) {
                    mWeight.setText(value.concat("Kg"));
                    isShowSaveButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 and 10001 are the codes used by openPhoto and takePictrue, and 10003 is the one
        // used by startPhotoCrop; results other than RESULT_OK are ignored, leaving the previous
        // picture and isChangePic as they were.
        switch (requestCode) {
            case 10000:
                if (resultCode == Activity.RESULT_OK) {
                    // 从相册中选择图片后，对其进行裁剪的操作
                    infoPresenter.disposePhotoFromGallery(data);
                }
                break;
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    // 从照相机中选择图片然后进行裁剪的操作
                    infoPresenter.disposePhotoFromCamera();
                }
                break;
            case 10003:
                if (resultCode == Activity.RESULT_OK) {
                    isShowSaveButton();
                    isCallBack[0] = true;
                    isChangePic = true;
                    // cutImgUri was recorded in startPhotoCrop when the crop was launched.
                    mHeadImage.setImageURI(cutImgUri);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // The month is shifted by one before formatting, e.g. picker month 0 becomes 1.
        String birthday = infoPresenter.dateConvert(year, month + 1, day);
        if (!birthday.equals(mBirthday.getText().toString())) {
            mBirthday.setText(birthday);
            isShowSaveButton();
        }
    }

    private void isShowSaveButton() {
        // The isSave guard makes the button appear only once per editing round;
        // showChangeUserInfoSuccess resets it.
        if (!isSave) {
            isSave = true;
            saveUserInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新数据到页面上
     *
     * @param user 用户数据对象
     */
    @Override
    public void showUserInfo(User user) {
        // The same object is later changed in place by upLoadUserInfo and sent back as the new
        // profile.
        this.user = user;

        // 设置头像图片
        if (!StringUtil.isEmpty(this.user.headPic)) {
            ImageUitl.load(this.user.headPic, mHeadImage);
            imagePath = this.user.headPic;
        }
        // 设置昵称
        if (!StringUtil.isEmpty(this.user.nickName)) {
            this.mNick.setText(this.user.nickName);
        }

        // 设置生日
        if (!StringUtil.isEmpty(this.user.birthDay)) {
            this.mBirthday.setText(this.user.birthDay);
        }

        // 设置性别
        if (this.user.sex != 0) {
            this.mSex.setText(this.user.sex == 1 ? "男" : "女");
        }

        // 设置身高
        this.mHeight.setText(String.valueOf(this.user.height).concat("cm"));

        // 设置体重
        this.mWeight.setText(String.valueOf(this.user.weight).concat("Kg"));

        // 界面显示处理
        setContentShown(true);
    }

    @Override
    public void showChangeHeadImageFail(String result) {
        // isChangePic stays true, so the next save tries the picture upload again.
        Tips(result);
        dialogDismiss();
        saveUserInfo.setEnabled(true);
        saveUserInfo.setText("保存更改");
    }

    @Override
    public void showChangeHeadImageSuccess(String result) {
        // 头像上传成功后，再提交用户资料
        netHeadPicPath = result;
        // netHeadPicPath keeps the uploaded address, so later saves keep using it even without a
        // new picture.
        upLoadUserInfo();
    }

    @Override
    public void showChangeUserInfoSuccess(String result) {
        // Resets the save state so the next change starts a new round; isCallBack[1] now lets
        // getParams return data.
        Tips(result);
        dialogDismiss();
        saveUserInfo.setEnabled(true);
        saveUserInfo.setText("保存更改");
        saveUserInfo.setVisibility(View.GONE);
        isChangePic = false;
        isSave = false;
        isCallBack[1] = true;
    }

    @Override
    public void showChangeUserInfoFail(String result) {
        dialogDismiss();
        Tips(result);
        saveUserInfo.setEnabled(true);
        saveUserInfo.setText("保存更改");
    }

    private void dialogDismiss() {
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
        }
    }

    // 信息获取失败的回调处理
    @Override
    public void getFailTips(String error) {
        // The rows and the head image are disabled so a profile that never loaded cannot be edited
        // or saved.
        setContentShown(true);
        Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
        isClick(false);
    }

    private void isClick(boolean click) {
        mHeadImage.setEnabled(click);
        tNick.setEnabled(click);
        tBirthday.setEnabled(click);
        tSex.setEnabled(click);
        tHeight.setEnabled(click);
        tWeight.setEnabled(click);
    }

    @Override
    public void showBirthdayDialog(int year, int month, int day) {
        // Year, month and day are passed on exactly as the presenter supplied them.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);
        datePickerDialog.show(mActivity.getFragmentManager(), "birthday");
    }

    @Override
    public void showHeightDialog(int Num) {
        // Choices run from 50 to 250; code 104 sends the pick to the height case of onResult, and
        // the unit is set after show.
        NumChooseDialog heightDialog = new NumChooseDialog(mActivity, 50, 250, R.string.your_height,104, this);
        heightDialog.setContentValue(Num);
        heightDialog.show();
        heightDialog.setShowUnit("cm");
    }

    @Override
    public void showWieghtDialog(int Num) {
        // Choices run from 25 to 300; code 105 sends the pick to the weight case of onResult.
        NumChooseDialog weightDialog = new NumChooseDialog(mActivity, 25, 300, R.string.your_weight,105, this);
        weightDialog.setContentValue(Num);
        weightDialog.show();
        weightDialog.setShowUnit("Kg");
    }

    @Override
    public void takePictrue(Intent pictrueIntent) {
        startActivityForResult(pictrueIntent, 10001);
    }

    @Override
    public void openPhoto(Intent photoIntent) {
        // 从图库选择图片，实现代码
        startActivityForResult(photoIntent, 10000);
    }

    @Override
    public void tipsNotCamera() {
        Tips("未检测到SD卡，拍照不可用!");
    }

    @Override
    public void startPhotoCrop(Intent cropIntent, Uri resultUri) {
        // The result Uri is only read when request code 10003 comes back with RESULT_OK.
        startActivityForResult(cropIntent, 10003);
        cutImgUri = resultUri;
    }

    @Override
    public void startPhotoZoomFail(String message) {
        Tips(message);
    }

    /**
     * 处理接收到的广播
     * 参数是一个Intent
     */
    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        // Broadcasts for the actions added in init are handed to the presenter, which replies
        // through the view methods of this class.
        infoPresenter.dealReceive(intent);
    }

    public String[] getParams() {
        // Returns the head picture, nickname and sex label only after a nickname, sex or picture
        // change followed by a successful save; otherwise it returns null, which callers must
        // handle.
        if (isCallBack[0] && isCallBack[1]) {
            return new String[]{user.headPic, user.nickName, mSex.getText().toString()};
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before its reference is dropped, so its window does not
        // outlive the fragment.
        dialogDismiss();
        progressDialog1 = null;
        infoPresenter = null;
        user = null;
        super.onDestroy();
    }

}
