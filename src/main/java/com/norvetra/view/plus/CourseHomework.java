package com.norvetra.view.plus;

/**
 * A homework entry of the course card: its id, level, title (the level text) and page.
 */
public class CourseHomework {

	private int id;
	private int level;
	private String title;
	private String url;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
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

}
