/*
 * Shows one ongoing download notification with a custom layout and updates it in place. start must
 * run first because it creates the builder, layout and notification that updateProgress, success
 * and failedAlert edit; if those are called earlier they hit null fields. Every method posts under
 * the fixed UPDATE_NOTICE_ID, so the same entry is replaced rather than a new one added, and
 * cancelDownload removes it.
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
import android.view.View;
import android.widget.RemoteViews;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class NoticeViewDownload {

	private NotificationCompat.Builder builder;
	private Notification notification;
	private NotificationManager mNotifyManager;
	private RemoteViews contentView;
	/**
	 * Action of the broadcast sent when the layout's close button is tapped.
	 */
	private String CANCEL_DOWNLOAD = "cancel_download";
	 
	private int UPDATE_NOTICE_ID = 10086;

	private Context context;

	public NoticeViewDownload(Context context) {
		this.context = context;
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void start(Context context, String title) {
		
		contentView = new RemoteViews(context.getPackageName(), R.layout.update_app_layout);
		
		Intent stop = new Intent(CANCEL_DOWNLOAD);
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent across calls.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, stop, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.close_btn, pi);
		
		String noticeTitle = context.getString(R.string.downloading);
		contentView.setTextViewText(com.zalnotra.R.id.title, noticeTitle);
		String CHANNEL_ID = "Download";
		builder = new NotificationCompat.Builder(context,CHANNEL_ID);
		builder.setWhen(System.currentTimeMillis());
		builder.setCustomContentView(contentView);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker(title);
		// Later re-posts from updateProgress then update the entry without alerting again.
		builder.setOnlyAlertOnce(true);
		notification = builder.build();
		// Assigning flags replaces any flags the builder set, and FLAG_NO_CLEAR keeps the entry
		// from being swiped away during the download.
		notification.flags = Notification.FLAG_NO_CLEAR;// 不可取消和删除
		createNotificationChannel(mNotifyManager, CHANNEL_ID);
		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);
	}
	
	public void success(String noticeStr) {
		
		contentView.setTextViewText(com.zalnotra.R.id.title, noticeStr);
		contentView.setTextViewText(R.id.desc_view, "");
		
		contentView.setViewVisibility(R.id.close_btn, View.GONE);
		contentView.setViewVisibility(R.id.desc_view, View.GONE);
		
		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);
	}

	public void updateProgress(int progress) {
		// Progress 0 marks the start, so the close button and description row, which success
		// hides, are shown again.
		if (progress == 0) {
			builder.setTicker(context.getString(R.string.download_start));
			notification.tickerText = context.getString(R.string.download_start);
			
			contentView.setViewVisibility(R.id.close_btn, View.VISIBLE);
			contentView.setViewVisibility(R.id.desc_view, View.VISIBLE);
		}

		// The progress value fills the downloading_res format; for example, 42 gives that string
		// with 42 in its place.
		String descStr = String.format(context.getString(R.string.downloading_res), progress);
		contentView.setTextViewText(R.id.desc_view, descStr);
		Helper.log("fileSize inProgress:" + descStr);
		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);
	}
	
	public void failedAlert(String noticeStr) {

		mNotifyManager.cancel(UPDATE_NOTICE_ID);
		builder.setTicker(noticeStr);
		notification.tickerText = noticeStr;
		
		contentView.setTextViewText(R.id.desc_view, "");
		contentView.setTextViewText(com.zalnotra.R.id.title, noticeStr);

		// Replacing FLAG_NO_CLEAR with FLAG_AUTO_CANCEL lets the failure entry be swiped away, and
		// it is removed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);

	}

	public void cancelDownload() {
		mNotifyManager.cancel(UPDATE_NOTICE_ID);
	}
	
	public void cancel(int id) {
		mNotifyManager.cancel(id);
	}

	private void createNotificationChannel(NotificationManager notificationManager, String CHANNEL_ID) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Low importance and no sound keep frequent progress updates quiet on Android O and
			// later.
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"download", NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setSound(null,null);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}
}
