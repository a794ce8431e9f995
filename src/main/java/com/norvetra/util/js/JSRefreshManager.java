package com.norvetra.util.js;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.ArrayList;

public class JSRefreshManager {
	public interface WebViewRefresher {
		public void refresh(String UrlPath);
	}
	private ArrayList<WebViewRefresher> list = new ArrayList<WebViewRefresher>();

	private static JSRefreshManager instance = null;

	private JSRefreshManager() {

	}

	public static JSRefreshManager getInstance() {
		if (instance == null) {
			instance = new JSRefreshManager();
		}

		return instance;
	}

	public void addWatcher(WebViewRefresher r) {
		list.add(r);
	}

	public void removeWatcher(WebViewRefresher r) {
		list.remove(r);
	}

	@SuppressLint("DefaultLocale")
	public void sendRefresh(String urlPath) {
		if(!TextUtils.isEmpty(urlPath)){
			for (int i = 0; i < list.size(); i++) {
				list.get(i).refresh(urlPath.toLowerCase());
			}
		}
	}
}
