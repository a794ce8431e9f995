/*
 * Writes log lines to files on a background thread. printFile posts each line as a message to a
 * handler that getHandler creates lazily on a "file-logger" HandlerThread; LogWriterCallback then
 * opens the file, writes one line and closes it again. The handler and log directory are shared
 * with setLogFileDir and the error path, and handler changes are made under a lock on DATE_FORMAT.
 * Lines are skipped while no directory is set, and a failed write stops the thread so that the
 * next printFile starts a new one.
 */
package com.lanberio.util.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanberio.util.CommonUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * 
 * 1. 当连续输出log时，是不会频繁启动线程的<br>
 * 2. log文件超过大小限制后会被重新写入<br>
 * 
 */
public class FileLog {

    /**
     * Message "what" code used for every posted log line.
     */
    private static int NORMAL_MSG = 0;
    private Handler sHandler = null;
    private File sLogsDirectory = null;
    private final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * One MiB (1024 × 1024 bytes); an existing file at or above this size is overwritten rather
     * than extended.
     */
    private static final long MAX_LOG_FILE_SIZE = 1048576;
    private static FileLog instance = null;

    /**
     * Creates the shared instance on first use, checking again inside a lock on the class.
     */
    public static FileLog getInstance() {
        if (null == instance) {
            synchronized (FileLog.class) {
                if (null == instance) {
                    instance = new FileLog();
                }
            }
        }
        return instance;
    }

    public void setLogFileDir(final String logFileDir) {
        if (logFileDir != null) {
            synchronized (DATE_FORMAT) {
                // A handler bound to a different directory is stopped, so the next printFile
                // creates a fresh thread; setting the same path keeps the running one.
                if ((sHandler != null) && !new File(logFileDir).equals(sLogsDirectory)) {
                    releaseHandler();
                }
            }
            sLogsDirectory = new File(logFileDir);
        }
    }

    private void releaseHandler() {
        ((HandlerThread) sHandler.getLooper().getThread()).quit();
        sHandler = null;
    }

    private class LogWriterCallback implements Handler.Callback {

        private String mCurrentFileName = null;

        @Override
        public boolean handleMessage(Message msg) {
            boolean append = false;
            PrintWriter outWriter = null;
            final String str2Write = (String) msg.obj;
            // The name is computed per message, so writing moves to a new file as soon as
            // CommonUtils.getCurrentDayTime returns a different value.
            final String fileNameNow = getFileName();
            if (!fileNameNow.equals(mCurrentFileName)) {
                closeIo(outWriter);
            }
            try {
                mCurrentFileName = fileNameNow;
                // Creates the directory on demand; if it is unset or cannot be created, the line
                // is skipped.
                if ((sLogsDirectory != null) && (sLogsDirectory.exists() || sLogsDirectory.mkdirs())) {
                    File logFile = new File(sLogsDirectory.getAbsolutePath() + File.separator + fileNameNow);
                    if (logFile.exists()) {
                        // 重用上一个文件的条件
                        // 1.距上次修改没有超过24小时
                        // 2.文件size < 1M
                        Calendar lastCreateTime = Calendar.getInstance();
                        lastCreateTime.setTimeInMillis(logFile.lastModified());
                        lastCreateTime.add(Calendar.HOUR, 24);
                        // append stays false for a new file. An existing file is extended only if
                        // it was modified within the last 24 hours and is under the size cap: a
                        // 500 KB file written 10 hours ago is extended, but one written 25 hours
                        // ago is truncated.
                        append = Calendar.getInstance().before(lastCreateTime) && (logFile.length() < MAX_LOG_FILE_SIZE);
                    }
                    outWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile, append)));
                    outWriter.println(str2Write);
                    outWriter.flush();
                    closeIo(outWriter);
                }
            } catch (IOException e) {
                closeIo(outWriter);
                synchronized (DATE_FORMAT) {
                    // Only a handler running on this very thread is released, so a newer handler
                    // created after a directory change is left alone.
                    if ((sHandler != null) && (sHandler.getLooper() == Looper.myLooper())) {
                        releaseHandler();
                    }
                }
            }
            return true;
        }

        void closeIo(Closeable io) {
            if (io != null) {
                try {
                    io.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Handler getHandler() {
        synchronized (DATE_FORMAT) {
            if (null == sHandler) {
                final HandlerThread logThread = new HandlerThread("file-logger");
                // The thread is started before its looper is read, since getLooper waits for a
                // running thread.
                logThread.start();
                sHandler = new Handler(logThread.getLooper(), new LogWriterCallback());
            }
            return sHandler;
        }
    }

    public void printFile(String str2Write) {
        Message.obtain(getHandler(), NORMAL_MSG, str2Write).sendToTarget();
    }

    private static String getFileName() {
        return CommonUtils.getCurrentDayTime() + ".log";
    }
}
