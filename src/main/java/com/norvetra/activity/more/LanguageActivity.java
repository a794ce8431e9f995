/*
 * Lets the user choose English, Chinese or automatic language with three radio buttons, which the
 * code keeps mutually exclusive by hand. The top bar's right button saves the choice through
 * LanguageUtil as "English", "Chinese" or "Auto" and finishes with RESULT_OK. On opening, the
 * stored value sets the check. Any other stored value shows Auto.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.LanguageUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 多国语言设置
 * 
 * 
 */

public class LanguageActivity extends BaseActivity implements
		View.OnClickListener {

	RadioButton englishBtn;
	RadioButton chineseBtn;
	RadioButton autoBtn;

	LanguageUtil langUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_language_layout);

		englishBtn = (RadioButton) findViewById(R.id.radio_english);
		chineseBtn = (RadioButton) findViewById(R.id.radio_chinese);
		autoBtn = (RadioButton) findViewById(R.id.radio_auto);
		autoBtn.setOnClickListener(this);
		chineseBtn.setOnClickListener(this);
		englishBtn.setOnClickListener(this);

		// The whole auto row is clickable as well, not just its radio button.
		findViewById(R.id.auto_view).setOnClickListener(this);

		TopBar mTopBar = (TopBar) findViewById(R.id.more_language_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				selectLanguage();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		langUtil = new LanguageUtil();
		initLanguageView();
	}

	@Override
	protected void main() {

	}

	@Override
	public void onClick(View v) {
		// Every click clears all three buttons, then checks the one that was tapped. A tap on the
		// row selects Auto, just like its button.
		autoBtn.setChecked(false);
		chineseBtn.setChecked(false);
		englishBtn.setChecked(false);

		switch (v.getId()) {
		case R.id.radio_english:
			englishBtn.setChecked(true);
			break;
		case R.id.radio_chinese:
			chineseBtn.setChecked(true);
			break;
		case R.id.radio_auto:
		case R.id.auto_view:
			autoBtn.setChecked(true);
			break;
		}
	}

	/**
	 * Exactly one button is always checked, because initLanguageView and onClick each check one,
	 * so a value is always saved.
	 */
	private void selectLanguage() {
		if (englishBtn.isChecked()) {
			langUtil.setAppLanguage(this, "English");
		} else if (chineseBtn.isChecked()) {
			langUtil.setAppLanguage(this, "Chinese");
		} else if (autoBtn.isChecked()) {
			langUtil.setAppLanguage(this, "Auto");
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The stored value is compared case-sensitively; an unmatched value falls back to Auto.
	 */
	private void initLanguageView() {
		autoBtn.setChecked(false);
		chineseBtn.setChecked(false);
		englishBtn.setChecked(false);

		String language = langUtil.getAppLanguage(this);
		if ("English".equals(language)) {
			englishBtn.setChecked(true);
		} else if ("Chinese".equals(language)) {
			chineseBtn.setChecked(true);
		} else {
			autoBtn.setChecked(true);
		}
	}
}
