/*
 * Shows the signed-in user's checkup archive list, fetched through ArchiveService, and opens the
 * conclusion, trend and comparison screens. The root view is inflated once and kept across view
 * recreation, so initView, onCreateTitleBar and initEvents run only on the first onCreateView.
 * Each onResume checks login. When logged in it fetches the list, whose result replaces mList and
 * refreshes the adapter. Otherwise it empties the list and shows the login prompt. Pull-to-refresh
 * runs the same fetch, and an "unLogin" error also brings back the prompt.
 */
package com.ixtalix.healthycloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.archive.Conclution;
import com.ixtalix.healthycloud.activity.archive.ReportAnalysisList;
import com.ixtalix.healthycloud.activity.archive.ReportCompare;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.adapter.ArchiveAdapter;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseFragment;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.model.MArchive;
import com.ixtalix.healthycloud.service.ArchiveService;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 档案:登录用户的体检记录,点击查看体检结论;趋势分析、报告对比入口
 */
public class Archive extends BaseFragment {
	/**
	 * This view is kept for the fragment's lifetime and returned again on later onCreateView
	 * calls.
	 */
	private View mView;
	private AutoListView mListView;
	private TextView mTvLogin;
	/**
	 * The adapter shows this list itself, so it is changed in place and never reassigned.
	 */
	private final List<MArchive> mList = new ArrayList<MArchive>();
	private ArchiveAdapter mAdapter;
	private ArchiveService mService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup and listener binding run only on the first inflation, so they are never bound
		// twice.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_first, null);
			initView();
			onCreateTitleBar();
			initEvents();
		}
		return mView;
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) mView.findViewById(R.id.lv_first_archive);
		mTvLogin = (TextView) mView.findViewById(R.id.tv_login);
		mAdapter = new ArchiveAdapter(getActivity(), mList, mListView, 0);
		// Only pull-to-refresh is enabled; there is no load-more paging.
		mListView.setLoadEnable(false);
		mListView.setAdapter(mAdapter);
		mService = new ArchiveService();
	}

	@Override
	protected void onCreateTitleBar() {
	}

	@Override
	protected void initEvents() {
		mTvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Login.class));
			}
		});
		mView.findViewById(R.id.ll_trend).setOnClickListener(new View.OnClickListener() {  //趋势分析
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ReportAnalysisList.class));
			}
		});
		mView.findViewById(R.id.ll_compare).setOnClickListener(new View.OnClickListener() {  //报告对比
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ReportCompare.class));
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //体检结论
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MArchive archive = (MArchive) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), Conclution.class);
				// The boxed idRow is unboxed here, so a null value would throw.
				intent.putExtra("idRow", archive.idRow.intValue());
				intent.putExtra("hospitalCode", archive.hospitalCode);
				startActivity(intent);
			}
		});
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
			}
		});
	}

	private void getData() {
		// The listener is set anew on each fetch before the request starts, so the result goes to
		// this handler.
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				// Both outcomes end the refresh indicator.
				mListView.onRefreshComplete();
				mList.clear();
				// The result object is cast to a list of MArchive without a check.
				mList.addAll((List<MArchive>) resultList);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				mListView.onRefreshComplete();
				// This service error string means no user is logged in, so the login prompt is
				// shown instead of a toast.
				if ("unLogin".equals(error)) {
					mTvLogin.setVisibility(View.VISIBLE);
				} else {
					showShortToast(error);
				}
			}
		});
		mService.getArchiveList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The kept view is detached from its old parent so it can be returned and attached again
		// by the next onCreateView.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 未登录时显示登录提示,登录后每次回到本页刷新档案
		boolean login = Consts.userId != null || UserService.replace();
		// The login state comes from Consts.userId, or from UserService.replace() returning true
		// when no id is set.
		mTvLogin.setVisibility(login ? View.GONE : View.VISIBLE);
		if (login) {
			getData();
		} else {
			// Logged out, the list is emptied so an earlier user's records are not left on screen.
			mList.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
}
