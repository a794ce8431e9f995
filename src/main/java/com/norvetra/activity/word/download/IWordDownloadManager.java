/*
 * Downloads a word-card set in two phases: a GET for a JSON description, then each resource URL it
 * lists, one after another, into one directory. Each job is keyed by a tag, which is the path
 * where the JSON is finally saved. httpListenerList holds the listeners per tag and
 * requestHandleList the call currently running for it, so a second request for the same tag joins
 * the running job instead of starting another. The job's state (position, URL list, JSON) travels
 * in a RequestInfo that the callbacks pass back into the private downloadWord. Each terminal
 * notification (success, failure, cancel) tells the tag's listeners and then drops both map
 * entries.
 */
package com.norvetra.activity.word.download;

import android.text.TextUtils;

import com.norvetra.activity.word.WordCard;
import com.norvetra.activity.word.WordParse;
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

/**
 * 描述：单词卡下载
 */
public class IWordDownloadManager {

    /**
     * Listeners per tag; a list is created by registerListener and removed together with the
     * handle in deleteCallback.
     */
    private Map<String, List<WordDownloadListener>> httpListenerList = new HashMap<String, List<WordDownloadListener>>();

    /**
     * The call currently running for a tag: first the JSON request, then replaced by each file
     * download in turn; presence here is what isDownloading tests.
     */
    private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();

    public boolean isDownloading(String tagUrl) {
        return requestHandleList.get(tagUrl) != null && requestHandleList.get(tagUrl) != null;
    }

    /**
     * Adds the listener to the tag's list but ignores one already present, so a listener
     * registered twice is still notified once per event.
     */
    public void registerListener(String tagUrl, WordDownloadListener mlistener) {
        if (httpListenerList.containsKey(tagUrl)) {
            List<WordDownloadListener> mList = httpListenerList.get(tagUrl);
            if (!mList.contains(mlistener)) {
                mList.add(mlistener);
            }
        } else {
            List<WordDownloadListener> mList = new ArrayList<>();
            mList.add(mlistener);
            httpListenerList.put(tagUrl, mList);
        }
    }

    /**
     * 开始下载 *
     */
    public void downloadWord(String fileDir, String wordFilePath, String url, WordDownloadListener mlistener) {
        // Starts a fresh RequestInfo whose tag is the JSON file path; currentPos and the item list
        // are filled only after the JSON arrives.
        RequestInfo mRequestInfo = new RequestInfo();
        mRequestInfo.tag = wordFilePath;
        downloadWord(fileDir, mRequestInfo, url, mlistener);
    }

    private void downloadWord(final String fileDir, final RequestInfo mRequestInfo, final String url, final WordDownloadListener mlistener) {
        // The url test separates the phases: callers pass a real URL, while the file phase
        // recurses with url null. So a busy tag with a URL only joins the job, and a null URL
        // always falls to the file branch even though the tag is busy.
        if (isDownloading(mRequestInfo.tag) && !TextUtils.isEmpty(url)) {
            registerListener(mRequestInfo.tag, mlistener);
        } else if (!TextUtils.isEmpty(url)) {
            RequestCall mRequestCall = OkHttpUtils.get()
                    .url(url)
                    .build();
            mRequestCall.execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Helper.log("onBefore       :" + url);
                    updateStart(mRequestInfo.tag);
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (call.isCanceled()) {
                        updateCancel(mRequestInfo.tag);
                    } else {
                        updateError(mRequestInfo.tag, "");
                    }
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // Only ResultCode 1 counts as success; any other code becomes a
                        // JSONException carrying ErrorInfo, or a generic server-error message when
                        // that is empty, so both cases reach updateError through the same catch.
                        JSONObject jsonObject = new JSONObject(response);
                        Helper.log("JSON:" + jsonObject.toString());
                        if (jsonObject.optInt("ResultCode") == 1) {
                            JSONObject jsonObj = jsonObject.optJSONObject("Result");
                            ArrayList<WordCard> mBaseList = WordParse.parseWordList(jsonObj);
                            mRequestInfo.currentPos = 0;
                            // The Result JSON is kept so it can be written to the tag path only
                            // after every file has arrived.
                            mRequestInfo.wordJSON = jsonObj.toString();
                            mRequestInfo.mItemList = WordManager.getInstance().formatWordCardToString(mBaseList);
                            // Recurses with url null to enter the file branch at position 0.
                            downloadWord(fileDir, mRequestInfo, null, mlistener);
                        } else {
                            String errorInfo = jsonObject.optString("ErrorInfo");
                            if (TextUtils.isEmpty(errorInfo)) {
                                throw new JSONException("服务器异常");
                            } else {
                                throw new JSONException(errorInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateError(mRequestInfo.tag, e.getMessage());
                    }
                }
            });
            // Registering and storing the handle make isDownloading true for this tag, so later
            // callers join the job rather than repeat the request.
            registerListener(mRequestInfo.tag, mlistener);
            requestHandleList.put(mRequestInfo.tag, mRequestCall);
        } else {//下载单个文件
            ArrayList<String> mItemList = mRequestInfo.mItemList;
            String tempUrl = mItemList.get(mRequestInfo.currentPos);
            // Each file is saved in fileDir under the hash-based name of its URL, the same rule
            // WordManager.formatWordCard uses to point a card at its local copies.
            String tempFilePath = fileDir + WordManager.getInstance().getFileName(tempUrl);
            Helper.log("onReady: " + mRequestInfo.currentPos + ", photourl:" + tempUrl + " filePath:" + tempFilePath);
            RequestCall mRequestCall = INorvetraDownload.getInstance().download(tempUrl, tempFilePath, new INorvetraDownloadListener() {
                // Highest whole percent reported so far for this file; progress is forwarded only
                // when it rises.
                int oldnew = 0;

                @Override
                public void onStart() {
                    super.onStart();
                    Helper.log("onStart");
                }

                @Override
                public void onProgress(float progress) {
                    super.onProgress(progress);
                    float countSize = mRequestInfo.mItemList.size();
                    float currentPro = progress * 100;
                    // Each file is an equal share of the total: with 4 files, currentPos 1 and
                    // progress 0.5 this gives 25 + 12.5 = 37.5, cast to 37 and reported as 0.37.
                    int temp = (int) (mRequestInfo.currentPos * 100 / countSize + currentPro / countSize);
                    if (temp > oldnew) {
                        Helper.log("inProgress  pos:" + mRequestInfo.currentPos + "/" + countSize + "  progress:" + (currentPro) + " , temp:" + temp);
                        oldnew = temp;
                        upldateProgress(mRequestInfo.tag, temp / 100.0f);
                    }
                }

                @Override
                public void onSuccess(String mFilePath) {
                    super.onSuccess(mFilePath);
                    float countSize = mRequestInfo.mItemList.size();
                    // Advances and downloads the next file until the last index; only after the
                    // last one is the JSON saved and success announced.
                    if (mRequestInfo.currentPos < countSize - 1) {
                        mRequestInfo.currentPos++;
                        downloadWord(fileDir, mRequestInfo, null, mlistener);
                    } else {
                        Helper.log("onSuccess------");
                        WordManager.getInstance().saveInfoByID(mRequestInfo.tag, mRequestInfo.wordJSON);
                        updateSuccess(mRequestInfo.tag);
                    }
                }

                @Override
                public void onFailure(String errorInfo) {
                    // An empty error text is replaced by "download_failure" so listeners always
                    // get a message.
                    updateError(mRequestInfo.tag, TextUtils.isEmpty(errorInfo) ? "download_failure" : errorInfo);
                }
            });
            // Swaps in the handle of the current file so cancel stops the transfer that is
            // actually running.
            requestHandleList.remove(mRequestInfo.tag);
            requestHandleList.put(mRequestInfo.tag, mRequestCall);
        }
    }

    /** 取消下载 */
    public void cancel(String tagUrl) {
        // Cancels the live call if there is one, tells the tag's listeners, then drops them and the handle.
        if (requestHandleList.containsKey(tagUrl)) {
            RequestCall mRequestHandle = requestHandleList.get(tagUrl);
            mRequestHandle.cancel();
        }
        updateCancel(tagUrl);
        deleteCallback(tagUrl);
    }

    /**
     * Clears both entries only when a handle is stored for the tag; with no handle the listeners
     * stay registered.
     */
    private void deleteCallback(String tagUrl) {
        if (requestHandleList.containsKey(tagUrl)) {
            httpListenerList.remove(tagUrl);
            requestHandleList.remove(tagUrl);
        }
    }

    private void updateStart(String tagUrl) {
        List<WordDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (WordDownloadListener listener : downloadList) {
                listener.onStart(tagUrl);
            }
        }
    }

    private void upldateProgress(String tagUrl, float progress) {
        List<WordDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (WordDownloadListener listener : downloadList) {
                listener.onProgress(tagUrl, progress);
            }
        }
    }

    /**
     * Notifies the tag's listeners, then clears the tag; when no list exists nothing happens, so a
     * second terminal event for a cleared tag is silent.
     */
    private void updateError(String tagUrl, String errorInfo) {
        List<WordDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (WordDownloadListener listener : downloadList) {
                listener.onFailure(tagUrl, errorInfo);
            }
            deleteCallback(tagUrl);
        }
    }

    private void updateCancel(String tagUrl) {
        List<WordDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (WordDownloadListener listener : downloadList) {
                listener.onCancel(tagUrl);
            }
            deleteCallback(tagUrl);
        }
    }

    private void updateSuccess(String tagUrl) {
        List<WordDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (WordDownloadListener listener : downloadList) {
                listener.onSuccess(tagUrl);
            }
            deleteCallback(tagUrl);
        }
    }

    /**
     * Mutable progress of one job, shared by the JSON callback and every file callback of that
     * job.
     */
    class RequestInfo {

        public int currentPos;

        public ArrayList<String> mItemList;

        public String tag;

        public String wordJSON;

    }


    public interface WordDownloadListener {

        public void onStart(String tagUrl);

        public void onProgress(String tagUrl, float progress);

        public void onSuccess(String tagUrl);

        public void onFailure(String tagUrl, String errorInfo);

        public void onCancel(String tagUrl);
    }
}
