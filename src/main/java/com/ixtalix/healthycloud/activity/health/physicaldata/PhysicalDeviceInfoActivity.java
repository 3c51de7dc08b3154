/*
 * Runs one blood pressure measurement on the iHealth monitor named by the mac and type extras.
 * initView registers a client callback filtered to that device type, and the start button starts
 * measuring through the control that matches the type. Live pressure and pulse wave notices move
 * the mercury and pulse views. The result notice resets both views, passes the high, low and pulse
 * values as strings to the result page, and finishes this page. onDestroy unregisters the callback
 * id that initView took.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * 血压计测量(extras mac、type:BP3L/BP5/BP7):袖带压力显示在水银柱上,脉搏波形,测量结果交给结果页保存
 */
public class PhysicalDeviceInfoActivity extends BaseActivity {
	private String mMac, mType;
	/**
	 * Id returned by registerClientCallback; onDestroy needs it to unregister the callback.
	 */
	private int callbackId;
	private IhealthMercuryView mMercury;
	private IhealthMercuryElectrocarView mPulse;
	private TextView mTvPressure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_device_info);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		// mType decides both the callback filter and which control the start button looks for, so
		// it must be BP5, BP7 or BP3L for a measurement to start.
		mMac = getIntent().getStringExtra("mac");
		mType = getIntent().getStringExtra("type");
		mMercury = (IhealthMercuryView) findViewById(R.id.mercury_view);
		mPulse = (IhealthMercuryElectrocarView) findViewById(R.id.pulse_view);
		mTvPressure = (TextView) findViewById(R.id.tv_pressure);
		// The filter limits the notices to devices of mType, and the same callbackId is released
		// in onDestroy.
		callbackId = iHealthDevicesManager.getInstance().registerClientCallback(callback);
		iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(callbackId, mType);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		// The title is the device type followed by the measurement text, so a null type extra
		// shows as "null" in front.
		titleBar.setTitle(mType + "血压测量");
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
				iHealthDevicesManager m = iHealthDevicesManager.getInstance();
				// Each branch checks the type string and that the manager still holds a control
				// for mMac. An unknown type or a missing control falls to the last branch, which
				// toasts that the device is disconnected and closes the page.
				if ("BP5".equals(mType) && m.getBp5Control(mMac) != null) {
					m.getBp5Control(mMac).startMeasure();
				} else if ("BP7".equals(mType) && m.getBp7Control(mMac) != null) {
					m.getBp7Control(mMac).startMeasure();
				} else if ("BP3L".equals(mType) && m.getBp3lControl(mMac) != null) {
					m.getBp3lControl(mMac).startMeasure();
				} else {
					showLongToast("设备断开连接！");
					finish();
					return;
				}
				// The button is disabled so a second tap cannot start another measurement. It is
				// not re-enabled here, because the page finishes when the result arrives.
				v.setEnabled(false);
				mTvPressure.setText("测量中...");
			}
		});
	}

	private final iHealthDevicesCallback callback = new iHealthDevicesCallback() {
		@Override
		public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID, Map manufactorData) {
			// A connection change with status 2 shows the disconnect toast and closes the page;
			// any other status is ignored.
			if (status == 2) {
				showLongToast("设备断开连接！");
				finish();
			}
		}

		@Override
		public void onDeviceNotify(String mac, String deviceType, String action, String message) {
			try {
				// The message is parsed once for all actions. A missing key or malformed text
				// raises JSONException, which is only logged, so that one notice is dropped.
				JSONObject jo = (JSONObject) new JSONTokener(message).nextValue();
				if ("online_pressure_bp".equals(action)) {
					int pressure = jo.getInt("pressure");
					mMercury.setTargetPressure(pressure, 0);
					mTvPressure.setText(pressure + " mmHg");
				} else if ("online_pulsewave_bp".equals(action)) {
					mMercury.setTargetPressure(jo.getInt("pressure"), 0);
					// Only the first sample of the pulsewave array is drawn for each notice.
					mPulse.setTargetValue(jo.getJSONArray("pulsewave").getInt(0));
				} else if ("online_result_bp".equals(action)) {
					// Both views go back to zero before leaving. The values are passed as strings,
					// so highpressure 120 arrives as "120".
					mMercury.setTargetPressureToZero();
					mPulse.setTargetValueToZero();
					Intent intent = new Intent(PhysicalDeviceInfoActivity.this, PhysicalDeviceTestResultActivity.class);
					intent.putExtra("highPressure", String.valueOf(jo.getInt("highpressure")));
					intent.putExtra("lowPressure", String.valueOf(jo.getInt("lowpressure")));
					intent.putExtra("pulse", String.valueOf(jo.getInt("pulse")));
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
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
