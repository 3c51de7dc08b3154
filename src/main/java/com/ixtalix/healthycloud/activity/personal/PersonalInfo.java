/*
 * Shows and edits the signed-in user's profile. getData loads the user by Consts.userId into the
 * read-only name, phone and ID fields and the editable nickname, address and post code. The title
 * bar's right button submits those three edits. Changing the mobile number takes two steps:
 * request a code with TYPE_CHANGE_MOBILE, then submit the number and code; on success the shown
 * phone is updated locally. All four requests share one UserService, and each action installs its
 * listener right before its call.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MUser;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

/**
 * 个人信息:查看、修改昵称和通讯地址、更换手机号
 */
public class PersonalInfo extends BaseActivity {
	/** 获取验证码的类型:更换手机号 **/
	private static final int TYPE_CHANGE_MOBILE = 2;
	private TextView mTvName, mTvPhone, mTvIdCard;
	private EditText mEtNickName, mEtAddress, mEtPostCode, mEtNewMobile, mEtCode;
	private Button mBtnGetCode, mBtnChangeMobile;
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initView();
		onCreateTitleBar();
		initEvents();
		// Runs after initView, so the views the reply fills already exist.
		getData();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mTvIdCard = (TextView) findViewById(R.id.tv_id_card);
		mEtNickName = (EditText) findViewById(R.id.et_nickname);
		mEtAddress = (EditText) findViewById(R.id.et_address);
		mEtPostCode = (EditText) findViewById(R.id.et_post_code);
		mEtNewMobile = (EditText) findViewById(R.id.et_new_mobile);
		mEtCode = (EditText) findViewById(R.id.et_security_code);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnChangeMobile = (Button) findViewById(R.id.btn_change_mobile);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				mService.setResultListener(new OnResultListener() {
					@Override
					public void onSuccess(Object data) {
						closeProcessDialog();
						showShortToast("保存成功");
					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						if (!LoginUnuseHandle.handleUnLogin(PersonalInfo.this, error)) {
							showShortToast(error);
						}
					}
				});
				showUnClickableProcessDialog(PersonalInfo.this, R.string.submiting);
				// Arguments go in the order address, post code, nickname, each trimmed; empty
				// fields are sent without a check.
				mService.submitPersonalInfo(mEtAddress.getText().toString().trim(),
						mEtPostCode.getText().toString().trim(), mEtNickName.getText().toString().trim());
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the new number is checked before a code is requested.
				String mobile = mEtNewMobile.getText().toString().trim();
				if (mobile.equals("")) {
					showShortToast("请输入新手机号");
					return;
				}
				mService.setResultListener(new OnResultListener() {
					@Override
					public void onSuccess(Object data) {
						// No progress dialog is shown for the code request, so this listener has
						// none to close.
						showShortToast("验证码已发送");
					}

					@Override
					public void onError(String error) {
						showShortToast(error);
					}
				});
				mService.getSecurityCode(mobile, TYPE_CHANGE_MOBILE, 0, null, null);
			}
		});
		mBtnChangeMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// final so the success callback shows the number that was submitted, not whatever
				// the field holds by then.
				final String mobile = mEtNewMobile.getText().toString().trim();
				String code = mEtCode.getText().toString().trim();
				if (mobile.equals("")) {
					showShortToast("请输入新手机号");
				} else if (code.equals("")) {
					showShortToast("请输入验证码");
				} else {
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object data) {
							closeProcessDialog();
							// Only the shown number changes; the profile is not reloaded.
							mTvPhone.setText(mobile);
							showShortToast("手机号已更换");
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							showShortToast(error);
						}
					});
					showUnClickableProcessDialog(PersonalInfo.this, R.string.submiting);
					mService.changeMobile(mobile, code);
				}
			}
		});
	}

	private void getData() {
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				// The reply is cast to MUser, and its fields fill both the read-only views and the
				// editable ones.
				MUser user = (MUser) data;
				mTvName.setText(user.name);
				mTvPhone.setText(user.mobile);
				mTvIdCard.setText(user.idCard);
				mEtNickName.setText(user.username);
				mEtAddress.setText(user.postalAddress);
				mEtPostCode.setText(user.postCode);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(PersonalInfo.this, error)) {
					showShortToast(error);
				}
			}
		});
		// The dialog is shown after the listener is set, and both listener branches close it.
		showUnClickableProcessDialog(this);
		mService.getUserInfoById(Consts.userId);
	}
}
