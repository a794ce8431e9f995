/*
 * Integer codes 200 to 208 name service entries, and each value is distinct.
 */
package com.norvetra.base;

/**
 * 服务
 */
public class FunctionCode {
	public static final int FUN_ADD=200;
	public static final int HAVE_FUN=201;
	public static final int FOLLOW_ME=202;//涨知识
	public static final int NEWS=203;//新闻快播
	public static final int MOMENTS=204;//假装朋友圈
	public static final int AUDIO_STORY=205;//绘本故事
	public static final int WEB_SITE=206;//益智网站
	public static final int PICTURE_BOOK=207;//绘本
	public static final int CLASSROME=208;//宝宝圈
}
