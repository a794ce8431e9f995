/*
 * Stores the user's language choice in private preferences and applies it by rewriting the locale
 * of the app's resource configuration. setAppLanguage applies a choice and saves it.
 * initAppLanguage re-applies a saved English or Chinese choice without saving, and only when it
 * differs from the current system language. getAppLanguage reads the stored value and falls back
 * to AUTO when nothing has been saved.
 */
package com.norvetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Keeps the chosen language under "CurrentLanguage" in the "NorvetraLanguage" preferences, as AUTO,
 * ENGLISH or CHINESE.
 */
public class LanguageUtil {

    public static final String AUTO = "Auto";
    public static final String ENGLISH = "English";
    public static final String CHINESE = "Chinese";

    /**
     * Name of the preferences file shared by getAppLanguage and saveAppLanguage; changing it makes
     * earlier saved choices unreadable.
     */
    private String dbName = "NorvetraLanguage";

    /**
     * 判断当前的语言
     * @return true 中文版
     */
    public static boolean isChinese(Context mContext) {
        // With a null context there is no locale to check, so the answer defaults to Chinese.
        boolean flag =true;
        if(mContext != null){
            Configuration conf = mContext.getResources().getConfiguration();
            Locale myLocale =conf.locale;
            // Only the language code is checked, so "zh" with any region, such as zh_TW, counts as
            // Chinese.
            if(!myLocale.getLanguage().endsWith("zh"))
                flag= false;
        }
        return flag;
    }

    /**
     * 初始化应用的语言，防止系统语言改变
     */
    public void initAppLanguage(Context context){
        String lang = getAppLanguage(context);
        boolean isChina = Helper.isChinese(context);
        // A saved AUTO matches neither branch, so nothing is re-applied and the system locale
        // stays in effect.
        if(isChina&& ENGLISH.equals(lang)){
            setAppLanguage(context, ENGLISH, false);
        }else if(!isChina && CHINESE.equals(lang)){
            setAppLanguage(context, CHINESE, false);
        }
    }

    public void setAppLanguage(Context context, String lang) {
        setAppLanguage(context, lang, true);
    }

    private void setAppLanguage(Context context, String lang, boolean save) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if(CHINESE.equals(lang)) {
            configuration.locale = Locale.CHINESE;
            if(save)saveAppLanguage(context,CHINESE);
        }else if(ENGLISH.equals(lang)){
            configuration.locale = Locale.ENGLISH;
            if(save)saveAppLanguage(context,ENGLISH);
        }else {     //获取跟随系统
            if(save)saveAppLanguage(context,AUTO);
            boolean isChinese = Helper.isChinese(context);
            configuration.locale = isChinese ? Locale.CHINESE : Locale.ENGLISH;
        }

        DisplayMetrics dm = resources.getDisplayMetrics();
        // Writes the changed configuration back so that strings loaded from these resources
        // afterwards use the new locale.
        resources.updateConfiguration(configuration, dm);
    }

    public String getAppLanguage(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        // Returns AUTO when no choice was ever saved.
        return sharedPreferences.getString("CurrentLanguage",AUTO);
    }

    private void saveAppLanguage(Context mContext, String lang) {
        SharedPreferences spf =  mContext.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("CurrentLanguage",lang);
        // apply writes to disk asynchronously, but a later read through the same preferences
        // object already sees the new value.
        editor.apply();
    }
}
