package com.ixtalix.healthycloud.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 问卷选项
 */
public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
