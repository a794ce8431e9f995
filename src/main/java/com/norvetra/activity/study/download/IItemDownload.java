/*
 * Downloads the resources of a study item and fans each download's events out to every listener
 * registered under the item's tag. Subclasses supply the tag, folder, file names and URL list.
 * downloadResource first fetches a JSON description of the item, then fetches its URLs one at a
 * time. downloadMediaResource skips the JSON step and fetches the URLs directly. Two maps keyed by
 * tag are shared by all paths: one holds the request currently in flight, the other the listeners.
 * A tag counts as downloading while it has a request stored, and both of its entries are removed
 * when a success, failure or cancel notification is sent.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.util.Helper;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IItemDownload {

    // 列表类型，已下载、下载中、未下载
    public enum DownloadState {EXISTS, DOWNLOADING, UN_DOWNLOAD}

    /**
     * Listeners per tag; registerListener skips a listener already in the list, so each listener
     * is notified once per event.
     */
    private Map<String, List<IItemDownloadListener>> httpListenerList;
    /**
     * Only the latest request per tag is kept: the JSON request first, then each file request in
     * turn. This lets cancel abort whichever step is running.
     */
    private Map<String, RequestCall> requestHandleList;

    public IItemDownload() {
        httpListenerList = new HashMap<String, List<IItemDownloadListener>>();
        requestHandleList = new HashMap<String, RequestCall>();
    }

    public abstract void startDownload(StudyItem type, IItemDownloadListener httpListener);

    public abstract ArrayList<String> getDownloadList(String objects);

    public abstract void deleteRes(StudyItem studyItem);

    public abstract boolean alreadyDownload(StudyItem studyItem);

    public abstract String getFileName(String id);

    public abstract String getFileDir(StudyItem studyItem);

    public abstract String getTAG(StudyItem studyItem);

    public abstract void downloadFinish(String fileDir, RequestInfo requestInfo);

    /**
     * Progress state for one download run. currentPos indexes itemUrl, and resInfo keeps the raw
     * Result JSON so downloadFinish can store it.
     */
    class RequestInfo {
        public String tag;
        public String studyItemID;
        public int currentPos;
        public String resInfo;
        public ArrayList<String> itemUrl;
    }

    /**
     * Files already on disk take priority, so a completed item reports EXISTS even if a request
     * for its tag is still stored.
     */
    public DownloadState getStudyState(StudyItem studyItem) {
        return alreadyDownload(studyItem) ? DownloadState.EXISTS : (isDownloading(getTAG(studyItem)) ? DownloadState.DOWNLOADING : DownloadState.UN_DOWNLOAD);
    }

    public final boolean isDownloading(String tagUrl) {
        return requestHandleList.get(tagUrl) != null && requestHandleList.get(tagUrl) != null;
    }

    /*
     * 注册监听类
     */
    public final void registerListener(String tagUrl, IItemDownloadListener mlistener) {
        if (httpListenerList.containsKey(tagUrl)) {
            List<IItemDownloadListener> mList = httpListenerList.get(tagUrl);
            if (!mList.contains(mlistener)) {
                mList.add(mlistener);
            }
        } else {
            List<IItemDownloadListener> mList = new ArrayList<IItemDownloadListener>();
            mList.add(mlistener);
            httpListenerList.put(tagUrl, mList);
        }
    }

    /*
     * 取消当前的网络连接
     */
    public void cancel(String tagUrl) {
        // A tag with no stored request skips the cancel call; deleteCallback then leaves the
        // listener map unchanged too, because it only acts when a request is stored.
        if (requestHandleList.containsKey(tagUrl)) {
            RequestCall mRequestHandle = requestHandleList.get(tagUrl);
            mRequestHandle.cancel();
        }
        deleteCallback(tagUrl);
    }

    /*
     * 直接下载单个媒体文件
     */
    public final void downloadMediaResource(final StudyItem studyItem, final IItemDownloadListener mlistener) {
        final String tag = getTAG(studyItem);
        final String fileDir = getFileDir(studyItem);
        final String url = studyItem.getUrlPath();
        final String itemID = studyItem.getId();
        final String mediaFilePath = fileDir + getFileName(itemID);
        // A second start for a tag already in progress only adds the listener, so the same
        // resources are never fetched twice in parallel.
        if (isDownloading(tag)) {
            registerListener(tag, mlistener);
        } else {
            RequestInfo mRequestInfo = new RequestInfo();
            mRequestInfo.studyItemID = itemID;
            mRequestInfo.tag = tag;
            mRequestInfo.currentPos = 0;
            // The item's URL path goes straight into the subclass's list builder; for media that
            // gives a one-element list.
            mRequestInfo.itemUrl = getDownloadList(url);
            registerListener(tag, mlistener);
            // Passing mediaFilePath makes the single file land at folder plus file name for the
            // item id, not at a name derived from its URL.
            downloadResourceList(fileDir, mediaFilePath, mRequestInfo, mlistener);
        }
    }

    /*
     * 先请求资源信息，再依次下载其中的全部资源
     */
    public final void downloadResource(final StudyItem studyItem, final IItemDownloadListener mlistener) {
        final String tag = getTAG(studyItem);
        final String fileDir = getFileDir(studyItem);
        final String url = studyItem.getUrlPath();
        final String itemID = studyItem.getId();
        if (isDownloading(tag)) {
            registerListener(tag, mlistener);
        } else {
            // The first request fetches the item's JSON description. Its response decides which
            // files are fetched afterwards.
            RequestCall mRequestCall = OkHttpUtils.get().url(url).build();
            mRequestCall.execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Helper.log("onBefore       :" + url);
                    updateStart(tag);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A cancelled call is reported through onCancel rather than onFailure.
                    if (call.isCanceled()) {
                        updateCancel(tag);
                    } else {
                        updateError(tag, "");
                    }
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Helper.log("JSON:" + jsonObject.toString());
                        // Any ResultCode other than 1 is a failure. ErrorInfo, or a fixed
                        // server-error message when it is empty, reaches listeners through the
                        // catch below.
                        if (jsonObject.optInt("ResultCode") != 1) {
                            String error = jsonObject.optString("ErrorInfo");
                            if (TextUtils.isEmpty(error)) {
                                throw new JSONException("服务器异常");
                            } else {
                                throw new JSONException(error);
                            }
                        }
                        JSONObject obj = jsonObject.optJSONObject("Result");
                        RequestInfo mRequestInfo = new RequestInfo();
                        mRequestInfo.studyItemID = itemID;
                        mRequestInfo.tag = tag;
                        mRequestInfo.currentPos = 0;
                        // The subclass turns the Result JSON into the URL list, and the same JSON
                        // is kept to be saved when every file is done.
                        mRequestInfo.itemUrl = getDownloadList(obj.toString());
                        mRequestInfo.resInfo = obj.toString();
                        if (mRequestInfo == null) {
                            throw new JSONException("JSONObject error");
                        }
                        downloadResourceList(fileDir, null, mRequestInfo, mlistener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateError(tag, e.getMessage());
                    }
                }
            });
            registerListener(tag, mlistener);
            // Storing the JSON request makes isDownloading true for this tag, so further starts
            // only register listeners.
            requestHandleList.put(tag, mRequestCall);
        }
    }

    /*
     * 依次下载列表中的资源
     * 
     * @param mediaFilePath 不为null时只下载一个文件到该路径
     */
    private void downloadResourceList(final String fileDir, final String mediaFilePath, final RequestInfo mRequestInfo,
                                      final IItemDownloadListener mlistener) {
        List<String> contentList = mRequestInfo.itemUrl;
        // An empty or null list ends the run as a parse error. The direct removal also clears
        // listeners when no request was stored yet, as on the media path, where updateError's
        // cleanup does nothing.
        if (contentList == null || contentList.size() == 0) {
            updateError(mRequestInfo.tag, "ResourceParseError");
            httpListenerList.remove(mRequestInfo.tag);
            return;
        }
        // Files after the first are saved under the folder with a name derived from their URL;
        // mediaFilePath overrides this for the single media file.
        String tempUrl = contentList.get(mRequestInfo.currentPos);
        String tempFilePath = fileDir + getFileName(tempUrl);
        if (mediaFilePath != null) {
            tempFilePath = mediaFilePath;
        }
        Helper.log("onReady: " + mRequestInfo.currentPos + ", photourl:" + tempUrl + " filePath:" + tempFilePath);
        RequestCall mRequestCall = INorvetraDownload.getInstance().download(tempUrl, tempFilePath, new INorvetraDownloadListener() {
            // Highest whole percent already reported for the current file. Only increases are
            // passed on, so repeated fractions do not flood listeners.
            int oldnew = 0;

            @Override
            public void onStart() {
                super.onStart();
                Helper.log("onStart");
                updateStart(mRequestInfo.tag);
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                float countSize = mRequestInfo.itemUrl.size();
                float currentPro = progress * 100;
                // Overall percent counts finished files plus the share of the current one. With 4
                // URLs, currentPos 1 and progress 0.5: 100/4 = 25, plus 50/4 = 12.5, gives 37,
                // reported as 0.37.
                int temp = (int) ((mRequestInfo.currentPos * 100) / countSize + currentPro / countSize);
                if (temp > oldnew) {
                    Helper.log("inProgress  pos:" + mRequestInfo.currentPos + "/" + countSize + "  progress:"
                            + currentPro + " , temp:" + temp);
                    oldnew = temp;
                    upldateProgress(mRequestInfo.tag, temp / 100f);
                }
            }

            @Override
            public void onSuccess(String mFilePath) {
                super.onSuccess(mFilePath);
                float countSize = mRequestInfo.itemUrl.size();
                // The run ends at the last index, or after the one file of a media download. With
                // 3 URLs, positions 0 and 1 move on and position 2 finishes.
                if (mRequestInfo.currentPos >= countSize - 1f || TextUtils.isEmpty(mediaFilePath) == false) {
                    Helper.log("onSuccess------");
                    // Resource info is saved before listeners hear of success, so a listener can
                    // read the stored data at once.
                    downloadFinish(fileDir, mRequestInfo);
                    updateSuccess(mRequestInfo.tag);
                } else {
                    mRequestInfo.currentPos++;
                    // Advancing currentPos and recursing fetches the files strictly one after
                    // another, reusing the same RequestInfo.
                    downloadResourceList(fileDir, null, mRequestInfo, mlistener);
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                updateError(mRequestInfo.tag, TextUtils.isEmpty(errorInfo) ? "download_failure" : errorInfo);
            }
        });
        requestHandleList.remove(mRequestInfo.tag);
        // The new file request replaces the previous one, so the tag stays marked as downloading
        // between files and cancel reaches the current file.
        requestHandleList.put(mRequestInfo.tag, mRequestCall);
    }

    /*
     * 删除下载的监听及请求
     */
    private void deleteCallback(String tagUrl) {
        // Entries are removed only when a request is stored for the tag.
        if (requestHandleList.containsKey(tagUrl)) {
            httpListenerList.remove(tagUrl);
            requestHandleList.remove(tagUrl);
        }
    }

    /*
     * 通知回调函数
     */
    private void updateStart(String tagUrl) {
        // Start is not final, so no cleanup; it fires for the JSON request and again for each
        // file.
        List<IItemDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (IItemDownloadListener listener : downloadList) {
                listener.onStart(tagUrl);
            }
        }
    }

    private void upldateProgress(String tagUrl, float progress) {
        List<IItemDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (IItemDownloadListener listener : downloadList) {
                listener.onProgress(tagUrl, progress);
            }
        }
    }

    private void updateError(String tagUrl, String errorInfo) {
        List<IItemDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (IItemDownloadListener listener : downloadList) {
                listener.onFailure(tagUrl, errorInfo);
            }
            // Failure is final: listeners and the stored request for the tag are removed, so a
            // later start begins a fresh download.
            deleteCallback(tagUrl);
        }
    }

    private void updateCancel(String tagUrl) {
        List<IItemDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (IItemDownloadListener listener : downloadList) {
                listener.onCancel(tagUrl);
            }
            deleteCallback(tagUrl);
        }
    }

    private void updateSuccess(String tagUrl) {
        List<IItemDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (IItemDownloadListener listener : downloadList) {
                listener.onSuccess(tagUrl);
            }
            deleteCallback(tagUrl);
        }
    }

}
