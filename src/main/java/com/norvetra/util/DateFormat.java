/*
 * Static helpers that parse and format date strings with SimpleDateFormat in the default locale,
 * and turn timestamps into relative labels for photos and chat messages. Each method builds its
 * own formatter, so none is shared between calls. Parse failures are caught and printed, and the
 * method then returns the input unchanged, false, or an empty string instead of throwing. Words
 * such as yesterday or the period of day come from string resources, and formatChatTime relies on
 * getTime and changeTimeLength to assemble its label.
 */
package com.norvetra.util;

import android.content.Context;
import android.text.TextUtils;

import com.ihimee.chs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间处理类
 */
public class DateFormat {

	/**
	 * 将yyyy-MM-dd格式的时间按template格式化
	 * 
	 * @param oldTime
	 *            格式：yyyy-MM-dd
	 */
	public static String formatPreviewTime(String template, String oldTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			Date currentDate = simpleDateFormat.parse(oldTime);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(currentDate);
			int year = mCalendar.get(Calendar.YEAR);
			int month = mCalendar.get(Calendar.MONTH);
			int day = mCalendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is 0-based, hence month + 1; the template must take three integer
			// arguments in the order year, month, day, for example "%d/%02d/%02d".
			oldTime = String.format(template, year, month + 1, day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return oldTime;
	}

	/**
	 * 获取yyyy-MM-dd kk:mm:ss格式的时间
	 */
	public static String date(long millis) {
		String dateStr = "";
		try {
			Date date = new Date(millis);
			// kk counts hours 1 to 24, so midnight prints as 24 rather than 00.
			SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
			dateStr = mFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 按指定格式格式化时间
	 */
	public static String getCurrentTime(String template, long millis) {
		String dateStr = "";
		try {
			Date date = new Date(millis);
			SimpleDateFormat mFormat = new SimpleDateFormat(template, Locale.getDefault());
			// An invalid template makes the SimpleDateFormat constructor throw
			// IllegalArgumentException, which is caught, leaving "".
			dateStr = mFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 是否在当前时间之前
	 * 
	 * @return true: newTime在当前时间之前
	 */
	public static boolean beforeTime(String template, String newTime) {
		SimpleDateFormat mDateFormate = new SimpleDateFormat(template, Locale.getDefault());
		boolean flag = false;
		try {
			Date date = mDateFormate.parse(newTime);
			// Formats now and parses it back through the same template so both sides have equal
			// precision. With yyyy-MM-dd, now truncates to today's midnight, so a time earlier
			// today does not count as before it.
			Date currentDate = mDateFormate.parse(mDateFormate.format(new Date()));
			flag = date.before(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static String formatPhotoTime(Context context, String oldTime) {
		StringBuilder tempTime = new StringBuilder();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			if (TextUtils.isEmpty(oldTime)) {
				return "";
			}
			Date oldDate = simpleDateFormat.parse(oldTime);
			Date currentDate = new Date();
			// Splits the millisecond gap into whole days, leftover hours and leftover minutes; 26
			// h 30 min gives days 1, hour 2, min 30, and only the day label is shown.
			long interval = currentDate.getTime() - oldDate.getTime();

			long days = interval / (1000 * 60 * 60 * 24);
			long hour = interval / (1000 * 60 * 60) - (24 * days);
			long min = interval / (1000 * 60) - (24 * days * 60) - (60 * hour);

			// Days take precedence over hours, and hours over minutes. Under two minutes, or when
			// oldTime lies in the future so the gap is negative, the result is the time_just
			// string.
			if (days > 0) {
				if (days == 1) {
					tempTime.append(String.format(context.getString(R.string.time_before_day), days));
				} else {
					tempTime.append(String.format(context.getString(R.string.time_before_days), days));
				}
			} else if (hour > 0 && hour <= 24) {
				if (hour == 1) {
					tempTime.append(String.format(context.getString(R.string.time_before_hour), hour));
				} else {
					tempTime.append(String.format(context.getString(R.string.time_before_hours), hour));
				}
			} else if (min >= 2 && min <= 60) {
				tempTime.append(String.format(context.getString(R.string.time_before_minute), min));
			} else {
				tempTime.append(context.getString(R.string.time_just));
			}
		} catch (ParseException e) {
			tempTime.append(oldTime);
			e.printStackTrace();
		}

		return tempTime.toString();
	}

	/**
	 * 解析时间
	 *
	 * @param oldTime 规则时间格式yyyy-MM-dd HH:mm:ss
	 */
	public static String formatChatTime(Context context, String oldTime) {
		StringBuilder tempTime = new StringBuilder();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			if (TextUtils.isEmpty(oldTime)) {
				return "";
			}
			// Holds the parsed oldTime, not the present moment.
			Date currentDate = simpleDateFormat.parse(oldTime);
			Calendar oldCalendar = Calendar.getInstance();
			Calendar currCalendar = Calendar.getInstance();
			oldCalendar.setTime(currentDate);
			currCalendar.setTime(new Date());

			int hour = oldCalendar.get(Calendar.HOUR_OF_DAY);
			int oldYear = oldCalendar.get(Calendar.YEAR);
			int oldMonth = oldCalendar.get(Calendar.MONTH);
			int oldDay = oldCalendar.get(Calendar.DAY_OF_MONTH);
			String month = changeTimeLength(oldMonth + 1);
			String day = changeTimeLength(oldDay);
			String minutes = changeTimeLength(oldCalendar.get(Calendar.MINUTE));
			// Same calendar day gives a period word before the time; the previous day of the same
			// month gives the yesterday string; other days of this year give MM-dd; other years
			// give yyyy-MM-dd.
			if (oldYear == currCalendar.get(Calendar.YEAR)) {
				boolean sameMonth = oldMonth == currCalendar.get(Calendar.MONTH);
				int newDay = currCalendar.get(Calendar.DAY_OF_MONTH);

				if (sameMonth && newDay == oldDay) {
					tempTime.append(getTime(context, oldCalendar, hour));
					tempTime.append(" ");
				} else if (sameMonth && (newDay - 1) == oldDay) {
					tempTime.append(context.getString(R.string.time_yesterday));
				} else {
					tempTime.append(month);
					tempTime.append("-").append(day).append(" ");
				}
			} else {
				tempTime.append(oldYear).append("-").append(month);
				tempTime.append("-").append(day).append(" ");
			}
			// The hour is 24-hour and zero-padded in every branch, so 9:05 becomes 09:05.
			tempTime.append(changeTimeLength(hour));
			tempTime.append(":").append(minutes);
		} catch (ParseException e) {
			tempTime.append(oldTime);
			e.printStackTrace();
		}
		return tempTime.toString();
	}

	/**
	 * A Chinese locale gets one of five period words, with boundaries at hours 6, 12, 13 and 18;
	 * any other locale gets AM or PM from the calendar, the only place mCalendar is read.
	 */
	private static String getTime(Context context, Calendar mCalendar, int hour) {
		String mode = "";
		if (Helper.isChinese(context)) {
			if (hour >= 0 && hour < 6) {
				mode = context.getString(R.string.time_dawn); // 凌晨
			} else if (hour >= 6 && hour < 12) {
				mode = context.getString(R.string.time_morning); // 上午
			} else if (hour >= 12 && hour < 13) {
				mode = context.getString(R.string.time_forenoon); // 中午
			} else if (hour >= 13 && hour < 18) {
				mode = context.getString(R.string.time_afternoon); // 下午
			} else if (hour >= 18 && hour <= 23) {
				mode = context.getString(R.string.time_night); // 晚上
			}
		} else {
			mode = mCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		}

		return mode;
	}

	/**
	 * 改变时间或分钟长度，补0
	 */
	private static String changeTimeLength(int time) {
		// Pads single digits only: 7 gives "07" and 12 stays "12".
		return time >= 10 ? String.valueOf(time) : "0" + time;
	}

	/**
	 * 判断两个时间差是否在5分钟以内
	 */
	public static boolean isInRuleTime(String newTime, String oldTime) {
		boolean isInRule = false;
		if (TextUtils.isEmpty(newTime) || TextUtils.isEmpty(oldTime)) {
			return isInRule;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date newDate = simpleDateFormat.parse(newTime);
			Date oldDate = simpleDateFormat.parse(oldTime);

			// The absolute difference makes argument order irrelevant. Integer division truncates,
			// so 5 min 59 s still counts as 5 and returns true, while 6 min returns false.
			long second = (Math.abs(oldDate.getTime() - newDate.getTime())) / 1000;
			long minute = second / 60;

			if (minute <= 5) {
				isInRule = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isInRule;
	}

}
