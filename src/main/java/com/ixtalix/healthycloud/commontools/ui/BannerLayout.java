package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalix.healthycloud.R;

/**
 * 轮播图:一次显示一张,左右滑动切换,圆点指示当前页;点击当前页回调其序号
 */
public class BannerLayout extends FrameLayout {
	public interface OnItemClickListener {
		void onClick(int index, View childView);
	}

	private LinearLayout mDots;
	private OnItemClickListener mListener;
	private int mCurrent;
	private float mDownX;
	private final int mSlop;

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDotsLayout(LinearLayout dots) {
		mDots = dots;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		show(mCurrent);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		show(0);
	}

	private void show(int current) {
		int count = getChildCount();
		mCurrent = count == 0 ? 0 : (current + count) % count;
		for (int i = 0; i < count; i++) {
			getChildAt(i).setVisibility(i == mCurrent ? View.VISIBLE : View.GONE);
		}
		if (mDots != null) {
			mDots.removeAllViews();
			for (int i = 0; i < count; i++) {
				ImageView dot = new ImageView(getContext());
				dot.setMinimumWidth(15);
				dot.setImageResource(R.drawable.dot_unselected);
				dot.setAlpha(i == mCurrent ? 1f : 0.4f);
				mDots.addView(dot);
			}
		}
	}

	/** 抬起时:滑动超过阈值则翻页,否则算作点击当前页;处理了就返回 true */
	private boolean handle(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mSlop) {
				show(mCurrent + (dx < 0 ? 1 : -1));
				return true;
			}
			if (mListener != null) {
				mListener.onClick(mCurrent, getChildAt(mCurrent));
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handle(ev);
		return true;
	}
}
