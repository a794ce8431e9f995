/*
 * Download callbacks that do nothing until overridden. onFailure() fires when the copied file is
 * missing, and onFailure(String) fires on request errors.
 */
package com.norvetra.util.download;

public class INorvetraDownloadListener {
	
	/**
	 * 下载开始
	 */
	public void onStart(){}
	
	public void onCancel(){}
	
	/**
	 * 下载进度
	 * @param progress
	 */
	public void onProgress(float progress){}
	
	/**
	 * 下载结束-成功
	 */
	public void onSuccess(String filePath){}
	
	/**
	 * 下载失败
	 */
	public void onFailure(){}
	
	/**
	 * 下载失败
	 */
	public void onFailure(String error){}

}
