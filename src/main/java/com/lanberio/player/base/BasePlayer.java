/*
 * Bridges the DBYSDK callbacks to an Android player UI: the SDK calls the DBCallback methods here,
 * and each one either renders a video frame straight into an OpenGL surface or sends a LiveMessage
 * through mHandler so that handleMessage can call the listeners. Each video handle comes from the
 * counter videoCount and is routed in one of two ways: to per-user surfaces supplied by a
 * VideoRenderViewBind, or to the fixed teacher and student surfaces through teacherVideoMap and
 * studentVideoMap. Chat, PCM audio, whiteboard drawing and status codes follow the same
 * callback-to-handler path, and disposeStatucode turns status codes into connect, fail and
 * reconnect callbacks. The constructor and the surface setters throw unless called on the main
 * thread, init registers this object with the SDK, and release tears down the renderers, both
 * handlers and the worker HandlerThread.
 */
package com.lanberio.player.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.analysis.AuthInfoUtils;
import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.analysis.bean.AuthinfoBase;
import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.bean.MessageBean;
import com.lanberio.callback.ChatMsgRefreshCallback;
import com.lanberio.callback.DBCallback;
import com.lanberio.callback.DBHandlerCallback;
import com.lanberio.callback.FirstVideoFrameCallback;
import com.lanberio.callback.OpenglSupport;
import com.lanberio.callback.ReconnectionCallback;
import com.lanberio.callback.VideoCallback;
import com.lanberio.callback.VideoRenderViewBind;
import com.lanberio.common.DBYHelper;
import com.lanberio.live.DBYSDK;
import com.lanberio.media.player.AudioPlayer;
import com.lanberio.module.ChatModule;
import com.lanberio.module.QuickClickControl;
import com.lanberio.opengles.GLFrameRenderer;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.type.LiveMessage;
import com.lanberio.type.StatusCode;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.JsonUtils;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.log.LogUtils;
import com.lanberio.util.thread_check.UIThreadCheck;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** @hide */
public class BasePlayer implements DBCallback, DBHandlerCallback {

    /**
     * Set to true by AUDIO_RECONNECT, AUDIO_CONNECT_ERR and NET_ERROR, and back to false by
     * startDBYSuccess; AUDIO_CONNECT_OK calls reconnectedSuccess only while it is true, so a first
     * audio connection is not reported as a reconnect.
     */
    private boolean isreconnect;

    protected int audioHandler = 0;

    private BaseCallback mBaseCallback;

    private PlayerViewListener mPlayerViewListener;

    private ReconnectionCallback reconnectcb;

    /**
     * getLogInfo appends one MessageBean to this list per call, under the instance lock.
     */
    protected List<MessageBean> logMessageBeanList = new ArrayList<MessageBean>();

    /**
     * Passed to the analysis collector builder in initAnalysisCollectUtils.
     */
    protected int role = 2;

    /**
     * Limits status-code log entries: statusCode records a code only while this is below 3, and an
     * APPS_CONNECT_OK resets it to 0, so at most three codes are logged per connection.
     */
    private int appserrcount = 0;

    /**
     * Passed to sdk.getRoleByUid when a uid's role is resolved; while false, teacher and
     * bound-view frames also report media time to AvDownAnalysis.
     */
    protected boolean isLive = true;

    /**
     * Size of the last frame sent to renderer_teacher; -1 means no frame yet, so the first real
     * frame counts as a size change and calls setWidth_Height.
     */
    private int oldWidth_teacher = -1;

    private int oldHeight_teacher = -1;

    /**
     * Same size tracking as the teacher pair, for the local camera renderer.
     */
    private int oldWidth_LocalVideo = -1;

    private int oldHeight_LocalVideo = -1;

    /**
     * The YUV pushVideoDatabuffer path renders only while both this and isSupportOpengles20 are
     * true; otherwise those frames are dropped and their timestamps are not recorded.
     */
    protected boolean isUseOpengl = true;

    /**
     * Same size tracking as the teacher pair, for renderer_student.
     */
    private int oldWidth_student = -1;

    private int oldHeight_student = -1;

    /**
     * Renderers for the fixed surfaces, created by the matching setters; releaseMedia calls
     * releaseFinal on them and sets them to null.
     */
    protected GLFrameRenderer renderer_local_video, renderer_teacher;

    private GLFrameRenderer renderer_student;

    /**
     * Null until the matching setter runs; the deal* methods for these surfaces return early while
     * the surface or its renderer is missing or not yet initialised.
     */
    protected GLFrameSurface localVideoFrameSurface, teacherFrameSurface, studentFrameSurface;

    protected VideoCallback videoCallback;

    /**
     * One PCM player shared by every audio handle; initAudioPcm creates it the first time it is
     * called.
     */
    AudioPlayer ap;

    protected Context mContext;

    protected DBYSDK sdk;

    protected String logType = "TYPE_LIVE_PLAY : ";

    protected boolean isOne2More = true;

    /**
     * Sent to AvDownAnalysis.sendMediaTime together with the handle when isLive is false.
     */
    protected String pathPreURL = Constants.PLAYBACK_URL;

    /**
     * True only while logType is exactly the live-play tag; when false, updateAllChatMsg empties
     * chatModule before each update instead of adding to it.
     */
    private boolean roomType = true;

    protected AnalysisCollectUtils mAnalysisCollectUtils;

    protected String mUuid;

    protected AuthinfoBase mAuthinfoBase;

    protected ChatMsgRefreshCallback chatMsgRefreshCallback;

    /**
     * While false, pushVideoDatabuffer with separate Y, U and V planes renders nothing.
     */
    protected boolean isSupportOpengles20;

    /**
     * Times from SystemClock.elapsedRealtime, so notifyChatMsg2UI's throttle does not react to
     * wall-clock changes.
     */
    private long receiveChatNow;

    private long receiveChatLastTime = 0;

    /**
     * Kept as a single instance so that notifyChatMsg2UI can remove the pending trailing refresh
     * by reference before it schedules a new one; a fresh Runnable each time would leave older
     * ones queued.
     */
    private final Runnable chatRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (chatMsgRefreshCallback != null) {
                chatMsgRefreshCallback.refreshChatMsg(chatModule.getAllChatMsg());
            }
        }
    };

    /**
     * Filled from the SDK in initAnalysisCollectUtils; until then these are null in log output and
     * initVideoRecord returns null.
     */
    protected String mApiId;

    protected String roomId, userId;

    /**
     * Wall-clock time of the last status code sent to analysis, used for the 2 s spacing in
     * statusCode(int, String).
     */
    private long logTimeLast = 0;

    private ChatModule chatModule;

    /**
     * Maps a uid to its handle when no view binder is set; frames are routed to the teacher
     * surface by searching this map's values for the handle.
     */
    protected HashMap<String, Integer> teacherVideoMap = new HashMap<String, Integer>();

    /**
     * Starts at -1 so that the first handle given out by initVideoPlay is 0; each call that finds
     * no cached handle adds one.
     */
    protected int videoCount = -1;

    protected HashMap<String, Integer> studentVideoMap = new HashMap<String, Integer>();

    /**
     * Maps a handle to its bound surface in view-bind mode; every read and write of its contents
     * here happens under synchronized(this), because a runnable posted to mHandler fills it and
     * frame pushes read it.
     */
    protected HashMap<Integer, GLFrameSurface> allVideoGLSurfaceViews;

    private static final int INVAULED_HANDLE = -1;

    /**
     * Holds the System.currentTimeMillis of the latest frame for each handle, written on every
     * rendered or routed push.
     */
    protected Map<Integer, Long> videoHandleUpdatesMap = new ConcurrentHashMap<Integer, Long>();

    /**
     * A handle gets "exist" here when its first frame is reported; initVideoPlay,
     * destroyVideoPlayer and the show runnable clear the whole table, so the next frame of any
     * handle is reported again as a first frame.
     */
    protected Hashtable<Integer, String> videoFirstFrame = new Hashtable<Integer, String>();

    /**
     * Handler for work posted back from the SDK callbacks; release removes its messages, calls
     * destory and sets it to null.
     */
    protected BaseHandler mHandler;

    /**
     * Worker thread and handler created in initThreadHandle; sendAsyThreadMessage queues work on
     * them, and clearrcyThread stops them.
     */
    protected HandlerThread mAsyThread;
    private BaseAsyCalback mAsyCalback;
    protected Handler mChildHandler;

    /**
     * Default worker callback: it accepts every message and does nothing with it; a subclass
     * supplies its own through getAsycallback to act on messages sent with sendAsyThreadMessage.
     */
    public class BaseAsyCalback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    }

    /**
     * Throws unless called on the main thread, before anything is created; it then builds
     * mHandler, the chat store and the bound-surface map, and starts the worker thread, so each
     * instance owns one worker thread until release.
     */
    protected BasePlayer(Context context) throws Exception {
        if (!UIThreadCheck.isMainThread()) {
            throw new Exception("call this method on uithread");
        }
        this.mHandler = new BaseHandler(this);
        this.mContext = context;
        allVideoGLSurfaceViews = new HashMap<Integer, GLFrameSurface>();
        chatModule = new ChatModule();
        initThreadHandle();
    }

    /**
     * 刷新聊天信息时间间隔
     * @param chatMsgFreshTime 刷新聊天信息时间间隔
     */
    public void setChatMsgFreshTime(long chatMsgFreshTime) {
        // notifyChatMsg2UI reads this interval back through getChatMsgFreshTime for both its
        // immediate and its trailing refresh.
        chatModule.setChatMsgFreshTime(chatMsgFreshTime);
    }

    /**
     * 设置聊天信息列表最大个数
     * @param chatMsgCountLimit 设置聊天信息列表最大个数
     */
    public void setChatMsgMaxCountLimit(int chatMsgCountLimit) {
        chatModule.setChatMsgCountLimit(chatMsgCountLimit);
    }

    public void setChatMsgRefreshCallback(ChatMsgRefreshCallback chatMsgRefreshCallback) {
        this.chatMsgRefreshCallback = chatMsgRefreshCallback;
    }

    /**
     * Synchronized on this, like getLogInfo and the surface-map accesses, so two chat batches are
     * applied one after the other rather than interleaved.
     */
    protected synchronized void updateAllChatMsg(ArrayList newChatMsgs) {
        //非直播课程(回放)需要清除之前的聊天信息
        if (!roomType) {
            chatModule.clear();
        }
        chatModule.upateAllMsg(newChatMsgs);
    }

    private VideoRenderViewBind videoRenderViewBind;

    public void setVideoRenderViewBind(VideoRenderViewBind videoRenderViewBind) {
        this.videoRenderViewBind = videoRenderViewBind;
    }

    public void setLogType(String logType) {
        this.logType = logType;
        // Any tag other than the exact live-play string marks a non-live room, which makes every
        // later chat update replace the list instead of extending it.
        this.roomType = logType.equals("TYPE_LIVE_PLAY : ");
    }

    /**
     * 设置防快速点击间隔
     * @param timeBetweenClicks 快速点击间隔
     */
    public void setMaxDiffTimeBetweenClicks(long timeBetweenClicks) {
        // Values outside 1 to 50999 ms are ignored silently; the interval goes into a static
        // field, so it changes the limit for every QuickClickControl user in the process, not just
        // this player.
        if (timeBetweenClicks > 0 && timeBetweenClicks < 51000L) {
            QuickClickControl.MAX_DIFF_TIME_BETWEEN_CLICKS = timeBetweenClicks;
        }
    }

    /**
     * 设置视频横竖屏是否使用 open gles 2.0
     * @param openglSupport 是否使用 open gles 2.0 的接口
     */
    public void setOpenglSupport(OpenglSupport openglSupport) {
        // Applies only to renderers that exist at the time of the call, so it has an effect only
        // after setStudentFrameSurface or setTeacherFrameSurface has run.
        if (renderer_student != null) {
            renderer_student.setOpenglSupport(openglSupport);
        }
        if (renderer_teacher != null) {
            renderer_teacher.setOpenglSupport(openglSupport);
        }
    }

    /**
     * 页面生命周期 onPause 时调用
     */
    public void pause() {
        // Each fixed surface that has been set gets onPause; surfaces that were never set are
        // skipped.
        if (teacherFrameSurface != null) {
            teacherFrameSurface.onPause();
        }
        if (studentFrameSurface != null) {
            studentFrameSurface.onPause();
        }
        if (localVideoFrameSurface != null) {
            localVideoFrameSurface.onPause();
        }
    }

    /**
     * 页面生命周期 onResume 时调用
     */
    public void recovery() {
        if (teacherFrameSurface != null) {
            teacherFrameSurface.onResume();
        }
        if (studentFrameSurface != null) {
            studentFrameSurface.onResume();
        }
        if (localVideoFrameSurface != null) {
            localVideoFrameSurface.onResume();
        }
    }

    /**
     * 视频画面是否使用 open gles 2.0
     * @param useOpengl 是否使用 open gles 2.0
     */
    public void setUseOpengl(boolean useOpengl) {
        this.isUseOpengl = useOpengl;
        LogUtils.d(logType, "setOpenglSupport : " + isUseOpengl);
    }

    /**
     * 设置本地视频帧SurfaceView，用于渲染本地视频帧
     * @param localVideoFrameSurface 设置本地视频帧SurfaceView
     * @throws Exception Exception
     */
    public void setLocalVideoFrameSurface(GLFrameSurface localVideoFrameSurface) throws Exception {
        // The null check comes before the thread check, so a null surface fails with the null
        // message even when called off the main thread.
        if (localVideoFrameSurface == null) {
            throw new Exception("surface can't be null");
        }
        if (!UIThreadCheck.isMainThread()) {
            throw new Exception("call this method on uithread");
        }
        this.localVideoFrameSurface = localVideoFrameSurface;
        initFrameSurface(this.localVideoFrameSurface);
        // Each call builds a new renderer sized from the surface's display metrics; frames are
        // drawn only after that renderer reports isInitSuccess.
        renderer_local_video = new GLFrameRenderer(this.localVideoFrameSurface, this.localVideoFrameSurface.getResources().getDisplayMetrics());
        this.localVideoFrameSurface.setRenderer(renderer_local_video);
        this.localVideoFrameSurface.setRenderMode(GLFrameSurface.RENDERMODE_WHEN_DIRTY);
    }

    public void setTeacherFrameSurface(GLFrameSurface surface) throws Exception {
        if (surface == null) {
            throw new Exception("surface can't be null");
        }
        if (!UIThreadCheck.isMainThread()) {
            throw new Exception("call this method on uithread");
        }
        this.teacherFrameSurface = surface;
        initFrameSurface(this.teacherFrameSurface);
        renderer_teacher = new GLFrameRenderer(teacherFrameSurface, teacherFrameSurface.getResources().getDisplayMetrics());
        surface.setRenderer(renderer_teacher);
        surface.setRenderMode(GLFrameSurface.RENDERMODE_WHEN_DIRTY);
    }

    public void setStudentFrameSurface(GLFrameSurface surface) throws Exception {
        if (surface == null) {
            throw new Exception("surface can't be null");
        }
        if (!UIThreadCheck.isMainThread()) {
            throw new Exception("call this method on uithread");
        }
        this.studentFrameSurface = surface;
        initFrameSurface(this.studentFrameSurface);
        renderer_student = new GLFrameRenderer(studentFrameSurface, studentFrameSurface.getResources().getDisplayMetrics());
        surface.setRenderer(this.renderer_student);
        surface.setRenderMode(GLFrameSurface.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Puts the surface above the window, gives it a transparent pixel format and asks for an
     * OpenGL ES 2.0 context that is kept across pause; every caller runs this before setRenderer,
     * which is the order GLSurfaceView needs for setEGLContextClientVersion.
     */
    private void initFrameSurface(GLFrameSurface surface) {
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        surface.setEGLContextClientVersion(2);
        surface.setPreserveEGLContextOnPause(true);
        surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }


    /**
     * Drops the frame until the local surface exists and its renderer reports init success.
     * setWidth_Height runs only when the size changes, for example 640x480 arriving after 320x240,
     * while update(width, height) and the plane upload run for every frame.
     */
    private void dealLocalCameraVideo(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height, ByteBuffer rgbBffer) {
        if (localVideoFrameSurface == null || renderer_local_video == null || !renderer_local_video.isInitSuccess()) return;
        if (oldWidth_LocalVideo != width || oldHeight_LocalVideo != height) {
            renderer_local_video.setWidth_Height(width, height);
            LogUtils.d(logType, "dealLocalCameraVideo width: " + width + ",height : " + height);
        }
        oldWidth_LocalVideo = width;
        oldHeight_LocalVideo = height;
        renderer_local_video.update(width, height);
        renderer_local_video.update(bufferY, bufferU, bufferV, rgbBffer);
    }


    /**
     * Same flow as dealLocalCameraVideo, on the teacher renderer; depending on which overload
     * called it, either the three planes or rgbBffer is null.
     */
    private void dealVideoTeacher(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height, ByteBuffer rgbBffer) {
        if (teacherFrameSurface == null || renderer_teacher == null || !renderer_teacher.isInitSuccess()) return;
        if (oldWidth_teacher != width || oldHeight_teacher != height) {
            renderer_teacher.setWidth_Height(width, height);
            LogUtils.d(logType, "dealVideoTeacher width: " + width + ",height : " + height);
        }
        oldWidth_teacher = width;
        oldHeight_teacher = height;
        renderer_teacher.update(width, height);
        renderer_teacher.update(bufferY, bufferU, bufferV, rgbBffer);
    }

    /**
     * RGB overload: the Y, U and V planes go in as null.
     */
    protected void dealVideoTeacher(ByteBuffer rgbbuffer, int width, int height) {
        dealVideoTeacher(null, null, null, width, height, rgbbuffer);
    }

    /**
     * YUV overload: the RGB buffer goes in as null.
     */
    protected void dealVideoTeacher(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height) {
        dealVideoTeacher(bufferY, bufferU, bufferV, width, height, null);
    }

    /**
     * Same flow as dealVideoTeacher, with the student renderer and the student size pair.
     */
    protected void dealVideoStudent(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height, ByteBuffer rgbBffer) {
        if (studentFrameSurface == null || renderer_student == null || !renderer_student.isInitSuccess()) return;
        if (oldWidth_student != width || oldHeight_student != height) {
            renderer_student.setWidth_Height(width, height);
            LogUtils.d(logType, "dealVideoStudent width: " + width + ",height : " + height);
        }
        oldWidth_student = width;
        oldHeight_student = height;
        renderer_student.update(width, height);
        renderer_student.update(bufferY, bufferU, bufferV, rgbBffer);
    }

    protected void dealVideoStudent(ByteBuffer rgbbuffer, int width, int height) {
        dealVideoStudent(null, null, null, width, height, rgbbuffer);
    }

    protected void dealVideoStudent(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height) {
        dealVideoStudent(bufferY, bufferU, bufferV, width, height, null);
    }


    /**
     * RGB and YUV entry points for bound surfaces; each passes null for the buffers it does not
     * have.
     */
    protected void dealDynamicVideoRender(ByteBuffer rgbbuffer, int width, int height, int videoHandle) {
        dealDynamicVideoRender(null, null, null, width, height, rgbbuffer, videoHandle);
    }

    protected void dealDynamicVideoRender(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height, int videoHandle) {
        dealDynamicVideoRender(bufferY, bufferU, bufferV, width, height, null, videoHandle);
    }

    /**
     * Looks the surface up under the lock and renders outside it. The size lives in the surface's
     * own RenderInfo rather than in fields here, and update(width, height) runs only when the size
     * changes; a handle whose bound surface has not been added yet drops the frame.
     */
    private void dealDynamicVideoRender(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height, ByteBuffer rgbBffer, int videoHandle) {
        GLFrameSurface glFrameSurface;
        synchronized (this) {
            glFrameSurface = allVideoGLSurfaceViews.get(videoHandle);
        }
        if (glFrameSurface != null) {
            GLFrameRenderer render = glFrameSurface.getOpenGLRender();
            if (render.isInitSuccess()) {
                GLFrameSurface.RenderInfo info = glFrameSurface.getRenderInfo();
                if (info.width != width || info.height != height) {
                    render.setWidth_Height(width, height);
                    info.width = width;
                    info.height = height;
                    render.update(width, height);
                }
                render.update(bufferY, bufferU, bufferV, rgbBffer);
            }
        }
    }

    protected void setBasecallback(BaseCallback basecallback) {
        this.mBaseCallback = basecallback;
    }

    protected void setPlayerViewListener(PlayerViewListener listener) {
        this.mPlayerViewListener = listener;
    }

    public void setReconnectionCallback(ReconnectionCallback recb) {
        reconnectcb = recb;
    }

    public void setVideoCallback(VideoCallback videocb) {
        this.videoCallback = videocb;
    }

    /**
     * Registers this object as the SDK callback, so the DBCallback methods here get events only
     * after this call; the version string joins the host package name and the app version name
     * with an underscore.
     */
    protected void init() {

        sdk = DBYSDK.getInstance();
        sdk.setCallback(this);
        sdk.setVersion(DBYHelper.packagename + "_" + DBYHelper.mVersionName, "2.5.9.0");
        getLogInfo("normal", "init", "context");
        LogUtils.d(logType, "init : sdk");
    }

    /**
     * Forwards to the view listener; nothing happens if none is set.
     */
    public void setBeforePpt(int first, int port) {
        if (mPlayerViewListener != null) {
            mPlayerViewListener.setBeforePpt(first, port);
        }
    }

    /**
     * With a refresh callback set, messages go into chatModule and reach the UI through the
     * throttle, and an init batch empties the list first; without one, the converted list is sent
     * to mHandler and reaches BaseCallback.handleContent, leaving chatModule untouched. Nothing
     * happens once mHandler is null.
     */
    @Override
    public void showMessage(final ArrayList<HashMap<String, byte[]>> messages, boolean isInitChat) {
        if (mHandler != null) {
            if (chatMsgRefreshCallback != null) {
                if (isInitChat) {
                    chatModule.clear();
                }
                //聊天消息转为 ChatBean 对象集合
                ArrayList<ChatBean> newChatMsgs = PlayerUtils.getChatBeanArray(messages);
                //更新局部&全局的聊天信息
                updateAllChatMsg(newChatMsgs);
                notifyChatMsg2UI();
            } else {
                mHandler.sendMessage2Main(LiveMessage.REFRESH_CHAT_LIST, 0, 0, PlayerUtils.getChatBeanArray(messages));
            }
        }
    }

    protected void notifyChatMsg2UI() {
        //通知 UI 更新
        receiveChatNow = SystemClock.elapsedRealtime();
        // Throttle on elapsed realtime: the UI refresh is posted at once only when at least
        // getChatMsgFreshTime() ms have passed since the last post; otherwise one trailing refresh
        // is scheduled for the end of the interval. Example with 1000 ms: messages at t=0, 400 and
        // 1200 post at 0, 1000 (trailing) and 1200. With receiveChatLastTime starting at 0, the
        // first message posts at once.
        if (receiveChatNow - receiveChatLastTime >= chatModule.getChatMsgFreshTime()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (chatMsgRefreshCallback != null) {
                        chatMsgRefreshCallback.refreshChatMsg(chatModule.getAllChatMsg());
                    }
                }
            });
            // Only an immediate post moves receiveChatLastTime; a trailing refresh leaves it
            // alone, so the next message is timed from the last immediate post.
            receiveChatLastTime = receiveChatNow;
        } else {
            mHandler.removeCallbacks(chatRefreshRunnable);
            // The delay is what is left of the interval, so the trailing refresh lands exactly at
            // the boundary; removing the pending one first keeps at most one trailing refresh
            // queued.
            mHandler.postDelayed(chatRefreshRunnable, chatModule.getChatMsgFreshTime() - (receiveChatNow - receiveChatLastTime));
        }
    }

    /**
     * The codes in the first group are only logged; every other code goes to mHandler as
     * CLIENT_STATUS and ends up in disposeStatucode. After mHandler is cleared by release, codes
     * are ignored entirely.
     */
    @Override
    public void statusCode(int code) {
        if (mHandler != null) {
            switch (code) {
                case StatusCode.APPS_CONNECT_OK:
                case StatusCode.VIDEO_CONNECT_OK:
                case StatusCode.VIDEO_RECONNECT:
                case StatusCode.GETAUTHINFO_BEGIN:
                case StatusCode.GETAUTHINFO_OK:
                case StatusCode.TESTVM_BEGIN:
                case StatusCode.TESTVM_OK:
                case StatusCode.PLAYBACK_HTTP_FILE_GETSIZE_ERROR:
                case StatusCode.PLAYBACK_HTTP_FILE_DOWNLOAD_ERROR:
                case StatusCode.PLAYBACK_HTTP_FILE_DOWNLOAD_SIZE_ERROR:
                    LogUtils.d(logType, "code " + code);
                    break;
                default:
                    mHandler.sendMessage2Main(LiveMessage.CLIENT_STATUS, code, 0, null);
                    break;
            }

            // Only the first three codes after start, or after each APPS_CONNECT_OK, are added to
            // the log list.
            if (appserrcount < 3) {
                appserrcount++;
                getLogInfo("normal", "statusCode", "code:" + code);
            }
            // A new apps connection resets the log counter and empties the chat list, so the next
            // chat batch starts from nothing.
            if (StatusCode.APPS_CONNECT_OK == code) {
                appserrcount = 0;
                chatModule.clear();
            }
        }
    }

    /**
     * statusCode(code) runs for every code; only the analysis upload is spaced, by wall-clock
     * time. For example, codes at t=0, 1500 and 2100 ms upload the first and the third, because
     * 1500 is below 2000 and 2100 is not.
     */
    @Override
    public void statusCode(int code, String jsongData) {
        statusCode(code);
        long timeNow = System.currentTimeMillis();
        //防刷机制，连续发送状态码的间隔至少为2秒
        if (timeNow - logTimeLast >= 2000L) {
            logTimeLast = timeNow;
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.collectCodeStatusInfo(code, jsongData);
            }
        }
    }

    /**
     * The kick-off is reported to BaseCallback.kickoff through mHandler; the log line is written
     * even when mHandler is already null.
     */
    @Override
    public void clientkickOff() {
        if (mHandler != null) {
            mHandler.sendMessage2Main(LiveMessage.KICK_OFF, 0, 0, null);
            getLogInfo("normal", "clientkickOff");
        }
        LogUtils.d(logType, "clientkickOff_", "uid : ", mUuid, "roomId", roomId, "userId", userId);
    }

    @Override
    public int initAudioPcm(String uid) {
        getLogInfo("normal", "initAudioPcm", "uid" + uid);
        // One AudioPlayer is created and reused by later calls until destroyPcmPlayer stops and
        // drops it.
        if (ap == null) {
            ap = new AudioPlayer();
            ap.startPlayer();
        }
        LogUtils.e(logType, "initAudioPcm", "uid : ", uid, "roomId", roomId, "userId", userId);
        // Returns 0 in every case; the uid is only logged.
        return 0;
    }

    /**
     * Audio pushed while there is no player, before initAudioPcm or after destroyPcmPlayer, is
     * discarded and reported as 0; audioPointer is ignored, so all audio handles feed the same
     * player.
     */
    @Override
    public int pushPcmData(int audioPointer, byte[] pcm, int length) {
        return ap != null ? ap.addAudioData(pcm) : 0;
    }

    /**
     * Stops and drops the shared player whatever handle is passed, so destroying one audio handle
     * silences every handle.
     */
    @Override
    public void destroyPcmPlayer(int audioPointer) {
        getLogInfo("normal", "destroyPcmPlayer", "handle:" + audioPointer);
        LogUtils.e(logType, "AudioPlayer destroyPcmPlayer :" + System.currentTimeMillis() + ",handle : " + audioPointer);
        if (ap != null) {
            ap.stopPlayer();
            ap = null;
        }
    }

    /**
     * 主要兼容视频缓存
     *
     * @param isUsedViewBind 是否使用 viewBinding
     * @param uid
     */
    private int checkVideoCache(boolean isUsedViewBind, String uid) {
        // Returns the handle uid already owns, or -1. In view-bind mode it searches the bound
        // surfaces; otherwise it checks the teacher map before the student map, so a uid present
        // in both resolves to its teacher handle.
        int videoHandle = INVAULED_HANDLE;
        //兼容视频缓存处理
        if (isUsedViewBind) {
            videoHandle = getVideoHandle(uid);
        } else {
            if (teacherVideoMap.containsKey(uid)) {
                LogUtils.d(logType, "VideoPlayer initVideoPlay teacher  cache : " + teacherVideoMap.get(uid));
                videoHandle = teacherVideoMap.get(uid);
            } else if (studentVideoMap.containsKey(uid)) {
                LogUtils.d(logType, "VideoPlayer initVideoPlay student cache : " + studentVideoMap.get(uid));
                videoHandle = studentVideoMap.get(uid);
            }
        }
        return videoHandle;
    }


    /**
     * @param video        当前用户视频渲染视图
     * @param renderHandle 渲染视图句柄
     * @param uid          渲染视图绑定用户id
     * @param roleType     渲染视图绑定用户身份
     */
    private void initDynamicBindingView(GLFrameSurface video, int renderHandle, String uid, int roleType) {
        // Each bound view gets its own renderer, stored on the view with a RenderInfo holding the
        // handle, uid and role; dealDynamicVideoRender and destroyVideoPlayer later reach that
        // renderer through getOpenGLRender.
        initFrameSurface(video);
        GLFrameRenderer mRender = new GLFrameRenderer(video, video.getResources().getDisplayMetrics());
        video.setRenderer(mRender);
        video.setRenderMode(GLFrameSurface.RENDERMODE_WHEN_DIRTY);
        GLFrameSurface.RenderInfo renderInfo =
                new GLFrameSurface.RenderInfo(renderHandle, uid, roleType);
        video.setRenderInfo(renderInfo);
        video.setOpenGLRender(mRender);
    }

    /**
     * 供外部使用，主要用于视频渲染逻辑由回调统一处理布局的场景，函数内部统一处理教师和学生
     *
     * @param uid 当前用户id
     */
    @Override
    public int initVideoPlay(final String uid) {
        // An empty uid gets -1. A cached handle is returned again without changing videoCount; for
        // example, with role 1 or 2, a first call for uid A returns 0, a second call for A returns
        // 0 again, and a first call for uid B returns 1.
        int resultVideoHandle;
        if (TextUtils.isEmpty(uid)) {
            resultVideoHandle = INVAULED_HANDLE;
            return resultVideoHandle;
        }
        boolean isUsedViewBind = isUsedVideoViewBind();

        resultVideoHandle = checkVideoCache(isUsedViewBind, uid);

        if (resultVideoHandle != INVAULED_HANDLE) {
            videoFirstFrame.clear();
            return resultVideoHandle;
        }
        videoCount += 1;
        if (sdk != null) {
            // The role picks the fixed surface in the non-bind branch: 1 goes to the teacher map,
            // 2 to the student map, and any other value gets a handle that is stored in neither
            // map.
            final int roleType = sdk.getRoleByUid(uid, isLive);
            // 渲染首帧清空上一次的缓存
            videoFirstFrame.clear();
            if (isUsedViewBind) {
                // The view-bind setup is posted to mHandler, so the surface enters
                // allVideoGLSurfaceViews only when this runnable runs. Frames pushed for the
                // handle before then find no surface in dealDynamicVideoRender and are dropped.
                // The runnable uses the handle captured when it was posted.
                final int bindHandle = videoCount;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GLFrameSurface video = null;
                        if (videoRenderViewBind != null) {
                            video = videoRenderViewBind.bindVideoView(uid, bindHandle, roleType);
                        }
                        // The exception is thrown on mHandler's thread when the runnable runs, not
                        // to the caller of initVideoPlay, which has already returned the handle.
                        if (video == null) {
                            throw new IllegalArgumentException("bindVideoView get null");
                        }
                        initDynamicBindingView(video, bindHandle, uid, roleType);
                        if (allVideoGLSurfaceViews != null) {
                            synchronized (BasePlayer.this) {
                                allVideoGLSurfaceViews.put(bindHandle, video);
                            }
                        }
                        LogUtils.d(logType, "VideoPlayer initVideoPlay role : " + roleType + ",handle : " + bindHandle + ",uid:" + uid);
                    }
                });
            } else {
                //清除之前缓存的首帧
                videoFirstFrame.clear();
                if (roleType == 1) {
                    //第一次初始化teacher的视频
                    teacherVideoMap.put(uid, videoCount);
                    // In non-bind mode this leads to showVideoWhenNormalWay, which asks the
                    // VideoCallback to show the role's surface only while that surface is not
                    // visible.
                    showVideo(roleType, videoCount);
                    LogUtils.d(logType, "VideoPlayer initVideoPlay teacher new : " + videoCount + ",uid:" + uid);
                } else if (roleType == 2) {
                    //第一次初始化student的视频
                    studentVideoMap.put(uid, videoCount);
                    showVideo(roleType, videoCount);
                    LogUtils.d(logType, "VideoPlayer initVideoPlay student new : " + videoCount + ",uid:" + uid);
                }
            }
        }
        // The same counter value is returned in both modes; in view-bind mode its surface becomes
        // available only once the posted runnable has run.
        resultVideoHandle = videoCount;
        return resultVideoHandle;
    }

    /**
     * Matches on the renderHandle stored in each surface's RenderInfo rather than on the map key;
     * initVideoPlay sets both to the same bind handle. Returns null when no surface matches.
     */
    public synchronized GLFrameSurface getVideoGLFrameSurfaceByHandle(int handle) {
        Iterator<Integer> it = allVideoGLSurfaceViews.keySet().iterator();
        while (it.hasNext()) {
            int renderHandle = it.next();
            GLFrameSurface frameSurface = allVideoGLSurfaceViews.get(renderHandle);
            if (handle == frameSurface.getRenderInfo().renderHandle) {
                return frameSurface;
            }
        }
        return null;
    }

    /**
     * A registered VideoRenderViewBind switches handle caching, frame routing, showing and
     * destroying from the fixed teacher and student surfaces to per-handle bound views.
     */
    protected boolean isUsedVideoViewBind() {
        return videoRenderViewBind != null;
    }

    /**
     * Searches the bound surfaces for the first whose RenderInfo uid equals userId; returns -1 for
     * an empty id or when nothing matches.
     */
    private synchronized int getVideoHandle(String userId) {
        int videoHandle = -1;
        if (!TextUtils.isEmpty(userId)) {
            Iterator<Integer> it = allVideoGLSurfaceViews.keySet().iterator();
            while (it.hasNext()) {
                int handle = it.next();
                GLFrameSurface frameSurface = allVideoGLSurfaceViews.get(handle);
                if (userId.equals(frameSurface.getRenderInfo().uid)) {
                    LogUtils.d(logType, "VideoPlayer initVideoPlay  cache uid: " + frameSurface.getRenderInfo().uid + ",roleType :" + frameSurface.getRenderInfo().roleType);
                    videoHandle = handle;
                    break;
                }
            }
        }
        return videoHandle;
    }

    /**
     * Does nothing without a VideoCallback, even in view-bind mode. pushVideoDatabuffer calls it
     * for every frame, so in view-bind mode showBindVideo is called per frame, with null while the
     * handle has no bound surface yet.
     */
    private void showVideo(int type, int videoHandle) {
        if (videoCallback != null) {
            boolean useViewBind = isUsedVideoViewBind();
            if (!useViewBind) {   //回调渲染控制布局
                //兼容回调处理老方式布局
                showVideoWhenNormalWay(type);
            } else {
                // view bind 通知外部显示
                if (videoRenderViewBind != null) {
                    videoRenderViewBind.showBindVideo(getVideoGLFrameSurfaceByHandle(videoHandle));
                }
            }
        }
    }

    /**
     * Posts showvideo only while the matching fixed surface is not visible, so the posts stop once
     * the app makes it VISIBLE; a type other than 1 or 2 always posts.
     */
    private void showVideoWhenNormalWay(final int type) {
        if (type == 1 && teacherFrameSurface.getVisibility() == View.VISIBLE ||
                type == 2 && studentFrameSurface.getVisibility() == View.VISIBLE) {
        } else {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //清除首帧缓存
                        videoFirstFrame.clear();
                        if (videoCallback != null) {
                            videoCallback.showvideo(type);
                        }
                    }
                });
            }
        }
    }


    /**
     * In view-bind mode it hides the bound surface, removes it from the map and calls releaseFinal
     * on its renderer. In fixed mode it removes the first uid mapped to the handle from each map
     * that holds it and calls release on the shared renderer, which keeps the renderer object for
     * later handles, whereas releaseMedia calls releaseFinal.
     */
    @Override
    public void destroyVideoPlayer(int handle) {
        if (isUsedVideoViewBind()) {
            // 销毁时清空上一次的缓存
            videoFirstFrame.clear();
            GLFrameSurface boundSurface;
            synchronized (this) {
                boundSurface = allVideoGLSurfaceViews.get(handle);
            }
            if (videoRenderViewBind != null) {
                videoRenderViewBind.hideBindVideo(boundSurface);
            }
            if (allVideoGLSurfaceViews != null) {
                GLFrameSurface removedSurface;
                synchronized (this) {
                    removedSurface = allVideoGLSurfaceViews.remove(handle);
                }
                if (removedSurface != null) {
                    removedSurface.getOpenGLRender().releaseFinal();
                }
            }
        } else {
            // 销毁时清空上一次的缓存
            videoFirstFrame.clear();
            if (teacherVideoMap != null && teacherVideoMap.containsValue(handle)) {
                Iterator<String> it = teacherVideoMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // The Integer from the map is unboxed for the comparison with the int handle,
                    // so the values are compared by number and not by reference.
                    if (teacherVideoMap.get(key) == handle) {
                        it.remove();
                        break;
                    }
                }
                if (renderer_teacher != null) {
                    renderer_teacher.release();
                }
            }

            if (studentVideoMap != null && studentVideoMap.containsValue(handle)) {
                Iterator<String> it = studentVideoMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (studentVideoMap.get(key) == handle) {
                        it.remove();
                        break;
                    }
                }
                if (renderer_student != null) {
                    renderer_student.release();
                }
            }
        }

        getLogInfo("normal", "destroyVideoPlayer", "handle:" + handle);
        LogUtils.d(logType, "destroyVideoPlayer : " + handle);
    }

    /**
     * The slide count and current index travel in the message's int fields and the uuid as its
     * object; handleMessage keeps the uuid in mUuid for later slide changes.
     */
    @Override
    public void initPPT(String uuid, int slideCount, int curSlideIndex) {
        if (mHandler != null) {
            mHandler.sendMessage2Main(LiveMessage.INIT_PRESENTATION, slideCount, curSlideIndex, uuid);
            getLogInfo("normal", "initPPT", "uuid:" + uuid, "slideCount:" + slideCount,
                    "pageID:" + curSlideIndex);
        }
    }

    @Override
    public void drawLine(HashMap<String, String> pptdrawline) {
        // Works on a clone so that removing the colour key leaves the caller's map intact. A
        // LINECOLOR of 0xFF0000 becomes #FF0000 for Color.parseColor; without the key the line is
        // red. The remaining entries become the point list.
        if (mHandler != null && pptdrawline != null) {
            HashMap<String, String> lineMap = (HashMap<String, String>) pptdrawline.clone();
            String LINECOLOR = "LINECOLOR";
            int color = Color.RED;
            if (lineMap.containsKey(LINECOLOR)) {
                String colorStr = lineMap.get(LINECOLOR);
                colorStr = colorStr.replace("0x", "");
                color = Color.parseColor(("#" + colorStr));
                lineMap.remove(LINECOLOR);
            }
            ArrayList<DrawPointBean> lineList = CommonUtils.getDrawPoints(lineMap);
            mHandler.sendMessage2Main(LiveMessage.PRESENTATION_DRAW_LINE, color, 0, lineList);

        }
    }

    @Override
    public void presentationClean() {
        if (mHandler != null) {
            mHandler.sendMessage2Main(LiveMessage.PRESENTATION_CLEAN, 0, 0, null);
        }
    }

    @Override
    public void presentationOff() {
    }

    /**
     * Only the new index is sent; handleMessage pairs it with the mUuid from the last
     * INIT_PRESENTATION.
     */
    @Override
    public void pptSlideChange(int curSlideIndex) {
        if (mHandler != null) {
            mHandler.sendMessage2Main(LiveMessage.PRESENTATION_SLIDE_CHANGED, curSlideIndex, 0, null);
            getLogInfo("normal", "pptSlideChange", "pageID:" + curSlideIndex);
        }
    }

    @Override
    public void drawText(DrawTextBean text) {
        if (mHandler != null) {
            mHandler.sendMessage2Main(LiveMessage.PRESENTATION_DRAW_TEXT, 0, 0, text);
        }
    }

    /**
     * The double is boxed into a Double as the message object, and handleMessage casts it back.
     */
    @Override
    public void presentationSlideScroll(double scrollPos) {
        if (mHandler != null) {
            mHandler.sendMessage2Main(LiveMessage.PPT_SCROLL, 0, 0, scrollPos);
        }
    }

    /**
     * Resets only audioHandler; chat, handle maps and renderers keep their state.
     */
    public void clear() {
        audioHandler = 0;

    }

    /**
     * Handles the messages that the callbacks above send with sendMessage2Main, calling the view
     * listener and BaseCallback; a null message or an unknown what is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {

            // The board is cleaned before the first slide of the new deck is drawn, and mUuid is
            // kept so that PRESENTATION_SLIDE_CHANGED can redraw later slides of the same deck.
            case LiveMessage.INIT_PRESENTATION:
                mUuid = (String) msg.obj;
                LogUtils.d(logType, "mUuid:" + mUuid);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationClean();
                    mPlayerViewListener.refreshPPT((String) msg.obj, msg.arg2, true);
                }
                if (mBaseCallback != null) {
                    mBaseCallback.pptMessage(msg.arg2, msg.arg1);
                }
                break;
            // Uses mUuid from the last INIT_PRESENTATION, which stays null until one has arrived.
            case LiveMessage.PRESENTATION_SLIDE_CHANGED:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationClean();
                    mPlayerViewListener.refreshPPT(mUuid, msg.arg1, false);
                }

                break;

            case LiveMessage.PRESENTATION_CLEAN:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationClean();
                }
                break;
            case LiveMessage.PRESENTATION_DRAW_TEXT:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationDrawText((DrawTextBean) msg.obj);
                }
                break;
            case LiveMessage.PPT_SCROLL:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.pptScroll((Double) msg.obj);
                }
                break;
            case LiveMessage.KICK_OFF:

                if (mBaseCallback != null) {
                    mBaseCallback.kickoff();
                }
                break;
            // The status code arrives in arg1 and is turned into user-facing callbacks by
            // disposeStatucode.
            case LiveMessage.CLIENT_STATUS:
                disposeStatucode(msg.arg1);

                break;
            // Reached only when showMessage ran without a chat refresh callback.
            case LiveMessage.REFRESH_CHAT_LIST:
                if (mBaseCallback != null) {
                    mBaseCallback.handleContent((ArrayList<ChatBean>) msg.obj);
                }
                break;
            case LiveMessage.PRESENTATION_DRAW_LINE:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationDrawLine((ArrayList<DrawPointBean>) msg.obj, msg.arg1);
                }
                break;
            // A start result of 0 or more is the same as status code 0; a negative one is a failed
            // join. Both also report 150 with arg1 as text.
            case LiveMessage.START_DBY_RESULT:
                if (msg.arg1 < 0) {
                    if (mBaseCallback != null) {
                        mBaseCallback.connectFail("进入教室失败(code=" + msg.arg1 + ")");
                    }
                } else {
                    startDBYSuccess();
                    if (mBaseCallback != null) {
                        mBaseCallback.connected();
                    }
                }
                if (mBaseCallback != null) {
                    mBaseCallback.statusCode(150, "" + msg.arg1);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds one MessageBean per call, with the arguments copied into a list in their order; with
     * no arguments argv is left unset. The logType parameter hides the field of the same name
     * within this method.
     */
    protected synchronized void getLogInfo(String logType, String method, String... argv) {
        MessageBean messageBean = new MessageBean();
        messageBean.setLogType(logType);
        messageBean.setMethodName(method);
        if (argv != null && argv.length > 0) {
            List<String> arglist = new ArrayList<String>();
            for (int i = 0, length = argv.length; i < length; i++) {
                arglist.add(i, argv[i]);
            }
            messageBean.setArgv(arglist);
        }
        if (logMessageBeanList != null) {
            logMessageBeanList.add(messageBean);
        }
    }

    /**
     * Reads the ids from the SDK on every call but builds the collector only once, so a later call
     * keeps the first collector with its course start time, ids and course type ("1vn" when
     * isOne2More is true, else "1v1").
     */
    protected void initAnalysisCollectUtils() {
        mApiId = sdk.getApiUid();
        roomId = sdk.getRoomId();
        userId = sdk.getUid();
        if (mAnalysisCollectUtils == null) {
            mAnalysisCollectUtils = new AnalysisCollectUtils
                    .Builder().setCourseStartTime(System.currentTimeMillis())
                    .setSysId(userId)
                    .setRoomId(roomId)
                    .setRole(role)
                    .setLive(true)
                    .setCourseType(isOne2More ? "1vn" : "1v1")
                    .setApiId(mApiId)
                    .build();
        }
        initAnysis();
    }

    /**
     * Hands the same collector to the ImageLoader and AvDownAnalysis singletons, so their reports
     * go to this player's session.
     */
    protected void initAnysis() {
        ImageLoader.getinstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
        AvDownAnalysis.getInstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
    }

    /**
     * Reached from START_DBY_RESULT with a result of 0 or more and from ALL_OK; it clears
     * isreconnect, and it starts analysis only when sdk is set.
     */
    private void startDBYSuccess() {
        isreconnect = false;
        if (sdk != null) {
            initAnalysisCollectUtils();
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.start();
            }
        }
    }

    /**
     * Without a BaseCallback nothing happens, including the reconnect callbacks. Each code leads
     * to one outcome: connectFail with a message, BaseCallback.statusCode with a message, a
     * reconnect-listener call, or nothing for APPS_DISCONNECT.
     */
    protected void disposeStatucode(int code) {

        Log.e("livecode", code + "");
        if (mBaseCallback != null) {
            switch (code) {
                case StatusCode.APPS_DISCONNECT:
                    break;
                // A raw -1 is reported as a connection timeout.
                case -1:
                    mBaseCallback.connectFail("连接超时");
                    LogUtils.d(logType, "connectFail 连接超时");
                    break;
                case StatusCode.AUTH_CAN_WATCH_PLAYBACK:
                    mBaseCallback.connectFail("课程已结束");
                    LogUtils.d(logType, "课程已结束");
                    break;
                case StatusCode.AUTH_NOT_BEGIN:
                    mBaseCallback.connectFail("课程未开始");
                    LogUtils.d(logType, "课程未开始");
                    break;
                case StatusCode.APPS_NO_CLIENTONLINE:
                    mBaseCallback.statusCode(code, "");
                    LogUtils.d(logType, "APPS_NO_CLIENTONLINE 没有收到online消息");
                    break;

                // All these authorisation failures share one connectFail message that carries the
                // numeric code.
                case StatusCode.GETAUTHINFO_ERROR:
                case StatusCode.AUTH_ANALYSIS_FAILED:
                case StatusCode.AUTH_HTTP_ERR:
                case StatusCode.AUTH_TESTVM_EMPTY:
                case StatusCode.TESTVM_TIMEOUT:
                case StatusCode.AUTH_RETURN_FALSE:
                    mBaseCallback.connectFail("获取课程信息失败(code=" + code + ")");
                    LogUtils.d(logType, "AUTHN " + code);
                    break;

                // Empties the chat shown by the host and cleans the board, so content is rebuilt
                // after the apps link returns; the listener is optional.
                case StatusCode.APPS_RECONNECT:
                    mBaseCallback.handleClearChat();
                    if (mPlayerViewListener != null) {
                        mPlayerViewListener.presentationClean();
                    }
                    LogUtils.d(logType, "APPS_RECONNECT ");
                    break;
                case StatusCode.AUDIO_CONNECT_OK:
                    if (reconnectcb != null) {
                        if (isreconnect) {
                            reconnectcb.reconnectedSuccess();
                        }
                    }

                    LogUtils.d(logType, "AUDIO_CONNECT_OK ");
                    break;
                // Marks the session as reconnecting, so the next AUDIO_CONNECT_OK calls
                // reconnectedSuccess.
                case StatusCode.AUDIO_RECONNECT:
                    isreconnect = true;
                    if (reconnectcb != null) {
                        reconnectcb.reconnecting();
                    }
                    LogUtils.d(logType, "AUDIO_RECONNECT ");
                    break;
                case StatusCode.AUDIO_CONNECT_ERR:
                    isreconnect = true;
                    if (reconnectcb != null) {
                        reconnectcb.reconnectError();
                    }
                    LogUtils.d(logType, "AUDIO_CONNECT_ERRs ");
                    break;
                // Same success path as a non-negative START_DBY_RESULT.
                case StatusCode.ALL_OK:
                    startDBYSuccess();
                    mBaseCallback.connected();
                    LogUtils.d(logType, "connect success" + " roomId :" + roomId + ",userId :" + userId);
                    break;
                // 网络状态码
                case StatusCode.NET_OK:
                    if (reconnectcb != null) {
                        reconnectcb.netIsFine();
                    }
                    LogUtils.d(logType, "NET_OK ");
                    break;
                // Poor network also sets isreconnect, so a later AUDIO_CONNECT_OK is reported as a
                // reconnect success.
                case StatusCode.NET_ERROR:
                    isreconnect = true;
                    if (reconnectcb != null) {
                        reconnectcb.netIsPoor();
                    }
                    LogUtils.d(logType, "NET_ERROR ");
                    break;
                // SDK音视频拉取超时
                case StatusCode.AUDIO_DISCONNECT:
                case StatusCode.VIDEO_DISCONNECT:
                    mBaseCallback.statusCode(code, "音视频链接超时");
                    LogUtils.d(logType, "音视频读包超时code ：" + code);
                    break;
                case StatusCode.APPS_CONNECT_FATAL:
                    mBaseCallback.statusCode(code, "net work is very bad");
                    break;
                case StatusCode.URL_PROTOCAL_UNLEGAL:
                    mBaseCallback.statusCode(code, "URL协议与设置的协议不符,不能成功进入教室！");
                    break;
                default:
                    mBaseCallback.statusCode(code, "");
                    LogUtils.d(logType, "disposeStatucode " + code);
                    break;
            }

        }
    }

    @Override
    public void totalTimeCallBack(long totalTime) {
    }

    @Override
    public void durationCallBack(long currentduration) {
    }

    @Override
    public void playEndCallBack() {
    }

    @Override
    public void startTimestampCallBack(long startTimestamp) {
    }

    /**
     * Makes the fixed surface for role 1 or 2 visible through mHandler; the check before posting
     * skips the post when the surface is already visible, and the runnable checks for null again
     * when it runs. Other roles do nothing.
     */
    protected void initRender(int role) {
        if (role == 1) {
            if (teacherFrameSurface != null && teacherFrameSurface.getVisibility() != View.VISIBLE) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (teacherFrameSurface != null)
                            teacherFrameSurface.setVisibility(View.VISIBLE);

                    }
                });

            }

        } else if (role == 2) {
            if (studentFrameSurface != null && studentFrameSurface.getVisibility() != View.VISIBLE) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (studentFrameSurface != null)
                            studentFrameSurface.setVisibility(View.VISIBLE);

                    }
                });

            }
        }
    }

    /**
     * Asynchronous GET; on success the parsed response replaces mAuthinfoBase, and on failure the
     * previous value is kept.
     */
    public void getAuthInfoByURl(String URL) {
        OkhttpUtils.getInstance().get(URL, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                mAuthinfoBase = JsonUtils.GsonToBean(obj.toString(), AuthinfoBase.class);
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * Uses the first API_AUTHINFO entry from the global configuration when one is present,
     * otherwise the built-in base URL, then posts the code and nickname as a form; the result
     * lands in mAuthinfoBase as in getAuthInfoByURl.
     */
    public void getAuthInfoByCode(String inputCode, String nickName) {
        String API_AUTHINFO;
        if (Constants.GlobalConfigure.comon != null) {
            if (Constants.GlobalConfigure.comon.API_AUTHINFO != null) {
                API_AUTHINFO = Constants.GlobalConfigure.comon.API_AUTHINFO.get(0).url; //获取权限地址
            } else {
                API_AUTHINFO = Constants.AUTHINFOBASEURL;
            }
        } else {
            API_AUTHINFO = Constants.AUTHINFOBASEURL;
        }
        OkhttpUtils
                .getInstance()
                .post(API_AUTHINFO, AuthInfoUtils.getCodeFormBody(inputCode, nickName), new OkhttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        mAuthinfoBase = JsonUtils.GsonToBean(obj.toString(), AuthinfoBase.class);
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
    }

    /**
     * Legal when the URL's use of https matches the configured protocol: an https URL with https
     * on is true, and an http URL with https on is false. The test looks for the substring "https"
     * anywhere in the URL.
     */
    protected boolean checkURLLegality(String url) {
        boolean urlB = url.contains("https");
        boolean usedProtocal = DBYHelper.getInstance().isUseHttpsProtocol();// 使用了https协议
        if (urlB && usedProtocal || (!urlB && !usedProtocal)) {
            return true;
        }
        return false;
    }

    public ChatModule getChatModule() {
        return chatModule;
    }

    /**
     * Starts the worker thread and binds mChildHandler to its looper, so the callback from
     * getAsycallback handles every message sent with sendAsyThreadMessage.
     */
    protected void initThreadHandle() {
        mAsyThread = new HandlerThread("javacallcpp");
        mAsyThread.start();
        mAsyCalback = getAsycallback();
        mChildHandler = new Handler(mAsyThread.getLooper(), mAsyCalback);
    }

    /**
     * Drops every pending worker message and callback, then replaces mChildHandler with a new
     * handler on the same looper and callback.
     */
    protected void clearEventsInQ() {
        mChildHandler.removeCallbacksAndMessages(null);
        mChildHandler = new Handler(mAsyThread.getLooper(), mAsyCalback);
    }

    protected BaseAsyCalback getAsycallback() {
        return new BaseAsyCalback();
    }

    /**
     * quitSafely, on API 18 and later, lets messages that are already due finish; older versions
     * use quit, which drops them. mChildHandler is then set to null, so the send methods do
     * nothing afterwards.
     */
    private void clearrcyThread() {

        if (this.mAsyCalback != null) {
            this.mAsyCalback = null;
        }
        if (this.mAsyThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                this.mAsyThread.quitSafely();
            } else {
                this.mAsyThread.quit();
            }
            this.mAsyThread = null;
        }


        if (this.mChildHandler != null) {
            this.mChildHandler.removeCallbacksAndMessages(null);
            this.mChildHandler = null;
        }
    }

    /**
     * Returns silently once the worker is gone; Message.obtain takes a message from the global
     * pool instead of allocating a new one.
     */
    protected void sendAsyThreadMessage(int what, int param1, int param2, Object obj) {
        if (this.mChildHandler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = param1;
        message.arg2 = param2;
        message.obj = obj;
        this.mChildHandler.sendMessage(message);
    }

    /**
     * Same as sendAsyThreadMessage, with the delivery delayed by time milliseconds.
     */
    protected void sendAsyThreadMessageDelay(int what, int param1, int param2, Object obj, int time) {
        if (this.mChildHandler == null) {
            return;
        } else {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = param1;
            message.arg2 = param2;
            message.obj = obj;
            mChildHandler.sendMessageDelayed(message, time);
        }

    }

    /**
     * Media first, then chat and the shared line info, then the main handler, then the worker
     * thread. After this, mHandler is null, so the callbacks that check it stop posting.
     */
    protected void release() {
        releaseMedia();
        if (chatModule != null) {
            chatModule.clear();
        }
        DBYSDK.tempLineInfo.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.destory();
            mHandler = null;
        }
        this.setPlayerViewListener(null);
        if (mPlayerViewListener != null) {
            mPlayerViewListener = null;
        }
        clearrcyThread();
        AvDownAnalysis.getInstance().release();

    }

    /**
     * The fixed renderers get releaseFinal and are set to null, so their deal* methods return
     * early afterwards; bound surfaces get releaseFinal on their renderers but stay in the map.
     */
    protected void releaseMedia() {
        if (ap != null) {
            ap.stopPlayer();
        }

        teacherVideoMap.clear();
        studentVideoMap.clear();
        if (renderer_teacher != null) {
            renderer_teacher.releaseFinal();
            renderer_teacher = null;
        }
        if (renderer_student != null) {
            renderer_student.releaseFinal();
            renderer_student = null;
        }
        if (renderer_local_video != null) {
            renderer_local_video.releaseFinal();
            renderer_local_video = null;
        }
        if (allVideoGLSurfaceViews != null) {
            synchronized (this) {
                Iterator<GLFrameSurface> itr = allVideoGLSurfaceViews.values().iterator();
                while (itr.hasNext()) {
                    GLFrameSurface surface = itr.next();
                    surface.getOpenGLRender().releaseFinal();
                }
            }
        }
    }

    @Override
    public void requestStudentOpenCamera(String teacherID) {
    }

    /**
     * Local camera frames take only the Y, U and V path; handle and len are not used.
     */
    @Override
    public void pushLocalVideoDatabuffer(int handle, ByteBuffer buffers, ByteBuffer buffersU, ByteBuffer buffersV, int len, int w,
                                         int h) {
        dealLocalCameraVideo(buffers, buffersU, buffersV, w, h, null);
    }

    @Override
    public void teacherStatus(boolean isTeacherOnline, String teacherName) {
    }

    @Override
    public void onlineUsers(int count) {
    }

    @Override
    public void initRoomActivityPolicy(HashMap<String, String> hashMap) {
    }

    @Override
    public void clientCanChat(boolean canChat) {
    }

    @Override
    public void clientBroadcast(HashMap<String, String> hashMap) {
    }

    /**
     * Returns the SDK user id captured in initAnalysisCollectUtils, or null before that has run.
     */
    @Override
    public String initVideoRecord() {
        return userId;
    }

    @Override
    public void destoryVideoRecord() {
    }

    @Override
    public String initRecordPcm() {
        return "";
    }

    @Override
    public void destroyRecordPcm() {
    }

    @Override
    public void clientDownHand(String uid) {

    }

    @Override
    public void clientOffline(String uid) {

    }

    @Override
    public void clientOnline(String uid, String userid, int role) {

    }

    /**
     * Needs both OpenGL flags. In view-bind mode each frame is shown as role 1 and no first-frame
     * callback fires; in fixed mode the teacher map is checked before the student map, and media
     * time is reported only for teacher frames. A handle found in neither map renders nothing but
     * still has its timestamp recorded.
     */
    @Override
    public void pushVideoDatabuffer(int videoHandle, ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int len, int width, int height) {
        if (isSupportOpengles20 && isUseOpengl) {
            if (isUsedVideoViewBind()) {
                showVideo(1, videoHandle);
                if (!isLive) {
                    AvDownAnalysis.getInstance().sendMediaTime(false, pathPreURL, videoHandle);
                }
                dealDynamicVideoRender(bufferY, bufferU, bufferV, width, height, videoHandle);
            } else {
                if (teacherVideoMap.containsValue(videoHandle)) {
                    showVideo(1, videoHandle);
                    if (!isLive) {
                        AvDownAnalysis.getInstance().sendMediaTime(false, pathPreURL, videoHandle);
                    }
                    dealVideoTeacher(bufferY, bufferU, bufferV, width, height);
                    //回调
                    dealReceiveVideoFirstFrame(1, videoHandle);
                } else if (studentVideoMap.containsValue(videoHandle)) {
                    showVideo(2, videoHandle);
                    dealVideoStudent(bufferY, bufferU, bufferV, width, height);
                    //回调
                    dealReceiveVideoFirstFrame(2, videoHandle);
                }
            }
            videoHandleUpdatesMap.put(videoHandle, System.currentTimeMillis());
        }
    }

    private FirstVideoFrameCallback firstVideoFrameCallback;

    public void setFirstVideoFrameCallback(FirstVideoFrameCallback firstVideoFrameCallback) {
        this.firstVideoFrameCallback = firstVideoFrameCallback;
    }

    /**
     * Reports a handle only once until videoFirstFrame is cleared: frames for handle 0 at t1 and
     * t2 call back only at t1, and after initVideoPlay clears the table the next frame for handle
     * 0 reports again.
     */
    private void dealReceiveVideoFirstFrame(int roleType, int videoHandle) {
        if (TextUtils.isEmpty(videoFirstFrame.get(videoHandle))) {
            videoFirstFrame.put(videoHandle, "exist");
            if (firstVideoFrameCallback != null) {
                firstVideoFrameCallback.receiveVideoFirstFrame(roleType, videoHandle);
            }
        }

    }

    /**
     * Single-buffer path: it skips the OpenGL flag check, media-time reporting and first-frame
     * reporting, and it otherwise routes frames like the YUV overload.
     */
    @Deprecated
    @Override
    public void pushVideoDatabuffer(int videoHandle, ByteBuffer videodata, int len, int width,
                                    int height) {
        if (isUsedVideoViewBind()) {
            showVideo(1, videoHandle);
            dealDynamicVideoRender(videodata, width, height, videoHandle);
        } else {
            if (teacherVideoMap.containsValue(videoHandle)) {
                showVideo(1, videoHandle);
                dealVideoTeacher(videodata, width, height);
            } else if (studentVideoMap.containsValue(videoHandle)) {
                showVideo(2, videoHandle);
                dealVideoStudent(videodata, width, height);
            }
        }
        videoHandleUpdatesMap.put(videoHandle, System.currentTimeMillis());
    }

}
