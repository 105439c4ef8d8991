/*
 * Resets a forgotten password: the user asks for an SMS code, types or receives it, enters a new
 * password twice and submits it with the phone number. The code field is filled from two sources,
 * the server reply in requestCode and the SmsObserver through mHandler. A click on the code button
 * locks it behind a short Timer countdown whose ticks are posted to the UI thread. onStart and
 * onStop register and unregister the observer on the SMS provider as a pair, and onDestroy stops
 * any running timer.
 */
package net.eldazo.sahara.ui.loginregister;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.SmsObserver;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.ui.BaseActivity;

public class ForgetActivity extends BaseActivity {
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

	private Timer mTimer;
	/**
	 * Handed to the SmsObserver in onStart; a message with what 1 copies its obj text into the
	 * code field, or clears the field when obj is null.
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
	private SmsObserver mObserver;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_forget_pwd;
	}

	@Override
	protected void trySetupData() {
		back.setOnClickListener(this);
		mCodeButton.setOnClickListener(this);
		mReButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_code:
			// The button is locked and the countdown started before the request is sent, so it
			// stays locked for the whole countdown whatever the server replies.
			mCodeButton.setClickable(false);
			startCountDown();
			mCodeButton
					.setBackgroundResource(R.drawable.register_try_again_bg);
			requestCode();
			break;
		case R.id.bt_register:
			if (toVerify()) {
				requestChangePwd();
			}
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	private void requestChangePwd() {
		String tel = mTelText.getText().toString().trim();
		String code = mCodeText.getText().toString().trim();
		String pwd = mPwdText.getText().toString().trim();

		// Arguments go in the order phone, new password, code. Every reply shows its message, but
		// only returnCode 3 closes the screen; any other code leaves the form open for another
		// try.
		mSahara.api.changePassword(tel, pwd, code, new API.ResponseListener() {

			@Override
			public void onResponse(int returnCode, String returnMsg,
					String data) {
				Tips(returnMsg);
				if (returnCode == 3) {
					onBackPressed();
				}
			}

			@Override
			public void onErrorResponse(String error) {
				Tips(error);
			}
		});
	}

	private void requestCode() {
		// Passes "2" as the second argument where the registration screen passes "1". On
		// returnCode 3 the returned data is written straight into the code field; otherwise only
		// the message is shown.
		mSahara.api.getSMSCode(mTelText.getText().toString().trim(), "2",
				new API.ResponseListener() {

					@Override
					public void onResponse(int returnCode, String returnMsg,
							String returnData) {
						if (returnCode == 3) {
							String validateCode = returnData;
							mCodeText.setText(validateCode);
						} else {
							Tips(returnMsg);
						}
					}

					@Override
					public void onErrorResponse(String error) {
						Tips(error);
					}
				});
	}

	/**
	 * Values are trimmed, then checked in a fixed order with only the first failure shown: code of
	 * exactly 6 characters, non-empty password, matching confirmation, at least 6 characters. For
	 * example "abc" typed twice passes the match check and fails on length, while "abcdef" and
	 * "abcdeg" stop at the match check.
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

	private void startCountDown() {
		mTimer = new Timer();
		TimerTask mTask = new TimerTask() {
			private int seconds = -1;

			@Override
			public void run() {
				// The timer thread only posts each tick, so seconds and the button are touched on
				// the UI thread alone.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (seconds == -1) {
							seconds = 5;
						}
						mCodeButton.setText(getResources().getString(
								R.string.register_code_try_again)
								+ "("
								+ seconds
								+ ")");
						// Trace: ticks at 0 to 4 seconds show 5, 4, 3, 2, 1; the tick showing 1
						// drops seconds to 0, restores the plain label, re-enables the button and
						// cancels this timer, so the next click builds a fresh one.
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

	@Override
	protected void onStart() {
		super.onStart();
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
		// mTimer stays null until the first code request; cancelling keeps ticks from reaching the
		// views after destruction.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
