/*
 * Shows the details of one hospital. The list screen passes the hospital's id, code and distance
 * as intent extras, and getData fetches the hospital record with the id and code. The success
 * callback fills the views and stores the coordinate, the notice path and the process path. The
 * navigation, notice and process click handlers read that stored state, so they do nothing until
 * the fetch succeeds. The consult and appointment handlers instead check the id or the loaded
 * address themselves and show a reload toast when the check fails.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.common.ActNavigation;
import com.ixtalix.healthycloud.activity.health.ConsultChooseDoctorList;
import com.ixtalix.healthycloud.activity.health.MedicalAppointment;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.DensityUtil;
import com.ixtalix.healthycloud.model.MHospital;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

/**
 * 医院详细
 */
public class HospitalDetail extends BaseActivity {
	private ImageView mIvHospital;
	private TextView mTvNotice, mTvHospitalName, mTvDistance, mTvHospitalConsultCount, mTvHospitalAddress, mTvProcess;
	private WebView mWvIntro;
	private Button mBtnNavigation;
	private LinearLayout mLlConsult, mLlAppoint;

	/** main点击item时候设置的相应id */
	private String mId;
	/**
	 * Hospital code from the intent extra "hospitalCode"; it is sent with the id to the detail
	 * request and to the consult and appointment screens.
	 */
	private String mHospitalCode;
	/** 距离 */
	private String mDistance;
	/** 坐标 */
	private String mCoordinate;
	/**
	 * Relative paths from the loaded record, appended to a fixed server prefix when opened; both
	 * stay null until getData succeeds.
	 */
	private String noticeUrl, processUrl;

	private DiscoverService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_hospital_detail);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mTvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
		mTvHospitalAddress = (TextView) findViewById(R.id.tv_hospital_address);
		mTvDistance = (TextView) findViewById(R.id.tv_distance);
		mTvHospitalConsultCount = (TextView) findViewById(R.id.tv_hospital_consult_count);
		mWvIntro = (WebView) findViewById(R.id.tv_intro);

		mIvHospital = (ImageView) findViewById(R.id.iv_hospital);
		mBtnNavigation = (Button) findViewById(R.id.btn_navigation);
		mTvNotice = (TextView) findViewById(R.id.tv_notice);
		mTvProcess = (TextView) findViewById(R.id.tv_process);
		mLlConsult = (LinearLayout) findViewById(R.id.ll_hospital_consult);
		mLlAppoint = (LinearLayout) findViewById(R.id.ll_appoint);

		WebSettings ws = mWvIntro.getSettings();
		// JavaScript is switched on for the intro WebView, which renders HTML markup taken from
		// the hospital record.
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		Intent intent = getIntent();
		mId = intent.getStringExtra("idStr");
		mHospitalCode = intent.getStringExtra("hospitalCode");
		mDistance = intent.getStringExtra("distance");

		// Screen size is measured only when WIDTH is still 0, so it is set once and then reused.
		if (DensityUtil.WIDTH == 0) {
			DensityUtil.setScreenSize(this);
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {}

			@Override
			public void leftButtonOnClick() {
				// Going back hands RESULT_OK with an empty intent to the calling screen.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// 点击"地图导航"按钮时
		mBtnNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coordinate string is split on a comma into two numbers. A value without a
				// comma, or with a part that does not parse as a double, throws; the catch prints
				// it and no navigation screen opens.
				if (mCoordinate != null) {
					try {
						String[] ds = mCoordinate.split(",");
						double latitude = Double.valueOf(ds[0]);
						double longitude = Double.valueOf(ds[1]);
						Intent intent = new Intent(HospitalDetail.this, ActNavigation.class);
						intent.putExtra("desLatitude", longitude);
						intent.putExtra("desLongitude", latitude);
						intent.putExtra("desName", "地图导航");
						startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		});
		// 点击"注意事项"按钮时
		mTvNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noticeUrl != null) {
					String url = "http://203.0.113.10:8084" + noticeUrl;
					Intent i = new Intent(HospitalDetail.this, ActWebview.class);
					i.putExtra("title", "注意事项");
					i.putExtra("url", url);
					startActivity(i);
				}
			}
		});

		//点击“就诊流程”按钮时
		mTvProcess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (processUrl != null) {
					String url = "http://203.0.113.10:8084" + processUrl;
					Intent i = new Intent(HospitalDetail.this, ProcessList.class);
					i.putExtra("url", url);
					startActivity(i);
				}
			}
		});

		mLlConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HospitalDetail.this, ConsultChooseDoctorList.class);
				try {
					// Integer.valueOf throws for a null or non-numeric id, and the catch turns
					// that into a reload toast instead of opening the consult list.
					int id = Integer.valueOf(mId);
					i.putExtra("hospitalId", id);
					i.putExtra("hCode", mHospitalCode);
					i.putExtra("hospitalName", mTvHospitalName.getText().toString());
					startActivity(i);
				} catch (Exception ex) {
					ex.printStackTrace();
					showShortToast("加载失败，请重新加载");
				}

			}
		});

		mLlAppoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty address is read as "detail not loaded yet", because only the success
				// callback fills this view.
				String addr = mTvHospitalAddress.getText().toString();
					if(TextUtils.isEmpty(addr)){
						showShortToast("加载失败，请重新加载");
					}else{
						Intent i = new Intent(HospitalDetail.this, MedicalAppointment.class);
						// Unlike the consult action, which passes the id as an int, this action
						// passes the id as the original string.
						i.putExtra("hospitalId", mId);
						i.putExtra("hospitalCode", mHospitalCode);
						i.putExtra("hospitalAddr", addr);
						startActivity(i);
					}
			}
		});
	}

	/**
	 * 数据获取
	 */
	private void getData() {
		// A progress dialog that blocks input stays up until either callback closes it.
		showUnClickableProcessDialog(this);
		mService.getHospitalDetail(mId, mHospitalCode, new OnResultListener() {
			@Override
			public void onSuccess(Object obj) {
				closeProcessDialog();
				// The result is cast to MHospital and its fields fill the views. The distance
				// shown comes from the intent, not the record. The coordinate and both page paths
				// are kept for the click handlers.
				MHospital hospital = (MHospital) obj;
				// 每个医院的详情
				mWvIntro.loadDataWithBaseURL("about:blank", hospital.intro,"text/html", "utf-8", null);
				
				// 在线人数
				mTvHospitalConsultCount.setText(hospital.onlineDoctor);
				// 距离
				mTvDistance.setText(mDistance);
				// 详细地址
				mTvHospitalAddress.setText(hospital.address);
				// 标题
				mTvHospitalName.setText(hospital.name);
				// 保存医院坐标
				mCoordinate = hospital.coordinate;
				// 医院图片
				ImageManager.load(hospital.picPath, mIvHospital);
				// 注意事项
				noticeUrl = hospital.notice;
				// 就诊流程
				processUrl = hospital.process;
			}

			@Override
			public void onError(String msg) {
				closeProcessDialog();
				showShortToast(msg);
			}
		});
	}

}
