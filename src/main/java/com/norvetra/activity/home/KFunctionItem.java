package com.norvetra.activity.home;

/**
 * 首页功能表格的一项: the function id (201-208, 200 is the "+" that opens FunctionManagerActivity),
 * its icon and title, the link the server gives for it and the newest message id (LastId).
 */
public class KFunctionItem {
	private int id;
	private int iconID;
	private String title;
	private String urlPath;
	private int lastId;

	public KFunctionItem() {
	}

	public KFunctionItem(int id, int iconRes) {
		this.id = id;
		this.iconID = iconRes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIconID() {
		return iconID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}
}
