package com.norvetra.base.model;

import java.util.ArrayList;

/**
 * Response model that carries one list of items. The list is null until a parser sets it.
 */
public class BaseList<T> extends BaseModel {

	private ArrayList<T> list;

	public BaseList() {
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

}
