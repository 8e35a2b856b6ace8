/*
 * Drives a TextView during a countdown: start disables clicks and shows the remaining seconds on
 * each tick. Both the natural finish and cancel put back the text captured at construction and
 * make the view clickable again.
 */
package com.mitalin.nearby.commonutils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时中不可点击，结束或取消后恢复
 */
public class CountDown {
    private final TextView textView;
    private final CharSequence text;
    private final CountDownTimer timer;

    public CountDown(TextView textView, long millisInFuture, long interval) {
        this.textView = textView;
        // Captured once here, so text set on the view after construction is lost when restore
        // runs.
        this.text = textView.getText();
        this.timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 60000 ms or 59001 ms left both give 60, and 999 ms
                // gives 1, so the display never shows 0.
                CountDown.this.textView.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                restore();
            }
        };
    }

    public void start() {
        textView.setClickable(false);
        timer.start();
    }

    public void cancel() {
        timer.cancel();
        restore();
    }

    private void restore() {
        textView.setText(text);
        textView.setClickable(true);
    }
}
