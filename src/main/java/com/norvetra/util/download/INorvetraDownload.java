/*
 * Runs file downloads through one shared instance that keeps two maps keyed by a file tag: the
 * listeners, and the in-flight request call. A download reuses a running call for its tag;
 * otherwise it starts a GET that writes to a cache file, then copies that file to the target path
 * and notifies every listener for the tag. Start, progress, error and cancel events are sent to
 * all of the tag's listeners. After an error, a cancel or a response, the tag's entries are
 * removed. Callers can use the URL as the tag, or use a StudyItem's id, which also broadcasts an
 * intent on success.
 */
package com.norvetra.util.download;

import android.content.Intent;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class INorvetraDownload {
	
	/**
	 * Listeners for each file tag. registerListener fills a tag's list, and deleteCallback removes
	 * it together with the tag's call handle.
	 */
	private Map<String, List<INorvetraDownloadListener>> httpListenerList = new HashMap<String, List<INorvetraDownloadListener>>();
	/**
	 * The in-flight call for each tag. isDownloading reports whether the tag has a non-null entry
	 * here.
	 */
	private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();
	
	private INorvetraDownload(){
		
	}
	
	private static INorvetraDownload mINorvetraDownload = null;
	
	/**
	 * 获取下载类的实例
	 * @return
	 */
	public static INorvetraDownload getInstance(){
		// The instance is created on the first call. Every later call returns the same instance
		// and therefore the same two maps.
		if (mINorvetraDownload == null) {
			mINorvetraDownload = new INorvetraDownload();
		}
		return mINorvetraDownload;
	}
	
	/**
	 * 用于判断当前文件是否下载中
	 * @param fileTag
	 * @return
	 */
	public boolean isDownloading(String fileTag){
		return requestHandleList.get(fileTag)!=null&&requestHandleList.get(fileTag)!=null;
	}
	
	/**
	 * 添加一个下载监听器
	 * @param mlistener
	 */
	public void registerListener(String fileTag,INorvetraDownloadListener mlistener){
		// A listener already in the tag's list (compared by equals) is not added again. A new tag
		// starts with a fresh list holding just this listener.
		if (httpListenerList.containsKey(fileTag)) {
			List<INorvetraDownloadListener>mList = httpListenerList.get(fileTag);
			if (!mList.contains(mlistener)) {
				mList.add(mlistener);
			}
		}else{
			List<INorvetraDownloadListener>mList = new ArrayList<INorvetraDownloadListener>();
			mList.add(mlistener);
			httpListenerList.put(fileTag, mList);
			
		}
	}
	
	/**
	 * 终止一个下载
	 * @param fileTag
	 */
	public void cancel(String fileTag){
		// The call is cancelled first and its listeners get onCancel, and then deleteCallback
		// drops both map entries for the tag.
		if (requestHandleList.containsKey(fileTag)) {
			RequestCall mRequestHandle = requestHandleList.get(fileTag);
			mRequestHandle.cancel();
			updateCancel(fileTag);
		}
		deleteCallback(fileTag);
	}
	
	/**
	 * Both entries are removed only when the tag has a call handle. Listeners registered for a tag
	 * that never started a call are left in place.
	 */
	private void deleteCallback(String fileTag){
		if (requestHandleList.containsKey(fileTag)) {
			httpListenerList.remove(fileTag);
			requestHandleList.remove(fileTag);
		}
	}
	
	private RequestCall download(final String url,final String filePath,final String fileTag,final INorvetraDownloadListener mlistener){
		Helper.log("filePath:"+filePath);
		RequestCall mRequestCall = null;
		// For a tag that is already downloading, the existing call is returned, and the listener
		// passed in is not registered on this path.
		if (isDownloading(fileTag)) {
			return requestHandleList.get(fileTag);
		}else{
			// The temporary file is named after the decimal string of url.hashCode() in the cache
			// folder. Any old copy is deleted so the callback writes a fresh file.
			File file = new File(BasePath.CACHE_PATH,String.valueOf(url.hashCode()));
			if (file.exists()) {
				file.delete();
			}
			mRequestCall = OkHttpUtils.get().url(url).build();
			// The listener is registered before execute so that updateStart, called from onBefore,
			// can find it.
			registerListener(fileTag, mlistener);
			mRequestCall.execute(new CustomFileCallBack(BasePath.CACHE_PATH,String.valueOf(url.hashCode())) {
				
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						updateStart(fileTag);
					}
					@Override
					public void inProgress(float progress, long total) {
						upldateProgress(fileTag, progress, total);
						Helper.log("filePath:"+total);
					}
					
	    		    @Override
	    		    public void onError(Call call, Exception e) {
	    		    	// A cancelled call is reported as onCancel, and anything else as
	    		    	// onFailure. A null exception is reported as an empty message.
	    		    	if (call.isCanceled()) {
							updateCancel(fileTag);
						}else{
							updateError(fileTag,e==null?"":e.getMessage());
						}
	    		        
	    		    }
	
	    		    @Override
	    		    public void onResponse(File response) {
	    		    	File tFile = new File(filePath);
	    		    	// The parent directories are created and any existing target file is
	    		    	// deleted before the cache file is copied over it.
	    		    	File dirFile = new File(tFile.getParent());
	    		    	if (!dirFile.exists()) {
	    		    		dirFile.mkdirs();
	    				}
	    		    	if (tFile.exists()) {
	    		    		tFile.delete();
	    				}
	    		    	FileManager.getInstance().fileChannelCopy(response, tFile);
	    		    	List<INorvetraDownloadListener>downloadList = httpListenerList.get(fileTag);
						if (downloadList!=null) {
							// The entries are removed before the listeners run, so
							// isDownloading(fileTag) is already false inside them. Success is
							// judged only by whether the target file exists after the copy.
							deleteCallback(fileTag);
							if (tFile.exists()) {
								for (INorvetraDownloadListener mlistener:downloadList) {
									mlistener.onSuccess(filePath);
								}
							}else{
								for (INorvetraDownloadListener mlistener:downloadList) {
									mlistener.onFailure();
								}
							}
						}
	    		    }
	    		});
			// The handle is stored only after execute returns, and from then on
			// isDownloading(fileTag) is true.
			requestHandleList.put(fileTag, mRequestCall);
		}
		return mRequestCall;
	}

	/**
	 * 添加一个下载任务，默认以url为tag
	 * @param url
	 * @param filePath
	 */
	public RequestCall download(final String url,final String filePath,final INorvetraDownloadListener mlistener){
		return download(url, filePath, url, mlistener);
	}
	
	/**
	 * The tag is the StudyItem id, so requests for the same item share a tag whatever the URL. On
	 * success, an intent carrying the StudyItem is sent through NoticeManageCenter.
	 */
	public RequestCall download(final StudyItem studyItem,final String url,final String filePath){
		Helper.log("filePath:"+filePath);
		final String fileTag = studyItem.getId();
		RequestCall mRequestCall = download(url, filePath, fileTag, new INorvetraDownloadListener() {
			@Override
			public void onSuccess(String filePath) {
				super.onSuccess(filePath);
				Intent intent = new Intent("norvetra.action.download_study_success");
				intent.putExtra("StudyItem", studyItem);
				NoticeManageCenter.getInstance().sendNotice(intent);
			}
			
		});
		return mRequestCall;
	}
	
	
	
	
	private void updateStart(String url){
		List<INorvetraDownloadListener>downloadList = httpListenerList.get(url);
		if (downloadList!=null) {
			for (INorvetraDownloadListener mlistener:downloadList) {
				mlistener.onStart();
			}
		}
	}
	
	/**
	 * Only the progress value is passed on; total is not given to listeners.
	 */
	private void upldateProgress(String url,float progress, long total){
		List<INorvetraDownloadListener>downloadList = httpListenerList.get(url);
		if (downloadList!=null) {
			for (INorvetraDownloadListener mlistener:downloadList) {
				mlistener.onProgress(progress);
			}
		}
	}
	
	private void updateError(String url,String errorInfo){
		List<INorvetraDownloadListener>downloadList = httpListenerList.get(url);
		if (downloadList!=null) {
			for (INorvetraDownloadListener mlistener:downloadList) {
				mlistener.onFailure(errorInfo);
			}
			// After listeners are told about the failure, the tag's entries are removed, so a new
			// download for the tag can start.
			deleteCallback(url);
		}
	}
	
	private void updateCancel(String url){
		List<INorvetraDownloadListener>downloadList = httpListenerList.get(url);
		if (downloadList!=null) {
			for (INorvetraDownloadListener mlistener:downloadList) {
				mlistener.onCancel();
			}
			deleteCallback(url);
		}
	}
	
	

	
	/**
	 * 取消所有下载
	 */
	public void clearHttpRequest(){
		// Each call is cancelled, but the map entries stay here. They are removed when a cancelled
		// call reaches onError, which calls updateCancel.
		Iterator<RequestCall> requestMap = requestHandleList.values().iterator(); 
	    while (requestMap.hasNext()) {  
	    	RequestCall requestHandle = requestMap.next();  
	    	requestHandle.cancel();
	    }  
	}
}
