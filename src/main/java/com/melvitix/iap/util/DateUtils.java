/*
 * Date helpers built on three shared SimpleDateFormat instances. They parse a yyyyMM string to its
 * month, format millisecond times, and test whether one timestamp plus a number of days has
 * reached another. The formatters are public static fields that every call reuses, and
 * SimpleDateFormat keeps internal state, so calls from several threads need outside
 * synchronization. Parse failures are logged rather than thrown.
 */
package com.melvitix.iap.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具。
 *
 */
public class DateUtils {

    // 日期时间格式化
    public static final SimpleDateFormat dateTimeFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 日期格式化
    public static final SimpleDateFormat dateFormat      = new SimpleDateFormat("yyyy-MM-dd");

    // 年月格式化
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM");
    
    public static int getMonth(String yearMonth) {
        // -2 marks a parse failure. On success the 0-based Calendar month is shifted to 1–12, so a
        // string ending in "03" gives 3.
        int ret = -2;
        
        try {
            Date date = yearMonthFormat.parse(yearMonth);
            
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            
            ret = cal.get(Calendar.MONTH) + 1;
        }
        catch (Exception e) {
        	com.orhanobut.logger.Logger.e("解析月份出错", e);
        }
        
        return ret;
    }

    /**
     * 获取当前毫秒值。
     */
    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 将毫秒值格式化为日期时间。
     */
    public static String formatDateTime(long millisSeconds) {
        return formatDate(millisSeconds, dateTimeFormat);
    }
    

    /**
     * 将毫秒值格式化为日期。 
     * @param millisSeconds 毫秒值
     * @param format
     * @return
     */
    public static String formatDate(long millisSeconds, SimpleDateFormat format) {
        return format.format(new Date(millisSeconds));
    }
    
    /**
     * 判断日期是否在一定时间范围内
     * 
     * @param laterDate
     * @param day
     * @param s
     * @return
     */
    public static boolean isDateWithinDays(String laterDate, String day, int s) {
		try {
			Date begin = dateTimeFormat.parse(laterDate);
			Date chaDay = dateTimeFormat.parse(day);
			Calendar cd = Calendar.getInstance();
			cd.setTime(begin);
			// Adds s days to laterDate and returns true once that moment is at or before day. With
			// s = 3, a start at noon and a day value at noon three days later returns true; one
			// minute earlier returns false. Parse failures return false.
			cd.add(Calendar.DAY_OF_MONTH, s);
			Date temp = cd.getTime();
			if (temp.compareTo(chaDay) <= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			com.orhanobut.logger.Logger.e("解析日期出错", e);
		}
		return false;
	}

    /**
     * 获取当前日期格式化的日期时间。
     */
    public static String currentDateTime() {
        return formatDateTime(getCurrentMillis());
    }
}
