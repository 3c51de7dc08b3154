/*
 * Phone-and-password login screen. The login button checks both fields, installs a result listener
 * on UserService, shows a blocking dialog and calls userLogin, passing the typed security code
 * only when the code row is visible. A non-null success result is treated as a captcha image path:
 * the row appears and the image loads, so the next press sends a code. A null result returns
 * result code 10, finishes the screen and restarts PushService. An error containing "未注册" opens
 * registration with the phone number prefilled, and a "close" broadcast finishes the screen.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

/**
 * 登录
 */
public class Login extends BaseActivity {
	private EditText mEtPhone, mEtPassword, mEtSecurityCode;
	private TextView mTvRegister, mTvForget;
	private Button mBtnLogin, mBtnRefresh;
	private UserService mService;
	private LinearLayout mLlSecurityCode;
	private ImageView mIvSecurityCode;
	/**
	 * Trimmed phone number from the last login press; the refresh button and the registration
	 * redirect both read it, so refreshing the captcha needs a prior login attempt.
	 */
	private String mPhone ;
	
	/**
	 * Image options used only by the captcha refresh load.
	 */
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_login);
		super.onCreate(savedInstanceState);
		
		initView();
		onCreateTitleBar();
		initEvents();
	}

	protected void initView() {
		mService = new UserService();
		mTvRegister = (TextView) findViewById(R.id.tv_register);
		mTvForget = (TextView) findViewById(R.id.tv_forget);
		mBtnLogin = (Button) findViewById(R.id.btn_login);

		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		
		mLlSecurityCode = (LinearLayout) findViewById(R.id.ll_security_code);
		mEtSecurityCode = (EditText) findViewById(R.id.et_security_code);
		mIvSecurityCode = (ImageView) findViewById(R.id.iv_security_code);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		
		// The failure drawable is shown when loading fails, images are stretched to the view in
		// RGB_565, and the view is cleared before each load.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.friends_sends_pictures_no)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
		
		//显示手机号
		String phone = getIntent().getStringExtra("phone");
		if (phone != null && !mEtPhone.equals("")) {
			mEtPhone.setText(phone);
		}
	}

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
		mTvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, RegisterPhone.class);
				i.addFlags(1);
				startActivity(i);
			}
		});
		
		mTvForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, RegisterPhone.class);
				i.addFlags(RegisterPhone.TYPE_FORGET);
				startActivity(i);
			}
		});
		
		//登录
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhone = mEtPhone.getText().toString().trim();
				String password = mEtPassword.getText().toString().trim();
				// An empty phone is reported before the password, so only one hint appears per
				// press.
				if (mPhone.equals("")) {
					showShortToast("请输入手机号登录");
				} else if (password.equals("")) {
					showShortToast(R.string.password_tips);
				} else {
					// The listener is installed again on every press, just before userLogin, so
					// its callbacks serve the current attempt.
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object resultList) {
							closeProcessDialog();
							// A non-null result is the relative path of a captcha image, meaning
							// the server wants a code before it accepts the login.
							if (resultList != null) {
								mLlSecurityCode.setVisibility(View.VISIBLE);
								ImageManager.load("http://203.0.113.10:8084" + resultList, mIvSecurityCode);
							} else {
								// Result code 10 tells the calling screen that login succeeded.
								setResult(10);
								finish();
								
								showShortToast(R.string.login_success);
								//重启推送服务
								Intent i = new Intent(Login.this, PushService.class);
								// Stopping and then starting PushService restarts it after the new
								// login.
								stopService(i);
								startService(i);
							}
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							if (error != null && error.contains("未注册")) {
								showShortToast("您还未注册请先注册");
								Intent intent = new Intent(Login.this, RegisterPhone.class);
								intent.addFlags(1);
								//通过手机号登录转注册时,提供手机号给注册页面
								intent.putExtra("phone", mPhone);
								startActivity(intent);
							} else {
								showShortToast(error);
							}
						}
					});
					
					showUnClickableProcessDialog(Login.this, R.string.login_ing);
					
					//输入验证码
					if (mLlSecurityCode.isShown()) {
						String securityCode = mEtSecurityCode.getText().toString();
						mService.userLogin(mPhone, password,securityCode);
					} else {
						mService.userLogin(mPhone, password,null);
					}
				}
			}
		});
		
		//刷新
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPhone != null && !"".equals(mPhone)) {
					// A fresh captcha is requested for the current phone number, and the bitmap is
					// set explicitly when loading completes.
					ImageManager.load("http://203.0.113.10:8084/healthy/user/getAuthenticodeById.action?mobile="
							+ mPhone, mIvSecurityCode, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							mIvSecurityCode.setImageBitmap(loadedImage);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					}, options);
				} else {
					showShortToast("请输入电话号码");
				}
			}
		});
	}
	
	/**
	 * 收到关闭广播时结束页面
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the "close" action ends this screen.
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close");
		// The receiver is registered on every resume and unregistered only in onDestroy.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering the receiver and closing the dialog here keeps neither from outliving the
		// activity.
		unregisterReceiver(receiver);
		closeProcessDialog();
		super.onDestroy();
	}
}
