/*
 * Shows the signed-in user's profile, lets each field be edited through dialogs, and handles
 * logout. trySetupData loads the user from the server into mUser, and updateUi copies it into the
 * views. Every dialog reports back through onResult with a code, and that code picks the field to
 * change. updateUserInfo then sends the whole mUser to the server and, only when the reply code is
 * 3, mirrors the value into the local Setting by reflection. Avatar changes chain three activity
 * results (gallery 1 or camera 2, then crop 3) through the shared cutImgUri before the upload.
 */
package net.eldazo.sahara.ui.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.dialog.BirthDayDialog;
import net.eldazo.sahara.dialog.EditDialog;
import net.eldazo.sahara.dialog.PhotoSelectDialog;
import net.eldazo.sahara.dialog.QuitDialog;
import net.eldazo.sahara.dialog.SexDialog;
import net.eldazo.sahara.dialog.SyncDialog;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.step.StepService;
import net.eldazo.sahara.tool.step.save.SaveUtil;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.tool.util.SyncUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;
import net.eldazo.sahara.ui.friend.InviteFriendActivity;

/**
 * 个人资料设置
 *
 */
public class PersonalActivity extends BaseActivity implements BaseDialog.OnResultListener {

    @IOC(id = R.id.iv_userIco)
    private SimpleDraweeView mUserImage;

    @IOC(id = R.id.tv_userName)
    private TextView mNameText;

    @IOC(id = R.id.tv_birthday)
    private TextView mBirthText;

    @IOC(id = R.id.tv_sex)
    private TextView mSexText;

    @IOC(id = R.id.tv_bodyWeight)
    private TextView mWeightText;

    @IOC(id = R.id.tv_bodyHeight)
    private TextView mHeightText;

    @IOC(id = R.id.tv_stepLength)
    private TextView mStepLengthTv;

    @IOC(id = R.id.tr_userName)
    private TableRow mNameBtn;

    @IOC(id = R.id.tr_birthday)
    private TableRow mBirthBtn;

    @IOC(id = R.id.tr_sex)
    private TableRow mSexBtn;

    @IOC(id = R.id.tr_bodyWeight)
    private TableRow mWeightBtn;

    @IOC(id = R.id.tr_bodyHeight)
    private TableRow mHeightBtn;

    @IOC(id = R.id.tr_stepLength)
    private TableRow mStepLength;

    @IOC(id = R.id.bt_logout)
    private Button logout;

    //标题
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    /**
     * Holds the crop output file chosen in startPhotoZoom; onActivityResult request 3 reads it
     * back, so it must be set before the crop activity returns.
     */
    private Uri cutImgUri;
    /**
     * The target object for the reflective setter calls in updateUserInfo; it is assigned in
     * trySetupData.
     */
    private Setting mSetting;

    /**
     * Stays null until getUserInfo answers with code 3; onResult and onBackPressed check for null
     * because of this.
     */
    private User mUser;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_personal;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.my_personal);
        mTitleMore.setImageResource(R.mipmap.ic_share);
        // mSetting must exist before any dialog can report a result that updateUserInfo mirrors
        // into it.
        mSetting = Setting.getInstance(this);
        setOnClickListeners();
        requestData();
    }

    /**
     * The progress dialog is closed on both callbacks, but the UI only updates when the reply code
     * is 3, so any other code leaves the views at their layout defaults and mUser null.
     */
    private void requestData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        Sahara.getInstance().api.getUserInfo(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                progressDialog.dismiss();
                if(returnCode == 3) {
                    mUser = JSON.parseObject(returnData, User.class);
                    updateUi();
                }
            }
            @Override
            public void onErrorResponse(String error) {
                progressDialog.dismiss();
            }
        });
    }

    private void updateUi() {
        LogUtil.i("user", JSON.toJSON(mUser));
        ImageUitl.load(mUser.headPic, mUserImage);
        mNameText.setText(mUser.nickName);
        mBirthText.setText(mUser.birthDay);
        // The sex field is stored as a string, and only "1" shows as male; any other value,
        // including null, shows as female.
        mSexText.setText("1".equals(mUser.sex) ? "男" : "女");
        // weight, height and distanceStep are appended to with concat, so a user record missing
        // one of them stops updateUi here.
        mWeightText.setText(mUser.weight.concat("kg"));
        mHeightText.setText(mUser.height.concat("cm"));
        mStepLengthTv.setText(mUser.distanceStep.concat("cm"));
    }

    private void setOnClickListeners() {
        mTitleBack.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);
        mNameBtn.setOnClickListener(this);
        mBirthBtn.setOnClickListener(this);
        mSexBtn.setOnClickListener(this);
        mWeightBtn.setOnClickListener(this);
        mHeightBtn.setOnClickListener(this);
        mUserImage.setOnClickListener(this);
        mStepLength.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * Each row opens a dialog with its own result code (-1 name, -2 weight, -3 height, -4
     * birthday, -5 step length), and onResult switches on that same code, so the two lists must
     * stay paired.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_more:
                ToActivity(InviteFriendActivity.class, false);
                break;
            case R.id.iv_userIco:
                new PhotoSelectDialog(this, this).show();
                break;
            case R.id.tr_userName:
                showEditDialog(InputType.TYPE_CLASS_TEXT, R.string.set_nickname, -1);
                break;
            case R.id.tr_birthday:
                // The current birthday text is passed in so the dialog can start from the shown
                // value.
                new BirthDayDialog(this, mBirthText.getText().toString(), this, -4).show();
                break;
            case R.id.tr_sex:
                new SexDialog(this, this).show();
                break;
            case R.id.tr_bodyWeight:
                showEditDialog(InputType.TYPE_NUMBER_FLAG_DECIMAL, R.string.set_weight, -2);
                break;
            case R.id.tr_bodyHeight:
                showEditDialog(InputType.TYPE_CLASS_NUMBER, R.string.set_height, -3);
                break;
            case R.id.tr_stepLength:
                showEditDialog(InputType.TYPE_CLASS_NUMBER, R.string.set_steplength, -5);
                break;
            case R.id.bt_logout:
                QuitDialog quitDialog = new QuitDialog(this, this);
                quitDialog.setMsgId(R.string.logout_msg_text);
                quitDialog.show();
                break;

        }
    }

    /**
     * 根据选择的结果，如果有值，则修改
     *
     * @param code 回调码
     * @param text 回调文本
     */
    @Override
    public void onResult(int code, String text) {
        // method and value stay null for cases that need no Setting update, and updateUserInfo
        // skips reflection when either is null.
        String method = null;
        Object value = null;
        // Until the profile has loaded, only code 0 (logout) is acted on; every other result is
        // dropped, so edits made too early are lost silently.
        if (mUser == null && code != 0) {
            return;
        }
        switch (code) {
            case 0:
                // 确认注销
                logout.setEnabled(false);
                final SyncDialog mSyncDialog = new SyncDialog(this);
                mSyncDialog.show();
                // Pending walk data is saved locally first, so that the sync started next uploads
                // it before the local tables are cleared.
                logoutSaveTempData();
                logoutSyncData(mSyncDialog);
                return;
            case -1:
                mNameText.setText(text);
                mUser.nickName = text;
                break;
            case -4:
                mBirthText.setText(text);
                mUser.birthDay = text;
                method = "setDate";
                value = text;
                break;
            case 1:
                mSexText.setText(text);
                // Any text other than "男" maps to 2, so a result of "女" gives sex 2 and mUser.sex
                // "2".
                int sex = 2;
                if ("男".equals(text)) {
                    sex = 1;
                }
                method = "setSex";
                value = sex;
                mUser.sex = String.valueOf(sex);
                break;
            case -2:
                mWeightText.setText(text.concat("kg"));
                mUser.weight = text;
                method = "setWeight";
                // Empty text gives the boxed Integer 50, otherwise a Float, e.g. "62.5" gives
                // 62.5f; this runtime class is the parameter type updateUserInfo looks the setter
                // up with.
                value = StringUtil.isEmpty(text) ? (Object) 50 : Float.parseFloat(text);
                break;
            case -3:
                mHeightText.setText(text.concat("cm"));
                mUser.height = text;
                // Empty text sends height 0 to Setting, while the server still gets the empty
                // string stored in mUser.height.
                int height = 0;
                if(!StringUtil.isEmpty(text))
                    height = Integer.parseInt(text);
                method = "setHeight";
                value = height;
                break;
            case -5:
                mStepLengthTv.setText(text.concat("cm"));
                mUser.distanceStep = text;
                method = "setStepLength";
                value = StringUtil.isEmpty(text) ? 50 : Integer.parseInt(text);
                break;
            case 2:
                // 拍照
                takePhoto(new File(Environment.getExternalStorageDirectory(), "sahara/temp/temp.jpg"));
                return;
            case 3:
                // 从相册选择
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 sends the pick result to UseGallery in onActivityResult.
                startActivityForResult(intent1, 1);
                return;
        }

        // Reached only by the edit cases; the name case (-1) leaves method null, so only the
        // server copy of the nickname changes.
        updateUserInfo(method, value);
    }

    /**
     * 删除本地SharedPreferences数据
     */
    private void logoutDeleteSharedPreData() {
        // shared_prefs sits beside the cache directory inside the app data directory, so each
        // preference file there is deleted and the deletion result is logged under its name.
        File file = new File(this.getCacheDir().getParentFile(), "shared_prefs");
        File[] files = file.listFiles();
        for (File f : files) {
            LogUtil.i(f.getName(),f.delete());
        }
        PreferenceUtil.removeAll();
    }

    /**
     * Clears every listed greenDAO-style table; it runs only after the sync succeeds, so unsent
     * records are not lost.
     */
    private void logoutDeleteSQLData() {
        Sahara.getInstance().session.getWalkingStepDao().deleteAll();
        Sahara.getInstance().session.getRunningStepDao().deleteAll();
        Sahara.getInstance().session.getTargetStepDao().deleteAll();
        Sahara.getInstance().session.getTargetWeightDao().deleteAll();
        Sahara.getInstance().session.getRunKilometerDao().deleteAll();
        Sahara.getInstance().session.getWalkHistoryDao().deleteAll();
        Sahara.getInstance().session.getRunHistoryDao().deleteAll();
        Sahara.getInstance().session.getRunKilometerHistoryDao().deleteAll();
        Sahara.getInstance().session.getWeightDao().deleteAll();
        Sahara.getInstance().session.getHeartDao().deleteAll();
    }

    private void logoutSyncData(final SyncDialog mSyncDialog) {
        SyncUtil syncUtil = new SyncUtil();
        syncUtil.setOnSyncDoneCallBack(new SyncUtil.OnSyncDoneCallBack() {
            @Override
            public void onSyncDone() {
                logout.setEnabled(true);
                // The step service is stopped before the tables are cleared, so it does not keep
                // writing rows for the old user.
                stopService(new Intent(PersonalActivity.this,StepService.class));
                logoutDeleteSQLData();
                logoutDeleteSharedPreData();
                Tips("注销成功");
                // first_use is written after removeAll, so this value survives the wipe.
                PreferenceUtil.commitBoolean("first_use",false);
                PersonalActivity.this.setResult(RESULT_OK);
                // Calling super skips this class's onBackPressed, so the RESULT_OK set just above
                // is not overwritten by result 200 and the profile extras.
                PersonalActivity.super.onBackPressed();
            }

            @Override
            public void onSyncError() {
                logout.setEnabled(true);
                // The button is enabled again so the user can retry; local data is left untouched
                // on error.
                mSyncDialog.onSyncError();
                Tips("注销失败请重试");
            }
        });
        syncUtil.syncWalk(mSyncDialog);
    }

    private void logoutSaveTempData() {
        // When last_save is absent, the fallback is today's midnight, made by formatting the
        // current time as yyyyMMdd and parsing it back, so days becomes 0.
        long time = PreferenceUtil.getLong("last_save",
                DateUtil.dateFormat(DateUtil.dateFormat(System.currentTimeMillis(),"yyyyMMdd"),"yyyyMMdd").getTime());
        // Whole days elapsed, rounded down: a last_save 3 days and 5 hours ago gives days = 3.
        long days = (System.currentTimeMillis() - time) / 1000 / 60 / 60 / 24;
        SaveUtil saveUtil = new SaveUtil();
        saveUtil.saveWalk(days, time, Setting.getInstance(this).getWeight());
    }

    /**
     * 显示编辑界面的Dialog
     *
     * @param inputType 输入类型
     * @param resId     EditTextView的文本
     */
    private void showEditDialog(int inputType, int resId, int resultCode) {
        // The result code is set on the dialog so it reports back to onResult with the code chosen
        // in onClick.
        EditDialog editDialog = new EditDialog(this, this, inputType, resId);
        editDialog.setResultCode(resultCode);
        editDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                UseGallery(data);
                break;
            case 2:
                // 结果码不等于取消时候
                if (resultCode == RESULT_OK) {
                    UseCamera();
                }
                break;
            case 3:
                // Only a non-null data intent counts as a finished crop; the image itself is read
                // from cutImgUri, not from the intent, since return-data is false.
                if (null != data) {
                    mUserImage.setImageURI(cutImgUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(cutImgUri.getPath());
                    Sahara.getInstance().api.upload(bitmap, new API.ResponseListener() {
                        @Override
                        public void onResponse(int returnCode, String returnMsg, String returnData) {
                            if(returnCode == 3){
                                // The server's returnData becomes the new headPic, and
                                // updateUserInfo(null, null) saves the user without touching
                                // Setting.
                                mUser.headPic = returnData;
                                updateUserInfo(null, null);
                                // Every file in the crop folder is removed after a successful
                                // upload, including older crops left by earlier attempts.
                                File[] files = new File(cutImgUri.getPath()).getParentFile().listFiles();
                                for (File f:files) {
                                    f.delete();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(String error) {

                        }
                    });
                }
                break;
        }
    }

    private void updateUserInfo(final String method, final Object value) {
        Sahara.getInstance().api.updateUserInfo(mUser, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // Only reply code 3 shows the server message and applies the local setter; any
                // other code gives the user no feedback.
                if(returnCode == 3){
                    Tips(returnMsg);
                    if(method != null && value != null){
                        try {
                            // getMethod matches the exact boxed runtime class of value, e.g.
                            // setSex is looked up as setSex(Integer), and any failure is only
                            // printed, leaving Setting unchanged while the server already has the
                            // new value.
                            Method setter = Setting.class.getMethod(method , value.getClass());
                            setter.invoke(mSetting, value);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Tips("网络错误");
            }
        });
    }

    /**
     * Android调用系统裁剪工具
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // A timestamp in the name gives each crop its own file under ico_temp, and the folder is
        // created on first use.
        File file = new File(Environment.getExternalStorageDirectory(), "/ico_temp/t" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().isDirectory()) {
            file.getParentFile().mkdirs();
        }
        cutImgUri = Uri.fromFile(file);

        // Asks the crop activity for a square 160x160 PNG written to cutImgUri; the result comes
        // back as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 3);
    }

    public void UseCamera() {
        File temp = new File(Environment.getExternalStorageDirectory(), "sahara/temp/temp.jpg");
        // Reads the same fixed temp.jpg that takePhoto asked the camera to write.
        startPhotoZoom(Uri.fromFile(temp));
    }

    public void UseGallery(Intent data) {
        if (null != data) {
            // The picked image's content URI goes straight to the cropper; a null result from a
            // cancelled pick is ignored.
            startPhotoZoom(data.getData());
        }
    }

    public void takePhoto(File file) {
        // 用户点击了从照相机获取
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File tempFile = file.getParentFile();
            LogUtil.i("image", tempFile.getAbsolutePath());
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            // 通过意图的方法调用摄像头
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // Request code 2 makes onActivityResult call UseCamera when the capture succeeds.
            startActivityForResult(intent, 2);

        } else {
            Tips("未检测到SD-card，拍照不可用!");
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 200 with the avatar and nickname is only set once the profile has loaded, so
        // the caller can refresh its header; otherwise the default result stays.
        if(mUser != null){
            Intent intent = new Intent();
            intent.putExtra("headPic", mUser.headPic);
            intent.putExtra("NickName", mUser.nickName);
            setResult(200, intent);
        }

        super.onBackPressed();
    }

}
