/*
 * Dialog for changing the phone number, or setting it for the first time, using an SMS code and a
 * password. Before showing, the caller sets the current number with setContent and may set a
 * countdown start with setStartTime, because trySetupData reads both. The current number being the
 * "please set your phone" placeholder switches the dialog to set mode. Requesting a code starts a
 * 60-second countdown on the button and reports codes 110 and 112. An SMS observer fills the code
 * field through a Handler until onStop unregisters it. Confirm validates the input and reports a
 * pipe-joined payload under 1110 (set mode) or 111 (change mode).
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.dialog.dialogtool.SmsAutoWrite;
import net.eldazo.sahara.dialog.dialogtool.TimeCount;

/**
 * <p>修改手机号</p>
 *
 */
public class ChangePhoneDialog extends BaseDialog<Sahara> {
    
    @IOC(id = R.id.tv_dialogtitle)
    private TextView mTitle;
    @IOC(id = R.id.et_content)
    private EditText mPhone;
    @IOC(id = R.id.et_auth_code)
    private EditText authCode;
    @IOC(id = R.id.et_input_pwd)
    private EditText inputPwd;
    @IOC(click = true,id = R.id.tv_get_auth_code)
    private TextView getAuthCode;
    @IOC(click = true,id = R.id.tv_confirm)
    private TextView confirm;
    @IOC(click = true,id = R.id.tv_cancel)
    private TextView cancel;
    @IOC(click = true,id = R.id.iv_input_cancel)
    private ImageView cancelPhone;
    @IOC(click = true,id = R.id.iv_input_pwd_cancel)
    private ImageView cancelPwd;
    
    /**
     * Countdown shown on the get-code button; it stays null until the first startTimer call, which
     * is why every cancel is guarded.
     */
    private TimeCount mTimer;
    /**
     * Zero means there is no countdown to resume; any other value is passed unchanged as
     * TimeCount's first argument.
     */
    private long startTime;
    
    private Handler mHandler;
    private SmsAutoWrite smsAutoWrite;
    
    /**
     * Current number from setContent; it selects set or change mode and is compared with a newly
     * typed number before a code is requested.
     */
    private String contentPhone;
    
    public ChangePhoneDialog(Context context,OnResultListener mOnResultListener) {
        super(context, R.style.Dialog_Theme);
        this.mOnResultListener = mOnResultListener;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_change_phone;
    }

    @Override
    protected void trySetupData() {
        setCanceledOnTouchOutside(false);
        // Set mode only changes the title and the hints; the fields and the checks stay the same.
        if ("请设置您的手机号".equals(contentPhone)) {
            mTitle.setText("设置手机号和密码");
            mPhone.setHint("您的手机号");
            inputPwd.setHint("设置您的密码");
            
        }
        // Resumes a countdown carried over from an earlier showing; the initAuthTool call after it
        // returns at once because the observer already exists.
        if (startTime!=0) {
            startTimer(startTime,getAuthCode);
            initAuthTool();
        }
        initAuthTool();
    }
    /**
     * <p>方法名：startTimer</p>
     * <p>说明：启动获取验证码的倒计时</p>
     * @param endTime
     * @param mTextView
     */
    private void startTimer(long endTime, TextView mTextView) {
        // Ticks every 1000 ms and writes the remaining time into the given TextView.
        mTimer = new TimeCount(endTime,1000,mTextView);
        mTimer.start();
    }
    
    /**
     * 
     * <p>方法名：setContent</p>
     * <p>说明：设置显示的电话号码</p>
     * @param mPhone
     */
    public void setContent(String mPhone) {
        contentPhone = mPhone;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_input_cancel:
                mPhone.setText("");
                break;
            case R.id.iv_input_pwd_cancel:
                inputPwd.setText("");
                break;
            case R.id.tv_confirm:
                StringBuilder sb = null;
                String newPhoneNO = mPhone.getText().toString().trim();
                String getAuthCode = authCode.getText().toString().trim();
                String pwd = inputPwd.getText().toString().trim();
                // The number needs at least 11 characters and the code at least 6, and neither may
                // be empty; this tip covers both cases.
                if (StringUtil.isEmpty(newPhoneNO)||StringUtil.isEmpty(getAuthCode)||newPhoneNO.length()<11||getAuthCode.length()<6) {
                    Tips("请输入完整后再点击确定！");
                    break;
                }
                if (StringUtil.isEmpty(pwd)||pwd.length()<6||pwd.length()>20) {
                    Tips("输入的密码长度必须在6-20位之间！");
                    break;
                }
                sb = new StringBuilder(newPhoneNO);
                sb.append("|");
                sb.append(getAuthCode);
                sb.append("|");
                sb.append(pwd);
                // Set mode sends "phone|code|pwd" under 1110; change mode appends the stored
                // number, giving "phone|code|pwd|oldPhone" under 111. If no number is stored, the
                // last part becomes "null".
                if ("请设置您的手机号".equals(contentPhone)) {
                    if (mOnResultListener!=null) {
                        mOnResultListener.onResult(1110,sb.toString());
                    }
                } else {
                    sb.append("|");
                    sb.append(PreferenceUtil.getString(Constants.PHONE_NO, null));
                    if (mOnResultListener!=null) {
                        mOnResultListener.onResult(111,sb.toString());
                    }
                }
                
                // Stops the countdown before the dialog closes.
                if (mTimer!=null) {
                    mTimer.cancel();
                }
                dismiss();
                break;
            case R.id.tv_get_auth_code:
                String newPhone = mPhone.getText().toString().trim();
                // Exactly 11 characters are required here, stricter than the at-least-11 check
                // used on confirm.
                if (!StringUtil.isEmpty(newPhone)&&newPhone.length()==11) {
                    if (contentPhone.equals(newPhone)) {
                        Tips("输入的手机号与当前手机号一致，请重新输入新的手机号！");
                        break;
                    }
                    // 60*1000 gives a 60000 ms countdown. The this. prefix is needed because the
                    // String local getAuthCode declared in the confirm case stays in scope for the
                    // rest of the switch block and hides the TextView field.
                    startTimer(60*1000,this.getAuthCode);
                    // Code 110 carries the request time in milliseconds, and 112 follows with the
                    // number the code should be sent to.
                    mOnResultListener.onResult(110, String.valueOf(System.currentTimeMillis()));
                    mOnResultListener.onResult(112, mPhone.getText().toString().trim());
                } else {
                    Tips("请输入完整后再点击确定！");
                    break;
                }
                
                break;
            default:
                // Any other click, including cancel, stops the countdown and closes the dialog.
                if (mTimer!=null) {
                    mTimer.cancel();
                }
                dismiss();
                break;
        }
    }
    
    /**
     * 
     * <p>方法名：initAuthTool</p>
     * <p>说明：验证码工具</p>
     */
    private void initAuthTool() {
        // The guard makes repeated calls do nothing, so at most one SMS observer is registered at
        // a time.
        if (smsAutoWrite!=null) {
            return;
        }
        // The Handler binds to the looper of the thread running this method. Message 11111 carries
        // the code text in obj; after filling the field it calls the timer's onFinish to end the
        // countdown display.
        mHandler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 11111) {
                    authCode.setText((String)msg.obj);
                    mTimer.onFinish();
                }
            };
        };
        smsAutoWrite = new SmsAutoWrite(mBode,mHandler);
        smsAutoWrite.registerSmsObserver();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (smsAutoWrite!=null) {
            mBode.getContentResolver().unregisterContentObserver(smsAutoWrite);
        }
        smsAutoWrite = null;
    }
}
