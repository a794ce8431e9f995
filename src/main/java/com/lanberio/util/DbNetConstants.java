/*
 * Gives the network playback module its own set of service URLs, paths and filter strings,
 * pointing at the liveclass-net hosts rather than those in Constants. Most fields are final,
 * unlike in Constants; only IMAGE_URL_HEADER_1, RESOUCE_PPT_URL, PLAYBACK_URL and GlobalConfigure
 * can be reassigned. GlobalConfigure is a separate Configure instance, so DBYCrashHandler, which
 * reads Constants.GlobalConfigure, does not see it.
 */
package com.lanberio.util;

import android.os.Environment;

import com.lanberio.configure.Configure;

import java.io.File;

/**
 * Description: 网络录播模块 需要的网络(URL), 请求, 常量定义
 */
public class DbNetConstants {

    /**
     * Final String fields set from literals are compile-time constants, so other classes compile
     * the text in; changing one means recompiling every class that uses it.
     */
    public static final String AUTHINFOBASEURL = "https://api.liveclass-net.example/api/room/authinfo";
    public static final String AUTHINFOBASEURL_V4 = "https://api.liveclass-net.example/api/v4/room/authinfo";
    public static final String LOG_UPLOAD_URL = "http://log.liveclass-net.example/liveclass-client/sdk-android";
    public static final String CPP_STATUS_URL = "http://log.liveclass-net.example/liveclass-client/status";
    public static String IMAGE_URL_HEADER_1 = "http://static2.liveclass-net.example/slides_pic/";
    public static String RESOUCE_PPT_URL = "http://docs-source.liveclass-net.example/slides_pic";

    public static String PLAYBACK_URL = "http://playback2.liveclass-net.example/";

    public static final String LOG_SPLIT = "2f93ad880ce1f6d8";
    public static final String OPENCLASSURL1 = "https://api.liveclass-net.example/dcw/app/container";
    /**
     * Same host as OPENCLASSURL2 in Constants, and the only URL here not on a liveclass-net host.
     */
    public static final String OPENCLASSURL2 = "https://api.liveclass-cloud.example/dcw/app/container";
    public static final String DEVOPENCLASSURL1 = "http://api_dev.liveclass-net.example/dcw/app/container";
    public static final String DEVOPENCLASSURL2 = "http://api_dev.liveclass-net.example/test/dcw/iframe";

    public static final String ONLINEPLAYBACKURL = "https://api.liveclass-net.example/api/v3/room/enter?";
    public static final String RESOURCEANDROIDURL = "http://resource-android.liveclass-net.example/";
    public static final String DATA_CENTER_URL = "https://data-center.liveclass-net.example/";
    public static final String CLIENT_CONFIG = "https://api.liveclass-net.example/clientconf/";

    /**
     * Final but built from a method call, so unlike the literal constants it is evaluated when
     * this class loads.
     */
    public static final String LOGPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "liveclass" + File.separator;

    /**
     * 判断文件的路径，如果发生更新，及是不是本地有， 有就使用此文件，没有就下载
     */
    public static final String ONLINE_PLAY_BACK_LOGPATH_PRIVATE = File.separator + "liveclass_online_back"
            + File.separator;

    public static final String ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT = File.separator
            + "liveclass_online_back_temp" + File.separator;

    //下载所有的text
    public static final String ONLINE_PLAY_BACK_LAST_NAME = "playback.dat";

    // ======================过滤
    public static final String DBYTEST = "dbytest";
    public static final String WEFUC = "call.handler.";
    public static final String FUCFILTER = "clientSendToClient";
    public static final String STUDENT_OPEN_CAMERA = "call.handler.sendToClient";
    public static final String DOWNHAND = "call.handler.downHand";
    public static final String LOGFILE = "android_jni.log";

    //配置信息
    public static Configure GlobalConfigure = new Configure();
}
