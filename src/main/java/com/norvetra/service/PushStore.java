/*
 * Saves or clears the push alias and tag pair in a private SharedPreferences file named PushStore.
 */
package com.norvetra.service;

import android.content.Context;
import android.content.SharedPreferences;

public class PushStore {

    private static String PUSH_STORE = "PushStore";
    private static final String PUSH_ALIAS = "push_alias";
    private static final String PUSH_TAG = "push_tag";

    /**
     * apply writes in the background, so a read right after this call sees the new values in
     * memory while the disk write may still be pending.
     */
    public static void saveAlias(Context context, String alias, String tag) {
        SharedPreferences Share = context.getSharedPreferences(PUSH_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = Share.edit();
        mEditor.putString(PUSH_ALIAS, alias);
        mEditor.putString(PUSH_TAG, tag);
        mEditor.apply();
    }

    public void cancel(Context context) {
        SharedPreferences Share = context.getSharedPreferences(PUSH_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = Share.edit();
        mEditor.remove(PUSH_ALIAS);
        mEditor.remove(PUSH_TAG);
        mEditor.apply();
    }
}
