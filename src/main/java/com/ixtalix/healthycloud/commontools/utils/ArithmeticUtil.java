/*
 * Adds and subtracts doubles through BigDecimal to avoid binary rounding error.
 */
package com.ixtalix.healthycloud.commontools.utils;

import java.math.BigDecimal;

/**
 * 金额的精确加减
 */
public class ArithmeticUtil {

	public static double add(double a, double b) {
		// String.valueOf gives the shortest decimal form, so add(0.1, 0.2) returns 0.3 instead of
		// 0.30000000000000004.
		return new BigDecimal(String.valueOf(a)).add(new BigDecimal(String.valueOf(b))).doubleValue();
	}

	public static double sub(double a, double b) {
		return new BigDecimal(String.valueOf(a)).subtract(new BigDecimal(String.valueOf(b))).doubleValue();
	}
}
