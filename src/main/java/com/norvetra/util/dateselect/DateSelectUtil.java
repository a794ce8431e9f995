/*
 * Shows a date picker dialog anchored to the bottom of the screen. The default date string is
 * parsed with a pattern, the year range is set on WheelMain, and the wheels start at the parsed
 * year, month and day. The Sure button closes the dialog and reports the wheel's date, formatted
 * with the same pattern. Both public entry points work out a year range from the current year and
 * then call the private method that takes a pattern.
 */
package com.norvetra.util.dateselect;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvetra.util.DeviceUtil;
import com.ihimee.chs.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateSelectUtil {
	private static void showDateDialog(final Context context, final String defaultTime, int startYear, int endYear, final OnDateSelectListener mOnDateSelectListener){
		// The pattern is fixed to "yyyy-MM-dd", so defaultTime must be in that form or it falls
		// back to the current date.
		showDateDialog(context, "yyyy-MM-dd", defaultTime, startYear, endYear, mOnDateSelectListener);
	}

	private static final void showDateDialog(final Context context, final String template, final String defaultTime, int startYear, int endYear, final OnDateSelectListener mOnDateSelectListener){
		LayoutInflater inflater = LayoutInflater.from(context);
		final Dialog mDialog = new Dialog(context, R.style.myDialog);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		// The year range is set through static setters before initDateTimePicker runs, so the
		// range belongs to the WheelMain class rather than to this one wheelMain.
		WheelMain.setSTART_YEAR(startYear);
		WheelMain.setEND_YEAR(endYear);
		wheelMain.screenheight = DeviceUtil.getDispalyHeight(context);
		Calendar calendar = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat(template,  Locale.getDefault());
		try {
			// If parsing throws a ParseException, the calendar keeps the current time, so the
			// wheels open on today's date.
			calendar.setTime(dateFormat.parse(defaultTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and the value is passed to the wheels unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month,day);
		
		View view = inflater.inflate(R.layout.dialog_date_select, null);
		LinearLayout contentView = (LinearLayout) view.findViewById(R.id.content_view);
		Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
		contentView.addView(timepickerview);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the listener runs. With a null listener, the
				// button only closes the dialog.
				mDialog.dismiss();
				if (mOnDateSelectListener != null) {
					mOnDateSelectListener.onDateSelected(wheelMain.getTime(template));
				}
			}
		});
		
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The attributes get the full display width and a wrap-content height, and gravity is set
        // to the bottom, so the dialog sits at the foot of the screen as a full-width strip.
        params.width = DeviceUtil.getDisplayWidth(context);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomShow);
		mDialog.show();
	}
	
	public interface OnDateSelectListener{
		public void onDateSelected(String date);
	}

	
	public static void showDateDialog(final Context context, final String defaultTime, final OnDateSelectListener mOnDateSelectListener){
		Calendar calendar = Calendar.getInstance();
		int endYear = calendar.get(Calendar.YEAR);
		// For current year Y, the range runs from Y-100 to Y, which suits past dates such as
		// birthdays.
		int startYear = endYear - 100;
		showDateDialog(context, defaultTime, startYear, endYear, mOnDateSelectListener);
	}
	
	public static void showDateDialog2(final Context context, final String template, final String defaultTime, final OnDateSelectListener mOnDateSelectListener){
		Calendar calendar = Calendar.getInstance();
		int endYear = calendar.get(Calendar.YEAR);
		int startYear = endYear-3;
		// For current year Y, the range runs from Y-3 to Y+2, six years in all. The caller
		// supplies the pattern used for both parsing and output.
		showDateDialog(context, template, defaultTime, startYear, endYear+2, mOnDateSelectListener);
	}
}
