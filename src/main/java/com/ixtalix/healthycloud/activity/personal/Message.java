/*
 * Shows the message centre from the local MessageHelper store. getData first shows what is already
 * stored, then asks UserService for unread messages for Consts.userId. On success the reply is not
 * read; the list is reloaded from the store. Every showList marks all stored messages read right
 * after copying them, so the unread dots show the state from before that load.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MMessage;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心:取回未读消息存入本地,列出全部消息,打开后均为已读
 */
public class Message extends BaseActivity {
	private ListView mListView;
	private TextView mTvEmpty;
	/**
	 * Backs the adapter and is refilled as a whole on each showList.
	 */
	private final List<MMessage> mList = new ArrayList<MMessage>();
	private MessageAdapter mAdapter;
	private MessageHelper mHelper;
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_message);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mHelper = new MessageHelper(this);
		mService = new UserService();
		mListView = (ListView) findViewById(R.id.list_view);
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		// tv_empty is shown whenever mList holds no rows.
		mListView.setEmptyView(mTvEmpty);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	private void getData() {
		// The stored messages are shown before the network call, so the page has content while the
		// request is pending.
		showList();
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				showList();
			}

			@Override
			public void onError(String error) {
				if (!LoginUnuseHandle.handleUnLogin(Message.this, error)) {
					showShortToast(error);
				}
			}
		});
		mService.getUnreaderMessage(Consts.userId, 1);
	}

	/** 显示本地消息,显示过即为已读 **/
	private void showList() {
		// The rows are copied before setAllRead, so they keep the isRead flags they had; the next
		// showList then shows them as read.
		mList.clear();
		mList.addAll(mHelper.getAll());
		mAdapter.notifyDataSetChanged();
		mHelper.setAllRead();
	}

	private class MessageAdapter extends BaseAdapter {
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
			// There is no stable id, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Recycled views are reused; every field is set on each call, so no old row's text
				// remains.
				view = getLayoutInflater().inflate(R.layout.list_item_message, parent, false);
			}
			MMessage m = mList.get(position);
			((TextView) view.findViewById(R.id.tv_title)).setText(m.title);
			((TextView) view.findViewById(R.id.tv_content)).setText(m.content);
			((TextView) view.findViewById(R.id.tv_time)).setText(m.time);
			// INVISIBLE keeps the dot's space, so rows line up whether read or not.
			view.findViewById(R.id.iv_unread).setVisibility(m.isRead ? View.INVISIBLE : View.VISIBLE);
			return view;
		}
	}
}
