/*
 * Converts server JSON into the plus-package model objects: banner, push notice and function
 * lists, and a course card with its homework and score parts. Each list method returns an empty
 * list for a null array. Fields are copied with the opt accessors, so an absent key becomes 0 or
 * an empty string instead of raising an error. The course-card builder always supplies non-null
 * homework and score objects, whose fields stay unset when the matching JSON object is missing.
 */
package com.norvetra.view.plus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParsePlusJSON {
	
	public ArrayList<Banner> getBannerList(JSONArray json){
		ArrayList<Banner> coverList = new ArrayList<Banner>();
		if(json != null){
			for (int i = 0; i < json.length(); i++) {
				JSONObject coverObj = json.optJSONObject(i);
				Banner coverInfo = new Banner();
				// Banner ids come from the key "ID", while notices use "Id"; org.json keys are
				// case-sensitive.
				coverInfo.setId(coverObj.optInt("ID"));
				coverInfo.setTitle(coverObj.optString("Title"));
				coverInfo.setCoverUrl(coverObj.optString("Image"));
				coverInfo.setUrl(coverObj.optString("Url"));
				coverInfo.setShareFlag(coverObj.optInt("ShareFlag"));
				coverList.add(coverInfo);
			}
		}
		return coverList;
	}
	
	public ArrayList<PushNotice> getPushNoticeList(JSONArray json){
		ArrayList<PushNotice> noticeList = new ArrayList<PushNotice>();
		if(json != null){
			for (int i = 0; i < json.length(); i++) {
				JSONObject mJSONObj = json.optJSONObject(i);
				PushNotice coverInfo = new PushNotice();
				coverInfo.setId(mJSONObj.optInt("Id"));
				coverInfo.setShareFlag(mJSONObj.optInt("ShareFlag"));
				// A notice's title is taken from "Text" and its time from "Date".
				coverInfo.setTitle(mJSONObj.optString("Text"));
				coverInfo.setTime(mJSONObj.optString("Date"));
				coverInfo.setUrl(mJSONObj.optString("Url"));
				coverInfo.setIsSign(mJSONObj.optInt("IsSign"));
				noticeList.add(coverInfo);
			}
		}
		return noticeList;
	}
	
	/**
	 * 获取功能列表
	 * @param json
	 * @return
	 */
	public ArrayList<FunctionItem> getFunctionList(JSONArray json){
		ArrayList<FunctionItem> funList = new ArrayList<FunctionItem>();
		if(json != null){
			for (int i = 0; i < json.length(); i++) {
				FunctionItem funItem = new FunctionItem();
				JSONObject mJSONObj = json.optJSONObject(i);
				funItem.setParentID(mJSONObj.optString("ParentId"));
				funItem.setParentType(mJSONObj.optInt("ParentType"));
				funItem.setTitle(mJSONObj.optString("Name"));
				funItem.setCoverUrl(mJSONObj.optString("ImgUrl"));
				funItem.setUrl(mJSONObj.optString("Url"));
				funItem.setFunType(mJSONObj.optInt("Type"));
				funItem.setLastID(mJSONObj.optInt("LastId"));
				funItem.setShareFlag(mJSONObj.optInt("ShareFlag"));
				// The IsNew value is stored as the message count.
				funItem.setMessageNum(mJSONObj.optInt("IsNew"));
				funList.add(funItem);
			}
		}
		return funList;
	}
	

	/**
	 * jsonObj itself must be non-null. Each of the four sections is looked up on its own, and any
	 * of them may be missing.
	 */
	public CourseCard getCourseCard(JSONObject jsonObj){
		JSONObject lastHomeworkJSON = jsonObj.optJSONObject("LastHomeWork");
		JSONObject homeworkSON = jsonObj.optJSONObject("HomeWork");
		JSONObject coureseJSON = jsonObj.optJSONObject("Results");
		JSONObject nextCourse = jsonObj.optJSONObject("NextCourse");

		CourseCard courseCard = new CourseCard();
		courseCard.setLasetHomework(getHomeWorkInfo(lastHomeworkJSON));
		courseCard.setHomework(getHomeWorkInfo(homeworkSON));
		
		if(nextCourse != null){
			courseCard.setNextCourseTime(nextCourse.optString("Content"));
			courseCard.setNextCourseURL(nextCourse.optString("Url"));
		}
		
		// The score item is created even without a Results object, so getScoreItem never returns
		// null for a card built here.
		CourseScoreItem scoreItem = new CourseScoreItem();
		if(coureseJSON != null){
			scoreItem.setTitle(coureseJSON.optString("Name"));
			scoreItem.setScore(coureseJSON.optString("Score"));
			scoreItem.setAverage(coureseJSON.optString("Average"));
			scoreItem.setUrl(coureseJSON.optString("Url"));
		}
		courseCard.setScoreItem(scoreItem);
		return courseCard;
		
	}
	
	/**
	 * A null argument yields a blank CourseHomework rather than null.
	 */
	public CourseHomework getHomeWorkInfo(JSONObject jsonObject) {
		CourseHomework  cHomework = new CourseHomework();
		if(jsonObject != null){
			cHomework.setId(jsonObject.optInt("Id"));
			cHomework.setLevel(jsonObject.optInt("Level"));
			cHomework.setTitle(jsonObject.optString("Levelinfo"));
			cHomework.setUrl(jsonObject.optString("Url"));
		}
		return cHomework;
	}

}
