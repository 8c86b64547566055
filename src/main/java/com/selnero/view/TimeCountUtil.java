/*
 * Counts down on a verification-code button. The constructor disables the button and saves its
 * text, each tick shows the whole seconds left, and onFinish restores the text and re-enables it.
 * The caller still has to call start().
 */
package com.selnero.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复原文字
 */
public class TimeCountUtil extends CountDownTimer {

	private final Activity mActivity;
	private final Button mButton;
	private final CharSequence mText;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
		mButton = button;
		mText = button.getText();
		mButton.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Cancelling skips onFinish, so the button is left untouched once the activity is going
		// away.
		if (mActivity.isFinishing()) {
			cancel();
			return;
		}
		mButton.setEnabled(false);
		// Integer division, so 59500 ms shows 59.
		mButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		mButton.setText(mText);
		mButton.setEnabled(true);
	}
}
