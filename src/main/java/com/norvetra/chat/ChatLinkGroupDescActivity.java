/*
 * Shows a list of names passed in as a single string under NAME_LIST, and closes at once when that
 * extra is missing or empty.
 */
package com.norvetra.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/***
 * 群发的好友列表
 */
public class ChatLinkGroupDescActivity extends BaseActivity {
	public static final String NAME_LIST = "name_list";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.chat_link_group_desc);
		String nameList = getIntent().getStringExtra(NAME_LIST);
		TextView textView = (TextView) findViewById(R.id.name_list_tv);
		// Finishing here skips setting up the top bar, because the screen is about to close.
		if (TextUtils.isEmpty(nameList)) {
			finish();
		} else {
			textView.setText(nameList);
			initTopBar();
		}
	}

	@Override
	protected void main() {

	}

	@Override
	protected void startLoadAnimation() {

	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.chat_link_group_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				// The left top-bar button behaves like the system back button.
				ChatLinkGroupDescActivity.this.onBackPressed();
			}
		});
	}
}
