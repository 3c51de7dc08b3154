/*
 * Wraps one GestureDrawline that fills this FrameLayout, so a screen can place the gesture area in
 * any container with setParentView and reset it through clearDrawlineState, which passes the delay
 * straight on.
 */
package com.ixtalix.healthycloud.gesture.weiget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势区域:放入父视图中,内含绘制手势的 GestureDrawline
 */
public class GestureContentView extends FrameLayout {
	private final GestureDrawline mDrawline;

	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		mDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(mDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds this view to parent, filling it; Android throws IllegalStateException if this view
	 * already has a parent, so call it once.
	 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void clearDrawlineState(long delayMillis) {
		mDrawline.clearDrawlineState(delayMillis);
	}
}
