/*
 * Sizes the list to its full content height so it can sit inside a ScrollView without scrolling
 * itself.
 */
package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部内容、自身不滚动的 ListView,用于 ScrollView 中
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets every item be measured; the shift keeps the value within
		// the 30 bits a MeasureSpec size can hold.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
