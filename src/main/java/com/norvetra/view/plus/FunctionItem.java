/*
 * Extends BaseFunction with the extra fields of one function-list entry, filled by
 * ParsePlusJSON.getFunctionList.
 */
package com.norvetra.view.plus;

public class FunctionItem extends BaseFunction {
	
	private String parentID;
	private int parentType;
	private int lastID;
	private int funType;
	/**
	 * Filled from the integer under the JSON key IsNew, and 0 when that key is absent.
	 */
	private int messageNum;

	public int getMessageNum() {
		return messageNum;
	}
	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
	public int getFunType() {
		return funType;
	}
	public void setFunType(int funType) {
		this.funType = funType;
	}
	public int getLastID() {
		return lastID;
	}
	public void setLastID(int lastID) {
		this.lastID = lastID;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public int getParentType() {
		return parentType;
	}
	public void setParentType(int parentType) {
		this.parentType = parentType;
	}
	
}
