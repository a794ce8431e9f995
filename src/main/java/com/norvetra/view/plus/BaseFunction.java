package com.norvetra.view.plus;

/**
 * Common fields of the entries the home page shows: a title, a cover image, the page it opens and
 * whether that page may be shared (ShareFlag 1).
 */
public class BaseFunction {

	private String title;
	private String coverUrl;
	private String url;
	private int shareFlag;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getShareFlag() {
		return shareFlag;
	}
	public void setShareFlag(int shareFlag) {
		this.shareFlag = shareFlag;
	}

}
