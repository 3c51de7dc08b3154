/*
 * Shows a hospital's checkup package for a chosen sex and starts booking from it. initView reads
 * the hospital and package keys from the launching intent. initData then asks AppointmentService
 * for a map keyed by "男" and "女", and showData renders the current sex's entry into the expandable
 * list, price label and buttons while copying its flags into fields. The two booking buttons later
 * read those fields and the list to fill the extras for the next screen. The sex toggle re-renders
 * the cached map, and an "appointmentClose" broadcast closes the page.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.adapter.ExtAppointDetailAdapter;
import com.ixtalix.healthycloud.adapter.IOnItemClickListener;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.common.MyDialog;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoExpandedListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.ui.TwiceChoiceItem;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;
import com.ixtalix.healthycloud.model.MAppointmentDetail;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 预约详情
 *
 */
public class MedicalAppointmentDetail extends BaseActivity {
	/**
	 * Groups shown by the adapter; the adapter holds this instance, so it is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<MAppointmentDetail> mList;
	private AutoExpandedListView mListView;
	// 适配器
	private ExtAppointDetailAdapter mAdapter;
	private AppointmentService mService;
	// 传入的参数
	private String mHospitalCode, mHospitalId, mName, mHospitalAddr, mDetailId;

	private Button mBtnSubmit;
	private Button mBtnPersonl;
	private TextView mTvPrice;
	private String mPrice, mSex;
	/**
	 * Stays -1 until a package map supplies a packageId; that value is then kept even if a later
	 * map lacks the key.
	 */
	private int mPackageId = -1;
	private String mAddrId;
	/**
	 * Last successful response keyed by sex; null until the first load succeeds, which the sex
	 * toggle checks to choose between fetching and re-rendering.
	 */
	private Map<String, Map<String, Object>> mMap;
	private TwiceChoiceItem mTci;
	private TopBar bar;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_medical_appoint_detail);
		super.onCreate(savedInstanceState);
		// initView must run first: the title bar, the event wiring and initData all use the views
		// and the service it creates.
		initView();
		onCreateTitleBar();
		initEvents();
		// This blocking progress dialog is closed by either callback of initData.
		showUnClickableProcessDialog(this);
		initData();
	}

	protected void initView() {
		mList = new ArrayList<MAppointmentDetail>();
		mService = new AppointmentService();
		mListView = (AutoExpandedListView) findViewById(R.id.expandable_listView);
		mAdapter = new ExtAppointDetailAdapter(mList);
		mListView.setAdapter(mAdapter);
		// 获得跳转传过来的参数
		mDetailId = getIntent().getStringExtra("detailId");
		mAddrId = getIntent().getStringExtra("addrId");
		mName = getIntent().getStringExtra("name");
		mHospitalId = getIntent().getStringExtra("hospitalId");
		mHospitalCode = getIntent().getStringExtra("hospitalCode");
		mHospitalAddr = getIntent().getStringExtra("hospitalAddr");
		mBtnPersonl = (Button) findViewById(R.id.btn_personal);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnPersonl.getBackground().setAlpha(255);
		mBtnSubmit.getBackground().setAlpha(255);
		mListView.setLoadEnable(false);
		mListView.setGroupIndicator(null);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTci = (TwiceChoiceItem) findViewById(R.id.twice_choice);
		// 接收广播，关闭页面
		IntentFilter filter = new IntentFilter("appointmentClose");
		// Paired with unregisterReceiver in onDestroy; any "appointmentClose" broadcast finishes
		// this screen.
		registerReceiver(receiver, filter);
	};
	
	@Override
	protected void onCreateTitleBar() {
		bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// map is the current sex's entry set by showData, so the tip link follows the
				// toggle; before data arrives a tap does nothing.
				if(map != null && map.get("reminder") != null){
					Intent i = new Intent(MedicalAppointmentDetail.this,ActWebview.class);
					i.putExtra("url", (String)map.get("reminder"));
					i.putExtra("title", "温馨提示");
					startActivity(i);
				}
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	};

	@Override
	protected void initEvents() {
		// 设置预约按钮点击事件
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mSex comes from the last package that was rendered, so the prompt names that
				// package's sex.
				final MyDialog dialog = new MyDialog(MedicalAppointmentDetail.this,"提示\n\n\t\t当前您选择的套餐为"+mSex+"性套餐，请确认！");
				dialog.show();
				dialog.setClickListener(new MyDialog.ClickListener() {

					@Override
					public void onButtonOk() {
						// The user counts as logged in if Consts.userId is set or
						// UserService.replace() returns true; otherwise the login screen opens and
						// the dialog is dismissed.
						if (Consts.userId == null && !UserService.replace()) {// 没登录
							Intent intent = new Intent(
									MedicalAppointmentDetail.this, Login.class);
							startActivity(intent);
						} else if(mIsNeedPay == 0){
							Intent intent = new Intent(
									MedicalAppointmentDetail.this,
									HuaxiMedicalAppointmentInfo.class);
							// With no detail groups the handler returns before dismiss, so the
							// dialog stays open.
							if (mList.isEmpty()) {
								return;
							}
							intent.putExtra("detailList",
									(Serializable) mList);
							intent.putExtra("detailId", mDetailId);
							// Double.valueOf throws NumberFormatException on non-numeric price
							// text and NullPointerException on null.
							intent.putExtra("price", Double.valueOf(mPrice));
							intent.putExtra("sex", mSex);
							intent.putExtra("packageId", mPackageId);
							intent.putExtra("packageName", mName);
							intent.putExtra("addrId", mAddrId);
							intent.putExtra("hospitalAddr", mHospitalAddr);
							// The flag and gene values stay 0 until a package map supplies them.
							intent.putExtra("isNeedPatientCard", isNeedPatientCard);
							intent.putExtra("genePrice", mGenePrice);
							intent.putExtra("geneId", mGeneId);
							intent.putExtra("geneUsable", mGeneUsable);
							intent.putExtra("hospitalId", mHospitalId);
							intent.putExtra("hospitalCode", mHospitalCode);
							startActivity(intent);
						}else{
							Intent intent = new Intent(
									MedicalAppointmentDetail.this,
									HuaxiMedicalAppointmentInfo.class);
							if (mList.isEmpty()) {
								return;
							}
							intent.putExtra("detailList",
									(Serializable) mList);
							intent.putExtra("detailId", mDetailId);
							intent.putExtra("price", Double.valueOf(mPrice));
							intent.putExtra("sex", mSex);
							intent.putExtra("packageId", mPackageId);
							intent.putExtra("packageName", mName);
							intent.putExtra("addrId", mAddrId);
							intent.putExtra("hospitalAddr", mHospitalAddr);
							intent.putExtra("isNeedPatientCard", isNeedPatientCard);
							intent.putExtra("genePrice", mGenePrice);
							intent.putExtra("geneId", mGeneId);
							intent.putExtra("geneUsable", mGeneUsable);
							intent.putExtra("hospitalId", mHospitalId);
							intent.putExtra("hospitalCode", mHospitalCode);
							startActivity(intent);
						}
						dialog.dismiss();
					}

					@Override
					public void onButtonCancel() {
						dialog.dismiss();
					}
				});
			}
		});
		// listview的下拉刷新监听
		mListView.setOnRefreshListener(new AutoExpandedListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh repeats the full request; both callbacks end the list's refresh
				// state.
				initData();
			}
		});
		// 男女切换监听
		mTci.setButtonClickListener(new TwiceChoiceItem.OnItemButtonClickListener() {
			@Override
			public void rightButtonClick() {
				// The right button selects female and the left button male. Once a response is
				// cached, switching only re-renders it without a new request.
				isFemail = true;
				if (mMap == null) {
					initData();
				} else {
					showData(mMap);
				}
			}

			@Override
			public void leftButtonClick() {
				isFemail = false;
				if (mMap == null) {
					initData();
				} else {
					showData(mMap);
				}
			}
		});
		// 个人预约按钮
		mBtnPersonl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPersonalOpen is 0 until a rendered package carries a non-zero isOpen, so
				// before that the button only shows a toast.
				if (isPersonalOpen == 0) {
					showShortToast("即将开放，敬请期待！");
				} else {
					final MyDialog dialog = new MyDialog(
							MedicalAppointmentDetail.this,
							"提示\n\n\t\t当前您选择的套餐为" + mSex + "性套餐，请确认！");
					dialog.show();
					dialog.setClickListener(new MyDialog.ClickListener() {

						@Override
						public void onButtonOk() {
							if (Consts.userId == null && !UserService.replace()) {// 没登录
								Intent intent = new Intent(
										MedicalAppointmentDetail.this,
										Login.class);
								startActivity(intent);
							} else {
								// Carries the same extras as the main booking except hospitalId
								// and hospitalCode.
								Intent intent = new Intent(
										MedicalAppointmentDetail.this,
										MedicalPersonalAppointmentInfo.class);
								if (mList.isEmpty()) {
									return;
								}
								intent.putExtra("detailList",
										(Serializable) mList);
								intent.putExtra("detailId", mDetailId);
								intent.putExtra("price",
										Double.valueOf(mPrice));
								intent.putExtra("sex", mSex);
								intent.putExtra("packageId", mPackageId);
								intent.putExtra("packageName", mName);
								intent.putExtra("addrId", mAddrId);
								intent.putExtra("hospitalAddr", mHospitalAddr);
								intent.putExtra("isNeedPatientCard", isNeedPatientCard);
								intent.putExtra("genePrice", mGenePrice);
								intent.putExtra("geneId", mGeneId);
								intent.putExtra("geneUsable", mGeneUsable);
								startActivity(intent);
							}
							dialog.dismiss();
						}

						@Override
						public void onButtonCancel() {
							dialog.dismiss();
						}
					});
				}
			}
		});

		// 子列表点击事件
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index mList directly, which matches the adapter
				// built on the same list.
				MAppointentDetailItem md = (MAppointentDetailItem) mList.get(groupPosition).items
						.get(childPosition);
				if (md.note != null) {
					final MyDialog dialog = new MyDialog(
							MedicalAppointmentDetail.this, md.note);
					dialog.setClickListener(new MyDialog.ClickListener() {
						@Override
						public void onButtonOk() {
							dialog.dismiss();
						}

						@Override
						public void onButtonCancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		mAdapter.setOnItemClickListener(new IOnItemClickListener() {
			
			@Override
			public void onItemClick(String str) {
				// The adapter passes a URL string, which is shown in the web view under the title
				// "告知书".
				Intent i = new Intent(MedicalAppointmentDetail.this,ActWebview.class);
				i.putExtra("url", str);
				i.putExtra("title", "告知书");
				startActivity(i);
			}
		});
	};

	// 获得 预约信息数据
	private void initData() {
		// The hospital id, hospital code and package name from the launching intent identify the
		// package to load.
		mService.getAppointDetail(mHospitalId, mHospitalCode, mName,
				new OnResultListener() {
					@Override
					public void onSuccess(Object resultList) {
						BaseActivity.closeProcessDialog();
						mListView.onRefreshComplete();
						mList.clear();
						// Unchecked cast: the result is expected to map "男" and "女" to that sex's
						// package fields. It is cached so the sex toggle can re-render without a
						// request.
						Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) resultList;
						mMap = resultMap;
						showData(resultMap);
					}

					@Override
					public void onError(String error) {
						BaseActivity.closeProcessDialog();
						mListView.onRefreshComplete();
						// On error the previous list, mMap and buttons remain as they were.
						showShortToast(error);
					}
				});
	}

	// 当前所选性别的套餐数据
	Map<String, Object> map = null;

	/**
	 * 显示数据
	 * 
	 * @param resultMap
	 */
	private void showData(Map<String, Map<String, Object>> resultMap){

		// isFemail starts false, so the first render shows the male package.
		if (isFemail) {
			map = resultMap.get("女");
		} else {
			map = resultMap.get("男");
		}

		// No package for the chosen sex: booking is disabled, the personal button hidden, the list
		// is emptied and the price reads "无". The mSex and mPrice fields keep their previous values.
		if (map == null) {
			mBtnSubmit.getBackground().setAlpha(100);
			mBtnSubmit.setClickable(false);
			mBtnSubmit.setText("暂不可预约");
			mBtnPersonl.setVisibility(View.GONE);
			// 清除数据
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mTvPrice.setText("无");
		} else {
			mBtnSubmit.setText("立即预约");
			// Clickable is restored here, then taken away again below when isAppointmentable is 0
			// or absent.
			mBtnSubmit.setClickable(true);
			List<MAppointmentDetail> list = (List<MAppointmentDetail>) map
					.get("list");
			// A missing isAppointmentable counts as 0, meaning not bookable. The Integer casts
			// below throw ClassCastException if the service stores another type.
			int isAppointmentable = 0;
			if (map.get("isAppointmentable") != null)
				isAppointmentable = (Integer) map.get("isAppointmentable");
			mSex = (String) map.get("sex");
			mPrice = (String) map.get("price");
			mTvPrice.setText(mPrice); // 价格
			// Optional keys overwrite fields only when present, so values can carry over from the
			// other sex. For example, if "女" had isOpen 1 and "男" omits it, the male view still
			// treats personal booking as open.
			if (map.get("packageId") != null)
				mPackageId = (Integer) map.get("packageId"); // 体检套餐包id
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged(); // 更新列表
			// 展开组列表
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mListView.expandGroup(i);
			}
			/**
			 * isAppointmentable 等于0，需要主检和个检都不可预约，不为0，主检可预约，isOpen等于0个检需要灰色不可约
			 * isAppointmentable 0-不可约，1-可约
			 */
			if (isAppointmentable == 0) {
				// Alpha 100 greys the button, and 255 restores it in the else branch.
				mBtnSubmit.getBackground().setAlpha(100);
				mBtnSubmit.setClickable(false);
				mBtnSubmit.setText("暂不可预约");

				mBtnPersonl.setVisibility(View.GONE);// 个检和主检都不能预约
			} else {
				mBtnSubmit.getBackground().setAlpha(255);
				mBtnPersonl.setVisibility(View.VISIBLE);// 显示个检
			}

			if (map.get("isOpen") != null)
				isPersonalOpen = (Integer) map.get("isOpen");// 个检是否可约

			if (isPersonalOpen == 0) {// 个检不可预约,需置灰
				mBtnPersonl.getBackground().setAlpha(100);
			} else {
				mBtnPersonl.getBackground().setAlpha(255);
			}
			if (map.get("isNeedPatientCard") != null)
				isNeedPatientCard = (Integer) map.get("isNeedPatientCard"); // 需不需要填写患者信息
			
			if (map.get("geneUsable") != null)
				mGeneUsable = (Integer) map.get("geneUsable");
			if (map.get("geneId") != null)
				mGeneId = (Integer) map.get("geneId");
			if (map.get("genePrice") != null)
				mGenePrice = (Double) map.get("genePrice");

			// The tip link appears only when the package has a reminder URL; the right-button
			// handler reads the same key.
			if(map.get("reminder") != null){
				bar.getRightTextView().setVisibility(View.VISIBLE);
				bar.getRightTextView().setText("温馨提示");
			}else{
				bar.getRightTextView().setVisibility(View.GONE);
			}
			
			// Both values lead to the booking form HuaxiMedicalAppointmentInfo (the form the code
			// called MedicalAppointmentInfo for 0, the default).
			if(map.get("isNeedPay") != null)
				mIsNeedPay = (Integer)map.get("isNeedPay");
		}
	}

	/**
	 * Selects which sex key showData reads; set by the TwiceChoiceItem buttons.
	 */
	private boolean isFemail;

	// 是否需要填写患者信息
	private int isNeedPatientCard;
	// 是否可以进行个人预约
	private int isPersonalOpen;
	private double mGenePrice;
	private int mGeneId;
	private int mGeneUsable;
	/**
	 * Read from isNeedPay; both of its values lead to the same booking screen.
	 */
	private int mIsNeedPay;
	
	/**
	 * Finishes the activity on any intent that matches the filter registered in initView.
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
		// Matches the registration in initView, so the receiver does not outlive this activity.
		unregisterReceiver(receiver);
	}
}
