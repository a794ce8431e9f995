/*
 * Turns chat endpoint JSON into BaseList results. Both methods read ResultCode: 1 fills the list
 * from Result, and 0 copies ErrorInfo. Any other code returns a BaseList with nothing set. Any
 * exception while parsing, such as a missing required key or a wrong type, makes the method return
 * null.
 */
package com.norvetra.http;

import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatParse {

	public static BaseList<AddChatItem> parseAddChat(final JSONObject jsonObject) {
		BaseList<AddChatItem> baseList = null;
		try {
			// optInt yields 0 when ResultCode is absent, so such a reply takes the failure branch,
			// where getString throws unless ErrorInfo exists, and the method returns null.
			int statusCode = jsonObject.optInt("ResultCode");
			baseList = new BaseList<>();
			if (statusCode == 1) { // 请求业务成功
				// The code is set only on success; other outcomes keep BaseList's default code.
				baseList.setCode(statusCode);
				// getJSONArray throws when Result is missing or not an array; the catch then
				// returns null rather than a partial list.
				JSONArray array = jsonObject.getJSONArray("Result");

				ArrayList<AddChatItem> mList = new ArrayList<>();

				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					AddChatItem chatItem = new AddChatItem();
					chatItem.setUserId(object.optString("UserId"));
					chatItem.setChatId(object.optInt("ChatId"));
					mList.add(chatItem);
				}
				baseList.setList(mList);
			} else if (statusCode == 0) { // 请求业务失败
				baseList.setErrorInfo(jsonObject.getString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null marks malformed input, as opposed to an empty BaseList for an unrecognized
			// ResultCode.
			baseList = null;
		}
		return baseList;
	}


	/**
	 * 对话列表请求Http
	 */
	public static BaseList<ChatItem> getChatList(JSONObject jsonObject) {
		BaseList<ChatItem> model = null;
		try {
			int code = jsonObject.optInt("ResultCode");
			model = new BaseList<>();

			if (code == 1) { // 请求业务成功
				model.setCode(code);
				JSONObject mainObject = jsonObject
						.getJSONObject("Result");
				// Here Result must be an object that wraps the Data array, unlike parseAddChat,
				// where Result is the array itself.
				JSONArray array = mainObject.getJSONArray("Data");
				ArrayList<ChatItem> mList = new ArrayList<>();
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					ChatItem item = new ChatItem();
					item.setChatID(object.optInt("Id"));
					item.setFileType(object.optInt("Type"));

					// Recall entries keep only Id, Type and RecallChatId; every other field stays
					// unset.
					if (item.getFileType() == ChatFileType.RECALL_MESSAGE.value) {
						//撤回消息
						item.setRecallChatID(object.optInt("RecallChatId"));
						mList.add(item);
					} else {
						//聊天消息
						//绘本
						if (item.getFileType() == ChatFileType.PICTURE_BOOK.value) {
							item.setBookId(object.optInt("BookId"));
						}
						//文本，音频，视频，图片
						item.setContent(object.optString("Content"));
						item.setSenderID(object.optString("SenderId"));
						item.setReceiverID(object.optString("ReceiverId"));
						item.setDate(object.optString("AddTime"));
						item.setPath(object.optString("Url"));
						item.setDuration(object.optInt("Duration"));
						item.setImageWidth(object.optInt("Width"));
						item.setImageHeight(object.optInt("Height"));
						item.setSmallImage(object.optString("SmallImg"));
						// Every message read from the server is marked as sent successfully.
						item.setSendType(ChatState.SUCCESS.value);
						mList.add(item);
					}

				}
				model.setList(mList);
			} else if (code == 0) { // 请求业务失败
				model.setErrorInfo(jsonObject.getString("ErrorInfo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}
}
