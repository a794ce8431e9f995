/*
 * Reads the emoji catalogue from the expression.xml asset into pages of emoji items. As it reads,
 * it registers each key and its drawable ID in EmojiUtil's shared map. It expects this nesting:
 * emoticons, then page, then emoticon, then name and file. Each start tag creates or fills the
 * object for its level, and end tags only log.
 */
package com.norvetra.util.expression;

import android.content.Context;

import com.norvetra.base.model.BaseList;
import com.norvetra.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmojiPullParser {

	private boolean IS_DEBUG = false;
	private String TAG = "FacePullParser";

	/**
	 * Returns null if the asset cannot be opened or parsed. It also returns null if a tag comes
	 * before the parent tag that creates the list or item it adds to, since that throws and is
	 * caught below.
	 */
	public BaseList<ArrayList<EmojiItem>> faceParser(Context context) {
		BaseList<ArrayList<EmojiItem>> mListItem = null;
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open("expression.xml");
			XmlPullParserFactory pullParseFac = XmlPullParserFactory
					.newInstance();
			XmlPullParser pullParser = pullParseFac.newPullParser();
			pullParser.setInput(in, "UTF-8");
			int eventType = pullParser.getEventType();
			EmojiItem mEmojiItem = null;
			ArrayList<EmojiItem> pageList = null;
			ArrayList<ArrayList<EmojiItem>> baseList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				// 开始标签
				case XmlPullParser.START_TAG:
					if ("emoticons".equals(nodeName)) {
						baseList = new ArrayList<ArrayList<EmojiItem>>();
						mListItem = new BaseList<ArrayList<EmojiItem>>();
						mListItem.setList(baseList);
					} else if ("page".equals(nodeName)) {
						printLog(TAG, "page", IS_DEBUG);
						pageList = new ArrayList<EmojiItem>();
						baseList.add(pageList);
					} else if ("emoticon".equals(nodeName)) {
						printLog(TAG, "emoticon", IS_DEBUG);
						mEmojiItem = new EmojiItem();
						pageList.add(mEmojiItem);
					} else if ("name".equals(nodeName)) {
						// A name of smile gives the key [smile], the bracketed form that
						// EmojiUtil's pattern finds in text.
						String key = pullParser.nextText();
						mEmojiItem.setKey("[" + key + "]");
						printLog(TAG, "name:" + mEmojiItem.getKey(), IS_DEBUG);
					} else if ("file".equals(nodeName)) {
						// A file of smile.png is looked up as the drawable named smile, and an
						// unknown name gives 0. The name tag must come before file, because the
						// key put in the shared map is read from the item here.
						String value = pullParser.nextText();
						value = value.replace(".png", "");
						mEmojiItem.setValue(EmojiUtil.getFaceID(context, value));
						EmojiUtil.putEmoji(mEmojiItem.getKey(), mEmojiItem.getValue());
						printLog(TAG, "file:" + value, IS_DEBUG);
					}
					break;
				// 结束标签
				case XmlPullParser.END_TAG:
					if ("page".equals(nodeName)) {
						printLog(TAG, "/page", IS_DEBUG);
					} else if ("emoticon".equals(nodeName)) {
						printLog(TAG, "/emoticon", IS_DEBUG);
					} else if ("name".equals(nodeName)) {
						printLog(TAG, "/name", IS_DEBUG);
					} else if ("file".equals(nodeName)) {
						printLog(TAG, "/file", IS_DEBUG);
					}
					break;
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mListItem = null;
		} catch (Exception e) {
			e.printStackTrace();
			mListItem = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mListItem;
	}
	
	/**
	 * Logs only when the flag passed in is true; every call here passes IS_DEBUG, which starts
	 * false.
	 */
	private void printLog(String TAG,String msg,boolean IS_DEBUG){
		if(IS_DEBUG)
			Helper.log(TAG, msg);
	}
}
