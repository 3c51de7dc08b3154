/*
 * Shows a read-only summary of a physical-exam booking that arrives in the Intent's "bundle"
 * extra, recomputes the payable price, and submits the booking. initView copies each bundle value
 * into a field and onto its TextView, creates the AppointmentService and registers a receiver for
 * the "appointmentClose" broadcast. The submit listener in initEvents sends those fields through
 * addAppointment and, on success, forwards the returned order data to AppointOrder. The broadcast,
 * the title bar's left button and the back button each just finish the screen, and onDestroy
 * unregisters the receiver registered in initView.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.ArithmeticUtil;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 客户-体检预约-提交订单
 */
public class MedicalAppointConfirm extends BaseActivity {
	// 预约
	private Button mBtnSubmit;
	// 返回
	private Button mBtnBack;
	// 体检机构
	private TextView mTvHospital;
	// 套餐
	private TextView mTvPackageName;
	// 总价
	private TextView mTvTotalPrice;
	// 实价
	private TextView mTvRealPrice;
	// 名字
	private TextView mTvName;
	// 身份证
	private TextView mTvIdCard;
	// 手机
	private TextView mTvMobile;
	// 日期
	private TextView mTvDate;
	// 婚否(含离异)
	private TextView mTvMarry;
	// 孕否
	private TextView mTvPrement;
	// 优惠
	private TextView mTvDeletePrice;
	// 淘汰指数excel id
	private String mCulledId;
	// 淘汰指数excel value
	private String mCulledExcel;
	// excelId
	private String mAnswerId;
	// 附加题excelId
	private String mAddedId;
	// 附加项总价格
	private double mAddedPrice;
	// 性别
	private String mSex;
	// 套餐Id
	private String mPackageId;
	// 套餐名
	private String mPackageName;
	// 日期
	private String mDate;
	// 身份证
	private String mIdCard;
	// 手机
	private String mMobile;
	// 名字
	private String mName;
	// 总价
	private double mTotalPrice;
	// 优惠
	private double mDeletePrice;
	// 实价
	private double mRealPrice;
	// 是否已婚
	private boolean mIsMarried;
	// 是否怀孕
	private boolean mIsPregment;
	// 提交用的日期
	private String mDateReal;
	// 体检机构实时地址
	private String mHospitalAddr;
	// 体检机构地址id
	private String mHospitalId;
	// 就诊卡号
	private String mPatientCard;
	private LinearLayout mLlPatientCard;
	private TextView mTvPatientCard;
	// 附加项价格
	private LinearLayout mLlAddedPrice;
	// 显示附加项价格
	private TextView mTvAddedPrice;
	// 是否怀孕
	private boolean mIsHuaiyun;
	private TextView mTvHuaiyun;
	// 是否要DNA检测
	private boolean mIsDna;
	private TextView mTvDna;
	// 基因检测id
	private int mGeneId;
	// 是否需要安排医生陪同进行器械检查
	private boolean mIsEquipment;
	private TextView mTvEquipment;
	private AppointmentService mService;
	private String mHCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_medical_appoint_confirm);
		// initView must run before initEvents, because the listeners use mBtnSubmit, mBtnBack and
		// mService, which initView assigns.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	protected void initView() {
		mTvPackageName = (TextView) findViewById(R.id.tv_package_name);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvIdCard = (TextView) findViewById(R.id.tv_id_card);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvMarry = (TextView) findViewById(R.id.tv_marry);
		mTvPrement = (TextView) findViewById(R.id.tv_prement);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		mTvRealPrice = (TextView) findViewById(R.id.tv_real_price);
		mTvDeletePrice = (TextView) findViewById(R.id.tv_delete_price);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		mTvAddedPrice = (TextView) findViewById(R.id.tv_add_price);
		mLlAddedPrice = (LinearLayout) findViewById(R.id.ll_add_price);
		// 就诊卡号
		mLlPatientCard = (LinearLayout) findViewById(R.id.ll_patient_card);
		mTvPatientCard = (TextView) findViewById(R.id.tv_patient_card);
		// 是否怀孕
		mTvHuaiyun = (TextView) findViewById(R.id.tv_huaiyun);
		// 是否需要医生陪同
		mTvEquipment = (TextView) findViewById(R.id.tv_equipment);
		// 是否需要基因检测
		mTvDna = (TextView) findViewById(R.id.tv_dna);

		// The launching Intent must carry this bundle; if it is missing, getBundleExtra gives null
		// and the next line throws.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		mPackageName = bundle.getString("packageName");
		mDateReal = bundle.getString("dateReal");

		mSex = bundle.getString("sex");

		// Package name and sex are joined for display, for example "A" and "男" become "A(男)"; the
		// same text is forwarded to AppointOrder on success.
		mTvPackageName.setText(mPackageName + "(" + mSex + ")");

		mPatientCard = bundle.getString("patientCard");
		// The patient-card row appears only for a non-null, non-empty card number and is hidden
		// otherwise.
		if (mPatientCard != null && !"".equals(mPatientCard)) {
			mLlPatientCard.setVisibility(View.VISIBLE);
			mTvPatientCard.setText(mPatientCard);
		} else {
			mLlPatientCard.setVisibility(View.GONE);
		}
		// 附加项给显示一下
		mAddedPrice = bundle.getDouble("addPrice");
		// A missing "addPrice" key reads as 0.0, so the added-items row is left as the layout
		// defines it.
		if (mAddedPrice > 0) {
			mLlAddedPrice.setVisibility(View.VISIBLE);
			mTvAddedPrice.setText(String.valueOf(mAddedPrice) + "元");
		}
		mName = bundle.getString("name");
		mTvName.setText(mName);

		mIdCard = bundle.getString("idCard");
		mTvIdCard.setText(mIdCard);

		mMobile = bundle.getString("mobile");
		mTvMobile.setText(mMobile);

		mDate = bundle.getString("date");
		mTvDate.setText(mDate);

		// Missing boolean keys read as false, so the screen then shows 未婚, 否 or 不检测.
		mIsMarried = bundle.getBoolean("isMarried");
		mTvMarry.setText(mIsMarried ? "已婚(含离异)" : "未婚");
		mIsPregment = bundle.getBoolean("isPregment");
		mTvPrement.setText(mIsPregment ? "是" : "否");
		// 是否怀孕
		mIsHuaiyun = bundle.getBoolean("isHuaiyun");
		mTvHuaiyun.setText(mIsHuaiyun ? "是" : "否");
		// 是否需要陪同
		mIsEquipment = bundle.getBoolean("isEquipment");
		mTvEquipment.setText(mIsEquipment ? "是" : "否");
		// 是否需要基因检测
		mIsDna = bundle.getBoolean("isGene");
		mTvDna.setText(mIsDna ? "检测" : "不检测");

		// Missing price keys read as 0.0; String.valueOf prints doubles with at least one decimal,
		// so 500 is shown as "500.0元".
		mTotalPrice = bundle.getDouble("totalPrice");
		mTvTotalPrice.setText(String.valueOf(mTotalPrice) + "元");
		mRealPrice = bundle.getDouble("realPrice");
		mDeletePrice = bundle.getDouble("deletePrice");
		mTvDeletePrice.setText(String.valueOf(mDeletePrice) + "元");

		// 淘汰指数id
		mCulledId = bundle.getString("culledId");
		mCulledExcel = bundle.getString("culledExcel");
		mPackageId = bundle.getString("packageId");
		// 问答excelId
		mAnswerId = bundle.getString("answerId");
		// 附加题excel id
		mAddedId = bundle.getString("addedId");
		// 体检机构 实时地址
		mHospitalAddr = bundle.getString("hospitalAddr");
		// 体检基因id
		mGeneId = bundle.getInt("geneId");
		mTvHospital.setText(mHospitalAddr);

		mHospitalId = bundle.getString("hospitalId");
		mHCode = bundle.getString("hCode");
		mService = new AppointmentService();

		// 实价按 总价 - 优惠 + 附加项 重新计算
		double d = ArithmeticUtil.add(ArithmeticUtil.sub(mTotalPrice, mDeletePrice), mAddedPrice);
		// Worked example: a total of 500, a discount of 50 and added items of 30.126 give 480.126,
		// which becomes 480.13 after rounding to two places.
		d = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 注意：舍入模式使用ROUND_HALF_UP
		// The recomputed value replaces the bundled "realPrice" whenever they differ, so the price
		// shown and submitted is always total − discount + added items, rounded.
		if (mRealPrice != d) {
			mRealPrice = d;
		}
		mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");
		// Registered here and unregistered in onDestroy, so initView must run exactly once per
		// instance.
		IntentFilter filter = new IntentFilter("appointmentClose");
		registerReceiver(receiver, filter);
	}

	protected void onCreateTitleBar() {
		TopBar topbar = (TopBar) findViewById(R.id.titlebar);
		topbar.setClickListener(new TopBar.ButtonClickListener() {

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
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The blocking dialog prevents a second tap from sending a duplicate booking; both
				// callbacks close it.
				showUnClickableProcessDialog(MedicalAppointConfirm.this);
				// The price is sent as text, for example "480.13". String.valueOf on a null
				// package id sends the text "null".
				mService.addAppointment(mCulledId, mCulledExcel, mDateReal, mIdCard, mMobile, String.valueOf(mPackageId),
						mName, String.valueOf(mRealPrice), mIsPregment, false, mAnswerId, mAnswerId, mAddedId,
						mIsMarried, mPatientCard, mIsDna, mGeneId, mIsEquipment, mIsHuaiyun, mHCode, mHospitalId,
						new OnResultListener() {

							@Override
							public void onSuccess(Object result) {
								closeProcessDialog();
								// The result is expected to be a Map. "message" and "orderNumber"
								// are cast to String, while the other values go through
								// String.valueOf, so numbers become text and absent keys become
								// "null".
								Map<String, Object> map = (Map<String, Object>) result;
								Intent intent = new Intent(MedicalAppointConfirm.this, AppointOrder.class);
								intent.putExtra("message", (String) map.get("message"));
								intent.putExtra("orderNumber", (String) map.get("orderNumber"));
								intent.putExtra("realCost", String.valueOf(map.get("realCost")));
								intent.putExtra("orderTime", String.valueOf(map.get("orderTime")));
								intent.putExtra("appointmentId", (Integer) map.get("appointmentId"));
								intent.putExtra("orderInfo", String.valueOf(map.get("orderInfo")));
								intent.putExtra("packageName", mPackageName + "(" + mSex + ")");
								startActivity(intent);
								showShortToast("提交成功，请支付");
							}

							@Override
							public void onError(String result) {
								closeProcessDialog();
								// The toast appears only when handleUnLogin returns false for this
								// error text.
								if (!LoginUnuseHandle.handleUnLogin(MedicalAppointConfirm.this, result)) {
									showShortToast(result);
								}
							}

						});
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Any "appointmentClose" broadcast finishes this screen, whatever its extras.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
