/*
 * Holds service URLs, storage paths, filter strings and a shared configuration object as public
 * static fields. None are final, so any code can reassign them at runtime. Readers that copied a
 * value earlier keep the old one, as DBYCrashHandler does with LOG_UPLOAD_URL in its static
 * initialiser.
 */
package com.lanberio.util;

import android.os.Environment;

import com.lanberio.configure.Configure;

import java.io.File;

public class Constants {
	
	public static String AUTHINFOBASEURL = "https://api.liveclass.example/api/room/authinfo";
	public static String AUTHINFOBASEURL_V4 = "https://api.liveclass.example/api/v4/room/authinfo";
	public static String LOG_UPLOAD_URL = "http://log.liveclass.example/liveclass-client/sdk-android";
	public static String CPP_STATUS_URL = "http://log.liveclass.example/liveclass-client/status";
	
	public static String IMAGE_URL_HEADER_1 = "http://static2.liveclass.example/slides_pic/";
	public static String RESOUCE_PPT_URL = "http://docs-source.liveclass.example/slides_pic";
	
	public static String PLAYBACK_URL = "http://playback2.liveclass.example/";

	/**
	 * Separator written after each JSON crash record and used later to split the saved log back
	 * into records.
	 */
	public static String LOG_SPLIT = "2f93ad880ce1f6d8";
	public static String OPENCLASSURL1 = "https://api.liveclass.example/dcw/app/container";
	public static String OPENCLASSURL2 = "https://api.liveclass-cloud.example/dcw/app/container";
	public static String DEVOPENCLASSURL1="http://api_dev.liveclass.example/dcw/app/container";
	public static String DEVOPENCLASSURL2="http://api_dev.liveclass.example/test/dcw/iframe";
	
	/**
	 * Ends with a question mark so query parameters can be appended directly.
	 */
	public static String ONLINEPLAYBACKURL="https://api.liveclass.example/api/v3/room/enter?";
	public static String RESOURCEANDROIDURL="http://resource-android.liveclass.example/";
	public static String DATA_CENTER_URL = "https://data-center.liveclass.example/";
	public static String CLIENT_CONFIG = "https://api.liveclass.example/clientconf/";

	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static String LOGPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "liveclass" + File.separator;

	/**
	 * 判断文件的路径，如果发生更新，及是不是本地有， 有就使用此文件，没有就下载
	 */
	public static String  ONLINE_PLAY_BACK_LOGPATH_PRIVATE= File.separator + "liveclass_online_back"
			+ File.separator;
	
	/**
	 * These path fragments start and end with File.separator, so base plus fragment plus a file
	 * name such as ONLINE_PLAY_BACK_LAST_NAME needs no extra separators.
	 */
	public static String ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT = File.separator
			+ "liveclass_online_back_temp" + File.separator;
	/**
	 * 下载所有的text
	 */
	public  static String ONLINE_PLAY_BACK_LAST_NAME="playback.dat";
	// ======================过滤
	public static String DBYTEST = "dbytest";
	
	/**
	 * Shared prefix of STUDENT_OPEN_CAMERA and DOWNHAND.
	 */
	public static String WEFUC = "call.handler.";

	public static String FUCFILTER = "clientSendToClient";

	public static String STUDENT_OPEN_CAMERA = "call.handler.sendToClient";
		
	public static String DOWNHAND="call.handler.downHand";
	//配置信息
	public static Configure GlobalConfigure = new Configure();
	
	public static String LOGFILE = "android_jni.log";

}
