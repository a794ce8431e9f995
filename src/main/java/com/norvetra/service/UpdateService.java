/*
 * Downloads and installs an app update APK. downloadApk starts the service with a url extra, and
 * onStartCommand passes that url to download. download reuses a verified APK already in the
 * resource directory, or else fetches the file under a temporary cache name and copies it to the
 * final path. It then checks the signature against this app's and launches the system installer.
 * Progress and results go to a NoticeViewDownload notification. A cancel broadcast or the end of a
 * download calls stopSelf, and onDestroy cancels the request and the notification and unregisters
 * the receiver.
 */
package com.norvetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.norvetra.base.BasePath;
import com.norvetra.notice.NoticeViewDownload;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.CustomFileCallBack;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Service to handle file downloads.
 */
public class UpdateService extends Service {

    /**
     * Non-null while a download is in flight and reset only in onDestroy, so a second url sent to
     * the same service instance only shows a toast.
     */
    private RequestCall mRequestCall;
    private NoticeViewDownload noticeView;
    private String CANCEL_DOWNLOAD = "cancel_download";
    private String INSTALL_ACTION = "click_install";
    private int UPDATE_NOTICE_ID = 10086;
    /**
     * Final APK path for the current download, shared by the callback and both install methods.
     */
    private String apkFilePath;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(CANCEL_DOWNLOAD);
        filter.addAction(INSTALL_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        noticeView = new NoticeViewDownload(this);
    }

    /**
     * 开启安装包下载服务（从后台）
     */
    public static void downloadApk(Context context, String apkUrl) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", apkUrl);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Helper.log("onStartCommand:" + UPDATE_NOTICE_ID);
        // The system can deliver a null intent when it restarts the service; a missing or empty
        // url leaves the service running idle.
        String url = intent != null ? intent.getStringExtra("url") : null;
        if (!TextUtils.isEmpty(url)) {
            download(url);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void download(String url) {
        if (mRequestCall != null) {
            Helper.toast(UpdateService.this, getString(R.string.downloading));
        } else {
            noticeView.start(this, getString(R.string.downloading));
            // The file name is the last path segment when the url ends in .apk, otherwise the
            // fixed default name.
            String apkName = "jxzs.apk";
            // The temporary name comes from the url's hash, so a url hashing to -42 downloads to
            // "-42.apk" in the cache directory; the same url always maps to the same temp file.
            String apkTempName = String.valueOf(url.hashCode()) + ".apk";
            if (url.endsWith(".apk")) {
                String[] split = url.split("/");
                apkName = split[split.length - 1];
            }

            String path = BasePath.RESOURCE_PATH;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            apkFilePath = path + apkName;
            // Reuse requires the file at the final path to carry this app's label, this app's
            // signature and a newer version, as checked by apkFileDownloaded.
            boolean apkCache = apkFileDownloaded(apkFilePath);

            if (apkCache) {
                // 安装包已下载，直接弹出安装界面
                installApk();
                stopSelf();
            } else {
                //先删除旧的安装包
                FileManager.getInstance().deleteFile(apkFilePath);
                // A leftover temp file from an earlier attempt is deleted, so the new download
                // starts with no file in the way.
                File apkTempFile = new File(BasePath.CACHE_PATH, apkTempName);
                if (apkTempFile.exists()) {
                    apkTempFile.delete();
                }

                Helper.toast(UpdateService.this, getString(R.string.download_start));
                mRequestCall = OkHttpUtils
                        .get()
                        .url(url)
                        .build();

                mRequestCall.execute(new CustomFileCallBack(BasePath.CACHE_PATH, apkTempName) {

                    int oldProgress = -1;

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        updateProgress(0);
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // Progress is a fraction from 0 to 1 scaled to a whole percent; 0.503 and
                        // 0.507 both give 50, so only the first of them refreshes the
                        // notification.
                        int tpro = (int) (progress * 100);
                        if (oldProgress != tpro) {
                            oldProgress = tpro;
                            updateProgress(oldProgress);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A call cancelled by onDestroy shows no failure alert; stopSelf runs in
                        // both cases.
                        if (!call.isCanceled()) {
                            noticeView.failedAlert(getString(R.string.download_failed_msg));
                            mRequestCall.cancel();
                        }
                        stopSelf();
                    }

                    @Override
                    public void onResponse(File response) {
                        File tFile = new File(apkFilePath);
                        File dir = new File(tFile.getParent());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // The file is copied from the cache to the final path; if the copy fails,
                        // no message is shown and the service just stops.
                        boolean status = FileManager.getInstance().fileChannelCopy(response, tFile);
                        if (status) {
                            Helper.log("fileSize:" + FileManager.getInstance().formatFileSize(tFile.length()) + ", " + tFile.length());
                            // The signature is checked again after the copy, and a mismatching
                            // file is deleted so it is not left at the final path.
                            if (hasAppSignature(apkFilePath)) {
                                noticeView.success(getString(R.string.download_success_msg));
                                installApk();
                            } else {
                                FileManager.getInstance().deleteFile(apkFilePath);
                                noticeView.failedAlert(getString(R.string.download_failed_msg));
                            }
                        }
                        stopSelf();
                    }
                });
            }
        }
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("Received Cancelled Event:" + intent.getAction());
            // Cancel only calls stopSelf; the request itself is cancelled in onDestroy.
            if (intent.getAction().equals(CANCEL_DOWNLOAD)) {
                cancelDownload();
            } else if (intent.getAction().equals(INSTALL_ACTION)) {
            }
        }
    };

    private void cancelDownload() {
        stopSelf();
    }

    private void updateProgress(int progress) {
        Helper.log("updateProgress:" + progress);
        noticeView.updateProgress(progress);
    }

    private void installApk() {
        File file = new File(apkFilePath);
        Helper.log("installApk:" + apkFilePath + "  exists:" + file.exists());
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0, the app needs the user's permission to install packages.
                boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                if (installAllowed) {
                    installApk(file);
                } else {
                    //打开允许安装的页面
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    installApk(file);
                }
            } else {
                installApk(file);
            }
        }
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0, a file URI cannot be shared with the installer, so a FileProvider
            // content URI is used with read permission granted. The authority is the package name
            // plus ".provider" and must match a provider declared for this app, or getUriForFile
            // throws.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 从 Service 启动 Activity 需要新任务
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String packageName = getPackageName();
            String authority = packageName + ".provider";
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older releases accept a plain file URI.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    private boolean apkFileDownloaded(String apkFilePath) {
        PackageManager pm = getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // Pointing both source paths at the archive lets getApplicationLabel load the label
            // from the APK's own resources rather than from an installed package.
            appInfo.sourceDir = apkFilePath;
            appInfo.publicSourceDir = apkFilePath;
            String packageName = appInfo.packageName;
            String appName = pm.getApplicationLabel(appInfo).toString();
            String version = pkgInfo.versionName;
            int versionCode = pkgInfo.versionCode;

            // The archive's label must equal this app's app_name string resource.
            String ms = getString(skin.support.R.string.app_name);
            if (!ms.equals(appName)) {
                return false;
            }
            if (!hasAppSignature(apkFilePath)) {
                return false;
            }
            try {
                // A NameNotFoundException for this app's own package ends in false.
                PackageInfo currentPkgInfo = pm.getPackageInfo(getPackageName(), 0);
                int currentVersionCode = currentPkgInfo.versionCode;
                String currentVersionName = currentPkgInfo.versionName;
                String s = String.format("fileSize PackageName:%s, Vesion: %s, AppName: %s, versionCode: %d", packageName, version, appName, versionCode);
                Helper.log(s);

                // Newer means a higher versionCode, or the same versionCode with a versionName that
                // sorts higher. The name comparison is lexicographic, so "1.10" sorts below "1.9".
                return currentVersionCode < versionCode || (currentVersionCode == versionCode
                        && currentVersionName != null && version != null
                        && currentVersionName.compareTo(version) < 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Compares the signer sets of the archive and the installed app as sets, so order does not
     * matter. An unreadable archive, no signatures on either side, or a failed lookup gives false.
     */
    private boolean hasAppSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo currentInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (currentInfo.signatures == null || currentInfo.signatures.length == 0) {
                return false;
            }
            Set<Signature> archiveSignatures = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
            Set<Signature> currentSignatures = new HashSet<Signature>(Arrays.asList(currentInfo.signatures));
            return archiveSignatures.equals(currentSignatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Teardown cancels the notification and any in-flight request before unregistering the
        // receiver registered in onCreate.
        noticeView.cancelDownload();
        if (mRequestCall != null) {
            mRequestCall.cancel();
        }
        mRequestCall = null;
        System.out.println("Received Cancelled onDestroy");
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
