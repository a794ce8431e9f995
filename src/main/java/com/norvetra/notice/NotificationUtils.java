/*
 * Posts persistent custom-layout notifications on one channel. The constructor creates the notice
 * channel on Android O and later, plus one builder that every notify call reuses, overwriting its
 * icon, ticker, content and tap intent each time. notify fills the layout's title and label,
 * cancels any entry under notiId and then posts the new one. The user cannot swipe that entry
 * away; dismiss cancels it.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ihimee.chs.R;

/**
 * 
 * 创建通知
 *
 */
public class NotificationUtils {

	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;
	private static final String CHANNEL_ID = "notice";

	public NotificationUtils(Context context) {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotifyManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		}
		mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
	}

	public void notify(Context context, int iconId, String tikerText,
			String contentTitle, String contentText,int notiId, Class<?> swipeClass) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		views.setTextViewText(com.zalnotra.R.id.title, contentTitle);
		views.setTextViewText(R.id.label, contentText);
		
		//intent
		Intent intent = new Intent(context, swipeClass);
        // Request code 0 with FLAG_UPDATE_CURRENT means calls for the same swipeClass share one
        // PendingIntent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setSmallIcon(iconId);
		mBuilder.setTicker(tikerText);
		mBuilder.setContent(views);
		mBuilder.setContentIntent(mPendingIntent);

		Notification notify = mBuilder.build();
		// This assignment replaces every flag the builder set.
		notify.flags = Notification.FLAG_NO_CLEAR;// 不可取消和删除
		notify.defaults = 0x00000004;
		dismiss(notiId);
		mNotifyManager.notify(notiId, notify);
	}

	public void dismiss(int id) {
		mNotifyManager.cancel(id);
	}
}
