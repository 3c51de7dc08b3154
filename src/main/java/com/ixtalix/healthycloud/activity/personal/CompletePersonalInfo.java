/*
 * Submits the user's real name and ID card number for identity verification. The submit handler
 * trims both fields and stops at the first empty one with a prompt. Otherwise it sets the
 * UserService result listener, shows a blocking progress dialog, and calls authentication with the
 * hospital code and id from Consts. On success the page closes, showing the server's message if
 * one came back.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

/**
 * 实名认证
 */
public class CompletePersonalInfo extends BaseActivity {
	private EditText mEtName, mEtIdCard;
	private Button mBtnSubmit;
	/**
	 * One service serves every submit; each submit installs its listener right before calling.
	 */
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_complete_info);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtIdCard = (EditText) findViewById(R.id.et_id_card);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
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
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mEtName.getText().toString().trim();
				String idCard = mEtIdCard.getText().toString().trim();
				// The name is checked first, so with both fields empty only the name prompt
				// appears.
				if (name.equals("")) {
					showShortToast("请输入真实姓名");
				} else if (idCard.equals("")) {
					showShortToast("请输入身份证号");
				} else {
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object data) {
							closeProcessDialog();
							// A non-null reply is shown as the message; null falls back to the
							// default success text.
							showShortToast(data != null ? (String) data : "认证成功");
							finish();
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							// handleUnLogin gets the first chance at the error, and the toast
							// appears only when it returns false.
							if (!LoginUnuseHandle.handleUnLogin(CompletePersonalInfo.this, error)) {
								showShortToast(error);
							}
						}
					});
					// The dialog is shown after the listener is set, and both listener branches
					// close it.
					showUnClickableProcessDialog(CompletePersonalInfo.this, R.string.submiting);
					mService.authentication(name, null, idCard, Consts.defaultHospitalCode, Consts.hospitalId);
				}
			}
		});
	}
}
