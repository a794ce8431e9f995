/*
 * Declares the callbacks through which the SDK reports classroom events to its host: whiteboard
 * strokes and text, teacher and user presence, chat messages, slide changes, room policy, raised
 * hands, decoded video frames and PCM audio. It also covers the setup and teardown of video and
 * audio players and recorders. Only signatures appear here, so the implementer and the caller
 * decide the thread and the order of calls.
 */
package com.lanberio.callback;

import com.lanberio.bean.DrawTextBean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public interface DBCallback {

    /**
     * 画笔的内容
     */
    void drawLine(HashMap<String,String> obj);
    /**
     * 文字内容
     */
    void drawText(DrawTextBean bean);
    /**
     * 老师状态
     */
    void teacherStatus(boolean status, String ownSlide);

    /**
     * 状态码回调  例如提示进入房间成功或失败
     */
    void statusCode(int code);
    /**
     * Overload of statusCode that carries a message string along with the code.
     */
    void statusCode(int code, String msg);

	void pptSlideChange(int slide);

	/**
	 * Each message arrives as a map from keys to raw byte arrays, and one call can carry several
	 * messages.
	 */
	void showMessage(ArrayList<HashMap<String,byte[]>> msg,boolean addHistory);
	void clientOnline(String useridtrim, String username,int rolevalue);
    void clientOffline(String username);
    /**
     * 推送本地数据buffer
     */
    void pushLocalVideoDatabuffer(int i, ByteBuffer yData, ByteBuffer uData,
            ByteBuffer vData, int width, int height, int stride);
    /**
     * Delivers one frame as three separate Y, U and V plane buffers, with width, height and
     * stride, tagged with index i.
     */
    void pushVideoDatabuffer(int i, ByteBuffer yData, ByteBuffer uData, ByteBuffer vData, int width, int height, int stride);
    /**
     * Same as the three-plane form, but all plane data comes in one buffer.
     */
    void pushVideoDatabuffer(int i, ByteBuffer nv21Buffer, int width, int height, int stride);

    /**
     * 推送 pcm 数据
     * @param data
     * @param length
     */
    int pushPcmData(int i, byte[] data, int length);
    /**
     * 初始化视频播放 返回值是第几个
     */
    int initVideoPlay(String path);
    /**
     * Takes an index of the kind initVideoPlay returns. destroyPcmPlayer pairs with initAudioPcm
     * in the same way.
     */
    void destroyVideoPlayer(int currentIndexOfVideo);
    /**
     * 初始化录制
     */
    String initVideoRecord();

    /**
     * 销毁录制
     */
    void destoryVideoRecord();
    /**
     * 初始化音频播放
     */
    int initAudioPcm(String path);
    void destroyPcmPlayer(int currentIndexOfAudio);
    /**
     * 初始化录制麦克风 录制输出给服务器
     */
    String initRecordPcm();
    void destroyRecordPcm();


    void totalTimeCallBack(long l);

    void startTimestampCallBack(long startTimestamp);
    void playEndCallBack();
    void durationCallBack(long duration);

    /**
     * 初始化 ppt 课件
     * @param url
     * @param slide
     * @param delay
     */
    void initPPT(String url,int slide,int delay);

    /**
     * 老师离线
     */
    void presentationOff();

    /**
     * 清除所有画
     */
    void presentationClean();
    /**
     *  老师在线的情况下 ppt 滑动
     * @param rate
     */
    void presentationSlideScroll(double rate);

    /**
     * 私聊模式的回调
     * @param roomActivityPolicyDictionary
     */
    void initRoomActivityPolicy(HashMap<String,String> roomActivityPolicyDictionary);
    /**
     * 收到广播 退出后 请退出房间
     * @param broadcastMsg
     */
    void clientBroadcast(HashMap<String,String> broadcastMsg);

    /**
     * 当前在线人数
     * @param onlineUserCount
     */
    void onlineUsers(int onlineUserCount);

    /**
     * 用户被踢了
     */
    void clientkickOff();
    /**true表示可以看见举手，false表示不可以看见举手**/
    void clientCanChat(boolean canchat);
    /**client被允许举手，将会先回调该方法**/
    void requestStudentOpenCamera(String ownSlide);

    void clientDownHand(String ownSlide);
}
