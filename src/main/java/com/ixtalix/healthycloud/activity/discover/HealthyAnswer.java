/*
 * Activity that loads a list of healthy-answer entries once from DiscoverService and opens
 * HealthyAnswerDetail for the tapped entry. onCreate runs initView, onCreateTitleBar, initEvents
 * and then initData, in that order. initData depends on the progress bar that onCreateTitleBar
 * looks up. Results arrive through the listener installed on the service and are appended to the
 * adapter's backing list.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthyAnswer extends BaseActivity {
	private AutoListView mListView;
	private SimpleAdapter mAdapter;
	private List<Map<String, String>> mList;
	private DiscoverService mService;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_healthy_answer);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.healthy_answer_list_view);
		// Paging and pull-to-refresh are turned off, so the single request from onCreate supplies
		// the whole list.
		mListView.setLoadEnable(false);
		mListView.setRefreshEnable(false);
		mService = new DiscoverService();
		mList = new ArrayList<Map<String, String>>();
		mAdapter = new SimpleAdapter(this.getApplicationContext(), mList,
				R.layout.list_item_simple, new String[] { "id", "name" },
				new int[] { R.id.item_id, R.id.item_name });
		mListView.setAdapter(mAdapter);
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
				HealthyAnswer.this.finish();
			}
		});
		// Looked up here rather than in initView, so initData must run after this call to use it.
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				String idStr = tvId.getText().toString();
				// The entry id, taken from the item_id text, is passed as a string extra under
				// "id".
				Intent intent = new Intent(HealthyAnswer.this,HealthyAnswerDetail.class);
				intent.putExtra("id", idStr);
				startActivity(intent);
			}
		});
	}
	
	
	private void initData(){
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				// Results are appended without clearing, which works because initData runs once,
				// from onCreate.
				mList.addAll((List<Map<String, String>>) resultList);
				mAdapter.notifyDataSetChanged();
				endProgress(mProgressBar);
			}
			@Override
			public void onError(String error) {
				showShortToast(error);
				endProgress(mProgressBar);
			}
		});
		// The progress bar starts before the request and stops in both callbacks.
		startProgress(mProgressBar);
		mService.getHealthyAnswer();
	}

}
