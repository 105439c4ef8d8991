/*
 * First registration step: checks the phone number, requests an SMS code, validates code and
 * password, then hands them to RegisterStep2Activity for a result. The code field can also be
 * filled from an incoming SMS by the SmsObserver posting to mHandler while the screen is started.
 * The code button is locked for a 60-second countdown. When step two answers with 512, this screen
 * passes that result back to its caller and finishes, which is how LoginActivity learns of a
 * finished registration.
 */
package net.eldazo.sahara.ui.loginregister;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.SmsObserver;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.sahara.ui.aboutwe.SaharaTermsActivity;

public class RegisterStep1Activity extends BaseActivity {
    @IOC(id = R.id.iv_back)
    private ImageView back;
    @IOC(id = R.id.tv_tel)
    private EditText mTelText;
    @IOC(id = R.id.bt_code)
    private Button mCodeButton;
    @IOC(id = R.id.pwd_confirm)
    private EditText mPwdConfirmText;
    @IOC(id = R.id.tv_code)
    private EditText mCodeText;
    @IOC(id = R.id.bt_register)
    private Button mReButton;
    @IOC(id = R.id.tv_pwd)
    private EditText mPwdText;
    @IOC(id = R.id.tv_rule)
    private TextView mRuleText;

    private Timer mTimer;
    private SmsObserver mObserver;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_register_step1;
    }

    @Override
    protected void trySetupData() {
        back.setOnClickListener(this);
        mCodeButton.setOnClickListener(this);
        mReButton.setOnClickListener(this);
        mRuleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_code:
                // The phone is checked first; only a valid number locks the button and starts the
                // countdown, so a typing error costs no wait.
                String tel = mTelText.getText().toString().trim();
                if (StringUtil.isEmpty(tel)) {
                    Tips("请输入电话号码");
                } else if (!StringUtil.isMobilePhone(tel))
                    Tips("请输入正确的电话");
                else {
                    mCodeButton.setClickable(false);
                    startCountDown();
                    mCodeButton
                            .setBackgroundResource(R.drawable.register_try_again_bg);
                    requestCode();
                }
                break;
            case R.id.bt_register:
                if (toVerify())
                    register();
                break;
            case R.id.tv_rule:
                ToActivity(SaharaTermsActivity.class, false);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Only phone and password go into the User. The intent that started this screen is reused, so
     * it holds any extras it arrived with, such as externalKey and provider from a social login,
     * along with user and validateCode.
     */
    private void register() {
        User user = new User();
        user.phoneNo = mTelText.getText().toString().trim();
        user.password = mPwdText.getText().toString().trim();

        Intent intent = getIntent();
        intent.putExtra("user", user);
        intent.putExtra("validateCode", mCodeText.getText().toString().trim());
        ToActivityForResult(256, intent, RegisterStep2Activity.class);
    }

    private void requestCode() {
        // Passes "1" as the second argument where ForgetActivity passes "2". The reply never fills
        // the code field here; it is typed or arrives through the SMS observer.
        mSahara.api.getSMSCode(mTelText.getText().toString().trim(), "1",
                new API.ResponseListener() {

                    @Override
                    public void onResponse(int returnCode, String returnMsg,
                                           String returnData) {
                        // A refusal, such as a number already registered, is shown.
                        if (returnCode != 3)
                            Tips(returnMsg);
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
    }

    /**
     * Same order as the password reset screen: code of exactly 6 characters, non-empty password,
     * matching confirmation, then at least 6 characters, with only the first failure shown.
     */
    private boolean toVerify() {
        boolean flag = false;

        String code = mCodeText.getText().toString().trim();
        String pwd1 = mPwdText.getText().toString().trim();
        String pwd2 = mPwdConfirmText.getText().toString().trim();

        if (code.length() != 6) {
            Tips("验证码不正确");
        } else if (StringUtil.isEmpty(pwd1)) {
            Tips("密码不能为空");
            mPwdText.requestFocus();
        } else if (!pwd1.equals(pwd2)) {
            Tips("两次密码不一致");
        } else if (pwd1.length() < 6) {
            Tips("密码不能少于6位");
            mPwdText.requestFocus();
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Trace: ticks at 0 to 59 seconds show 60 down to 1; the tick showing 1 drops seconds to 0,
     * restores the label, re-enables the button and cancels this timer. Ticks are posted to the UI
     * thread, so seconds is only touched there.
     */
    private void startCountDown() {
        mTimer = new Timer();
        TimerTask mTask = new TimerTask() {
            private int seconds = -1;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (seconds == -1) {
                            seconds = 60;
                        }
                        mCodeButton.setText(getResources().getString(
                                R.string.register_code_try_again)
                                + "("
                                + seconds
                                + ")");
                        if (--seconds == 0) {
                            mCodeButton.setText(getResources().getString(
                                    R.string.register_code_try_again));
                            mCodeButton.setClickable(true);
                            seconds = -1;
                            mTimer.cancel();
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Built during construction, before onStart runs, so the observer always receives a ready
     * handler; what 1 puts the obj text in the code field or clears it when obj is null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mCodeText.setText(msg.obj == null ? "" : msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is built once, registered on each onStart and removed on each onStop, so it
        // only listens while the screen is started.
        if (mObserver == null) {
            mObserver = new SmsObserver(mHandler, this);
        }
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms"), true, mObserver);
    }

    @Override
    protected void onStop() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this pair is handled; data is passed on unchanged so LoginActivity receives the
        // same returnMsg and returnData, and finishing here returns the user to the login screen.
        if (requestCode == 256 && resultCode == 512) {
            setResult(512, data);
            finish();
        }
    }
}
