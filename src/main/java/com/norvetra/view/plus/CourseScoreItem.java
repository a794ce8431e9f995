package com.norvetra.view.plus;

/**
 * The results entry of the course card: the course name, the user's score, the class average and
 * the page with the details. Scores are kept as the server's text.
 */
public class CourseScoreItem {

	private String title;
	private String score;
	private String average;
	private String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getAverage() {
		return average;
	}
	public void setAverage(String average) {
		this.average = average;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
