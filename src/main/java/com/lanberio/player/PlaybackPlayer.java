/*
 * Plays back a recorded session through an engine object held by BasePlayer, reporting progress
 * and status to a PlaybackMessageCallback. One of the three init methods must run first, because
 * startPlayback reports METHOD_INVOKE_ERROR while no PlaybackBean exists. Starting posts a message
 * to a worker thread. That thread downloads an index file, caches it per room, and calls one of
 * the engine's start methods from realStart. Engine calls run in AsyCalback on the worker, while
 * results and engine callbacks go through sendMessage2Main to handleMessage, which updates the
 * view and the callback. Seek bars use a 0..500 scale, and on a download failure the player moves
 * on to the next route in PLAYBACK_URL.
 */
package com.lanberio.player;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.bean.PlaybackBean;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.common.DBYHelper;
import com.lanberio.module.QuickClickControl;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.type.PlaybackMessage;
import com.lanberio.type.StatusCode;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.FileUtil;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PreferencesUtils;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.log.LogUtils;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.PlaybackPlayerView;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * Implements the SeekBar listener so that a drag is turned into a time on the 0..500 progress
 * scale and sent to the engine as a seek.
 */
public class PlaybackPlayer extends BasePlayer  implements SeekBar.OnSeekBarChangeListener {

	// 回放播放器视图
	private PlaybackPlayerView mPlaybackPlayerView;
	/**
	 * Receives every user-facing event; it may be null, and each use checks it first.
	 */
	private PlaybackMessageCallback cb;
	/**
	 * Starts at 1 rather than 0 because setProgress and durationCallBack divide by it, possibly
	 * before totalTimeCallBack has supplied the real length.
	 */
	private long totalTime = 1;
	/**
	 * Set true on ALL_OK and recovery, and false on pause and release; disposeStatucode reports
	 * loading states only while it is true.
	 */
	public boolean playing = false;
	/**
	 * True only between ALL_OK and finish, restart or start; seekTo, reStart and drag-time updates
	 * all depend on it.
	 */
	private boolean playstart = false;
	/**
	 * Last position reported by the engine. realStart also passes it as the start offset, so a
	 * restart resumes here; playback finishing resets it to 0.
	 */
	private long currentTime = 0;
	/**
	 * Always within 1.0 to 2.0 after setSpeedPlay; the worker reads it when SDK_CHANGE_SPEED
	 * arrives.
	 */
	private float speed = 1.0f;
	/**
	 * Becomes true when TOTAL_TIME is handled; until then setProgress ignores its argument.
	 */
	private boolean isrelleyOk = false;// 音视频是否准备就绪
	/**
	 * True while the user drags a seek bar; durationCallBack skips position updates meanwhile so
	 * the bar does not jump back.
	 */
	private boolean seeking = false;
    private String path;
	/**
	 * Result of checkParam: -1 rejects the start, 1 makes realStart use the URL start, and any
	 * other value uses the uid and room start.
	 */
	int checkResult;
	 private PlaybackBean playbackBean;
	/**
	 * Index of the route tried after a download failure. It is volatile because the download
	 * callback changes it and the main-thread handler reads it.
	 */
	private volatile int internal_play_rounte_index = 0  ;
	/**
	 * True while the index download is in flight; changePlaybackURL drops switch requests
	 * meanwhile.
	 */
	private volatile boolean startedChangeURL = false ;
	private String downPath ;
	/**
	 * Records that the engine was already stopped, by stopPlayback, SDK_STOP or playback end, so
	 * that release does not stop it a second time.
	 */
	private boolean isdostop;
	private long realCourseStartTime;

	/*** SDK处理过的课程开始时间 */
	protected long mBeginTime;
	/*** SDK处理过的课程结束时间 */
	protected long mEndTime;
	/*** 媒体加载失败次数 */
	int failcount = 0;

	/**
	 * Order matters: the view gets this player and listeners before init runs base initialisation.
	 * A null view throws before anything is bound.
	 */
	public PlaybackPlayer(Context c, PlaybackPlayerView playerView) throws Exception {
		super(c);
		setLogType("TYPE_ONLineLive_PLAY : ");
		if (playerView == null) {
			throw new RuntimeException("PlaybackPlayerView不能为null");
		}
		mPlaybackPlayerView = playerView;
		mPlaybackPlayerView.setPlayer(this);
		setPlayerViewListener(mPlaybackPlayerView);
		init(c);
		isSupportOpengles20 = CommonUtils.detectOpenGLES20(c);
		LogUtils.d(logType, "isSupportOpengles20 : " + isSupportOpengles20);
	}

	/**
	 * 是否拖拽
	 */
	public boolean isseeking() {
		return seeking;
	}

	/**
	 * 授权密钥
	 * 
	 * @param pid
	 *            授权第一个id
	 * @param appkey
	 *            授权 key
	 */
	public void authInit(String pid, String appkey) {
		sdk.initPartnerIdAndAppKey(pid, appkey);
		LogUtils.d(logType, "pid : " + pid);
	}

	/**
	 * 设置播放入参参数
	 * 
	 * @param jnickname
	 *            昵称
	 * @param jroomId
	 *            房间号
	 * @param playMod
	 *            播放模式
	 * @param timeOut
	 *            播放引擎连接超时时间
	 * @param juid
	 *            用户id
	 * @param jrole
	 *            1：老师  2：学生
	 *
	 */
	public void initPlayInfo(String juid, String jnickname, String jroomId, int playMod,
                             int jrole, int timeOut, PlaybackMessageCallback cb) {
		this.cb = cb;
		// Example: a prefix P and room r1 give P + "r1" + separator; changeURL later rebuilds the
		// bean's path with its own separators.
		path = pathPreURL+jroomId+ File.separator;
		roomId = jroomId;
		// The bean carries every start parameter; startPlayback validates it with checkParam.
		playbackBean = new PlaybackBean(juid, jnickname, jroomId, path, playMod, jrole, timeOut);
		setBasecallback(cb);
		LogUtils.d(logType, "juid : " + juid + ",jnickname : " + jnickname + "," + "jroomId :"
				+ jroomId + ",playMod：" + playMod + ",path:" + path);

	}

	/**
	 *
	 * --------填写的是老师给你的code
	 * @param code
	 * 老师提供的授权码
	 * @param jnickname
	 * 用户昵称
	 * @param jroomId
	 * 房间号
	 * @param playMod
	 * 播放模式
	 * @param jrole
	 *            1：老师  2：学生
	 * @param timeOut
	 * 播放引擎连接超时时间
	 * @param cb
	 */
	public void initPlayInfoByCode(String code, String jnickname, String jroomId, int playMod,
		  						   int jrole, int timeOut, PlaybackMessageCallback cb) {
		this.cb = cb;
		path = pathPreURL+jroomId+ File.separator;
		// The uid is left empty and the code is set, and realStart checks for a non-empty code
		// before anything else, so this variant always takes the by-code start.
		playbackBean = new PlaybackBean("", jnickname, jroomId, path, playMod, jrole, timeOut);
		playbackBean.code = code;
		setBasecallback(cb);
		LogUtils.d(logType, "code : " + code + ",jnickname : " + jnickname + "," + "jroomId :"
				+ jroomId + ",playMod：" + playMod + ",path:" + path);
	}

	/**
	 * changePlaybackURL
	 *
	 * @param playbackURLIndex
	 *            : 录播url 地址选取的 index
	 * @return -1 正在切换不可切换  0 可以切换
	 */
	public int changePlaybackURL(int playbackURLIndex) {
		// Returns -1 when QuickClickControl reports that the call came too soon after a previous
		// trigger.
		if (QuickClickControl.isForbiddenTrigerSDK()) {
			return -1;
		} else {
			// While a download is in flight the request is dropped, but 0 is still returned.
			if(!startedChangeURL){
				/*** 切换到内部id 播放的 第一路由 */
				internal_play_rounte_index = 0;
				if (cb != null) {
					cb.loadStart();
				}
				interChangePlaybackURL(playbackURLIndex);
			}
			return 0;
		}
	}

	/**
	 * The path must change before reStart, because the restart downloads from playbackBean.path.
	 */
	private void interChangePlaybackURL(int playbackURLIndex){
		changeURL(playbackURLIndex);
		reStart();
	}

	/**
	 * 可切换的路由数量
	 */
	public int getCanChangeUrlCounts(){
		// Returns 0 when no global configuration or route list exists.
		return Constants.GlobalConfigure.comon != null &&
				Constants.GlobalConfigure.comon.PLAYBACK_URL != null
				? Constants.GlobalConfigure.comon.PLAYBACK_URL.size() : 0;
	}

	/**
	 * If playback has started, playstart is cleared so seeks and drag updates stop. The engine is
	 * paused, and SDK_RESTART makes the worker stop it and download again. Otherwise a normal
	 * startPlayback runs, with its network and parameter checks.
	 */
	private void reStart(){
		if(playstart){
			playstart = false;
			pause();
			sendAsyThreadMessage(PlaybackMessage.SDK_RESTART, 0, 0, null);
		}else{
			startPlayback();
		}
	}

	/**
	 * @param playbackURLIndex : path前缀
	 */
	private void changeURL(int playbackURLIndex) {
		// An index outside the list leaves both the prefix and the path unchanged and only logs.
		if (Constants.GlobalConfigure.comon != null &&
				Constants.GlobalConfigure.comon.PLAYBACK_URL != null
				&& Constants.GlobalConfigure.comon.PLAYBACK_URL.size() > playbackURLIndex) {
			// Also updates the shared prefix used by later init calls and by media analytics.
			pathPreURL = Constants.GlobalConfigure.comon.PLAYBACK_URL.get(playbackURLIndex).url;
			playbackBean.path = pathPreURL + File.separator + playbackBean.jroomId
					+ File.separator;
			LogUtils.d(logType, "currenturl : " + playbackBean.path);
		} else {
			LogUtils.d(logType, "change route null!");
		}
	}

	/**
	 * 设置播放入参参数(URL)
	 * 
	 * @param jurl
	 *            回放视频URL
	 * @param jroomId
	 *            房间号
	 * @param playMod
	 *            播放模式
	 * @param timeOut
	 *            播放引擎连接超时时间
	 */
	public void initPlayInfo(String jurl, String jroomId, int playMod, int timeOut, PlaybackMessageCallback cb) {
		this.cb = cb;
		path = pathPreURL+jroomId+ File.separator;
		playbackBean = new PlaybackBean(jurl, path, playMod, timeOut, jroomId);

		setBasecallback(cb);
		LogUtils.d(logType, "jurl : " + jurl + ",jroomId : " + jroomId + ",playMod :" + playMod);

	}

	/**
	 * 设置视频窗口
	 *
	 * @param v1
	 *            用于显示老师视频的 JYVideoView
	 * @param v2
	 *            用于显示学生视频的 JYVideoView
	 */
	public void setVideoView(JYVideoView v1, JYVideoView v2) {
		mPlaybackPlayerView.setVideoView(v1, v2);
	}

	/**
	 * 是否双视频
	 */
	@Deprecated
	public void setPushVideoType(boolean doublePush) {

	}

	/**
	 * 设置播放的开始位置
	 * <p>format format 01:20:46 (大于或等于一个小时 ) 格式 00:20:46或者 （小于一小时）
	 * @param progress
	 *            播放的开始位置
	 * @throws Exception
	 *             时间超出当前节目范围
	 */
	public void setProgress(String progress) throws Exception {
		// Does nothing until the total time is known.
		if (isrelleyOk) {
			long timetemp = CommonUtils.stringTime2long(progress);
			if (timetemp < 0 || timetemp > totalTime) {
				throw new Exception("你传入的时间超出了播放时间");
			}
			// Maps the time onto the 0..500 bar scale. Example: time 600000 of total 1200000 gives
			// 500*600000*1000/1000/1200000 = 250.
			int pregress = (int) (500L * timetemp * 1000 / 1000 / totalTime + 0.5);
			mPlaybackPlayerView.setSeekProgress(pregress);
			// seekTo only sends the seek when playback has started; the bar position is set
			// regardless.
			seekTo((int) timetemp);
		}
	}

	/**
	 * 设置播放速度 1.0f 1.2f 1.5f 2.0f
	 */
	public float setSpeedPlay(float playspeed) {
		// Returns -1 and leaves the speed unchanged when throttled.
		if (QuickClickControl.isForbiddenTrigerSDK()) {
			return -1.0f;
		}
		// Clamped to the range 1 to 2: 0.5 becomes 1.0, 3.0 becomes 2.0, and 1.5 stays 1.5.
		if (playspeed < 1)
			speed = 1.0f;
		else if (playspeed > 2)
			speed = 2.0f;
		else
			speed = playspeed;

		// The worker reads the speed field when it handles the message, so with rapid calls the
		// last stored value is applied.
		sendAsyThreadMessage(PlaybackMessage.SDK_CHANGE_SPEED, 0, 0, null);
		return speed;
	}

	/**
	 * 设置播放进度
	 * 
	 * @param seekBar
	 *            可拖拽 size SeekBar 控件大小
	 */
	public void setSeekBar(SeekBar seekBar) {
		if (seekBar == null)
			throw new RuntimeException("SeekBar不能为空");
		mPlaybackPlayerView.setOutSeekbar(seekBar);
	}

	/**
	 * 设置播放进度
	 * 
	 * @param seekBar
	 */
	public void setLanSeekBar(SeekBar seekBar) {
		if (seekBar == null)
			throw new RuntimeException("SeekBar不能为空");
		mPlaybackPlayerView.setLanSeekBar(seekBar);
	}

	/**
	 * Runs base initialisation and then marks the player as not live.
	 */
	protected void init(Context context) {
		super.init();
		LogUtils.e("playbackcode", "init : new sdk");
		isLive = false;
	}

	/**
	 * 停止回放
	 *
	 */
	public int stopPlayback() {
		// Cancels the index download and posts SDK_STOP with obj true, so the worker also reports
		// STOPDBY_RESULT. isdostop is set at once so release will not issue a second stop.
		if (QuickClickControl.isForbiddenTrigerSDK()) {
			return -1;
		} else {
			OkhttpUtils.getInstance().closeDownLoadTask();
			sendAsyThreadMessage(PlaybackMessage.SDK_STOP, 0, 0, true);
			isdostop = true;
		}
		return 0;
	}

	public void startPlayback() {
		// The network failure is only reported and returned on when a callback exists; with cb
		// null, the start continues.
		if (!ConnectUtils.CheckNetWork(mContext) && cb != null) {
			cb.networkNotConnected();
			return;
		}
		if (playbackBean == null) {
			if (cb != null) {
				cb.statusCode(StatusCode.METHOD_INVOKE_ERROR, "");
			}
			return;
		}
		// Stored for realStart, which picks the start variant from it.
		checkResult = playbackBean.checkParam();
		if (checkResult == -1) {
			if (cb != null) {
				cb.statusCode(StatusCode.PARAMS_INVALID, "");
			}
		} else {
			// Cleared until the engine reports ALL_OK.
			playstart = false;
			if (cb != null) {
				cb.loadStart();
			}
			// The download and engine start run on the worker thread, not here.
			sendAsyThreadMessage(PlaybackMessage.SDK_DOWN_LOAD_DAT2START, 0, 0, null);
		}
	}
    private File downLoadFileDir ;


	/**
	 * Downloads the playback index file from playbackBean.path into a temporary directory. A copy
	 * is kept per room under the private cache, keyed by a tag saved in preferences under jroomId.
	 * Whichever path is taken, playback starts from the cached copy through realStart. Without
	 * external cache storage, 100001 is reported instead.
	 */
	private void startLocalDownLoad(){
		if(mContext.getExternalCacheDir() == null){
			sendMessage2Main(PlaybackMessage.CLIENT_STATUS, 100001, 0, null);
			return;
		}
		// Set before the request and cleared in both callbacks, so switches are refused only while
		// this request is pending.
		startedChangeURL = true ;
		// The directory is computed once, and mkdirs below recreates it because earlier runs
		// delete it after use.
		if(TextUtils.isEmpty(downPath)){
			downPath = mContext
					.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT;
			downLoadFileDir = new File(downPath);
		}
		if(!downLoadFileDir.exists()){
			downLoadFileDir.mkdirs() ;
		}
		StringBuffer url = new StringBuffer();
		url.append(playbackBean.path).append(Constants.ONLINE_PLAY_BACK_LAST_NAME);
		// Each outcome reaches the UI only through sendMessage2Main, or through realStart, which
		// posts CLIENT_STATUS.
		OkhttpUtils.getInstance().getSyn(url.toString(), new OkhttpUtils.ResultCallback<Object>() {
			@Override
			public void onSuccess(Object response) {
				startedChangeURL = false ;
				if(response instanceof Response){
					Response response1 = (Response)response ;
					// The response body is written to a temporary file first, and the per-room
					// cache is only updated from it below.
					File file = new File(downLoadFileDir ,Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT);
					FileUtil.wiriteFile(file, response1);

					File privateStore = new File(mContext
							.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE) ;
					// If the private store cannot be created, the outcome is logged, reported as
					// 100001, and playback is not started.
					if(null != privateStore && !privateStore.exists() && !privateStore.mkdirs()){
						LogUtils.d(logType , "down load completed create real private store false");
						sendMessage2Main(PlaybackMessage.CLIENT_STATUS, 100001, 0, null);
					}else{
						/*** 如果下载的文件 Tag  和上次不一致  则下载新的替换老文件  否则使用 缓存的老文件*/
						String tag= FileUtil.getTag(response1);
						String oldTag = PreferencesUtils.getString(mContext , playbackBean.jroomId , "-1");

						String logPathTemp = mContext
								.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE + playbackBean.jroomId;
						String targetFilePath = logPathTemp + File.separator+ Constants.ONLINE_PLAY_BACK_LAST_NAME;

						File dir = new File(logPathTemp) ;
						if(!dir.exists()){
							dir.mkdir();
						}
						// isNoData stays true when the room directory is empty or cannot be
						// listed.
						boolean isNoData = true ;
						if(dir.listFiles() != null && dir.listFiles().length > 0){
							isNoData = false ;
						}
						// Reuse needs both an unchanged tag and existing cached files. The
						// temporary download is discarded and the cached copy is started.
						if(oldTag.equals(tag) && !isNoData){
							if(downLoadFileDir != null && downLoadFileDir.listFiles() != null && downLoadFileDir.listFiles().length > 0){
								downLoadFileDir.listFiles()[0].delete();
								downLoadFileDir.delete() ;
							}
							realStart(targetFilePath);
						}else{
							// Otherwise the temp file replaces the cached one. The new tag is
							// saved only after a successful copy, so after an IOException the next
							// start downloads again; realStart still runs on the existing path. If
							// the temp directory holds no file, nothing is started.
							if(downLoadFileDir != null && downLoadFileDir.listFiles() != null && downLoadFileDir.listFiles().length > 0){
								File sFiletemp = downLoadFileDir.listFiles()[0];
								File sFile = new File(targetFilePath);
								try{
									FileUtil.fileCopy(sFiletemp , sFile);
									/*** 更新 tag */
									PreferencesUtils.putString(mContext , playbackBean.jroomId , tag);
									sFiletemp.delete();
									downLoadFileDir.delete() ;
								}catch (IOException e){
									downLoadFileDir.delete() ;
									e.printStackTrace();
									LogUtils.d(logType , " down load complete copy failed " + e.toString());
								}
								realStart(targetFilePath);
							}
						}
					}
				}
			}

			@Override
			public void onFail(final Exception e) {
				startedChangeURL = false ;
				// Pre-increment, then bound check. Example with three routes starting at 0:
				// failures move to 1, then 2, and the third gives 3, which is out of range, so the
				// index resets to 0 and PB_HTTP_ERR is reported.
				if(canChangeURL(++internal_play_rounte_index)){
					LogUtils.d(logType , "download internal auto changePlayURl  : "
							+ playbackBean.path
							+ ",error:" + e.toString());
					// The main thread calls interChangePlaybackURL with the already advanced
					// index.
					sendMessage2Main(PlaybackMessage.CHANGE_ROUNTE_INDEX_RESTART, PlaybackMessage.CHANGE_ROUNTE_INDEX_RESTART, 0, null);
				}else{
					internal_play_rounte_index =0;
					LogUtils.d(logType , "download error: "
							+ e.toString());
					sendMessage2Main(PlaybackMessage.CLIENT_STATUS, StatusCode.PB_HTTP_ERR, 0, null);
				}
			}

		});
	}

	private boolean canChangeURL(int index){
		return  Constants.GlobalConfigure.comon != null &&
				Constants.GlobalConfigure.comon.PLAYBACK_URL != null
				&& Constants.GlobalConfigure.comon.PLAYBACK_URL.size() > index;
	}
  	/**
  	 * The parameter is the local cached index path and hides the pathPreURL field. A non-empty
  	 * code chooses the by-code start; otherwise checkResult 1 chooses the URL start and any other
  	 * value the uid and room start. If sdk is null, result stays 0.
  	 */
  	private void realStart(String pathPreURL){
		int result = 0;
		LogUtils.d(logType, "realStart pathPreURL：" + pathPreURL + " , downLoadURL:" + playbackBean.path);
		if (sdk != null) {
			sdk.setOnlinePlaylocalPath(pathPreURL);

			// Domain and protocol choices from DBYHelper are applied again on every start.
			sdk.switchDomain(DBYHelper.getInstance().isUsedDBNetDomain());
			sdk.switchProtocol(DBYHelper.getInstance().isUseHttpsProtocol());

			if(TextUtils.isEmpty(playbackBean.code)){
				// An illegal URL is reported through statusCode and returns without posting
				// CLIENT_STATUS.
				if(checkResult ==  1 && !checkURLLegality(playbackBean.jurl)){
					statusCode(StatusCode.URL_PROTOCAL_UNLEGAL) ;
					return ;
				}
				if(checkResult == 1){
					result = sdk.startDBYPBURL(playbackBean.jurl, playbackBean.path, 0,
							(int) currentTime, playbackBean.playMod, playbackBean.timeOut);
				}else{
					result = sdk.startDBYPB(playbackBean.juid, playbackBean.jnickname, playbackBean.jroomId,
							playbackBean.path, 0, (int) currentTime, playbackBean.playMod, playbackBean.jrole, playbackBean.timeOut);
				}
			}else{
				result = sdk.startDBYPBBYCode(playbackBean.code , playbackBean.jnickname , playbackBean.path , 0 ,
						(int) currentTime, playbackBean.playMod, playbackBean.jrole, playbackBean.timeOut);
			}

		}

		LogUtils.d(logType, "startPlayback start : start result：" + result);
		// disposeStatucode handles the result on the main thread; ALL_OK there marks playback as
		// started.
		sendMessage2Main(PlaybackMessage.CLIENT_STATUS, result, 0,null);
	}

	@Override
	public void recovery() {
		super.recovery();
		playing = true;
		if(mAnalysisCollectUtils != null) {
			mAnalysisCollectUtils.resume() ;
		}
		sendAsyThreadMessage(PlaybackMessage.SDK_RECOVERPBAPI, 0, 0, 0);
	}

	/**
	 * 是否播放
	 * 
	 */
	public void play(boolean play) {
		// The UI state is posted before the engine call, and the playing field is not touched
		// here, unlike in pause and recovery.
		if (!play) {

			// 给UI主线程发消息，设置播放状态为停止
			sendMessage2Main(PlaybackMessage.PLAY_PAUSE, 0, 0, 0);

			// 向子线程发消息，进行SDK暂停功能
			sendAsyThreadMessage(PlaybackMessage.SDK_PAUSE, 0, 0, 0);

		} else {
			// 给UI主线程发消息，设置播放状态为播放
			sendMessage2Main(PlaybackMessage.PLAY_PAUSE, 1, 0, 0);

			// 向子线程发消息，进行SDK播放功能
			sendAsyThreadMessage(PlaybackMessage.SDK_RECOVER, 0, 0, 0);
		}
	}

	@Override
	public void pause() {
		playing = false;
		// update playstate -> stop
		sendAsyThreadMessage(PlaybackMessage.UI_2_SDK_PAUSE_API, 0, 0, 0);
	}

	@Override
	public void release() {
		super.release();
		playing = false;
		if (sdk != null) {
			sdk.setCallback(null);
			if (!isdostop) {
				ThreadPoolManager.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								int stopResult = sdk.stopDBYPB();
								LogUtils.d(logType, "playbackcode release  destory stopResult:" + stopResult);
								playstart = false;
								sdk = null;
							}});
			}
		}
		if (mHandler != null) {
			// 移除所有消息，回收资源
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mPlaybackPlayerView != null) {
			mPlaybackPlayerView.destory();
			mPlaybackPlayerView = null;
		}

		if(mAnalysisCollectUtils != null) {
			mAnalysisCollectUtils.stop() ;
		}
		ImageLoader.getinstance().destoryImageLoader();
		Runtime.getRuntime().gc();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Posts SDK_STOP with obj false, so no STOPDBY_RESULT follows a natural finish.
		case PlaybackMessage.TYPE_PLAY_FINISH:
			currentTime = 0;
			mPlaybackPlayerView.playFinish();
		/*** 播放完成后 主动 通知SDK 关闭资源*/
			sendAsyThreadMessage(PlaybackMessage.SDK_STOP, 0, 0, false);
			if (cb != null) {
				cb.playFinish();
			}
			playstart = false;
			break;
		// seekbar进度条更新（arg2 == 1 表示拖动中，只更新时间）
		case PlaybackMessage.CURRENT_TIME:

			// arg2 is 1 for updates from onProgressChanged during a drag; those change only the
			// time text, not the bar.
			if (msg.arg2 == 0) {
				mPlaybackPlayerView.setSeekProgress(msg.arg1);
			}
			if (cb != null) {
				cb.currentTime((String) msg.obj);
			}
			break;
		// 拖动进度条，开始加载
		case PlaybackMessage.SEEK_START:
			if (cb != null) {
				cb.loadStart();
			}
			break;
		// 播放/暂停状态
		case PlaybackMessage.PLAY_PAUSE:
			boolean isPlay = msg.arg1 == 1;
			if (cb != null) {
				cb.playPuase(isPlay);
			}
			break;
		// seekbar拖动完成
		case PlaybackMessage.SEEK_END:
			if (cb != null) {
				cb.connected();
			}
			break;
		case PlaybackMessage.LOAD_FILE_END:
			if (cb != null) {
				cb.connected();
			}
			break;
		// 视频窗口控制（展现）
		case PlaybackMessage.VIDEO_FRAME:
			if (videoCallback != null) {
				videoCallback.showvideo(msg.arg1);
			}
			break;
		// 视频窗口控制（隐藏）
		case PlaybackMessage.HIDE_VIDEO_FRAME:
			if (videoCallback != null) {
				videoCallback.hidenVideo(msg.arg1);
			}
			break;
		// seekbar获取总时长
		case PlaybackMessage.TOTAL_TIME:
			// From here on setProgress accepts calls.
			isrelleyOk = true;
			if (cb != null) {
				cb.getTotalTime((String) msg.obj);
			}
			break;
		// 状态回调函数
		case PlaybackMessage.CLIENT_STATUS:
			disposeStatucode(msg.arg1);
			break;
		case PlaybackMessage.SEEK_ERROR:
			if (cb != null) {
				cb.connectFail("网络不太好，正在努力加载中...");
			}
			break;
		case PlaybackMessage.STOPDBY_RESULT:
			if (cb != null) {
				cb.statusCode(StatusCode.STOPSUCCESS, "" + msg.arg1);
			}
			break;
		case PlaybackMessage.SEEK_NO_PPT:
			mPlaybackPlayerView.setNoPPt();
			break;
		// The index was already advanced in onFail before this message was posted.
		case PlaybackMessage.CHANGE_ROUNTE_INDEX_RESTART:
			interChangePlaybackURL(internal_play_rounte_index);
			break;
		default:
			break;
		}
	}

	@Override
	protected void disposeStatucode(int code) {
		if (cb != null) {
			switch (code) {
			// These codes are deliberately ignored.
			case 2:
			case StatusCode.GETAUTHINFO_BEGIN:
			case StatusCode.GETAUTHINFO_OK:
			case StatusCode.PB_SEEK_ERROR:
			case StatusCode.PB_READ_TIMEOUT:
			case StatusCode.PB_READ_END:
				break;
			case -1:
				cb.connectFail("连接超时");
				LogUtils.e("code : " + code);
				break;
				case StatusCode.PB_HTTP_ERR:
				case StatusCode.PB_LOCALPATH_ERR:
				case StatusCode.PB_JSON_ERR:
				case StatusCode.PB_MODE_ERR:
				case StatusCode.PB_AUTH_ERR:
				case StatusCode.PB_DUPLICATE_LOGIN:
				case StatusCode.PLAYBACK_DATA_OPEN_FAIL:
				case StatusCode.PLAYBACK_DATA_EMPTY_CONTENT:
					cb.statusCode(code, "");
					break;
			// File errors end the loading indicator via connected, are reported, and are counted
			// for analytics.
			case StatusCode.PB_OPENFILE_ERR:
			case StatusCode.PB_FLVFILE_ERR:
			case StatusCode.PB_READFILE_ERR:
				cb.connected();
				cb.statusCode(code, "");
				LogUtils.e("code : " + code);
				failcount++;
				AvDownAnalysis.getInstance().sendMediaLoadFailed(pathPreURL, failcount);
				break;
			// Loading states are surfaced only while playing.
			case StatusCode.PB_LOADING_FILE:
				if (playing) {
					cb.loadStart();
					LogUtils.e("code : " + code);
				}
				break;
			case StatusCode.PB_LOADING_FILE_OK:
				if (playing) {
					sendMessage2Main(PlaybackMessage.LOAD_FILE_END, 0, 0, 0);
					LogUtils.e("code : " + code);
				}
				break;
					// Makes the worker stop the engine and repeat the download and start.
					case StatusCode.PB_RESTART_ERROR:
						sendAsyThreadMessage(PlaybackMessage.SDK_RESTART, 0, 0, null);
					break;
				// The only place that marks playback started. It also reads the processed begin
				// and end times and starts analytics.
				case StatusCode.ALL_OK:
				playstart = true;
				playing = true;
				isdostop = false;
				cb.connected();
				mBeginTime = sdk.getBeginTime() ;
				mEndTime = sdk.getEndTime() ;
					initAnalysisCollectUtils();
					mAnalysisCollectUtils.start() ;
				LogUtils.e("code : " + code);
				break;
			case StatusCode.AUTH_HTTP_ERR:
				cb.connected();
				cb.statusCode(code, "协议设置不符");
				LogUtils.e("code : " + code);
				break;
			// Unlisted codes are reported both as a status and as a connection failure.
			default:
				cb.statusCode(code, "");
				cb.connectFail("网络不太好，正在努力加载中...");
				LogUtils.e("code : " + code);
				break;
			}
		}
	}

	/**
	 * 停止SDK后重新下载并启动播放
	 */
	private void restart() {
		if (sdk != null) {
			int stopResult = sdk.stopDBYPB();
			LogUtils.e(logType, "restart stopResult:" + stopResult);
			startLocalDownLoad();
		}
	}

	@Override
	public void totalTimeCallBack(long totaltime) {
		totalTime = totaltime;
		// 将播放时间转换为"00:00:00"格式
		String t = CommonUtils.long2TimeString(totaltime);
		sendMessage2Main(PlaybackMessage.TOTAL_TIME, 0, 0, t);
	}

	@Override
	public void durationCallBack(long time) {
		// 如果拖拽进度条，不显示当前时长
		if (!seeking) {
			currentTime = time;
			if (time < 0) {
				currentTime = 0;
			}
			if(mAnalysisCollectUtils != null){
				mAnalysisCollectUtils.setCurrentTime(currentTime) ;
			}
			int progress = (int) (1000 / 2 * time / totalTime);
			String t = CommonUtils.long2TimeString(currentTime);
			sendMessage2Main(PlaybackMessage.CURRENT_TIME, progress, 0, t);
		}
	}

	/**
	 * 是否播放完毕
	 */
	@Override
	public void playEndCallBack() {
		// Marks the engine stopped so that release skips its own stop.
		sendMessage2Main(PlaybackMessage.TYPE_PLAY_FINISH, 0, 0, null);
		isdostop = true;
	}

	/**
	 * 课程开始时间
	 * 
	 */
	@Override
	public void startTimestampCallBack(long realCourseStartTime) {
		this.realCourseStartTime = realCourseStartTime;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seeking && playstart) {
			long currentTime = seekBar.getProgress() * totalTime / 500L;
			String t = CommonUtils.long2TimeString(currentTime);
			sendMessage2Main(PlaybackMessage.CURRENT_TIME, 0, 1, t);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
		// Remembered as the seek origin for analytics in seekByTime.
		mStartSeekTime = seekBar.getProgress() * totalTime / 500L ;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
		int p = seekBar.getProgress();
		// 500 is drawn as 499 only on the view; the seek target still uses the raw value, so 500
		// seeks to totalTime.
		if (p == 500) {
			p = 499;
		}

		if (playstart) {
			mPlaybackPlayerView.setSeekProgress(p);
		}
		currentTime = seekBar.getProgress() * totalTime / 500L;
		seekTo((int) currentTime);
	}

	private long mStartSeekTime ;
	@Override
	public int initAudioPcm(String uid) {
		// Records audio media-load timing before base setup.
		AvDownAnalysis.getInstance().setmediaLoadTimeTemp(true, uid, audioHandler);
		return super.initAudioPcm(uid);
	}

	@Override
	public int pushPcmData(int handler, byte[] pcmdata, int length) {
		// Every PCM push reports a media time for analytics.
		AvDownAnalysis.getInstance().sendMediaTime(true, pathPreURL, handler);
		return super.pushPcmData(handler, pcmdata, length);
	}

	@Override
	public int initVideoPlay(final String uid) {
		// The role lookup and timing record run on the worker.
		sendAsyThreadMessage(PlaybackMessage.LOG_RECORD_INITVIDEO, 0, 0, uid);
		return super.initVideoPlay(uid);
	}

	@Override
	public void destroyVideoPlayer(int handle) {
		// The role is worked out before the base call. With view binding the handle itself is
		// passed on; otherwise 1 means teacher, 2 student, and 0 neither. Only the unbound case
		// posts HIDE_VIDEO_FRAME.
		int defalutrole = 0;
		if (isUsedVideoViewBind()) {
			defalutrole = handle;
		} else if (teacherVideoMap.containsValue(handle)) {
			defalutrole = 1;
		} else if (studentVideoMap.containsValue(handle)) {
			defalutrole = 2;
		}
		super.destroyVideoPlayer(handle);
		if (!isUsedVideoViewBind()) {
			sendMessage2Main(PlaybackMessage.HIDE_VIDEO_FRAME, defalutrole, 0, null);
		}
		LogUtils.d("TYPE_ONLineLive_PLAY : ", "VideoPlayer destroy defalutrole: " + defalutrole
				+ ",handle : " + handle);
	}

	/**
	 * 进度调整
	 * 
	 * @param progress
	 *            毫秒
	 */
	private void seekTo(final int progress) {
		// The seek is dropped before ALL_OK. SEEK_START shows loading, and the worker performs the
		// seek.
		if (playstart) {
			sendMessage2Main(PlaybackMessage.SEEK_START, 0, 0, null);
			sendAsyThreadMessage(PlaybackMessage.SDK_SEEK, progress, 0, null);
		}
	}

	/*
	 * 发消息到ＵＩ线程
	 */
	private void sendMessage2Main(int what, int arg1, int arg2, Object obj) {
		// After release mHandler is null, and messages are silently dropped.
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 设置水印的内容
	 * 
	 * @param text
	 * @param whatPlayVideo
	 * 
	 */
	public void setWeaterMarkText(String text, int whatPlayVideo) {

		// Ignored after release, once the view is cleared.
		if (mPlaybackPlayerView != null) {
			mPlaybackPlayerView.getDuobeiDrawView().setWatermarkContent(text,
					whatPlayVideo);
		}
	}

	@Override
	protected void initAnalysisCollectUtils() {
		super.initAnalysisCollectUtils();
	}

	/**
	 * 子线程中处理 SDK 调用的消息
	 */
	public class AsyCalback extends BaseAsyCalback {
		@Override
		public boolean handleMessage(Message msg) {

			if (sdk == null) {
				return false;
			}
			switch (msg.what) {
			// 设置播放速度
			case PlaybackMessage.SDK_CHANGE_SPEED:
				sdk.setPlaySpeed(speed);
				break;
			// 逻辑层SDK 停
			case PlaybackMessage.SDK_STOP:
				if (sdk != null) {
					int result = sdk.stopDBYPB();
					LogUtils.e(logType, "SDK_STOP result:" + result);
					isdostop = true;
					boolean dispatch = false ;
					// Only a Boolean true also clears queued events and reports the stop result.
					if(msg.obj instanceof Boolean) {
						dispatch = (Boolean) msg.obj ;
						if(dispatch){
							clearEventsInQ();
							sendMessage2Main(PlaybackMessage.STOPDBY_RESULT, result, 0, null);
						}
					}

				}
				break;
			case PlaybackMessage.SDK_RESTART:
				restart();
				break;
			case PlaybackMessage.SDK_SEEK:
				seekByTime(msg.arg1);
				break;
			case PlaybackMessage.LOG_RECORD_INITVIDEO:
				if (sdk != null) {
					String uid = (String) msg.obj;
					int role = sdk.getRoleByUid(uid, false);
					// Only role 1 records video load timing.
					if (role == 1) {
						AvDownAnalysis.getInstance().setmediaLoadTimeTemp(false, uid, videoCount);
					}
				}

				break;
			case PlaybackMessage.SDK_RECOVERPBAPI:
				if (sdk != null) {
					int recoverApi = sdk.recoveryPBApi();
					LogUtils.d(logType, "playbackcod recovery : " + recoverApi);
				}
				break;
			case PlaybackMessage.UI_2_SDK_PAUSE_API:
				if (sdk != null) {
					int pauseResult = sdk.pausePBApi();
					if(mAnalysisCollectUtils != null) {
						mAnalysisCollectUtils.pause() ;
					}
					LogUtils.d(logType, "playbackcod pause : " + pauseResult);
				}

				break;
			case PlaybackMessage.SDK_DOWN_LOAD_DAT2START:
				startLocalDownLoad() ;
				break;
			case PlaybackMessage.SDK_PAUSE:
				if (sdk != null) {
					int onlineplaybackpauseResult = sdk.onlineplaybackpause();
					LogUtils.d(logType, "playbackcod onlineplaybackpauseResult : " + onlineplaybackpauseResult);
				}
				break;
			case PlaybackMessage.SDK_RECOVER:
				if (sdk != null) {
					int onlineplaybackplayResult = sdk.onlineplaybackplay();
				    LogUtils.d(logType, "playbackcod onlineplaybackplayResult : " + onlineplaybackplayResult);
				}

				break;
				case PlaybackMessage.SDK_START:
					// obj must hold the local index path passed to realStart.
					String path = (String) msg.obj ;
					realStart(path);

				break;
			default:
				break;
			}
			return true;
		}

	}

	@Override
	public void presentationOff(){
		// The view is told on the main thread that no presentation page is shown.
		sendMessage2Main(PlaybackMessage.SEEK_NO_PPT, 0, 0, null);
	}

	@Override
	protected BaseAsyCalback getAsycallback() {
		// Returns a new handler callback on each call.
		return new AsyCalback();
	}

	private void seekByTime(int progress) {
		if (sdk != null) {
			// A non-negative result counts as success: it records the seek from mStartSeekTime for
			// analytics and ends loading through SEEK_END. A negative result posts SEEK_ERROR.
			int res = sdk.seekTo(progress);
			if (res >= 0) {
				if(mAnalysisCollectUtils != null) {
					mAnalysisCollectUtils.seek(mStartSeekTime , progress);
				}
				sendMessage2Main(PlaybackMessage.SEEK_END, res, 0,null);
			} else {
				sendMessage2Main(PlaybackMessage.SEEK_ERROR, res, 0,null);
			}
		}
	}
}
