/*
 * Holds one parsed home-page response: banner items, push texts, server-side function updates and
 * the web-site link, with the result code and error text kept by BaseModel. KHomeParse fills the
 * lists only when the code is 1, so for other codes their getters return null.
 */
package com.norvetra.activity.home;

import com.norvetra.base.model.BaseModel;

import java.util.ArrayList;

public class KHomeModel extends BaseModel {

	/**
	 * Banner items shown by CoverViewPager, each carrying a title, a link and an image URL.
	 */
	private ArrayList<KMessageItem> coverList;
	private ArrayList<KMessageItem> pushNoticeList;
	/**
	 * Partial function items that carry only an id, a last id and a link; the fragment merges them
	 * into its own grid items by id.
	 */
	private ArrayList<KFunctionItem> functionList;

	private String webUrl;

	public ArrayList<KMessageItem> getCoverList() {
		return coverList;
	}

	public void setCoverList(ArrayList<KMessageItem> coverList) {
		this.coverList = coverList;
	}

	public ArrayList<KMessageItem> getPushNoticeList() {
		return pushNoticeList;
	}

	public void setPushNoticeList(ArrayList<KMessageItem> pushNoticeList) {
		this.pushNoticeList = pushNoticeList;
	}

	public ArrayList<KFunctionItem> getFunctionList() {
		return functionList;
	}

	public void setFunctionList(ArrayList<KFunctionItem> functionList) {
		this.functionList = functionList;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
