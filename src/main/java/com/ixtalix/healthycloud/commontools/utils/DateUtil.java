/*
 * Formats and parses dates with caller-given patterns under the China locale, and names the
 * weekday of a date.
 */
package com.ixtalix.healthycloud.commontools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换
 */
public class DateUtil {
	/**
	 * The order starts with Sunday to match the Calendar DAY_OF_WEEK numbering.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getCurrentDate(String pattern) {
		return dateToStr(new Date(), pattern);
	}

	public static String dateToStr(Date date, String pattern) {
		// A new formatter is built on each call, so no formatter state is shared between callers.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 无法解析时返回 null
	 */
	public static Date strToDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK;
		// Saturday is 7 - 1 = 6.
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
