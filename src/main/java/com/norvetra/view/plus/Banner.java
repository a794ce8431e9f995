package com.norvetra.view.plus;

/**
 * One slide of the home banner, filled by ParsePlusJSON.getBannerList.
 */
public class Banner extends BaseFunction {

	private int id;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

}
