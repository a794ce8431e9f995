/*
 * Bridges Java and the native live-class and playback engine. The native methods are the commands
 * the app issues, and the private and package-level methods that no Java code here calls are hooks
 * that pass native events on to registered callbacks. The two native libraries load when the class
 * initializes, and one instance is shared through a lazily created holder. The callbacks live in
 * static fields set through the instance setters: cb for the main event stream, webCallback and
 * webPlaybackCallback for web courseware, and adminCallback for admin messages. While its callback
 * is null, each hook either does nothing or returns a fixed fallback value.
 */
package com.lanberio.live;

import android.util.Log;

import com.lanberio.analysis.CppStatusLogUtils;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.AdminCallback;
import com.lanberio.callback.DBCallback;
import com.lanberio.callback.WebCallback;
import com.lanberio.callback.WebPlaybackCallback;
import com.lanberio.common.DBYHelper;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DBYSDK {

    public native String getCppVersion();

    public native void setVersion(String version, String productName);

    public native String getApiUid();

    public native String getUid();

    public native void setUsingUdp(boolean isUdp);

    public native void setisHardCode(boolean isUsing);

    public native void setUsingOpensslPlayer(boolean isUsingOpenssl);

    public native void setUsingOpensslRecord(boolean isUsingOpenssl);

    public native void setLogPath(String logPath, boolean isPatch);

    public native int initPartnerIdAndAppKey(String partnerId, String appKey);

    public native String getOnlineUserInfo();

    public native int getRoleByUid(String uid, boolean hasPermission);

    public native String getRoomId();

    public native void sendReceivedVideoReq(boolean needVideoOn);

    public native void sendCamReq(boolean needVideoOn);

    public native void sendMicReq(boolean needVideoOn);

    public native int sendTextMsg(String text);

    public native int sendMsgByJson(String uid, String jsonString);

    public native int startDBY(String uid, String roomId, String desc, int val, int val1);

    public native int startDBYCode(String classId, String classCode, int classCode1);

    public native int startDBYByAuthInfo(String authInfo, int classId);

    public native int startDBYURL(String url, int classCode);

    public native int startDBYPB(String classId, String roomCode, String uid, String partnerId, int servId, int number, int passwd, int size, int classCode);

    public native int startDBYPBBYCode(String classCode, String passwd, String uid, int classCode1, int classCode2, int classCode3, int classCode4, int size);

    public native int startDBYPBAuthInfo(String authInfo, int classCode, int i, int number, String classCode1, int classCode2);

    public native int startDBYPBURL(String url, String sign, int classCode, int servId, int size, int classCode2);

    public native int stopDBY();

    public native int stopDBYPB();

    public native int onlineplaybackpause();

    public native int onlineplaybackplay();

    public native int seekTo(int positionMs);

    public native int sendanswerbroadcast(int number);// 回答广播抢答的接口

    @Deprecated
    public native void setPlayType(boolean isLocalUrl);

    public native void setOnlinePlaylocalPath(String path);

    public native int setPlaySpeed(float speed);

    public native int sendBroadcastEvent(String broadcastEvent);

    public native int sendStatusSet(String statusSet);

    public native int sendRetrieveStatus(String statusRetrieve);



    public native int raiseHand();

    public native void playBackSwitchToDev(int tag);

    public native void recordAudioData(byte[] audiodata, int len);

    public native void recordVideoData(byte[] videodata, int len, int w, int h, int rotation);

    public native void recordH264VideoData(byte[] videodata, int len, boolean isIframe);

    public native boolean requestCloseLocalAudioVideo(String uid);

    public native Object getUserInfoByUid(String uid, int role);// 用来页面调uid换role， 昵称， 头像的接口

    public native int recoveryApi();

    public native int pauseApi();

    public native int pausePBApi();

    public native int recoveryPBApi();

    public native void transformLocalVideo(byte[] data, int width, int high, int rotation, int format);// 改变分辨率的c函数接口

    public native void switchToDev(int tag);//老师上麦后切换设备

    public native void publicDrawLineMsg(float[] drawData, int pageId);// 给老师和学生使用

    public native void publicLineCleanMsg();

    public native void switchDomain(boolean isZhiyin);

    public native void switchProtocol(boolean isUdp);

    public native long getBeginTime();

    public native long getEndTime();

    private static final String TAG = Constants.DBYTEST;
    static {
        // dbyAudioUtil is loaded before DBYSdk, and if it fails the second is not attempted.
        // Failure is only logged, so the class still initializes and a native method whose library
        // is absent throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("dbyAudioUtil");
            System.loadLibrary("DBYSdk");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "static initializer: UnsatisfiedLinkError");
            e.printStackTrace();
        }

    }

    /**
     * Static even though assigned through the instance setters, so each registration replaces the
     * previous one process-wide, and setting null turns the matching hooks into no-ops.
     */
    private static DBCallback cb;
    private static AdminCallback adminCallback;
    private static WebCallback webCallback;
    private static WebPlaybackCallback webPlaybackCallback;


    /**
     * Stored for the app to set and read back; nothing else in this class reads it.
     */
    private String joinRoomType;
    public String getJoinRoomType() {
        return joinRoomType;
    }

    public void setJoinRoomType(String joinRoomType) {
        this.joinRoomType = joinRoomType;
    }


    /**
     * Accumulates stroke fields across presentationDrawLine calls until one arrives with isEnd.
     * Because the map is public and static, anything written to it between chunks becomes part of
     * the pending stroke.
     */
    public static HashMap<String, String> tempLineInfo = new HashMap<String, String>();

    private DBYSDK() {
    }

    public static DBYSDK getInstance() {
        return SDKLoaderHolder.instance;
    }

    public void setCallback(DBCallback cb) {    //实例化回调
        this.cb = cb;
    }
    public void setWebCallback(WebCallback webCallback) {//资料swf ppt实例化回调
        this.webCallback = webCallback;
    }
    public void setWebPlaybackCallback(WebPlaybackCallback webPlaybackCallback) {//资料swf ppt实例化回调
        this.webPlaybackCallback = webPlaybackCallback;
    }

    public void setAdminCallback(AdminCallback admincb) {    //实例化管理员回调
        this.adminCallback = admincb;
    }

    /**
     * logTimeLast starts at 0, so the first statusLogCallback always sends, since the current time
     * is far more than 2000 ms past the epoch.
     */
    private long logTimeLast = 0;
    private long avCTimeLast = 0;

    public  void  statusLogCallback(String log){
        long timetemp = System.currentTimeMillis();
        // The timestamp moves only when a log is sent, so at most one log goes out per 2000 ms;
        // calls at t, t+1500 and t+3000 send the first and the last.
        if (timetemp - logTimeLast > 2000) {// 报状态信息时候才发送报文给 分析间隔两秒
            CppStatusLogUtils.sendLog2Server(log);
            logTimeLast = timetemp;
        }
    }


    private static class SDKLoaderHolder {
        /**
         * Created once, on the first getInstance call, under the JVM's class-initialization
         * locking, so concurrent first calls still get a single instance.
         */
        private static DBYSDK instance = new DBYSDK();
    }

    /**
     * 聊天相关类
     */
    private void showChatMessageUserNamebyte(ArrayList<HashMap<String, byte[]>> messagelist, boolean isClear) {
        if (cb != null) {
            cb.showMessage(messagelist, isClear);
        }
    }



    /////////////////////////////pptDrawline//////////////////////////
    private void presentationDrawLine(HashMap<String, String> plineInfo, boolean isEnd) {
        // Each pair is copied into tempLineInfo, so a later chunk overwrites an earlier value for
        // the same key: chunks {a=1} and then {a=2, b=3} with isEnd deliver {a=2, b=3}.
        Set<String> key = plineInfo.keySet();
        for (Iterator it = key.iterator(); it.hasNext(); ) {
            String s = (String) it.next();
            tempLineInfo.put(s, plineInfo.get(s));
        }
        if (isEnd) {
            if (cb != null) {
                Log.d(TAG, "presentationDrawLine: plininfo");
                cb.drawLine(tempLineInfo);
            }
            // Cleared even when cb is null, so a finished stroke never carries into the next one.
            tempLineInfo.clear();
        }

    }

    /////////////////////////////pptDrawline//////////////////////////

    private void presentationSlideScroll(double data) {
        if (cb != null) {
            cb.presentationSlideScroll(data);
        }
    }


    private void presentationClean() {//擦除
        if (cb != null) {
            cb.presentationClean();
        }
    }

    private void presentationOff() { //关闭
        if (cb != null) {
            cb.presentationOff();
        }
    }

    private void presentationSlideChanged(int pageid) {
        if (cb != null) {
            cb.pptSlideChange(pageid);
        }
    }


    private void presentationDrawText(byte[] text, int x, int y, int width, int height, boolean isBeginDraw) {
        if (cb != null) {
            String desc = null;
            try {
                // UTF-8 is a charset every JVM must support, so the catch is not expected to run.
                // The anchor is shifted 5 to the right and moved to the bottom edge, e.g. x=10,
                // y=20, height=30 gives (15, 50); width and isBeginDraw are not used.
                desc = new String(text, "utf-8");

                cb.drawText(new DrawTextBean(x + 5, y + height, desc));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Returns the callback's value, or the fixed string self_pcm_record when none is registered;
     * initVideoRecord does the same with self_record.
     */
    private String initRecordPcm() {
        if (cb != null) {
            return cb.initRecordPcm();
        }
        return "self_pcm_record";
    }
    private void statusCodeCallBack(int status) {
        if (cb != null) {
            cb.statusCode(status);
        }
    }

    private void statusCodeCallBack(int status, String desc) {
        if (cb != null) {
            cb.statusCode(status, desc);
        }
    }

    private void clientkickOff() {
        if (cb != null) {
            cb.clientkickOff();
        }
    }

    /**
     * Returns the callback's player index, or -1 when no callback is registered; the name bytes
     * are not used.
     */
    private int initVideoPlay(String uid, byte[] name) {//video初始化渲染
        int sRet = -1;
        if (cb != null) {
            sRet = cb.initVideoPlay(uid);
        }
        return sRet;
    }

    private void destroyVideoPlayer(int index) {
        if (cb != null) {
            cb.destroyVideoPlayer(index);
        }
    }

    private void pushVideoData(int index, byte[] videodata, int len, int width, int high) {

    }

    private void pushVideoData(int index, ByteBuffer videodata, int len, int width, int high) {
        if (cb != null) {
            cb.pushVideoDatabuffer(index, videodata,len,width,high);
        }
    }
    /**
     * The planes are handed over in Y, V, U order, the same order the parameters arrive in, so the
     * callback must expect V before U.
     */
    private void pushLocalVideoData(int index, ByteBuffer videodataY,ByteBuffer videodataV,ByteBuffer videodataU, int len, int width, int high) {
        if (cb != null) {
            cb.pushLocalVideoDatabuffer(index, videodataY, videodataV,videodataU, len, width, high);
        }
    }


    private void pushVideoData(int index, ByteBuffer videodataY,ByteBuffer videodataV, ByteBuffer videodataU, int len, int width, int high) {
        if (cb != null) {
            cb.pushVideoDatabuffer(index, videodataY, videodataV,videodataU, len, width, high);
        }
    }

    /**
     * Without a callback this returns -1, the same failure value initVideoPlay uses, whereas
     * pushPcmData returns 0 in that case.
     */
    private int initAudioPcm(String uid) {
        int index = 0;
        if (cb != null) {
            index = cb.initAudioPcm(uid);
        } else {
            index = -1;
        }
        return index;
    }

    private void destroyPcmPlayer(int index) {
        if (cb != null) {
            cb.destroyPcmPlayer(index);
        }
    }

    private int pushPcmData(int index, byte[] audiodata, int size) {
        int status = 0;
        if (cb != null) {
            status = cb.pushPcmData(index, audiodata, size);
        }
        return status;
    }

    private String initVideoRecord() {
        if (cb != null) {
            return cb.initVideoRecord();
        }
        return "self_record";
    }

    public void studentShouldOpenVideoCallback(String uid) {
        if (cb != null) {
            cb.requestStudentOpenCamera(uid);
        }
    }

    private void TeacherStatus(boolean statesBoolean, byte[] bytesteacher) {
        if (cb != null) {
            String name = null;
            try {
                // The name is decoded as UTF-8 before teacherStatus is called, so a decoding
                // failure would skip the callback entirely; clientOnLine follows the same pattern.
                name = new String(bytesteacher, "utf-8");
                cb.teacherStatus(statesBoolean, name);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }
    }

    private void OnlineUserCount(int unSignedInt) {
        if (cb != null) {
            cb.onlineUsers(unSignedInt);
        }
    }

    private void clientCanChat(boolean canChat) {
        if (cb != null) {
            cb.clientCanChat(canChat);
        }
    }


    /**
     * Even the web path requires cb. With webCallback set, the native PPT view is never
     * initialised, and a null url means nothing is loaded at all. Only slideCount and pageId reach
     * initPPT, and puidId is unused.
     */
    private void initPresentation(String presentationName, int slideCount, int pageId, int puidId, String url, String addtion) {


        if (cb != null) {
            if (webCallback != null) {//webcallback不为null 说明是打开了ppt web实现
                if(url != null){//地址不为null 加载
                    webCallback.loadslideurl(presentationName, url, addtion);
                }

            }else {//原生实现
                cb.initPPT(presentationName, slideCount, pageId);
            }
        }

    }

    private void clientBroadcast(HashMap<String, String> broadCastMap) {
        if (cb != null) {
            cb.clientBroadcast(broadCastMap);
        }
    }

    private void initRoomActivityPolicy(HashMap<String, String> roomActivity) {
        if (cb != null) {
            cb.initRoomActivityPolicy(roomActivity);
        }
    }

    /**
     * Has package access rather than private, like clientOffLine and the playback time hooks
     * below, but forwards the same way.
     */
    void clientOnLine(String uid, byte[] name,int role) {
        if (cb != null) {
            String desc = null;
            try {
                desc = new String(name, "utf-8");
                cb.clientOnline(uid, desc, role);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


    }

    void clientOffLine(String uid) {
        if (cb != null) {
            cb.clientOffline(uid);
        }

    }

    private void destroyVideoRecord() {
        if (cb != null) {
            cb.destoryVideoRecord();
        }
    }
    private void destroyRecordPcm() {
        if (cb != null) {
            cb.destroyRecordPcm();
        }
    }

    private void setclientDownHand(String uid) {
        if (cb != null) {
            cb.clientDownHand(uid);
        }
    }


    void totalTimeCallBack(long time){
        if (cb != null) {
            cb.totalTimeCallBack(time);
        }
    }
    void durationCallBack(long time){
        if (cb != null) {
            cb.durationCallBack(time);
        }
    }


    void startTimestampCallBack(long time){
        if (cb != null) {
            cb.startTimestampCallBack(time);
        }
    }


    void playEndCallBack(){
        if (cb != null) {
            cb.playEndCallBack();
        }
    }



///////////////sdk 对app 暴露的方法

    public int getUsingMemory(){
        return DBYHelper.getInstance().getMemUsed();
    }

    public String  getDevInfo(){
        return CommonUtils.getDevInfo();
    }

    private void initH264VideoRecord(){
        if(cb!=null){

        }
    }
    public void avCaton(String type,String desc,double staI){
    }
    /**
     * Chooses the web playback loader when webPlaybackCallback is set and the native PPT view
     * otherwise; either path requires cb, and puid is not used.
     */
    private void initPlaybackPresentation(String pptname,int slidecount,int slideindex,int puid,String url){
        if(cb != null){
            if (webPlaybackCallback != null) {//webcallback不为null 说明是打开了ppt web实现
                webPlaybackCallback.loadSildUrl(pptname, url);

            }else {//原生实现
                cb.initPPT(pptname, slidecount, slideindex);
            }
        }
    }
//cpp 方法
private void showPrettyLog(String levelall,String  messageall){
    // Always logs at error level through LogUtils.e, whatever levelall says: level 2 and message x
    // give the text TYPE : c底层 level: 2,msg : x.
    StringBuilder temp =new StringBuilder();
    temp.append("TYPE : c底层").append(" level: ").append(levelall).append(",msg : ").append(messageall);
    LogUtils.e(temp.toString());
}
    /**
     * This and the next two hooks do nothing while webCallback is unset.
     */
    private void clientStatusSet(String jsonStringUid) {
        if (webCallback != null) {
            webCallback.sendclientStatusSet(jsonStringUid);
        }
    }
    private void clientBroadcastEvent(String arg) {
        if (webCallback != null) {
            webCallback.sendclientBroadcastEvent(arg);
        }
    }
    private void clientRetrieveStatus(String arg) {
        if (webCallback != null) {
            webCallback.sendclientRetrieveStatus(arg);
        }
    }


    /**
     * This forwarder and initClientStatusSet use only webPlaybackCallback and ignore cb.
     */
    public void coursewareSeek(String pageId) {
        if (webPlaybackCallback != null) {
           webPlaybackCallback.coursewareSeek(pageId);
        }
    }

    public void initClientStatusSet(String string) {
        if (webPlaybackCallback != null) {
            webPlaybackCallback.initClientStatusSet(string);
        }
    }

    public void unregisteredFunCallBack(String key, String message) {

        // The admin callback sees only messages whose key equals Constants.FUCFILTER. The
        // comparison starts from the constant, so a null key is not dereferenced.
        if(adminCallback != null&&Constants.FUCFILTER.equals(key)){
            adminCallback.showAdminMessage(key,message);
        }

        // When set, webCallback receives every key, including the one already sent to the admin
        // callback.
        if (webCallback != null) {//webcallback不为null
            webCallback.sendWebMessage(key, message);
        }
    }

}
