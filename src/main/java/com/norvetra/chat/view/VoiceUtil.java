/*
 * Maps a voice clip's duration to a bubble width in pixels, either by linear scaling with clamps
 * or by a stepped scale above a minimum width.
 */
package com.norvetra.chat.view;

public class VoiceUtil {

	/**
	 * 播放语音条目宽度
	 * @param glideWidth
	 * @param maxItemWidth
	 * @param durTime
	 * @return int itemWidth
	 */
	public static int getItemWidth(int glideWidth, int maxItemWidth, int durTime) {
		int itemWidth = 0;
		// TODO 语音长度与宽度匹配
		int minWidth = 120; // 最小宽度
		// The minimum is the larger of 120 and glideWidth, and a duration of 90 maps to the full
		// width. For example, max 600 and duration 45 give 300, while duration 10 gives 66, which
		// is raised to 120.
		minWidth = glideWidth < minWidth ? minWidth : glideWidth;
		itemWidth = maxItemWidth * durTime / 90;
		// A negative product, from a negative duration or int overflow, falls back to the maximum
		// width.
		if (itemWidth < 0) {
			itemWidth = maxItemWidth;
		} else if (itemWidth < minWidth) {
			itemWidth = minWidth;
		} else if (itemWidth > maxItemWidth) {
			itemWidth = maxItemWidth;
		}
		return itemWidth;
	}

	public static int getItemWidth(int maxItemWidth, int durTime) {
		int itemWidth = 0;
		// TODO 语音长度与宽度匹配
		// 最小宽度
		int minWidth = maxItemWidth / 6;
		// The base is one sixth of the maximum, and each step adds an eighth of the base. Max 600
		// gives base 100 and step 12, so duration 5 gives 160, duration 25 gives 244, and anything
		// past 120 gives 304.
		int bai = minWidth / 8;

		if (durTime <= 10) {
			itemWidth = minWidth + durTime * bai;
		} else if (durTime <= 20) {
			itemWidth = minWidth + 11 * bai;
		} else if (durTime <= 30) {
			itemWidth = minWidth + 12 * bai;
		} else if (durTime <= 40) {
			itemWidth = minWidth + 13 * bai;
		} else if (durTime <= 50) {
			itemWidth = minWidth + 14 * bai;
		} else if (durTime <= 60) {
			itemWidth = minWidth + 15 * bai;
		} else if (durTime <= 120) {
			itemWidth = minWidth + 16 * bai;
		} else {
			itemWidth = minWidth + 17 * bai;
		}

		return itemWidth;
	}

	public static int getItemWidthDynamic(int maxItemWidth, int durTime) {
		int itemWidth = 0;
		// TODO 语音长度与宽度匹配
		// 最小宽度
		int minWidth = maxItemWidth / 8;
		int bai = minWidth / 8;

		if (durTime <= 10) {
			itemWidth = minWidth + durTime * bai;
		} else if (durTime <= 20) {
			itemWidth = minWidth + 11 * bai;
		} else if (durTime <= 30) {
			itemWidth = minWidth + 12 * bai;
		} else if (durTime <= 40) {
			itemWidth = minWidth + 13 * bai;
		} else if (durTime <= 50) {
			itemWidth = minWidth + 14 * bai;
		} else {
			itemWidth = minWidth + 15 * bai;
		}
		return itemWidth;
	}
}
