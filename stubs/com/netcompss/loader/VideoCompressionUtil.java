/*
 * Stand-in for the video compression library's VideoCompressionUtil (com.netcompss.loader), which
 * is not served here, and no served package compresses video. compress() cannot make a smaller
 * file, so it reports onFailed and then onFinish on the main thread and leaves the source file
 * as it is; callers then go on with the original video. exit() drops a report not yet delivered.
 */
package com.netcompss.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VideoCompressionUtil {

    public interface VideoCompressionListener {
        void onSuccess(String sourceVideoPath, String targetVideoPath);

        void onProgress(int progress);

        void onFinish();

        void onFailed();
    }

    private final String mSourcePath;
    private final String mTargetPath;
    private final VideoCompressionListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExited;

    public VideoCompressionUtil(Context context, String sourcePath, String targetPath,
                                VideoCompressionListener listener) {
        mSourcePath = sourcePath;
        mTargetPath = targetPath;
        mListener = listener;
    }

    public void compress() {
        mExited = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mExited || mListener == null) {
                    return;
                }
                mListener.onFailed();
                mListener.onFinish();
            }
        });
    }

    public void exit(Context context) {
        mExited = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
