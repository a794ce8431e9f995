/*
 * Downloads a URL to a file with an OkHttpUtils GET and a FileCallBack, reporting start,
 * percentage progress, errors and the finished file to an optional IDownloadListener. One shared
 * instance is created lazily. It holds no per-download state, so each startDownload call runs on
 * its own.
 */
package com.norvetra.http;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Description 下载管理器
 */
public class IDownloadManager {

    private static IDownloadManager mIDownloadManager;

    private IDownloadManager() {
    }

    public static IDownloadManager getInstance() {
        // Created on the first call; later calls return the same object.
        if (mIDownloadManager == null) {
            mIDownloadManager = new IDownloadManager();
        }
        return mIDownloadManager;
    }

    public void startDownload(final String fileUrl, final String filePath,
                              final String fileName,
                              final IDownloadListener mIDownloadListener) {
        OkHttpUtils
                .get()
                .url(fileUrl)
                .build()
                .execute(
                        new FileCallBack(filePath, fileName) {

                            @Override
                            public void onBefore(Request request) {
                                // Runs the base class handling before notifying the listener.
                                super.onBefore(request);
                                if (mIDownloadListener != null) {
                                    mIDownloadListener.onStart();
                                }
                            }

                            @Override
                            public void inProgress(float progress, long total) {
                                if (mIDownloadListener != null) {
                                    // progress arrives as a fraction; for example 0.425 becomes
                                    // 42, because the cast truncates.
                                    mIDownloadListener.inProgress((int) (progress * 100));
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // A cancelled call ends silently: the listener receives neither
                                // onError nor onSuccess.
                                if (call.isCanceled()) {
                                    return;
                                }
                                if (mIDownloadListener != null) {
                                    mIDownloadListener.onError();
                                }
                            }

                            @Override
                            public void onResponse(File file) {
                                if (mIDownloadListener != null) {
                                    mIDownloadListener.onSuccess(file);
                                }
                            }

                        }
                );
    }




    /**
     * Callbacks for one download; onSuccess receives the file written under filePath with the name
     * fileName.
     */
    public interface IDownloadListener {

        void onStart();

        void inProgress(int value);

        void onError();

        void onSuccess(File file);

    }

}
