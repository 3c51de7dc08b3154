/*
 * Lists the latest news in pages of ten, with pull-to-refresh, load-more and tap-to-open. page
 * holds the last requested page number: onCreate and refresh set it to 1, load-more increments it,
 * and each change is followed by initData. initData installs a result listener on the
 * DiscoverService, starts the progress bar and requests that page. Results for page 1 replace the
 * list, later pages are appended, and tapping a row opens that item's detail page in ActWebview.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.adapter.DiscoverNewsAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 最新动态
 */
public class NewsList extends BaseActivity {
    private AutoListView mListView;
    private DiscoverService mService;
    private List<Object> mNewsList;
    private DiscoverNewsAdapter mAdapter;
    private ProgressBar mProgressBar;

    //页
    private int page;

    /**
     * Base detail address; the news id read from a tapped row is appended to it.
     */
    private static String url_detail = "http://203.0.113.10:8084/healthy/news/html_getNewsContentByIdHtml.action?newsId=";
    private static String title_detail = "最新动态";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discover_news_list);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
        //第一页
        page = 1;
        // page is set before this first request because initData and its callbacks read it.
        initData();
    }

    @Override
    protected void initView() {
        mListView = (AutoListView) findViewById(R.id.news_list_view);
        mService = new DiscoverService();
        mNewsList = new ArrayList<>();
        mAdapter = new DiscoverNewsAdapter(mNewsList);
        mListView.setAdapter(mAdapter);
    }

    @SuppressWarnings("ConstantConditions")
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
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void initEvents() {
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, so the success handler clears the old rows before
                // adding the new batch.
                page = 1;
                initData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsList.this, ActWebview.class);
                // The id comes from the row's tv_id text, not from the position. When that view is
                // missing, nothing is opened.
                TextView idtv = (TextView) view.findViewById(R.id.tv_id);
                if (idtv != null && idtv.getText() != null) {
                    String idstr = idtv.getText().toString();
                    intent.putExtra("url", url_detail + idstr);
                    intent.putExtra("title", title_detail);
                    startActivity(intent);
                }
            }
        });

        mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Moves to the next page; onError steps it back if the request fails.
                page++;
                initData();
            }
        });
    }

    private void initData() {
        // The listener is set anew for every request, so the handler that runs is the one
        // installed by the latest initData call.
        mService.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                // Both loading states are ended on success and on error, whichever gesture started
                // the request.
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                if (page == 1) {
                    mNewsList.clear();
                }
                endProgress(mProgressBar);
                mNewsList.addAll((Collection<?>) resultList);
                // The size of this batch, not the running total, is passed to the list view; for
                // example, a last page with 4 rows passes 4.
                mListView.setResultSize(((Collection<?>) resultList).size());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                // A failed page is asked for again by the next load.
                if (page > 1) {
                    // For example, a failed load of page 3 leaves page at 2, so the next load asks
                    // for 3 again; a failed first page stays at 1.
                    page--;
                }
                endProgress(mProgressBar);
                showShortToast(error);
            }
        });
        startProgress(mProgressBar);
        // Requests the current page with a page size of 10.
        mService.getAllNews(page, 10);
    }
}
