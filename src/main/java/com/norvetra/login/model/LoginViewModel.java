/*
 * Runs the login request and then asks the server for advertisement info. login gives
 * LoginHelper.loginServer a listener whose success and error branches both continue to
 * requestADHttp, so the ad request follows the login attempt whatever its outcome.
 */
package com.norvetra.login.model;

import com.norvetra.MyApplication;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.LoginHelper;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class LoginViewModel {
	
	public void login(final MyApplication application) {

		LoginHelper.loginServer(application, new LoginHelper.LoginListener() {
			public void onSuccess(LoginModel data) {
				requestADHttp(application);
			}
			
			public void onError(String errMsg) {
				requestADHttp(application);
			};
		});
	}
	
	/**
	 * Builds a GET with three parameters: client type fixed at 0, the app's version name and the
	 * oid string resource.
	 */
	private void requestADHttp(final MyApplication application) {
		IhimeeHttpParams params = new IhimeeHttpParams();

		params.put("ClientType", String.valueOf(0));
		params.put("Version", Helper.getVersionName(application));
		params.put("oid", application.getString(R.string.app_old));
		
		IhimeeClient.get(application, "http://mapi.example/api/getAdvertisementInfo.ashx", params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Helper.log("onSuccess:" + response);
				// baseValidate turns the raw JSON into a BaseModel, and baseModel then decides,
				// with the application as context, whether the body is accepted; a rejected body
				// is only logged.
				BaseModel model = ParseJSON.baseValidate(response);
				if (ParseJSON.baseModel(application, model)) 
				{
	                JSONObject result = response.optJSONObject("Result");

	                if (result != null) {
	                	result.optString("ImageUrl");
	                	result.optString("TargetUrl");
	                }
	                
             	} else {
					Helper.log("Logo-AD-Success-JSON Error");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// A network failure is passed to the base handler and logged, with no retry.
			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.log("Logo-AD-Failure");
			}
		});
	}

	
}
