/*
 * Measures how long the app stayed in the background with one timestamp in the "LunchTime"
 * SharedPreferences file. The pause method stores the current time. The resume method reads and
 * removes it, then posts a PushNoticeEvent of ACTION_GET_TAB_MESSAGE on the default EventBus when
 * more than 30 s passed. onDestroy removes the timestamp. Each pause overwrites it and each resume
 * clears it, so only the gap since the latest pause counts.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvetra.MyApplication;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.Helper;

import org.greenrobot.eventbus.EventBus;

public class INorvetraAgent {
    private static String TAG = "INorvetraAgent";
    private static String LUNCH_STOP_TIME = "StopTime";//暂停时间
    private static String DB_NAME = "LunchTime";//存储文件名

    public static void onDestroy(Context context) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences spf = context.getSharedPreferences(DB_NAME,0);
        SharedPreferences.Editor editor = spf.edit();
        editor.remove(LUNCH_STOP_TIME);
        editor.apply();
    }

    /**
     * 回到前台时调用，在后台超过30s则通知刷新首页消息
     */
    public static void getHomeTabMessageResume(MyApplication application){
        boolean intervalTime = false;//时间间隔超过30s
        SharedPreferences spf = application.getSharedPreferences(DB_NAME,0);
        //当前时间与退出时间
        long currentTime = System.currentTimeMillis();
        // Reads 0 when no pause has been recorded since the last clear.
        long stopTime = spf.getLong(LUNCH_STOP_TIME,0);
        if(currentTime-stopTime>30*1000){
            intervalTime = true;
        }
        SharedPreferences.Editor editor = spf.edit();
        // Removed, so a later resume without a new pause cannot reuse an old time.
        editor.remove(LUNCH_STOP_TIME);
        editor.apply();
        Helper.log(TAG, "isBackground requestHomeTabMessage:"+intervalTime);
        // Example: a pause at 1,000,000 ms and a resume at 1,031,000 ms give a gap of 31,000,
        // which is above 30,000, so the event is posted. With no stored pause, stopTime is 0 and
        // the difference always passes, so the stopTime > 0 check is what stops a refresh.
        if(intervalTime && stopTime>0){//在后台超过三十秒
            EventBus.getDefault().post(new PushNoticeEvent(PushNoticeEvent.ACTION_GET_TAB_MESSAGE));
        }
    }

    /**
     * 进入后台时记录暂停时间
     */
    public static void getHomeTabMessagePause(MyApplication application){
        SharedPreferences spf = application.getSharedPreferences(DB_NAME,0);
        SharedPreferences.Editor editor = spf.edit();
        // apply() writes asynchronously, but the in-memory value is updated at once, so a
        // following resume in the same process reads it.
        editor.putLong(LUNCH_STOP_TIME,System.currentTimeMillis());
        editor.apply();
    }
}
