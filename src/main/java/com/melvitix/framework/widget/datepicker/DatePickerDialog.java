/*
 * Shows the platform date picker, starting at the first yyyy-M-d match found in a parameter string
 * or at today when there is none. The chosen date is returned through DateCallBack as zero-padded
 * yyyy-MM-dd text.
 */
package com.melvitix.framework.widget.datepicker;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期选择框：以参数中的日期（yyyy-MM-dd）为初始日期，缺省为今天；选定后以yyyy-MM-dd回调
 */
public class DatePickerDialog {
	/**
	 * Month and day accept one or two digits, so both "05" and "5" parse.
	 */
	private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

	private final Context context;

	public interface DateCallBack {
		void onDate(String selectedDate);
	}

	public DatePickerDialog(Context context) {
		this.context = context;
	}

	/**
	 * 显示日期选择框
	 *
	 * @param params   页面传来的参数，其中的第一个yyyy-MM-dd日期作为初始日期
	 * @param callBack 选定日期后的回调
	 */
	public DatePickerDialog builder(String params, final DateCallBack callBack) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (params != null) {
			Matcher m = DATE.matcher(params);
			if (m.find()) {
				year = Integer.parseInt(m.group(1));
				// Calendar and the platform dialog count months from zero, so a parsed month 3
				// becomes index 2.
				month = Integer.parseInt(m.group(2)) - 1;
				day = Integer.parseInt(m.group(3));
			}
		}
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(context,
				new android.app.DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						if (callBack != null) {
							// The listener gets a zero-based month, which m + 1 restores, and the
							// fixed locale keeps the output independent of the device locale;
							// month index 0 with day 9 ends in "-01-09".
							callBack.onDate(String.format(Locale.CHINA, "%04d-%02d-%02d", y, m + 1, d));
						}
					}
				}, year, month, day);
		dialog.show();
		return this;
	}
}
