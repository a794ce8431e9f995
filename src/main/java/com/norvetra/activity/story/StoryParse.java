/*
 * Turns server JSON replies into BaseList models of story entries or of comment and praise
 * entries. Each parser copies ResultCode into the model; code 1 fills a list from the "Result"
 * array, code 0 stores "ErrorInfo", and other codes leave both unset. A "Result" element that is
 * not an object makes the whole parse return null.
 */
package com.norvetra.activity.story;

import com.norvetra.base.model.BaseList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析数据
 */
public class StoryParse {

	/**
	 * 评论或留言
	 */
	public static BaseList<StoryItemDesc> parseStoryItemDesc(JSONObject response){
		BaseList<StoryItemDesc> model;
		try {
			JSONObject jsonObj;
			// A missing ResultCode reads as 0, which is handled like an error reply.
			int resultCode = response.optInt("ResultCode");// 结果值
			model = new BaseList<StoryItemDesc>();
			model.setCode(resultCode);
			if (resultCode == 1) {
				JSONArray arry = response.optJSONArray("Result");
				ArrayList<StoryItemDesc> itemList = new ArrayList<StoryItemDesc>();
				// The list is attached before filling, so a missing "Result" array still yields an
				// empty, non-null list.
				model.setList(itemList);
				if (arry != null) {
					for (int i = 0; i < arry.length(); i++) {
						// Unlike the opt calls, this throws when an element is not an object,
						// which lands in the catch below.
						jsonObj = arry.getJSONObject(i);
						StoryItemDesc item = new StoryItemDesc();
						item.setId(jsonObj.optInt("ID"));
						item.setNickName(jsonObj.optString("NickName"));
						item.setAvatarUrl(jsonObj.optString("Avatar"));
						item.setContent(jsonObj.optString("Content"));
						item.setDuration(jsonObj.optString("Duration"));
						item.setAudioUrl(jsonObj.optString("AudioUrl"));
						// The type tells a praise from a text comment, as StoryCommentType defines
						// it; a missing field reads as 0.
						item.setType(jsonObj.optInt("Type"));

						itemList.add(item);
					}
				}
			} else if (resultCode == 0) {
				model.setErrorInfo(response.optString("ErrorInfo"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A null model is returned instead of a partly filled list.
			model = null;
		}
		return model;
	}
	
	
	/**
	 * 故事列表
	 */
	public static BaseList<StoryItem> parseStoryItem(JSONObject response) {
		// Same shape as parseStoryItemDesc, but each element becomes a StoryItem with title,
		// description, media urls and add time.
		BaseList<StoryItem> model;
		try {
			JSONObject jsonObj;
			int resultCode = response.optInt("ResultCode");// 结果值
			model = new BaseList<StoryItem>();
			model.setCode(resultCode);
			if (resultCode == 1) {
				JSONArray arry = response.optJSONArray("Result");
				ArrayList<StoryItem> itemList = new ArrayList<StoryItem>();
				model.setList(itemList);
				if (arry != null) {
					for (int i = 0; i < arry.length(); i++) {
						jsonObj = arry.getJSONObject(i);
						StoryItem item = new StoryItem();
						item.setId(jsonObj.optInt("ID"));
						item.setType(jsonObj.optInt("Type"));
						item.setTitle(jsonObj.optString("Title"));
						// The description comes from the key "Des", not "Desc".
						item.setDesc(jsonObj.optString("Des"));
						item.setImage(jsonObj.optString("Image"));
						item.setDuration(jsonObj.optString("Duration"));
						item.setFileUrl(jsonObj.optString("FileUrl"));
						item.setShareUrl(jsonObj.optString("ShareUrl"));
						item.setDate(jsonObj.optString("AddTime"));

						itemList.add(item);
					}
				}
			} else if (resultCode == 0) {
				model.setErrorInfo(response.optString("ErrorInfo"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

}
