package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.common.Consts;

/**
 * 下拉刷新、滑到底部加载更多的列表。数据前固定有一个头部行
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过该距离(px)松手即刷新 **/
	private static final int PULL_DISTANCE = 120;
	private final TextView mHeader, mFooter;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private int mPageSize = Consts.limit;
	private boolean mLoadEnable = true;
	private boolean mRefreshEnable = true;
	private boolean mLoading, mRefreshing, mHasMore;
	private float mDownY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = makeRow(context, "下拉刷新");
		mFooter = makeRow(context, "");
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		setOnScrollListener(this);
	}

	private static TextView makeRow(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 16, 0, 16);
		tv.setText(text);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public void setOnLoadListener(OnLoadListener l) {
		mLoadListener = l;
	}

	public void setLoadEnable(boolean enable) {
		mLoadEnable = enable;
		updateFooter();
	}

	public void setRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
	}

	public void onLoadComplete() {
		mLoading = false;
	}

	/**
	 * 页面每页请求的条数,默认 Consts.limit
	 */
	public void setPageSize(int size) {
		mPageSize = size;
	}

	/**
	 * 最后一页的条数;不足一页时不再加载
	 */
	public void setResultSize(int size) {
		mHasMore = size >= mPageSize;
		updateFooter();
	}

	private void updateFooter() {
		if (!mLoadEnable || mLoadListener == null) {
			mFooter.setText("");
		} else {
			mFooter.setText(mHasMore ? "加载更多" : "已加载全部");
		}
	}

	private void load() {
		if (mLoadEnable && mHasMore && !mLoading && mLoadListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mLoadListener.onLoad();
		}
	}

	private void refresh() {
		if (mRefreshEnable && !mRefreshing && mRefreshListener != null) {
			mRefreshing = true;
			mHeader.setText("正在刷新...");
			mRefreshListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE) {
				refresh();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
