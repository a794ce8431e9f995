/*
 * Stand-in for the push service's JPushInterface (cn.jpush.android.api), a push service that is
 * not served here. It runs in the app's own process with no push server: init, stop and resume
 * set the stopped state (kept in SharedPreferences) and are answered with onConnected; alias and
 * tag calls are kept and answered with onAliasOperatorResult / onTagOperatorResult carrying the
 * caller's sequence number. Answers go, on the main thread, to every receiver the app's manifest
 * declares that extends JPushMessageReceiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    /** Broadcast action of a custom message, read by JPushMessageReceiver.onReceive. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final int MAX_TAG_BYTES = 40;

    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        log("init");
        answerConnected(context, !isPushStopped(context));
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
        answerConnected(context, false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        answerConnected(context, true);
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * The tags the service accepts: non-empty, at most 40 bytes of UTF-8, of letters, digits and
     * _!@#$&*+=.| only.
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        if (tags == null) {
            return valid;
        }
        for (String tag : tags) {
            if (isValid(tag)) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, kept).apply();
        log("setTags " + kept);
        answer(context, new JPushMessage(sequence, 0, null, Collections.unmodifiableSet(kept)), true);
    }

    public static void getAllTags(Context context, int sequence) {
        Set<String> kept = new LinkedHashSet<String>(prefs(context).getStringSet(KEY_TAGS, new LinkedHashSet<String>()));
        answer(context, new JPushMessage(sequence, 0, null, Collections.unmodifiableSet(kept)), true);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        log("setAlias " + alias);
        answer(context, new JPushMessage(sequence, 0, alias, null), false);
    }

    public static void getAlias(Context context, int sequence) {
        String alias = prefs(context).getString(KEY_ALIAS, null);
        answer(context, new JPushMessage(sequence, 0, alias, null), false);
    }

    private static boolean isValid(String tag) {
        if (tag == null || tag.length() == 0
                || tag.getBytes(Charset.forName("UTF-8")).length > MAX_TAG_BYTES) {
            return false;
        }
        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (!Character.isLetterOrDigit(c) && "_!@#$&*+=.|".indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void answerConnected(final Context context, final boolean connected) {
        deliver(context, new Answer() {
            @Override
            public void to(JPushMessageReceiver receiver, Context appContext) {
                receiver.onConnected(appContext, connected);
            }
        });
    }

    private static void answer(Context context, final JPushMessage message, final boolean tags) {
        deliver(context, new Answer() {
            @Override
            public void to(JPushMessageReceiver receiver, Context appContext) {
                if (tags) {
                    receiver.onTagOperatorResult(appContext, message);
                } else {
                    receiver.onAliasOperatorResult(appContext, message);
                }
            }
        });
    }

    private interface Answer {
        void to(JPushMessageReceiver receiver, Context appContext);
    }

    /** Hands the answer, on the main thread, to each declared JPushMessageReceiver. */
    private static void deliver(Context context, final Answer answer) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityInfo[] receivers;
                try {
                    PackageInfo info = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), PackageManager.GET_RECEIVERS);
                    receivers = info.receivers;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                if (receivers == null) {
                    return;
                }
                for (ActivityInfo receiverInfo : receivers) {
                    try {
                        Class<?> cls = Class.forName(receiverInfo.name, true, appContext.getClassLoader());
                        if (JPushMessageReceiver.class.isAssignableFrom(cls)) {
                            answer.to((JPushMessageReceiver) cls.newInstance(), appContext);
                        }
                    } catch (ClassNotFoundException e) {
                        log("receiver not found: " + receiverInfo.name);
                    } catch (InstantiationException e) {
                        log("receiver not created: " + receiverInfo.name);
                    } catch (IllegalAccessException e) {
                        log("receiver not created: " + receiverInfo.name);
                    }
                }
            }
        });
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
