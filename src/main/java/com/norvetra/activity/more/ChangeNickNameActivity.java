/*
 * Edits a nickname passed in through the "nickname" extra. It returns the trimmed value under the
 * same extra key with RESULT_OK. Empty input shows a toast and keeps the screen open. Back hides
 * the keyboard and finishes with no result.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class ChangeNickNameActivity extends BaseActivity{
	private String nicknameStr;	//原来的昵称

	private EditText nicknameEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nicknameStr = getIntent().getStringExtra("nickname");
		setContentView(R.layout.change_nickname);
		initTopBar();
		nicknameEdit = (EditText) findViewById(R.id.change_nickname_edit);
		if(!TextUtils.isEmpty(nicknameStr))
			nicknameEdit.setText(nicknameStr);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A restored value only updates nicknameStr; the edit field is not set here.
		String nickValue = savedInstanceState.getString("nickname");
		if(!TextUtils.isEmpty(nickValue)){
			nicknameStr = nickValue;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the trimmed field text, so surrounding spaces are lost across recreation.
		String nickname = nicknameEdit.getText().toString().trim();
		outState.putString("nickname", nickname);
	}
	
	@Override
	protected void main() {
		
	}
	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.nickname_topbar);
		mTopBar.setRightBtnText(R.string.sure_str);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				// Input of only spaces trims to empty and is rejected like blank input.
				String nameValue = nicknameEdit.getText().toString().trim();
				if(TextUtils.isEmpty(nameValue)){
					Helper.toast(ChangeNickNameActivity.this,getString(R.string.people_empty_nickname_str));
				}else{
					Intent data = new Intent();
					data.putExtra("nickname", nameValue);
					setResult(RESULT_OK, data);
					finish();
				}
			}
			
			@Override
			public void leftBtnClick() {
				Helper.hideInputMethod(ChangeNickNameActivity.this);
				finish();
			}
		});
	}
}
