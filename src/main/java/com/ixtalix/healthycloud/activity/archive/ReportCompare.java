/*
 * Lets the user tick two archived reports from one hospital and opens a side-by-side comparison.
 * onCreate picks the data source. Without a logged-in user it goes straight to initData. Otherwise
 * getHospitalList(false) takes the first linked hospital, stores its code in mCurrentHospitalCode
 * and then calls initData. initData either fetches that hospital's archives or fills mList with
 * two fixed demo archives. The adapter reports how many rows are ticked, and the button stays
 * dimmed below two. The compare click reads mAdapter.mChecked index for index against mList. The
 * title text and the bottom image both reopen the hospital picker.
 */
package com.ixtalix.healthycloud.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.adapter.ArchiveAdapter;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.BasePopupWindow;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MArchive;
import com.ixtalix.healthycloud.service.ArchiveService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报告对比
 * 
 */
public class ReportCompare extends BaseActivity {
	private AutoListView mArchiveListView;
	private ArchiveAdapter mAdapter;
	private List<MArchive> mList;
	private ProgressBar mProgressBar;
	private Button mBtnCompare;
	private ArchiveService mService;
	private TextView mTitleText;
	private TopBar titleBar;
	private List<Map<String, Object>> mHospitalList;
	private LayoutInflater mInflater;
	private ImageView mIvBottom;
	/** 当前选择了 哪家 医院的档案 */
	private String mCurrentHospitalCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_archive_report_compare);
		initView();
		onCreateTitleBar();
		initEvents();
		// This is the same not-logged-in test as loginOrBindHospital: no user id and
		// UserService.replace() returning false.
		if (Consts.userId == null && !UserService.replace()) {
			// 若未登录，获取演示数据
			initData();
		} else {
			// 获取已关联的医院列表
			getHospitalList(false);
		}
		// super.onCreate runs last, after the data requests have already been started.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mList = new ArrayList<MArchive>();
		mArchiveListView = (AutoListView) findViewById(R.id.archive_list_view);
		mHospitalList = new ArrayList<Map<String, Object>>();

		// mList is only cleared and refilled, never reassigned, so this adapter always sees the
		// current rows.
		mAdapter = new ArchiveAdapter(App.getContext(), mList,
				mArchiveListView, ArchiveAdapter.REPORT_COMPARE_TYPE);
		// Paging is off; only pull-to-refresh, which reruns initData, reloads the list.
		mArchiveListView.setLoadEnable(false);
		mArchiveListView.setAdapter(mAdapter);
		mService = new ArchiveService();
		mBtnCompare = (Button) findViewById(R.id.btn_compare);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mIvBottom = (ImageView) findViewById(R.id.iv_bottom);
	}

	@Override
	protected void onCreateTitleBar() {
		// mProgressBar is looked up here, before onCreate reaches initData, which passes it to
		// startProgress and endProgress.
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				ReportCompare.this.finish();
			}
		});
		// 弹出选择医院列表
		mTitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginOrBindHospital()) {
					getHospitalList(true);
				}
			}
		});
		// 弹出选择医院列表
		mIvBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginOrBindHospital()) {
					getHospitalList(true);
				}
			}
		});
	}

	@Override
	protected void initEvents() {
		mArchiveListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData();
			}
		});
		mAdapter.setListener(new ArchiveAdapter.OnCheckedListener() {

			@Override
			public void onChecked(int checkedCount) {
				// With one ticked row the button is dimmed to alpha 100 and ignores clicks;
				// ticking a second restores alpha 255. Three or more rows also enable it, but the
				// click handler then refuses them.
				if (checkedCount < 2) {
					mBtnCompare.getBackground().setAlpha(100);
					mBtnCompare.setClickable(false);
				} else {
					mBtnCompare.getBackground().setAlpha(255);
					mBtnCompare.setClickable(true);
				}
			}
		});
		// 报告对比
		mBtnCompare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Integer> checkedReportId = new ArrayList<Integer>();
				// Each true entry in mChecked selects the archive at the same index of mList. For
				// example, ticks at positions 0 and 2 collect mList.get(0).idRow and
				// mList.get(2).idRow.
				for (int i = 0; i < mAdapter.mChecked.size(); i++) {

					boolean checked = mAdapter.mChecked.get(i);
					if (checked) {
						checkedReportId.add(mList.get(i).idRow);
					}
				}
				// Exactly two ids are required; with one or three ticked, a toast asks for two
				// reports and nothing opens.
				if (checkedReportId.size() != 2) {
					showShortToast("请选择两份报告进行对比");
				} else {
					Intent intent = new Intent(ReportCompare.this,
							ReportCompareDetail.class);
					intent.putExtra("reportId1", checkedReportId.get(0));
					intent.putExtra("reportId2", checkedReportId.get(1));
					// In demo mode this may be null, because no hospital was ever chosen.
					intent.putExtra("hospitalCode", mCurrentHospitalCode);
					ReportCompare.this.startActivity(intent);
				}

			}
		});
	}

	private void initData() {
		// Real data needs UserService.replace() to be true and authenticationFlag to be 1. Any
		// other state, including not logged in, falls through to the demo list.
		if (UserService.replace() && Consts.authenticationFlag == 1) {
			// The listener is set on the service object before the fetch below, because
			// getArchiveListByHopitalId takes no callback of its own.
			mService.setResultListener(new OnResultListener() {

				@Override
				public void onSuccess(Object resultList) {
					mList.clear();
					mList.addAll((List<MArchive>) resultList);
					// Both the load and refresh indicators are ended, whichever one started this
					// load.
					mArchiveListView.onLoadComplete();
					mArchiveListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
					endProgress(mProgressBar);
				}

				@Override
				public void onError(String error) {
					endProgress(mProgressBar);
					// 隐藏去加载的提示
					mArchiveListView.onLoadComplete();
					mArchiveListView.onRefreshComplete();
					// handleUnLogin handles the error first; the toast shows only when it returns
					// false.
					if (!LoginUnuseHandle.handleUnLogin(ReportCompare.this,
							error)) {
						showShortToast(error);
					}
				}
			});
			// 获取登录账号下的档案信息需要医院Id，不是档案Id
			startProgress(mProgressBar);
			// mCurrentHospitalCode stays null until getHospitalList or the picker sets it.
			mService.getArchiveListByHopitalId(mCurrentHospitalCode);
		} else {
			// The demo path replaces the rows at once with initDemoData and shows no progress bar.
			if (mList != null) {
				mList.clear();
				mList.addAll(initDemoData());
				mArchiveListView.onLoadComplete();
				mArchiveListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Builds two fixed archives with idRow 1 and 2, so comparing them sends report ids 1 and 2.
	 */
	public List<MArchive> initDemoData() {
		List<MArchive> la = new ArrayList<MArchive>();
		MArchive a1 = new MArchive(1, "四川xxxx医院", "2014-04-18 体检报告", null, "SCHX");
		MArchive a2 = new MArchive(2, "四川xxxx医院", "2012-12-21 体检报告", null, "CDJQ");
		la.add(a1);
		la.add(a2);
		return la;
	}

	/**
	 * 获取所关联医院列表
	 */
	private void getHospitalList(final boolean isClick) {
		// Only a tap shows the blocking dialog; closeProcessDialog below runs in both cases.
		if (isClick) {
			showUnClickableProcessDialog(this);
		}
		mService.findUserHospitals(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				if (resultList != null) {
					List<Object> list = (List<Object>) resultList;
					// Cleared before the refill so repeated picker openings do not duplicate
					// hospitals.
					mHospitalList.clear();
					if (list.isEmpty()) {
						// With no linked hospitals, a tap re-runs the login/verification redirect;
						// a background fetch calls initData with whatever code is already set.
						if (isClick) {
							loginOrBindHospital();
						} else {
							initData();
						}
					} else {
						for (int i = 0; i < list.size(); i++) {
							Hospital h = (Hospital) list.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("code", h.code);
							map.put("name", h.name);
							mHospitalList.add(map);
							// 给当前选择的医院档案编号赋值
							if (!isClick && i == 0) {
								// String.valueOf gives the code the same text form that the picker
								// later reads back from item_id.
								mCurrentHospitalCode = String.valueOf(h.code);
								mTitleText.setText(h.name + "报告对比");
								initData();
							}
						}
						// The picker appears only for a tap; a background fetch has already loaded
						// the first hospital above.
						if (isClick) {
							showHospitalPopWindow(mHospitalList);
						}
					}
				}
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/**
	 * 显示医院选择
	 */
	private void showHospitalPopWindow(List<Map<String, Object>> list) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(getApplicationContext());
		}
		View view = mInflater.inflate(R.layout.hospital_list_view, null);
		final BasePopupWindow popupWindow = new BasePopupWindow(this, view,
				R.anim.push_top_in);
		popupWindow.showAsDropDown(titleBar);
		ListView listView = (ListView) view.findViewById(R.id.pop_view);
		// The item_id column shows the hospital code, which the click handler reads back into
		// mCurrentHospitalCode.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), list,
				R.layout.list_item_hospital, new String[] { "code", "name" },
				new int[] { R.id.item_id, R.id.item_name });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				TextView tvName = (TextView) view.findViewById(R.id.item_name);
				if (tvId != null) {
					String idStr = tvId.getText().toString();
					mCurrentHospitalCode = idStr;
					String nameStr = tvName.getText().toString();
					mTitleText.setText(nameStr + "报告对比");
					// Archives for the newly chosen hospital are requested before the popup
					// closes.
					initData();
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Returns false after opening Login for a user with no id whose UserService.replace() is
	 * false, or after opening CompletePersonalInfo when authenticationFlag is 0. Otherwise it
	 * returns true.
	 */
	private boolean loginOrBindHospital() {
		boolean isLoginOrAuthen = true;
		if (Consts.userId == null && !UserService.replace()) {
			Intent intent = new Intent(ReportCompare.this, Login.class);
			startActivity(intent);
			isLoginOrAuthen = false;
		} else if (Consts.authenticationFlag == 0) {
			Intent i = new Intent(ReportCompare.this,
					CompletePersonalInfo.class);
			startActivity(i);
			isLoginOrAuthen = false;
		}
		return isLoginOrAuthen;
	}
}
