/*
 * List row contract exposing only whether the row reacts to clicks.
 */
package com.norvetra.util.tabview;

/**
 *
 * 列表项接口
 */

public interface IListItem {

	boolean isClickable();

	void setClickable(boolean clickable);
}
