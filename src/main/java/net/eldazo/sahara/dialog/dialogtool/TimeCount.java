/*
 * Drives a code-request TextView from a CountDownTimer: each tick disables it and shows the
 * seconds left, and finishing re-enables it with retry text.
 */
package net.eldazo.sahara.dialog.dialogtool;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {
	private TextView get_auth_code;

	public TimeCount(long millisInFuture, long countDownInterval,TextView get_auth_code) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.get_auth_code = get_auth_code;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		get_auth_code.setText("重新验证");
		get_auth_code.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		get_auth_code.setClickable(false);
		// Integer division floors, so 59,400 ms left shows 59.
		get_auth_code.setText(String.format("重新获取(%s秒)",millisUntilFinished / 1000));
	}
}
