/*
 * Provides a title bar whose title, left side and right side are configured from XML attributes
 * and later from setters. Each side shows either a text or an icon inside its layout, and a
 * non-empty text wins; both views on a side share one click listener that forwards to the
 * TopBarClickListener. Every visibility or title change posts resetTitle, which re-derives the
 * title's position from measured bounds: centered when the side layouts leave room, otherwise
 * placed beside them.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

public class TopBar extends RelativeLayout {

	private TopTitleTextView title;

	private ImageView leftBtn;

	private TextView leftView;

	private ImageView rightBtn;

	private TextView rightView;

	private LinearLayout leftLayout;

	private LinearLayout rightLayout;

	private TopBarClickListener topBarClickListener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TopBar);
		// The left side is visible by default and the right side hidden.
		String titleStr = ta.getString(R.styleable.TopBar_title);
		// -1 marks an absent icon resource and is checked below before any icon is set.
		int leftBackground = ta.getResourceId(R.styleable.TopBar_leftBackground,
				-1);
		boolean leftVisible = ta.getBoolean(R.styleable.TopBar_leftVisible, true);
		String leftText = ta.getString(R.styleable.TopBar_leftText);
		int rightBackground = ta.getResourceId(
				R.styleable.TopBar_rightBackground, -1);
		boolean rightVisible = ta.getBoolean(R.styleable.TopBar_rightVisible, false);
		String rightText = ta.getString(R.styleable.TopBar_rightText);
		ta.recycle();

		LayoutInflater.from(getContext()).inflate(R.layout.topbar_layout, this);

		leftLayout = ((LinearLayout) findViewById(R.id.left_btn_layout));
		rightLayout = ((LinearLayout) findViewById(R.id.right_btn_layout));

		title = (TopTitleTextView) findViewById(R.id.topbar_title_view);
		leftBtn = (ImageView) findViewById(R.id.topbar_left_view_btn);
		leftView = (TextView) findViewById(R.id.topbar_left_text_btn);
		rightBtn = (ImageView) findViewById(R.id.topbar_right_view_btn);
		rightView = (TextView) findViewById(R.id.topbar_right_text_btn);

		if (!TextUtils.isEmpty(titleStr)) {
			title.setText(titleStr);
		}
		// Text takes priority: the icon is set only when no text was given.
		if (!TextUtils.isEmpty(leftText)) {
			leftView.setText(leftText);
			leftView.setVisibility(View.VISIBLE);
		} else {
			if (leftBackground != -1) {
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setImageResource(leftBackground);
			}
		}
		if (!TextUtils.isEmpty(rightText)) {
			rightView.setText(rightText);
			rightView.setVisibility(View.VISIBLE);
		} else {
			if (rightBackground != -1) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setImageResource(rightBackground);
			}
		}

		leftView.setOnClickListener(leftBtnListener);
		leftBtn.setOnClickListener(leftBtnListener);
		rightView.setOnClickListener(rightBtnListener);
		rightBtn.setOnClickListener(rightBtnListener);

		// These run last so they recompute, from whether the text is empty, which of text or icon
		// is shown, and schedule the first title layout.
		setLeftVisible(leftVisible);
		setRightVisible(rightVisible);
	}

	public void setTitle(String titleStr) {
		if (TextUtils.isEmpty(titleStr)) {
			titleStr = "";
		}
		title.setText(titleStr);
		// Posting defers resetTitle to a later turn of the UI thread instead of running it within
		// this call, since it reads laid-out positions and widths.
		title.post(new Runnable() {

			@Override
			public void run() {
				resetTitle();
			}
		});
	}

	public TextView getTitleView() {
		return title;
	}

	public void setLeftBackground(int leftBackground) {
		leftBtn.setImageResource(leftBackground);
		// Clearing the text makes setLeftVisible choose the icon over the text.
		leftView.setText("");
		setLeftVisible(true);
	}

	public void setRightBackground(int rightBackground) {
		rightBtn.setImageResource(rightBackground);
		rightView.setText("");
		setRightVisible(true);
	}

	/**
	 * Shared by the left text and icon; clicks are ignored until a TopBarClickListener is set.
	 */
	OnClickListener leftBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (topBarClickListener != null) {
				topBarClickListener.leftBtnClick();
			}
		}
	};

	OnClickListener rightBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (topBarClickListener != null) {
				topBarClickListener.rightBtnClick();
			}
		}
	};

	public void setTopBarClickListener(TopBarClickListener topBarClickListener) {
		this.topBarClickListener = topBarClickListener;
	}

	public void setRightVisible(boolean rightVisible) {
		rightLayout.setVisibility(rightVisible ? VISIBLE : GONE);
		rightLayout.setEnabled(rightVisible);
		if (rightVisible) {
			if (!TextUtils.isEmpty(rightView.getText())) {
				rightView.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			} else {
				rightView.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);
			}
		}
		title.post(new Runnable() {

			@Override
			public void run() {
				resetTitle();
			}
		});
	}

	public void setLeftVisible(boolean leftVisible) {
		leftLayout.setVisibility(leftVisible ? VISIBLE : GONE);
		if (leftVisible) {
			if (!TextUtils.isEmpty(leftView.getText())) {
				leftView.setVisibility(View.VISIBLE);
				leftBtn.setVisibility(View.GONE);
			} else {
				leftView.setVisibility(View.GONE);
				leftBtn.setVisibility(View.VISIBLE);
			}
		}
		title.post(new Runnable() {

			@Override
			public void run() {
				resetTitle();
			}
		});
	}

	public void setLeftBtnText(CharSequence text) {
		leftView.setText(text);
		setLeftVisible(true);
	}

	public void setRightBtnText(CharSequence text) {
		rightView.setText(text);
		setRightVisible(true);
	}

	public void setRightBtnText(int resid) {
		rightView.setText(resid);
		setRightVisible(true);
	}

	public void setLeftTextColor(int color) {
		leftView.setTextColor(color);
	}

	public void setRightTextColor(int color) {
		rightView.setTextColor(color);
	}

	/**
	 * Field initializers run after super() and before the constructor body, so getResources is
	 * available here; half the screen width in pixels is the center resetTitle measures against.
	 */
	private int screenHalfWidth = getResources().getDisplayMetrics().widthPixels / 2;

	private void resetTitle() {
		// Fresh params drop every rule from the previous call, so only the rules added below
		// apply.
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(titleParams);
		
		int leftPad = 0;
		// leftPad is the left layout's right edge and rightPad the right layout's left edge; 0 is
		// treated as that side being absent.
		if(leftLayout.getVisibility()==View.VISIBLE){
			leftPad = leftLayout.getRight();
		}
		
		int rightPad = 0;
		if(rightLayout.getVisibility()==View.VISIBLE){
			rightPad = rightLayout.getLeft();
		}
		
		int titleWidth = title.getWidth();
		String titleStr = title.getText().toString();
		// With neither width nor text the title has not been laid out, so its params are left
		// cleared with no rules.
		if (titleWidth == 0 && TextUtils.isEmpty(titleStr)) {
			// not init success,need wait
			return;
		}
		if (leftPad == 0 && rightPad == 0) {
			// first init layout no padding, center the title view
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (leftPad ==0  && rightPad != 0) {
			// Gap on each side of a centered title: with a half-width of 540 and a 400-px title it
			// is 340, so a right layout up to 339 px wide keeps it centered, a wider one places it
			// left of that layout.
			int leftWidth = screenHalfWidth - titleWidth / 2;
			if (leftWidth > rightLayout.getWidth()) {
				titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			} else {
				titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
				titleParams.addRule(RelativeLayout.LEFT_OF , rightLayout.getId());
			}
		} else if (leftPad != 0 && rightPad == 0) {
			int rightWidth = screenHalfWidth - titleWidth / 2;
			if (rightWidth > leftLayout.getWidth()) {
				titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			} else {
				titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
				titleParams.addRule(RelativeLayout.RIGHT_OF  , leftLayout.getId());
			}
		}else if(leftPad !=0 && rightPad != 0){
			// leftSpace is the room from the left layout's right edge to the center, rightSpace
			// half the screen minus the right layout's width. With a half of 540, a left edge of
			// 150 and a right width of 200, minSpace is 340: a 600-px title stays centered, an
			// 800-px one goes between both layouts.
			int leftSpace = screenHalfWidth - leftPad;
			int rightSpace = screenHalfWidth - (rightLayout.getRight()-rightLayout.getLeft());
			int minSpace = Math.min(leftSpace, rightSpace);
			if(titleWidth/2 <= minSpace){
				titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			}else{
				titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
				titleParams.addRule(RelativeLayout.RIGHT_OF  , leftLayout.getId());
				titleParams.addRule(RelativeLayout.LEFT_OF , rightLayout.getId());
			}
		}
	}
}
