package com.lanberio.player.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanberio.callback.DBHandlerCallback;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler of a player: passes every message to the player, which it holds weakly, until
 * destory().
 */
public class BaseHandler extends Handler {

    private WeakReference<DBHandlerCallback> callbackRef;

    public BaseHandler(DBHandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callbackRef = new WeakReference<DBHandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        DBHandlerCallback callback = callbackRef != null ? callbackRef.get() : null;
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public void sendMessage2Main(int what, int arg1, int arg2, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        sendMessage(message);
    }

    public void destory() {
        removeCallbacksAndMessages(null);
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
    }
}
