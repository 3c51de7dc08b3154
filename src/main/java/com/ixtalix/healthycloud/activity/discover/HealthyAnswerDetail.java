/*
 * Shows a paged list of question-and-answer pairs for one category, whose id comes from the intent
 * extra "id". onCreate sets up the views, the title bar and the list listeners, then fetches the
 * first page. Pull-to-refresh resets the page counter and load-more keeps it, and both go through
 * getData. getData's success callback appends each page's maps to the list shared with the
 * SimpleAdapter.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 常见问题详细解答
 */
public class HealthyAnswerDetail extends BaseActivity {
	private AutoListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Backing list for the adapter; each map supplies its "ask" and "answer" values to the
	 * question and answer text views of one row.
	 */
	private List<Map<String,String>> mList;
	
	/**
	 * Number of the last page requested; 0 means none yet, because getData increments it before
	 * each request.
	 */
	private int mPage = 0;
	private DiscoverService mService;
	private String mCategoryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_healthy_answer_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mService=new DiscoverService();
		mList=new ArrayList<Map<String,String>>();
		mAdapter=new SimpleAdapter(this.getApplicationContext(), mList, R.layout.list_item_healthy_answer_detail, new String[]{"ask","answer"}, new int[]{R.id.tv_question,R.id.tv_answer});
		mListView=(AutoListView)findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titlebar=(TopBar)findViewById(R.id.titlebar);
		titlebar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {}
			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mCategoryId=getIntent().getStringExtra("id");
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				mPage=0;
				getData();
			}
		});

		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				getData();	
			}
		});
	}

	private void getData(){
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				List<Map<String,String>> list=(List<Map<String,String>>)obj;
				// Page 1 means a first load or a refresh (refresh sets the counter to 0 and
				// getData raises it to 1), so old rows are dropped; pages 2, 3 and on are
				// appended.
				if(mPage==1){
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.setResultSize(list.size());
			}
			
			@Override
			public void onError(String msg) {
				showShortToast(msg);
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				mListView.setResultSize(0);
			}
		});
		// The counter is raised after the listener is set and before the request, and onError does
		// not lower it, so the request after a failed load-more asks for the following page.
		mPage++;
		mService.getAskAnswer(mCategoryId, mPage, 10);
	}
}
