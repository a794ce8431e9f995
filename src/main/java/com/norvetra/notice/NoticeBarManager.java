/*
 * Posts and removes status-bar notifications for push messages. Both showNotification overloads
 * build a PendingIntent to an activity and pass it to showNotice, which fills a NotificationCompat
 * builder, makes sure the high-importance channel exists and posts under the given id. The bundle
 * overload reads title, content and function type from the push bundle and uses the type as the
 * id. A newer push of the same type therefore replaces the older one, and removeNotification with
 * that type clears it.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norvetra.LogoActivity;
import com.norvetra.MainActivity;
import com.ihimee.chs.R;

public class NoticeBarManager {
	private static NoticeBarManager mNoticeBarManager;

	/**
	 * Lazily creates one shared instance on the first call.
	 */
	public static NoticeBarManager instance() {
		if (mNoticeBarManager == null)
			mNoticeBarManager = new NoticeBarManager();
		return mNoticeBarManager;
	}
	
	
	/**
	 * 推送详细显示
	 *
	 * @param context
	 * @param pushBundle
	 *            推送数据（标题、内容、消息类型）
	 * @param appMainExist
	 *            主界面是否存在
	 */
	public void showNotification(Context context, Bundle pushBundle,
			boolean appMainExist) {

		int type = pushBundle.getInt(NoticeConstant.FUNCTION_TYPE);
		String title = pushBundle.getString(NoticeConstant.TITLE);
		String noticeStr = pushBundle.getString(NoticeConstant.CONTENT);

		Intent intent;
		// Tapping opens MainActivity when the main screen exists, or LogoActivity otherwise;
		// either one gets the whole push bundle under PUSH_BUNDLE.
		if (appMainExist) {
			intent = new Intent(context, MainActivity.class);
		} else {
			intent = new Intent(context, LogoActivity.class);
		}
		intent.putExtra(NoticeConstant.PUSH_BUNDLE, pushBundle);
		intent.putExtra("text", "textDemo");
		// Needed because context need not be an activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		showNotice(context, title, noticeStr, type, pi);
	}
	
	
	/**
	 * 
	 * @param context
	 * @param title
	 * @param noticeStr
	 * @param notiId		目前采用 type 作为 notiId
	 * @param swipeClass
	 */
	public void showNotification(Context context, String title, String noticeStr
			, int notiId, Class<?> swipeClass) {
		//intent
		Intent intent = new Intent(context, swipeClass);
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotice(context, title, noticeStr, notiId, mPendingIntent);
	}

	private void showNotice(Context context, String title, String noticeStr, int notiId, PendingIntent mPendingIntent) {
		String CHANNEL_ID = "通知";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(noticeStr);
        builder.setContentIntent(mPendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
		// PRIORITY_MAX applies on versions before O, where no channel importance exists.
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setDefaults(Notification.DEFAULT_SOUND);
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later a notification on a channel that does not exist is not shown, so
		// the channel is created before notify. Calling this again for an existing id does not
		// reset the channel's importance.
		createNotificationChannel(systemService, CHANNEL_ID);
        systemService.notify(notiId, builder.build());
    }

	private void createNotificationChannel(NotificationManager systemService, String CHANNEL_ID) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"Channel", NotificationManager.IMPORTANCE_HIGH);
			systemService.createNotificationChannel(notificationChannel);
		}
	}
	
	public void removeNotification(Context context, int type) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 清除以前的Notification
		nm.cancel(type);
	}

}
