package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.commontools.utils.DensityUtil;

/**
 * 角标:显示时把目标控件包进一个 FrameLayout,角标浮在它的一角
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_RIGHT = 2;

	public int default_height = DensityUtil.dip2px(8);
	public int default_width = DensityUtil.dip2px(8);
	private final View target;
	private int position = POSITION_TOP_RIGHT;
	private int marginH, marginV;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginH = horizontal;
		marginV = vertical;
	}

	public void show() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(default_width, default_height,
				Gravity.TOP | (position == POSITION_TOP_RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		lp.setMargins(marginH, marginV, marginH, 0);
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout box = new FrameLayout(getContext());
			parent.addView(box, index, targetParams);
			box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			box.addView(this, lp);
		} else {
			setLayoutParams(lp);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
