/*
 * Takes one blood glucose reading on the BG5 meter named by the mac extra. initView registers a
 * callback filtered to "BG5", and the start button looks up the Bg5Control for mMac and starts
 * measuring. When the value notice arrives, its reading goes as a string to the glucose result
 * page and this page finishes. A missing control, or a connection status of 2, closes the page
 * with a disconnect toast. onDestroy releases the callback id.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ihealth.communication.control.Bg5Control;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

/**
 * 血糖仪测量(extras mac、type "BG5"):测得的值交给血糖结果页评级和保存
 */
public class PhysicalDeviceTestBG5Activity extends BaseActivity {
	private String mMac;
	private int callbackId;
	private TextView mTvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_device_test_bg5);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mMac = getIntent().getStringExtra("mac");
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		callbackId = iHealthDevicesManager.getInstance().registerClientCallback(callback);
		// The type is fixed to "BG5", so only notices from that model reach callback.
		iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(callbackId, "BG5");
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
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null when the manager holds no control for this mac; that case closes the page
				// instead of measuring.
				Bg5Control control = iHealthDevicesManager.getInstance().getBg5Control(mMac);
				if (control == null) {
					showLongToast("设备断开连接！");
					finish();
					return;
				}
				// The button is disabled and the drop-blood prompt shown before the measurement
				// starts, so repeated taps cannot start it again.
				v.setEnabled(false);
				mTvInfo.setText("请滴血，测量中...");
				control.startMeasure(1);
			}
		});
	}

	private final iHealthDevicesCallback callback = new iHealthDevicesCallback() {
		@Override
		public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID, Map manufactorData) {
			if (status == 2) {
				showLongToast("设备断开连接！");
				finish();
			}
		}

		@Override
		public void onDeviceNotify(String mac, String deviceType, String action, String message) {
			// Only action_value_bg is handled; every other action is ignored.
			if ("action_value_bg".equals(action)) {
				try {
					JSONObject jo = (JSONObject) new JSONTokener(message).nextValue();
					Intent intent = new Intent(PhysicalDeviceTestBG5Activity.this,
							PhysicalDeviceTestResultBG5Activity.class);
					// value_bg is read as a double, so 5.6 becomes "5.6" and a whole value such as
					// 6 becomes "6.0".
					intent.putExtra("result", String.valueOf(jo.getDouble("value_bg")));
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the callback no longer reaches this finished
		// activity.
		iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
		super.onDestroy();
	}
}
