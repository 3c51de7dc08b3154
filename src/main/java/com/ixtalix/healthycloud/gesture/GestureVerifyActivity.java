/*
 * Gesture-password unlock screen. It reads the stored gesture and the remaining try count from the
 * "gesture" preferences, and it leaves for ActIndex when UserService.replace() is false or no
 * gesture is stored. Otherwise it shows the user icon and the masked phone number, and it checks
 * the drawn pattern through GestureContentView callbacks. Each failure lowers and saves the count.
 * At zero, or when the user taps the other-account text, the screen opens Login. When Login
 * returns result code 10, the count is reset and GestureLockActivity opens.
 */
package com.ixtalix.healthycloud.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActIndex;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.gesture.weiget.GestureContentView;
import com.ixtalix.healthycloud.gesture.weiget.GestureDrawline;
import com.ixtalix.healthycloud.service.UserService;

/**
 * 手势密码登录
 *
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener{
	/**
	 * Remaining tries. The value is loaded from the "count" preference (default 3) and written
	 * back after every change, so leaving and reopening the screen does not restore used attempts.
	 */
	private int count = 3;//密码输入次数
	/**手势密码 **/
	private String gestureCode;
	/**
	 * Built in setUpViews with the stored gestureCode, so obtainExtraData must run before
	 * setUpViews.
	 */
	private GestureContentView mGestureContentView;
	private TextView mTextTip;
	private FrameLayout mGestureContainer;
	private TextView mTextOther;
	private ImageView mUserLogo;
	/**用户信息 **/
	private String phoneNumber;
	private TextView phoneTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_gesture_verify_layout);
		// Looked up before obtainExtraData, because that method sets this view's drawable.
		mUserLogo = (ImageView) findViewById(R.id.user_logo);
		//ObtainExtraData应该放在setUpViews()初始化前
		obtainExtraData();
		setUpViews();
		setUpListeners();
	}
	/**
	 * Loads the gesture, the count, the user icon and the phone number. finish() only asks the
	 * activity to close, so the icon and phone lines below still run after either redirect.
	 */
	private void obtainExtraData() {
		PreferenceUtils sp=PreferenceUtils.getInstance("gesture");
		gestureCode = sp.getPrefString("gesturePsw", "");
		count=sp.getPrefInt("count", 3);
		// Either case, replace() returning false or an empty stored gesture, clears user info and
		// opens ActIndex in place of verification.
		if (!UserService.replace()) {
			Intent intent = new Intent(this, ActIndex.class);
			startActivity(intent);
			UserService.clearUserInfo();
			finish();
		}else if("".equals(gestureCode)){
			Intent intent = new Intent(this, ActIndex.class);
			startActivity(intent);
			UserService.clearUserInfo();
			finish();
		}
		// A male user gets icon_mail, a female one icon_femail, and any other value icon_default.
		if(Consts.sex==Consts.TYPE_MALE){
			mUserLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail));
		}else if(Consts.sex==Consts.TYPE_FEMALE){
			mUserLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_femail));
		}else{
			mUserLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
		}
		// Used both for the masked display and as the "phone" extra passed to Login.
		phoneNumber = Consts.phone;
	}
	private void setUpViews() {
		phoneTextView = (TextView)this.findViewById(R.id.text_phone_number);
		mTextTip = (TextView) this.findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) this.findViewById(R.id.gesture_container);
		mTextOther = (TextView) this.findViewById(R.id.text_other_account);
		// An empty or short number shows as an empty string (see getProtectedMobile).
		phoneTextView.setText(getProtectedMobile(phoneNumber));

		// The view receives the stored gesture code, and only checkedSuccess and checkedFail act
		// here; onGestureCodeInput does nothing.
		mGestureContentView = new GestureContentView(this, true, gestureCode,
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {}
					@Override
					public void checkedSuccess() {//手势密码正确
						mGestureContentView.clearDrawlineState(0L);
						// A correct pattern is still refused when count has already reached 0 from
						// earlier failures; it goes to Login instead of unlocking.
						if(count>0){
							GestureVerifyActivity.this.finish();
							PreferenceUtils sp=PreferenceUtils.getInstance("gesture");
							// A successful unlock restores the full 3 tries for the next visit.
							// The write still runs after finish() because finish does not stop
							// this method.
							sp.setPrefInt("count", 3);
						}else{
							showExceedTimes();
						}
					}
					@Override
					public void checkedFail() {//手势密码错误
						// The decrement is saved at once. Example: counts go 3→2→1→0, and the
						// first two failures show "2" and then "1" remaining.
						count--;//输错密码 次数减一
						PreferenceUtils sp=PreferenceUtils.getInstance("gesture");
						sp.setPrefInt("count", count);
						if(count>0){
							mGestureContentView.clearDrawlineState(300L);
							
							mTextTip.setVisibility(View.VISIBLE);
							// The remaining count is coloured differently from the red message
							// around it.
							mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误，还有</font><font color='#8C806F'>"+count+"</font><font color='#c70c1e'>次机会</font>"));
							Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
							mTextTip.startAnimation(shakeAnimation);
						}
						// This is a separate check rather than an else, so it also catches a count
						// that was already 0 or below before this failure.
						if(count<=0){
							mGestureContentView.clearDrawlineState(0L);
							showExceedTimes();
						}
					}
		});
		// 设置手势解锁视图
		mGestureContentView.setParentView(mGestureContainer);
		
	}
	
	private void setUpListeners() {
		mTextOther.setOnClickListener(this);
	}
	
	/**
	 * Keeps the first 3 and the characters at indexes 7–10, e.g. "12345678901" → "123****8901".
	 * Input that is null, empty or shorter than 11 gives "", and characters after the 11th are
	 * dropped.
	 */
	private String getProtectedMobile(String mobile) {
		String protectedMobile = "";
		if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
			protectedMobile = new StringBuilder().append(mobile.subSequence(0, 3)).append("****")
					.append(mobile.subSequence(7, 11)).toString();
		}
		return protectedMobile;
	}
	@Override
	public void onClick(View v) {
		// Only the other-account text is handled; it takes the same path to Login as running out
		// of tries.
		switch(v.getId()){
		case R.id.text_other_account:
			showExceedTimes();
			break;
		}
	}
	/**
	 * Request code 1 is not checked in onActivityResult; only the result code matters there.
	 */
	private void showExceedTimes() {
		Intent intent = new Intent(GestureVerifyActivity.this, Login.class);
		intent.putExtra("phone", phoneNumber);
		startActivityForResult(intent, 1);
	}
	/**
	 * Back opens ActIndex with isClose=true and closes this screen, so back never skips
	 * verification into the previous screen. Other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(GestureVerifyActivity.this,ActIndex.class);
		intent.putExtra("isClose", true);
		startActivity(intent);
		GestureVerifyActivity.this.finish();
		return false;
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 is acted on: it resets the tries to 3 and moves to
        // GestureLockActivity. Any other result leaves this screen showing.
        if (resultCode == 10) {
        	PreferenceUtils sp=PreferenceUtils.getInstance("gesture");
			sp.setPrefInt("count", 3);
        	Intent intent = new Intent(GestureVerifyActivity.this,GestureLockActivity.class);
			startActivity(intent);
			GestureVerifyActivity.this.finish();
        }
    }
}
