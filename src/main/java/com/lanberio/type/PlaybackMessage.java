/*
 * Defines int codes that name playback events and commands. The class has no methods or state, so
 * callers compare a received code against these fields, typically in a switch. Codes starting with
 * SDK_, plus UI_2_SDK_PAUSE_API and LOG_RECORD_INITVIDEO, sit between 0x1000 and 0x1180, and the
 * rest fall between 0x100 and 0x190, so the two groups never overlap. Several names repeat ones in
 * LiveMessage, such as VIDEO_FRAME or SEEK_START, but with other values (0x116 here, 0x14 there),
 * so a code must be read against the class that produced it.
 */
package com.lanberio.type;

public class PlaybackMessage {
	
	
	
	/**
	 * The leading zeros change nothing: 0x00001000 is 4096, and SDK_CHANGE_SPEED's 0x00001110 is
	 * 4368, far from TYPE_DRAW's 0x110, which is 272.
	 */
	public final static int SDK_DOWN_LOAD_DAT2START = 0x00001000;
	public final static int SDK_CHANGE_SPEED = 0x00001110;
	public final static int SDK_SEEK = 0x00001100;
	public final static int LOG_RECORD_INITVIDEO = 0x00001170; 
	public final static int SDK_PAUSE = 0x00001175;
	public final static int UI_2_SDK_PAUSE_API = 0x00001125;
	public final static int SDK_START= 0x00001120;
	public final static int  SDK_STOP= 0x00001122;
	public static final int SDK_RECOVERPBAPI  = 0x00001123;
	public final static int SDK_RESTART = 0x00001105;
	public final static int SDK_RECOVER = 0x00001180;

	
	public static final int REFRESH_CHAT_LIST = 0x130;

	public final static int PLAY_PAUSE = 0x131;
		
	public final static int TYPE_SCROLL = 0x132;
	
	public final static int START_PARSE_EVENT = 0x133;

	public final static int ON_SEEK_EVENT = 0x134;
	

	// 一些失败的信息
	public final static int LOAD_FILE_END = 0x135;
	//某些情况需要重启动
	public final static int CHANGE_ROUNTE_INDEX_RESTART = 0x137; 
	
	public final static int SEEK_NO_PPT = 0x136; // 用它来判断什么时候 给seek

	public final static int PARSE_EVENT_OK = 0x113;
	public final static int PARSE_EVENT_FAIL = 0x114;
	public final static int TYPE_EVENT_ERROR = 0x115;
	
	/**
	 * ALL_OK here is 0x100 (256), unlike StatusCode.ALL_OK, which is 0.
	 */
	public final static int ALL_OK=0x100;
	
	// 视频数据
	public final static int VIDEO_FRAME = 0x116;
	
	
	public final static int KICK_OFF = 0x117;
	
	public final static int CLIENT_STATUS = 0x118;
	
	public final static int SEEK_START = 0x119;
	
	public final static int TYPE_DRAW_TEXT_LIST = 0x108;
	public final static int TYPE_DRAW_LINE_LIST = 0x109;
	
	public final static int TYPE_LOADING = 0x105;
	public final static int TYPE_LOAD_FINISH = 0x106;
	public final static int TYPE_PLAY_FINISH = 0x107;

	public final static int TYPE_PPT_CHANGE = 0x104;
	
	public final static int TYPE_PLAY_TIME = 0x101;
	
	public final static int TYPE_DRAW_CLEAN = 0x102;
	
	public static final int TYPE_DRAW = 0x110;
	public static final int TYPE_DRAW_LINE = 0x111;
	public static final int TYPE_DRAW_TEXT = 0x112;

	public static final int TYPE_SLIDE_CHANGE = 0x103;

	
	public static final int SEEK_END = 0x120;
	
	public final static int CURRENT_TIME = 0x121;
	
	public final static int TOTAL_TIME = 0x122;
	
	public final static int CDN_CHANGED=0x126;
	public final static int CDN_RETRY=0x125;
	public final static int PPT_SCROLL=0x123;
	public final static int IMAGE_LOAD_FAIL = 0x124;
	public final static int LOAD_IMAGE_RETRY=0x127;
	public final static int HIDE_VIDEO_FRAME=0x128;
	public final static int SEEK_ERROR = 0x129;

	/**
	 * 录播课学生上麦标识
	 */
	public static final int START_STUDENT_VIDEO = 0X160;
	//关闭视频
	public static final int  STOPDBY_RESULT = 0X190;
	/**
	 * sdk隐藏上麦学生 录音事件标识
	 */
	public static final  int STUDENT_VIDEO_HIDE=0X170;
	/**
	 * sdk显示上麦学生录音事件标识
	 */
	public static final int STUDENT_VIDEO_SHOW=0X171;
}
