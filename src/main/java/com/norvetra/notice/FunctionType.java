package com.norvetra.notice;

/**
 * Function codes are not contiguous, so keep each one unique. NoticeBarManager uses the type as
 * the notification id, so two equal codes would replace each other's notifications.
 */
public class FunctionType {
	/** 友好话 */
	public static final int TeacherTalk = 3;
	/** 友助圈 */
	public static final int FriendCircle = 4;
	/** 通知 */
	public static final int NOTICE = 5;
	/** 学习(文件) */
	public static final int Study = 2;
	/** 扫描二维码 */
	public static final int SCAN_ERCODE = 8;
	/** 投票 */
	public static final int VOTE = 10;
	/** 成长历程 */
	public static final int GROW_HISTORY = 501;
	/** 测评(调查)  */
	public static final int SURVEY = 111;
	/** 教育信(家校互动邮箱) */
	public static final int PrincipalMailbox = 18;
	/** 广告(网页)*/
	public static final int WEB_NOTICE_FUNCION = 115;
	/** 订单/码 */
	public static final int ORDER_FORM_CODE = 16;
	
	/** 我 --> 个人账号 */
	public static final int MY_ACCOUNT = 121;

	
	/** 我 --> 更多----->退出当前--更多账号--更换绑定手机号 */
	public static final int MY_MORE_ACCOUNT = 122;
	
	/** 我 --> 更多----->我的照片*/
	public static final int MY_PICTURE = 123;
	
	/** 我 --> 更多----->我的收藏 */
	public static final int MY_FAVORITE = 124;
	
	/** 我 --> 更多----->邀请好友 */
	public static final int MY_INVITE = 125;
	
	/** 我 --> 更多----->设置 */
	public static final int MY_SETTING = 126;
	
	/** 我 --> 更多----->个人信息*/
	public static final int MY_PERSON_INFO = 127;
}
