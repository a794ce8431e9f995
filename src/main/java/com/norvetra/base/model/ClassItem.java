package com.norvetra.base.model;

/**
 * One class the user belongs to, as listed in the person's class list.
 */
public class ClassItem {

	private String id;
	private String name;

	public ClassItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
