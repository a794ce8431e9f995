/*
 * Initializes the SDK once per app process through a lazily created singleton. initDBY records the
 * context and, when asked, overwrites Constants with the values in DbNetConstants. Then, only in
 * the process whose name matches the one stored on first run, it gathers memory and package info,
 * installs the crash handler, loads the remote config, sets up file logging and trims the playback
 * cache. The config step fetches a version file and downloads the matching JSON only when that
 * version changed; otherwise, or when offline, it parses a copy cached in internal storage. Log
 * upload and cache cleanup run on the shared thread pool.
 */
package com.lanberio.common;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanberio.bean.NormalLog;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.DBYCrashHandler;
import com.lanberio.util.DbNetConstants;
import com.lanberio.util.FileUtil;
import com.lanberio.util.JsonUtils;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PermissionsUtils;
import com.lanberio.util.PreferencesUtils;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * SDK初始化
 */
public class DBYHelper {
    /**
     * Preference keys. VERSIONCODE holds the config version stored after a successful download,
     * and PACKAGE holds the process name recorded on first init.
     */
    private static final String VERSIONCODE = "VERSIONCODE";
    private static final String PACKAGE = "package";

    /**
     * Keeps the placeholder "defalut" until getApplicationInfo assigns the real package name.
     */
    public static String packagename = "defalut";
    public Context context;
    public static String mVersionName;
    /**
     * Remote config version being fetched or compared. getVersionCode sets it and getJsonFromUrl
     * reads it.
     */
    private String mVersioncode;
    public static String appName = "";

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, with
     * no explicit locking.
     */
    static class DBYHelperHolder {
        static DBYHelper instane = new DBYHelper();
    }

    public static DBYHelper getInstance() {
        return DBYHelperHolder.instane;
    }

    private boolean usedDBNetDomain = false;
    private boolean useHttpsProtocol = false;

    public boolean isUsedDBNetDomain() {
        return usedDBNetDomain;
    }

    public boolean isUseHttpsProtocol() {
        return useHttpsProtocol;
    }

    public void setUseHttpsProtocol(boolean useHttpsProtocol) {
        this.useHttpsProtocol = useHttpsProtocol;
    }

    /**
     * Uses reflection to copy every field of DbNetConstants onto the Constants field of the same
     * name, so later reads of Constants see those values. Fields that Constants lacks are logged
     * and skipped. Passing false only clears the flag; values already copied stay in place.
     */
    public void setUseDBNetDomain(boolean usedDBNetDomain) {
        this.usedDBNetDomain = usedDBNetDomain;
        if (usedDBNetDomain) {
            Class<DbNetConstants> dbNetConstants = DbNetConstants.class;
            Class<Constants> dbComConstants = Constants.class;
            Field[] dbNetConstantsFields = dbNetConstants.getDeclaredFields();
            for (Field fieldNet : dbNetConstantsFields) {
                fieldNet.setAccessible(true);
                String fieldName = fieldNet.getName();
                try {
                    Field dbComField = dbComConstants.getDeclaredField(fieldName);
                    dbComField.setAccessible(true);
                    // For a static field, the object argument of set and get is ignored, so this
                    // writes the class-level value of the matching Constants field.
                    dbComField.set(dbComField, fieldNet.get(dbNetConstants));
                } catch (NoSuchFieldException e) {
                    LogUtils.d("setUseDBNet NoSuchFieldException->", e.toString());
                } catch (IllegalAccessException e) {
                    LogUtils.d("setUseDBNet IllegalAccessException->", e.toString());
                }
            }
        }
    }

    public void initDBY(Context mContext, boolean isDNS, boolean isHttps) {
        setUseDBNetDomain(isDNS);
        setUseHttpsProtocol(isHttps);
        initDBY(mContext);
    }

    public void initDBY(Context mContext, boolean isDNS) {
        setUseDBNetDomain(isDNS);
        // Keeps the current HTTPS setting by passing the field back to its own setter.
        setUseHttpsProtocol(useHttpsProtocol);
        initDBY(mContext);
    }

    /**
     * Gates on process name. On first run the current process name is stored under PACKAGE, and
     * later runs do the init steps only when the current name equals it. Example: stored "app" and
     * running in "app:remote" skips every step and only sets the context.
     */
    private void initDBY(Context mContext) {
        this.context = mContext;
        String oldpackageName = PreferencesUtils.getString(context, PACKAGE);
        String newpackageName = getCurProcessName(context);
        // An empty stored value, as when getCurProcessName returned "", counts as no value and is
        // overwritten.
        if (oldpackageName == null || "" .equals(oldpackageName)) {
            oldpackageName = newpackageName;
            PreferencesUtils.putString(context, PACKAGE, newpackageName);
        }
        if (oldpackageName.equals(newpackageName)) {
            getRunningAppProcessInfo();
            getApplicationInfo();
            DBYCrashHandler handler = DBYCrashHandler.getInstance();
            handler.init(this.context);
            initConfigFile();
            initFileLog();
            checkPlaybackCache();
        }
    }

    /**
     * Runs on the thread pool. If the playback directory under the external cache exists and holds
     * more than 200 * 1024 * 1024 = 209,715,200 bytes, the whole directory is deleted; a smaller
     * or missing directory is left alone.
     */
    private void checkPlaybackCache() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (context == null ||
                        context.getExternalCacheDir() == null) {
                    return;
                }
                File cacheFile = new File(context.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE);
                if(cacheFile == null || !cacheFile.exists()){
                  return;
                }
                long playbackSize= FileUtil.sizeOfDirectory(cacheFile);
                if(playbackSize > 200 * 1024 * 1024){
                    FileUtil.deleteFile(cacheFile.getAbsolutePath());
                }
            }
        });
    }

    //上传日志文件
    public void uploadLogFile(final String file) {
        // Joins the contents of every file in the directory whose name contains ".log", so
        // "a.log.1" matches too, and uploads them as one buffer. Files are deleted only when the
        // upload reports success, so after a failed upload they remain for the next init. With no
        // directory or no content, it returns without a request.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(file);
                if (dir == null || !dir.exists() || !dir.isDirectory()) return;
                File[] dirs = dir.listFiles();
                StringBuffer buffer = new StringBuffer();
                if (dirs != null) for (File filename : dirs) {
                    //查找log后缀的文件
                    if (filename.getName().contains(".log")) {
                        buffer.append(FileUtil.readFile(filename));
                    }
                }
                if (buffer.length() == 0) return;
                if (uploadFileLog(buffer)) for (File filename : dirs) {
                    //查找log后缀的文件
                    if (filename.getName().contains(".log")) {
                        //删除全部日志文件 ( 此时日志已写到服务端)
                        FileUtil.deleteFile(filename.getAbsolutePath());
                    }
                }
            }
        });
    }

    /**
     * Wraps the text and device info in a NormalLog, serializes it to JSON and posts it to
     * LOG_UPLOAD_URL under the field "result". An IOException yields false, so the caller keeps
     * the files.
     */
    private boolean uploadFileLog(StringBuffer buffer) {
        boolean uploadResult = false;
        try {
            NormalLog bean = new NormalLog();
            bean.setMsg(buffer.toString());
            bean.setPhoneInfo(CommonUtils.getDevInfo());
            uploadResult = DBYCrashHandler.uploadFile(Constants.LOG_UPLOAD_URL, "result", JsonUtils.GsonString(bean));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uploadResult;
    }

    /**
     * Uses a "dby-android-sdk" folder on shared external storage when both storage permissions are
     * granted and the medium is mounted, and otherwise the app's external cache directory. With
     * neither available, no logging is set up. The chosen directory is then scanned for earlier
     * logs to upload.
     */
    public void initFileLog() {
        String filepath;
        if (checkSaveFilePermissions() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "dby-android-sdk";
        } else {
            if (context == null || context.getExternalCacheDir() == null) return;
            filepath = context.getExternalCacheDir().getAbsolutePath();
        }
        LogUtils.init(filepath);
        uploadLogFile(filepath);
    }

    private boolean checkSaveFilePermissions() {
        String permissionsStrings[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        return PermissionsUtils.checkSelfPermissions(context, permissionsStrings);
    }

    /**
     * With a network connection the remote version check runs; without one the cached config is
     * parsed.
     */
    private void initConfigFile() {
        if (ConnectUtils.CheckNetWork(context)) {
            getVersionCode();
        } else {
            readLocalConfig();
        }
    }

    /**
     * Parses the cached config on the thread pool only if the file exists in internal storage;
     * with no cached file, no parsing happens.
     */
    private void readLocalConfig() {
        String path = context.getFilesDir().getPath() + File.separator + configFileName;
        File file = new File(path);
        if (file.exists()) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = FileUtil.readFile(context, configFileName);
                    JsonUtils.paseurlfromjson(result);
                }
            });
        }
    }

    /**
     * Takes a one-time snapshot of available memory, which getMemUsed reads back. If the
     * ActivityManager is missing, the new MemoryInfo's default of 0 is stored.
     */
    private void getRunningAppProcessInfo() {
        // 得到一个ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 得到一个存储信息的地方
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        // 给存储信息的地方赋值
        if (am != null) am.getMemoryInfo(outInfo);
        // 获得剩余内存的大小
        availMem = (int) outInfo.availMem;
    }


    /**
     * Returns the snapshot taken during initDBY, or 0 before that; it is never refreshed.
     */
    public int getMemUsed() {
        return availMem;
    }

    private int availMem = 0;
    private String configFileName = "verconfigfile";


    public Context getContext() {
        return context;
    }


    /**
     * The URL is built like CLIENT_CONFIG + "/config-" + "12" + ".json", giving
     * ".../config-12.json". The response is parsed first and then cached for offline use, and the
     * version is stored after that. A failed request falls back to the cache.
     */
    private void getJsonFromUrl() {
        // Captured in a final local so the version stored on success is the one whose file was
        // fetched, even if mVersioncode changes before the callback runs.
        final String version = mVersioncode;
        String url = Constants.CLIENT_CONFIG + "/config-" + version + ".json";// json
        OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                String strings = obj.toString();
                JsonUtils.paseurlfromjson(strings);
                FileUtil.writeFile(context, configFileName, strings);
                // The version is stored only here, so a failed download leaves the old value, the
                // next check sees a mismatch, and the download is tried again.
                PreferencesUtils.putString(context, VERSIONCODE, version);
            }

            @Override
            public void onFail(Exception e) {
                readLocalConfig();
            }
        });
    }

    // 获取 json 配置文件版本

    private void getVersionCode() {
        String versionurl = Constants.CLIENT_CONFIG + "/version.txt";
        // The trimmed remote version is compared with the stored one. If none is stored or it
        // differs, its config is downloaded and the new version is stored once that succeeds. If
        // they are equal, the cached file is parsed.
        OkhttpUtils.getInstance().get(versionurl, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Trimming drops surrounding whitespace such as a trailing newline, which would
                // otherwise never equal the stored value.
                String strings = obj.toString().trim();
                mVersioncode = PreferencesUtils.getString(context, VERSIONCODE);
                if (TextUtils.isEmpty(mVersioncode)) {
                    mVersioncode = strings;
                    getJsonFromUrl();
                } else if (!mVersioncode.equals(strings)) {
                    mVersioncode = strings;
                    getJsonFromUrl();
                } else if (mVersioncode.equals(strings)) {
                    try {
                        String result = FileUtil.readFile(context, configFileName);
                        JsonUtils.paseurlfromjson(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                readLocalConfig();
            }
        });
    }


    /**
     * Finds the running process whose pid equals this one and returns its name. Returns "" when
     * the manager, its process list or a match is missing.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return "";
        if (activityManager.getRunningAppProcesses() == null) return "";
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                Log.e("dbysdkCurrentProcess", "getCurProcessName: " + appProcess.processName);
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Sets the static packagename before the lookups, so it updates even if they fail. A
     * NameNotFoundException is swallowed and leaves mVersionName and appName unchanged.
     */
    public void getApplicationInfo() {
        try {
            packagename = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            if (pm == null) return;
            ApplicationInfo ai = pm.getApplicationInfo(packagename, 0);
            PackageInfo info = pm.getPackageInfo(packagename, 0);
            mVersionName = info.versionName;
            appName = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
