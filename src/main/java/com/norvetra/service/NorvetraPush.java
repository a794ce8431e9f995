/*
 * Thin layer over the JPush SDK, kept as a singleton created on first use. init starts the SDK,
 * registerPush binds the user alias and the class-id tags, and the stop and query calls forward
 * straight to the SDK. Tag and alias results arrive later, through the JPushMessageReceiver
 * callbacks.
 */
package com.norvetra.service;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norvetra.base.model.ClassItem;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class NorvetraPush {

	private static final String TAG = "JPush";

	/**
	 * Sequence numbers sent with alias and tag requests, which JPush echoes back in the operation
	 * results.
	 */
	private int ALIAS_ID = 1;
	private int TAG_ID = 2;

	private static NorvetraPush mNorvetraPush;

	private NorvetraPush() {
	}

	public static NorvetraPush getInstance() {
		if (mNorvetraPush == null) {
			mNorvetraPush = new NorvetraPush();
		}
		return mNorvetraPush;
	}

	public void init(Context context) {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(context);
	}

	public void registerPush(Context context, String alias,
			String classId) {

		// A stopped push channel is only resumed here; tags and alias are not sent in this call.
		if (JPushInterface.isPushStopped(context)) {
			Helper.log("JPush-重启推送");
			JPushInterface.resumePush(context);
		} else {
			Set<String> tags = parseClass(classId);
			tags = JPushInterface.filterValidTags(tags);
			Helper.log(TAG, "--->重置--推送 - alias:" + alias + " tags:" + classId);
			JPushInterface.setTags(context, TAG_ID, tags);
			JPushInterface.setAlias(context, ALIAS_ID, alias);
		}
	}

	public void stopPush(Context context) {
		JPushInterface.stopPush(context);
	}
	
	public boolean isPushStopped(Context context){
		return JPushInterface.isPushStopped(context);
	}

	public void getPushTagAndAlias(Context context) {
		JPushInterface.getAlias(context, ALIAS_ID);
		JPushInterface.getAllTags(context, TAG_ID);
	}

	/**
	 * Splits a comma list into an ordered set without duplicates, so "3,5,3" gives {3, 5}; null or
	 * empty input gives an empty set.
	 */
	private Set<String> parseClass(String classId) {
		Set<String> tags = new LinkedHashSet<String>();
		if (!TextUtils.isEmpty(classId)) {
			String[] array = classId.split(",");
			for (int i = 0; i < array.length; i++) {
				tags.add(array[i]);
			}
		}
		return tags;
	}

	/**
	 * Builds the format parseClass reads: class ids 3 and 5 become "3,5" once the trailing comma
	 * is dropped, and a null user gives an empty string.
	 */
	public static String getTags(MyPerson user) {
		String tags = "";
		if (user != null) {
			ArrayList<ClassItem> classList = user.getClassList();
			StringBuilder sb = new StringBuilder();
			for (ClassItem classItem : classList) {
				sb.append(classItem.getId()).append(",");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			tags = sb.toString();
		}
		return tags;
	}
}
