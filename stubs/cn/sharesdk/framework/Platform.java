/*
 * Stand-in for the sharing SDK's Platform (cn.sharesdk.framework), a sharing service that is not
 * served here. share() takes the share parameters and hands them, as a text share (title, text
 * and link), to the platform's own client app through an ACTION_SEND intent; the listener is told
 * onComplete once the client has been started, or onError when the client app is not installed
 * or cannot be started.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    /** Package name of the platform's own client app. */
    protected abstract String getClientPackage();

    public boolean isSSODisable() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        if (context == null) {
            answerError(new IllegalStateException("MobSDK.init was not called"));
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            answerError(new IllegalStateException(getName() + " client is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getClientPackage());
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(params.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        }
        intent.putExtra(Intent.EXTRA_TEXT, params.shareText());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            answerError(e);
            return;
        }
        final Platform platform = this;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    private void answerError(final Throwable throwable) {
        final Platform platform = this;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(platform, ACTION_SHARE, throwable);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** What to share. */
    public static class ShareParams {

        private int shareType = SHARE_TEXT;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;
        private String site;
        private String siteUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        String getTitle() {
            return title;
        }

        /** The text handed to the client: title, text and the first link given, one a line. */
        String shareText() {
            StringBuilder sb = new StringBuilder();
            appendLine(sb, title);
            if (text != null && !text.equals(title)) {
                appendLine(sb, text);
            }
            String link = !TextUtils.isEmpty(url) ? url : !TextUtils.isEmpty(titleUrl) ? titleUrl : siteUrl;
            if (!TextUtils.isEmpty(link) && (text == null || !text.contains(link))) {
                appendLine(sb, link);
            }
            return sb.toString();
        }

        private static void appendLine(StringBuilder sb, String s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(s);
        }
    }
}
