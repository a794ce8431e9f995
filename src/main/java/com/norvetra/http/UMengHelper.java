/*
 * Sends usage statistics to the Umeng analytics SDK through MobclickAgent. Each method turns an
 * app action into an event id and, where needed, a map of string attributes. Event ids come either
 * from UMmengType values or from literal strings. videoCompress and reportError do nothing when
 * the context is null, and reportError sends only while Helper reports the network as online.
 */
package com.norvetra.http;

import android.content.Context;

import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMengHelper {

	/**
	 * Each constant carries the event id string sent to Umeng, read through its value field.
	 */
	public enum UMmengType {
		// 视频缩略图
		VIDEO_THUMBNAIL("video_thumbnail"),
		// 朋友圈
		FriendCircle("friend_circle"),
		// 授课教师
		TeacherTalk("teacher_talk"),
		// 下载数统计
		Download("video_download");
		public String value;

		UMmengType(String value) {
			this.value = value;
		}
	}

	/**
	 * 记录带参数的自定义事件
	 */
	public static void onEvent(Context context, String event, String param) {
		// 记录自定义参数事件
		MobclickAgent.onEvent(context, event, param);
	}

	/**
	 * 登录统计，记录当前语言
	 */
	public static void login(Context mContext) {

		HashMap<String, String> map = new HashMap<String, String>();
		// Language is the only attribute, and Helper.isChinese chooses between the two labels.
		map.put("Language", Helper.isChinese(mContext)?"Chinese":"English");
		MobclickAgent.onEvent(mContext, "login", map);
	}

	/**
	 * 朋友圈发表主题统计
	 */
	public static void friendCircle(Context mContext, int fileType) {

		// Any type other than IMAGE or VIDEO, including unknown values, is recorded as TEXT.
		String typeName = "TEXT";
		if (fileType == DynamicType.IMAGE.value) {
			typeName = "IMAGE";
		} else if (fileType == DynamicType.VIDEO.value) {
			typeName = "VIDEO";
		} 
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", typeName);
		MobclickAgent.onEvent(mContext, UMmengType.FriendCircle.value, map);
	}

	/**
	 * 老师讲话统计
	 * @param typeName 类型名称
	 */
	public static void teacherTalk(Context mContext, String typeName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", typeName);
		MobclickAgent.onEvent(mContext, UMmengType.TeacherTalk.value, map);
	}

	/**
	 * 下载统计
	 */
	public static void studyDownload(Context context, StudyItemType fileType) {
		HashMap<String, String> map = new HashMap<String, String>();
		// A type other than VIDEO or AUDIO sends the event with an empty attribute map.
		if (fileType == StudyItemType.VIDEO) {
			map.put("DownloadType", "VIDEO");
		} else if (fileType == StudyItemType.AUDIO){
			map.put("DownloadType", "AUDIO");
		} 
		// Uses the same study event id as studyItem, and the DownloadType key tells the two apart.
		MobclickAgent.onEvent(context, "study", map);
	}

	/**
	 * 学习，选择查看类型统计
	 */
	public static void studyItem(Context context, StudyItemType fileType) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (fileType == StudyItemType.VIDEO) {
			map.put("StudyType", "VIDEO");
		} else if (fileType == StudyItemType.AUDIO){
			map.put("StudyType", "AUDIO");
		} else if(fileType == StudyItemType.WEBPAGE){
			map.put("StudyType", "WebPage");
		}
		MobclickAgent.onEvent(context, "study", map);
	}

	/**
	 * 分享统计
	 * @param platform 平台名称
	 */
	public static void share(Context context, String platform)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Platform", platform);
		MobclickAgent.onEvent(context, "Share", map);
	}

	/**
	 * 压缩统计
	 * @param UMCode 压缩成功，失败，错误代码
	 */
	public static void videoCompress(Context mContext,int UMCode) {
		if(null != mContext){
			HashMap<String, String> map = new HashMap<String, String>();
			// Maps 0 to success and 1 and 2 to specific failures. Any other code, for example 3 or
			// -1, becomes the unknown-error state.
			if (UMCode == 0) {
				map.put("State", "Success");
			} else if (UMCode == 1) {
				map.put("State", "Failed_LinkError");
			} else if (UMCode == 2) {
				map.put("State", "Failed_RunError");
			} else {
				map.put("State", "Failed_UNKnownError");
			}
			Helper.log("Compress UMengCode:" + UMCode);
			MobclickAgent.onEvent(mContext, "video_compress", map);
		}
	}

	/**
	 * 统计
	 */
	public static void onEvent(Context context, String behaviorName) {
		// 记录自定义事件
		MobclickAgent.onEvent(context, behaviorName);
	}

	/**
	 *  报告错误日志（仅在联网时）
	 * @param errMsg 错误日志内容
	 */
	public static void reportError(Context mContext, String errMsg){
		if(null != mContext){
			// An error raised while offline is dropped here, not queued.
			boolean isNetAvailable = Helper.isNetworkOnline(mContext);
			if (isNetAvailable){
				MobclickAgent.reportError(mContext, errMsg);
			}
		}
	}
}
