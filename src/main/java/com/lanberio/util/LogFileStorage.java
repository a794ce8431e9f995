package com.lanberio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 崩溃记录文件：保存在应用私有目录，上传后删除；外部存储上的旧记录一并清理
 */
public class LogFileStorage {

    private static final String LOG_FILE_NAME = "dby_crash.log";

    private static LogFileStorage instance;

    private final Context context;

    private LogFileStorage(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LogFileStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LogFileStorage(context);
        }
        return instance;
    }

    private File internalFile() {
        return new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    /**
     * 追加一条记录
     */
    public synchronized boolean saveLogFile2Internal(String record) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(internalFile(), true);
            out.write(record.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 待上传的记录文件，没有则返回 null
     */
    public File getUploadLogFile() {
        File file = internalFile();
        return file.exists() && file.length() > 0 ? file : null;
    }

    public boolean deleteUploadLogFile() {
        return internalFile().delete();
    }

    public boolean deleteSdcardLog() {
        if (!LogCollectorUtility.isSDcardExsit()) {
            return false;
        }
        File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
        return file.exists() && file.delete();
    }
}
