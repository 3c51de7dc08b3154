/*
 * Lists a hospital team's doctors page by page. Depending on the "chooseDoctorType" extra, a tap
 * either opens that doctor's details or reassigns an existing consultation to the tapped doctor.
 * getData advances mPage before each request, and the callback checks mPage to decide whether to
 * replace or append to mList, which ConsultDoctorAdapter draws. A failed request steps mPage back,
 * so the next attempt asks for the same page. A successful reassignment returns result code 3 and
 * closes the screen.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.adapter.ConsultDoctorAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MDoctor;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 团队医生列表(extras hospitalId、chooseDoctorType、consultId)。
 * 调整医生时点选即更换,结果码 3 交回上一页
 */
public class ConsultTeamDoctorList extends BaseActivity {
	private AutoListView mListView;
	private final List<Object> mList = new ArrayList<Object>();
	private ConsultDoctorAdapter mAdapter;
	private HealthyService mService;
	private int mHospitalId;
	/**
	 * The last page requested. It starts at 0, so the first getData asks for page 1.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_team_doctor);
		initView();
		onCreateTitleBar();
		initEvents();
		// The list is fetched once here. Later loads come only from refresh and load-more.
		getData();
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		mHospitalId = getIntent().getIntExtra("hospitalId", -1);
		mListView = (AutoListView) findViewById(R.id.listView);
		mAdapter = new ConsultDoctorAdapter(getApplicationContext(), mList);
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
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// getData increments before it requests, so setting 0 here yields page 1 and a
				// replaced list.
				mPage = 0;
				getData();
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// There is no increment here because getData itself moves to the next page, for
				// example from 2 to 3.
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The doctor id is read back from the row's tv_id text, so a row without that view
				// is ignored.
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId == null) {
					return;
				}
				// A missing "chooseDoctorType" extra counts as 0 and leads to the details screen.
				if (getIntent().getIntExtra("chooseDoctorType", 0) == ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR) {
					changeDoctor(tvId.getText().toString());
				} else {
					Intent intent = new Intent(ConsultTeamDoctorList.this, ConsultDoctorDetail.class);
					intent.putExtra("type", MDoctor.TYPE_TEAM);
					intent.putExtra("idStr", tvId.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	private void changeDoctor(String doctorId) {
		showUnClickableProcessDialog(this);
		mService.changeDoctor(getIntent().getStringExtra("consultId"), doctorId, new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				showShortToast((String) data);
				// Code 3 tells the caller that the doctor was changed. The server's message string
				// is shown as a toast first.
				setResult(3);
				finish();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(ConsultTeamDoctorList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	private void getData() {
		mPage++;
		mService.getTeamDoctorList(mHospitalId, -1, -1, -1, mPage, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// The reply is a map whose "list" entry holds this page's doctors.
				List<Object> list = (List<Object>) ((Map<String, Object>) data).get("list");
				if (mPage == 1) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.setResultSize(list.size());
			}

			@Override
			public void onError(String error) {
				// Undoes the increment made before the request. For example, a failed page 3
				// leaves mPage at 2, so load-more asks for page 3 again.
				mPage--;
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// After a failure an empty page size is reported to the list view.
				mListView.setResultSize(0);
				if (!LoginUnuseHandle.handleUnLogin(ConsultTeamDoctorList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}
}
