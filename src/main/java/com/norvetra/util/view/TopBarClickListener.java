/*
 * Receives clicks from the title bar's left and right sides.
 */
package com.norvetra.util.view;

public interface TopBarClickListener {
	public void leftBtnClick();

	public void rightBtnClick();
}
