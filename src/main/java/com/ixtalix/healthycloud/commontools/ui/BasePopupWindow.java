package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 点击外部关闭的弹出窗口
 */
public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(Context context, View contentView) {
		this(context, contentView, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public BasePopupWindow(Context context, View contentView, int animStyle) {
		this(context, contentView, animStyle, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public BasePopupWindow(Context context, View contentView, int animStyle, int width, int height) {
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		if (animStyle != 0) {
			setAnimationStyle(animStyle);
		}
	}
}
