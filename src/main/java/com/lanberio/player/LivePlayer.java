/*
 * Runs a student's side of a live class over the `sdk` object inherited from BasePlayer. Public
 * calls made on the UI thread post messages to the worker handler AsyCalback, which calls the sdk.
 * Those results and the sdk's ClientCallback events come back through sendMessage2Main to
 * handleMessage, which hands them to the registered callbacks. Camera and microphone publishers
 * push their frames into the sdk through the FrameCallback and AudioCallback methods. A
 * LiveMessageCallback must be set before start(), and the call order is start(), then optionally
 * stopApi(), then release().
 */
package com.lanberio.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.RaiseHandBean;
import com.lanberio.callback.AnswerCallback;
import com.lanberio.callback.ClientCallback;
import com.lanberio.callback.DBLocalVideoCallback;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.callback.VideoPositionChange;
import com.lanberio.common.DBYHelper;
import com.lanberio.media.publisher.AudioPublisher;
import com.lanberio.media.publisher.VideoPublisher;
import com.lanberio.module.QuickClickControl;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.type.LiveMessage;
import com.lanberio.type.QuestionType;
import com.lanberio.type.StatusCode;
import com.lanberio.type.VoteType;
import com.lanberio.util.BitmapUtils;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.LogMessageUtil;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.RoomPolicyConfig;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.log.LogUtils;
import com.lanberio.util.thread_check.UIThreadCheck;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.LivePlayerView;
import com.lanberio.widget.LocalVideoSurfaceView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the camera frame sink, the microphone sink and the sdk's client callback, so publisher
 * frames and sdk events all arrive on this one object.
 */
public class LivePlayer extends BasePlayer implements VideoPublisher.FrameCallback, AudioPublisher.AudioCallback, ClientCallback {
	private String pid;
    private String appkey;
	private AudioPublisher audioPublisher;
	private VideoPublisher videoPublisher; //自己上传的视频编码
	private String lessonUrl;
	private String yaoqingCode;
    private String nickname;
    private LiveMessageCallback cb;
	private RaiseHandCallback raiseHandCallback;
	private MicRequestCallback micRequestCallback;
	private AnswerCallback answerCallback;
    private DBLocalVideoCallback dbLocalVideoCallback;
    public VideoPositionChange videoPositionChange;

    /**
     * Vote tally passed to PlayerUtils.processVoteInfo for each VOTE message; it is replaced by an
     * empty object at every VOTE_START, so counts never carry over between votes.
     */
    private JSONObject voteResult;
    /**
     * Set by the sdk through clientCanChat; when false, both sendMessage and the raise-hand step
     * on the worker refuse to act.
     */
    private boolean canChat = true;
    /**
     * True between startPushLocalVideo and releaseLocalVideo; in the shown code only changePreview
     * reads it.
     */
    private boolean canOpenCamera = false;
    private LivePlayerView mLivePlayerView;
    /**
     * Last online count reported to the callback, so an unchanged count is not sent again; clear()
     * resets it to 0.
     */
    private int currentOnlineStudentCount = 0;
    /**
     * Created on the first raiseHand(); the worker records the raise result in it, and the
     * init-record methods overwrite its state, which clientDownHand then checks.
     */
    private RaiseHandBean raiseHandBean;
    /**
     * Set by stopApi so release() does not call stopDBY a second time.
     */
    private boolean isdostop;
    /**
     * Id received with the last camera request; it is put into the camera-status JSON that
     * setUserCameraStatus sends.
     */
    private String cameraTeacherId;
    /**
     * While true, a URL join first fetches auth data over HTTP (requestAuthInfo) rather than
     * calling startDBYURL directly.
     */
    private boolean RequestHttp = true;//URL方式先通过HTTP请求鉴权信息
    /**
     * Static, so the chat rate limit in sendMessage is shared by every LivePlayer in the process,
     * not kept per instance.
     */
    private static long lastChatTime = 0;

    /**
     * The view is required and gets a back-reference to this player. Only the application context
     * is kept. The BasePlayer constructor starts the async handler and the 2 s video-stream poll.
     */
    public LivePlayer(Context context, LivePlayerView plivePlayerView) throws Exception {
        super(context);
        setLogType("TYPE_LIVE_PLAY : ");
        // The view is checked before it is used, because setPlayer and setPlayerViewListener below
        // would otherwise fail on a null view.
        if (plivePlayerView == null) {
            throw new RuntimeException("传入的LivePlayerView不能为空");
        }
        mLivePlayerView = plivePlayerView;
        mLivePlayerView.setPlayer(this);
        setPlayerViewListener(mLivePlayerView);
        init(context.getApplicationContext());
        isSupportOpengles20 = CommonUtils.detectOpenGLES20(context);
    }

    public void setDbLocalVideoCallback(DBLocalVideoCallback dbLocalVideoCallback) {
        this.dbLocalVideoCallback = dbLocalVideoCallback;
    }

    /**
     * 设置画布的位置
     * @param videoPositionChange
     */
    public void setVideoPositionChange(VideoPositionChange videoPositionChange) {
        this.videoPositionChange = videoPositionChange;
    }

    /**
     * 设置合作商id 和 appkey
     * @param pid 合作商id
     * @param appkey 合作商给的key
     */
    public void setAuth(String pid, String appkey) {
        this.pid = pid;
        this.appkey = appkey;
        LogUtils.d(logType, "pid : " + pid);
    }

	/**
	 * Requires a LiveMessageCallback and the main thread, and throws if either is missing. With no
	 * network it only reports networkNotConnected; otherwise the join itself runs later in
	 * startdby on the worker.
	 */
	public void start() throws Exception {
        if (this.cb == null) {
            throw new RuntimeException("LiveMessageCallback=null");
        }
        if (!UIThreadCheck.isMainThread()) {
            throw new Exception("call this method on uithread");
        }
        if (!ConnectUtils.CheckNetWork(mContext)) {
            cb.networkNotConnected();
        } else {
            cb.loading();
            sendAsyThreadMessage(LiveMessage.JSTARTDBY, 0, 0, null);
        }
	}
	
	/**
	 * 通过URL地址进入房间
	 * @param lessonUrl lessonUrl
	 * @param nickname 用户名
	 * @param isOne2More 默认true，多对多；false：一对一
	 */
	public void setPlayInfo(String lessonUrl, String nickname, boolean isOne2More) {
		// This overload sets no callback, so setLiveMessageCallback must come before start().
		// startdby prefers lessonUrl over an invite code and over userId/roomId, so a non-empty
		// URL wins even if other info was set too.
		this.lessonUrl = lessonUrl;
		this.nickname = nickname;
        this.isOne2More = isOne2More;
		LogUtils.d(logType, "url : " + lessonUrl + ",nickname:" + nickname);
	}
	
	/**
	 * 通过邀请码进入房间
	 * @param yaoqingCode 邀请码
	 * @param nickname 用户名
	 * @param isOne2More 默认true，多对多；false：一对一
	 * @param cb 回调
	 */
	public void setPlayInfo(String yaoqingCode, String nickname,boolean isOne2More, LiveMessageCallback cb) {
		this.yaoqingCode = yaoqingCode;
		this.nickname = nickname;
		this.cb = cb;
        this.isOne2More = isOne2More;
        setBasecallback(cb);
		LogUtils.d(logType, "code : " + yaoqingCode + ",nickname:" + nickname);
	}
	
	/**
	 * 开启消息回调，聊天，人数等回调消息都是此处返回
	 *@param cb 回调
     */
	public void setLiveMessageCallback(LiveMessageCallback cb) {
		this.cb = cb;
        setBasecallback(cb);
	}
	/**
	 * 设置举手的回调
	 */
	public void setRaiseHandCallback(RaiseHandCallback praiseHandCallback){
		this.raiseHandCallback = praiseHandCallback;
	}
	/**
	 * 设置开启本地音视频的回调
	 */
	public void setMicRequestCallback(MicRequestCallback pmiccallback){
		this.micRequestCallback = pmiccallback;
	}
	/**
	 * 点击抢答的回调
	 */
	public void setAnswerCallback(AnswerCallback panswerCallback){
		this.answerCallback = panswerCallback;
	}
	/**
	 * 开启消息回调，并且传递自己的身份
	 * @param userId 用户id
	 * @param roomId 房间id
	 * @param nickname 用户名
	 * @param role 自己的身份
	 * @param isOne2More 默认true，多对多；false：一对一
	 * @param cb 回调
     */
	public void setPlayInfo(String userId, String roomId, String nickname,int role,boolean isOne2More, LiveMessageCallback cb) {
        // Used when lessonUrl and yaoqingCode are both empty; startdby then joins with these ids
        // after passing pid and appkey set through setAuth.
        this.userId = userId;
		this.roomId = roomId;
		this.nickname = nickname;
		this.cb = cb;
        this.isOne2More = isOne2More;
        this.role = role;
        setBasecallback(cb);
	}

	/**
	 * 多对多会有两个JYVideoView，需要传入
	 * @param teacherView 老师视频view
	 * @param studentView 学生视频view
     */
    public void setVideoView(JYVideoView teacherView, JYVideoView studentView) {
        mLivePlayerView.setVideoView(teacherView, studentView);
    }

    /**
	 * 设置画布
	 * @param surfaceView 画布
     */
	public void setDbsurfaceview(GLFrameSurface surfaceView) {
		if (mLivePlayerView != null) {
			mLivePlayerView.setDbSurfaceview(surfaceView);
		}
	}

    /**
     * 设置本地预览视频的SurfaceView
     * @param localVideoSurface GLSurfaceView
     **/
    public void setLocalVideoSurface(LocalVideoSurfaceView localVideoSurface) {
        mLivePlayerView.setLocalVideoSurface(localVideoSurface);
    }

    /**
     * @return 预览的宽
     */
    public int getPreViewWidth() {
        return VideoPublisher.CURRENT_WIDTH;
    }

    /**
     * @return 预览的高
     */
    public int getPreViewHeight() {
        return VideoPublisher.CURRENT_HEIGHT;
    }

    /**
     * Passes 1 or 0 in arg1; the worker turns it back into a boolean for sdk.sendMicReq.
     */
    public void sendMicReq(boolean open) {
        sendAsyThreadMessage(LiveMessage.JSENDMICREQ, open ? 1 : 0, 0, null);
    }

    /**
     * Returns -1 when QuickClickControl blocks the call, otherwise 0, even when nothing is sent
     * because neither publisher is pushing. The actual outcome arrives later as
     * CLOSE_AUDIO_VIDEO_RESULT.
     */
    public int closeLocalAudioVideo() {
        if (QuickClickControl.isForbiddenTrigerSDK()) {
            return - 1;
        } else {
            if (isStarStudentVideoPushing() || isStarStudentAudioPushing()) {
                sendAsyThreadMessage(LiveMessage.CLOSE_AUDIO_VIDEO, 0, 0, null);
            }
        }
        return 0;
    };

	/**
	 * The bean is created here, before the message is queued, so the worker always has it to
	 * record the result. The outcome comes back through RAISEHANDRESULT to the RaiseHandCallback.
	 */
	public int raiseHand() {
        if (QuickClickControl.isForbiddenRaiseHandTrigerSDK()) {
            return - 1;
        } else {
            if (raiseHandBean == null) {
                raiseHandBean = new RaiseHandBean();
            }
            sendAsyThreadMessage(LiveMessage.JRAISEHAND, 0, 0, null);
        }
        return 0;
	}

	/**
	 * 俩个JYVideoVeiw是否需要
	 * @param isopen 是否开启
	 */
	public void openVideo(boolean isopen) {
		mLivePlayerView.setisOpenVideo(isopen);
	}

	/**
	 * 回答问题
	 * @param an 回答的答案
     */
	public void vote(int an) {
		// Message 132 goes to the worker's case that calls sdk.sendanswerbroadcast with the
		// answer; the result comes back as ANSWERCODE to the AnswerCallback.
		if (null != sdk) {
			sendAsyThreadMessage(132, an, 0, null);
		}
	}

	/**
	 * 摄像头切换,只适用于一对一，并且是在initVideoRecord之后
	 * @param cameraId 摄像头id
     */
	public void exchangeCamera(int cameraId) {
        // Only acts in one-to-one mode, after a surface view is set and initVideoRecord has
        // created the publisher; in any other case the call does nothing.
        if (!isOne2More && mLivePlayerView.getSurfaceView() != null && videoPublisher != null) {
            videoPublisher.exchangeCamera(cameraId);
        }
	}

	public void switchToDev(int server) {
		if (sdk != null) {
			sdk.switchToDev(server);
		}
	}
	
	/**
	 * 通知sdk是否接收视频
	 * @param isopen 是否开启
     */
	public int openVideoRec(boolean isopen) {
        if (QuickClickControl.isForbiddenTrigerSDK()) {
            return - 1;
        } else {
            sendAsyThreadMessage(LiveMessage.OPEN_VIDEO_REC, isopen ? 1 : 0, 0, null );
        }
        return 0;
	}

    @Deprecated
    public void setPushVideoType(boolean isVideo) {

    }

	/**
	 * 设置客户端是否能画，只适用于一对一
	* @param candraw 是否能画
	**/
	public void canClientDraw(boolean candraw) {
		if (!isOne2More && mLivePlayerView != null) {
            mLivePlayerView.getDuobeiDrawView().canClientDraw(candraw);
		}
	}

	/**
	 * 设置水印
	* @param watermarkText 水印文字
	* @param time 时间
	**/
	public void setWeaterMarkText(String watermarkText, int time) {
		if (mLivePlayerView != null) {
            mLivePlayerView.getDuobeiDrawView().setWatermarkContent(watermarkText, time);
		}
	}
	
	/**
	 * 向老师发送本地摄像头状态
	 * @param b 300012 发送0，200013 发送100，其他发送200
     */
	public int setUserCameraStatus(int b) {
        if (QuickClickControl.isForbiddenTrigerSDK()) {
            return -1;
        } else {
            // Maps the status to the code the worker sends: OPEN_CAMERA_OK gives 0, USER_REFUSE
            // gives 100, and any other value gives 200. For example, passing
            // StatusCode.USER_REFUSE queues arg1 100.
            sendAsyThreadMessage(LiveMessage.OPEN_MY_CAMERA, (b == StatusCode.OPEN_CAMERA_OK) ? 0 : ((b == StatusCode.USER_REFUSE) ? 100 : 200), 0, null);
        }
        return 0;
	}
	/**
	 * 切换到预览
	**/
	public void changePreview() {
        if (mLivePlayerView.getSurfaceView() != null) {
            if (videoPublisher != null) {
                if (canOpenCamera) {
                }
            }
        }
	}

	/**
	 * Keeps the given context, which the constructor passes as the application context; isLive
	 * marks this player as a live one for BasePlayer.
	 */
	private void init(Context context) {
		super.init();
		isLive = true;
        mContext = context;
	}

	@Override
	protected BasePlayer.BaseAsyCalback getAsycallback() {
		return new AsyCalback();
	}

    /**
     * Worker-thread handler. Every case is skipped while sdk is null, and it returns false for
     * every message.
     */
    public class AsyCalback extends BasePlayer.BaseAsyCalback {
        @Override
        public boolean handleMessage(Message msg) {
            if (sdk != null) {
                switch (msg.what) {
                    case LiveMessage.JSTARTDBY://进入房间
                        startdby();
                        break;
                    case LiveMessage.JSTOPDBY://退出房间
						// Stops the sdk, the analytics and all pending HTTP requests, then posts
						// the stop code; the main thread hands it to statusCode(STOPSUCCESS) as
						// text.
						int stopResult = sdk.stopDBY();
						if (mAnalysisCollectUtils != null) {
							mAnalysisCollectUtils.stop();
						}
						OkhttpUtils.getInstance().closeAllRequest();
						sendMessage2Main(LiveMessage.STOPDBY_RESULT, stopResult, 0, null);
						LogUtils.e("LiveMessage.JSTOPDBY stopResult：" + stopResult);
                        break;
                    case LiveMessage.JSENDONLINE://有用户上线，重新发送音视频请求
                        // Another user came online, so requests are sent again. One-to-one sends
                        // both camera and mic when the role allows; many-to-many sends the camera
                        // request if video is being pushed, or else the mic request if audio is
                        // being pushed.
                        videoFirstFrame.clear();
                        if (!isOne2More) {
                            if (PlayerUtils.checkSendAV(role)) {
                                sdk.sendCamReq(true);
                                sdk.sendMicReq(true);
                                LogUtils.d(logType, "sendCamReq sendMicReq true");
                            }
                        } else if (PlayerUtils.checkSendAV(role)) {
                            if (isStarStudentVideoPushing()) {
                                sdk.sendCamReq(true);
                                LogUtils.d(logType, "sendCamReq  true");
                            } else if (isStarStudentAudioPushing()) {
                                sdk.sendMicReq(true);
                                LogUtils.d(logType, "sendMicReq  true");
                            }
                        }
                        break;
                    case LiveMessage.SENDTEXTMESSAGE://发送聊天消息
                        String chatInfo = (String) msg.obj;
                        int sendMess = sdk.sendTextMsg(chatInfo);
                        // The original text travels with the sdk's result code so the main thread
                        // can show the text only when the code is 0.
                        sendMessage2Main(LiveMessage.SENDMESSAGES, sendMess, 0, chatInfo);
                        break;
                    case 132://抢答
                        int answersuccess = sdk.sendanswerbroadcast(msg.arg1);
                        sendMessage2Main(LiveMessage.ANSWERCODE, answersuccess, 0, null);
                        break;
                    case LiveMessage.JPAUSE://暂停
                        sdk.pauseApi();
						if (mAnalysisCollectUtils != null) {
							mAnalysisCollectUtils.pause();
						}
                        break;
                    case LiveMessage.JRECOVY://恢复
                        sdk.recoveryApi();
						if (mAnalysisCollectUtils != null) {
							mAnalysisCollectUtils.resume();
						}
                        break;
                    case LiveMessage.JSENDDRAWLINEMESSAGE://发送画线
                        ArrayList<DrawPointBean> linelist = (ArrayList<DrawPointBean>) msg.obj;
                        sendDrawLine(linelist);
                        break;
                    case LiveMessage.JRAISEHAND://点击举手
						// Policy "denyRaiseHand" set to "true", or being muted, yields -1, which
						// the main thread maps to banHand. Otherwise the sdk result goes back as
						// is: 1 means success and 0 means failure.
						String isAllowraiseHand = RoomPolicyConfig.configMap.get("denyRaiseHand");
						if((isAllowraiseHand != null && isAllowraiseHand.equals("true")) || !canChat){
							sendMessage2Main(LiveMessage.RAISEHANDRESULT, -1, 0, null);
						}else{
							int result = sdk.raiseHand();
							if (raiseHandBean != null) {
								raiseHandBean.raiseHand2ServerResult = result == 1;
								raiseHandBean.raiseHandUid =  userId;
								raiseHandBean.raiseHandServer2ClientState = -1;
							}
							sendMessage2Main(LiveMessage.RAISEHANDRESULT, result, 0, null);
							// Message 147 is the case below that sends DOWNHAND for this user, so
							// a raised hand is lowered automatically after 15 s.
							sendAsyThreadMessageDelay(147, 0, 0, null, 15 * 1000);//15秒后取消举手
						}
                        break;
					case LiveMessage.JSENDMICREQ://控制实时音视频
						sdk.sendMicReq(msg.arg1 == 1 ? true : false);
						break;
                    case LiveMessage.OPEN_VIDEO_REC://是否接收视频
                        sdk.sendReceivedVideoReq(msg.arg1==1);
                        break;
                    case LiveMessage.OPEN_MY_CAMERA://发送本地摄像头状态
                        String str = PlayerUtils.setSendMyCameraJson(cameraTeacherId, msg.arg1);
                        sdk.sendMsgByJson(Constants.STUDENT_OPEN_CAMERA, str);
                        break;
                    case 147://取消举手
                        sdk.sendMsgByJson(Constants.DOWNHAND, PlayerUtils.getDownHandStr(userId) );
						break;
					case LiveMessage.CLOSE_AUDIO_VIDEO://关闭本地音视频
						// Needs a non-empty userId; without one nothing is posted back, so the
						// callback never gets a CLOSE_AUDIO_VIDEO_RESULT. The result posted is 0
						// when closed and 1 otherwise.
						if (sdk != null && !TextUtils.isEmpty(userId)) {
							boolean closed = sdk.requestCloseLocalAudioVideo(userId);
							sendMessage2Main(LiveMessage.CLOSE_AUDIO_VIDEO_RESULT, closed ? 0 : 1, 0, null);
							LogUtils.e(logType, "CLOSE_AUDIO_VIDEO result:" + closed);
						} else {
							LogUtils.e(logType, "CLOSE_AUDIO_VIDEO:uid null");
						}
						break;
					case LiveMessage.START_VIDEO_CHECK_THREAD://定时检测视频流
						// Re-queues itself every 2 s, so the stale-stream check keeps running for
						// as long as this handler processes messages.
						checkVideoStream();
						sendAsyThreadMessageDelay(LiveMessage.START_VIDEO_CHECK_THREAD, 0, 0, null, 2 * 1000);
						break;
                    // The publishers are started and stopped here on the worker; the matching UI
                    // messages are posted separately by initVideoRecord, destoryVideoRecord,
                    // initRecordPcm and destroyRecordPcm.
                    case LiveMessage.TASK_THREAD_INIT_PUSH_AUDIO:
                        startPushLocalAudio();
                        break;
                    case LiveMessage.TASK_THRAD_INIT_PUSH_VIDEO:
                        startPushLocalVideo();
                        break;
                    case LiveMessage.TASK_THRAD_DESTROY_PUSH_VIDEO:
                        releaseLocalVideo();
                        break;
                    case LiveMessage.TASK_THRAD_DESTROY_PUSH_AUDIO:
                        releaseLocalAudio();
                        break;
                }
            }
            return false;
        }
    }

    /**
     * Depends on initVideoRecord having created videoPublisher before it queued this message. With
     * no surface view set, nothing starts.
     */
    private void startPushLocalVideo() {
        if (mLivePlayerView.getSurfaceView() != null) {
            canOpenCamera = true;
            videoPublisher.setSurfaceView(mLivePlayerView.getSurfaceView());
            videoPublisher.setFrameCallback(this);
            videoPublisher.startPublishVideo();
        }
    }

    private void releaseLocalVideo() {
        if (videoPublisher != null) {
            canOpenCamera = false;
            videoPublisher.stopPublishVideo();
        }
    }

    private void startPushLocalAudio() {
        if (audioPublisher != null) {
            audioPublisher.setAudioCallback(this);
            audioPublisher.startPublishAudio();
        }
    }

    private void releaseLocalAudio() {
        if (audioPublisher != null) {
            audioPublisher.stopPublishAudio();
        }
    }

    /**
     * The base class handles each message first; the cases below add the live-only messages and
     * forward them to the registered callbacks.
     */
    @Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			super.handleMessage(msg);
			switch (msg.what) {
                case LiveMessage.TEACHERONLINE:
                    if (cb != null) {
                        cb.teacherOnline();
                    }
                    break;
                case LiveMessage.ONLINE_USER_COUNT:
                    if (cb != null) {
                        cb.onlineUserCount(msg.arg1);
                    }
                    break;
                case LiveMessage.HIDE_ONLINE_USER_COUNT://隐藏在线人数
                    if (cb != null) {
                        cb.statusCode(21, "隐藏在线用户数量");
                    }
                    break;
                case LiveMessage.CHAT_RATE_FREQ://发言过快
                    if (cb != null) {
                        cb.statusCode(StatusCode.SEND_MESSAGE_FREQ, "");
                    }
                    break;
                case LiveMessage.VIDEO_FRAME:
                    // Clearing the first-frame record makes the next frame of any stream count as
                    // a first frame again; arg1 is the player type set by the sender.
                    videoFirstFrame.clear();
                    if (videoCallback != null) {
                        videoCallback.showvideo(msg.arg1);
                    }
                    break;
                case LiveMessage.HIDE_VIDEO_FRAME:
                    videoFirstFrame.clear();
                    if (videoCallback != null) {
                        videoCallback.hidenVideo(msg.arg1);
                    }
                    break;
                case LiveMessage.ALL_MEMBER_CHAT_DENY:
                    if (cb != null) {
                        cb.statusCode(StatusCode.ALL_MEMBER_CHAT_DENY, "全员禁言");
                    }
                    break;
                case LiveMessage.VOTE_START://投票开始
                    voteResult = new JSONObject();
                    JSONObject jsonStart = (JSONObject) msg.obj;
                    // A null payload (bad broadcast JSON) or a missing "qt" field gives 0, which
                    // is then looked up in QuestionType.questionMap.
                    int startType = jsonStart != null ? jsonStart.optInt("qt") : 0;
                    if (cb != null) {
                        cb.voteStart(QuestionType.questionMap.get(startType));
                    }
                    break;
                case LiveMessage.VOTE_END:
                    if (cb != null) {
                        cb.voteEnd();
                    }
                    break;
                case LiveMessage.VOTE_CLOSE:
                    if (cb != null) {
                        cb.voteClose();
                    }
                    break;
                case LiveMessage.VOTE://投票信息
                    JSONObject jsonResult = (JSONObject) msg.obj;
                    JSONObject resultInfo = PlayerUtils.processVoteInfo(jsonResult, voteResult);
					if (cb != null) {
						cb.voteInfo(resultInfo);
					}
                    break;
				// Shows local video only when a surface view exists, the same condition
				// startPushLocalVideo uses.
				case LiveMessage.INIT_PUSH_VIDEO://打开本地视频
                    if (mLivePlayerView.getSurfaceView() != null) {
                        if (dbLocalVideoCallback != null) {
                            dbLocalVideoCallback.showLocalVideo();
                        }
					}
                    break;
				case LiveMessage.DESTROY_PUSH_VIDEO://关闭本地视频
                    if (videoPublisher != null) {
                        if (dbLocalVideoCallback != null) {
                            dbLocalVideoCallback.closeLocalVideo();
                        }
                        if (renderer_local_video != null) {
                            renderer_local_video.release();
                        }
                    }
                    break;
                case LiveMessage.INIT_PUSH_AUDIO:
					if (micRequestCallback != null) {
						micRequestCallback.startSendMic();
					}
					break;
                case LiveMessage.DESTROY_PUSH_AUDIO:
					if (micRequestCallback != null) {
						micRequestCallback.closeMic();
					}
					break;
                case LiveMessage.STOPDBY_RESULT://退出房间结果
                    if (cb != null) {
                        cb.statusCode(StatusCode.STOPSUCCESS, "" + msg.arg1);
                    }
                    break;
                case LiveMessage.REQUEST_STUDENT_CAMERA:
					if (raiseHandCallback != null) {
						raiseHandCallback.requestCamera();
					}
                    break;
                case LiveMessage.RAISEHANDRESULT://举手结果
					// 1 means success, 0 means failure, and anything else (such as the -1 posted
					// on a policy denial) means the hand is banned.
					int raisesuccess = msg.arg1;
					if (raiseHandCallback != null) {
						if (raisesuccess == 1) {
							raiseHandCallback.handSuccess();
						} else if (raisesuccess == 0) {
							raiseHandCallback.handFail();
						}else{
						    raiseHandCallback.banHand();
                        }
                    }
                    break;
                case LiveMessage.TEACHER_STATUS://老师上下线
                    // Only arg1 is read; the teacher name sent in obj is not used here.
                    int teacherOnline = msg.arg1;
                    int teacherstatus = 0;
                    if (cb != null) {
                        if (teacherOnline == 1) {
                            teacherstatus = StatusCode.TEACHER_ONLINE;
                            cb.statusCode(teacherstatus, "老师上线了");
                        } else {
                            teacherstatus = StatusCode.TEACHER_OFFLINE;
                            cb.statusCode(teacherstatus, "老师下线了");
                        }
                    }
                    break;
                case LiveMessage.DOWNHAND:
					if (raiseHandCallback != null) {
						raiseHandCallback.downHand();
					}
                    break;
                case LiveMessage.ANSWERCODE://抢答结果
					int answersuccess = msg.arg1;
					if (answerCallback != null) {
						if (answersuccess == 1) answerCallback.answerSuccess();
						else answerCallback.answerFial();
					}
					break;
                case LiveMessage.SENDMESSAGES://聊天消息发送结果
                    int sendMess = msg.arg1;
                    String valuenone = (String) msg.obj;
                    try {
                    // Turns any '%' not followed by two hex digits into "%25" and every '+' into
                    // "%2B" before decoding, so both stay literal: "100% +1" becomes "100%25 %2B1"
                    // and decodes back to "100% +1".
                    valuenone = URLDecoder.decode(valuenone.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+","%2B"), "UTF-8");
                    // Only a text the engine took (sendMess 0) is shown: added to the chat list with
                    // a refresh callback, else passed to the plain callback.
                    if (chatMsgRefreshCallback != null) {
                        // This break leaves the whole switch, not just the if, so a rejected send
                        // shows nothing.
                        if (sendMess != 0) {
                            break;
                        }
                        ArrayList<ChatBean> chatBeens = new ArrayList<>();
                        ChatBean bean = new ChatBean(nickname, 2, valuenone, System.currentTimeMillis(), true);
                        chatBeens.add(bean);
                        updateAllChatMsg(chatBeens);
                        notifyChatMsg2UI();
                    } else {
                        if (cb != null && sendMess == 0) {
                            ChatBean bean = new ChatBean(nickname, 2, valuenone, System.currentTimeMillis(), true);
                            cb.handleContent(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
					LogUtils.e(" LiveMessage.SENDMESSAGES UnsupportedEncodingException :" + e);
                }

                    break;
                case LiveMessage.FAILE_CAMERA:
                    if (cb != null) {
                        cb.statusCode(StatusCode.FAILCAMERA, "摄像头打开失败，请检查是否开启摄像头权限");
                    }
                    break;
                case LiveMessage.FAILE_MIC:
                    if (cb != null) {
                        cb.statusCode(StatusCode.FAILMIC, "麦克风打开失败，请检查是否开启录音权限");
                    }
                    break;
                case LiveMessage.MEMBER_CHAT_DENY:
                    if (cb != null) {
                        cb.statusCode(StatusCode.MEMBER_CHAT_DENY, "你被老师禁言了");
                    }
                    break;
                case LiveMessage.CLOSE_AUDIO_VIDEO_RESULT://关闭本地音视频结果
                    if (cb != null) {
                        cb.statusCode(StatusCode.CLOSE_AUDIO_VIDEO_RESULT, msg.arg1 + "");
                    }
                    break;
                default:
                    break;
			}
		}
	}

    
	@Override
	public void teacherStatus(boolean isOnline, String teacherName) {
        // Encodes the online flag as 1 or 0 for the TEACHER_STATUS case on the main thread.
        sendMessage2Main(LiveMessage.TEACHER_STATUS, isOnline ? 1 : 0, 0, teacherName);
	}

	@Override
	public void onlineUsers(int onlineCount) {
        //是否显示人数
        String isNeedThisOnlineNumber = RoomPolicyConfig.configMap.get("denyOnlineNumber");
        // Reports only when the room policy does not hide the count ("denyOnlineNumber" missing or
        // "false") and the count has changed. For example, 12 followed by 12 sends once, and a 0
        // right after clear() is not sent.
        if (isNeedThisOnlineNumber == null || isNeedThisOnlineNumber.equals("false")) {
            if (currentOnlineStudentCount != onlineCount) {
                currentOnlineStudentCount = onlineCount;
                sendMessage2Main(LiveMessage.ONLINE_USER_COUNT, onlineCount, currentOnlineStudentCount, null);
            }
        }
	}

	/**
	 * "announceContent" goes to the callback and "videoPosition" to VideoPositionChange, where a
	 * value that is not a number is dropped. Every other key is stored in
	 * RoomPolicyConfig.configMap, which sendMessage, the raise-hand step and onlineUsers read
	 * later.
	 */
	@Override
	public void initRoomActivityPolicy(HashMap<String, String> hashMap) {
		if (hashMap != null) {
			Set<String> set = hashMap.keySet();
			for (String key : set) {
				String value = hashMap.get(key);
				if ("announceContent".equals(key)) {
                    // 如果公告框内容需要返回就处理
                    if (cb != null) {
                        cb.handleAnnounceMessage(value);
                    }
				} else if("videoPosition".equals(key)){
					if (videoPositionChange != null) {
                        try {
							videoPositionChange.videoPositionChange(Integer.parseInt(value));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
					// 其他策略存入配置
					RoomPolicyConfig.configMap.put(key, value);
				}
				// 禁止显示在线人数
                if ("denyOnlineNumber".equals(key) && (value.equals("true"))) {
                    sendMessage2Main(LiveMessage.HIDE_ONLINE_USER_COUNT, 0, 0, null);
                }
			}
		}

	}

	@Override
	public void destroyVideoPlayer(int videoHandle) {
		// The handle is typed 0 when unknown, 1 for a teacher stream and 2 for a student stream; a
		// handle found in both maps counts as a student. The hide message is posted only when no
		// video-view binding is used, before the base class tears the player down.
		int player_type = 0;
		if (teacherVideoMap != null && teacherVideoMap.containsValue(videoHandle)) {
			player_type = 1;
		}
		if (studentVideoMap != null && studentVideoMap.containsValue(videoHandle)) {
			player_type = 2;
		}
        if (!isUsedVideoViewBind()) {
            sendMessage2Main(LiveMessage.HIDE_VIDEO_FRAME, player_type, 0, null);
        }
		super.destroyVideoPlayer(videoHandle);
	}

	@Override
	public void clientCanChat(boolean clientCanChat) {
		this.canChat = clientCanChat;
	}

    @Override
    public void clientBroadcast(HashMap<String, String> broadcast) {
        // The broadcast type "t" is mapped through VoteType.voteMap, and unknown types fall back
        // to 39 and are dropped. The mapped value is used directly as the message type, so it
        // reaches handleMessage's vote cases only when it equals one of those constants. JSON that
        // fails to parse is still posted, with a null payload.
        if (broadcast != null) {
            String json = broadcast.get("json");
            String type = broadcast.get("t");
            int broadcastType = 39;
            if (VoteType.voteMap.get(type) != null) {
                broadcastType = VoteType.voteMap.get(type);
            }
            // 39 表示未知类型
            if (broadcastType != 39) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e("clientBroadcast : JSONException " + e);
                }
                sendMessage2Main(broadcastType, 0, 0, jsonObject);
            }
        }
    }

    /**
     * 初始化本地视频采集
     *
     * @return 用户id
     */
    @Override
    public String initVideoRecord() {
        // The publisher is created on the calling thread before the worker message is queued, so
        // startPushLocalVideo finds it in place. The returned userId is whatever was set, and may
        // be null when joining by URL or invite code.
        if (videoPublisher == null) {
            videoPublisher = new VideoPublisher(mContext);
        }
        if (raiseHandBean != null) {
            // This value makes clientDownHand ignore later down-hand events after a successful
            // raise; initRecordPcm sets 0, with the same effect.
            raiseHandBean.raiseHandServer2ClientState = 2;
        }
        sendAsyThreadMessage(LiveMessage.TASK_THRAD_INIT_PUSH_VIDEO, 0, 0, null);
        sendMessage2Main(LiveMessage.INIT_PUSH_VIDEO, 0, 0, null);
        getLogInfo("normal","initVideoRecord");
        return userId;
    }

	@Override
	public void destoryVideoRecord() {
        // Worker stops the camera and the main thread closes the local view; the view callback and
        // renderer release run only if a publisher was ever created.
        sendAsyThreadMessage(LiveMessage.TASK_THRAD_DESTROY_PUSH_VIDEO, 0, 0, null);
        sendMessage2Main(LiveMessage.DESTROY_PUSH_VIDEO, 0, 0, null);
        getLogInfo("normal","destoryVideoRecord");
    }

    @Override
	public String initRecordPcm() {
        // Same sequence as initVideoRecord, for the microphone: create the publisher if needed,
        // start it on the worker, then notify MicRequestCallback on the main thread.
        if (audioPublisher == null) {
            audioPublisher = new AudioPublisher();
        }
        if (raiseHandBean != null) {
            raiseHandBean.raiseHandServer2ClientState = 0;
        }
        sendAsyThreadMessage(LiveMessage.TASK_THREAD_INIT_PUSH_AUDIO, 0, 0, null);
        sendMessage2Main(LiveMessage.INIT_PUSH_AUDIO, 0, 0, null);
        getLogInfo("normal","initRecordPcm");
        return userId;
    }

	@Override
	public void destroyRecordPcm() {
        sendAsyThreadMessage(LiveMessage.TASK_THRAD_DESTROY_PUSH_AUDIO, 0, 0, null);
        sendMessage2Main(LiveMessage.DESTROY_PUSH_AUDIO, 0, 0, null);
        getLogInfo("normal","destroyRecordPcm");
    }

    /**
     * 老师请求学生打开摄像头
     * @param touser 老师id
     */
    @Override
    public void requestStudentOpenCamera(String touser) {
        // Stores the requester so a later setUserCameraStatus reply is sent to that same id.
        cameraTeacherId = touser;
        sendMessage2Main(LiveMessage.REQUEST_STUDENT_CAMERA, 0, 0, null);
    }

	@Override
	public void clientDownHand(String uid) {
        if (userId != null) {
            // Passes when no bean exists, or unless the raise was accepted and the state has moved
            // off -1. Right after a successful raise (state -1) a down-hand for this user is
            // reported; after initVideoRecord sets the state to 2 it is ignored.
            if (
                    (raiseHandBean == null)
                    || (raiseHandBean.raiseHand2ServerResult
                        && (raiseHandBean.raiseHandServer2ClientState != -1))//处于服务器返回
                    == false ) {
                if (userId.equals(uid)) {
                    sendMessage2Main(LiveMessage.DOWNHAND, 0, 0, null);
                }
            }
        }
    }

	/**
	 * Returns -1 for empty text, a room-wide or personal mute, or a send that comes too soon; -2
	 * for text over 256 characters; and 0 once queued. The result of the send itself comes later
	 * through SENDMESSAGES.
	 */
	public int sendMessage(String msg) {
		int result = -1;
		if(!TextUtils.isEmpty(msg)){
            //全员禁言
            String allCantChart = RoomPolicyConfig.configMap.get("denyPublicChat");
            if (!TextUtils.isEmpty(allCantChart) && "true".equals(allCantChart)) {
                sendMessage2Main(LiveMessage.ALL_MEMBER_CHAT_DENY, 0, 0, null);
            } else if (!canChat) {//个人禁言
                sendMessage2Main(LiveMessage.MEMBER_CHAT_DENY, 0, 0, null);
            } else {
                long currentChatTime = System.currentTimeMillis();
                String sendChatRate = RoomPolicyConfig.configMap.get("sendChatRate");
                int temSendChatRate = 1;//默认1s
                if (sendChatRate == null) {
                } else {
                    // "sendChatRate" is read in seconds; a value that is not an integer makes
                    // Integer.parseInt throw to the caller.
                    temSendChatRate = Integer.parseInt(sendChatRate);
                }
                // With a rate of "3", a last send at 10000 ms and now at 12500 ms, the 2500 ms gap
                // is under 3000, so only CHAT_RATE_FREQ is posted and -1 returned. lastChatTime
                // moves only on queued sends.
                if ((currentChatTime - lastChatTime) < temSendChatRate * 1000) {
                    Message chatMessage = Message.obtain();
                    //回调状态码
                    chatMessage.what = LiveMessage.CHAT_RATE_FREQ;
                    mHandler.sendMessage(chatMessage);
                }
                else
                {
                    //消息长度限制
                    if(msg.length() >256){
                        result = -2;
                    }
                    else{
                        sendAsyThreadMessage(LiveMessage.SENDTEXTMESSAGE, 0, 0, msg);
                        lastChatTime = currentChatTime;
                        result = 0;
                    }
                }
            }
        }
        return result;
	}

	/**
	 * 停止DBY
	 */
	public void stopApi() {
        // The flag is set so release() knows stopDBY is already queued on the worker.
        sendAsyThreadMessage(LiveMessage.JSTOPDBY, 0, 0, null);
		isdostop = true;
	}

    /**
     * Callbacks are detached before stopping so no event reaches the released objects. Without a
     * prior stopApi, stopDBY runs on a pool thread, which also sets sdk to null afterwards.
     */
    public void release() {
        super.release();
        lastRelease();
        if (sdk != null) { 
            sdk.setCallback(null);
            if (!isdostop) {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        sdk.stopDBY();
                        sdk = null;
                    }
                });
            }
        }
    }

	/**
	 * Removing all handler messages and nulling mHandler drops any result still pending, and
	 * sendMessage2Main becomes a no-op from then on.
	 */
	private void lastRelease() {
		BitmapUtils.cleanBitmap();
		if (videoPublisher != null) videoPublisher.stopPublishVideo();
        if (audioPublisher != null) audioPublisher.stopPublishAudio();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
		if (cb != null) {
            cb = null;
        }
        if (mLivePlayerView != null) {
            mLivePlayerView.destory();
            mLivePlayerView = null;
        }
        ImageLoader.getinstance().destoryImageLoader();
        Runtime.getRuntime().gc();
    }

    @Override
    public void clear() {
        // Resetting the count makes the next non-zero onlineUsers value reach the callback, even
        // if it equals the old count.
        super.clear();
        currentOnlineStudentCount = 0;
		getLogInfo("normal", "clear");
    }
	
    @Override
    public void pause() {
        // The sdk pause runs on the worker after the base pause; the room info is then logged with
        // the current ids and log list.
        super.pause();
        sendAsyThreadMessage(LiveMessage.JPAUSE, 0, 0, null);
        getLogInfo("normal","pause");
		LogMessageUtil.getRoomInfo(roomId, userId, logMessageBeanList);
    }
	
    @Override
    public void recovery() {
    	super.recovery();
        sendAsyThreadMessage(LiveMessage.JRECOVY, 0, 0, null);
    	getLogInfo("normal","recovery");
    }

    @Override
    public void onPreviewFrame(byte[] data, int size, int cameraId) {
        if (sdk != null) {
            sdk.transformLocalVideo(data, size, VideoPublisher.CURRENT_WIDTH, VideoPublisher.CURRENT_HEIGHT, cameraId);
            sdk.recordVideoData(data, size, VideoPublisher.CURRENT_WIDTH, VideoPublisher.CURRENT_HEIGHT, cameraId);
        }
    }

    @Override
    public void cameraOpenFail() {
        sendMessage2Main(LiveMessage.FAILE_CAMERA, 0, 0, null);
    }

    @Override
    public void onGetPcmFrame(byte[] data, int size) {
        if (sdk != null) {
            sdk.recordAudioData(data, size);
        }
    }

    @Override
    public void AudioOPenFail() {
        sendMessage2Main(LiveMessage.FAILE_MIC, 0, 0, null);
    }

    @Override
    public void publicDrawLineMsg(ArrayList<DrawPointBean> lineList) {
        sendAsyThreadMessage(LiveMessage.JSENDDRAWLINEMESSAGE, 0, 0, lineList);
    }

    public void isLand(boolean b) {
        if (videoPublisher != null) {
            videoPublisher.isLand(b);
        }
	}

    @Override
    public void clientOnline(String uid, String name, int roleType) {
        // The event's uid, name and role are not used; any arrival triggers the resend logic in
        // JSENDONLINE.
        sendAsyThreadMessage(LiveMessage.JSENDONLINE, 0, 0, null);
    }

    @Override
    protected void initThreadHandle() {
        super.initThreadHandle();
        // 启动视频流检测
        startCheckVideoThread();
    }

    private void startCheckVideoThread() {
        sendAsyThreadMessage(LiveMessage.START_VIDEO_CHECK_THREAD, 0, 0, null);
    }

	private boolean isStarStudentVideoPushing() {
		return videoPublisher != null ? videoPublisher.isPushing() : false;
	}

	private boolean isStarStudentAudioPushing() {
		return audioPublisher != null ? audioPublisher.isPushing() : false;
	}

    private void checkVideoStream() {
		doCheckVideoStream();
	}

	/**
	 * A stream whose last update is 20 s or more old is hidden. For example, an update at t=0 with
	 * checks every 2 s hides it at the 20 s check.
	 */
	private void doCheckVideoStream() {
		if (videoHandleUpdatesMap != null) {
			Iterator<Integer> it = videoHandleUpdatesMap.keySet().iterator();
			long now = System.currentTimeMillis();
			long staleAfterMs = 20000;//20 s
			while (it.hasNext()) {
				int videoHandle = it.next();
				long lastFlushTime = videoHandleUpdatesMap.get(videoHandle);
				if (now - lastFlushTime >= staleAfterMs) {
					hideVideoPlayerByhandle(videoHandle);
				}
			}
		}
	}

	private void hideVideoPlayerByhandle(int videoHandle) {
	    // The timestamp is reset to now, so a stream that stays silent is hidden again at most
	    // once every 20 s instead of on every 2 s check.
	    videoHandleUpdatesMap.put(videoHandle, System.currentTimeMillis());
        if (teacherVideoMap.containsValue(videoHandle)) {
            sendMessage2Main(LiveMessage.HIDE_VIDEO_FRAME, 1, 0, null);
        } else if (studentVideoMap.containsValue(videoHandle)) {
            sendMessage2Main(LiveMessage.HIDE_VIDEO_FRAME, 2, 0, null);
        } else {
            // Handles in neither map are hidden through their bound GLSurfaceView. The visibility
            // change is posted to mHandler, because this code runs on the worker.
            if (isUsedVideoViewBind()) {
                GLSurfaceView glFrameSurface = getVideoGLFrameSurfaceByHandle(videoHandle);
                videoFirstFrame.clear();
                if (glFrameSurface != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (glFrameSurface != null) {
                                glFrameSurface.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }
	
    /**
     * Transport, domain and protocol are set before any join call, since these calls are what the
     * join uses. Each join posts its code as message 150; this class has no case for 150, so it is
     * left to super.handleMessage.
     */
    private void startdby() {
    	if (sdk == null) {
			getLogInfo("normal","startdby","startdby sdk null ");
    	} else {
            int timeout = 5000;//ms
			sdk.setUsingUdp(false);
			/**
			 * 域名切换
			 */
			sdk.switchDomain(DBYHelper.getInstance().isUsedDBNetDomain());
			/**
			 * 协议切换
			 */
			sdk.switchProtocol(DBYHelper.getInstance().isUseHttpsProtocol());
			int result;
            if (!TextUtils.isEmpty(lessonUrl)) {
            	// A URL that fails checkURLLegality only reports URL_PROTOCAL_UNLEGAL, and no 150
            	// result is posted.
            	if (!checkURLLegality(lessonUrl)) {
            		statusCode(StatusCode.URL_PROTOCAL_UNLEGAL);
            	} else {
                	if (RequestHttp == false) {
                        result = sdk.startDBYURL(lessonUrl, timeout);
    					getLogInfo("normal","startDBYURL","lessonUrl:"+lessonUrl,"timeout:"+timeout + ",result:" + result);
    					LogUtils.d(logType, "startDBYURL : lessonUrl:" + lessonUrl + ",timeout:" + timeout + ",result:" + result);
						sendMessage2Main(150, result, 0, null);
					}else {
						requestAuthInfo(lessonUrl, timeout);
					}
					/**邀请码，和URL加入房间只能二选一**/
					sdk.setJoinRoomType(lessonUrl);
                }
            } else if (!TextUtils.isEmpty(yaoqingCode)) {
                result = sdk.startDBYCode(yaoqingCode, nickname, timeout);
                /**
                 * 邀请码，URL加入房间只能二选一
                 */
                sdk.setJoinRoomType(yaoqingCode);
				getLogInfo("normal","startDBYCode","yaoqingCode:"+yaoqingCode, "nickname:"+nickname, "timeout:"+timeout + ",result:" + result);
                LogUtils.d(logType, "startDBYCode : yaoqingCode:" + yaoqingCode + ",nickname:" + nickname + ",result:" + result);
                sendMessage2Main(150, result, 0, null);
            } else {
                sdk.initPartnerIdAndAppKey(pid, appkey);
                result = sdk.startDBY(userId, nickname, roomId, role, timeout);
                getLogInfo("normal","startDBY","userId:"+userId, "nickname:"+nickname, "roomId:"+roomId, "role:"+role, "timeout:"+timeout + ",result:" + result);
                LogUtils.d(logType, "startDBY : userId:" + userId + ",nickname:" + nickname + ",roomId:" + roomId + ",result:" + result);
                sendMessage2Main(150, result, 0, null);
            }
        }
    }

	/**
	 * Fetches the lesson URL with a GET and joins with the response body. An empty body or a null
	 * sdk posts -1, and an HTTP failure posts -1 too, so every path ends with a 150 message.
	 */
	private void requestAuthInfo(String url, final int timeOut) {
		OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback<String>() {

			@Override
			public void onSuccess(String response) {
				int result = - 1;
				if (sdk != null) {
					if (!TextUtils.isEmpty(response)) {
						result = sdk.startDBYByAuthInfo(response, timeOut);
						getLogInfo("normal","requestAuthInfo startDBYURL","lessonUrl:"+lessonUrl,"timeout:"+timeOut + ",result:" + result);
						LogUtils.d(logType, "requestAuthInfo startDBYURL : lessonUrl:" + lessonUrl + ",timeout:" + timeOut + ",result:" + result);
					} else {
						LogUtils.e(logType, "requestAuthInfo onSuccess result null");
						getLogInfo("normal","requestAuthInfo", "error: response null ");
					}
				} else {
					LogUtils.e(logType, "skd null");
				}
				sendMessage2Main(150, result, 0, null);
			}

			@Override
			public void onFail(Exception e) {
				LogUtils.e(logType, "requestAuthInfo error:" + e.toString());
				getLogInfo("normal","requestAuthInfo", "error:" + e.toString());
			    sendMessage2Main(150, -1, 0, null);
			}
		});
	}
	/**
     * 设置一对一模式下大窗口
     * @param surfaceView SurfaceView
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        mLivePlayerView.setSurfaceView(surfaceView);
    }

    /**
     * PlayerUtils.changeLine may return null, in which case nothing is sent; the sdk gets the flat
     * array with its length.
     */
    private void sendDrawLine(ArrayList<DrawPointBean> lineList) {
        if (!isOne2More && sdk != null) {
            float[] linearray = PlayerUtils.changeLine(lineList);
            if (linearray != null) {
                sdk.publicDrawLineMsg(linearray, linearray.length);
            }
        }
    }
        
    /**
     * Silently drops the message once lastRelease has cleared mHandler, so late sdk callbacks
     * after release() reach nobody.
     */
    private void sendMessage2Main(int messageType, int arg1, int arg2, Object obj) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = messageType;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }

    }
	
}
