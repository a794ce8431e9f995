package com.lanberio.util.log;

import android.util.Log;

/**
 * SDK 日志：打到 logcat，init 之后同时写入日志目录（FileLog）
 */
public class LogUtils {

    private static final String TAG = "dbysdk";

    private static boolean fileLog = false;

    public static void init(String dir) {
        if (dir == null) {
            return;
        }
        FileLog.getInstance().setLogFileDir(dir);
        fileLog = true;
    }

    public static void d(String... parts) {
        String msg = join(parts);
        Log.d(TAG, msg);
        toFile("D", msg);
    }

    public static void e(String... parts) {
        String msg = join(parts);
        Log.e(TAG, msg);
        toFile("E", msg);
    }

    private static void toFile(String level, String msg) {
        if (fileLog) {
            FileLog.getInstance().printFile(level + " " + msg + "\n");
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
