/*
 * Keys shared by push handling. NoticeBarManager reads TITLE, CONTENT and FUNCTION_TYPE from a
 * push bundle and forwards the whole bundle on its launch intent under PUSH_BUNDLE.
 */
package com.norvetra.notice;

public class NoticeConstant {

	public static final String PUSH_BUNDLE = "push_bundle";
	public static final String EXTRA_EXTRA = "extra_extra";
	public static final String TAB_ID = "tabid";
	public static final String FUN_LAST_ID = "lastid";
	public static final String WEB_PAGE = "webpage";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String FUNCTION_TYPE = "function_type";
	
	//新闻页，推广页（交互专用）
	public static final String AD_WEB_TITLE = "ad_web_TITLE";
	public static final String AD_WEB_URL = "ad_web_url";

}
