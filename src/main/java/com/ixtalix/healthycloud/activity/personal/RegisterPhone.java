/*
 * Handles both sign-up and password reset with an SMS code. initView derives mType from the intent
 * flags; it sets the title, the code type sent to getSecurityCode and the success text. An
 * optional phone extra prefills the number. Submit checks the phone, the code, the password and
 * that the confirm field matches, then calls userRegister in both modes. On success it broadcasts
 * "close", restarts PushService and finishes.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

/**
 * 注册(flags 1)和忘记密码(flags 3):短信验证码后设置密码
 */
public class RegisterPhone extends BaseActivity {
	/**
	 * Serves both as the mode flag and as the code type passed to getSecurityCode.
	 */
	static final int TYPE_FORGET = 3;
	private EditText mEtPhone, mEtCode, mEtPassword, mEtConfirm;
	private Button mBtnGetCode, mBtnSubmit;
	private UserService mService;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_register);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		// Only the low two flag bits are tested. Flags 3 gives 3&3=3, reset mode; flags 1 gives
		// 1&3=1, sign-up; flags 7 gives 7&3=3, reset as well.
		mType = (getIntent().getFlags() & TYPE_FORGET) == TYPE_FORGET ? TYPE_FORGET : 1;
		mService = new UserService();
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCode = (EditText) findViewById(R.id.et_security_code);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtConfirm = (EditText) findViewById(R.id.et_confirm_password);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			mEtPhone.setText(phone);
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		// The title is chosen from mType, so initView must run first.
		titleBar.setTitle(mType == TYPE_FORGET ? "忘记密码" : "注册");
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
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mEtPhone.getText().toString().trim();
				if (phone.equals("")) {
					showShortToast("请输入手机号");
					return;
				}
				mService.setResultListener(new OnResultListener() {
					@Override
					public void onSuccess(Object data) {
						closeProcessDialog();
						showShortToast("验证码已发送");
					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						showShortToast(error);
					}
				});
				showUnClickableProcessDialog(RegisterPhone.this);
				// mType, 1 or 3, tells the service which kind of code to send.
				mService.getSecurityCode(phone, mType, 0, null, null);
			}
		});
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mEtPhone.getText().toString().trim();
				String code = mEtCode.getText().toString().trim();
				String password = mEtPassword.getText().toString().trim();
				String confirm = mEtConfirm.getText().toString().trim();
				// Checks run in field order, and only the first failing one is shown.
				if (phone.equals("")) {
					showShortToast("请输入手机号");
				} else if (code.equals("")) {
					showShortToast("请输入验证码");
				} else if (password.equals("")) {
					showShortToast(R.string.password_tips);
				} else if (!password.equals(confirm)) {
					showShortToast("两次输入的密码不一致");
				} else {
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object data) {
							closeProcessDialog();
							showShortToast(mType == TYPE_FORGET ? "密码已重置" : "注册成功");
							// Sends the "close" action to any receiver registered for it before
							// this page finishes.
							sendBroadcast(new Intent("close"));
							Intent push = new Intent(RegisterPhone.this, PushService.class);
							// Stop then start, so the service starts anew even if it was already
							// running.
							stopService(push);
							startService(push);
							finish();
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							showShortToast(error);
						}
					});
					showUnClickableProcessDialog(RegisterPhone.this);
					// The same call is made in both modes; mType is not passed here.
					mService.userRegister(phone, password, confirm, code);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that may still be open if the page goes away while a request is pending.
		closeProcessDialog();
		super.onDestroy();
	}
}
