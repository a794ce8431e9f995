/*
 * Static helpers shared across the app: toasts, a version-change check stored in preferences,
 * clipboard copy, link-underline removal, screenshots and PNG saving, image download through
 * `INorvetraDownload`, soft-keyboard control, local file paths derived from URLs, version lookup,
 * dp-to-px conversion and service/network/locale checks. Path helpers build names from a
 * `BasePath` directory plus the input's `String.hashCode()`, so the same URL always maps to the
 * same local file. `savePhoto` relies on `getMediaPathOfImage` to pick its target, and
 * `getAppFirstState` relies on `getVersionCode`. The only persisted state is the version code
 * written to preferences. The log methods have empty bodies.
 */
package com.norvetra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetra.base.BasePath;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Helper {

    /**
     * All three log overloads do nothing, but callers still build their message strings before
     * calling.
     */
    public static final void logLifecycle(String msg) {
    }

    public static final void log(String msg) {
    }

    public static final void log(String tag, String msg) {
    }

    /**
     * A null context is skipped silently instead of throwing.
     */
    public static void toast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toast(Context context, int resourceID) {
        if (context != null) {
            Toast.makeText(context, resourceID, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A mailbox value of 18 adds a suffix: for example, (18, "Msg") gives "Msg_principal". Any
     * other value returns `className` unchanged.
     */
    public static String formatDatabaseName(int mailBox, String className) {
        if (mailBox == 18) {
            return className + "_principal";
        }
        return className;
    }

    /**
     * Returns true once per version change. A fresh install reads the default 0, so with a current
     * code of 5 it returns true and stores 5, and later calls return false until the code changes.
     * If the version lookup fails it yields 0, which matches the default and gives false.
     */
    public static boolean getAppFirstState(Context context) {
        boolean isFirst = false;
        SharedPreferences share = context.getSharedPreferences(
                "ihimee_share_info", Activity.MODE_PRIVATE);
        int oldVerCode = share.getInt("VersionCode", 0);
        int currentCode = Helper.getVersionCode(context);
        if (currentCode != oldVerCode) {
            isFirst = true;
            SharedPreferences.Editor edit = share.edit();
            edit.putInt("VersionCode", currentCode);
            // `commit` writes synchronously, so the new code is stored before this method returns.
            edit.commit();
        }
        return isFirst;
    }

    public static TextView getEmptyView(Context context) {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.refresh_alert_empty_view, null, false);
    }

    public static void copyTextToClipboard(Context context, String textCopy) {
        // From Honeycomb onward the `android.content` clipboard is used with a plain-text clip;
        // older releases fall back to the `android.text` clipboard. The "copied" toast shows in
        // both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("chatMSG", textCopy);
            clipboard.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager cilpboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cilpboard.setText(textCopy);
        }
        Toast.makeText(context, context.getString(R.string.copyed), Toast.LENGTH_SHORT).show();
    }

    public static void removeUnderlines(TextView textView) {
        // The view's text must already be a `Spannable`, or this cast throws `ClassCastException`.
        // Each `URLSpan` gets a `URLSpanNoUnderline` added over the same range; the original span
        // is left in place.
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.setSpan(new URLSpanNoUnderline(), start, end, 0);
        }
    }

    /**
     * Decodes %XX escapes and '+' as space. If UTF-8 were unsupported, the input would be returned
     * unchanged. Malformed escapes throw `IllegalArgumentException` from `URLDecoder`, which is
     * not caught here.
     */
    public static String decodeUTF8(String da) {
        try {
            da = URLDecoder.decode(da, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return da;
    }

    /**
     * Crops the decor view's drawing cache below the status bar, whose height is taken from the
     * top of the visible frame. Example: on a 1080×1920 display with a frame top of 63, the result
     * is 1080×1857 starting at y=63. Returns the bitmap only if `savePic` wrote it, otherwise
     * null.
     */
    public static Bitmap tackScreen(Activity mContext, String savePath) {

        View view = mContext.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        int bwidth = dm.widthPixels;
        int bheight = dm.heightPixels;
        Rect outRect = new Rect();
        view.getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;

        Bitmap temp = view.getDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(temp, 0, statusBarHeight, bwidth, bheight - statusBarHeight);

        view.destroyDrawingCache();

        return savePic(bmp, savePath)?bmp:null;
    }

    /**
     * 下载图片保存到本地
     *
     * @param imageURL
     */
    public static void savePhoto(final Context context, final String imageURL) {
        // The target path depends only on the URL's hash, so saving the same URL twice overwrites
        // the same file.
        final String path = getMediaPathOfImage(imageURL);
        INorvetraDownload.getInstance().download(imageURL, path, new INorvetraDownloadListener() {

            @Override
            public void onSuccess(String mFilePath) {
                super.onSuccess(mFilePath);
                Helper.log("down_audio  success:" + mFilePath);
                // The toast appends the full local path to the "saved to" text.
                Helper.toast(context, context.getString(R.string.save_position) + path);

                // 最后通知图库更新
                Intent mIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri mUri = Uri.fromFile(new File(path));
                mIntent.setData(mUri);
                context.sendBroadcast(mIntent);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                Helper.toast(context, context.getString(R.string.save_fail));
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                Helper.log("down_audio  progress:" + progress);
            }
        });
    }

    /**
     * Any existing file is deleted first, even when `bitmap` is null, which then returns false.
     * PNG compression is lossless, so the quality value 100 does not change the output. Returns
     * true only after the write, flush and close all succeed.
     */
    public static boolean savePic(Bitmap bitmap, String strFilePath){
        boolean sign=false;
        File file = new File(strFilePath);

        if(file.exists()){
            file.delete();
        }
        FileOutputStream fos = null;
        if(bitmap!=null){
            try {
                fos = new FileOutputStream(file);
                if (fos != null) {
                    file.createNewFile();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // Setting `fos` to null after a successful close stops the `finally` block
                    // from closing it again. If anything throws earlier, `finally` closes the
                    // stream.
                    fos = null;
                    sign=true;
                }
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sign;
    }


    /**
     * 隐藏输入法
     *
     * @param context
     */
    public static void hideInputMethod(Context context) {
        // Quietly does nothing unless the context is an `Activity` with a focused view.
        if (context == null) return;
        if (!(context instanceof Activity)) return;
        if (((Activity) context).getCurrentFocus() == null) return;

        try {
            View view = ((Activity) context).getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus is cleared first so the field stops holding input focus once the keyboard is
            // hidden.
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏输入法
     *
     * @param mView
     */
    public static void hideInputMethod(View mView) {
        if (mView == null) return;
        // A null window token means the view is not attached to a window, so there is nothing to
        // hide from.
        if(mView.getWindowToken() == null) return;
        InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }

    /**
     * 显示输入法
     *
     * @param et
     */
    public static void showInputMethod(EditText et) {
        if (et != null) {
            // The field is made focusable, including in touch mode, before `requestFocus`;
            // otherwise the request could be refused and the keyboard would have no target.
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et, 0);
        }
    }

    /**
     * Maps a remote audio URL to a local ".amr" path under the chat directory,
     * named by the URL's hash code. Non-HTTP paths are returned unchanged.
     *
     * @param orginpath
     * @return
     */
    public static String formatAudioUrl(String orginpath) {
        String path = orginpath;
        // Example: an HTTP URL whose hash is 12345 becomes `CHAT_PATH` + "12345.amr". Hashes can
        // be negative, so names may start with '-'.
        if (FileManager.getInstance().isHttpFile(path)) {
            path = BasePath.CHAT_PATH + path.hashCode() + ".amr";
        }
        return path;
    }
    /**
     * Local ".mp4" path under the media directory for the given video URL.
     *
     * @param resourceURL
     * @return
     */
    public static String getMediaPathOfVideo(String resourceURL) {
        // Uses the "VIDEO_" prefix under `MEDIA_PATH`, whereas `formatVideoUrl` uses "VIDEO" under
        // `RESOURCE_PATH`, so the two give different files for the same URL.
        return new StringBuilder(BasePath.MEDIA_PATH).append("VIDEO_")
                .append(resourceURL.hashCode()).append(".mp4").toString();

    }

    /**
     * Local ".png" path under the media directory for the given image URL.
     *
     * @param resourceURL
     * @return
     */
    public static String getMediaPathOfImage(String resourceURL) {
        return new StringBuilder(BasePath.MEDIA_PATH).append("Image_")
                .append(resourceURL.hashCode()).append(".png").toString();

    }
    /**
     * Local ".mp4" path under the resource directory for the given video URL.
     *
     * @param orginpath
     * @return
     */
    public static String formatVideoUrl(String orginpath) {
        // A null `orginpath` throws `NullPointerException` at `hashCode()`; the same applies to
        // the other hash-based path helpers.
        return new StringBuilder(BasePath.RESOURCE_PATH).append("VIDEO")
                .append(orginpath.hashCode()).append(".mp4").toString();

    }

    public static String getTempVoicePath() {
        // Each call produces a new random name. The leading '.' makes the file hidden in standard
        // directory listings.
        return BasePath.CACHE_PATH + "." + UUID.randomUUID().toString() + ".amr";
    }

    public static String getTempImagePath() {
        return BasePath.CACHE_PATH + "." + UUID.randomUUID().toString() + ".png";
    }

    public static String getTempVideoPath() {
        return BasePath.CACHE_PATH + "." + UUID.randomUUID().toString() + ".mp4";
    }

    public static String getImagePath(String path) {
        // Unlike the temp-path helpers, this is deterministic: the same input always yields the
        // same cached PNG path.
        return BasePath.CACHE_PATH + "." + path.hashCode() + ".png";
    }

    public static String getCurrentTime(String format) {
        // A new formatter is created per call because `SimpleDateFormat` is not thread-safe.
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
        return sf.format(new Date());
    }

    // Collapses runs of consecutive line breaks into a single one
    public static String formatSendMessage(String message) {
        // Example: "a\n\n\nb" becomes "a\nb". Any other character resets the counter, so
        // "\r\n\r\n" is left unchanged because each '\r' breaks the run. Null or empty input is
        // returned as is.
        if (!TextUtils.isEmpty(message)) {
            StringBuffer mStringBuffer = new StringBuffer();
            int mEnterCount = 0;
            for (int mTextCursor = 0; mTextCursor < message.length(); mTextCursor++) {

                if (message.charAt(mTextCursor) == '\n') {
                    mEnterCount++;
                    if (mEnterCount == 1) {
                        mStringBuffer.append('\n');
                    }
                } else {
                    mEnterCount = 0;
                    mStringBuffer.append(message.charAt(mTextCursor));
                }
            }
            message = mStringBuffer.toString();
        }
        return message;
    }

    public static String getVersionName(Context context) {
        // Returns "" if the package lookup fails.
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // Returns 0 on lookup failure, the same value `getAppFirstState` uses for "never stored".
        int versionCode = 0;
        try {
            String pkName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel: 50dp at density 2.75 is 137.5, plus 0.5 gives
        // 138.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches the fully qualified class name against each running service's component
            // class name.
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkOnline(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // With no active network, `state` is null and the result is false. Both branches
            // require the active network's state to be CONNECTED. Any exception also yields false.
            NetworkInfo.State state = netInfo == null ? null : netInfo.getState();

            if (state != null && state == NetworkInfo.State.CONNECTED) {
                status = true;
            } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && state == NetworkInfo.State.CONNECTED) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }


    public static boolean isChinese(Context context) {

        // A null context defaults to true. Otherwise the language code is checked, so "zh" gives
        // true and "en" gives false.
        if (context != null) {
            Locale local = context.getResources().getConfiguration().locale;
            return local.getLanguage().endsWith("zh");
        }
        return true;
    }


}
