package com.lanberio.util.thread_check;

import android.os.Looper;

/**
 * 是否在主线程
 */
public class UIThreadCheck {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
