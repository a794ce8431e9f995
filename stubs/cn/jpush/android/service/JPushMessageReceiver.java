/*
 * Stand-in for the push service's JPushMessageReceiver (cn.jpush.android.service): the app's
 * receiver for the push service's answers. JPushInterface calls it directly on the main thread:
 * onConnected after init, stop and resume, onTagOperatorResult and onAliasOperatorResult for tag
 * and alias calls. A custom message arrives as a broadcast with action
 * JPushInterface.ACTION_MESSAGE_RECEIVED (extras EXTRA_MESSAGE, EXTRA_TITLE, EXTRA_CONTENT_TYPE,
 * EXTRA_EXTRA, EXTRA_MSG_ID) and is handed to onMessage.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        CustomMessage message = new CustomMessage();
        message.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        message.title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
        message.contentType = intent.getStringExtra(JPushInterface.EXTRA_CONTENT_TYPE);
        message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        onMessage(context, message);
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
