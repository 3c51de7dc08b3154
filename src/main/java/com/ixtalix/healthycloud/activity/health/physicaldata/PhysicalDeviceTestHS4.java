/*
 * Drives an HS4S scale test screen through iHealthDevicesManager. initEvents reads the "mac"
 * extra, registers a client callback filtered to "HS4S" and, if the manager returns a control for
 * that address, starts an online measurement. The callback shows each live weight in the value
 * view. On a final result it opens PhysicalDeviceTestResultHS4SActivity with the weight as the
 * "result" extra. onDestroy unregisters the callbackId kept at registration, and a connection
 * status of 2 toasts and closes the screen. onCreate binds the view before initEvents, so tvValue
 * exists before any notification can arrive.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.ihealth.communication.control.Hs4sControl;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PhysicalDeviceTestHS4 extends BaseActivity {
    /**
     * Handle returned by registerClientCallback; it is used to add the device-type filter and, in
     * onDestroy, to unregister.
     */
    private int callbackId;
    private Hs4sControl Hs4sControl;
    private String deviceMacString;
    private String deviceTypeString;
    private TextView tvValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_physical_device_test_hs4);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        tvValue = (TextView) findViewById(R.id.value);
    }

    @Override
    protected void onCreateTitleBar() {
        final TopBar t = (TopBar) findViewById(R.id.titlebar);
        t.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                PhysicalDeviceTestHS4.this.finish();
            }
        });
    }

    /**
     * 设备回调，接收实时数据值
     */

    private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @SuppressLint("HandlerLeak")
        private Handler myHandler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        break;
                }
            }
        };


        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID, Map manufactorData) {
            Log.v("2222", "mac:" + mac + " deviceType:" + deviceType + " status:" + status + " errorid:" + errorID + " -manufactorData:" + manufactorData);
            // Status 2 ends the test: the toast reports the lost connection and finish() closes
            // the screen, which leads to onDestroy unregistering this callback.
            if (status == 2) {
                showLongToast("设备断开连接！");
                PhysicalDeviceTestHS4.this.finish();
            }
        }

        @Override
        public void onUserStatus(String username, int userStatus) {

        }

        /**
         *用来接收设备回传的数据
         */
        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {
            // One tokener serves whichever branch runs; the message is read as a JSON object with
            // a numeric "value", and actions other than the two below are ignored.
            JSONTokener jsonTokener = new JSONTokener(message);
            switch (action) {
                case "liveData_hs": //实时数据
                    try {
                        // A missing or non-numeric "value" throws JSONException, which is printed
                        // and leaves the shown weight unchanged; a reading such as 65.4 is
                        // narrowed to float and shown as "65.4".
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        float weight = (float) jsonObject.getDouble("value");
                        tvValue.setText("" + weight);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "online_result_hs":  //测量结果
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        float weight = (float) jsonObject.getDouble("value");
                        jsonObject.getString("dataID");
                        // The final weight goes over as text rather than a number, e.g. 65.4f
                        // becomes "65.4".
                        Intent intent = new Intent(PhysicalDeviceTestHS4.this, PhysicalDeviceTestResultHS4SActivity.class);
                        intent.putExtra("result", weight +"");
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initEvents() {
        Intent intent = this.getIntent();
        deviceMacString = intent.getStringExtra("mac");
        deviceTypeString = intent.getStringExtra("type");
        // Registering before getHs4sControl and measureOnline lets the callback receive
        // notifications from the measurement started here; the filter limits them to "HS4S"
        // devices.
        callbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(callbackId, "HS4S");
        Hs4sControl = iHealthDevicesManager.getInstance().getHs4sControl(deviceMacString);
        // With no control for this address no measurement starts, yet the callback stays
        // registered until onDestroy.
        if (Hs4sControl != null) {
            Hs4sControl.measureOnline(1, 1);
        }
    }


    @Override
    protected void onDestroy() {
        // Later scale events must not reach this closed screen.
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
        super.onDestroy();
    }
}
