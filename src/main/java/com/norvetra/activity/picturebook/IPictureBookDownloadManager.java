/*
 * Downloads one picture book per tag in two phases: a GET to the info URL returns JSON that is
 * parsed into a PictureBook, then each page photo is fetched in order, followed by the book audio,
 * and finally the book is saved as JSON to filePath. The two maps share one key, the tag: one
 * holds the listeners to notify and the other holds the request currently running for that tag.
 * Progress for the whole book is sent to every registered listener. Success, error and cancel each
 * notify the listeners and then drop both map entries for the tag, so the tag can be started
 * again.
 */
package com.norvetra.activity.picturebook;

import android.text.TextUtils;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class IPictureBookDownloadManager {
    /**
     * 绘本监听列表
     */
    private Map<String, List<PictureBookDownloadListener>> httpListenerList
            = new HashMap<String, List<PictureBookDownloadListener>>();

    /**
     * 绘本正在下载的任务
     */
    private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();

    /**
     * True while a request handle is stored for the name; the handle is removed when success,
     * error or cancel clears the tag.
     */
    public boolean isDownloading(String name) {
        return requestHandleList.get(name) != null && requestHandleList.get(name) != null;
    }

    /**
     * Creates the tag's list on first use; a listener already in the list (by equals) is not added
     * again, so it is not notified twice.
     */
    public void registerListener(String name, PictureBookDownloadListener mlistener) {
        if (httpListenerList.containsKey(name)) {
            List<PictureBookDownloadListener> mList = httpListenerList.get(name);
            if (!mList.contains(mlistener)) {
                mList.add(mlistener);
            }
        } else {
            List<PictureBookDownloadListener> mList = new ArrayList<PictureBookDownloadListener>();
            mList.add(mlistener);
            httpListenerList.put(name, mList);
        }
    }

    /**
     * 下载绘本信息及内容，并保存本地绘本信息
     *
     * @param fileDir
     *            下载文件保存路径
     * @param filePath
     *            绘本信息保存路径
     * @param tagUrl
     *            任务名称
     * @param url
     *            绘本信息接口
     * @param mlistener
     *            下载监听
     */
    public void downloadPictureBook(final String fileDir, final String filePath, final String tagUrl, final String url,
            final PictureBookDownloadListener mlistener) {
        // A new RequestInfo starts at position 0 with no book; the book and position are filled in
        // once the info response arrives.
        RequestInfo mRequestInfo = new RequestInfo();
        mRequestInfo.tag = tagUrl;
        downloadPictureBook(fileDir, filePath, mRequestInfo, url, mlistener);
    }

    /**
     * url 不为空时获取绘本信息，为空时逐个下载绘本的图片和音频
     *
     * @param fileDir
     *            下载文件保存路径
     * @param filePath
     *            绘本信息保存路径
     * @param mRequestInfo
     *            任务信息（任务名称、当前下载的位置、绘本信息）
     * @param url
     *            获取绘本信息接口
     * @param mlistener
     *            监听
     */
    private void downloadPictureBook(final String fileDir, final String filePath, final RequestInfo mRequestInfo, final String url,
            final PictureBookDownloadListener mlistener) {
        // Three branches: a non-empty url for a busy tag only joins the running job; a non-empty
        // url for an idle tag starts the info request; a null or empty url downloads the asset at
        // currentPos of the book already held in mRequestInfo.
        if (isDownloading(mRequestInfo.tag) && !TextUtils.isEmpty(url)) {
            registerListener(mRequestInfo.tag, mlistener);
        } else if (!TextUtils.isEmpty(url)) {
            // 开始下载
            RequestCall mRequestCall = OkHttpUtils.get().url(url).build();
            // These run before execute, because onBefore is called inside execute, so the
            // callbacks reach the listener that started this download.
            registerListener(mRequestInfo.tag, mlistener);
            requestHandleList.put(mRequestInfo.tag, mRequestCall);
            mRequestCall.execute(new StringCallback() {
                @Override
                public void onBefore(Request request){
                    super.onBefore(request);
                    Helper.log("onBefore       :" + url);
                    // The listeners are told the job has started only here, inside the request,
                    // not when the job is queued.
                    updateStart(mRequestInfo.tag);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A cancelled call is reported as a cancel rather than an error; an error from
                    // the request carries an empty message.
                    if (call.isCanceled()) {
                        updateCancel(mRequestInfo.tag);
                    } else {
                        updateError(mRequestInfo.tag, "");
                    }
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Helper.log("JSON:" + jsonObject.toString());
                        // Only a ResultCode of 1 counts as success; any other code becomes a
                        // JSONException, so the catch below reports it like a parse failure.
                        int code = jsonObject.optInt("ResultCode");
                        if (code == 1) {
                            JSONObject obj = jsonObject.optJSONObject("Result");
                            PictureBook mbook = new PictureJSON().parseJSONPictureBook(obj.toString());
                            if (mbook == null) {
                                throw new JSONException("JSONObject error");
                            }
                            // The same RequestInfo object is passed to every later step, so the
                            // position and book set here are what the asset steps read and
                            // advance.
                            mRequestInfo.currentPos = 0;
                            mRequestInfo.mPictureBook = mbook;
                            // A null url sends the next call to the asset branch, which starts
                            // with the first photo.
                            downloadPictureBook(fileDir, filePath, mRequestInfo, null, mlistener);
                        } else {
                            String info = jsonObject.optString("ErrorInfo");
                            if (TextUtils.isEmpty(info)) {
                                // When the server gives no ErrorInfo, this fixed message is sent
                                // to the listeners instead.
                                throw new JSONException("服务器异常");
                            } else {
                                throw new JSONException(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateError(mRequestInfo.tag, e.getMessage());
                    }
                }
            });
        } else {
            // Positions 0 to size-1 are the page photos; position size is the book audio.
            List<PictureItem> contentList = mRequestInfo.mPictureBook.getContent();
            //获取音频/图片的路径
            float countSize = contentList.size();
            // 当前路径
            String tempUrl;
            // Example with 3 pages: positions 0, 1 and 2 load photos and position 3 loads the
            // audio.
            if (mRequestInfo.currentPos == countSize) {
                tempUrl = mRequestInfo.mPictureBook.getAudioUrl();
            } else {
                PictureItem item = contentList.get(mRequestInfo.currentPos);
                tempUrl = item.getPhoto();
            }
            // 下载得到的具体地址，hash值作为文件名称
            final String tempFilePath = fileDir + String.valueOf(tempUrl.hashCode());
            Helper.log("onReady: " + mRequestInfo.currentPos + ", photourl:" + tempUrl + " filePath:" + tempFilePath);
            RequestCall mRequestCall = INorvetraDownload.getInstance().download(tempUrl, tempFilePath,
                    new INorvetraDownloadListener() {
                        // Highest whole percentage already reported for this asset; a value that
                        // is equal or lower is not sent again.
                        int oldnew = 0;

                        @Override
                        public void onStart() {
                            super.onStart();
                            Helper.log("onStart");
                        }

                        @Override
                        public void onProgress(float progress) {
                            super.onProgress(progress);
                            // The audio counts as one more step only when AudioUrl is non-empty.
                            float countSize = mRequestInfo.mPictureBook.getContent().size();
                            if(!TextUtils.isEmpty(mRequestInfo.mPictureBook.getAudioUrl())){
                                countSize = countSize + 1;
                            }
                            float currentPro = progress * 100;
                            // Overall percent equals finished steps plus this asset's fraction,
                            // shared out over all steps. Example: 4 pages plus audio gives
                            // countSize 5; at position 2 with progress 0.5, temp = 200/5 + 50/5 =
                            // 50, which is sent as 0.5.
                            int temp = (int) ((((float) mRequestInfo.currentPos) * 100) / countSize + (currentPro / countSize));
                            if (temp > oldnew) {
                                Helper.log("inProgress  pos:" +mRequestInfo.currentPos+ "/" +countSize +"  progress:" + currentPro + " , temp:" + temp);
                                oldnew = temp;
                                upldateProgress(mRequestInfo.tag, temp / 100.00f);
                            }
                        }

                        @Override
                        public void onSuccess(String mFilePath) {
                            super.onSuccess(mFilePath);
                            float countSize = mRequestInfo.mPictureBook.getContent().size();
                            if(!TextUtils.isEmpty(mRequestInfo.mPictureBook.getAudioUrl())){
                                countSize = countSize + 1;
                            }
                            // Example: 3 pages plus audio gives countSize 4, so steps continue
                            // while the position is below 3; the success at position 3 saves the
                            // book. Without audio, the save follows the last photo.
                            if (mRequestInfo.currentPos < countSize - 1) {
                                mRequestInfo.currentPos++;
                                downloadPictureBook(fileDir, filePath, mRequestInfo, null, mlistener);
                            } else {
                                Helper.log("onSuccess------");
                                // The job counts as a success only if the book info is written to
                                // filePath; a failed write is reported as an error with an empty
                                // message.
                                if (savePictureBook(filePath, mRequestInfo.mPictureBook)) {
                                    updateSuccess(mRequestInfo.tag);
                                } else {
                                    updateError(mRequestInfo.tag, "");
                                }
                            }
                        }

                        @Override
                        public void onFailure(String failure) {
                            // An empty failure text is replaced by "download_failure" so listeners
                            // always get a message.
                            updateError(mRequestInfo.tag,
                                    TextUtils.isEmpty(failure) ? "download_failure" : failure);
                        }
                    });
            // The tag's handle is replaced with this asset's call, so cancel and isDownloading act
            // on the step now running.
            requestHandleList.remove(mRequestInfo.tag);
            requestHandleList.put(mRequestInfo.tag, mRequestCall);
        }
    }

    /**
     * 停止
     */
    public void cancel(String tagUrl) {
        // The stored call is cancelled, then the listeners are told and the listeners and the
        // handle for this tag are dropped.
        if (requestHandleList.containsKey(tagUrl)) {
            RequestCall mRequestHandle = requestHandleList.get(tagUrl);
            // Only the stored handle is cancelled; when no handle exists, the listeners are still
            // told and the tag is cleared.
            mRequestHandle.cancel();
        }
        updateCancel(tagUrl);
        deleteCallback(tagUrl);
    }

    /**
     * 删除回调
     */
    private void deleteCallback(String tagUrl) {
        // Both entries are removed only when a handle exists; listeners registered for a tag that
        // has no handle stay in the map.
        if (requestHandleList.containsKey(tagUrl)) {
            httpListenerList.remove(tagUrl);
            requestHandleList.remove(tagUrl);
        }
    }

    /**
     * 更新开始下载状态
     */
    private void updateStart(String tagUrl) {
        // Start and progress updates leave the maps unchanged; the terminal updates below clear
        // the tag after notifying.
        List<PictureBookDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (PictureBookDownloadListener listener : downloadList) {
                listener.onStart(tagUrl);
            }
        }
    }

    /**
     * 更新进度
     */
    private void upldateProgress(String tagUrl, float progress) {
        List<PictureBookDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (PictureBookDownloadListener listener : downloadList) {
                listener.onProgress(tagUrl, progress);
            }
        }
    }

    /**
     * 更新错误状态
     */
    private void updateError(String tagUrl, String failure) {
        List<PictureBookDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (PictureBookDownloadListener listener : downloadList) {
                listener.onFailure(tagUrl, failure);
            }
            // Cleanup runs only when a listener list exists, so for a tag with no listeners the
            // handle is kept.
            deleteCallback(tagUrl);
        }
    }

    /**
     * 更新取消状态
     */
    private void updateCancel(String tagUrl) {
        List<PictureBookDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (PictureBookDownloadListener listener : downloadList) {
                listener.onCancel(tagUrl);
            }
            // Because the listener list is removed here, a later cancel callback for the same tag
            // finds no list and notifies no one again.
            deleteCallback(tagUrl);
        }
    }

    /**
     * 更新成功状态
     */
    private void updateSuccess(String tagUrl) {
        List<PictureBookDownloadListener> downloadList = httpListenerList.get(tagUrl);
        if (downloadList != null) {
            for (PictureBookDownloadListener listener : downloadList) {
                listener.onSuccess(tagUrl);
            }
            deleteCallback(tagUrl);
        }
    }

    /**
     * 保存绘本信息
     */
    private boolean savePictureBook(String filePath, PictureBook mPictureBook) {
        // The book is serialized with Gson through PictureJSON, and the write result from
        // FileManager is returned as is.
        File file = new File(filePath);
        PictureJSON mPictureJSON = new PictureJSON();
        String msg = mPictureJSON.parseToString(mPictureBook);
        return FileManager.getInstance().writeInputString(file, msg);
    }

    /**
     * Mutable state for one job, shared by reference by every recursive step: the tag used as the
     * map key, the index of the next asset, and the parsed book.
     */
    class RequestInfo {
        public int currentPos;
        public PictureBook mPictureBook;
        public String tag;
    }

    /**
     * 绘本下载监听
     */
    public interface PictureBookDownloadListener {
        public void onStart(String tag);

        public void onCancel(String tag);

        /**
         * progress is a fraction of the whole book, from 0 to 1, and it only rises within one
         * asset.
         */
        public void onProgress(String tag, float progress);

        public void onFailure(String tag, String failure);

        /**
         * Called only after every asset has downloaded and the book info file has been written.
         */
        public void onSuccess(String tag);
    }

}
