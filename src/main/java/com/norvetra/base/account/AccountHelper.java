/*
 * Keeps a process-wide single instance that holds the current user and the application. Its static
 * accessors read the user's key and id from that instance. init must run before isLogin, getKey or
 * getUserId, because those dereference the instance without a null check.
 */
package com.norvetra.base.account;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.norvetra.MyApplication;
import com.norvetra.base.model.UserInfo;

public final class AccountHelper {
    @SuppressLint("StaticFieldLeak")
    private static AccountHelper instances;
    private static final String TAG = AccountHelper.class.getSimpleName();
    private UserInfo user;
    private MyApplication application;

    private AccountHelper(Application application) {
        this.application = (MyApplication) application;
    }

    /**
     * Only the first call creates the instance; later calls keep the first application.
     */
    public static void init(Application application) {
        if (instances == null)
            instances = new AccountHelper(application);
    }

    /**
     * Login status here means only that the user's key is non-empty; a null user yields "" and so
     * reads as logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getKey());
    }

    public static String getKey() {
        // A missing user gives an empty string rather than null, so callers can compare without a
        // null check.
        return instances.user == null ? ("") : instances.user.getKey();
    }

    public static String getUserId() {

        return instances.user == null ? ("") : instances.user.getUserId();
    }

    public synchronized static UserInfo getUser() {
        if (instances == null) {
            return new UserInfo();
        }
        return null;
    }

    public static boolean updateUserCache(UserInfo user) {
        return false;
    }

    private static void clearUserCache() {
        instances.user = null;
    }

    public static boolean login(UserInfo user) {
        return false;
    }

    public static void logout(View view, Runnable runnable) {
    }

    private static void clearAndPostBroadcast(Application application) {
    }
}
