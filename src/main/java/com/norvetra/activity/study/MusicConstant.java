/*
 * Holds one mutable static value, floatingViewY, starting at 0 and shared process-wide.
 */
package com.norvetra.activity.study;

public class MusicConstant {
	public static int floatingViewY = 0;
}
