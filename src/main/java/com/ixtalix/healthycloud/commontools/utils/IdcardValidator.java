/*
 * Checks identity card numbers, either 18 characters with a weighted check character or 15 digits,
 * and derives age and sex from them. Every public method goes through birthday. It returns a birth
 * date only when the format, checksum and calendar date all hold, so a null from it is the single
 * invalid signal each method maps to its own default.
 */
package com.ixtalix.healthycloud.commontools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号校验(18 位带校验码,或 15 位旧号),以及从号码取年龄和性别
 */
public class IdcardValidator {
	/**
	 * These are the weights for the first 17 digits, in position order.
	 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * The weighted sum mod 11 indexes this table to give the expected 18th character.
	 */
	private static final char[] CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public boolean isValidatedAllIdcard(String idcard) {
		return birthday(idcard) != null;
	}

	/**
	 * 周岁,号码无效时为 -1
	 */
	public static int getAgeByIdcard(String idcard) {
		Date birth = birthday(idcard);
		if (birth == null) {
			return -1;
		}
		Calendar b = Calendar.getInstance();
		b.setTime(birth);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// One is subtracted while this year's birthday has not yet come. For a birth year two
		// years back whose day-of-year is still ahead, the age is 2 - 1 = 1.
		if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/**
	 * "男" 或 "女"(顺序码奇数为男),号码无效时为 ""
	 */
	public static String getSexbyIdcard(String idcard) {
		if (birthday(idcard) == null) {
			return "";
		}
		// The digit tested sits at index 16 of an 18-character number and index 14 of a 15-digit
		// one.
		char c = idcard.length() == 18 ? idcard.charAt(16) : idcard.charAt(14);
		// Odd digits give the first label and even digits the second; for example '7' gives 7 % 2
		// = 1.
		return (c - '0') % 2 == 1 ? "男" : "女";
	}

	/** 号码中的出生日期;号码无效时为 null **/
	private static Date birthday(String idcard) {
		if (idcard == null) {
			return null;
		}
		String birth;
		// The number must be 17 digits followed by a digit or X, in either case.
		if (idcard.matches("\\d{17}[\\dXx]")) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idcard.charAt(i) - '0') * WEIGHT[i];
			}
			// For example, a weighted sum of 189 gives 189 % 11 = 2, so the last character must be
			// 'X' (or 'x' after upper-casing).
			if (Character.toUpperCase(idcard.charAt(17)) != CHECK[sum % 11]) {
				return null;
			}
			// In the 18-character form, characters 6 to 13 are the birth date as yyyyMMdd.
			birth = idcard.substring(6, 14);
		} else if (idcard.matches("\\d{15}")) {
			// The 15-digit form has a two-digit year at characters 6 to 11, which is taken to be
			// in the 1900s.
			birth = "19" + idcard.substring(6, 12);
		} else {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates, such as month 13, instead of rolling them into
		// the next year.
		f.setLenient(false);
		try {
			Date d = f.parse(birth);
			// A birth date later than the current moment counts as invalid.
			return d.after(new Date()) ? null : d;
		} catch (ParseException e) {
			return null;
		}
	}
}
