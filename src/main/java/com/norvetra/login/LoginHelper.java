/*
 * Sends the login request and stores its outcome. The login screen and loginServer, which signs
 * back in with the last cached account, both go through requestLoginServer. On an accepted
 * response saveUserInfo writes the account to LoginCache, stores the person and key on
 * MyApplication and saves the branding texts before the listener is told. startLogin opens
 * LoginActivity with the add-account flag, and exitLogin clears the key and stored password but
 * keeps the account record.
 */
package com.norvetra.login;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.LoginParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.MD5;
import com.norvetra.util.loaction.LocationStatistics;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class LoginHelper {

    public interface LoginListener {
        void onError(String errorStr);

        void onSuccess(LoginModel loginModel);
    }

    /**
     * Re-logs in silently with the cached last-login user. It reports an error without any request
     * when no user is cached or its stored password is empty, as after exitLogin.
     */
    public static void loginServer(Application app, final LoginListener listener) {
        LoginCache loginCache = new LoginCache(app);
        UserInfo person = loginCache.getLastLoginUser();
        if (person != null) {
            Helper.log(" login server person: " + person.getNickName() + ", " + person.getUserName());
        }
        loginCache.close();
        
        if(person != null && !TextUtils.isEmpty(person.getPassword())) {
            requestLoginServer(app, person.getUserName(), person.getPassword(), listener);
        } else {
            Helper.log(" login server onError: Can't find Account");
            listener.onError("未找到有效账号");
        }
    }

    public static void requestLoginServer(final Application app, final String userName, final String password,
            final LoginListener listener) {
    	LocationStatistics.reset(app);
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("UserName", userName);
        // The hash covers user name and password joined with no separator: user "amy" with
        // password "pw1" hashes the string "amypw1".
        String hash = MD5.encrypt(userName + password);
        // packages containing "bwqs" also send the raw password
        if (app.getPackageName().contains("bwqs")) {
        	params.put("NewHash", password);
        }
        params.put("Hash", hash);
        params.put("ClientType", String.valueOf(0));
        params.put("Version", Helper.getVersionName(app));
        params.put("Core", app.getString(R.string.platform_versions_str));
        params.put("oid", app.getString(R.string.app_old));
        params.put("platform", app.getString(R.string.platform));
        // Callbacks reach the listener only through onSuccess or onFailure; UMengHelper.login runs
        // in both.
        IhimeeClient.get(app, "http://api.example/api/login_7_0.ashx", params, new RequestInterface() {
            long time;
            {
                this.time = System.currentTimeMillis();
            }

            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                LoginModel model = LoginParse.loginValidate(jsonObject);
                // When ParseJSON.baseModel rejects the parsed model, its error text goes to the
                // listener and nothing is saved.
                if (ParseJSON.baseModel(app, model)) {
                	// The cast assumes the running Application is MyApplication.
                	MyApplication mApp = (MyApplication)app;
                	saveUserInfo(mApp, userName, password, model);
                    listener.onSuccess(model);
                } else {
                	listener.onError(model.getErrorInfo());
                }
                UMengHelper.login(app);
            }

            public void onFinish() {
                super.onFinish();
                this.time = (System.currentTimeMillis() - this.time) / 1000;
            }

            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // The listener gets a fixed network-timeout message, while the raw error response
                // is shown as a toast.
                listener.onError("网络超时");
                Helper.toast(app, errorResponse);
                UMengHelper.login(app);
            }
        });
    }

    private static void saveUserInfo(Application app, String userName, String password, LoginModel model) {
    	LoginCache userDT = new LoginCache(app);
        UserInfo mUserInfo;
        MyPerson myPerson = model.getPerson();
        // An existing record for this user name is updated, so fields not set below keep their
        // stored values; otherwise a new record is built.
        mUserInfo = userDT.getLoginUser(userName);
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        mUserInfo.setUserName(userName);
        mUserInfo.setPassword(password);
        mUserInfo.setNickName(myPerson.getNickName());
        mUserInfo.setAvatar(myPerson.getAvatar());
        // Marks this account as the one getLastLoginUser returns, which drives the pre-fill on the
        // login screen and loginServer.
        mUserInfo.setLastLogin(true);
        mUserInfo.setUserId(myPerson.getId());
        mUserInfo.setClassInfo(myPerson.getClassStr());
        mUserInfo.setBrithday(myPerson.getBirthday());
        mUserInfo.setMobile(myPerson.getMobile());
        mUserInfo.setKey(model.getKey());
        mUserInfo.setPersonType(myPerson.getPersonType());
        mUserInfo.setShowPicture(myPerson.isShowPicture());
        mUserInfo.setRecordMaxTime(myPerson.getRecordMaxTime());
        userDT.saveUser(mUserInfo);
        userDT.close();
        
        MyApplication app1 = (MyApplication) app;
        // The person and key live on MyApplication for the session and are cleared again by
        // exitLogin.
        app1.setPerson(myPerson);
        app1.setKey(model.getKey());

        AppConfigUtil.saveAppName(app, model.getAppTitle());
        AppConfigUtil.saveLogoImage(app, model.getLogoUrl());
        AppConfigUtil.saveInviteDesc(app, model.getInviteDesc());
        AppConfigUtil.saveInviteUrl(app, model.getInviteUrl());
        // Push registration uses the saved record's user id and class id.
        NorvetraPush.getInstance().registerPush(app.getBaseContext(), mUserInfo.getUserId(), mUserInfo.getClassId());
    }


    public static void startLogin(Activity activity, int requestCode, boolean addAccount) {
        Bundle bundle = new Bundle();
        // BaseLoginActivity.main reads this flag to pick add-account or normal mode.
        bundle.putBoolean(BaseLoginActivity.NEW_LOGIN, addAccount);
        IntentUtil.start_activity(activity, LoginActivity.class, requestCode, bundle);
    }

    /**
	 * 退出登录
	 */
	public static void exitLogin(Application app) {
		// The session person and key are cleared in memory. The last-login record keeps its user
		// name, so the login screen still pre-fills it. With its key and password emptied,
		// loginServer can no longer sign in until the user logs in again.
		MyApplication nowApp2 = (MyApplication) app;
		nowApp2.setPerson(null);
		nowApp2.setKey("");
		LoginCache userDT = new LoginCache(app);
		UserInfo mUserInfo = userDT.getLastLoginUser();
		mUserInfo.setKey("");
		mUserInfo.setPassword("");
		userDT.saveUser(mUserInfo);
		userDT.close();
	}
}
