/*
 * Shows a paged list of measurement results for one kind of reading, chosen by the "type" intent
 * extra. onCreate reads type before initView because the adapter is built with it, and then loads
 * page 1. Pull-to-refresh resets the page counter and reloads. Reaching the end of the list asks
 * for the next page. getData's callbacks replace the rows on page 1, append them on later pages,
 * and roll the counter back when a request fails.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.os.Bundle;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.adapter.PhysicalDataListAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.HealthyPhysicalService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 体征数据结果列表（血压、血糖、心率、体重）
 */
public class PhysicalDataList extends BaseActivity 
{

	private AutoListView mListView;
	private List<Object> mList;
	private HealthyPhysicalService mService;
	private PhysicalDataListAdapter mAdapter;
	/**
	 * Last page requested. It is 0 before any load, and getData increments it before each request.
	 */
	private int mPage;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_physical_data_list);
		
		type = getIntent().getStringExtra("type");
		
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView)findViewById(R.id.listView);
		mList = new ArrayList<Object>();
		mService = new HealthyPhysicalService();
		mAdapter = new PhysicalDataListAdapter(mList, type);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			/**刷新时加载操作**/
			public void onRefresh() {
				// Resetting to 0 makes getData's increment ask for page 1, which clears the old
				// rows when it succeeds.
				mPage = 0;
				getData();
			}
		});
		
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			/**收缩时加载操作**/
			public void onLoad() {
				getData();
			}
		});
	}

	private void getData()
	{
		mPage++;
		// Maps the type text to the service's numeric code. A missing or unknown type keeps 0, the
		// same code as "blood"; for example, "heart" gives 1 and "glucose" gives 2.
		int mtype = 0;
		if ("blood".equals(type)) 
		{
			mtype = 0;
		}
		else if ("glucose".equals(type)) 
		{
			mtype = 2;
		}
		else if ("heart".equals(type)) 
		{
			mtype = 1;
		}
		else if ("weight".equals(type)) 
		{
			mtype = 3;
		}
		mService.getPhysicalDataList(mtype, mPage, new OnResultListener() 
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				List<Object> list = (List<Object>) resultList;
				// Page 1 means a first load or a refresh, so earlier rows are dropped; later pages
				// are appended to them.
				if (mPage == 1) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Passes this page's row count to the list view; the error path passes 0 instead.
				mListView.setResultSize(list.size());
			}

			@Override
			public void onError(String error) {
				// Undoes the increment so the next load asks for the same page again. Example: a
				// request for page 3 fails, mPage goes back to 2, and the next onLoad asks for 3
				// again.
				mPage--;
				closeProcessDialog();
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				mListView.setResultSize(0);
				// The error is shown as a toast only when LoginUnuseHandle.handleUnLogin returns
				// false for it.
				if (!LoginUnuseHandle.handleUnLogin(PhysicalDataList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}
	
	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar)findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}
			
			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
		// Each known type sets its own title; for any other value no title is set here.
		if ("blood".equals(type)) {
			bar.setTitle("血压结果");
		}
		if ("glucose".equals(type)) {
			bar.setTitle("血糖结果");
		}
		if ("heart".equals(type)) {
			bar.setTitle("心率结果");
		}
		if ("weight".equals(type)) {
			bar.setTitle("体重结果");
		}
	}

}
