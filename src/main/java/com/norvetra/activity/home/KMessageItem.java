package com.norvetra.activity.home;

/**
 * 轮播图/推送文字: a banner or a rotating push text of the home page, opened as a web page.
 */
public class KMessageItem {
	private int id;
	private String title;
	private String url;
	private String imageURL;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
