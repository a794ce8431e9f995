/*
 * Callbacks keyed by tag; onProgress gets a fraction up to 1, and success, failure or cancel ends
 * the download's notifications.
 */
package com.norvetra.activity.study.download;

public abstract interface IItemDownloadListener {
    public abstract void onStart(String tagUrl);
    
    public abstract void onCancel(String tagUrl);

    public abstract void onFailure(String tagUrl, String errorInfo);

    public abstract void onSuccess(String tagUrl);

    public abstract void onProgress(String tagUrl, float percent);
}
