/*
 * Holds the data of one feed refresh or load-more: a paging marker, a cover image, unread
 * messages, returned items, added comments, and Integer lists of deleted items and comments. It
 * only stores and returns values. None of the lists is created here, so each list getter returns
 * null until its setter has been called.
 */
package com.norvetra.friendcircle.model;

import com.norvetra.base.model.BaseModel;

import java.util.ArrayList;

public class DynamicModel extends BaseModel {
	private int lastID;  //分页的时候 使用
	private String coverUrl;
	private ArrayList<DynamicMessage> messages;  //未读消息
	private ArrayList<DynamicItem> groupDynamics;  //刷新/更多 返回动态
	private ArrayList<DynamicComment> addComments;   //刷新/更多 返回动态消息
	/**
	 * These are Integer lists. Calling remove with a plain int would remove by index, so pass an
	 * Integer to remove by value.
	 */
	private ArrayList<Integer> delDynamics;
	private ArrayList<Integer> delComments; 
	public int getLastID() {
		return lastID;
	}
	public void setLastID(int lastID) {
		this.lastID = lastID;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public ArrayList<DynamicMessage> getMessages() {
		return messages;
	}
	public void setMessages(ArrayList<DynamicMessage> messages) {
		this.messages = messages;
	}
	public ArrayList<DynamicItem> getGroupDynamics() {
		return groupDynamics;
	}
	public void setGroupDynamics(ArrayList<DynamicItem> groupDynamics) {
		this.groupDynamics = groupDynamics;
	}
	public ArrayList<DynamicComment> getAddComments() {
		return addComments;
	}
	public void setAddComments(ArrayList<DynamicComment> addComments) {
		this.addComments = addComments;
	}
	public ArrayList<Integer> getDelDynamics() {
		return delDynamics;
	}
	public void setDelDynamics(ArrayList<Integer> delDynamics) {
		this.delDynamics = delDynamics;
	}
	public ArrayList<Integer> getDelComments() {
		return delComments;
	}
	public void setDelComments(ArrayList<Integer> delComments) {
		this.delComments = delComments;
	}
	
}
