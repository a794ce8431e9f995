package com.norvetra.util.download;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * Saves a download to destDir/destName (through the HTTP client's FileCallBack) and makes its
 * users handle progress, failure and the saved file.
 */
public abstract class CustomFileCallBack extends FileCallBack {

	public CustomFileCallBack(String destDir, String destName) {
		super(destDir, destName);
	}

	/**
	 * progress runs from 0 to 1; total is the length in bytes.
	 */
	@Override
	public abstract void inProgress(float progress, long total);

	@Override
	public abstract void onError(Call call, Exception e);

	@Override
	public abstract void onResponse(File response);
}
