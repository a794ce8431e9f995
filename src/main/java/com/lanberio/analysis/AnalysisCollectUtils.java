/*
 * Collects playback-coverage and quality events for a live or replayed course and posts them as
 * JSON from a dedicated background thread. Player callbacks (seek, pause, resume, setCurrentTime)
 * record time ranges into a shared list under the instance lock. start() schedules a
 * self-repeating report, every 60 s for replay or 30 s for live. Each report snapshots the list,
 * converts it to absolute course times, posts it and removes the reported entries. Event methods
 * for status codes, document pages, stutter and media loading queue messages that the same thread
 * turns into single posts, and after stop() every further send is ignored.
 */
package com.lanberio.analysis;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lanberio.analysis.bean.TimeRange;
import com.lanberio.common.DBYHelper;
import com.lanberio.util.Constants;
import com.lanberio.util.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisCollectUtils {

    /**
     * Message codes routed through sendHandler; SendCallback dispatches on them, and the LIVE and
     * PLAYBACK codes also act as the periodic report timers.
     */
    private static final int LIVE = 222;
    private static final int PLAYBACK = 333;
    private static final int NATIVE_STATUS = 444;//状态码
    private static final int PPT_LOAD_FAIL = 555;//ppt 加载失败
    private static final int PPT_LOAD_TIME = 556;//ppt 加载耗时的时间
    private static final int AVSTUTTER_TIME = 665;//音视频卡顿时长
    private static final int AVSTUTTER = 666;//音视频卡顿
    private static final int MEDIALOAD_TIME = 667;//媒体加载时长
    private static final int MEDIALOADFAILED = 668;//媒体加载失败

    private static final String PPT_LOAD = "pptloadtime";
    private static final String PPT_FAIL = "pptfail";
    private String os = "android";
    private String platform = "native";
    private String client;
    private String clientVer;
    private String sysId;
    private String apiId;
    private String sid;
    private String roomId;
    private String courseType;
    private int role;
    private int live; //0回放, 1直播
    private long courseStartTime;//课程开始时间
    private long startTime;//采集开始时间

    private float playSpeed;
    /**
     * Ranges recorded since the last report. Each periodic report copies this list and then removes
     * the copied entries.
     */
    private volatile List<TimeRange> rangeList = new ArrayList<TimeRange>();
    private boolean isPause = false;
    /**
     * Zero means no seek has happened in the current playback report cycle, so the next seek first
     * records the continuous range that led up to it; each playback report resets it.
     */
    private int seekCount = 0;
    private SendCallback mCallback;


    private HandlerThread sendHandlerThread;//开启单独线程
    private Handler sendHandler;

    private long oldCurrentTime = 0;//记录上一个seek时间点 回放用
    private long currentTime = 0;//记录当前seek的时间点 回放用

    private long pauseCurrentTime = 0;//记录在线播放的时间点
    private long resumeCurrentTime = 0;
    private long courseLocalStartTime = 0;//课程本地开始时间 使用系统时间  在线播放用
    /**
     * Adding this to a local wall-clock time converts it to course time; e.g. course start
     * 1,000,000 and local start 5,000,000 give -4,000,000, so local time 5,010,000 becomes
     * 1,010,000.
     */
    private long mTimeDiff;//服务端开始时间 和本地开始时间的查 用来校准SEEK用
    /**
     * Rebuilt by initNormalProperty at the start of every post and only touched on the send
     * thread, so one report's fields never carry into the next.
     */
    private JSONObject mJsonObject;
    /**
     * Limits the live "continue" gap range added by doLiveAnalysis to one per report cycle;
     * sendLiveAnalysis resets it.
     */
    private int backCount = 0;
    /**
     * Counts live resumes and live reports together, so zero means neither has happened yet.
     */
    private volatile int first = 0;//判断播放未开始前就开始操作
    /**
     * Offset of the last live report's end from courseStartTime; in a cycle with no recorded
     * ranges each report advances it by 30 s.
     */
    private long liveTime = 0;

    private List<Long> puaseList = new ArrayList<>();//用来储存 在点IP回到直播的值

    private boolean shouldPause = false;//标记是否 暂停的操作

    /**
     * True from start() until the first live report, which keeps doLiveAnalysis from adding the
     * gap range before anything was reported.
     */
    private boolean isFirstSend = false;

    private final int STATUSCODE_DIFF_TIME = 1000;//状态码 延误1秒在上报
    private final int PlAY_DIFF_TIME = 60000;
    private final int LIVE_PlAY_DIFF_TIME = 30000;//直播时间盘点周期
    /**
     * Pending status payloads keyed by code, so a repeated code before its send replaces the
     * earlier text; guarded by its own monitor because callers and the send thread both use it.
     */
    private HashMap<Integer, String> mStatusCodeInfoMap = new HashMap<>();//存放状态码信息

    /**
     * Package-private; instances come from Builder. Records the collection start time, draws one
     * session id shared by all of this instance's posts, and starts the send thread at once, so
     * every instance must be stopped to end that thread.
     */
    AnalysisCollectUtils(String sysId, String apiId, String roomId, int role,
                         int live,
                         String courseType, long starttime) {
        this.sysId = sysId;
        this.apiId = apiId;
        this.roomId = roomId;
        this.role = role;
        this.live = live;
        this.courseType = courseType;
        this.os = "android";
        this.platform = "native";
        this.client = DBYHelper.packagename;//包名
        this.clientVer = DBYHelper.mVersionName;//此时为版本名字
        this.sid = UUIDUtils.getUUID();
        this.courseStartTime = starttime;
        this.startTime = System.currentTimeMillis();
        initHandlerThread();
    }

    /**
     * Fixes the local start used for mTimeDiff and schedules the first periodic report, which then
     * reschedules itself. A live value other than 0 or 1 schedules nothing.
     */
    public void start() {
        courseLocalStartTime = System.currentTimeMillis();
        mTimeDiff = courseStartTime - courseLocalStartTime;// 时间差值
        isFirstSend = true;//用来判断第一次播放 回放的时候 取消掉
        if (live == 1) {
            sendAnalysisMessageDelayed(LIVE, 0, 0, null, LIVE_PlAY_DIFF_TIME);
        } else if (live == 0) {
            sendAnalysisMessageDelayed(PLAYBACK, 0, 0, null, PlAY_DIFF_TIME);
        }
    }

    /**
     * Synchronized against the send thread's snapshot and removal of rangeList. Example from
     * oldCurrentTime 0: seeking from 10 s to 50 s adds continue(0,10) then seek(50,10); a later
     * seek from 60 s to 20 s adds only seek(20,60).
     */
    public synchronized void seek(long oldPosition, long newPosition) {
        if (0 == seekCount) {
            TimeRange range = new TimeRange(oldCurrentTime, oldPosition, "continue");//正常播放
            seekCount++;
            rangeList.add(range);
        }
        // This range stores where playback left before the seek as its end. At report time a
        // middle range ends at the next range's stored end, or at currentTime if it is last.
        TimeRange seekRange = new TimeRange(newPosition, oldPosition, "seek");//跳跃
        rangeList.add(seekRange);
    }

    public void setPlaySpeed(float speed) {
        playSpeed = speed;

    }

    /**
     * For live courses each resume appends ranges through doLiveAnalysis; for replay it only
     * clears the paused flag, which lets the next report be posted again.
     */
    public void resume() {//开始播放
        isPause = false;
        resumeCurrentTime = System.currentTimeMillis();
        if (live == 1) {

            doLiveAnalysis();
        }
    }

    /**
     * Each call schedules one status message 1 s later, and each message sends and removes one map
     * entry, so calls and posts pair up even when codes differ.
     */
    public void collectCodeStatusInfo(int code, String value) {
        if (mStatusCodeInfoMap != null) {
            synchronized (mStatusCodeInfoMap) {
                mStatusCodeInfoMap.put(code, value);
            }
            sendAnalysisMessageDelayed(NATIVE_STATUS, 0, 0, null, STATUSCODE_DIFF_TIME);
        }
    }

    /**
     * Holds the instance lock so it cannot interleave with a report's snapshot. Before anything
     * has happened it adds a seek range from course start to the last pause; after the first
     * report it adds, once per cycle, a continue range from the previous report's end to the last
     * pause. Every call then opens a seek range at the resume point with a zero end, which the
     * report fills in. Local times are shifted into course time by mTimeDiff.
     */
    private synchronized void doLiveAnalysis() {

        if (first == 0) {//判断是否是首次
            TimeRange timeRange = new TimeRange(courseStartTime, pauseCurrentTime + mTimeDiff, "seek");
            rangeList.add(timeRange);//第一次点播处理 IP 回到直播
            shouldPause = true;

        }
        if (!isFirstSend && first != 0 && backCount == 0) {//首次不发送
            TimeRange timeRange = new TimeRange(courseStartTime + liveTime, pauseCurrentTime + mTimeDiff, "continue");//处理点播处理跳转到直播的事件差
            backCount++;
            rangeList.add(timeRange);
            shouldPause = true;
        }
        TimeRange resumeRange = new TimeRange(resumeCurrentTime + mTimeDiff, 0, "seek");//播放直播点
        rangeList.add(resumeRange);//播放点
        first++;
    }

    /**
     * The pause time joins puaseList only once a live resume has set shouldPause; live reports use
     * these times to end middle ranges, and the next doLiveAnalysis reads pauseCurrentTime.
     */
    public void pause() {
        //首先定位IP时间
        isPause = true;
        pauseCurrentTime = System.currentTimeMillis();
        if (shouldPause) {
            puaseList.add(pauseCurrentTime);
        }
    }

    /**
     * Replay position used as the end of the last range in each playback report and as the start
     * of the next one.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * On API 18 and later quitSafely lets messages already due finish while later ones are
     * dropped; older versions drop them all. Clearing sendHandler makes sendAnalysisMessageDelayed
     * ignore every later send.
     */
    public void stop() {
        if (mCallback != null) {
            mCallback = null;
        }

        if (sendHandlerThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                sendHandlerThread.quitSafely();
            } else {
                sendHandlerThread.quit();
            }
            sendHandlerThread = null;
        }
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
            sendHandler = null;
        }
    }

    private void initHandlerThread() {
        sendHandlerThread = new HandlerThread("sendThread");
        sendHandlerThread.start();
        mCallback = new SendCallback();
        sendHandler = new Handler(sendHandlerThread.getLooper(), mCallback);
    }

    private void sendAnalysisMessage(int what, int arg1, int arg2, Object obj) {
        sendAnalysisMessageDelayed(what, arg1, arg2, obj, 0);
    }

    /**
     * Reads sendHandler once into a local so a concurrent stop() cannot null it between the check
     * and the send; a time of zero or less posts immediately.
     */
    private void sendAnalysisMessageDelayed(int what, int arg1, int arg2, Object obj, int time) {
        Handler handler = sendHandler;
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            if (time > 0) {

                handler.sendMessageDelayed(message, time);
            } else {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * @param docId
     * @param pageNumber
     * @param failCount  改变成失败的次数
     */
    public void sendPPTFail(String docId, String pageNumber, int failCount) {
        // pageNumber is parsed on the caller's thread, so null or non-numeric text throws
        // NumberFormatException there and nothing is queued.
        sendAnalysisMessage(PPT_LOAD_FAIL, failCount, Integer.valueOf(pageNumber), docId);
    }

    /**
     * @param docId      文档id
     * @param pageNumber 页数
     * @param paintTime  加载耗时
     */
    public void sendPPTLoadTime(String docId, String pageNumber, int paintTime) {
        sendAnalysisMessage(PPT_LOAD_TIME, paintTime, Integer.valueOf(pageNumber), docId);
    }

    public void sendStutterEvent(int type, int value, JSONObject info) {
        // Type 0 becomes a "stutter" event and any other type a "stuttertime" event; only value,
        // carried in arg2, and info reach the post.
        sendAnalysisMessage(type == 0 ? AVSTUTTER : AVSTUTTER_TIME, type, value, info);
    }

    public void sendMediaLoadEvent(int type, int value, JSONObject info) {
        // Type 0 reports "medialoadtime" and any other type reports "medialoadfailed".
        sendAnalysisMessage(type == 0 ? MEDIALOAD_TIME : MEDIALOADFAILED, 0, value, info);

    }

    /**
     * Handles every message on the send thread, so mJsonObject and inRangeList are only used
     * there. Returning false lets the Handler's own handleMessage run afterwards.
     */
    private class SendCallback implements Handler.Callback {
        public String url = Constants.DATA_CENTER_URL + "collect";
        /**
         * Reused snapshot buffer, cleared before each report.
         */
        List<TimeRange> inRangeList = new ArrayList<>();

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Report cases post and then reschedule themselves, which keeps the periodic loop
                // running until stop().
                case PLAYBACK:
                    sendPlaybackAnalysis();
                    sendAnalysisMessageDelayed(PLAYBACK, 0, 0, null, PlAY_DIFF_TIME);
                    break;
                case LIVE:
                    sendLiveAnalysis();
                    sendAnalysisMessageDelayed(LIVE, 0, 0, null, LIVE_PlAY_DIFF_TIME);
                    break;
                case NATIVE_STATUS:
                    sendNativeCodeStatus();
                    break;
                // The case label alone picks the name: this case always sends "stutter" and the
                // next "stuttertime".
                case AVSTUTTER:
                    sendAVstutter(AVSTUTTER == msg.what ? "stutter" : "stuttertime"
                            , msg.arg2, (JSONObject) msg.obj);
                    break;
                case AVSTUTTER_TIME:
                    sendAVstutter(AVSTUTTER == msg.what ? "stutter" : "stuttertime"
                            , msg.arg2, (JSONObject) msg.obj);
                    break;
                // Likewise this case always sends "medialoadtime" and the next "medialoadfailed".
                case MEDIALOAD_TIME:
                    sendAVstutter(MEDIALOAD_TIME == msg.what ? "medialoadtime" : "medialoadfailed"
                            , msg.arg2, (JSONObject) msg.obj);
                    break;
                case MEDIALOADFAILED:
                    sendAVstutter(MEDIALOAD_TIME == msg.what ? "medialoadtime" : "medialoadfailed"
                            , msg.arg2, (JSONObject) msg.obj);
                    break;
                case PPT_LOAD_FAIL:
                    send_PPTEvent(PPT_FAIL, msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case PPT_LOAD_TIME:
                    send_PPTEvent(PPT_LOAD, msg.arg1, msg.arg2, (String) msg.obj);
                    break;
            }
            return false;
        }

        /**
         * Posts one event to the collect-event endpoint: the common fields plus type, value and
         * the caller's info object; a JSON error skips the post.
         */
        private void sendAVstutter(String type, int value, JSONObject object) {
            if (!initNormalProperty()) return;
            String url = Constants.DATA_CENTER_URL + "collect-event";
            try {
                mJsonObject.put("type", type);
                mJsonObject.put("value", value);
                mJsonObject.put("info", object);

                OkhttpUtils.getInstance().postJson(url, mJsonObject.toString(),
                        new DefaultCallback());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * @param failCount  失败的次数或加载耗时
         * @param pageNumber 是第几页
         * @param docId      文档id
         */
        private void send_PPTEvent(String type, int failCount, int pageNumber, String docId) {
            // value holds the fail count or the load time depending on type, while the document id
            // and page go into a nested info object.
            if (!initNormalProperty()) return;
            try {

                String url = Constants.DATA_CENTER_URL + "collect-event";
                JSONObject object = new JSONObject();
                object.put("docId", docId);
                object.put("pageNumber", pageNumber);

                mJsonObject.put("type", type);
                mJsonObject.put("value", failCount);
                mJsonObject.put("info", object);

                OkhttpUtils.getInstance().postJson(url, mJsonObject.toString(),
                        new DefaultCallback());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        private void sendLiveAnalysis() {
            if (!initNormalProperty()) return;
            try {
                // Takes a snapshot so the copied entries can be removed after building the report.
                // It also resets the per-cycle live counters.
                synchronized (AnalysisCollectUtils.this) {
                    // Resetting under the lock ends the cycle for doLiveAnalysis: its gap range
                    // may be added again, and isFirstSend false enables it.
                    backCount = 0;
                    first++;
                    isFirstSend = false;//直播第一次没数据是正常的
                    inRangeList.clear();
                    inRangeList.addAll(rangeList);
                }

                if (inRangeList != null && inRangeList.size() > 0) {
                    JSONArray array = new JSONArray();
                    int size = inRangeList.size();
                    int pausecount = 0;
                    for (int i = 0; i <= size - 1; i++) {
                        JSONObject object = new JSONObject();
                        // The first range keeps its stored ends, the last ends at the current
                        // course time, and middle ranges end at successive pause times starting
                        // from the second recorded pause; a middle range with no pause left stays
                        // empty and is skipped.
                        if (i == 0) {//第一次

                            object.put("from", inRangeList.get(i).getFrom());
                            object.put("to", inRangeList.get(i).getTo());
                            object.put("type", inRangeList.get(i).getType());
                        } else if (i == size - 1) {//最后获取暂定时间
                            object.put("from", inRangeList.get(i).getFrom());
                            object.put("to", System.currentTimeMillis() + mTimeDiff);
                            object.put("type", inRangeList.get(i).getType());
                        } else if (puaseList.size() > 1 && pausecount < puaseList.size() - 1) {
                            object.put("from", inRangeList.get(i).getFrom());
                            object.put("to", puaseList.get(pausecount + 1));
                            object.put("type", inRangeList.get(i).getType());
                            pausecount++;
                        }
                        if (object.length() > 0) {
                            array.put(object);
                        }
                    }
                    // Remembers how far this report reached, e.g. now 1,050,000 in course time
                    // with courseStartTime 1,000,000 gives 50,000, used by the next empty cycle
                    // and the next gap range.
                    liveTime = System.currentTimeMillis() + mTimeDiff - courseStartTime;
                    mJsonObject.put("range", array);
                } else {
                    /**
                     * 直播中没有点播充票的模式
                     */
                    JSONObject object = new JSONObject();
                    // No ranges this cycle: report one 30 s block after the last end. From
                    // liveTime 0 it covers start to start+30,000 as "seek"; the next covers
                    // +30,000 to +60,000 as "continue".
                    object.put("from", courseStartTime + liveTime);//默认不是第一次
                    liveTime = liveTime + LIVE_PlAY_DIFF_TIME;

                    object.put("to", courseStartTime + liveTime);
                    object.put("type", liveTime <= LIVE_PlAY_DIFF_TIME ? "seek" : "continue");
                    JSONArray array = new JSONArray();
                    array.put(object);
                    mJsonObject.put("range", array);
                }
                // Pause times and the copied ranges are dropped even when paused, so paused
                // periods are never reported later.
                puaseList.clear();
                synchronized (AnalysisCollectUtils.this) {
                    // Removes only the snapshotted prefix; ranges appended while the report was
                    // built stay for the next cycle, since ranges are only ever appended at the
                    // end.
                    rangeList.subList(0, inRangeList.size()).clear();
                }

                // While paused the report is built and its ranges dropped, but nothing is posted.
                if (!isPause) {//播放中
                    OkhttpUtils.getInstance().
                            postJson(url, mJsonObject.toString(), new OkhttpUtils.ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {

                                }

                                @Override
                                public void onFail(Exception e) {

                                }
                            });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void sendPlaybackAnalysis() {
            if (!initNormalProperty()) return;
            try {
                synchronized (AnalysisCollectUtils.this) {
                    seekCount = 0;
                    inRangeList.clear();
                    inRangeList.addAll(rangeList);
                }
                // Stops pause() from recording pause times until a live resume sets the flag
                // again.
                shouldPause = false;

                // Only a positive, even count is expanded; any other count, including none, falls
                // back to one continue range from the last reported position to currentTime.
                // Example: [continue(0,10), seek(50,10)] with currentTime 70 gives course-start
                // offsets 0–10 and 50–70.
                if (inRangeList.size() > 0 && inRangeList.size() % 2 == 0) {
                    JSONArray array = new JSONArray();
                    int size = inRangeList.size();
                    for (int i = 0; i <= size - 1; i++) {
                        JSONObject object = new JSONObject();
                        // Stored values are playback positions, so each is offset by
                        // courseStartTime; continue ranges start where the previous range ended,
                        // or at the last reported position for the first one.
                        if (inRangeList.get(i).getType().equals("continue")) {
                            if (i == 0) {
                                object.put("from", courseStartTime + oldCurrentTime);
                            } else {
                                object.put("from", courseStartTime + inRangeList.get(i - 1).getTo());
                            }

                            object.put("to", courseStartTime + inRangeList.get(i).getTo());
                            object.put("type", inRangeList.get(i).getType());
                        } else {
                            if (i == size - 1) {
                                object.put("from", courseStartTime + inRangeList.get(i).getFrom());
                                object.put("to", courseStartTime + currentTime);
                                object.put("type", inRangeList.get(i).getType());
                            } else {
                                object.put("from", courseStartTime + inRangeList.get(i).getFrom());
                                // A middle seek range ends where playback left before the next seek.
                                object.put("to", courseStartTime + inRangeList.get(i + 1).getTo());
                                object.put("type", inRangeList.get(i).getType());
                            }
                        }
                        array.put(object);
                    }
                    mJsonObject.put("range", array);
                } else {
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("from", courseStartTime + oldCurrentTime);
                    object.put("to", courseStartTime + currentTime);
                    object.put("type", "continue");
                    array.put(object);
                    mJsonObject.put("range", array);

                }
                //记录上一次
                synchronized (AnalysisCollectUtils.this) {
                    rangeList.subList(0, inRangeList.size()).clear();
                }
                // The next report starts where this one ended, and the next seek again records its
                // lead-in continue range.
                oldCurrentTime = currentTime;
                seekCount = 0;
                if (!isPause) {//播放中
                    OkhttpUtils.getInstance().
                            postJson(url, mJsonObject.toString(), new OkhttpUtils.ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    Log.e("analysis", "onFail: " + o);
                                }

                                @Override
                                public void onFail(Exception e) {
                                    Log.e("analysis", "onFail: " + e.getLocalizedMessage());
                                }
                            });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts a fresh payload with the session-wide fields every post carries; a false result
         * makes the caller skip its post.
         */
        private boolean initNormalProperty() {
            mJsonObject = new JSONObject();
            try {

                mJsonObject.put("sessionId", sid);
                mJsonObject.put("systemId", sysId);
                mJsonObject.put("apiId", apiId);
                mJsonObject.put("roomId", roomId);
                mJsonObject.put("role", role);
                mJsonObject.put("live", live);
                mJsonObject.put("courseType", courseType);
                mJsonObject.put("os", os);
                mJsonObject.put("platform", platform);
                mJsonObject.put("client", client);
                mJsonObject.put("clientVer", clientVer);
                mJsonObject.put("startTime", startTime);
            } catch (Exception e) {

                return false;
            }
            return true;
        }

        private void sendNativeCodeStatus() {
            if (!initNormalProperty()) return;
            String url = Constants.DATA_CENTER_URL + "collect-event/error";
            boolean failed = false;
            try {
                synchronized (mStatusCodeInfoMap) {
                    // Sends one entry per message in HashMap order; an empty map or value text
                    // that is not a JSON object throws here and the post is skipped.
                    int key = mStatusCodeInfoMap.keySet().iterator().next();
                    JSONObject object = new JSONObject(mStatusCodeInfoMap.get(key));
                    mJsonObject.put("errorType", key + "");
                    mJsonObject.put("info", object);
                    mStatusCodeInfoMap.remove(key);
                }
            } catch (Exception e) {
                failed = true;
            }
            if (!failed) {
                OkhttpUtils.getInstance().postJson(url, mJsonObject.toString(),
                        new OkhttpUtils.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {

                            }

                            @Override
                            public void onFail(Exception e) {

                            }
                        });
            }
        }

        /**
         * Ignores both outcomes, so event posts are fire-and-forget.
         */
        private class DefaultCallback implements OkhttpUtils.ResultCallback {

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFail(Exception e) {

            }
        }
    }

    /**
     * Fields left unset reach the constructor as null or zero, and each build() starts a new send
     * thread.
     */
    public static class Builder {
        private String sysId;
        private String apiId;
        private String roomId;
        private int role;
        private int live; //0回放, 1直播
        private String courseType;
        private long courseStartTime;//课程开始时间

        public Builder() {

        }

        public Builder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public Builder setApiId(String apiId) {
            this.apiId = apiId;
            return this;
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setRole(int role) {
            this.role = role;
            return this;
        }

        public Builder setCourseType(String courseType) {
            this.courseType = courseType;
            return this;
        }

        public Builder setCourseStartTime(long starttime) {
            this.courseStartTime = starttime;
            return this;
        }

        /**
         * True stores 1 and false stores 0, which start() uses to choose the live or replay report
         * loop.
         */
        public Builder setLive(boolean plive) {
            if (plive) {
                live = 1;
            } else {
                live = 0;
            }
            return this;
        }

        public AnalysisCollectUtils build() {
            return new AnalysisCollectUtils(sysId, apiId, roomId, role, live, courseType, courseStartTime);
        }
    }
}
