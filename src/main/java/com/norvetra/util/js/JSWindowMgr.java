package com.norvetra.util.js;

import android.app.Activity;
import android.content.Intent;

import com.norvetra.WebActivity;

public class JSWindowMgr {
	private Activity activity;
	public JSWindowMgr(Activity activity){
		this.activity=activity;
	}
	public void OpenWindow(String urlPath){
		Intent webIntent = new Intent(activity, WebActivity.class);
		webIntent.putExtra("UrlPath", urlPath);
		webIntent.putExtra("function", true);
		activity.startActivity(webIntent);
	}

	public void OpenShareWindow(String urlPath){
		Intent webIntent = new Intent(activity, WebActivity.class);
		webIntent.putExtra("UrlPath", urlPath);
		webIntent.putExtra("function", true);
		webIntent.putExtra("share", true);
		activity.startActivity(webIntent);
	}

	public void RefreshWindow(String urlPath){
		JSRefreshManager.getInstance().sendRefresh(urlPath);
	}
	public void CloseWindow(){
		activity.finish();
	}


}
