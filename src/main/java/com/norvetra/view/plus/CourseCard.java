/*
 * Holds the data for one course card as filled by ParsePlusJSON.getCourseCard: the previous and
 * current homework, a score summary, and the next course's text and link. The two next-course
 * strings stay null when the source JSON has no NextCourse object.
 */
package com.norvetra.view.plus;

public class CourseCard {

	private CourseHomework lasetHomework;
	private CourseHomework homework;
	private CourseScoreItem scoreItem;
	private String nextCourseTime;
	private String nextCourseURL;
	
	public CourseHomework getLasetHomework() {
		return lasetHomework;
	}
	public void setLasetHomework(CourseHomework lasetHomework) {
		this.lasetHomework = lasetHomework;
	}
	public CourseHomework getHomework() {
		return homework;
	}
	public void setHomework(CourseHomework homework) {
		this.homework = homework;
	}
	public String getNextCourseTime() {
		return nextCourseTime;
	}
	public void setNextCourseTime(String nextCourseTime) {
		this.nextCourseTime = nextCourseTime;
	}
	public String getNextCourseURL() {
		return nextCourseURL;
	}
	public void setNextCourseURL(String nextCourseURL) {
		this.nextCourseURL = nextCourseURL;
	}
	public CourseScoreItem getScoreItem() {
		return scoreItem;
	}
	public void setScoreItem(CourseScoreItem scoreItem) {
		this.scoreItem = scoreItem;
	}
	

}
