/*
 * Paged list of the user's feedback entries. getData uses mPage: a refresh or onResume resets it
 * to 1 and replaces the list, while load-more increments it and appends. Tapping a row opens
 * SuggestDetail with the id and status read from that row's views. The title's right button opens
 * the Suggestion form.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.adapter.SuggestionAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈列表
 * 
 * 
 */
public class SuggestList extends BaseActivity {
	private AutoListView mListView;
	private SuggestionAdapter<Object> mAdapter;
	/**
	 * One-based page of the latest request; it changes before each request and is stepped back
	 * when a later page fails.
	 */
	private int mPage = 1;
	private List<Object> mList;
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_list);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.listView);
		// The adapter is given this same list, so it is changed in place and followed by
		// notifyDataSetChanged.
		mList = new ArrayList<Object>();
		mListView = (AutoListView) findViewById(R.id.listView);
		mAdapter = new SuggestionAdapter<Object>(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading from the first page means a return from Suggestion or SuggestDetail shows the
		// current entries.
		mPage = 1;
		getData();
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(SuggestList.this, Suggestion.class);
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				SuggestList.this.finish();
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id and status come from the row's text views rather than the adapter data; a
				// row without an item_id view is ignored.
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				if (tvId != null) {
					String idStr = tvId.getText().toString();
					Intent intent = new Intent(SuggestList.this,
							SuggestDetail.class);
					intent.putExtra("id", idStr);

					TextView tvStatus = (TextView) view
							.findViewById(R.id.item_status);
					String status = tvStatus.getText().toString();
					// Rows whose status reads "未回复" pass isDeal false, so SuggestDetail shows that
					// text instead of an answer.
					if ("未回复".equals(status)) {
						intent.putExtra("isDeal", false);
					} else {
						intent.putExtra("isDeal", true);
					}
					SuggestList.this.startActivity(intent);
				}
			}
		});
	}

	private void getData() {
		if (mService == null) {
			mService = new UserService();
		}
		mService.getSuggestionList(mPage, new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {

				// Both completion calls are made, because the response does not say whether a
				// refresh or a load-more started it.
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// Page 1 replaces the entries, and later pages append to them. For example, page 2
				// follows the 10 entries of page 1 at index 10.
				if (mPage == 1) {
					mList.clear();
				}
				List<Object> list = (List<Object>) resultList;
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Gives the list the number of items this page returned.
				mListView.setResultSize(list.size());
			}

			@Override
			public void onError(String error) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// A failed page is asked for again by the next load.
				if (mPage > 1) {
					mPage--;
				}
				if (!LoginUnuseHandle.handleUnLogin(SuggestList.this, error)) {
                    showShortToast(error);
               }
			}

		});
	}
}
