/*
 * Holds the absolute endpoint URLs used for registration, SMS verification, the home page, news,
 * and the social and audio-story features. Every endpoint is an .ashx handler under the same api
 * path on one host, so changing the host means editing each constant.
 */
package com.norvetra.base;

public class KBaseURL {
	/*
	 * 注册
	 */
	public static final String REGISTER = "http://api.app.example/api/userReg.ashx";
	/*
	 * 发送验证
	 */
	public static final String SEND_VERIFY_NUMBER = "http://api.app.example/api/sendSms.ashx";
	public static final String HOME_PAGE="http://api.app.example/api/homePage_8_0.ashx";
	public static final String NEWS="http://api.app.example/api/News_8_0.ashx";
	/*
	 * 跟我说
	 */
	public static final String FOLLOW_ME="http://api.app.example/api/FollowMe_8_0.ashx";
	public static final String HAVE_FUN="http://api.app.example/api/haveFun_8_0.ashx";
	public static final String MOMENTS="http://api.app.example/api/Moments_8_0.ashx";
	/*
	 * 磨耳音频故事
	 */
	public static final String AUDIO_STORY="http://api.app.example/api/AudioStories_8_0.ashx";
	/*
	 *评论获取
	 *
	 */
	public static final String AUDIO_STORY_COMMENT_LIST="http://api.app.example/api/AudioStoriesComments_8_0.ashx";
	/**
	 * Posts a new comment to the same audio-story comment collection that AUDIO_STORY_COMMENT_LIST
	 * reads.
	 */
	public static final String AUDIO_STORY_ADD_COMMENT="http://api.app.example/api/addAudioStoriesComment_8_0.ashx";
}
