/*
 * Shows the details of one appointment, identified by the "id" string extra. onCreate binds the
 * views, title bar and click handlers once, and every onResume reloads the appointment through
 * AppointmentService. The success callback fills the text views and stores the appointment, its
 * rows, coordinate and notice path in fields that the click handlers read later. Sharing first
 * asks UserService for a share URL, then opens the share UI. A successful return from the question
 * screen (request 111) hides the next button.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.common.ActNavigation;
import com.ixtalix.healthycloud.activity.discover.QuestionNew;
import com.ixtalix.healthycloud.activity.discover.QuestionSuccess;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MAppointment;
import com.ixtalix.healthycloud.model.MAppointmentDetail;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.io.Serializable;
import java.util.List;

public class ReservationDetail extends BaseActivity {

	private AppointmentService mService;

	private TextView mTvOrderNumber;

	private TextView mTvName;

	private TextView mTvAddr;

	private TextView mTvDate;

	private TextView mTvTotalPrice;

	private TextView mTvAlipayNumber;

	private TextView mTvPaidTime;

	private LinearLayout mLlDetail;

	/**
	 * Raw "id" extra; the question handlers parse it with Integer.parseInt, so it is expected to
	 * be a decimal integer string.
	 */
	private String mId;

	private Button btnNext;

	/**
	 * Null until the first successful load; the share paths check it so nothing is shared before
	 * data arrives.
	 */
	private MAppointment at;

	private List<MAppointmentDetail> mItem;

	private RelativeLayout mRlNotice;

	private LinearLayout mLlDoctorRecommend;

	private LinearLayout mLlAddr;

	private String mNotice;

	private String mCoordinate;

	private UserService mUserService = new UserService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_personal_reservation_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume, not onCreate, refreshes the details each time the screen comes
		// back to the front, for example after returning from QuestionNew.
		initData();
	}

	@Override
	protected void initView() {
		// 加载布局
		mTvOrderNumber = (TextView) findViewById(R.id.tv_orderNumber);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvAddr = (TextView) findViewById(R.id.tv_addr);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		mTvAlipayNumber = (TextView) findViewById(R.id.tv_alipayNumber);
		mTvPaidTime = (TextView) findViewById(R.id.tv_paidTime);
		mLlDetail = (LinearLayout) findViewById(R.id.ll_detail);
		btnNext = (Button) findViewById(R.id.btn_next);

		mService = new AppointmentService();

		mId = getIntent().getStringExtra("id");

		mRlNotice = (RelativeLayout) findViewById(R.id.rl_notice);

		mLlDoctorRecommend = (LinearLayout) findViewById(R.id.ll_doctor_recommend);

		mLlAddr = (LinearLayout) findViewById(R.id.ll_addr);

	}

	@Override
	protected void onCreateTitleBar() {
		// 加载顶部导航栏
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				// Only after the appointment has loaded is a share URL requested; the URL comes
				// back asynchronously and is passed to showShare.
				if (at != null) {
					mUserService.getShareUrl(mId, new OnResultListener() {

						@Override
						public void onSuccess(Object resultList) {
							showShare((String) resultList);
						}

						@Override
						public void onError(String error) {
							// handleUnLogin gets the first chance at the error; a toast is shown
							// only when it returns false.
							if (!LoginUnuseHandle.handleUnLogin(
									ReservationDetail.this, error)) {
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

	private void showShare(String url) {
		// Checked again because the loaded appointment is the precondition for sharing even when
		// the URL request succeeds.
		if (at != null) {
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// The same URL is used as the title link, page link and site link, so every share
			// target points to one page.
			oks.setSilent(true);
			oks.setTitle(getString(R.string.share));
			oks.setTitleUrl(url);
			// 分享文本
			String text = "我在四川健康云为您预约了体检，请点击查看" + url;
			oks.setText(text);
			oks.setImageUrl("http://203.0.113.10:8084/healthy/resources/image/logo.jpg");
			oks.setUrl(url);
			oks.setComment("");
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(url);

			// 启动分享GUI
			oks.show(this);
		}

	}

	@Override
	protected void initEvents() {
		mLlDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReservationDetail.this,
						ReservationAppointDetail.class);
				// mItem is null until the load finishes; otherwise it is the row list from the
				// last load, cast to Serializable for the extra.
				intent.putExtra("list", (Serializable) mItem);
				startActivity(intent);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReservationDetail.this,
						QuestionNew.class);
				// Request code 111 is the one onActivityResult checks to hide this button.
				intent.putExtra("appointmentId", Integer.parseInt(mId));
				startActivityForResult(intent, 111);

			}
		});

		mRlNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice is a server-relative path; it is appended to the fixed host, and
				// clicks before the load finishes do nothing.
				if (mNotice != null) {
					String url_notice_normal = "http://203.0.113.10:8084" + mNotice;
					Intent intent = new Intent(ReservationDetail.this,
							ActWebview.class);
					intent.putExtra("title", "健康检查注意事项");
					intent.putExtra("url", url_notice_normal);
					startActivity(intent);
				}
			}
		});

		mLlDoctorRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the next button, this path skips a null or empty id instead of parsing
				// it.
				if (mId != null && !mId.equals("")) {
					Intent intent = new Intent(ReservationDetail.this,
							QuestionSuccess.class);
					intent.putExtra("appointmentId", Integer.parseInt(mId));
					startActivity(intent);
				}
			}
		});

		mLlAddr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReservationDetail.this,
						ActNavigation.class);
				if (mCoordinate != null) {
					// 坐标格式为 "经度,纬度"
					String[] coordinates = mCoordinate.split(",");
					// The coordinate is "longitude,latitude". For "104.06,30.67", index 1 gives
					// latitude 30.67 and index 0 gives longitude 104.06. With fewer than two parts
					// nothing is started, and extra parts are ignored.
					if (coordinates.length >= 2) {
						double desLatitude = Double.valueOf(coordinates[1]);
						double desLongitude = Double.valueOf(coordinates[0]);

						intent.putExtra("desLatitude", desLatitude);
						intent.putExtra("desLongitude", desLongitude);
						// The displayed address text becomes the destination name, so it holds
						// whatever the last load set.
						intent.putExtra("desName", mTvAddr.getText().toString());
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initData() {
		showUnClickableProcessDialog(this);
		mService.getAppointmentInfo(mId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				// The result is cast straight to MAppointment; the fields below are copied from
				// it, for example a totalPrice of 300 shows as "￥300".
				at = (MAppointment) resultList;
				mTvAddr.setText(at.addr);
				mTvDate.setText(at.examDate);
				mTvName.setText(at.name);
				mTvOrderNumber.setText(at.orderNumber);
				mTvTotalPrice.setText("￥" + at.totalPrice);
				mTvAlipayNumber.setText(at.alipayNumber);
				mTvPaidTime.setText(at.paidTime);
				// These three fields are kept only for the click handlers above, which read them
				// lazily.
				mItem = at.rows;
				mCoordinate = at.coordinate;
				mNotice = at.notice;
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(ReservationDetail.this,
						error)) {
					showShortToast(error);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from request 111 hides the button. Reloading in onResume does
		// not show it again, so it stays hidden for the life of this instance.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			btnNext.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
