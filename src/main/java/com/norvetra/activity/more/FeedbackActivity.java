/*
 * Posts user feedback to the server together with the session key, client type "0" and the app
 * version name. A progress dialog is shown before the request and removed in onFinish. Failures
 * are toasted. On a validated success, the server's Result.Desc is toasted and the screen closes.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText feedbackEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		initTopBar();
	}
	
	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.feedback_topbar);
		mTopBar.setRightBtnText(getString(R.string.submit));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				requestFeedback();
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	@Override
	protected void main() {
		
	}
	
	/**
	 * Blank or whitespace-only text sends nothing and gives no message.
	 */
	private void requestFeedback(){
		String feedbackStr = feedbackEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(feedbackStr)){
			IhimeeHttpParams params = new IhimeeHttpParams();
			params.put("Key", getKey());
			params.put("ClientType", "0");
			params.put("ContentDesc", feedbackStr);
			params.put("Version", Helper.getVersionName(this));
			
			showCustomDialog(getString(R.string.submiting));
			IhimeeClient.post(this, "https://api.app.example/api/feedback.ashx", params,new RequestInterface() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					super.onSuccess(statusCode, jsonObject);
					feedbackHttpSuccess(jsonObject);
				}
				@Override
				public void onFailure(String errorResponse) {
					super.onFailure(errorResponse);
					Helper.toast(FeedbackActivity.this, errorResponse);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// The dialog is removed here, not in each outcome callback, so one place
					// covers both success and failure.
					removeCustomDialog();
				}
			});
		}
	}
	
	/**
	 * 意见反馈返回信息
	 * @param jsonObj
	 */
	public void feedbackHttpSuccess(JSONObject jsonObj){
		// The reply is acted on only when ParseJSON.baseModel accepts the validated model;
		// otherwise nothing happens here.
		BaseModel model = ParseJSON.baseValidate(jsonObj);
		if(ParseJSON.baseModel(this, model)){
			String desc = jsonObj.optJSONObject("Result").optString("Desc");
			Helper.toast(this, desc);
			// The input is cleared before finishing.
			feedbackEdit.setText("");
			finish();
		}
	}
}
