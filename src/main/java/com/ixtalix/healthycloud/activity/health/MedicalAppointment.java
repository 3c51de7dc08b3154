/*
 * Lists the exam packages of one examination hospital and lets the user switch hospital or open a
 * package's detail. The hospital id, code and address arrive as Intent extras. initData sends the
 * id and code to AppointmentService.getMedicalList and replaces the list contents with the result;
 * it runs on create, on pull-to-refresh and after each popup pick. getHospital loads hospitals
 * into a dropdown, and a choice there overwrites mHospitalId before reloading. An
 * "appointmentClose" broadcast finishes the screen, and onDestroy unregisters its receiver.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.activity.personal.ReservationList;
import com.ixtalix.healthycloud.adapter.AppointmentAdapter;
import com.ixtalix.healthycloud.adapter.MySimpleAdapter;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.BasePopupWindow;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MAppointment;
import com.ixtalix.healthycloud.model.MDoctor;
import com.ixtalix.healthycloud.model.MSimpleModel;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户-体检预约
 */
public class MedicalAppointment extends BaseActivity {
	private AutoListView mListView;
	/**
	 * The adapter holds this same list instance, so loads clear and refill it in place rather than
	 * assigning a new list.
	 */
	private List<MAppointment> mList;
	private AppointmentAdapter mAdapter;
	private AppointmentService mService;
	// 体检机构名称
	private TextView mTvHospital;
	// 体检类型id -性别
	private String mTypeId;
	// 体检地址id
	private String mHospitalId;
	// 体检机构编号
	private String mHospitalCode;
	// 体检机构实时地址
	private String mHospitalAddr;
	private RelativeLayout mRlHospital;

	/**
	 * These tell showPop which field a picked row writes: TYPE_SEX sets mTypeId and TYPE_HOSPITAL
	 * sets the hospital name and id.
	 */
	public static final int TYPE_SEX = 1;
	public static final int TYPE_HOSPITAL = 2;

	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_healthy_medical_appoint);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		// The first load starts behind a blocking dialog, which either initData callback closes.
		showUnClickableProcessDialog(this);
		initData();
		IntentFilter filter = new IntentFilter("appointmentClose");
		registerReceiver(receiver, filter);
	}

	protected void initView() {
		mRlHospital = (RelativeLayout) findViewById(R.id.rl_hospital);
		mService = new AppointmentService();
		mListView = (AutoListView) findViewById(R.id.list_view);
		mList = new ArrayList<MAppointment>();
		mAdapter = new AppointmentAdapter(this.getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		// These extras may be null; they are used and forwarded to the detail screen unchanged.
		mHospitalId = getIntent().getStringExtra("hospitalId");
		mHospitalCode = getIntent().getStringExtra("hospitalCode");
		mHospitalAddr = getIntent().getStringExtra("hospitalAddr");

		findViewById(R.id.rl_ask).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MedicalAppointment.this, ConsultTeamDoctorList.class);
				//读取体检医院，现先行指定
				i.putExtra("hospitalId", Consts.hospitalId);
				i.putExtra("typeDoctor", String.valueOf(MDoctor.TYPE_TEAM));
				i.putExtra("type", 1);
				startActivityForResult(i, 1);
			}
		});
	}

	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				// Because of short-circuiting, UserService.replace() is called only when
				// Consts.userId is null; if it also returns false, the user is sent to Login
				// instead of the reservation list.
				if (Consts.userId != null || UserService.replace()) {
					Intent intent = new Intent(MedicalAppointment.this, ReservationList.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MedicalAppointment.this, Login.class);
					startActivity(intent);
				}
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	/**
	 * 获取体检地址
	 */
	private void getHospital() {
		showUnClickableProcessDialog(this);
		mService.getExamAddr(new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object o) {
				closeProcessDialog();
				// The hospitals are passed untyped to MySimpleAdapter, which renders them into the
				// popup rows.
				List<Object> list = (List<Object>) o;
				showPop(list, TYPE_HOSPITAL);
			}

			@Override
			public void onError(String o) {
				closeProcessDialog();
				showShortToast(o);
				return;
			}
		});
	}

	/**
	 * The popup is inflated, sized to full width and content height, shown below the hospital row,
	 * and dismissed once a row with an id is picked.
	 */
	private void showPop(List<Object> list, final int type) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_view_simple, null);
		final BasePopupWindow popwindow = new BasePopupWindow(MedicalAppointment.this, view);
		ListView listView = (ListView) view.findViewById(R.id.pop_view);
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(lp);
		MySimpleAdapter adapter = new MySimpleAdapter(this.getApplicationContext(), list);
		listView.setAdapter(adapter);
		popwindow.showAsDropDown(mRlHospital);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				// Rows that have no item_id view are ignored, and the popup stays open.
				if (tvId != null) {
					String idStr = tvId.getText().toString();
					TextView tvName = (TextView) view.findViewById(R.id.item_name);
					String nameStr = tvName.getText().toString();
					if (type == TYPE_HOSPITAL) {
						mTvHospital.setText(nameStr);
						// Only the id and displayed name change; mHospitalCode and mHospitalAddr
						// keep their Intent values and are still forwarded to the detail screen.
						mHospitalId = idStr;
					} else {
						mTypeId = idStr;
					}
					popwindow.dismiss();
					showUnClickableProcessDialog(MedicalAppointment.this);
					// The list is reloaded with the new selection behind a blocking dialog.
					initData();
				}
			}
		});
	}

	/**
	 * 固定好性别男女
	 */
	private void getSex() {
		// The two sex choices are built locally with ids 1 and 2 instead of being fetched from the
		// server.
		List<Object> list = new ArrayList<Object>();
		MSimpleModel male = new MSimpleModel();
		male.id = 1;
		male.name = "男";
		list.add(male);
		MSimpleModel female = new MSimpleModel();
		female.id = 2;
		female.name = "女";
		list.add(female);
		showPop(list, TYPE_SEX);
	}

	protected void initEvents() {

		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads without the blocking dialog; closeProcessDialog in the
				// callbacks still runs.
				initData();
			}
		});
		mRlHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHospital();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Package data is read back from the row's item_id, item_type, item_addrId and
				// item_name views; rows without item_id do nothing.
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				if (tvId != null) {
					TextView tvSex = (TextView) view.findViewById(R.id.item_type);
					TextView tvAddrId = (TextView) view.findViewById(R.id.item_addrId);
					TextView tvName = (TextView) view.findViewById(R.id.item_name);
					String idStr = tvId.getText().toString();
					String addrId = tvAddrId.getText().toString();
					String name = tvName.getText().toString();
					Intent intent = new Intent(MedicalAppointment.this, MedicalAppointmentDetail.class);
					intent.putExtra("detailId", idStr);
					intent.putExtra("sex", tvSex.getText().toString());
					intent.putExtra("addrId", addrId);
					intent.putExtra("name", name);
					// The current hospital selection travels with the package so the detail screen
					// can book against it.
					intent.putExtra("hospitalId", mHospitalId);
					intent.putExtra("hospitalCode", mHospitalCode);
					intent.putExtra("hospitalAddr", mHospitalAddr);
					startActivity(intent);
				}

			}

		});
	}

	/**
	 * 获取体检套餐列表
	 */
	private void initData() {
		mService.getMedicalList(mHospitalId, mHospitalCode, new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				closeProcessDialog();
				// The old list is cleared before the new results are added, so a refresh never
				// mixes two loads.
				mList.clear();
				List<MAppointment> list = (List<MAppointment>) result;
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.setResultSize(0);
			}

			@Override
			public void onError(String result) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				mListView.setResultSize(0);
				// A failed load also empties the list, so entries from a different hospital are
				// not left on screen.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				closeProcessDialog();
				showShortToast(result);
			}
		});
	}

	/**
	 * Finishes this list when an "appointmentClose" broadcast arrives, as the confirm screen does.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
