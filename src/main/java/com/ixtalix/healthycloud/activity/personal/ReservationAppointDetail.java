/*
 * Shows the items of a booked package, grouped, in an ExpandableListView with every group opened.
 * The list extra is read as a serializable List of MAppointmentDetail, and a missing extra gives
 * an empty list. Tapping an item's link opens ActWebview with that url and a fixed notice title.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.adapter.ExtAppointDetailAdapter;
import com.ixtalix.healthycloud.adapter.IOnItemClickListener;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MAppointmentDetail;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约的套餐详情(extra list:按科室分组的项目)
 */
public class ReservationAppointDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_reservation_appoint_detail);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		// An unchecked cast; the extra must hold MAppointmentDetail items.
		List<MAppointmentDetail> list = (List<MAppointmentDetail>) getIntent().getSerializableExtra("list");
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandable_listView);
		ExtAppointDetailAdapter adapter = new ExtAppointDetailAdapter(
				list == null ? new ArrayList<MAppointmentDetail>() : list);
		adapter.setOnItemClickListener(new IOnItemClickListener() {
			@Override
			public void onItemClick(String url) {
				Intent intent = new Intent(ReservationAppointDetail.this, ActWebview.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "告知书");
				startActivity(intent);
			}
		});
		listView.setAdapter(adapter);
		// Runs after setAdapter, so getGroupCount matches the groups the view knows; every group
		// starts expanded.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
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
	}
}
