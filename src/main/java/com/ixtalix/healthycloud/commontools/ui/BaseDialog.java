/*
 * Shows a given view as the entire body of a dialog that has no title area.
 */
package com.ixtalix.healthycloud.commontools.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 无标题、内容为给定视图的对话框
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, View contentView) {
		super(context);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
	}
}
