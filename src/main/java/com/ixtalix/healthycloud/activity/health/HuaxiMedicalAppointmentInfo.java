/*
 * Collects the details for booking one exam package and keeps its price in step with what the
 * person can and cannot be examined for. initView reads the package, its detail items and prices
 * from the launching intent, and getPreMensList sorts every item into the condition lists it
 * belongs to. The radio groups and the ID-card field then move those lists in and out of mList,
 * the excluded list the adapter shows, through addList and deleteList; onResume reconciles
 * user-deleted items and selected add-on items. Each change recomputes the real price as total
 * minus deductions plus additions, rounded to two places. The date and questionnaire screens
 * return their results through onActivityResult; submit validates the form and hands everything to
 * the confirm screen.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.discover.QuestionSuccess;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.health.calendar.CalcendarCheckedActivity;
import com.ixtalix.healthycloud.adapter.AppointItemAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.NoScrollListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.ArithmeticUtil;
import com.ixtalix.healthycloud.commontools.utils.DateUtil;
import com.ixtalix.healthycloud.commontools.utils.IdcardValidator;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;
import com.ixtalix.healthycloud.model.MAppointmentDetail;
import com.ixtalix.healthycloud.service.AppointmentService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约信息填写
 */
public class HuaxiMedicalAppointmentInfo extends BaseActivity {

	private TextView mTvDate;
	private View mViewPatient, mViewDna;
	/**
	 * Raw date from the calendar screen, in the form yyyy-MM-dd; mTvDate shows it with the weekday
	 * appended, and submit sends both.
	 */
	private String mDate;
	private NoScrollListView mListView;
	private AppointItemAdapter<MAppointentDetailItem> mAdapter;
	/**
	 * Items this person cannot be examined for. The adapter is built on this same list instance,
	 * so its contents change in place and notifyData only has to tell the adapter.
	 */
	private List<MAppointentDetailItem> mList;
	/**
	 * Items whose age range excludes the age read from the ID card; rebuilt each time the ID field
	 * loses focus.
	 */
	private List<MAppointentDetailItem> mAgeList;
	private TextView mTvIdcard, mTvSex, mTvName, mTvMobile, mTvDeletePrice,
			mTvRealPrice, mTvTotalPrice, mTvTip, mTvTip2, mTvMarryTip,
			mTvPatient, mTvGenePrice, mTvAddPrice, mTvTotalAddPrice,
			mTvspDelete, mTvPregnancy;
	private Button mBtnSubmit;
	private LinearLayout mLlDate, mLlMenstrual, mLlDelete, mLlQuestions,
			mLlPatientCard, mLlDna;
	private RadioGroup mRgPregnancy, mRgMarried, mRgEquipment, mRgDna,
			mRgHuaiyun;
	/**
	 * mDeletePrice sums the prices of items in mList and mDeletedList, mSpecialDeletePrice only
	 * those the user deleted, and mAddPrice the selected add-on items plus the gene price while
	 * the DNA option is checked.
	 */
	private double mTotalPrice = 0, mRealPrice = 0, mAddPrice = 0,
			mDeletePrice = 0, mGenePrice = 0, mSpecialDeletePrice = 0;
	/**
	 * isMarried starts true, so marriage-related items stay in the package until the unmarried
	 * option is chosen; the other flags start false.
	 */
	private boolean isMarried = true, isAnswer, isDna, isPregment,
			isHuaiyun, isEquipment,isMensure;
	// 传递参数
	private String mDetailId, mAddrId, mSex, mHospitalAddr,mHospitalId, mAnswerId,
			mPackageName,mHospitalCode;
	/**
	 * isNeedPatientCard and mGeneUsable are 0 or non-zero switches read from the intent; 0 hides
	 * the patient-card row or the DNA row.
	 */
	private int mPackageId, isNeedPatientCard, mGeneId, mGeneUsable;
	private List<MAppointmentDetail> mDetailList;
	private List<MAppointentDetailItem> mPregnancyList, mMenstrualList,
			mMarriedList, mEuipmentList, mHuaiyunList;
	/**
	 * Public static, so these lists outlive this instance and can be reached from other classes;
	 * initView replaces both with new empty lists on every start.
	 */
	public static List<MAppointentDetailItem> mCanDeleteItemList,
			mCanAddedItemList;
	/**
	 * Optional items the user unselected in mCanDeleteItemList; they are charged to both deduction
	 * totals and sent with the culled IDs.
	 */
	private List<MAppointentDetailItem> mDeletedList;
	private List<MAppointentDetailItem> mMarriedDeleteList;

	private AppointmentService mService;
	/**
	 * Finishes this screen on any broadcast with the appointmentClose action; registered in
	 * initView and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, and initView must run before
		// onCreateTitleBar and initEvents, because both use fields it fills, such as mSex,
		// mTvIdcard and mBtnSubmit.
		setContentView(R.layout.activity_healthy_appoint_info_huaxi);
		super.onCreate(savedInstanceState);

		initView();
		onCreateTitleBar();
		initEvents();

	}

	@Override
	protected void initView() {
		mTvPregnancy = (TextView) findViewById(R.id.tv_pregnancy);
		mService = new AppointmentService();
		mRgPregnancy = (RadioGroup) findViewById(R.id.rg_pregnancy);
		mList = new ArrayList<MAppointentDetailItem>();
		mPregnancyList = new ArrayList<MAppointentDetailItem>();
		mMenstrualList = new ArrayList<MAppointentDetailItem>();
		mCanDeleteItemList = new ArrayList<MAppointentDetailItem>();
		mCanAddedItemList = new ArrayList<MAppointentDetailItem>();
		mDeletedList = new ArrayList<MAppointentDetailItem>();
		mMarriedList = new ArrayList<MAppointentDetailItem>();
		mMarriedDeleteList = new ArrayList<MAppointentDetailItem>();
		mEuipmentList = new ArrayList<MAppointentDetailItem>();
		mHuaiyunList = new ArrayList<MAppointentDetailItem>();
		mAgeList = new ArrayList<MAppointentDetailItem>();
		mTvTip = (TextView) findViewById(R.id.tv_tip);
		mTvTip2 = (TextView) findViewById(R.id.tv_tip2);
		mTvMarryTip = (TextView) findViewById(R.id.tv_marry_tip);
		mTvRealPrice = (TextView) findViewById(R.id.tv_real_price);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		mTvDeletePrice = (TextView) findViewById(R.id.tv_delete_price);
		mLlDate = (LinearLayout) findViewById(R.id.ll_date);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvIdcard = (TextView) findViewById(R.id.tv_id_card);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);
		mLlMenstrual = (LinearLayout) findViewById(R.id.ll_menstrual);
		mLlDelete = (LinearLayout) findViewById(R.id.ll_delete);
		mTvAddPrice = (TextView) findViewById(R.id.tv_sp_add_price);
		mTvTotalAddPrice = (TextView) findViewById(R.id.tv_add_price);
		mRgMarried = (RadioGroup) findViewById(R.id.rg_married);
		mLlPatientCard = (LinearLayout) findViewById(R.id.ll_patient_card);
		mTvPatient = (TextView) findViewById(R.id.tv_patient_card);
		mViewPatient = findViewById(R.id.view_patient);
		mViewDna = findViewById(R.id.view_dna);
		mLlDna = (LinearLayout) findViewById(R.id.ll_dna);
		mTvGenePrice = (TextView) findViewById(R.id.tv_gene_price);
		// The adapter holds mList itself, so every add or remove made on mList shows up after
		// notifyDataSetChanged.
		mAdapter = new AppointItemAdapter<MAppointentDetailItem>(mList);
		mListView = (NoScrollListView) findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mTvSex = (TextView) findViewById(R.id.tv_sex);
		mRgEquipment = (RadioGroup) findViewById(R.id.rg_equipment);
		mRgHuaiyun = (RadioGroup) findViewById(R.id.rg_huaiyun);
		mRgDna = (RadioGroup) findViewById(R.id.rg_dna);
		// 接收传递的参数
		Intent intent = getIntent();
		@SuppressWarnings("unchecked")
		List<MAppointmentDetail> detailList = (List<MAppointmentDetail>) intent
				.getSerializableExtra("detailList");
		mDetailList = detailList;
		
		// Missing extras fall back to 0.00 for prices, -1 for packageId and geneId, and 0 for the
		// patient-card and gene switches.
		mTotalPrice = intent.getDoubleExtra("price", 0.00);
		mDetailId = intent.getStringExtra("detailId");
		mSex = intent.getStringExtra("sex");
		mPackageId = intent.getIntExtra("packageId", -1);
		mAddrId = intent.getStringExtra("addrId");
		mPackageName = intent.getStringExtra("packageName");
		mHospitalAddr = intent.getStringExtra("hospitalAddr");
		isNeedPatientCard = intent.getIntExtra("isNeedPatientCard", 0);
		mGeneId = intent.getIntExtra("geneId", -1);
		mGenePrice = intent.getDoubleExtra("genePrice", 0.00);
		mGeneUsable = intent.getIntExtra("geneUsable", 0);
		mHospitalCode=intent.getStringExtra("hospitalCode");
		mHospitalId=intent.getStringExtra("hospitalId");
		// 获取怀孕，生理期的列表
		getPreMensList();
		// Until something is excluded or added, the real price equals the package price.
		mRealPrice = mTotalPrice;
		mTvTotalPrice.setText(String.valueOf(mTotalPrice) + "元");
		mTvRealPrice.setText(String.valueOf(mTotalPrice) + "元");
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mLlQuestions = (LinearLayout) findViewById(R.id.ll_questions);
		// Registration here is paired with unregisterReceiver in onDestroy.
		IntentFilter intentFitler = new IntentFilter("appointmentClose");
		registerReceiver(receiver, intentFitler);
		mTvspDelete = (TextView) findViewById(R.id.tv_sp_delete_price);
		mTvSex.setText("当前您选择的套餐为" + mSex + "性套餐");
		// 患者就诊卡是否显示
		if (isNeedPatientCard == 0) {
			mLlPatientCard.setVisibility(View.GONE);
			mViewPatient.setVisibility(View.GONE);
		} else {
			mLlPatientCard.setVisibility(View.VISIBLE);
			mViewPatient.setVisibility(View.VISIBLE);
		}

		// 基因检测按钮是否显示
		if (mGeneUsable == 0) {
			mLlDna.setVisibility(View.GONE);
			mViewDna.setVisibility(View.GONE);
		} else {
			mLlDna.setVisibility(View.VISIBLE);
			mViewDna.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 按项目的可取消属性归入生理期、怀孕、可删除、婚否、仪器、孕期列表
	 */
	private void getPreMensList() {
		// With no detail list every condition list stays empty, so the radio groups exclude
		// nothing.
		if (mDetailList == null)
			return;
		for (int i = 0; i < mDetailList.size(); i++) {
			MAppointmentDetail ad = mDetailList.get(i);
				for (int j = 0; j < ad.items.size(); j++) {
					MAppointentDetailItem item = (MAppointentDetailItem) ad.items.get(j);
					// The checks are independent, so one item can land in several lists at once;
					// deleteList relies on this when it re-adds items other active conditions
					// still exclude.
					if (item.isCancelableMenstrual) {
						mMenstrualList.add(item);
					}
					if (item.isCancelablePregnancy) {
						mPregnancyList.add(item);
					}
					if (item.abolishable) {
						// Optional items start selected, so canDeleteAddList counts nothing as
						// deleted until the user unselects one.
						item.isSelection = true;
						mCanDeleteItemList.add(item);
					}
					if (item.isCancelableMarried) {
						mMarriedList.add(item);
					}
					if (item.isCancelableInstrument) {
						mEuipmentList.add(item);
					}
					if (item.isCancelablePregnant) {
						mHuaiyunList.add(item);
					}
				}
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		// mSex is already set by initView, which runs first in onCreate.
		titleBar.setTitle("填写预约信息(" + mSex + "性套餐)");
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
	protected void onResume() {
		super.onResume();
		// 更新删除项
		canDeleteAddList(mCanDeleteItemList);
		getAddedItem(mCanAddedItemList);//计算已选择的加项价格

		// The add-price hint stays blank at zero, while the total add line always shows a value,
		// including "增加0.0元".
		if (mAddPrice > 0) {
			mTvAddPrice.setText("增加" + String.valueOf(mAddPrice) + "元");
		} else {
			mTvAddPrice.setText("");
		}
		mTvTotalAddPrice.setText("增加" + String.valueOf(mAddPrice) + "元");
		if (mSpecialDeletePrice > 0) {
			mTvspDelete.setText("扣除" + String.valueOf(mSpecialDeletePrice) + "元");
		} else {
			mTvspDelete.setText("");
		}
		// new BigDecimal(double) keeps the exact binary value, and setScale(2, ROUND_HALF_UP)
		// rounds it to cents before display.
		BigDecimal d = new BigDecimal(mDeletePrice);
		mDeletePrice = d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		mTvDeletePrice.setText("扣除" + mDeletePrice + "元");
		// Example: total 500, deductions 80.5, additions 120 gives 500 − 80.5 + 120 = 539.5, shown
		// as "539.5元".
		mRealPrice = ArithmeticUtil.add(
				ArithmeticUtil.sub(mTotalPrice, mDeletePrice), mAddPrice);
		BigDecimal b = new BigDecimal(mRealPrice);
		mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");
	}

	/*
	 * 通知数据变化
	 */
	private void notifyData() {
		// Tips show only when at least one item is excluded, and the second tip states how many.
		if (null == mList || mList.isEmpty()) {
			// 没有不能体检的项目
			mTvTip.setVisibility(View.GONE);
			mTvTip2.setVisibility(View.GONE);
		} else {
			mTvTip.setVisibility(View.VISIBLE);
			mTvTip2.setVisibility(View.VISIBLE);
			mTvTip2.setText("以上 " + mList.size() + " 项为您的所有的不能检查的体检项目。");
		}
		// Same formula as onResume, total minus deductions plus additions, rounded to two places
		// after each list change.
		mRealPrice = ArithmeticUtil.add(mAddPrice,
				ArithmeticUtil.sub(mTotalPrice, mDeletePrice));
		BigDecimal b = new BigDecimal(mRealPrice);
		mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");
		BigDecimal d = new BigDecimal(mDeletePrice);
		mDeletePrice = d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		mTvDeletePrice.setText("扣除" + String.valueOf(mDeletePrice) + "元");
		// Needed after every change to mList, since the adapter reads that same list.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据年龄筛选；
	 * 
	 * @param age
	 */
	private void deletebyAge(int age) {
		for (int i = 0; i < mDetailList.size(); i++) {
			MAppointmentDetail ad = mDetailList.get(i);
			for (Object obj : ad.items) {
				MAppointentDetailItem md = (MAppointentDetailItem) obj;
				// Both bounds at 0 means the item has no age limit and is never excluded by age.
				if(md.ageLower==0&&md.ageUpper==0){
				}else {
					// The range is inclusive: with ageLower 40 and ageUpper 120, age 35 is
					// excluded and ages 40 through 120 are kept.
					if (age < md.ageLower || age > md.ageUpper) {
						mAgeList.add(md);
					}
				}
			}
		}
		// Moves the age exclusions into mList, charging each item not already there to
		// mDeletePrice.
		addList(mAgeList, mList);
		notifyData();
	}

	@Override
	protected void initEvents() {
		// 身份证号输入框更改事件
		mTvIdcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs when focus leaves the field. The old age exclusions are removed from mList
				// before mAgeList is cleared; in the other order they would stay excluded and
				// charged. Because the removed list is mAgeList, deleteList does not add them
				// back.
				if (!hasFocus) {
					// 移除之前输入的年龄之外的数据
					deleteList(mAgeList, mList);
					// 清除年龄列表
					mAgeList.clear();
					// The age is derived by IdcardValidator from the trimmed text and then filters
					// every detail item.
					int age = IdcardValidator.getAgeByIdcard(mTvIdcard.getText()
							.toString().trim());
					deletebyAge(age);
				}
			}
		});
		// 基因检测按钮事件
		mRgDna.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked button from the group rather than checkedId; any button other
				// than rb_dna counts as unchecked.
				if (group.getCheckedRadioButtonId() == R.id.rb_dna) {
					isDna = true;
					// Example: total 600, no deductions, gene price 200 gives mAddPrice 200 and a
					// real price of 800.0.
					mAddPrice = ArithmeticUtil.add(mAddPrice, mGenePrice);
					mRealPrice = ArithmeticUtil.add(mAddPrice,
							ArithmeticUtil.sub(mTotalPrice, mDeletePrice));
					BigDecimal b = new BigDecimal(mRealPrice);
					mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");
					mTvGenePrice.setText("+" + String.valueOf(mGenePrice) + "元");
					mTvGenePrice.setVisibility(View.VISIBLE);
					mTvTotalAddPrice.setText("增加" + String.valueOf(mAddPrice)
							+ "元");

				} else {
					isDna = false;
					// Takes back the gene price added when the option was checked, so additions
					// return to the selected items alone.
					mAddPrice = ArithmeticUtil.sub(mAddPrice, mGenePrice);
					mRealPrice = ArithmeticUtil.add(
							ArithmeticUtil.sub(mTotalPrice, mDeletePrice),
							mAddPrice);
					BigDecimal b = new BigDecimal(mRealPrice);
					mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");
					mTvGenePrice.setVisibility(View.GONE);
					mTvTotalAddPrice.setText("增加" + String.valueOf(mAddPrice)
							+ "元");

				}

			}
		});

		mRgHuaiyun.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked adds the condition's items to mList; unchecked removes them, with
				// deleteList re-adding any that another active condition still excludes.
				if (group.getCheckedRadioButtonId() == R.id.rb_huaiyun) {
					addList(mHuaiyunList, mList);
					isHuaiyun = true;
				} else {
					isHuaiyun = false;
					deleteList(mHuaiyunList, mList);
				}
				notifyData();
			}
		});
		// 有无携带仪器
		mRgEquipment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same pattern as the pregnancy group: checked excludes the equipment items,
				// unchecked releases them.
				if (group.getCheckedRadioButtonId() == R.id.rb_equipmented) {
					addList(mEuipmentList, mList);
					isEquipment = true;
				} else {
					isEquipment = false;
					deleteList(mEuipmentList, mList);
				}
				notifyData();
			}
		});
		// 是否怀孕
		mRgPregnancy
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (group.getCheckedRadioButtonId() == R.id.rb_pregnancy) {
							addList(mPregnancyList, mList);
							isPregment = true;
						} else {
							isPregment = false;
							deleteList(mPregnancyList, mList);
						}
						notifyData();
					}
				});
		// 是否已婚事件
		mRgMarried.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reversed compared with the other groups: married releases the marriage list and
				// unmarried excludes it.
				if (group.getCheckedRadioButtonId() == R.id.rb_married) {
					isMarried = true;
					deleteList(mMarriedList, mList);

				} else {
					isMarried = false;
					addList(mMarriedList, mList);
				}
				notifyData();
			}
		});

		mLlDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuaxiMedicalAppointmentInfo.this,
						CalcendarCheckedActivity.class);
				intent.putExtra("addrId", mAddrId);
				// packageId is passed as a String here but as an int to the questionnaire screen.
				intent.putExtra("packageId", String.valueOf(mPackageId));
				intent.putExtra("detailId", mDetailId);
				intent.putExtra("sex", mSex);
				intent.putExtra("culledId", getCulledId());
				intent.putExtra("culledExcel", getculledExcel());
				intent.putExtra("isDna", isDna);
				intent.putExtra("geneId", mGeneId);
				intent.putExtra("addedIdExcel",
						getAddedIdExcel(mCanAddedItemList));
				intent.putExtra("hCode", mHospitalCode);
				intent.putExtra("hospitalId", mHospitalId);
				// The prompt depends on whether a date has already been chosen.
				if ("".equals(mTvDate.getText().toString().trim())) {
					intent.putExtra("tips", "请选定预约日期");
				} else {
					intent.putExtra("tips", "请重新选择预约日期");
				}
				// Both this screen and the questionnaire use request code 1, so onActivityResult
				// tells their results apart by resultCode.
				startActivityForResult(intent, 1);
			}
		});
		// 提交按钮事件
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mTvName.getText().toString().trim();
				String idCard = mTvIdcard.getText().toString().trim();
				// The shown date text includes the weekday; mDate carries the bare date and is
				// sent as dateReal.
				String date = mTvDate.getText().toString();
				String dateReal = mDate;
				String mobile = mTvMobile.getText().toString().trim();
				String patientCard = mTvPatient.getText().toString().trim();
				// isValidate shows a toast for the first failing field, and nothing is sent unless
				// every check passes.
				if (isValidate(name, idCard, date, mobile, patientCard)) {
					Intent intent = new Intent(HuaxiMedicalAppointmentInfo.this,
							MedicalAppointConfirm.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("idCard", idCard);
					bundle.putString("date", date);
					bundle.putString("dateReal", dateReal);
					bundle.putString("mobile", mobile);
					bundle.putBoolean("isMarried", isMarried);
					bundle.putBoolean("isPregment", isPregment);
					bundle.putDouble("totalPrice", mTotalPrice);
					bundle.putDouble("realPrice", mRealPrice);
					bundle.putDouble("deletePrice", mDeletePrice);
					bundle.putDouble("addPrice", mAddPrice);
					bundle.putString("culledId", getCulledId());
					bundle.putString("culledExcel", getculledExcel());
					bundle.putString("packageId", String.valueOf(mPackageId));
					bundle.putString("answerId",
							getAnswerId(mCanAddedItemList));
					bundle.putString("addedId",
							getAddedIdExcel(mCanAddedItemList));
					bundle.putString("packageName", mPackageName);
					bundle.putString("sex", mSex);
					bundle.putString("hospitalAddr", mHospitalAddr);
					bundle.putString("patientCard", patientCard);
					bundle.putDouble("genePrice", mGenePrice);
					bundle.putBoolean("isGene", isDna);
					bundle.putInt("geneId", mGeneId);
					bundle.putBoolean("isHuaiyun", isHuaiyun);
					bundle.putBoolean("isEquipment", isEquipment);
					bundle.putString("hCode", mHospitalCode);
					bundle.putString("hospitalId", mHospitalId);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}

			}
		});
		// 最新通知点击事件
		LinearLayout llNotice = (LinearLayout) findViewById(R.id.ll_notice);
		llNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the notice list page in the in-app web view under a fixed title.
				String url_notice_normal = "http://203.0.113.10:8084/healthy/notice/html_getAllNoticeInfoHtml.action?page=1&limit=100";
				Intent intent = new Intent(HuaxiMedicalAppointmentInfo.this,
						ActWebview.class);
				intent.putExtra("title", "健康检查注意事项");
				intent.putExtra("url", url_notice_normal);
				startActivity(intent);
			}
		});
		// 删除项目点击事件
		mLlDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the delete-item screen without extras; on return, onResume re-reads the
				// isSelection flags of mCanDeleteItemList.
				Intent intent = new Intent(HuaxiMedicalAppointmentInfo.this,
						MedicalDeleteItem.class);
				startActivity(intent);
			}
		});
		// 调查项是否填写事件
		mLlQuestions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Once onActivityResult has stored an answer ID, this row opens the result
					// screen with that ID instead of the questionnaire.
					if (isAnswer) {
						Intent i = new Intent(HuaxiMedicalAppointmentInfo.this,
								QuestionSuccess.class);
						i.putExtra("isAnswer", isAnswer);
						i.putExtra("packageId", mPackageId);
						i.putExtra("answerId", mAnswerId);
						startActivity(i);
					} else {
						Intent intent = new Intent(HuaxiMedicalAppointmentInfo.this,
								ChooseToQuestion.class);
						intent.putExtra("sex", mSex);
						intent.putExtra("packageId",mPackageId);
						// The questionnaire returns RESULT_OK with an answerId, which
						// onActivityResult stores and marks as answered.
						startActivityForResult(intent, 1);
					}

			}
		});
	}

	/**
	 * 身份证格式验证
	 * 
	 * @param str
	 * @return
	 */
	public boolean validateIdno(String str) {
		// A new validator is created for each call; isValidate runs this only after the ID number
		// is known to be non-empty.
		IdcardValidator idcardValidator = new IdcardValidator();
		return idcardValidator.isValidatedAllIdcard(str);
	}

	/**
	 * 获取摒弃项ID，包括不能检查的项目、删除列表和已婚删除列表的ID
	 * 
	 * @return
	 */
	private String getCulledId() {
		// Joins idExamFeeItem of excluded, user-deleted and married-deleted items, in that order.
		// Example: excluded 11 and 12 plus deleted 30 give "11,12,30"; with no items the result is
		// "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mList.size(); i++) {
			MAppointentDetailItem item = mList.get(i);
			sb.append(item.idExamFeeItem + ",");
		}
		for (MAppointentDetailItem item : mDeletedList) {
			sb.append(item.idExamFeeItem + ",");
		}
		for (MAppointentDetailItem item : mMarriedDeleteList) {
			sb.append(item.idExamFeeItem + ",");
		}
		// Drops only the one trailing comma that the loops leave.
		if (sb.length() >= 1 && sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 拼接所有的摒弃项
	 * 
	 * @return
	 */
	private String getculledExcel() {
		// Same joining as getCulledId, but with basExamFeeItemId for each item.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mList.size(); i++) {
			MAppointentDetailItem item = mList.get(i);
			sb.append(item.basExamFeeItemId + ",");
		}
		for (MAppointentDetailItem item : mDeletedList) {
			sb.append(item.basExamFeeItemId + ",");
		}
		for (MAppointentDetailItem item : mMarriedDeleteList) {
			sb.append(item.basExamFeeItemId + ",");
		}
		if (sb.length() >= 1 && sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 获取调查项ID
	 * 
	 * @param list
	 * @return
	 */
	private String getAnswerId(List<MAppointentDetailItem> list) {
		// Joins the baseId of each selected add-on item, comma-separated; a null list gives "".
		StringBuffer sb = new StringBuffer();
		if (null == list) {
			return "";
		}
		for (int i = 0; i < list.size(); i++) {
			MAppointentDetailItem item = list.get(i);
			if (item.isSelection) {
				sb.append(item.baseId + ",");
			}
		}
		if (sb.length() >= 1 && sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 获取增加项ID
	 * 
	 * @param list
	 * @return
	 */
	private String getAddedIdExcel(List<MAppointentDetailItem> list) {
		// Joins the id of each selected add-on item; the calendar screen and the confirm screen
		// both receive this string.
		StringBuffer sb = new StringBuffer();
		if (null == list) {
			return "";
		}
		for (int i = 0; i < list.size(); i++) {
			MAppointentDetailItem item = list.get(i);
			if (item.isSelection) {
				sb.append(item.id + ",");
			}
		}
		if (sb.length() >= 1 && sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 表单验证
	 * 
	 * @param name
	 * @param idCard
	 * @param date
	 * @param mobile
	 * @param patientCard
	 * @return
	 */
	private boolean isValidate(String name, String idCard, String date,
			String mobile, String patientCard) {
		// Checks run in a fixed order: name, ID presence, ID format, date, mobile, then the
		// patient card only when isNeedPatientCard is exactly 1.
		boolean result = true;
		if ("".equals(name)) {
			result = false;
			showShortToast("体检者姓名不能为空");
		} else if ("".equals(idCard)) {
			result = false;
			showShortToast("身份证号不能为空");
		} else if (!validateIdno(idCard)) {
			result = false;
			showShortToast("身份证格式不正确");
		} else if ("".equals(date)) {
			result = false;
			showShortToast("体检日期不能为空");
		} else if ("".equals(mobile)) {
			result = false;
			showShortToast("手机号码不能为空");
		} else if (isNeedPatientCard == 1 && "".equals(patientCard)) {
			result = false;
			showShortToast("请准确输入就诊卡号");
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 1 carries the chosen date, which is parsed as yyyy-MM-dd to append the
		// weekday; a null date leaves the shown date unchanged.
		if (resultCode == 1 && data != null) {
			mDate = data.getStringExtra("date");
			if (mDate != null) {
				Date d = DateUtil.strToDate(mDate, "yyyy-MM-dd");
				String weekOfDay = DateUtil.getWeekOfDate(d);
				mTvDate.setText(mDate + " " + weekOfDay);
			}
		}else if(resultCode == RESULT_OK&&data != null){
			// RESULT_OK with data comes from the questionnaire, and isAnswer switches the
			// questions row to the result screen.
			mAnswerId=data.getStringExtra("answerId");
			isAnswer=true;
		}
	}

	/**
	 * 未选中的项目加入删除列表并计入扣除金额；重新选中的项目从删除列表移除。
	 * 
	 * @param list
	 */
	private void canDeleteAddList(List<MAppointentDetailItem> list) {
		// Items are matched by itemName everywhere. Example: an item priced 80 that is unselected
		// adds 80 to both deduction totals; selecting it again takes 80 back off both.
		for (MAppointentDetailItem item : list) {
			// An unselected item already excluded by a condition is charged once, through mList
			// only.
			if (!item.isSelection) {
				// onResume calls this every time the screen returns, so the name check keeps an
				// already deleted item from being counted twice. An item a condition already
				// excludes stays in mList alone.
				if (!isExistInMList(item, mDeletedList) && !isExistInMList(item, mList)) {
					mDeletedList.add(item);
					mDeletePrice = ArithmeticUtil.add(mDeletePrice,
							Double.valueOf(item.price));
					mSpecialDeletePrice = ArithmeticUtil.add(
							mSpecialDeletePrice, Double.valueOf(item.price));
				}

			} else {
				// A selected item is looked up by name in the deleted list and refunded if found,
				// so reselecting an item that was never deleted changes nothing.
				for (int j = 0; j < mDeletedList.size(); j++) {
					MAppointentDetailItem adi = mDeletedList.get(j);
					if (adi.itemName.equals(item.itemName)) {
						mDeletedList.remove(j);
						mDeletePrice = ArithmeticUtil.sub(mDeletePrice,
								Double.valueOf(item.price));
						mSpecialDeletePrice = ArithmeticUtil.sub(
								mSpecialDeletePrice, Double.valueOf(item.price));
					}
				}
			}
		}
	}

	/**
	 * 计算已选增加项的金额
	 * 
	 * @param list
	 */
	private void getAddedItem(List<MAppointentDetailItem> list) {
		// Recomputes mAddPrice from the selected items, with the gene price while the DNA option is
		// checked, as the personal form does.
		mAddPrice = isDna ? mGenePrice : 0;
		// Recomputed from scratch on each call, unlike mDeletePrice, which changes step by step.
		for (MAppointentDetailItem item : list) {
			if (item.isSelection) {
				mAddPrice = ArithmeticUtil.add(mAddPrice,
						Double.valueOf(item.price));
			}
		}
	}

	/**
	 * 将目标列表中尚无的项目加入，并计入扣除金额
	 * 
	 * @param list
	 * @param toList
	 */
	private void addList(List<MAppointentDetailItem> list,
			List<MAppointentDetailItem> toList) {
		// Items already in the target, matched by name, are skipped, so calling this again with
		// the same list never charges an item twice.
		for (int i = 0; i < list.size(); i++) {
			MAppointentDetailItem item = list.get(i);
			// Example: a user-deleted item priced 80 gives deductions 80 and special deductions
			// 80. Checking pregnancy removes it from the deleted list (0 and 0), then adds it to
			// mList (80 and 0). The total stays the same, and the item moves from the deleted line
			// to the excluded list.
			if (!isExistInMList(item, toList)) {
				// An item the user deleted moves here, so it is deducted and culled once.
				for (int j = 0; j < mDeletedList.size(); j++) {
					if (mDeletedList.get(j).itemName.equals(item.itemName)) {
						mDeletedList.remove(j);
						mDeletePrice = ArithmeticUtil.sub(mDeletePrice, Double.valueOf(item.price));
						mSpecialDeletePrice = ArithmeticUtil.sub(mSpecialDeletePrice, Double.valueOf(item.price));
					}
				}
				// Every added item is charged to mDeletePrice, but never to mSpecialDeletePrice,
				// which counts only user deletions.
				toList.add(item);
				mDeletePrice = ArithmeticUtil.add(mDeletePrice,
						Double.valueOf(item.price));
			}
		}
	}

	/**
	 * 判断列表中是否已有同名项目
	 * 
	 * @param item
	 * @param list
	 * @return
	 */
	private boolean isExistInMList(MAppointentDetailItem item, List<MAppointentDetailItem> list) {
		// Compares by itemName only, so two distinct items with the same name count as one.
		boolean isExist = false;
		for (int j = 0; j < list.size(); j++) {
			MAppointentDetailItem adi = list.get(j);
			if (adi.itemName.equals(item.itemName)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 删除列表项，再按当前选择重新加入仍需排除的项目
	 * 
	 * @param list
	 * @param toList
	 */
	private void deleteList(List<MAppointentDetailItem> list,
			List<MAppointentDetailItem> toList) {
		// Each match by name is removed from the target and its price refunded from mDeletePrice.
		for (int i = 0; i < list.size(); i++) {
			MAppointentDetailItem item = list.get(i);
			for (int j = 0; j < toList.size(); j++) {
				MAppointentDetailItem adi = toList.get(j);
				if (adi.itemName.equals(item.itemName)) {
					toList.remove(j);
					mDeletePrice = ArithmeticUtil.sub(mDeletePrice,
							Double.valueOf(item.price));
				}
			}
		}
		// Items can sit in several condition lists, so removing one list may drop items that
		// another active condition still excludes. These calls restore them. Example: an item in
		// both the pregnancy and equipment lists is removed above when pregnancy is unchecked, and
		// added back here with its price while equipment stays checked. Age exclusions are
		// restored too, unless the age list is the one removed, and items the user deleted go
		// back to the deleted list.
		if (list != mAgeList) {
			addList(mAgeList, toList);
		}
		if (isEquipment) {
			addList(mEuipmentList, toList);
		}
		if (isHuaiyun) {
			addList(mHuaiyunList, toList);
		}
		if (isPregment) {
			addList(mPregnancyList, toList);
		}
		if (!isMarried) {
			addList(mMarriedList, toList);
		}
		// Runs last, so an unselected optional item that just left mList is charged again as a
		// user deletion. Example: a deleted item priced 50 sits in mList because pregnancy is
		// checked; unchecking refunds 50, then this call adds 50 to both deduction totals.
		canDeleteAddList(mCanDeleteItemList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
	}

}
