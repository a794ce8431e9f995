/*
 * Keeps app branding and invite settings as key-value pairs in one private SharedPreferences file
 * named by SHARE_USER, and turns the launcher icon into an image file. Each getter opens that file
 * and reads one key with a fallback, and each saver opens it and writes one key through apply(),
 * so no setup or call order is needed. getAppLogoPath writes nothing to the preferences and only
 * produces a file path.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvetra.util.Helper;

import skin.support.R;

public class AppConfigUtil {
    /**
     * Name of the preferences file every method here opens; the other four constants are keys
     * inside it.
     */
    public static final String SHARE_USER = "ihimee_share_info";
    public static final String LOGO_PATH = "ihimee_logo_imagepath";
    public static final String INVITE_DESC = "ihimee_invite_desc";
    public static final String INVITE_URL = "ihimee_logo_invite_url";
    public static final String LOGO_TITLE = "ihimee_logo_title";

    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so a
     * following getLogoImage already sees the new path.
     */
    public static void saveLogoImage(Context context, String imagePath) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(LOGO_PATH, imagePath);
        edit.apply();
    }

    /**
     * Returns an empty string, not null, until a path has been saved.
     */
    public static String getLogoImage(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(LOGO_PATH, "");
    }

    /**
     * Falls back to the app_name string resource from the imported R class when no title has been
     * saved.
     */
    public static String getAppName(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(LOGO_TITLE,context.getString(R.string.app_name));
    }

    public static void saveAppName(Context context, String appName) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putString(LOGO_TITLE, appName);
        mEditor.apply();
    }
    public static String getInviteDesc(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(INVITE_DESC, "");
    }

    public static void saveInviteDesc(Context context, String inviteDesc) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putString(INVITE_DESC, inviteDesc);
        mEditor.apply();
    }

    public static String getInviteUrl(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(INVITE_URL, "");
    }


    public static void saveInviteUrl(Context context, String inviteUrl) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putString(INVITE_URL, inviteUrl);
        mEditor.apply();
    }

    /**
     * Generic setter over the same file as the named keys, so passing LOGO_PATH here overwrites
     * the saved logo path.
     */
    public static void setKey(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putString(key, value);
        mEditor.apply();
    }

    /**
     * Returns an empty string when the key is absent; if the key was stored by the boolean setKey,
     * SharedPreferences throws ClassCastException.
     */
    public static String getKey(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(key, "");
    }

    public static void setKey(Context context, String key, boolean visiable) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putBoolean(key, visiable);
        mEditor.apply();
    }

    /**
     * visiable is the default returned when the key is missing, e.g. getKey(ctx, k, true) on an
     * empty file gives true.
     */
    public static boolean getKey(Context context, String key, boolean visiable) {
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getBoolean(key, visiable);
    }

    /**
     * Decodes the launcher icon, saves it to a fresh temp path from Helper, and returns that path,
     * or an empty string when savePic reports failure.
     */
    public static String getAppLogoPath(Context context) {
        String tempPath=Helper.getTempImagePath();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), com.ihimee.chs.R.mipmap.ic_launcher);
        boolean saveSuccess=Helper.savePic(bitmap,tempPath);
        // The bitmap is only needed for the save, so its pixel memory is released right after.
        if(bitmap!=null)bitmap.recycle();
        if(!saveSuccess)tempPath="";
        return tempPath;
    }

}
