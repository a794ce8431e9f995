package com.lanberio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 自己的 SharedPreferences
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "dby_sdk_preferences";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return get(context).edit().putString(key, value).commit();
    }
}
