/*
 * Collects numeric result and status codes as plain int constants with no behaviour. Values are
 * banded by area: 0 and 1 for success and send failure, 10–15 for app connection, the 100s and
 * 200s for audio and video links, the 300s and 400s for auth-info and VM checks, the 900s for auth
 * initialisation, the 10000s for auth, VM, push and API state, the 100000s for playback, the
 * 200000s for network and user conditions, and the 300000s for parameters and classroom events.
 */
package com.lanberio.type;

public class StatusCode {

	/**
	 * 全部OK
	 */
	public static final int ALL_OK = 0;

	/**
	 * 心跳验证返回false
	 */
	public static final int AUTH_RETURN_FALSE = 10000;

	/**
	 * 课程未开始
	 */
	public static final int AUTH_NOT_BEGIN = 10001;

	/**
	 * 老师已进教室，可以激活网络流
	 */
	public static final int TEACHER_ONLINE = 300001;

	/**
	 * 老师未进教室
	 */
	public static final int TEACHER_OFFLINE = 300002;
	
	/**
	 * 	 请求JS有,未关闭
	 */
	public static final int NO_DBSURFACEVIEW = 300008;
	
	/**
	 * 	 设备未发现,摄像头或者麦克风
	 */
	public static final int FAILCAMERA = 300009;
	public static final int FAILMIC = 300010;
	public static final int METHOD_INVOKE_ERROR = 300007;
	/**
	 * 	 下麦失败或者成功
	 */
	public static final int STOPSUCCESS = 300011;
	
	public static final int OPEN_CAMERA_OK = 300012;
	
	/**
	 *	float路径不合法
	 */
	public static final int URL_PROTOCAL_UNLEGAL = 300013;

	public static final int CLOSE_AUDIO_VIDEO_RESULT = 300014;
	
	
	/**
	 * 主动下麦用户不在麦位上
	 */

	public static final int USER_REFUSE=200013;
	
	/**
	 * 没有摄像头权限
	 */
	public static final int NO_CAMERA_PERMISSION=200014;
	
	/**
	 * Codes 300000 through 300014 are all in use with no gaps, so a new classroom code needs
	 * 300015 or higher.
	 */
	public static final int SEND_MESSAGE_FREQ=300003;
	
	

	/**
	 * 图片加载失败
	 */
	public static final int IMAGE_LOAD_FAIL = 300004;
	
	
	public static final int ALL_MEMBER_CHAT_DENY = 300005;

	public static final int MEMBER_CHAT_DENY = 300006;
	/**
	 * 课程可以进行回放
	 */
	public static final int AUTH_CAN_WATCH_PLAYBACK = 10003;

	/**
	 * 回放视频已经转换
	 */
	public static final int AUTH_PLAYBACK_CONVERSION = 10006;

	/**
	 * 回放视频正在转换
	 */
	public static final int AUTH_PLAYBACK_CONVERSION_FAILED = 10005;

	/**
	 * 没有人在，即请求成功但服务器返回错误
	 */
	public static final int AUTH_NO_ONE_TO_LIVE = 10004;

	
	
	/**
	 * vm连接失败
	 */
	public static final int VM_TESTVM_ERROR = 10007;
	
	/**
	 * 推流失败
	 */

	
	public static final int APPS_STARTAPPS_ERROR = 10008; 
	
	/**
	 * api已经开始过了
	 */
	public final static int API_HAS_START = 10009;

	public static final int PAUSE_NOTSTART_OR_HASPAUSE = 10011;
	public static final int RECOVERY_NOTSTART_OR_NOTPAUSE = 10010;

	/**
	 * VM连接
	 */
	public static final int TESTVM_ERROR = 402;
	/**
	 * Like the auth-info codes at 300–302, the VM check counts begin, ok, error upward from its
	 * base, so 402 is the failure even though it is declared first.
	 */
	public static final int TESTVM_BEGIN = 400;
	public static final int TESTVM_OK = 401;
	
	/**
	 *    音视频连接
	 */
	public static final int AUDIO_CONNECT_OK = 100;
	/**
	 * Audio, video and app connection groups share offsets from their base: +0 connected, +1
	 * error, +2 reconnecting, +4 disconnected, so 104 is the audio disconnect and 204 the video
	 * one.
	 */
	public static final int AUDIO_CONNECT_ERR = 101;
	public static final int AUDIO_RECONNECT = 102;
	public static final int AUDIO_DISCONNECT = 104;

	/**
	 *    音视频连接
	 */
	public static final int VIDEO_CONNECT_OK = 200;
	public static final int VIDEO_CONNECT_ERR = 201;
	public static final int VIDEO_RECONNECT = 202;
	public static final int VIDEO_DISCONNECT = 204;
	
	/**
	 * 网络连接
	 */
	public static final int NET_OK = 200001;
	public static final int NET_ERROR = 200000;

	/**
	 * app连接
	 */
	public static final int APPS_CONNECT_OK = 10;
	public static final int APPS_CONNECT_ERR = 11;
	public static final int APPS_RECONNECT = 12;
	public static final int APPS_DISCONNECT = 14;
	public static final int APPS_NO_CLIENTONLINE = 13;
	public static final int APPS_CONNECT_FATAL = 15;

	/**
	 * 发送信息的套接字
	 */
	public static final int SENDMESSAGESUCCESS = 0;
	/**
	 * SENDMESSAGESUCCESS, just above, reuses 0 from ALL_OK, so a single switch cannot use both as
	 * case labels; Java rejects the duplicate label at compile time.
	 */
	public static final int SENDMESSAGEFAIL = 1;

	public static final int GETAUTHINFO_BEGIN = 300;
	public static final int GETAUTHINFO_ERROR = 302;
	public static final int GETAUTHINFO_OK = 301;

	public static final int PARAMS_INVALID = 300000;

	/**
	 * auth init
	 */
	public static final int AUTH_ANALYSIS_FAILED = 900;

	public static final int AUTH_HTTP_ERR = 901;

	public static final int AUTH_TESTVM_EMPTY = 902;

	/**
	 * TESTVM_TIMEOUT belongs to the 900 auth-init band, not the 400 VM-check band.
	 */
	public static final int TESTVM_TIMEOUT = 903;

	// 播放部分

	public static final int PB_READ_END = 100016;

	public static final int PB_SEEK_ERROR = 100014;

	public static final int PB_READ_TIMEOUT = 100015;

	public static final int PB_DUPLICATE_LOGIN = 100012;

	/**
	 * Playback codes count up from PB_OK at 100000 and are declared out of order; every value from
	 * 100000 to 100021 except 100005 is already taken.
	 */
	public static final int PB_OK = 100000;

	public static final int PB_HTTP_ERR = 100001;
	public static final int PB_LOCALPATH_ERR = 100002;
	public static final int PB_JSON_ERR = 100003;
	public static final int PB_MODE_ERR = 100004;

	public static final int PB_FLVFILE_ERR = 100008;
	public static final int PB_LOADING_FILE = 100010;
	public static final int PB_LOADING_FILE_OK = 100011;

	public static final int PB_AUTH_ERR = 100006;
	public static final int PB_READFILE_ERR = 100009;
	public static final int PB_OPENFILE_ERR = 100007;

	public static final int PB_RESTART_ERROR = 100013;

	public static final int PLAYBACK_DATA_OPEN_FAIL = 100017;
	public static final int PLAYBACK_DATA_EMPTY_CONTENT = 100018;

	// 获取录播课文件的大小错误
	public static final int PLAYBACK_HTTP_FILE_GETSIZE_ERROR = 100019;

	// 下载录播课文件错误
	public static final int PLAYBACK_HTTP_FILE_DOWNLOAD_ERROR = 100020;
	// 录播课下载的大小跟实际的大小不一样
	public static final int PLAYBACK_HTTP_FILE_DOWNLOAD_SIZE_ERROR = 100021;

}
