/*
 * Runs a countdown on a TextView and blocks clicks on it while the count runs. When the count
 * ends, it shows the end text and makes the view clickable again. setPdView must be called before
 * start, since both callbacks use the view without a check.
 */
package com.obvanix.utils.PDUtils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class PDCountTime extends CountDownTimer {
	/**
	 * 计时控件
	 */
	private TextView btn;
	private int normalColor = 0;
	private int timingColor = 0;

	private String endStr;

	public PDCountTime(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void setPdView(TextView bt) {
		btn = bt;
	}
	
	public void setNormalColor(int color){
		normalColor = color;
	}

	public void setTimingColor(int color){
		timingColor = color;
	}

	public void setEndText(String endTxt){
		endStr = endTxt;
	}

	@Override
	public void onFinish() {
		// Zero means unset. Opaque colours are negative ints, so any other value is applied.
		if(normalColor != 0)
		{
			btn.setTextColor(normalColor);
		}
		btn.setText(endStr);
		btn.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if(timingColor != 0)
		{
			btn.setTextColor(timingColor);
		}
		btn.setClickable(false);
		// Integer division truncates, so 59500 ms left shows "59s" and anything under 1000 ms
		// shows "0s".
		btn.setText(millisUntilFinished / 1000 + "s");
	}
}
