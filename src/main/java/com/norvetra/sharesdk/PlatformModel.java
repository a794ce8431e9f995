package com.norvetra.sharesdk;

/**
 * One share target shown in ShareDialog: its title, icon and PlatformType value.
 */
public class PlatformModel {

	private String title;
	private int iconId;
	private int type;

	public PlatformModel() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * The PlatformType value, see PlatformType.getByValue.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
