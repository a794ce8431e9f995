package com.norvetra.activity.jx.view;

/**
 * 家校列表的一项, as the old list cache (MainActivityCache, Gson) stored it before TableLineItem.
 */
public class JxItem {
	private String imageURL;
	private int type;
	private String title;
	private String url;
	private int lastId;
	private int messageNum;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
}
