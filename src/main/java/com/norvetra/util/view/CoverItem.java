package com.norvetra.util.view;

/**
 * One page of CoverViewPager: a cover image and its title.
 */
public class CoverItem {

	private String title;
	private String imageURL;

	public CoverItem() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
