/*
 * Turns the login response into a LoginModel. ResultCode 1 fills the key, app branding, invite
 * info and a MyPerson built from UserInfo, and 0 copies ErrorInfo. Any exception returns null.
 */
package com.norvetra.http;

import com.norvetra.base.model.MyPerson;
import com.norvetra.login.model.LoginModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginParse {

	/**
	 * 登录请求Http
	 */
	public static LoginModel loginValidate(JSONObject jsonObject) {
		LoginModel model = null;
		try {
			int code = jsonObject.optInt("ResultCode");
			// {"ResultCode":0,"ErrorInfo":"用户名或密码错误"}
			model = new LoginModel();
			if (code == 1) { // 请求业务成功
				// The code is set only on success.
				model.setCode(code);
				JSONObject result = jsonObject.getJSONObject("Result");

				model.setKey(result.optString("Key"));
				model.setAppTitle(result.optString("AppName"));
				model.setLogoUrl(result.optString("LogoUrl"));
				model.setInviteDesc(result.optString("InviteInfo"));
				model.setInviteUrl(result.optString("InviteUrl"));
				JSONObject user = result.optJSONObject("UserInfo");
				MyPerson person = new MyPerson();
				person.setId(user.optString("UserId"));
				person.setUserName(user.optString("UserName"));
				person.setNickName(user.optString("NickName"));
				person.setAvatar(user.optString("Avatar"));
				person.setBirthday(user.optString("Birthday"));
				person.setMobile(user.optString("Mobile"));
				person.setPersonType(user.optInt("UserType"));
				person.setRecordMaxTime(user.optInt("InteractionRecordDuration"));
				person.setHomePageStyle(user.optInt("HomePageStyle"));
				// DrawBookFlag is read from Result, not UserInfo; only the value 1 counts as true.
				person.setShowPicture(result.optInt("DrawBookFlag") == 1);
				model.setPerson(person);

				// getJSONArray throws if ClassInfo is missing, so the whole parse returns null
				// even though the person is already attached.
				JSONArray array = result.getJSONArray("ClassInfo");
				// The class list is stored as JSON text rather than parsed here.
				person.setClassList(array.toString());
			} else if (code == 0) { // 请求业务失败
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}
}
