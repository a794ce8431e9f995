/*
 * JPush receiver that turns SDK callbacks into EventBus events and notifications. Connection
 * changes become a PushEvent, and tag and alias operation results become MessageEvent text. Each
 * custom message is first posted as a MessageEvent dump, then parsed from its JSON extra into a
 * notification bundle. If a task of this app is among the running ones, the notification is
 * skipped while ChatActivity is on top and a PushMessage with the raw extra is posted; otherwise
 * the notification is shown with the flag false.
 */
package com.norvetra.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.norvetra.chat.ChatActivity;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.MessageEvent;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.util.Helper;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送消息接收
 */
public class PushReceiver extends JPushMessageReceiver {

    private static final String TAG = "JPushReceiver";

    @Override
    public void onConnected(Context context, boolean b) {
        super.onConnected(context, b);
        EventBus.getDefault().post(new PushEvent(b));
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        StringBuilder sb = new StringBuilder("Tags:");
        // Only a non-empty tag set is reported; the loop leaves a trailing comma that is removed,
        // so tags 3 and 5 give "Tags:3,5".
        if (jPushMessage.getTags() != null && jPushMessage.getTags().size() > 0) {
            Set<String> set = jPushMessage.getTags();
            for (String t : set) {
                sb.append(t).append(",");
            }
            sb = sb.deleteCharAt(sb.length() - 1);
            Helper.log(TAG, "onTagOperatorResult:" + sb.toString());
            EventBus.getDefault().post(new MessageEvent(sb.toString()));
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        StringBuilder sb = new StringBuilder("Alias:");

        // An empty or null alias posts nothing; otherwise the text is "Alias:" followed by the
        // alias.
        if (!TextUtils.isEmpty(jPushMessage.getAlias())) {
            sb.append(jPushMessage.getAlias());
            Helper.log(TAG, "onAliasOperatorResult:" + sb.toString());
            EventBus.getDefault().post(new MessageEvent(sb.toString()));
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        super.onMessage(context, message);
        Helper.log(TAG, "onMessage - " + message.toString());

        EventBus.getDefault().post(new MessageEvent(printBundle(message)));
        try {
            String extra = message.extra;
            // The whole extra is lowercased, keys and values alike. Every key read below must be
            // lowercase; the webpage value is read from the untouched extra. A null extra throws here and is
            // caught below, so no notification is shown.
            JSONObject jsonObject = new JSONObject(extra.toLowerCase(Locale.ROOT));
            String contentType = message.contentType;
            // The message's own content type wins, and the extra is read only when it is empty.
            if (TextUtils.isEmpty(contentType)) {
                // 键名已被转为小写
                contentType = jsonObject.optString("contenttype", "");
            }
            // A missing or non-numeric content type makes Integer.valueOf throw
            // NumberFormatException, which the generic catch swallows, so nothing is shown or
            // posted beyond the earlier dump.
            int functionType = Integer.valueOf(contentType);
            Bundle bundle = new Bundle();
            bundle.putString("title", message.title);
            bundle.putString("content", message.message);
            bundle.putInt("function_type", functionType);
            // Absent keys fall back to -1 for tabid and to "-1" for lastid.
            bundle.putInt("tabid", jsonObject.optInt("tabid", -1));
            // Parsing the untouched extra keeps the letter case of the value, which the lowercased
            // copy would lose, while the key itself is matched case-insensitively.
            bundle.putString("webpage", optStringIgnoreCase(new JSONObject(extra), "webpage", ""));
            bundle.putString("lastid", jsonObject.optString("lastid", "-1"));
            String lastID = jsonObject.optString("lastid", "-1");
            String userid = jsonObject.optString("userid", "-1");

            Helper.log(TAG, "onReceive - jsonObject:" + jsonObject.toString());
            Helper.log(TAG, "onReceive - lastID:" + lastID + ", userid:" + userid);

            // The app counts as live when any of up to 20 running tasks has a top activity from
            // this package.
            if (isLivePackage(context)) {
                String topTaskName = topTaskName(context);
                if (!topTaskName.equals(ChatActivity.class.getName())) {
                    NoticeBarManager.instance().showNotification(context, bundle, true);
                }
                //获取拓展
                if (!TextUtils.isEmpty(extra)) {
                    // The raw extra, not the lowercased one, is attached to the PushMessage.
                    PushMessage pushMessage = new PushMessage(functionType,
                            message.title, message.message);
                    pushMessage.setExtra(extra);
                    EventBus.getDefault().post(pushMessage);
                }
            } else {
                NoticeBarManager.instance().showNotification(context, bundle, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the four message fields one per line for the MessageEvent text.
     */
    private static String printBundle(CustomMessage bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("FunctionType:").append(bundle.contentType).append("\n");
        sb.append("Title:").append(bundle.title).append("\n");
        sb.append("Message:").append(bundle.message).append("\n");
        sb.append("Extra:").append(bundle.extra).append("\n");
        return sb.toString();
    }

    /**
     * Returns the value of the first key whose lowercase form equals name, so name must be
     * lowercase; for example, key "WebPage" matches "webpage". With no match, the fallback is
     * returned.
     */
    private static String optStringIgnoreCase(JSONObject json, String name, String fallback) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.toLowerCase(Locale.ROOT).equals(name)) {
                return json.optString(key, fallback);
            }
        }
        return fallback;
    }

    /**
     * 判断app是否存活
     */
    private boolean isLivePackage(Context cx) {
        ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
            if (cx.getPackageName().equals(taskInfo.topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Class name of the top activity in the most recent task, or null when the task list is empty.
     */
    private String topTaskName(Context cx) {
        ActivityManager activityManager = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            return runningTaskInfos.get(0).topActivity.getClassName();
        }

        return null;
    }
}
