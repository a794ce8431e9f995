/*
 * Plain data holder for a login response, extending BaseModel: a key, the signed-in person, and
 * the app title, logo URL and invitation text and link, each with a getter and setter and no
 * checks. LoginViewModel receives one through LoginHelper's success callback.
 */
package com.norvetra.login.model;

import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.MyPerson;

public class LoginModel extends BaseModel {

	private String key;
	private MyPerson person;
	private String appTitle;
	private String logoUrl;
	private String inviteDesc;
	private String inviteUrl;
	
	/**
	 * Every field stays null until its setter is called.
	 */
	public LoginModel() {
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public MyPerson getPerson() {
		return person;
	}
	public void setPerson(MyPerson person) {
		this.person = person;
	}
	public String getAppTitle() {
		return appTitle;
	}
	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
		
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getInviteDesc() {
		return inviteDesc;
	}
	public void setInviteDesc(String inviteDesc) {
		this.inviteDesc = inviteDesc;
	}
	public String getInviteUrl() {
		return inviteUrl;
	}
	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}
	
}
