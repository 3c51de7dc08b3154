/*
 * Loads one doctor's profile, fills the detail screen and lets the user start a consultation with
 * that doctor. initView fetches the doctor through HealthyService using the "idStr" and "type"
 * extras, keeps the result in mDoctor and draws it with show. The consult button stays disabled
 * until that fetch succeeds, because its click handler reads mDoctor. A receiver for the
 * "closeActivity" broadcast is registered in initView and unregistered in onDestroy, and it
 * finishes this screen.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.adapter.ConsultDoctorAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MDoctor;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 医生详情(extras idStr、type),可向该医生发起咨询
 */
public class ConsultDoctorDetail extends BaseActivity {
	private MDoctor mDoctor;
	private Button mBtnConsult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_doctor_detail);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mBtnConsult = (Button) findViewById(R.id.btn_consult);
		// Disabled so that a tap cannot reach the click handler while mDoctor is still null. Only
		// onSuccess enables it, so after a failed load it stays off.
		mBtnConsult.setEnabled(false);
		registerReceiver(receiver, new IntentFilter("closeActivity"));
		showUnClickableProcessDialog(this);
		// A missing "type" extra falls back to 2, while "idStr" is passed through as it is.
		new HealthyService().getDoctorInfo(getIntent().getStringExtra("idStr"), getIntent().getIntExtra("type", 2),
				new OnResultListener() {
					@Override
					public void onSuccess(Object data) {
						closeProcessDialog();
						mDoctor = (MDoctor) data;
						show(mDoctor);
						mBtnConsult.setEnabled(true);
					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						if (!LoginUnuseHandle.handleUnLogin(ConsultDoctorDetail.this, error)) {
							showShortToast(error);
						}
					}
				});
	}

	private void show(MDoctor d) {
		ImageLoader.getInstance().displayImage(d.icon, (ImageView) findViewById(R.id.iv_thumb),
				ConsultDoctorAdapter.options);
		setText(R.id.tv_name, d.realname);
		setText(R.id.tv_expertLevel, d.expertLevel);
		setText(R.id.tv_depart, d.depart + "  " + d.position);
		// For example, a consultFee of 30 is shown as "咨询费 ￥30".
		setText(R.id.tv_consultfee, "咨询费 ￥" + d.consultFee);
		// An online doctor with waitNum 2 shows "在线，2人正在等待". Any other online value shows "离线".
		setText(R.id.tv_waiting_num, d.online == MDoctor.ONLINE ? "在线，" + d.waitNum + "人正在等待" : "离线");
		setText(R.id.tv_skilled, d.skilled);
		setText(R.id.tv_intro, d.intro);
		setText(R.id.tv_academic, d.academic);
		setText(R.id.tv_achievements, d.searchAchievements);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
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
		mBtnConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When UserService.replace() returns false, the Login screen opens and no
				// consultation is started.
				if (!UserService.replace()) {
					startActivity(new Intent(ConsultDoctorDetail.this, Login.class));
					return;
				}
				Intent intent = new Intent(ConsultDoctorDetail.this, AskBegin.class);
				intent.putExtra("doctorId", mDoctor.id);
				intent.putExtra("doctorName", mDoctor.realname);
				// The doctor type is sent as a String extra, so type 1 becomes "1".
				intent.putExtra("typeDoctor", String.valueOf(mDoctor.type));
				startActivity(intent);
			}
		});
	}

	/** 咨询提交后关闭 **/
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView. The progress dialog is also closed
		// here in case the screen ends while the fetch is still showing it.
		unregisterReceiver(receiver);
		closeProcessDialog();
		super.onDestroy();
	}
}
