package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的分组列表
 */
public class AutoExpandedListView extends ExpandableListView {
	private static final int PULL_DISTANCE = 120;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshEnable = true;
	private boolean mRefreshing;
	private float mDownY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public AutoExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public void setRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	/** 分组列表一次取全,没有加载更多 **/
	public void setLoadEnable(boolean enable) {
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE && mRefreshEnable && !mRefreshing
					&& mRefreshListener != null) {
				mRefreshing = true;
				mRefreshListener.onRefresh();
			}
			mDownY = -1;
		}
		return super.onTouchEvent(ev);
	}
}
