/*
 * Integer point-state constants, with NORMAL 0x00, SELECTED 0x01 and ERROR 0x10 all distinct.
 */
package com.ixtalix.healthycloud.gesture.constant;

public class PointState {
	/**
	 * 选中
	 */
	public static final int SELECTED = 0x01;
	/**
	 * 正常
	 */
	public static final int NORMAL = 0x00;
	/**
	 * 错误
	 */
	public static final int ERROR = 0x10;
}
