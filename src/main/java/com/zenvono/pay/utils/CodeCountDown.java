/*
 * Counts down 60 seconds in one-second steps. On each tick it disables the button and shows the
 * remaining seconds through a format string resource. The button's original text is captured at
 * construction so that onFinish can restore it.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码按钮倒计时：60 秒内按钮不可点并显示剩余秒数；结束（或调用方直接调 onFinish）时恢复。
 */
public class CodeCountDown extends CountDownTimer {

    private final Button button;
    private final CharSequence buttonText;
    private final String countdownFormat;

    public CodeCountDown(Activity activity, Button button) {
        super(60 * 1000, 1000);
        this.button = button;
        this.buttonText = button.getText();
        this.countdownFormat = ResourceUtil.getString(activity, "af_code_countdown");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Adding 500 ms rounds to the nearest second: 59600 ms becomes (59600+500)/1000 = 60.
        button.setText(String.format(countdownFormat, (millisUntilFinished + 500) / 1000));
    }

    @Override
    public void onFinish() {
        // Cancelling first means a direct call to onFinish also stops any further ticks.
        cancel();
        button.setEnabled(true);
        button.setText(buttonText);
    }
}
