package com.norvetra.util.dateselect;

import android.view.View;

import com.ihimee.chs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the year, month and day wheels of the timepicker layout. The day wheel follows the
 * length of the chosen month.
 */
public class WheelMain {

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** Screen height in pixels; the wheels' text size is taken from it. */
	public int screenheight;
	private static int START_YEAR = 1900, END_YEAR = 2100;

	public WheelMain(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * Shows the given date; month is zero-based as in Calendar. A year outside the range is
	 * clamped to it.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);

		// About 3% of the screen height, e.g. 57px on a 1920px screen.
		int textSize = screenheight > 0 ? screenheight / 100 * 3 : 36;
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setCurrentItem(Math.max(0, Math.min(year, END_YEAR) - START_YEAR));

		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		int maxDay = getDaysOfMonth(getYear(), month);
		wv_day.setAdapter(new NumericWheelAdapter(1, maxDay, "%02d"));
		wv_day.setCurrentItem(Math.max(1, Math.min(day, maxDay)) - 1);

		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);
	}

	private int getYear() {
		return wv_year.getCurrentItem() + START_YEAR;
	}

	/**
	 * Gives the day wheel as many days as the chosen month has, keeping the chosen day where it
	 * still exists.
	 */
	private void updateDays() {
		int maxDay = getDaysOfMonth(getYear(), wv_month.getCurrentItem());
		WheelAdapter adapter = wv_day.getAdapter();
		if (adapter != null && adapter.getItemsCount() == maxDay) {
			return;
		}
		int current = wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericWheelAdapter(1, maxDay, "%02d"));
		wv_day.setCurrentItem(Math.min(current, maxDay - 1));
	}

	private static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The chosen date formatted with template (a SimpleDateFormat pattern such as "yyyy-MM-dd").
	 */
	public String getTime(String template) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1);
		SimpleDateFormat format = new SimpleDateFormat(template, Locale.getDefault());
		return format.format(calendar.getTime());
	}

	/**
	 * Whole numbers from min to max, optionally formatted.
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private final int minValue;
		private final int maxValue;
		private final String format;

		NumericWheelAdapter(int minValue, int maxValue) {
			this(minValue, maxValue, null);
		}

		NumericWheelAdapter(int minValue, int maxValue, String format) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				int value = minValue + index;
				return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
			}
			return null;
		}

		@Override
		public int getMaximumLength() {
			int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
			int maxLen = Integer.toString(max).length();
			if (minValue < 0) {
				maxLen++;
			}
			return maxLen;
		}
	}
}
