/*
 * Uploads feed posts (a video, or images that are scaled first) as multipart requests on a
 * background looper thread, showing each upload's progress in a notification keyed by the post id.
 * onStartCommand queues a START_UPLOAD message carrying the item and its title, and the handler
 * thread stores the title in mTitle before calling requestAddDynamic. That method builds the
 * request parameters, posts the notification and records the returned RequestCall in requestMap.
 * The request callbacks update the notification; a validated success replaces the cached post id
 * and broadcasts success, and any failure broadcasts failure. clearRequest cancels and forgets a
 * call, then removes its notification one second later on the handler thread.
 */
package com.norvetra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norvetra.MyApplication;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class VideoUploadService extends Service {
	private static String TAG = VideoUploadService.class.getSimpleName();
	public static final String UPLOAD_DYANMIC_SUCCESS = "com.ihimee.dynamic.upload.success";
	public static final String UPLOAD_DYANMIC_FAILED = "com.ihimee.dynamic.upload.failed";

	private final int START_UPLOAD = 10;
	private final int START_UPLOAD_FAILED = 11;
	private final int START_UPLOAD_SUCCESS = 12;
	private final int CANCLE_NOTICE = 13;

	/**
	 * Shared field holding the title of the most recently started upload; createNotification reads
	 * it on the service thread.
	 */
	private String mTitle;
	private NotificationManager mNM;
	private ServiceHandler mServiceHandler;// 服务线程
	/**
	 * Keyed by String.valueOf(postId), for example 42 becomes "42"; an entry's presence marks an
	 * upload as active and allows its progress updates.
	 */
	private Map<String, RequestCall> requestMap;
	
	private Looper mServiceLooper;// 服务线程looper

	private MyApplication application = null;

	@Override
	public void onCreate() {
		Helper.log(getClass().getName() + "-->onCreate");
		application = (MyApplication) getApplication();
		requestMap = Collections.synchronizedMap(new HashMap<String, RequestCall>());
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 创建一个独立线程运行，然后使用在这个线程中运行的looper来创建了一个handler
		HandlerThread thread = new HandlerThread("UploadServiceStart", 10);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Helper.log(getClass().getName() + "-->onStartCommand");
		// With START_STICKY, a restarted service can receive a null intent, which is ignored here.
		if (intent != null) {
			DynamicItem dyanmicItem = (DynamicItem) intent.getParcelableExtra("dynamic_id");
			// Carried with the queued message and stored in the field on the service thread just
			// before createNotification reads it, so each notice gets its own title.
			String title = intent.getStringExtra("DynamicTitle");
			// A logged-in person is required because the success path opens FriendCache with the
			// person's id; otherwise the request is only logged and dropped.
			if (dyanmicItem != null && application != null && application.getPerson() != null) {
				Message msg = mServiceHandler.obtainMessage();
				msg.what = START_UPLOAD;
				msg.obj = dyanmicItem;
				msg.getData().putString("DynamicTitle", title);
				mServiceHandler.sendMessage(msg);
				Helper.log(TAG, "onStartCommand ==return start " + title + ", id:" + dyanmicItem.getDynamicID() + ", "+ application.getPerson().getNickName());
			} else if (application != null) {
				Helper.log("onStartCommand =>getPerson :" + application.getPerson());
			}
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Helper.log(getClass().getName() + "-->onBind");
		return mBinder;
	}

	/**
	 * Lets in-process clients reach the service directly to call clearRequest or getRequestIDList.
	 */
	public class LocalBinder extends Binder {
		public VideoUploadService getService() {
			return VideoUploadService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Replaces any earlier handle stored for the same post id.
	 */
	private void addRequest(int dynamicId, RequestCall handle) {
		requestMap.put(String.valueOf(dynamicId), handle);
	}

	/**
	 * Cancels and removes the tracked call if there is one, but always schedules the notice
	 * removal, so the final ticker state stays visible for about a second.
	 */
	public void clearRequest(int dynamicId) {
		String key = String.valueOf(dynamicId);
		if (requestMap.containsKey(key)) {
			RequestCall mRequestHandle = requestMap.get(key);
			mRequestHandle.cancel();
			requestMap.remove(key);
		}
		clearNotice(dynamicId);
	}

	private void clearAllRequest() {
		// Removing through the iterator lets entries be dropped while walking; each key is parsed
		// back to the int notification id.
		Iterator<Map.Entry<String, RequestCall>> mIterator = requestMap.entrySet().iterator();
		while (mIterator.hasNext()) {
			Map.Entry<String, RequestCall> entry = mIterator.next();
			entry.getValue().cancel();
			mIterator.remove();
			mNM.cancel(Integer.valueOf(entry.getKey()));
		}
		// Also clears notices whose request was never registered or was already removed.
		mNM.cancelAll();
	}

	private void clearNotice(int dynamicId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.what = CANCLE_NOTICE;
		msg.obj = dynamicId;
		// Routed through the handler so the cancel runs on the service thread after 1000 ms.
		mServiceHandler.sendMessageDelayed(msg, 1000);
	}

	public List<String> getRequestIDList() {
		// Returns a snapshot, so later additions or removals in requestMap do not change the
		// returned list.
		List<String> requestSize = new ArrayList<String>();
		for (String dynamicId : requestMap.keySet()) {
			requestSize.add(dynamicId);
		}
		return requestSize;
	}

	@Override
	public void onDestroy() {
		Helper.log(getClass().getName() + " onDestroy");
		clearAllRequest();
		// Quitting the looper discards queued messages, including pending delayed notice cancels,
		// which cancelAll has already covered.
		mServiceLooper.quit();
	}

	/**
	 * 发布动态
	 */
	private void requestAddDynamic(DynamicItem dynamic) {
		// Captured by the callback so onFinish can log the total time from parameter building to
		// completion.
		long time1 = System.currentTimeMillis();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", application.getKey());
		params.put("Content", dynamic.getContent());// 内容
		params.put("Location", dynamic.getCreateLocation());// 位置
		params.put("ClassId", dynamic.getVisibleRange());// 可视范围
		params.put("Type", "" + dynamic.getType());
		// 上传是视频
		if (dynamic.getType() == DynamicType.VIDEO.value) {
			DynamicVideo mDynamicVideo = dynamic.getVideoItem();
			params.put("Duration", "" + mDynamicVideo.getDuration());
			try {
				if (!TextUtils.isEmpty(mDynamicVideo.getThumbPath())) {
					params.put("VideoThumb", new File(mDynamicVideo.getThumbPath()));// 视频截图
				}
				if (TextUtils.isEmpty(mDynamicVideo.getPath())) {
					throw new FileNotFoundException("NullPointerException");
				} else {
					File mFile = new File(mDynamicVideo.getPath());
					params.put("PicFile1", mFile);// 视频
					Helper.log("mDynamicVideo.getPath():" + mDynamicVideo.getPath());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
				intent.putExtra("dynamic_id", dynamic.getDynamicID());
				sendBroadcast(intent);
				Helper.toast(VideoUploadService.this, "视频资源已经被删除，无法完成上传");
				return;
			}
		} else if (dynamic.getType() == DynamicType.IMAGE.value) {
			params.put("Type", "" + dynamic.getType());
			ArrayList<BaseImage> images = dynamic.getImagesURL();
			params.put("PhotoNum", "" + images.size());
			try {
				for (int i = 0; i < images.size(); i++) {
					String imagePath = Helper.getTempImagePath();
					ScalePhoto.scalePhoto(images.get(i).getBigImage(), imagePath);
					File mFile = new File(imagePath);
					params.put("PicFile" + (i + 1), mFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
				intent.putExtra("dynamic_id", dynamic.getDynamicID());
				sendBroadcast(intent);
				Helper.toast(VideoUploadService.this, "图片资源已经被删除，无法完成上传");
				return;
			}

		}

		// The post id doubles as the notification id, so progress, success, failure and clearing
		// all address the same notice.
		final int dynamicId = dynamic.getDynamicID();
		// mTitle was set by handleMessage just before this call, so the notice shows this post's
		// title.
		final Notification mNotification = createNotification();
		mNotification.tickerText = getString(R.string.release_start);
		mNM.notify(dynamicId, mNotification);
		final int dynamitType = dynamic.getType();
		RequestCall requestHandle = IhimeeClient.post(VideoUploadService.this, "http://mapi.upload-host.example/api/trends_add.ashx", params, new RequestInterface() {
			// Last percentage shown; updates happen only on an increase up to 100 while the post
			// is still in requestMap, so a sequence 10, 10, 8, 25 shows 10 then 25, and nothing
			// re-posts the notice after clearRequest.
			int progressNum = 0;
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				mNotification.tickerText = VideoUploadService.this.getString(R.string.release_success);
				mNM.notify(dynamicId, mNotification);
				// The success callback only means an HTTP response arrived; addDynamicHttpSuccess
				// decides whether it counts as a success or a failure.
				addDynamicHttpSuccess(dynamicId, jsonObject);
				releaseSuccess(VideoUploadService.this, dynamitType);
			}

			@Override
			public void onProgress(int percent) {
				super.onProgress(percent);
				if (percent <=100 && percent > progressNum && requestMap.containsKey(String.valueOf(dynamicId))) {
					progressNum = percent;
					mNotification.contentView.setTextViewText(R.id.notice_desc, VideoUploadService.this.getString(R.string.releaseint_str) + " " + progressNum + " %");
					Helper.log(TAG, "id_"+dynamicId+" onProgress: " + progressNum + " %");
					mNM.notify(dynamicId, mNotification);
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				mNotification.tickerText = VideoUploadService.this.getString(R.string.release_failure);
				mNM.notify(dynamicId, mNotification);
				// Cancels the call and schedules the notice removal before listeners learn of the
				// failure.
				clearRequest(dynamicId);
				Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
				intent.putExtra("dynamic_id", dynamicId);
				sendBroadcast(intent);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				long time2 = System.currentTimeMillis();
				Helper.log(TAG, "uploadServce:===>uploadRunTime:" + (time2 - time1));
			}
		});
		// Without a stored handle, onProgress finds no map entry and the notice stays at 0 %.
		if (requestHandle != null) {
			addRequest(dynamicId, requestHandle);
		}
	}

	/**
	 * Both branches clear the request first; only a response accepted by ParseJSON.baseModel
	 * rewrites the local id in FriendCache and broadcasts the old id, the new id and the share
	 * fields.
	 */
	private void addDynamicHttpSuccess(int dynamicId, JSONObject response) {
		Helper.log(TAG, " HttpContext:" + VideoUploadService.this);
		BaseModel model = ParseJSON.baseValidate(response);
		if (ParseJSON.baseModel(VideoUploadService.this, model)) {// 请求数据成功
			clearRequest(dynamicId);
			JSONObject jsonObject = response.optJSONObject("Result");
			int newDynamicId = jsonObject.optInt("Id");
			String shareUrl = jsonObject.optString("ShareUrl");
			String shareTitle = jsonObject.optString("ShareTitle");
			// 更新数据库中的id
			FriendCache friendCache = new FriendCache(VideoUploadService.this, application.getPerson().getId());
			friendCache.updateDyamicId(dynamicId, newDynamicId, shareUrl, shareTitle);
			friendCache.close();
			Intent intent = new Intent(UPLOAD_DYANMIC_SUCCESS);
			intent.putExtra("dynamic_id", dynamicId);
			intent.putExtra("new_dynamicId", newDynamicId);
			intent.putExtra("share_url", shareUrl);
			intent.putExtra("share_title", shareTitle);
			sendBroadcast(intent);
		} else {
			clearRequest(dynamicId);
			Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
			intent.putExtra("dynamic_id", dynamicId);
			sendBroadcast(intent);
		}
	}

	private void releaseSuccess(Context context, int fileType) {
		// Passes the post type to UMengHelper.friendCircle after a completed request.
		UMengHelper.friendCircle(context, fileType);
	}

	/** 创建通知栏view */
	private Notification createNotification() {
		Notification mNotification = new Notification();
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_upload_notice);
		mRemoteViews.setTextViewText(R.id.notice_title, mTitle);
		mRemoteViews.setTextViewText(R.id.notice_desc, getString(R.string.releaseint_str) + " 0 %");
		mNotification.defaults = Notification.DEFAULT_LIGHTS;
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.icon = R.mipmap.ic_launcher;
		mNotification.contentView = mRemoteViews;
		mNotification.contentIntent = PendingIntent.getActivity(VideoUploadService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		return mNotification;
	}

	/**
	 * Runs on the HandlerThread, so START_UPLOAD messages are handled one at a time in arrival
	 * order, and each handled message sets mTitle before its request is built.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 开始发布
			if (msg.what == START_UPLOAD) {
				DynamicItem dynamic = (DynamicItem) msg.obj;
				mTitle = msg.getData().getString("DynamicTitle");
				requestAddDynamic(dynamic);
				// 发布失败
			} else if (msg.what == START_UPLOAD_FAILED) {
				// Failure messages take the same cleanup path as clearRequest callers, including
				// the delayed notice removal.
				int dynamicID = (Integer) msg.obj;
				clearRequest(dynamicID);
				// 取消通知栏
			} else if (msg.what == CANCLE_NOTICE) {
				int dynamicID = (Integer) msg.obj;
				// Runs after the one-second delay set in clearNotice.
				mNM.cancel(dynamicID);
			}
		}
	}
}
