/*
 * Shows news grouped by category as swipeable pages under a tab strip. initView prepares the empty
 * title and fragment lists, reads the optional "typeId" extra and asks DiscoverService for the
 * category list. The success callback adds one title and one FragmentNewsList per category, wraps
 * them in a pager adapter, links the tabs to the pager, then moves to the category whose id
 * matches the extra. A failed request only shows the error as a toast, and the pager is left
 * without an adapter.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MNewsType;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class News extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private DiscoverService mService;
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private String mTypeId;//传递过来进行定位的类型id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        // The service and both lists are created before getNewsType runs, because its callback
        // writes into them.
        mService = new DiscoverService();
        mTitleList = new ArrayList<>();
        mFragmentList = new ArrayList<>();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTypeId = getIntent().getStringExtra("typeId");
        getNewsType();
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
    }

    @Override
    protected void initEvents() {

    }

    /**
     * 获取新闻类别
     */
    private void getNewsType() {
        mService.getNewsTypeList(new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                List<Object> list = (List<Object>) resultList;
                for (int i = 0; i < list.size(); i++) {
                    MNewsType newsType = (MNewsType) list.get(i);
                    // Titles and fragments are added at the same index, so the adapter's page
                    // titles line up with its pages. The category id reaches each fragment as its
                    // "id" argument.
                    mTitleList.add(newsType.typeName);
                    Fragment fragment = new FragmentNewsList();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", newsType.id);
                    fragment.setArguments(bundle);
                    mFragmentList.add(fragment);
                }

                // The adapter is built only after the loop, so getCount reports every category.
                // With an empty result the pager has no pages.
                mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public int getCount() {
                        return mFragmentList.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return mFragmentList.get(position);
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return mTitleList.get(position);
                    }
                };
                mViewPager.setAdapter(mAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                // Selection runs after setupWithViewPager so the tab strip follows the chosen
                // page. If no id matches, including when no "typeId" extra was passed, the first
                // page stays selected; for example, ids [a, b, c] with typeId b selects index 1.
                for (int i = 0; i < list.size();i++){
                    MNewsType newsType = (MNewsType) list.get(i);
                    if (newsType.id.equals(mTypeId)){
                        mViewPager.setCurrentItem(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(String error) {
                showShortToast(error);
            }
        });
    }
}
