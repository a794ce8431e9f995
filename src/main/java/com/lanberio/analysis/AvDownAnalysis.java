/*
 * Collects playback analytics in one shared instance and sends them as JSON events to the
 * AnalysisCollectUtils collector set through setAnalysisCollectUtils; nothing is sent while that
 * collector is null. Stutter is tracked per uid: a down value below 1.0 stores a start time, and a
 * later value of 1.0 or more reports the elapsed milliseconds. Media load timing is a two-step
 * sequence: setmediaLoadTimeTemp stamps the request time, records the session and bumps a per-kind
 * counter, then sendMediaTime reports the first arrival for a recorded session. release empties
 * the maps and drops the collector, but the counters, timestamps and flags keep their values.
 */
package com.lanberio.analysis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

//卡顿分析
public class AvDownAnalysis {
    private static final int MEDIALOADTIME = 0x000;
    private static final int MEDIALOADFAILED = 0x001;

    /**
     * Stutter start times in epoch milliseconds keyed by uid; an entry lives from a below-1.0 call
     * until its end is reported.
     */
    private Map<String, Long> map = new ConcurrentHashMap<>();
    private AnalysisCollectUtils mAnalysisCollectUtils;
    private long audioloadTime = 0;
    /**
     * Starts at -1 so the first setmediaLoadTimeTemp call numbers the audio request 0; the video
     * counter works the same way.
     */
    private int audioloadCount = -1;
    private long videoloadTime = 0;
    private int videoloadCount = -1;
    /**
     * Sessions recorded per connection id; sendMediaTime only checks whether a session appears
     * among the values, not under which id.
     */
    private Map<String, Integer> audioMap = new ConcurrentHashMap<>();
    private Map<String, Integer> videoMap = new ConcurrentHashMap<>();
    /**
     * Set once a load time is reported and cleared by each setmediaLoadTimeTemp, so each request
     * stamp yields at most one report.
     */
    private boolean isaudioFirst;
    private boolean isVideoFirst;


    public void release() {
        if (map != null) {
            map.clear();
        }
        if (audioMap !=null){
            audioMap.clear();
        }
        if (videoMap != null){
            videoMap.clear();
        }

        if (mAnalysisCollectUtils!= null){
            mAnalysisCollectUtils = null;
        }

    }

    /**
     * The holder class defers creating the shared instance until getInstance first touches it,
     * relying on JVM class initialisation.
     */
    private static class AVDownAnalysisHolder {
        private static AvDownAnalysis instance = new AvDownAnalysis();
    }

    public static AvDownAnalysis getInstance() {
        return AVDownAnalysisHolder.instance;
    }

    public void setAnalysisCollectUtils(AnalysisCollectUtils analysisCollectUtils) {
        this.mAnalysisCollectUtils = analysisCollectUtils;
    }

    //发送卡顿事件
    public void sendStutterEvent(String uid, String codeType, double down) {
        if (codeType == null || "".equals(codeType)) {
            return;
        }
        // Below 1.0 marks a stutter start; a repeated start for the same uid overwrites the stored
        // time.
        if (down < 1.0) {
            //卡顿开始发送数据
            JSONObject obj = new JSONObject();
            map.put(uid, System.currentTimeMillis());
            try {
                obj.put("currentTime", System.currentTimeMillis());

                if (mAnalysisCollectUtils != null) {
                    mAnalysisCollectUtils.sendStutterEvent(MEDIALOADTIME, MEDIALOADFAILED, obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //卡顿结束,发送卡顿时长
            Long aLong = map.get(uid);
            if (aLong != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("currentTime", System.currentTimeMillis());
                    // Elapsed stutter time in milliseconds, e.g. a start stored at 1000 and an end
                    // at 1750 gives 750.
                    int useTime = (int) (System.currentTimeMillis() - aLong);
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.sendStutterEvent(MEDIALOADFAILED, useTime, obj);
                        // The entry is removed only when an event was sent, so with no collector
                        // the start time stays and a later end call measures from it.
                        map.remove(uid);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //发送媒体加载失败事件
    public void sendMediaLoadFailed(String serverurl, int useTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("server", serverurl);
            json.put("resource", "no");
            json.put("mediatype", "audio");
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.sendMediaLoadEvent(MEDIALOADFAILED, useTime, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //标定开始请求的时间点
    public void setmediaLoadTimeTemp(boolean isAudio, String connId, int session) {
        if (isAudio) {
            audioloadTime = System.currentTimeMillis();
            audioMap.put(connId, session);
            audioloadCount++;
            isaudioFirst = false;
        } else {
            videoloadTime = System.currentTimeMillis();
            videoMap.put(connId, session);
            videoloadCount++;
            isVideoFirst = false;
        }

    }

    //节点到达的时间
    public void sendMediaTime(boolean isAudio, String serverurl, int session) {
        int useTime = 0;
        if (isAudio) {
            if (audioMap != null) {
                // Only the first arrival after a stamp counts: with audioloadTime 5000 and arrival
                // at 5320, 320 ms is sent with the current counter, then the flag blocks repeats.
                if (audioMap.containsValue(session) && !isaudioFirst) {
                    useTime = (int) (System.currentTimeMillis() - audioloadTime);
                    sendMediaLoadTime(serverurl, audioloadCount, useTime, "audio");
                    isaudioFirst = true;
                }
            }

        } else {
            if (videoMap != null) {
                if (videoMap.containsValue(session) && !isVideoFirst) {
                    useTime = (int) (System.currentTimeMillis() - videoloadTime);
                    sendMediaLoadTime(serverurl, videoloadCount, useTime, "video");
                    isVideoFirst = true;
                }
            }

        }
    }


    //发送media加载事件
    public void sendMediaLoadTime(String serverurl, int no, int useTime, String mediatype) {
        JSONObject json = new JSONObject();
        try {
            json.put("server", serverurl);
            json.put("resource", "no");
            json.put("mediatype", mediatype);
            json.put("no", no);
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.sendMediaLoadEvent(MEDIALOADTIME, useTime, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
