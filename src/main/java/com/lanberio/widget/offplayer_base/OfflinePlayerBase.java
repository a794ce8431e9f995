/*
 * Plays back a recorded class. It fetches the play info and its time-ordered JSON events, plays
 * the main audio or video through a media player proxy, and replays the events in step with the
 * player position. Parsing and seek recovery run on a private HandlerThread, and a single-thread
 * executor runs the EventThread polling loop. Results reach subclasses as messages on mhandler,
 * which forwards them to handleMessageOnUIThread. The order is: play() queues parsing,
 * PARSE_EVENT_OK carries the media URL to the UI side, onParseEventOk creates the player, and its
 * prepared callback runs onPreareState, which starts the loop. A second player shows timed student
 * videos.
 */
package com.lanberio.widget.offplayer_base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.PlayInfoBean;
import com.lanberio.bean.VideoBean;
import com.lanberio.callback.MediaPlayerListener;
import com.lanberio.callback.OfflinePlaybackMessageCallback;
import com.lanberio.callback.VideoCallback;
import com.lanberio.presenter.OfflinePlaybackPresenter;
import com.lanberio.type.PlaybackMessage;
import com.lanberio.type.StatusCode;
import com.lanberio.third.mediaplayer.MediaPlayer;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.LanbeRioClient;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.JsonUtils;
import com.lanberio.widget.OfflinePlayerView;
import com.lanberio.widget.offplayer_base.MediaPlayerFactory.MediaPlayerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回放播放器的基类
 */
public abstract class OfflinePlayerBase implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = OfflinePlayerBase.class.getSimpleName();

    /**
     * Main player, created in init as a MediaPlayerProxy and never set to null here; destroy only
     * releases it.
     */
    private MediaPlayerListener mediaPlayerListener;
    /**
     * Player for the current student clip; null whenever no clip is active, and every use checks
     * for that.
     */
    private MediaPlayerListener mediaPlayerListenerForStudent;

    private VideoCallback videoCallback;

    /**
     * Events from the play info, in recordTime order, which the dispatch and seek scans rely on;
     * each object carries a "deal" flag marking it as already dispatched.
     */
    private List<JSONObject> eventList = new ArrayList<>();
    /**
     * One thread, so only one EventThread loop runs at a time; a second execute waits until the
     * running loop returns.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private EventThread eventThread;
    // 该标识与是否调用start()关联
    private volatile boolean isPlayerStart = false;
    /**
     * Set by pause and cleared by play; while true the loop keeps sleeping without reading the
     * position or dispatching.
     */
    private volatile boolean shouldWait = false;
    protected OfflinePlaybackPresenter playbackPresenter;
    protected OfflinePlaybackMessageCallback cb;
    /**
     * Position in ms relative to the course start (player position minus audio start time); -1
     * after resetBaseTime, 0 after courseFinish.
     */
    protected long baseTime = -1L;
    /**
     * While true the loop skips position updates and dispatch; in this class it is cleared only
     * when a drag ends with the player stopped.
     */
    protected boolean shouldSeek = false;
    private boolean playComplete = false;
    /**
     * Duration of the last loop pass, reused as the next sleep.
     */
    private long interval = 0;
    /**
     * Width in ms of the window behind baseTime in which doNormalPlayProcess still dispatches an
     * event.
     */
    private long eventParseTime = 500;
    protected String roomId;
    protected String des_key;
    protected float speed = 1.0f;
    protected boolean allisOk = false;
    /**
     * Absolute recordTime floor: events stamped earlier are marked dealt without being dispatched;
     * MIN_VALUE lets every event through.
     */
    protected volatile long LAST_SCREENT_TIME = Long.MIN_VALUE;
    protected final String EVENT_STAMP_KEY = "recordTime";
    /**
     * Chat batching: queued messages are pushed to the UI once 30 pile up, and the loop also
     * flushes the queue every 20000 ms.
     */
    private final int CHAT_LIMIT_SIZE = 30;
    private final int CHAT_LIMIT_TIME = 20000;
    protected ArrayList<ChatBean> chatBeans = new ArrayList<>();
    /**
     * Minimum change in baseTime, in ms, before the loop posts a new TYPE_PLAY_TIME and checks for
     * a student clip.
     */
    private final int PROGRESS_BAR_UPDATE_TIME = 1000;
    private HandlerThread mAsyThread;
    private Handler mEventHandler;
    protected PlayInfoBean playInfoBean;
    protected Context mContext;
    private FrameLayout videoContainer;
    private boolean roomVideo;//是否有视频
    private FrameLayout studentVideoContainer;
    private boolean hasStudentVideos;
    private VideoBean currentStudentVideoBean;
    /**
     * playStudentVideo starts a clip only while this is true.
     */
    private boolean isPlayStudentComplete = true;//当前是否是播放完成状态
    private boolean isInitPlayer = false;
    /**
     * Course-relative position for the next onPreareState to seek to; -1 (INVALUED_TIME) means
     * seek to the audio start.
     */
    private long m_restart_seek_time = -1;
    public boolean isseeking() { return seeking; }
    private static final int INVALUED_TIME = -1;

    public MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            onPreareState();
        }
    };

    /**
     * After each completed seek, the event state is rebuilt on the async thread by doSeekProcess.
     */
    public MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            sendEvent2Quece(PlaybackMessage.ON_SEEK_EVENT);
        }
    };

    /**
     * End of the main media only sets a flag; the event loop sees it and calls courseFinish.
     */
    public MediaPlayer.OnCompletionListener onCompletetionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            setPlayComplete();
        }
    };

    /**
     * Field initializers, mhandler included, run before init, so the object must be built on a
     * thread with a Looper for the no-argument Handler.
     */
    public OfflinePlayerBase(Context context, OfflinePlayerView _offlinePlayerView) {
        init(context, _offlinePlayerView);
    }

    /**
     * Throws when no callback is set; an empty room id or key is reported as PARAMS_INVALID and
     * returns false instead.
     */
    private boolean checkParam() {
        if (cb == null) {
            throw new RuntimeException("OfflinePlaybackMessageCallback 不能为空");
        }
        boolean parms_ok = false;
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(des_key)) {
            parms_ok = false;
            cb.statusCode(StatusCode.PARAMS_INVALID);
        } else {
            parms_ok = true;
        }
        return parms_ok;
    }

    /**
     * Three cases. The first call queues START_PARSE_EVENT. A later call after the course finished
     * (isPlayerStart false) restarts from 0. Otherwise it only resumes the paused players; a
     * player that is already playing is left alone.
     */
    protected void play() {
        if (!checkParam()) {
            return;
        }

        shouldWait = false;
        if (mediaPlayerListener == null || mediaPlayerListener.isPlaying()) {
            return;
        }
        if (!isPlayerStart) {

            if (!isInitPlayer) {
                isInitPlayer = true;
                cb.loadStart();
                //解析并订阅视频地址
                sendEvent2Quece(PlaybackMessage.START_PARSE_EVENT);
            } else {
                reStart(0);
            }
        } else {
            mediaPlayerListener.start();
            if (mediaPlayerListenerForStudent != null) {
                mediaPlayerListenerForStudent.start();
            }
        }
    }


    /**
     * 开始播放
     */
    protected void reStart(long playTime) {
        // Reuses the prepared player: it only records where to seek and runs onPreareState
        // directly, without fetching the play info again.
        resetBaseTime();
        m_restart_seek_time = playTime;
        onPreareState();
    }

    /**
     * Queues work for the async HandlerThread, which handles only START_PARSE_EVENT and
     * ON_SEEK_EVENT; must not be called after destroy sets mEventHandler to null.
     */
    public void sendEvent2Quece(int type) {
        Message message = Message.obtain();
        message.what = type;
        mEventHandler.sendMessage(message);
    }

    /**
     * Clamps to 1.0..2.0, so 0.5 becomes 1.0 and 3.0 becomes 2.0; realRlayStudentVideo also
     * applies the stored speed to each new clip.
     */
    protected void setPlaybackSpeed(float pspeed) {
        if (pspeed < 1.0f) {
            speed = 1.0f;
        } else if (pspeed > 2.0f) {
            speed = 2.0f;
        } else {
            speed = pspeed;
        }
        //设置播放速度
        mediaPlayerListener.setPlaybackSpeed(speed);
        if (mediaPlayerListenerForStudent != null) {
            mediaPlayerListenerForStudent.setPlaybackSpeed(speed);
        }

    }

    /**
     * Runs on the loop thread at course end. Clearing isPlayerStart ends the loop, the player is
     * rewound and stopped, any student clip is dropped, and TYPE_PLAY_FINISH is posted, so the
     * next play() takes the reStart branch.
     */
    protected void courseFinish() {
        baseTime = 0;
        isPlayerStart = false;
        mediaPlayerListener.seek(0);
        mediaPlayerListener.stop();
        playComplete = false;
        isPlayStudentComplete = true;
        destoryStudentVideoPlayer();
        handleEvent(null, PlaybackMessage.TYPE_PLAY_FINISH);
    }

    /**
     * 真正播放之前需要做的一些准备
     * 包括初始化UI，设置参数等
     */
    public void onPreareState() {
        // Returns early until startParse has stored the play info.
        if (playInfoBean == null) return;
        // Clearing every deal flag lets a restart replay the events from the new position.
        resetEventCopy();
        initUI();
        isPlayerStart = true;
        mediaPlayerListener.start();
        // A restart time is course-relative, so the audio start offset is added; a restart at
        // 30000 with audio start 2000 seeks to 32000.
        if (m_restart_seek_time != INVALUED_TIME) {
            mediaPlayerListener.seek(m_restart_seek_time + playInfoBean.getAudioStartTime());
        } else {
            mediaPlayerListener.seek((int) playInfoBean.getAudioStartTime());
        }

        cb.loadFinish();
        cb.statusCode(PlaybackMessage.ALL_OK);
        // Starts the polling loop, which relies on isPlayerStart being set above.
        executorService.execute(eventThread);
        allisOk = true;
        // Consumed, so a later prepare without reStart seeks to the audio start again.
        m_restart_seek_time = INVALUED_TIME;
    }

    /**
     * 标记播放完成
     */
    public void setPlayComplete() {
        playComplete = true;

    }

    /**
     * Completion for player type 2, the student clip: it releases that player and hides its view.
     * The check outside the lock is repeated inside it because realRlayStudentVideo and
     * playStudentVideo lock the same monitor.
     */
    public void setPlayComplete(int type) {
        if (isPlayStudentComplete) return;
        synchronized (this) {
            if (type == 2 && isPlayStudentComplete == false) {
                destoryStudentVideoPlayer();
                isPlayStudentComplete = true;
                handleEvent(1, PlaybackMessage.STUDENT_VIDEO_HIDE);
            }
        }
    }

    /**
     * 初始化UI信息
     */
    private void initUI() {
        // Builds the URL of slide 1 of the current deck from the room base path, converted room
        // name and deck uuid, in the form base + room + /uuid/slide-1.jpg, and asks the presenter
        // to show it.
        String basePath = LanbeRioClient.getBasePath(roomId);
        String roomName = LanbeRioClient.changeRoomID(roomId);
        String pptUrl = basePath + roomName + File.separator + playInfoBean.getPPTBean().getUuid() + File.separator + String.format(Locale.CHINA, "slide-%d.jpg", 1);
        String duration = CommonUtils.long2TimeString(playInfoBean.getDuration());
        String allPpt = String.valueOf(playInfoBean.getPPTBean().getTotalPage());
        String currentPpt = String.valueOf(playInfoBean.getPPTBean().getCurrentPage());
        playbackPresenter.refreshPPt(false, pptUrl);
        if (cb != null) {
            cb.initPPT(duration, allPpt, currentPpt);
        }
    }

    public void setBeforePpt(int rid) {
        if (playbackPresenter != null) {
            playbackPresenter.setBeforePpt(rid);
        }
    }

    /**
     * shouldWait is set before the players pause so the loop stops dispatching; play() clears it.
     */
    protected void pause() {
        shouldWait = true;
        mediaPlayerListener.pause();
        if (mediaPlayerListenerForStudent != null && mediaPlayerListenerForStudent.isPlaying()) {
            mediaPlayerListenerForStudent.pause();
        }
    }

    /**
     * 释放资源
     */
    protected void destroy() {
        // Lets a running loop leave its while at the next check.
        isPlayerStart = false;

        if (onPreparedListener != null) {
            onPreparedListener = null;
        }
        if (onCompletetionListener != null) {
            onCompletetionListener = null;
        }
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener = null;
        }

        if (mediaPlayerListener != null) {
            mediaPlayerListener.release();
        }
        if (mediaPlayerListenerForStudent != null) {
            mediaPlayerListenerForStudent.release();
        }

        // Cleared early so that messages posted later by the loop or the async thread are dropped
        // by handleEvent's null check.
        if (mhandler != null) {
            mhandler.removeCallbacksAndMessages(null);
            mhandler = null;
        }
        if (eventThread != null) {
            eventThread = null;
        }
        // Quitting the looper discards any queued parse or seek messages.
        if (mEventHandler != null) {
            mAsyThread.quit();
            mAsyThread = null;
            mEventHandler.removeCallbacksAndMessages(null);
            mEventHandler = null;
        }

        if (cb != null) {
            cb = null;
        }
        eventList.clear();
        // Interrupts a loop still inside Thread.sleep; the executor cannot be reused afterwards,
        // so this object cannot play again after destroy.
        executorService.shutdownNow();
        executorService = null;
        allisOk = false;

        ImageLoader.getinstance().destoryImageLoader();
        Runtime.getRuntime().gc();
    }

    /**
     * Posts TYPE_LOADING, then moves the main player. The seek-complete callback triggers
     * doSeekProcess, which posts TYPE_LOAD_FINISH. Any student clip is dropped, and
     * playStudentVideo picks a clip again on a later pass.
     */
    protected void seekTo(long timeMs) {
        handleEvent(null, PlaybackMessage.TYPE_LOADING);
        baseTime = timeMs;
        if (isPlayerStart) {
            mediaPlayerListener.seek(baseTime + playInfoBean.getAudioStartTime());
            if (mediaPlayerListenerForStudent != null) {
                destoryStudentVideoPlayer();
                isPlayStudentComplete = true;
                hideStudentVideoView();
            }
        }
    }

    /**
     * -1 marks the position as unknown until the loop reads the player; MIN_VALUE forgets the last
     * progress report.
     */
    private void resetBaseTime() {
        baseTime = INVALUED_TIME;
        baseTimeLast = Long.MIN_VALUE;
    }


    /**
     * Polling loop that keeps events, progress and student video in step with the main player
     * until isPlayerStart is cleared or the course ends.
     */
    private class EventThread implements Runnable {
        @Override
        public void run() {
            try {
                long sendChatStartTime;
                long sendChatEndTime = 0;
                while (isPlayerStart) {
                    // Sleeps as long as the previous pass took, so a 40 ms pass gives a 40 ms
                    // sleep; the first pass sleeps 0.
                    Thread.sleep(interval < 0 ? -interval : interval);
                    if (!shouldSeek && !shouldWait) {
                        long start = System.currentTimeMillis();
                        sendChatStartTime = start;
                        // sendChatEndTime starts at 0, so the first pass always flushes queued
                        // chat; later flushes come at least 20000 ms apart.
                        if (sendChatStartTime - sendChatEndTime >= CHAT_LIMIT_TIME) {
                            sendChat2UI(true);
                            sendChatEndTime = sendChatStartTime;
                        }

                        baseTime = getAudioPlayTime();
                        // Compares distance in either direction, so a backward jump of 1000 ms or
                        // more also triggers a report.
                        if (Math.abs(baseTime - baseTimeLast) >= PROGRESS_BAR_UPDATE_TIME) {
                            if (!seeking) {
                                handleEvent((baseTime), PlaybackMessage.TYPE_PLAY_TIME);
                            }
                            baseTimeLast = baseTime;
                            if (roomVideo && hasStudentVideos && studentVideoContainer != null) {
                                playStudentVideo();
                            }
                        }

                        doNormalPlayProcess();
                        long end = System.currentTimeMillis();
                        interval = end - start;
                    }
                    // Checked even while paused or dragging; either a completion flag or a
                    // position at or past the duration, such as 600000 of 600000, ends the course.
                    if (playComplete || baseTime >= playInfoBean.getDuration()) {
                        courseFinish();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure, including the interrupt from destroy, ends the loop and is posted
                // as TYPE_EVENT_ERROR if mhandler still exists.
                handleEvent(e, PlaybackMessage.TYPE_EVENT_ERROR);
            }
        }
    }

    /**
     * Course-relative position, truncated to int; 0 when there is no player.
     */
    private int getAudioPlayTime() {
        if (mediaPlayerListener != null) {
            return (int) (mediaPlayerListener.getCurrentPosition() - playInfoBean.getAudioStartTime());
        }
        return 0;
    }

    /**
     * Student clip names hold absolute times: after an underscore split, part 2 is the start and
     * part 4 without .mp4 is the end. Both are made course-relative; with a course start of
     * 1000000, parts 1000500 and 1060500 give the window 500..60500. The first clip whose open
     * window holds the current time is started, and only while no clip is active.
     */
    private void playStudentVideo() {
        // 从视频文件名中解析视频的时间戳数据
        ArrayList<String> allStudentVideo = playInfoBean.getStudentVideoUrls();
        String[] spilts;
        if (allStudentVideo != null && allStudentVideo.size() > 0) {
            long startTime;
            long endTime;
            for (String videoName : allStudentVideo) {
                spilts = videoName.split("_");
                try {
                    startTime = Long.parseLong(spilts[2]) - playInfoBean.getStartTime();
                    endTime = Long.parseLong(spilts[4].replace(".mp4", "")) - playInfoBean.getStartTime();

                    long currentPlayTime = getAudioPlayTime();
                    if (isPlayStudentComplete == true) {
                        synchronized (this) {
                            // Repeated under the lock because setPlayComplete(int) and
                            // realRlayStudentVideo change the same state from other threads.
                            if (currentPlayTime > startTime && currentPlayTime < endTime) {
                                if (isPlayStudentComplete == true) {
                                    destoryStudentVideoPlayer();
                                    isPlayStudentComplete = false;
                                    // The absolute start goes along so getStudentVideoCurrentTime
                                    // can map course time into the clip.
                                    crateStudentVideo(videoName, startTime, endTime, Long.parseLong(spilts[2]));
                                    return;
                                }
                            }
                        }
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A prepared student player (type 2) jumps to the matching point in the clip rather than
     * playing from the clip start.
     */
    public void onStudentPreareState(int type) {
        if (type == 2) {
            long toTime = getStudentVideoCurrentTime();
            if (mediaPlayerListenerForStudent != null) {
                mediaPlayerListenerForStudent.seek(toTime);
            }
        }

    }

    /**
     * Course time plus course start gives absolute time, and subtracting the clip's absolute start
     * gives the clip offset: player 5000, audio start 1000, course start 1000000 and clip start
     * 1002000 give 4000 + 1000000 - 1002000 = 2000.
     */
    private long getStudentVideoCurrentTime() {
        if (currentStudentVideoBean != null) {
            return mediaPlayerListener.getCurrentPosition() - playInfoBean.getAudioStartTime()
                    + playInfoBean.getStartTime() - currentStudentVideoBean.getStartAbsoluteTime();
        } else {
            return 0L;
        }
    }

    /**
     * Activity 回前视频会隐藏
     */
    protected void hideStudentVideoView() {

        if (studentVideoContainer != null) {
            studentVideoContainer.setVisibility(View.GONE);
        }
        if (videoCallback != null) {
            videoCallback.hidenVideo(2);
        }

    }

    /**
     * Activity 回来后视频需要显示
     */
    protected void showStudentVideoVideo() {
        if (studentVideoContainer != null) {
            studentVideoContainer.setVisibility(View.VISIBLE);
        }
        if (videoCallback != null) {
            videoCallback.showvideo(2);
        }

    }


    /**
     * If creating the player fails, isPlayStudentComplete returns to true so a later loop pass can
     * try again.
     */
    protected synchronized void realRlayStudentVideo(VideoBean videoBean) {//提高代码的容错性
        MediaPlayerFactory factory = new MediaPlayerFactory();
        currentStudentVideoBean = videoBean;
        destoryStudentVideoPlayer();//确保播放第二个视频之前释放上一个Player
        try {
            mediaPlayerListenerForStudent = factory.createMediaPlayer(mContext, videoBean.getVideoUrl(), OfflinePlayerBase.this, 2);
            mediaPlayerListenerForStudent.setPlaybackSpeed(speed);
            handleEvent(1, PlaybackMessage.STUDENT_VIDEO_SHOW);
        } catch (Exception e) {
            isPlayStudentComplete = true;
            e.printStackTrace();
        }
    }

    /**
     * Stops, releases and forgets the student player and posts STUDENT_VIDEO_HIDE; it does nothing
     * when no player exists, so a second call has no effect.
     */
    private void destoryStudentVideoPlayer() {
        if (mediaPlayerListenerForStudent != null) {
            mediaPlayerListenerForStudent.stop();
            mediaPlayerListenerForStudent.release();
            mediaPlayerListenerForStudent = null;
            handleEvent(1, PlaybackMessage.STUDENT_VIDEO_HIDE);
        }
    }

    /**
     * Does not create a player; it posts START_STUDENT_VIDEO with the clip data for the UI side.
     */
    private void crateStudentVideo(String videoUrl, long startTime, long endTime, long startAbsoluteTime) {
        VideoBean videoBean = new VideoBean(videoUrl, startTime, endTime, startAbsoluteTime);
        handleEvent(videoBean, PlaybackMessage.START_STUDENT_VIDEO);
    }

    private void doNormalPlayProcess() throws JSONException {
        boolean isDeal;
        for (JSONObject temp : eventList) {
            if (!isPlayerStart) return;
            // An event without a deal flag ends the whole pass, not just that entry.
            if (temp == null || !temp.has("deal")) return;
            isDeal = temp.getBoolean("deal");
            if (!isDeal) {
                // Both sides are absolute times here, unlike the course-relative recordTime below.
                if (LAST_SCREENT_TIME > temp.getLong(EVENT_STAMP_KEY)) {
                    temp.put("deal", true);
                    continue;
                }

                long recordTime = temp.getLong(EVENT_STAMP_KEY) - playInfoBean.getStartTime();
                // Events stamped before the course start are dispatched at once, whatever the
                // position.
                if (recordTime < 0) {
                    dispatchEvent(temp);
                    temp.put("deal", true);
                    continue;
                }
                // 500 ms window: with baseTime 10000, an event at 9600 is dispatched, while one at
                // 9400 is neither dispatched nor marked.
                if (recordTime <= baseTime && recordTime >= baseTime - eventParseTime) {
                    dispatchEvent(temp);
                    temp.put("deal", true);
                }
                // The list is in time order, so the first future event ends the pass.
                if (recordTime > baseTime) {
                    return;
                }
            }

        }
    }

    private long baseTimeLast = Long.MIN_VALUE;
    private long messageTime = 0;
    private String uid = "";

    /**
     * A message with the same timestamp and uid as the previous one is dropped. Others are queued
     * and flushed at once only when the batch reaches 30.
     */
    protected void sendChatMessage(String josn) {
        ChatBean chatBean = JsonUtils.GsonToBean(josn, ChatBean.class);
        if (messageTime != chatBean.getTimestamp() || !uid.equals(chatBean.getUid())) {
            messageTime = chatBean.getTimestamp();
            uid = chatBean.getUid();
            chatBeans.add(chatBean);
            sendChat2UI(false);
        }
    }

    /**
     * The UI gets a copy so the queue can be cleared here; force flushes even a small or empty
     * batch.
     */
    private void sendChat2UI(boolean force) {
        if (force || canSendChat2UI()) {
            ArrayList<ChatBean> list = (ArrayList<ChatBean>) chatBeans.clone();
            cb.handleContentList(list);
            chatBeans.clear();
        }
    }

    /**
     * 是否能够直接给聊天窗口发送数据
     *
     * @return
     */
    private boolean canSendChat2UI() {
        return (chatBeans.size() >= CHAT_LIMIT_SIZE);
    }

    /**
     * 画点模式，
     *
     * @param arguments
     * @return
     */
    protected List<DrawPointBean> getDrawPointList(JSONArray arguments) {
        // The first argument is a flat array x0, y0, x1, y1 and so on, and an odd trailing value
        // is ignored, so 5 numbers give 2 points. A parse error returns the points read so far.
        List<DrawPointBean> drawPointList = new ArrayList<DrawPointBean>();
        try {
            JSONArray pointList = arguments.getJSONArray(0);
            if (pointList != null && pointList.length() > 0) {
                int length = pointList.length() / 2;
                float pointX;
                float pointY;
                for (int j = 0; j < length; j++) {
                    pointX = (float) pointList.getDouble(j * 2);
                    pointY = (float) pointList.getDouble(j * 2 + 1);
                    drawPointList.add(new DrawPointBean(pointX, pointY));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawPointList;
    }

    private void resetEventCopy() {
        try {
            for (JSONObject _jsobj : eventList) {
                _jsobj.put("deal", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index from which update resumes dispatch after a seek.
     */
    private int playi = 0;
    private final String DEAL = "deal";

    /**
     * Runs on the async thread after a seek. It clears all flags, then scans up to baseTime for
     * the last deck change, the last slide change and the last drawing clear, and collects every
     * chat at or before that time.
     */
    private void doSeekProcess() {
        resetEventCopy();
        /* 找到当前时间之前的聊天记录和最近的ppt变化，从该位置重新分发事件 */
        try {
            List<Integer> chatIndexList = new ArrayList<>();
            int _playiClean = 0;
            int _playiChange = 0;
            int _playiSlideChange = 0;
            for (int i = 0; i < eventList.size(); i++) {
                JSONObject temp = eventList.get(i);
                long recordTime = temp.getLong("recordTime") - playInfoBean.getStartTime();
                // The list is in time order, so the else branch stops the scan at the first event
                // after baseTime.
                if (recordTime <= baseTime) {
                    String type = temp.getString("type");
                    if ("presentationDrawClean".equals(type)) {//涂鸦的协议单独处理
                        _playiClean = i;
                    } else if ("presentationChanged".equals(type)) {
                        _playiChange = i;
                        // Each deck change before the target updates the stored uuid, so the last
                        // one wins and getPPTPath builds URLs for that deck.
                        updateUUID(temp);
                    } else if ("presentationSlideChanged".equals(type)) {
                        _playiSlideChange = i;
                    } else if ("clientPublicChat".equals(type)) {
                        chatIndexList.add(i);
                    }
                } else {
                    break;
                }
            }
            // Replay starts at the later of the last deck or slide change. If a clear comes after
            // it, that event is sent alone and replay resumes at the clear: a slide change at
            // index 12 and a clear at 15 send event 12, then 15 onward. With none found, replay
            // starts at 0.
            playi = (_playiChange > _playiSlideChange) ? _playiChange : _playiSlideChange;
            if (playi < _playiClean) {
                dispatchEvent(eventList.get(playi));
                playi = _playiClean;
            }
            seekChat(chatIndexList);
            update();
        } catch (Exception e) {
            // 出错时仍通知拖动结束
        } finally {
            // Sent even when the scan throws, so the UI always leaves the loading state that
            // seekTo entered.
            handleEvent(null, PlaybackMessage.TYPE_LOAD_FINISH);
        }
    }

    /**
     * Dispatches and marks events from playi in order until one is later than baseTime; an error
     * stops it silently.
     */
    private void update() {
        try {
            JSONObject temp;
            long recordTime;
            while (playi < eventList.size()) {
                temp = eventList.get(playi);
                recordTime = temp.getLong(EVENT_STAMP_KEY) - playInfoBean.getStartTime();
                if (recordTime > baseTime) {
                    return;
                }
                dispatchEvent(temp);
                temp.put(DEAL, true);
                playi++;
            }
        } catch (Exception e) {
            // 忽略解析错误
        }
    }

    private void updateUUID(JSONObject pptObj) {
        try {
            JSONArray argumentsList = pptObj.getJSONArray("arguments");
            JSONObject arguments = argumentsList.getJSONObject(0);
            String uuid = arguments.getString("uuid");
            playInfoBean.getPPTBean().setUuid(uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every chat up to the target is rebuilt from its first argument, appended after anything
     * already queued, and pushed in one forced batch.
     */
    private void seekChat(List<Integer> chatIndexList) throws JSONException {
        if (chatIndexList != null && chatIndexList.size() > 0) {
            List<ChatBean> chatBeanList = new ArrayList<>();
            String chatStr;
            ChatBean bean;
            for (int m = 0, n = chatIndexList.size(); m < n; m++) {
                chatStr = eventList.get(chatIndexList.get(m)).getJSONArray("arguments").getJSONObject(0).toString();
                bean = JsonUtils.GsonToBean(chatStr, ChatBean.class);
                chatBeanList.add(bean);
            }
            chatBeans.addAll(chatBeanList);
            sendChat2UI(true);
        }
    }

    /**
     * 初始化播放器、事件线程和消息队列
     *
     * @param context
     * @param offlinePlayerView
     */
    private void init(Context context, OfflinePlayerView offlinePlayerView) {
        mContext = context;
        playbackPresenter = new OfflinePlaybackPresenter(this, offlinePlayerView.duobeiNativeViewNew,offlinePlayerView.mJYScrollView);
        // The proxy exists before any URL is known; onParseEventOk later creates the real player
        // through it.
        mediaPlayerListener = new MediaPlayerProxy();
        eventThread = new EventThread();
        initThreadQuece();
    }

    /**
     * Parsing and seek recovery share this one looper, so they stay off the UI thread and never
     * run at the same time.
     */
    private void initThreadQuece() {
        mAsyThread = new HandlerThread("OfflinePlaybackPlayerAsyThread");
        mAsyThread.start();
        mEventHandler = new Handler(mAsyThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case PlaybackMessage.START_PARSE_EVENT:
                        startParse();
                        break;
                    case PlaybackMessage.ON_SEEK_EVENT:
                        doSeekProcess();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Fetches the play info for roomId with des_key and replaces eventList with its events. The
     * media URL goes to the UI handler as PARSE_EVENT_OK.
     */
    private void startParse() {
        try {
            playInfoBean = LanbeRioClient.getPlayInfo(roomId, des_key);
            eventList = playInfoBean.getEventList();
            Message message = Message.obtain();
            message.what = PlaybackMessage.PARSE_EVENT_OK;
            message.obj = playInfoBean.getAudioUrl();
            if (mhandler != null) {
                mhandler.sendMessage(message);
            }
        } catch (Exception e) {
            // A parse failure is reported as both TYPE_EVENT_ERROR and PARSE_EVENT_FAIL, and no audio
            // URL is sent.
            handleEvent(e, PlaybackMessage.TYPE_EVENT_ERROR);
            handleEvent(e, PlaybackMessage.PARSE_EVENT_FAIL);
            return;
        }
    }

    /**
     * 拖动中 --> onProgressChanged
     *
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        long time;
        if (!isPlayerStart) {
            return;
        }
        if (seeking) {
            // Progress is scaled by duration / 500 and cut to whole seconds, so progress 250 of a
            // 600000 ms course gives 300000.
            time = (playInfoBean != null) ? seekBar.getProgress() * playInfoBean.getDuration() / 500L / 1000L * 1000L : 0;
            handleEvent(time, PlaybackMessage.TYPE_PLAY_TIME, 0, 1);
        }
    }

    /**
     * drag  --> onStartTrackingTouch
     *
     * @param seekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.startTrackingTouch();
    }

    /**
     * 开始拖动 --> startTrackingTouch
     */
    public void startTrackingTouch() {
        // shouldSeek stops event dispatch during the drag, and seeking stops the loop's progress
        // reports.
        shouldSeek = true;
        seeking = true;
    }

    private boolean seeking = false;

    /**
     * 拖动结束 --> stopTrackingTouch
     *
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before the seek starts, so the loop's progress reports resume.
        seeking = false;
        stopTrackingTouch(seekBar);
    }

    /**
     * 拖动结束 --> stopTrackingTouch
     *
     * @param seekBar
     */
    public int stopTrackingTouch(SeekBar seekBar) {
        // Returns the seek progress when the player is running, 0 otherwise.
        int coustomseek = 0;
        if (isPlayerStart) {
            // Makes the loop's next sleep 0.
            interval = 0;
            playbackPresenter.setSeekProgress(seekBar.getProgress());
            // Same scaling as onProgressChanged: for a 601234 ms course, progress 1 gives 601234 /
            // 500 = 1202, then 1202 / 1000 * 1000 = 1000 ms.
            long time = seekBar.getProgress() * playInfoBean.getDuration() / 500L / 1000L * 1000L;
            seekTo(time);
            coustomseek = seekBar.getProgress();
        } else {
            // With the player stopped, such as after courseFinish, the drag restarts playback at
            // the chosen time instead of seeking.
            shouldSeek = false;
            playbackPresenter.setSeekProgress(seekBar.getProgress());
            long time = (playInfoBean != null) ? seekBar.getProgress() * playInfoBean.getDuration() / 500L / 1000L * 1000L : 0;
            reStart(time);
        }
        return coustomseek;
    }


    /**
     * Once destroy has cleared mhandler, the message is dropped.
     */
    public void handleEvent(Object obj, int PlaybackEventType) {
        Message message = Message.obtain();
        message.what = PlaybackEventType;
        message.obj = obj;
        if (mhandler != null) {
            mhandler.sendMessage(message);
        }
    }

    protected void handleEvent(Object obj, int PlaybackEventType, int arg1, int arg2) {
        Message message = Message.obtain();
        message.what = PlaybackEventType;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        if (mhandler != null) {
            mhandler.sendMessage(message);
        }
    }

    /**
     * Only a URL containing .mp4 counts as room video, and student clips are used only in that
     * case; the proxy then creates the matching player.
     */
    protected void onParseEventOk(String url) {
        if (!TextUtils.isEmpty(url)) {
            roomVideo = isRoomVideo(url);//是否有视频
            if (roomVideo) {
                hasStudentVideos = (playInfoBean.getStudentVideoUrls() != null && playInfoBean.getStudentVideoUrls().size() > 0);
            } else {
                hasStudentVideos = false;
            }
            mediaPlayerListener.createMediaPlayerByType(mContext, url, this);
        }
    }

    private boolean isRoomVideo(String url) {
        return url.contains(".mp4");
    }

    /**
     * Same path scheme as initUI for any page, so page 3 gives .../uuid/slide-3.jpg using the uuid
     * last set by updateUUID.
     */
    protected String getPPTPath(int page) {
        StringBuffer sb = new StringBuffer();
        String basePath = LanbeRioClient.getBasePath(roomId);
        String roomName = LanbeRioClient.changeRoomID(roomId);
        sb.append(basePath).append(roomName).append(File.separator).append(playInfoBean.getPPTBean().getUuid()).append(File.separator).append(String.format(Locale.CHINA, "slide-%d.jpg", page));
        return sb.toString();
    }

    /**
     * 把视频stream放到容器内
     *
     * @param videoContainer
     */
    public void setVideoVideoContainer(FrameLayout videoContainer) {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.setVideoVideoContainer(videoContainer);
        }
        this.videoContainer = videoContainer;
    }

    public FrameLayout getStudentVideoContainer() {
        return studentVideoContainer;
    }

    public void setStudentVideoContainer(FrameLayout studentVideoContainer) {
        this.studentVideoContainer = studentVideoContainer;
        // A newly set container starts hidden until a student clip is shown.
        hideStudentVideoView();
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.setVolume(leftVolume, rightVolume);
        }
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Bound to the constructing thread's Looper; every handleEvent message is delivered to
     * handleMessageOnUIThread on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMessageOnUIThread(msg);
        }
    };

    protected abstract void handleMessageOnUIThread(Message msg);

    /**
     * Applies one recorded event; it is called from both the loop thread and the async seek
     * thread.
     */
    protected abstract void dispatchEvent(JSONObject temp) throws JSONException;
}
