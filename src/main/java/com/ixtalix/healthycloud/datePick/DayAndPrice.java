/*
 * Holds one selectable calendar day, with a month from 1 to 12, and the label drawn under it.
 */
package com.ixtalix.healthycloud.datePick;

/**
 * 日历中可选的一天及其标注(如剩余号数),月份从 1 开始
 */
public class DayAndPrice {
	/**
	 * CalendarView draws this text as given below the day number.
	 */
	public final String price;
	public final int year;
	public final int month;
	public final int day;

	public DayAndPrice(String price, int year, int month, int day) {
		this.price = price;
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
