/*
 * Process-wide setup and session state: onCreate initializes push, analytics, HTTP, file
 * directories, image loading and the remaining libraries in a fixed order, logging elapsed time
 * per step. Login state is read from the last user in LoginCache, and a user counts as logged in
 * only when it has a non-empty password. The session key and person built from that user are
 * cached in fields until replaced through the setters or restored from a bundle.
 */
package com.norvetra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanberio.common.DBYHelper;
import com.zalnotra.tools.ScreenScale;
import com.norvetra.activity.more.INorvetraImageLoader;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.x;

import skin.support.SkinCompatManager;

public class MyApplication extends Application {
    private String key;
    private MyPerson person;
    /**
     * Activities registered through addActivity, in registration order; no duplicate check is
     * made, and removeActivity drops the first matching entry.
     */
    private ArrayList<Activity> activities;

    @Override
    public void onCreate() {
        super.onCreate();
        Helper.log(getClass().getName() + " onCreate");
        activities = new ArrayList<>();

        // Each log prints the milliseconds taken by the step just before it. The count covers only
        // up to createFileDirectory, not the image loader or initVelmeRen.
        final Long runTime1 = System.currentTimeMillis();
        final Long runTime2 = System.currentTimeMillis();
        Helper.log("runTime1: " + (runTime2 - runTime1));

        NorvetraPush.getInstance().init(this);
        final Long runTime3 = System.currentTimeMillis();
        Helper.log("runTime2: " + (runTime3 - runTime2));

        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        final Long runTime4 = System.currentTimeMillis();
        Helper.log("runTime3: " + (runTime4 - runTime3));

        IhimeeClient.init();
        final Long runTime5 = System.currentTimeMillis();
        Helper.log("runTime4: " + (runTime5 - runTime4));

        // Directories are created before the image loader and the libraries in initVelmeRen are
        // set up.
        BasePath.createFileDirectory();
        final Long runTime6 = System.currentTimeMillis();
        Helper.log("runTime5: " + (runTime6 - runTime5));

        INorvetraImageLoader.getInstance().init(this);

        initVelmeRen();

        Helper.log("runTime Count: " + (runTime6 - runTime1));
    }

    private void initVelmeRen(){
        DBYHelper.getInstance().initDBY(this, false, true);

        x.Ext.init(this);
        x.Ext.setDebug(true);

        ScreenScale.init(this);
        //初始化皮肤框架
        SkinCompatManager.withoutActivity(this).loadSkin();
        SkinCompatManager.getInstance().setSkinAllActivityEnable(false);
    }

    public String getKey() {
        // Fills the key lazily from the cached user; while nobody is logged in it stays empty, so
        // every call reopens the cache until a login or setKey provides a value.
        if (TextUtils.isEmpty(key)) {
            LoginCache cache = new LoginCache(this);
            UserInfo userInfo = cache.getLastLoginUser();
            cache.close();
            key = isLogin(userInfo) ? userInfo.getKey() : "";
        }
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isLogin() {
        // Opens and closes LoginCache on every call, so the answer reflects the latest stored user
        // rather than the cached key or person.
        LoginCache cache = new LoginCache(this);
        UserInfo userInfo = cache.getLastLoginUser();
        cache.close();
        return isLogin(userInfo);
    }

    private boolean isLogin(UserInfo userInfo) {
        // A stored user without a password counts as logged out.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getPassword());
    }

    public MyPerson getPerson() {
        // Builds the person from the cached user on first use and fills key as well; when nobody
        // is logged in it returns null without caching anything, so a later login is picked up on
        // the next call.
        if (person == null) {
            LoginCache cache = new LoginCache(this);
            UserInfo userInfo = cache.getLastLoginUser();
            cache.close();
            if (isLogin(userInfo)) {
                key = userInfo.getKey();
                person = new MyPerson();
                person.setNickName(userInfo.getNickName());
                person.setAvatar(userInfo.getAvatar());
                person.setBirthday(userInfo.getBrithday());
                person.setId(userInfo.getUserId());
                person.setUserName(userInfo.getUserName());
                person.setClassList(userInfo.getClassInfo());
                person.setPersonType(userInfo.getPersonType());
                person.setShowPicture(userInfo.showPicture());
                person.setMobile(userInfo.getMobile());
            } else {
                return null;
            }
        }
        return person;
    }

    public void setPerson(MyPerson person) {
        this.person = person;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Application has no such lifecycle callbacks, so these two save and restore the key and
     * person only when called explicitly with a state bundle.
     */
    public void onSaveInstanceState(Bundle state) {
        state.putString("Key", key);
        state.putParcelable("PersonInfo", person);
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            key = state.getString("Key");
            // A restored null key or person is rebuilt from LoginCache by the lazy getters on next
            // use.
            person = state.getParcelable("PersonInfo");
        }
    }
}
