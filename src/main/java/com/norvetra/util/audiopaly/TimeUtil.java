/*
 * Converts between a count of seconds and a colon-separated clock string with two-digit fields, in
 * both directions.
 */
package com.norvetra.util.audiopaly;

public class TimeUtil {
	// 把秒转换为 时 ：分 ：秒 的格式
	public static String intToStr(int time) {
		StringBuilder mBuilder = new StringBuilder();
		// Hours appear only at 3600 seconds or more. For example, 3725 gives h=1, m=2, s=5 and
		// "01:02:05", while 125 gives "02:05".
		if (time / 3600 > 0) {
			int h = time / 3600;
			int m = (time % 3600 / 60);
			// Subtracting whole minutes and then taking % 60 still gives the seconds, because
			// whole hours are multiples of 60.
			int s = ((time - (m * 60)) % 60);
			if (h >= 10) {
				mBuilder = mBuilder.append(h).append(":");
			} else {
				mBuilder = mBuilder.append("0").append(h).append(":");
			}
			if (m >= 10) {
				mBuilder = mBuilder.append(m).append(":");
			} else {
				mBuilder = mBuilder.append("0").append(m).append(":");
			}
			if (s >= 10) {
				mBuilder = mBuilder.append(s);
			} else {
				mBuilder = mBuilder.append("0").append(s);
			}
		} else {
			int m = (time / 60);
			int s = ((time - (m * 60)) % 60);
			if (m >= 10) {
				mBuilder = mBuilder.append(m).append(":");
			} else {
				mBuilder = mBuilder.append("0").append(m).append(":");
			}
			if (s >= 10) {
				mBuilder = mBuilder.append(s);
			} else {
				mBuilder = mBuilder.append("0").append(s);
			}
		}
		return mBuilder.toString();
	}

	// 把时 ：分 ：秒 的字符串 格式转换为 秒
	public static int strToInt(String time) {
		// Two parts are read as minutes:seconds and three as hours:minutes:seconds, and each part
		// is reduced modulo 60 first. "01:02:05" gives 3725, any other part count gives 0, and
		// non-numeric parts throw NumberFormatException.
		String[] temp = time.split(":");
		int m = 0;
		int s = 0;
		int times = 0;

		if (temp.length == 2) {
			m = (Integer.valueOf(temp[0]).intValue()) % 60;
			s = (Integer.valueOf(temp[1]).intValue()) % 60;
			times = m * 60 + s;
		} else if (temp.length == 3) {
			int h = (Integer.valueOf(temp[0]).intValue()) % 60;
			m = (Integer.valueOf(temp[1]).intValue()) % 60;
			s = (Integer.valueOf(temp[2]).intValue()) % 60;
			times = h * 3600 + m * 60 + s;
		}

		return times;
	}
}
