/*
 * Declares the text-and-count contract through which a wheel picker gets its item labels.
 */
package com.ixtalix.healthycloud.commontools.ui.wheelview.adapter;

import android.content.Context;

/**
 * 滚轮选择器的文字数据源
 */
public abstract class AbstractWheelTextAdapter {
	/**
	 * Subclasses can use this context to load resources for their item text.
	 */
	protected final Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();
}
