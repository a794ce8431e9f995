/*
 * Builds a small vertical prompt panel entirely in code: a top row with a voice icon and a bold
 * elapsed-time text, and below it a single-line hint text. init sets background, centering and
 * padding, then adds the top row, which creates the icon and time views, before the hint, fixing
 * their vertical order. Callers update the panel through setChatState, setMaxTime and setTime,
 * each of which changes only text and color.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class RecordAlertView extends LinearLayout {
	private ImageView alertIcon;
	private TextView currentTime;
	private TextView alertTxt;
	/**
	 * Fixed view ids given to the top row and the hint text.
	 */
	private static final int LAYOUT_ID = 2;
	private static final int ALERT_ID = 3;
	
	public RecordAlertView(Context context) {
		super(context);
		init();
	}

	public RecordAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.record_alert_bg);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		// Padding here is in pixels; the hint's minimum width below is converted from dp instead.
		setPadding(30, 30, 30, 30);
		initTopLayout();
		initAlertTxt();
	}

	private void initTopLayout() {
		LinearLayout mTopLayout = new LinearLayout(getContext());
		mTopLayout.setId(LAYOUT_ID);
		mTopLayout.setGravity(Gravity.CENTER);
		mTopLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 30);
		mTopLayout.setLayoutParams(layoutParams);
		this.addView(mTopLayout);
		
		// The icon is added before the time text, so it sits to its left in the horizontal row.
		initAlertIcon(mTopLayout);
		initTimeAlert(mTopLayout);
	}

	private void initAlertIcon(LinearLayout mLayout) {
		alertIcon = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 20, 0);
		alertIcon.setLayoutParams(layoutParams);
		alertIcon.setImageResource(R.drawable.icon_voice_white);
		mLayout.addView(alertIcon);
	}
	
	private void initTimeAlert(LinearLayout mLayout){
		currentTime = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		currentTime.setLayoutParams(layoutParams);
		// Size 22 is in scaled pixels, the TextView default unit.
		currentTime.setTextSize(22);
		currentTime.getPaint().setFakeBoldText(true);
		currentTime.setTextColor(getResources().getColor(R.color.white));
		mLayout.addView(currentTime);
	}

	private void initAlertTxt() {
		alertTxt = new TextView(getContext());
		alertTxt.setId(ALERT_ID);
		alertTxt.setGravity(Gravity.CENTER);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		alertTxt.setLayoutParams(layoutParams);
		alertTxt.setSingleLine();
		alertTxt.setTextColor(getResources().getColor(R.color.white));
		alertTxt.setMinimumWidth(Helper.dip2px(getContext(), 150));
		this.addView(alertTxt);
	}

	/**
	 * True shows the swipe-up-to-cancel hint in white; false shows the release-to-cancel hint in
	 * red.
	 */
	public void setChatState(boolean isHuadong) {
		if (isHuadong) {
			alertTxt.setText("手指上滑,取消发送");
			alertTxt.setTextColor(getResources().getColor(R.color.white));
		} else {
			alertTxt.setText("松开手指,取消发送");
			alertTxt.setTextColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * Shows any caller-supplied text in red on the hint line, replacing the swipe or release hint.
	 */
	public void setMaxTime(String string) {
		alertTxt.setText(string);
		alertTxt.setTextColor(getResources().getColor(R.color.red));
	}
	
	/**
	 * Formats seconds as mm:ss, so 125 gives 02:05; from 3600 seconds on no minute digits are
	 * written.
	 */
	public void setTime(int recTime){
		int minute = recTime/60;
		int second = recTime%60;
		StringBuilder sbTime = new StringBuilder();
		if(minute==0){
			sbTime.append("00");
		}else if(minute<10){
			sbTime.append("0").append(minute);
		}else if(minute<60){
			sbTime.append(minute);
		}
		sbTime.append(":");
		if(second<10){
			sbTime.append("0").append(second);
		}else{
			sbTime.append(second);
		}
		currentTime.setText(sbTime.toString());
	}
}
