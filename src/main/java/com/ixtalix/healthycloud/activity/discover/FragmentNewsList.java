/*
 * Fragment that pages through news items of one type, 10 per request, and opens the detail page of
 * a tapped item. The type id comes from the fragment arguments under "id", so the fragment must be
 * created with an arguments bundle. page is shared state: the first load and pull-to-refresh set
 * it to 1, load-more increments it, and initData sends its current value to DiscoverService.
 * Results replace the list on page 1 and are appended on later pages.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.adapter.DiscoverNewsAdapter;
import com.ixtalix.healthycloud.commontools.BaseFragment;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FragmentNewsList extends BaseFragment {
	/**
	 * Base address of the detail page; the id text read from a row is appended as the newsId
	 * value.
	 */
	private String url = "http://203.0.113.10:8084/healthy/news/html_getNewsDetailHtml.action?newsId=";
	private View mView;
	private AutoListView mListView;
	private List<Object> mNewsList;
	private DiscoverNewsAdapter mAdapter;
	private DiscoverService mService;
	private int page;
	private String mTypeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_news_list, container, false);
		initView();
		onCreateTitleBar();
		initEvents();
		// Set before initData so the first request asks for page 1 and clears the list.
		page = 1;
		initData();
		return mView;
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) mView.findViewById(R.id.news_list_view);
		mService = new DiscoverService();
		mNewsList = new ArrayList<Object>();
		mAdapter = new DiscoverNewsAdapter(mNewsList);
		mListView.setAdapter(mAdapter);
		mTypeId = getArguments().getString("id");
	}

	@Override
	protected void onCreateTitleBar() {

	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				initData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(getActivity(),ActWebview.class);
				TextView idtv = (TextView) view.findViewById(R.id.tv_id);
				String idstr;
				if(idtv!= null && idtv.getText() !=null){
					idstr = idtv.getText().toString();
					i.putExtra("url", url+idstr);
					i.putExtra("title", "资讯详情");
					startActivity(i);
				}
			}
		});
		
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				page++;
				initData();
			}
		});
	}
	
	private void initData(){
		mService.getNewsByType(page,10, mTypeId, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				// Both completion calls are made whatever started the request, since refresh and
				// load share this callback.
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// For example, a refresh after three loaded pages of 10 resets page to 1, so the
				// 30 items shown are dropped before the new page is added.
				if(page == 1){					
					mNewsList.clear();
				}
				mNewsList.addAll((Collection<Object>)resultList);
				// Tells the list view how many items this page returned.
				mListView.setResultSize(((Collection<Object>)resultList).size());
				mAdapter.notifyDataSetChanged();
			}
			@Override
			public void onError(String error) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// A failed page is asked for again by the next load.
				if(page > 1){
					page--;
				}
				showShortToast(error);
			}
		});
	}

}
