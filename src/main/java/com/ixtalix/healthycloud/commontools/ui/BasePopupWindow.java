/*
 * Shows a view in a focusable popup that is dismissed by touching outside it. Every constructor
 * ends in the five-argument one, which applies the transparent background and outside-touch
 * setting. The three-argument constructor also attaches a one-shot view animation to the content.
 */
package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

/**
 * 点击外部关闭的弹出窗口
 */
public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(Context context, View contentView) {
		// The defaults are no animation style (0), full parent width and the content's own height.
		this(context, contentView, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** animRes: an anim resource that the content plays when shown */
	public BasePopupWindow(Context context, View contentView, int animRes) {
		this(context, contentView);
		contentView.setAnimation(AnimationUtils.loadAnimation(context, animRes));
	}

	public BasePopupWindow(Context context, View contentView, int animStyle, int width, int height) {
		super(contentView, width, height, true);
		// A non-null background drawable is what lets the outside-touch setting dismiss the
		// window; transparent keeps the content's look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// A value of 0 keeps the platform's default popup animation.
		if (animStyle != 0) {
			setAnimationStyle(animStyle);
		}
	}
}
