/*
 * Lets the user set a gesture password by drawing the same pattern twice on a GestureContentView
 * in setup mode. The view reports every finished drawing to onGestureCodeInput, where mFirstCode
 * carries the first drawing into the next call. A matching second drawing of at least MIN_POINTS
 * dots is stored in the "gesture" preferences with the lock switched on, and the screen closes.
 * Any other drawing updates the tip and asks the view to clear itself so the user can draw again.
 */
package com.ixtalix.healthycloud.gesture;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.gesture.weiget.GestureContentView;
import com.ixtalix.healthycloud.gesture.weiget.GestureDrawline;

/**
 * 设置手势密码:画两次一致后保存并开启手势锁
 */
public class GestureLockActivity extends BaseActivity {
	/** 手势至少连接的点数 **/
	private static final int MIN_POINTS = 4;
	private TextView mTextTip;
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	/**
	 * First accepted drawing waiting for its confirmation; null means the next accepted drawing is
	 * treated as the first.
	 */
	private String mFirstCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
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
				// Leaving by the left button saves nothing, so any first drawing is dropped.
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Setup mode with an empty password: the drawline only ever calls onGestureCodeInput, so
		// the check callbacks below stay empty.
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
				// The code has one digit per dot, so its length is the dot count; a three-dot
				// "123" is refused here and any first drawing is kept.
				if (inputCode.length() < MIN_POINTS) {
					mTextTip.setText("至少连接" + MIN_POINTS + "个点，请重新绘制");
				} else if (mFirstCode == null) {
					mFirstCode = inputCode;
					mTextTip.setText("请再次绘制手势密码");
				} else if (mFirstCode.equals(inputCode)) {
					PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
					sp.setPrefString("gesturePsw", inputCode);
					sp.setPrefBoolean("isOpen", true);
					sp.setPrefInt("count", 3);
					showShortToast("手势密码设置成功");
					finish();
					// Returning skips the tip and the delayed clear, since the screen is closing.
					return;
				} else {
					mFirstCode = null;
					mTextTip.setText("两次绘制不一致，请重新绘制");
				}
				mTextTip.setVisibility(View.VISIBLE);
				// The drawline locks itself after every drawing, so without this clear (300 ms
				// later) no further touches would register.
				mGestureContentView.clearDrawlineState(300L);
			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});
		mGestureContentView.setParentView(mGestureContainer);
	}
}
