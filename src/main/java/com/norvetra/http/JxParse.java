/*
 * Parses server JSON into grouped menu rows, grouped feature tiles and a class-grouped contact
 * list. parseLineItem and parseJxItem expect Result to be an array of arrays, with one inner array
 * per group. On a JSONException they return whatever was built so far. getChatList follows the
 * ResultCode pattern: 1 builds LinkItem groups from Result.List, 0 stores ErrorInfo, and any
 * exception yields null.
 */
package com.norvetra.http;

import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.notice.FunctionType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JxParse {

	public static List<TableLineItem> parseLineItem(JSONObject jsonObject) {
		List<TableLineItem> lineList = new ArrayList<>();
		try {
			JSONArray array = jsonObject.optJSONArray("Result");

			// A missing or non-array Result gives size 0, so the method returns an empty list.
			for (int i = 0, size = array == null ? 0 : array.length(); i < size; i++) {
				JSONArray jsonArray = array.optJSONArray(i);
				// Skips entries that are not arrays or are empty, so every group that is kept has
				// at least one row to position.
				if (jsonArray == null || jsonArray.length() == 0) {
					continue;
				}
				int groupSize = jsonArray.length();
				for (int j = 0; j < groupSize; j++) {
					JSONObject object = jsonArray.getJSONObject(j);
					TableLineItem lineItem = new TableLineItem();
					// Position within the group: with groupSize 3, j=0 is TOP, j=1 is MIDDLE and
					// j=2 is BOTTOM; a lone item is SINGLE.
					if (groupSize == 1) {
						lineItem.setGroupType(TableLineItem.GroupType.SINGLE);
					} else if (j == 0) {
						lineItem.setGroupType(TableLineItem.GroupType.TOP);
					} else if (j == (groupSize - 1)) {
						lineItem.setGroupType(TableLineItem.GroupType.BOTTOM);
					} else {
						lineItem.setGroupType(TableLineItem.GroupType.MIDDLE);
					}
					lineItem.setIconUrl(object.optString("Image"));
					lineItem.setFunType(object.optInt("Type"));
					lineItem.setTitle(object.optString("Title"));
					lineItem.setWebUrl(object.optString("Url"));
					lineItem.setLastId(object.optInt("LastId"));
					lineItem.setMessage(object.optInt("New"));
					// 头像类型的功能项
					if (lineItem.getFunType() == FunctionType.MY_PERSON_INFO) {
						lineItem.setItemType(TableLineItem.ItemType.AVATAR);
					} else {
						lineItem.setItemType(TableLineItem.ItemType.NORMAL);
					}
					lineList.add(lineItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lineList;
	}


	public static ArrayList<ArrayList<JxItem>> parseJxItem(JSONObject jsonObject) {
		ArrayList<ArrayList<JxItem>> groupList = new ArrayList<>();
		try {
			JSONArray array = jsonObject.optJSONArray("Result");
			// A null Result ends the loop at once, giving an empty list.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONArray jsonArray = array.optJSONArray(i);
				// One list per inner array, in server order, so the index of each group in
				// groupList matches its index in Result.
				ArrayList<JxItem> jxArray = new ArrayList<>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject object = jsonArray.getJSONObject(j);
					JxItem jxItem = new JxItem();
					String title = object.optString("Title");
					jxItem.setTitle(title);
					int type = object.optInt("Type");
					jxItem.setType(type);
					String webUrl = object.optString("Url");
					jxItem.setUrl(webUrl);
					int lastId = object.optInt("LastId");
					jxItem.setLastId(lastId);
					jxItem.setImageURL(object.optString("Image"));
					jxItem.setMessageNum(object.optInt("New"));
					jxArray.add(jxItem);
				}
				// Unlike parseLineItem, an empty inner array still adds an empty group here.
				groupList.add(jxArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupList;
	}

	/**
	 * 对话列表请求Http
	 */
	public static BaseList<LinkGroupItem> getChatList(JSONObject jsonObject) {
		BaseList<LinkGroupItem> linkList = null;
		try {
			int code = jsonObject.optInt("ResultCode");
			linkList = new BaseList<>();
			// The code is set before branching, so callers see the ResultCode even on failure.
			linkList.setCode(code);
			if (code == 1) { // 请求业务成功
				JSONObject mainObject = jsonObject.getJSONObject("Result");
				JSONArray array = mainObject.getJSONArray("List");

				ArrayList<LinkGroupItem> mList = new ArrayList<>();
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					LinkGroupItem item = new LinkGroupItem();
					item.setClassName(object.optString("ClassName"));
					item.setId(object.optString("ClassId"));

					// getJSONArray throws when UserList is missing, and the catch then returns
					// null for the whole result.
					JSONArray userArray = object.getJSONArray("UserList");
					ArrayList<LinkItem> linkItems = new ArrayList<>();
					for (int j = 0, userLength = userArray.length(); j < userLength; j++) {
						JSONObject obj = userArray.getJSONObject(j);
						LinkItem linkItem = new LinkItem();
						linkItem.setLastId(obj.optInt("LastId"));
						linkItem.setUserId(obj.optString("UserId"));
						linkItem.setAvatar(obj.optString("HeadImg"));
						linkItem.setUserName(obj.optString("NickName"));
						linkItem.setDate(obj.optString("LastTime"));
						linkItem.setContent(obj.optString("Content"));
						linkItem.setFileType(obj.optInt("ChatType"));
						linkItem.setChatStyle(obj.optInt("MaySend"));
						linkItems.add(linkItem);
					}
					item.setLinkList(linkItems);
					mList.add(item);
				}
				linkList.setList(mList);
			} else if (code == 0) { // 请求业务失败
				// Uses optString, so a missing ErrorInfo does not throw here.
				linkList.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			linkList = null;
		}
		return linkList;
	}
}
