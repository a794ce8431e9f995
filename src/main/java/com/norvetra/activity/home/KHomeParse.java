/*
 * Turns the home-page JSON into a KHomeModel in one static call. The code is copied from
 * "ResultCode". Code 1 fills the web link and three lists from "Result", code 0 copies
 * "ErrorInfo", and any other code returns a model that holds only the code.
 */
package com.norvetra.activity.home;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KHomeParse {
	public static KHomeModel parseHomeItem(JSONObject jsonObject) {
		// Any exception returns null instead of a model, for example when code 1 arrives without a
		// "Result" object or when an array element is not an object.
		try {
			int resultCode = jsonObject.optInt("ResultCode");
			KHomeModel model = new KHomeModel();
			model.setCode(resultCode);
			if (resultCode == 1) {
				JSONObject resultJson = jsonObject.optJSONObject("Result");
				model.setWebUrl(resultJson.optString("WebUrl"));

				// Banners
				JSONArray coverArray = resultJson.optJSONArray("Banners");
				// Each list is created and stored before its array is read, so a missing array
				// gives an empty list rather than null.
				ArrayList<KMessageItem> coverList = new ArrayList<KMessageItem>();
				model.setCoverList(coverList);
				if (coverArray != null) {
					for (int i = 0; i < coverArray.length(); i++) {
						JSONObject jsonObj = coverArray.getJSONObject(i);
						KMessageItem item = new KMessageItem();
						// Through the opt getters, missing string fields become empty strings and
						// missing ints become 0.
						item.setTitle(jsonObj.optString("Title"));
						item.setUrl(jsonObj.optString("Url"));
						item.setImageURL(jsonObj.optString("Image"));
						coverList.add(item);
					}
				}

				// PushText
				JSONArray pushTextArray = resultJson.optJSONArray("PushText");
				ArrayList<KMessageItem> pushNoticList = new ArrayList<KMessageItem>();
				model.setPushNoticeList(pushNoticList);
				if (pushTextArray != null) {
					for (int i = 0; i < pushTextArray.length(); i++) {
						JSONObject jsonObj;
						jsonObj = pushTextArray.getJSONObject(i);
						KMessageItem item = new KMessageItem();
						// A push entry's "Text" goes into the item title, which is what the
						// fragment displays.
						item.setTitle(jsonObj.optString("Text"));
						item.setUrl(jsonObj.optString("Url"));
						pushNoticList.add(item);
					}
				}

				// FunctionNews
				JSONArray functionNewsArray = resultJson.optJSONArray("FunctionNews");
				ArrayList<KFunctionItem> functionList = new ArrayList<KFunctionItem>();
				model.setFunctionList(functionList);
				if (functionNewsArray != null) {
					JSONObject jsonObj;
					for (int i = 0; i < functionNewsArray.length(); i++) {
						jsonObj = functionNewsArray.getJSONObject(i);
						KFunctionItem item = new KFunctionItem();
						// Only the id, last id and link are read, and the fragment matches them to
						// its own items by id.
						item.setId(jsonObj.optInt("FunctionID"));
						item.setLastId(jsonObj.optInt("LastID"));
						item.setUrlPath(jsonObj.optString("LinkUrl"));
						functionList.add(item);
					}
				}
			} else if (resultCode == 0) {
				// Error
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
