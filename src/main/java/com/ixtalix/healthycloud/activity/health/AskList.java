/*
 * Shows the user's consultations as a paged list and opens one when its row is tapped. getData
 * sends mPage to AskService with a fresh result listener. Its onSuccess either replaces mList
 * (page 1) or appends to it, then notifies the adapter that draws mList. onResume, pull-to-refresh
 * and load-more all go through getData and differ only in how they set mPage first. A row tap
 * reads the consultation id back from a TextView in the row and passes it to AskBegin.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MAsk;
import com.ixtalix.healthycloud.service.AskService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的咨询
 */
public class AskList extends BaseActivity {
	/** 咨询状态,见 MAsk.fromJson **/
	static final int STATUS_UNPAID = 0, STATUS_OPEN = 1, STATUS_UNSCORED = 4, STATUS_SCORED = 5;
	private AutoListView mListView;
	private final List<MAsk> mList = new ArrayList<MAsk>();
	private BaseAdapter mAdapter;
	private AskService mService;
	/**
	 * Page to request next. On page 1 the reply replaces mList; on higher pages it is appended.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_ask_list);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 each time the screen returns to the foreground makes onSuccess clear
		// mList, so the list is rebuilt rather than extended.
		mPage = 1;
		getData();
	}

	@Override
	protected void initView() {
		mService = new AskService();
		mListView = (AutoListView) findViewById(R.id.listView);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Row ids are consultation ids, not positions.
				return mList.get(position).id;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.list_item_ask, parent, false);
				}
				MAsk ask = mList.get(position);
				((TextView) view.findViewById(R.id.item_id)).setText(String.valueOf(ask.id));
				((TextView) view.findViewById(R.id.tv_title)).setText(ask.title);
				((TextView) view.findViewById(R.id.tv_content)).setText(ask.content);
				((TextView) view.findViewById(R.id.tv_time)).setText(ask.latestTime);
				((TextView) view.findViewById(R.id.tv_status)).setText(statusText(ask));
				// An isRead of 0 shows the unread marker. Any other value hides it but keeps its
				// space, because INVISIBLE is used rather than GONE.
				view.findViewById(R.id.iv_unread).setVisibility(ask.isRead == 0 ? View.VISIBLE : View.INVISIBLE);
				return view;
			}
		};
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Maps a status code to its label. Status 1 with waitNum 3 gives "排队中，前面3人", and with waitNum
	 * 0 it gives "进行中". Codes not listed, such as 2 or 3, give an empty label.
	 */
	static String statusText(MAsk ask) {
		switch (ask.status) {
		case STATUS_UNPAID:
			return "待支付";
		case STATUS_OPEN:
			return ask.waitNum > 0 ? "排队中，前面" + ask.waitNum + "人" : "进行中";
		case STATUS_UNSCORED:
			return "待评价";
		case STATUS_SCORED:
			return "已完成";
		default:
			return "";
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				startActivity(new Intent(AskList.this, ConsultChooseDoctorList.class));
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				getData();
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				mPage++;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from the item_id text that getView filled in, so it reaches
				// AskBegin as a String extra named "consultId".
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				if (tvId != null) {
					Intent intent = new Intent(AskList.this, AskBegin.class);
					intent.putExtra("consultId", tvId.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	private void getData() {
		// Each call replaces the previous listener on the shared service. The new listener reads
		// mPage when the reply arrives, not when the request was sent.
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				// Both completion calls are made whichever action started the load, so the list
				// leaves either loading state.
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				List<MAsk> list = (List<MAsk>) data;
				if (mPage == 1) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Only this page's size is reported, not the total held in mList.
				mListView.setResultSize(list.size());
			}

			@Override
			public void onError(String error) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// handleUnLogin sees the error first, and the toast appears only when it returns
				// false.
				if (!LoginUnuseHandle.handleUnLogin(AskList.this, error)) {
					showShortToast(error);
				}
			}
		});
		mService.getAskList(mPage, 0);
	}
}
