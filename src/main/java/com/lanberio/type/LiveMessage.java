package com.lanberio.type;

/**
 * Message type codes for the live class, passed around as plain ints. The numbering is sparse and
 * mixes decimal and hex, so check a new value against every existing one before adding it.
 */
public class LiveMessage {

	/**
	 * 错误消息</br>
	 * 错误码参考{@link com.lanberio.type.StatusCode}
	 */
	public static final int ERROR = 0;
	/**
	 *教师在线用户情况消息
	 *App Server -> App Client
	 */
	public static final int TEACHER_STATUS = 1;
	/**
	 *在线用户数量消息
	 *App Server -> App Client
	 */
	public static final int ONLINE_USER_COUNT = 2;
	/**
	 * 聊天消息（包括上课用户列表以及新消息）
	 * App Server -> App Client
	 */
	public static final int CHAT_MESSAGE = 3;
	/**
	 * 教室切换PPT启动消息
	 * App Client -> App Server
	 */
	public static final int INIT_PRESENTATION = 4;
	
	/**
	 * PPT画线消息
	 * App Client -> App Server
	 */
	
	public static final int PRESENTATION_DRAW_LINE = 5;
	
	/**
	 * 板书切换PPT
	 * App Client -> App Server
	 */
	public static final int PRESENTATION_SLIDE_CHANGED = 6;
	/**
	 * 清空板书
	 * App Client -> App Server
	 */
	public static final int PRESENTATION_CLEAN = 7;
    /**
     * 画字
     * APP Client -> App Server
     */
    public static final int PRESENTATION_DRAW_TEXT = 8;

	/**
	 * 事件 : 服务器每隔2分钟发一次，发送聊天内容
	 * App Server ->App Client
	 */
	public static final int CLIENT_STATUS = 9;
	
	/**
	 * 推流发送视频音频数据
	 * App Server -> App Client
	 */
	public static final int INIT_PUSH_VIDEO = 0x28;
	public static final int DESTROY_PUSH_VIDEO = 0x29;
	
	public static final int SU = 0x27;
	public static final int VOTE = 0x26;
	
	/**
	 * 问卷的通知需要经过 App Server -> App Client
	 * 但是后续的消息直接由 App Client -> WEB SERVER
	 */
	public static final int VOTE_START = 0x23;
	public static final int VOTE_END = 0x24;
	public static final int VOTE_CLOSE = 0x25;
	
	public static final int CDN_CHANGED = 0x22;
	public static final int CDN_RETRY = 0x21;
	
	
	public static final int PPT_SCROLL = 0x20;
	
	
	/**
	 * 老师讲课的出错信息
	 */
	public static final int IMAGE_LOAD_FAIL = 0x19;
	
	/**
	 * 后台动态修改notice ， 需要老师来重新加载图片
	 */
	public static final int LOAD_IMAGE_RETRY = 0x17;
	/**
	 * 隐藏教室视频窗口
	 */
	public static final int HIDE_VIDEO_FRAME = 0x16;
	/**
	 * 隐藏在线用户数量
	 */
	public static final int HIDE_ONLINE_USER_COUNT = 0x15;

	/**
	 * 视频数据
	 */
	public static final int VIDEO_FRAME = 0x14;
	
	/**
	 * 请求JS占用视频资源时，原来占用视频资源的学生主动下麦
	 */
	public static final int DESTROY_PUSH_AUDIO = 0x31;
	
	/**
	 * 停止推视频流成功的返回
	 */
	public static final int STOPDBY_RESULT = 0x32;
	
	/**
	 * Same value as STOPDBY_RESULT above. One switch cannot list both as case labels, and a
	 * receiver cannot tell them apart by value alone.
	 */
	public static final int TOTAL_TIME = 0x32;
	
	/**
	 * Shares 0x33 with REQUEST_STUDENT_CAMERA further down, so the same switch restriction applies
	 * to that pair.
	 */
	public static final int CURRENT_TIME = 0x33;
	
	public static final int INIT_PUSH_AUDIO = 0x30;
	
	
	
	public static final int SEEK_START = 0x37;
	public static final int SEEK_END = 0x38;
	public static final int SEEK_ERROR = 0x39;

	/**
	 * Task codes start at 4096 (0x1000). The message codes here top out at 0x97 (151), so the two
	 * groups cannot clash.
	 */
	public static final int TASK_THREAD_INIT_PUSH_AUDIO = 4096;//连麦任务
	public static final int TASK_THRAD_INIT_PUSH_VIDEO = 4097;//初始化视频任务
	public static final int TASK_THRAD_DESTROY_PUSH_VIDEO =4098;//关闭视频ID
	public static final int TASK_THRAD_DESTROY_PUSH_AUDIO=4099;//关闭音频
	
	public static final int PLAYER_FINISH=0x36;
	
	public static final int ANNOUNCE_MESSAGE=0x13;//公告
	
	public static final int CHAT_RATE_FREQ = 0x12;
	
	public static final int KICK_OFF = 0x11;
	
	//禁止发送文字
	public static final int ALL_MEMBER_CHAT_DENY = 0x18;
	
	
	public static final int SENDTEXTMESSAGE = 0x83;
	public static final int VOTEMESSAGE = 0x84;
	
	
	public static final int JSTARTDBY = 0x80;
	public static final int JSTOPDBY = 0x81;
	public static final int JSENDONLINE = 0x82;
	public static final int JPAUSE = 0x85;
	public static final int JRECOVY = 0x86;
	public static final int JSENDDRAWLINEMESSAGE = 0x87;
	public static final int JRAISEHAND = 0x88;
	public static final int JSENDMICREQ = 0x89;


	public static final int DOWNHAND = 0x45;
	
	public static final int ANSWERCODE = 0x46;
	
	public static final int SENDMESSAGES = 0x47;
	
	public static final int FAILE_CAMERA = 0x48;
	
	public static final int FAILE_MIC = 0x49;
	
	
	
	public static final int EXCHANGE_STUDENT_PREVIEW = 0x60;
	//重新获取资源
	public static final int REFRESH_CHAT_LIST = 0x40;
	
	public static final int TEACHERONLINE = 0x41;
	
	public static final int RAISEHANDRESULT = 0x44;
	
	//老师反馈学生的求摄像信息，和DOWNHAND是反逆
	public static final int REQUEST_STUDENT_CAMERA = 0x33;
	
	//关闭音频视频消息
	public static final int CLOSE_AUDIO_VIDEO = 0x94;
	public static final int CLOSE_AUDIO_VIDEO_RESULT=0x95;//这个相反
	
	//禁止成员发送文字信息
	public static final int MEMBER_CHAT_DENY = 0x90;
	public static final int GETSLIDEURL = 0x42;
	public static final int GETCLENTSET = 0x43;
	public static final int OPEN_VIDEO_REC = 0x91;
	/**
	 * 打开视频回花
	 */
	public static final int OPEN_MY_CAMERA= 0X92;
	/**
	 * 清空举手列表
	 */

	public static final int CLEAN_HAND_LIST=0x93;

	/**
	 * With this line, 0x90 through 0x97 are all in use. The next free code in this run is 0x98.
	 */
	public static final int START_DBY_RESULT = 0x96;
	public static final int START_VIDEO_CHECK_THREAD = 0x97;
	

	
}
