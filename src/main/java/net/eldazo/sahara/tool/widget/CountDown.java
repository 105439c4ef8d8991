/*
 * Counts down on a CountDownTimer, keeping the TextView disabled and showing the whole seconds
 * left on each tick. When the count ends it re-enables the view with the plain label; the caller
 * starts the timer.
 */
package net.eldazo.sahara.tool.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 基于 CountDownTimer 的倒计时，倒计时期间禁用 TextView 并显示剩余秒数
 */
public class CountDown extends CountDownTimer {

    private TextView mResultText;

    public CountDown(long millisInFuture, long countDownInterval, TextView resultText) {
        // 第一个参数 是总的倒计时时间 ms 单位
        // 第二个参数就是过渡的时间
        super(millisInFuture, countDownInterval);

        mResultText = resultText;
    }

    /**
     * 倒计时中每次间隔回调
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (mResultText != null) {
            mResultText.setEnabled(false);//防止重复点击
            // Integer division truncates, so 59500 ms shows 59s.
            mResultText.setText(String.format("重新获取(%ds)", millisUntilFinished / 1000));//设置显示的文本
        }
    }

    /**
     * 结束倒计时
     */
    @Override
    public void onFinish() {
        if (mResultText != null) {
            mResultText.setEnabled(true);
            mResultText.setText("重新获取");
        }
    }
}
