/*
 * Shows one health-check appointment, identified by the "id" string extra, and opens related
 * screens from it. onCreate binds the views, the title bar and the click handlers once. onResume
 * reloads the appointment through AppointmentService, and the success callback fills the views and
 * stores the package rows, coordinate and address id that the later click handlers read. The title
 * bar's right button fetches a share link and hands it to the one-key share dialog. A
 * questionnaire that returns RESULT_OK for request code 111 hides the next button.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.common.ActNavigation;
import com.ixtalix.healthycloud.activity.discover.QuestionNew;
import com.ixtalix.healthycloud.activity.discover.QuestionSuccess;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MAppointment;
import com.ixtalix.healthycloud.model.MAppointmentDetail;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.io.Serializable;
import java.util.List;

public class HuaxiReservationDetail extends BaseActivity {
	private TextView mTvOrderNumber, mTvName, mTvAddr, mTvDate, mTvTotalPrice,
			mTvAlipayNumber, mTvPaidTime;
	private AppointmentService mService;
	/**
	 * mCoordinate is read as "longitude,latitude" by the navigation handler, and mAddrId is
	 * appended to the notice and guide web links; both stay null until the first load succeeds.
	 */
	private String mId, mAddr, mCoordinate, mAddrId;
	/**
	 * Appointment from the last successful load; it stays null until then, and both the share
	 * button and showShare check it, so nothing is shared before data arrives.
	 */
	private MAppointment at;
	private UserService mUserService = new UserService();
	/**
	 * Package detail rows handed to the detail screen; null if that row is tapped before the first
	 * load finishes.
	 */
	private List<MAppointmentDetail> mItem;
	private Button btnNext;
	private LinearLayout mLlDetail, mLlDoctorRecommend, mLlAddr, mLlNotice, mLLGuide, mLlPatientCard;
	private TextView mTvExamNum, mTvPersonName, mTvIdCard, mTvPatientCard;
	private ImageView mIvBarCode;
	private View mLinePatientCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_reservation_detail_huaxi);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate fetches the appointment again each time the screen
		// returns to the front, for example after the questionnaire, so the exam number and other
		// fields refresh.
		initData();
	}

	protected void initView() {
		mTvOrderNumber = (TextView) findViewById(R.id.tv_orderNumber);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvAddr = (TextView) findViewById(R.id.tv_addr);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		mTvAlipayNumber = (TextView) findViewById(R.id.tv_alipayNumber);
		mTvPaidTime = (TextView) findViewById(R.id.tv_paidTime);
		mLlDetail = (LinearLayout) findViewById(R.id.ll_detail);
		btnNext = (Button) findViewById(R.id.btn_next);
		mTvExamNum = (TextView) findViewById(R.id.tv_examNum);

		mService = new AppointmentService();
		// The id is read from the intent once; every request and link below depends on it.
		mId = getIntent().getStringExtra("id");

		mLlDoctorRecommend = (LinearLayout) findViewById(R.id.ll_doctor_recommend);
		mLlAddr = (LinearLayout) findViewById(R.id.ll_addr);
		mLlNotice = (LinearLayout) findViewById(R.id.ll_notice);
		mLLGuide = (LinearLayout) findViewById(R.id.ll_guide);
		
		mIvBarCode = (ImageView) findViewById(R.id.iv_barCode);
		mTvPersonName = (TextView) findViewById(R.id.tv_person_name);
		mTvIdCard = (TextView) findViewById(R.id.tv_id_card);
		mLlPatientCard = (LinearLayout) findViewById(R.id.ll_patient_card);
		mTvPatientCard = (TextView) findViewById(R.id.tv_patient_card);
		mLinePatientCard = findViewById(R.id.line_patient);
	}

	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				// The share link is requested only after a load has set at, because the share text
				// needs loaded data.
				if (at != null) {
					mUserService.getShareUrl(mId, new OnResultListener() {
						
						@Override
						public void onSuccess(Object resultList) {
							// The success result is cast to String and used as the share link.
							showShare((String) resultList);
						}
						
						@Override
						public void onError(String error) {
							// Only when handleUnLogin returns false is the error shown as a toast.
							if (!LoginUnuseHandle.handleUnLogin(
									HuaxiReservationDetail.this, error)) {
								showShortToast(error);
							}
						}
					});
				}
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// 套餐详情
		mLlDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HuaxiReservationDetail.this,
						ReservationAppointDetail.class);
				// The list is cast to Serializable so it can travel as an intent extra, and the
				// runtime list must really implement it or the cast throws.
				i.putExtra("list", (Serializable) mItem);
				startActivity(i);
			}
		});
		//健康调查
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HuaxiReservationDetail.this,
						QuestionNew.class);
				// Integer.parseInt throws NumberFormatException if mId is null or not numeric.
				i.putExtra("appointmentId", Integer.parseInt(mId));
				// Request code 111 ties this launch to onActivityResult, which hides the button
				// when the questionnaire finishes with RESULT_OK.
				startActivityForResult(i, 111);
			}
		});
		//注意事项
		mLlNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appointment id and address id go in as query parameters; before the first load
				// mAddrId is null and the concatenation writes the text "null".
				String url_notice_normal = "http://203.0.113.10:8084/healthy/hospital/html_getAllNoticeInfo1.action?appointmentId="
						+ mId + "&addr=" + mAddrId;
				Intent prepare = new Intent(HuaxiReservationDetail.this,
						ActWebview.class);
				prepare.putExtra("title", "健康检查注意事项");
				prepare.putExtra("url", url_notice_normal);
				startActivity(prepare);
			}
		});
		
		//医生推荐
		mLlDoctorRecommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips the launch for a null or empty id, so parseInt is never given one here.
				if (mId != null && !mId.equals("")) {
					Intent i = new Intent(HuaxiReservationDetail.this,
							QuestionSuccess.class);
					i.putExtra("appointmentId", Integer.parseInt(mId));
					i.putExtra("isFromReservation", true);
					startActivity(i);
				}
			}
		});
		
		mLlAddr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuaxiReservationDetail.this,
						ActNavigation.class);
				if (mCoordinate != null) {
					// For a coordinate such as "104.06,30.67", split[0] = 104.06 becomes the
					// longitude and split[1] = 30.67 the latitude; with fewer than two parts no
					// navigation starts.
					String[] split = mCoordinate.split(",");
					if (split.length >= 2) {
						double desLatitude = Double.valueOf(split[1]);
						double desLongitude = Double.valueOf(split[0]);
						intent.putExtra("desLatitude", desLatitude);
						intent.putExtra("desLongitude", desLongitude);
						// The destination name is the address text already displayed by the last
						// load.
						intent.putExtra("desName", mTvAddr.getText().toString());
						startActivity(intent);
					}
				}
			}
		});
		
		mLLGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guide link carries the logged-in user id and token from Consts along with
				// the address id.
				String url_notice_normal = "http://203.0.113.10:8084/healthy/user/html_getAddrById.action?userId="
						+ Consts.userId + "&token=" + Consts.token + "&addr=" + mAddrId;
				Intent prepare = new Intent(HuaxiReservationDetail.this,
						ActWebview.class);
				prepare.putExtra("title", "交通指南");
				prepare.putExtra("url", url_notice_normal);
				startActivity(prepare);
			}
		});
		
	}

	private void initData() {
		// The dialog blocks taps until one of the two callbacks closes it.
		showUnClickableProcessDialog(this);
		mService.getAppointmentInfo(mId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				at = (MAppointment) resultList;
				mAddr = at.addr;
				mTvAddr.setText(at.addr);
				mTvDate.setText(at.examDate);
				mTvName.setText(at.name);
				mTvOrderNumber.setText(at.orderNumber);
				// The yuan sign is prefixed to the raw price, so 120 shows as ￥120.
				mTvTotalPrice.setText("￥" + at.totalPrice);
				mTvAlipayNumber.setText(at.alipayNumber);
				mTvPaidTime.setText(at.paidTime);
				
				mTvIdCard.setText(at.idCard);
				mTvPersonName.setText(at.realname);
				// A null or "0" patient id means the exam number does not exist yet, so a waiting
				// message is shown instead.
				if (at.idPatient == null || "0".equals(at.idPatient)) {
					mTvExamNum.setText("正在生成，请耐心等待...");
				} else {
					mTvExamNum.setText(at.idPatient);
				}
				mItem = at.rows;
				mCoordinate = at.coordinate;
				mAddrId = at.addrId;
				//是否填写调查问卷
				if (at.isAnswered == 0 || at.isAddedPaid != 0) {
				}
				
				// The patient card row and its divider are shown together only for a non-empty
				// card number, and hidden together otherwise.
				if (at.patientCard != null && !"".equals(at.patientCard)) {
					mLlPatientCard.setVisibility(View.VISIBLE);
					mTvPatientCard.setText(at.patientCard);
					mLinePatientCard.setVisibility(View.VISIBLE);
				} else {
					mLlPatientCard.setVisibility(View.GONE);
					mLinePatientCard.setVisibility(View.GONE);
				}
				
				// The bar code field holds a server-relative path, so it is appended to the server
				// base address before loading.
				ImageManager.load(
						"http://203.0.113.10:8084" + at.barCode, mIvBarCode);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(
						HuaxiReservationDetail.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the questionnaire launched with code 111 hides the button.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			btnNext.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//分享
	private void showShare(String url) {
		if (at != null) {
			// ShareSDK is initialised each time before the share dialog is built.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
			oks.setSilent(true);
			oks.setTitle(getString(R.string.share));
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl(url);
			// text是分享文本，所有平台都需要这个字段
			String text = "我在四川健康云为您预约了体检，请点击查看" + url;
			// The share text is a fixed message with the link appended directly.
			oks.setText(text);
			// url仅在微信（包括好友和朋友圈）中使用
			oks.setImageUrl("http://203.0.113.10:8084/healthy/resources/image/logo.jpg");
			oks.setUrl(url);
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment("");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl(url);
			// 启动分享GUI
			oks.show(this);
		}
	}
	
}
