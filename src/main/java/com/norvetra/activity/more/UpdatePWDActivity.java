/*
 * Password change screen. The top bar's right button validates the three fields and, when they
 * pass, requestChangePWD posts the key with the old and new passwords. On a successful reply,
 * changeUserInfo stores the new password for the last logged-in user in LoginCache and the screen
 * closes. The progress dialog shown before the request is removed when the request finishes.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class UpdatePWDActivity extends BaseActivity {
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText repeatPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		initTopBar();
		oldPwdEdit = (EditText) findViewById(R.id.change_oldpwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.change_newpwd_edit);
		repeatPwdEdit = (EditText) findViewById(R.id.change_repeatpwd_edit);
	}

	@Override
	protected void main() {

	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.change_pwd_topbar);
		mTopBar.setRightBtnText(R.string.finish_str);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				String oldpwd = oldPwdEdit.getText().toString().trim();
				String newpwd = newPwdEdit.getText().toString().trim();
				String repeatpwd = repeatPwdEdit.getText().toString().trim();
				// Checks run in order: old password empty, new password empty, length of all
				// three, then new equals repeat. Because && short-circuits, "abc" as the old
				// password fails the first length check and shows one toast without testing the
				// others. An empty repeat field also fails the length check.
				if (TextUtils.isEmpty(oldpwd)) {
					Helper.toast(UpdatePWDActivity.this, R.string.people_changepwd_input_old_pwd);
				} else if (TextUtils.isEmpty(newpwd)) {
					Helper.toast(UpdatePWDActivity.this, R.string.new_pwd_null);
				} else if (checkLength(oldpwd) && checkLength(newpwd) && checkLength(repeatpwd)) {
					if (newpwd.equals(repeatpwd)) {
						requestChangePWD();
					} else {
						Helper.toast(UpdatePWDActivity.this, R.string.pwd_not_same);
					}
				}

			}

			@Override
			public void leftBtnClick() {
				Helper.hideInputMethod(UpdatePWDActivity.this);
				UpdatePWDActivity.this.finish();
			}
		});
	}

	private void requestChangePWD() {
		showCustomDialog();
		String oldPwd = oldPwdEdit.getText().toString();
		String newPwd = newPwdEdit.getText().toString();
		IhimeeHttpParams mParams = new IhimeeHttpParams();
		mParams.put("Key", getKey());
		mParams.put("OldPwd", oldPwd);
		mParams.put("NewPwd", newPwd);
		IhimeeClient.post(UpdatePWDActivity.this, "http://mapi.example/api/UpdatePassword_7_0.ashx", mParams, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The reply is parsed into a BaseModel, and only a true result from
				// ParseJSON.baseModel leads to the success toast, the saved password and closing
				// the screen.
				BaseModel mBaseCommonModel = ParseJSON.baseValidate(response);
				if (ParseJSON.baseModel(UpdatePWDActivity.this, mBaseCommonModel)) {
					Helper.toast(UpdatePWDActivity.this, R.string.people_changepwd_success_str);
					// Reads the new password from the field again, so it runs before finish.
					changeUserInfo();
					UpdatePWDActivity.this.finish();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(UpdatePWDActivity.this, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is removed here, not in onSuccess or onFailure.
				removeCustomDialog();
			}
		});
	}

	private void changeUserInfo() {
		String newPwd = newPwdEdit.getText().toString();
		LoginCache cache = new LoginCache(UpdatePWDActivity.this);
		UserInfo mUserInfo = cache.getLastLoginUser();
		mUserInfo.setPassword(newPwd);
		cache.saveUser(mUserInfo);
		cache.close();
	}

	/**
	 * Accepts lengths 6 to 16 inclusive, so 5 returns false and 16 returns true. Each failing call
	 * shows the length warning toast.
	 */
	private boolean checkLength(String str) {
		boolean flag = true;
		if (str.length() < 6 || str.length() > 16) {
			Helper.toast(UpdatePWDActivity.this, R.string.pwd_alert);
			flag = false;
		}
		return flag;
	}

}
