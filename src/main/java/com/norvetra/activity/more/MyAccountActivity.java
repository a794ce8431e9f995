/*
 * Shows the user's account name and a change-password entry. The account-manager row is hidden.
 * When the running package name matches one specific value, the change-password row is hidden too,
 * and the name row gets a single-item background. If AccountManagerActivity returns RESULT_OK,
 * meaning the account was switched, this screen also finishes.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 从更多页面-账号-我的账号
 *
 */
public class MyAccountActivity extends BaseActivity {
	/**
	 * Request code for AccountManagerActivity; onActivityResult matches on it.
	 */
	private static final int CHANGE_ACCOUNT_CODE = 1;

	private UISingleView accountManagerView,changePassowrdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_account);
		initTopBar();
		initView();
	}
	
	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.more_account_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}
	
	private void initView(){
		UISingleView myAccountView = (UISingleView) findViewById(R.id.my_account_view);
		changePassowrdView = (UISingleView) findViewById(R.id.update_passowrd_view);
		accountManagerView = (UISingleView) findViewById(R.id.more_account_view);
		// While gone, the row gets no taps, although main still links it to
		// AccountManagerActivity.
		accountManagerView.setVisibility(View.GONE);
		
		myAccountView.haveChild(false);

		String userName = getPerson().getUserName();
		myAccountView.setRightSubTitle(userName);
		
		// Package-name check; in that build only the name row remains, so it takes the single-item
		// background.
		if(getPackageName().equals("com.ihimee.bwqs")){
			changePassowrdView.setVisibility(View.GONE);
			
			myAccountView.setBackgroundResource(R.drawable.table_item_bg_single);
		}
	}

	@Override
	protected void main() {
		accountManagerView.setClickListener(new UISingleView.ClickListener() {

			@Override 
			public void onClick(int index) {
				IntentUtil.start_activity(MyAccountActivity.this, AccountManagerActivity.class,
						CHANGE_ACCOUNT_CODE);
			}
		});

		changePassowrdView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(MyAccountActivity.this, UpdatePWDActivity.class);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishing here carries the account switch back up instead of showing the old user's
		// name.
		if (requestCode == CHANGE_ACCOUNT_CODE && resultCode == RESULT_OK) {
			finish();
		}
	}
}
