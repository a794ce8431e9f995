/*
 * A process-wide publish/subscribe registry modelled on broadcasts: receivers register with an
 * IntentFilter, and sendNotice calls, on the sender's thread, each receiver whose filter lists the
 * intent's action. Receivers and filters sit in two parallel lists where index i pairs them, so
 * registration and removal touch both.
 */
package com.norvetra.notice;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class NoticeManageCenter {

	private static NoticeManageCenter mNoticeManageCenter;
	
	/** 意图过滤器集合 */
	private ArrayList<IntentFilter> filters;
	/** 广播接收者集合 */
	private ArrayList<NoticeReceiver> receivers;
	
	private NoticeManageCenter() {
		filters = new ArrayList<IntentFilter>();
		receivers = new ArrayList<NoticeManageCenter.NoticeReceiver>();
	}
	
	public static synchronized NoticeManageCenter getInstance() {
		if (mNoticeManageCenter == null) {
			mNoticeManageCenter = new NoticeManageCenter();
		}
		return mNoticeManageCenter;
	}
	
	public void registerReceiver(NoticeReceiver receiver, IntentFilter filter) {
		
		// A receiver already present (by equals) is ignored along with the new filter, so it keeps
		// its first filter.
		if (receivers.indexOf(receiver) == -1) {
			receivers.add(receiver);
			filters.add(filter);
		}
	}
	
	public void unregisterReceiver(NoticeReceiver receiver) {
		
		int index = receivers.indexOf(receiver);
		
		if (-1 != index) {
			
			receivers.remove(index);
			filters.remove(index);
		}
	}
	
	public void sendNotice(Intent intent) {
		
		String intentAction = intent.getAction();
		
		for (int i=0; i<filters.size(); i++) {
			IntentFilter filter = filters.get(i);
			if (filter.hasAction(intentAction)) {
				intent.setAction(intentAction);
				receivers.get(i).onReceive(intent);
			}
		}
	}
	
	/**
	 * Drops every registration at once.
	 */
	public void unregister() {
		if (receivers != null) {
			receivers.clear();
			filters.clear();
		}
	}
	
	public interface NoticeReceiver {
		public void onReceive(Intent intent);
	}
	
}
