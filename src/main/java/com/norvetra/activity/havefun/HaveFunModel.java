/*
 * Holds one reply from the fun endpoint: the result code and error text kept by BaseModel, a list
 * of banner items and a list of content items. jsonParse builds it from the JSON reply.
 */
package com.norvetra.activity.havefun;

import com.norvetra.activity.home.KMessageItem;
import com.norvetra.base.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 首页——趣味Model
 */
public class HaveFunModel extends BaseModel {

	/**
	 * Both lists are left null unless ResultCode is 1.
	 */
	private ArrayList<KMessageItem> topList;
	private ArrayList<HaveFunItem> list;

	public ArrayList<KMessageItem> getTopList() {
		return topList;
	}

	public void setTopList(ArrayList<KMessageItem> topList) {
		this.topList = topList;
	}

	public ArrayList<HaveFunItem> getList() {
		return list;
	}

	public void setList(ArrayList<HaveFunItem> list) {
		this.list = list;
	}

	public static HaveFunModel jsonParse(JSONObject jsonObject) {
		HaveFunModel model = null;
		try {
			// A missing ResultCode reads as 0, so the reply takes the error branch with whatever
			// ErrorInfo holds.
			final int resultCode = jsonObject.optInt("ResultCode");// resultNo=1，请求成功
			model = new HaveFunModel();
			model.setCode(resultCode);
			if (resultCode == 1) {
				// With code 1, Result must hold both the Banners and List arrays; if either is
				// missing, the resulting NullPointerException is caught below and null is
				// returned.
				final JSONObject resultObject = jsonObject
						.optJSONObject("Result");
				// banner部分
				JSONArray array = resultObject.optJSONArray("Banners");
				ArrayList<KMessageItem> topList = new ArrayList<KMessageItem>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObj = array.optJSONObject(i);
					KMessageItem item = new KMessageItem();
					item.setId(jsonObj.optInt("ID"));
					item.setImageURL(jsonObj.optString("Image"));
					item.setTitle(jsonObj.optString("Title"));
					item.setUrl(jsonObj.optString("Url"));
					topList.add(item);
				}
				model.setTopList(topList);
				// list
				array = resultObject.optJSONArray("List");
				final ArrayList<HaveFunItem> list = new ArrayList<HaveFunItem>();
				for (int i = 0, l = array.length(); i < l; i++) {
					JSONObject jsonObj = array.optJSONObject(i);
					final HaveFunItem item = new HaveFunItem();
					item.setId(jsonObj.optString("ID"));
					item.setImage(jsonObj.optString("Image"));
					item.setTitle(jsonObj.optString("Title"));
					item.setUrlPath(jsonObj.optString("Url"));
					item.setDesc(jsonObj.optString("Desc"));
					list.add(item);
				}
				model.setList(list);
			} else if (resultCode == 0) {// resultNo=0 异常返回空
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e) {
			// Any failure while parsing discards the partly built model, so callers get null
			// rather than a model with missing lists.
			e.printStackTrace();
			model = null;
		}
		return model;
	}
}
