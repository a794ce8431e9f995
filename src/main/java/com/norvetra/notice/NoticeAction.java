/*
 * String constants for in-app broadcasts: action names for study downloads and deletions,
 * submitted scores, dynamic updates and created homework, plus two extra keys.
 */
package com.norvetra.notice;

public class NoticeAction {
	/** 下载文件，更新 itemlist 数据操作 */
	public static final String DOWNLOAD_STUDY_SUCCESS = "norvetra.action.download_study_success";
	/** 已下载文件删除成功后，更新 itemlist 数据操作 */
	public static final String STUDY_DELETE_SUCCESS = "norvetra.action.study_delete_success";
	
	/** 提交成绩后发广播通知列表 */
	public static final String DO_SCORE_SUCCESS = "norvetra.action.score";

	public static final String DYNAMIC_UPDATE = "norvetra.intent.action.UPDATE_DYNAMIC";
	/**
	 * These two are keys for intent extras, unlike the action strings around them.
	 */
	public static final String DYNAMIC_DATA = "dynamic";
	public static final String DYNAMIC_OPERATE_TYPE = "operate_type";
	
	/** 老师创建作业后 通知页面立即请求数据  更新界面*/
	public static final String CREATE_HOMEWORK_SUCCESS = "norvetra.action.create_homework_success";
}
