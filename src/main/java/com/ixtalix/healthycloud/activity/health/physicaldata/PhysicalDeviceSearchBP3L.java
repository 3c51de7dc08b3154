/*
 * Searches for nearby Bluetooth health devices of one model, chosen by the "type" extra, lets the
 * user pick one from a list dialog, connects to it and opens the matching measurement screen.
 * initEvents picks the discovery filter and guide picture, and starts a timer that swaps the
 * picture. It then initialises the device SDK, registers the callback, and starts scanning if
 * Bluetooth is on. The SDK callbacks do no UI work: they pack mac and type into Messages for
 * myHandler, which collects scanned devices, connects on selection, routes connected devices by
 * model, and offers a retry once a scan finishes. onDestroy unregisters the callback, destroys the
 * manager and cancels the timer.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 检索设备
 */
public class PhysicalDeviceSearchBP3L extends BaseActivity 
{
	private static final String TAG = "IhealthBloodDeviceSearch";
	/**
	 * Message codes passed from miHealthDevicesCallback to myHandler. Each callback sets one, and
	 * the handler's switch branches on it.
	 */
	private static final int HANDLER_SCAN = 101;
	private static final int HANDLER_CONNECTED = 102;
	private static final int HANDLER_DISCONNECT = 103;
	private static final int HANDLER_USER_STATUE = 104;
	private static final int HANDLER_SCAN_FINISH = 105;
	private static final int HANDLER_CONNECTFAIL = 106;
	String userName = "";
	String clientId = "";
	String clientSecret = "";
	/**
	 * Id returned by registerClientCallback. It is passed to the authorisation call and used again
	 * to unregister in onDestroy.
	 */
	private int callbackId;
	/**
	 * Devices reported during the current scan, in arrival order. It is cleared before a retried
	 * discovery, and each new list dialog gets the whole list.
	 */
	private List<IhealthDeviceStruct> deviceList;
	/**
	 * Filter passed to startDiscovery. It stays 0 when type matches none of the models handled in
	 * initEvents.
	 */
	private long discoveryType = 0;
	private Button tvInfo;//搜索
	private ImageView imgRemark;
	private LinearLayout llImgBg;//背景
	private PhysicalIhealthDeviceChooseDialog mdialog;
	private Timer timer;
	/**
	 * Device model from the intent. It chooses the filter in initEvents and decides which pictures
	 * showBPRemark rotates.
	 */
	private String type = "";
	/**
	 * Counts timer ticks; showBPRemark uses its parity to pick a picture.
	 */
	private int recLen = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_physical_device_search_bp3l);
		
		initView();
		onCreateTitleBar();
		initEvents();
	}
	
	@Override
	protected void initView() {
		tvInfo = (Button) findViewById(R.id.tv_info);
		imgRemark  = (ImageView) findViewById(R.id.img_remark);
		llImgBg = (LinearLayout) findViewById(R.id.ll_imgbg);
	}

	@Override
	protected void initEvents() {
		
		type = getIntent().getStringExtra("type");
		if("BP3L".equals(type))
		{
			llImgBg.setBackgroundColor(Color.parseColor("#57595c"));
			discoveryType = 32L;
			imgRemark.setImageResource(R.mipmap.device_guide_bp3l_a);
		}
		else if("BP5".equals(type))
		{
			llImgBg.setBackgroundColor(Color.parseColor("#65676a"));
			discoveryType = 33554432L;
			imgRemark.setImageResource(R.mipmap.device_guide_bp5_a);
		}
		else if("BP7".equals(type))
		{
			llImgBg.setBackgroundColor(Color.parseColor("#65676a"));
			discoveryType = 67108864L;
			imgRemark.setImageResource(R.mipmap.device_guide_bp7_a);
		}
		else if("BG5".equals(type))
		{
			llImgBg.setBackgroundColor(Color.parseColor("#ffffff"));
			discoveryType = 4294967296L;
			imgRemark.setImageResource(R.mipmap.device_guide_bg5_b);
		}
		else if("HS4S".equals(type))
		{
			discoveryType = 268435456L;
			llImgBg.setBackgroundColor(Color.parseColor("#ffffff"));
			imgRemark.setImageResource(R.mipmap.hs_havedevice345);
		}
		
		// The first tick comes after 1 s and then every 5 s. Each tick is posted with
		// runOnUiThread because java.util.Timer runs its tasks on its own thread, while the
		// ImageView must be changed on the UI thread.
		timer=new Timer();
		TimerTask task =new TimerTask(){
			public void run() {
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBPRemark(recLen);
						// Ticks pass 0, 1, 2, … in turn, so a BP5 shows picture a, then b, then a
						// again, changing every 5 s.
						recLen++;
						Log.v("11", recLen+"");
					}
				});
			}
			
		};
		timer.schedule(task, 1000, 5000);
		
		// 初始化SDK
		iHealthDevicesManager.getInstance().init(this, 2, 2);

		//注册监听
		callbackId = iHealthDevicesManager.getInstance().registerClientCallback(
				miHealthDevicesCallback);
		
		//将ID和SecretKey发送给服务器校验
		iHealthDevicesManager.getInstance().sdkUserInAuthor(
				this, 
				userName, 
				clientId,
				clientSecret, 
				callbackId);
		
		// The list must exist before discovery starts, because myHandler adds an entry for every
		// scan result.
		deviceList = new ArrayList<IhealthDeviceStruct>();
		
		// 检测蓝牙是否被开启
		if(!checkBluetooth())
		{
			// This branch starts no discovery, so no scan results or scan-finish message come from
			// it.
			showNormalDialog();
		}
		else
		{
			if(!deviceList.isEmpty())
			{
				deviceList.clear();//清空list数据
			}
			
			//搜索设备
			iHealthDevicesManager.getInstance().startDiscovery(discoveryType);
		}
	}
	
	private void showNormalDialog()
	{
        AlertDialog.Builder normalDialog =new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("请打开手机蓝牙！");
        normalDialog.setPositiveButton("确定",
            new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();}});

        normalDialog.show();	
	}

	//检测蓝牙是否被开启
	private boolean checkBluetooth(){
		// Returns true only when the phone has a Bluetooth adapter and it is enabled; having no
		// adapter counts as off.
		boolean ret = false;
		BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
		if(blueadapter != null)
		{
			if(blueadapter.isEnabled())
			{
				ret = true;
			}
		}
		return ret;
	}

	@Override
	protected void onCreateTitleBar() {
    	// 自定义标题栏
		TopBar titlebar = (TopBar) findViewById(R.id.titlebar);
		titlebar.setClickListener(new TopBar.ButtonClickListener() {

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
	protected void onDestroy() {
		super.onDestroy();
		// 解除回调注册
		iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
		iHealthDevicesManager.getInstance().destroy();
		// Cancelling the timer stops further ticks, so no more picture swaps are posted after the
		// screen is destroyed.
		timer.cancel();
	}
	
	// handler
	private Handler myHandler = new Handler() {
		// Runs on the main thread that created this activity, so every UI change driven by the SDK
		// callbacks happens here.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SCAN:
				Bundle bundle_scan = msg.getData();
				String mac_scan = bundle_scan.getString("mac");
				String type_scan = bundle_scan.getString("type");
				
				IhealthDeviceStruct dataDeviceStruct = new IhealthDeviceStruct();
				dataDeviceStruct.mac = mac_scan;
				dataDeviceStruct.type = type_scan;
				// The device is appended before the dialog is rebuilt, so the new dialog includes
				// it.
				deviceList.add(dataDeviceStruct);

				if(!deviceList.isEmpty())
				{
					
					// One list dialog at a time: the new one shows every device found so far.
					if (mdialog != null) {
						mdialog.dismiss();
					}
					mdialog = new PhysicalIhealthDeviceChooseDialog(PhysicalDeviceSearchBP3L.this , deviceList);
					mdialog.show();
					
					mdialog.setClickListener(new PhysicalIhealthDeviceChooseDialog.ClickListener() {
						
						@Override
						public void onClickItem(String mac, String type) {
							
							// 停止扫描
							iHealthDevicesManager.getInstance().stopDiscovery();
							
							//发起与设备的连接
							iHealthDevicesManager.getInstance().connectDevice(
									userName,
									mac,
									type);
							
							mdialog.dismiss();
							
							// This progress dialog cannot be dismissed by the user; it stays until
							// HANDLER_CONNECTED or HANDLER_CONNECTFAIL closes it.
							showUnClickableProcessDialog(
									PhysicalDeviceSearchBP3L.this,
									"连接中...");
						}
					});
				}
				break;
			case HANDLER_CONNECTED:
				
				Bundle bundle_connect = msg.getData();
				String mac_connect = bundle_connect.getString("mac");
				String type_connect = bundle_connect.getString("type");

				HashMap<String, String> hm_connect = new HashMap<String, String>();
				hm_connect.put("mac", mac_connect);
				hm_connect.put("type", type_connect);
				
				Intent ihealthBloodTest;
				
				
				// Routing by model: BG5 goes to the glucose test screen, HS4S to the scale test
				// screen, and any other model to PhysicalDeviceInfoActivity. Each screen receives
				// the mac and type extras.
				if (type_connect.equals("BG5")) {
					ihealthBloodTest = new Intent(PhysicalDeviceSearchBP3L.this,
							PhysicalDeviceTestBG5Activity.class);
					ihealthBloodTest.putExtra("mac", mac_connect);
					ihealthBloodTest.putExtra("type", type_connect);
					startActivity(ihealthBloodTest);
				} else if (type_connect.equals("HS4S")) {
					ihealthBloodTest = new Intent(PhysicalDeviceSearchBP3L.this,
							PhysicalDeviceTestHS4.class);
					ihealthBloodTest.putExtra("mac", mac_connect);
					ihealthBloodTest.putExtra("type", type_connect);
					startActivity(ihealthBloodTest);
				} else {
					ihealthBloodTest = new Intent(PhysicalDeviceSearchBP3L.this,
							PhysicalDeviceInfoActivity.class);
					ihealthBloodTest.putExtra("mac", mac_connect);
					ihealthBloodTest.putExtra("type", type_connect);
					startActivity(ihealthBloodTest);
				}
				
				// Closes the "connecting" dialog opened when a device was picked.
				closeProcessDialog();
				
				break;
			case HANDLER_DISCONNECT:
				Bundle bundle_disconnect = msg.getData();
				String mac_disconnect = bundle_disconnect.getString("mac");
				String type_disconnect = bundle_disconnect.getString("type");

				HashMap<String, String> hm_disconnect = new HashMap<String, String>();
				hm_disconnect.put("mac", mac_disconnect);
				hm_disconnect.put("type", type_disconnect);
				break;
			case HANDLER_USER_STATUE:
				Bundle bundle_status = msg.getData();
				String username = bundle_status.getString("username");
				String userstatus = bundle_status.getString("userstatus");
				StringBuilder sbstatus = new StringBuilder();
				sbstatus.append("username:" + username + " - userstatus:"
						+ userstatus);
				break;
			case HANDLER_SCAN_FINISH:
				// Once a scan ends, the info button becomes a retry button. A click clears the
				// found devices, restarts discovery with the same filter, and makes the button
				// unclickable until the next scan-finish message.
				tvInfo.setText("再试一次");
				tvInfo.setClickable(true);
				
				tvInfo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cleared so the next dialog lists only devices found by the new scan.
						if(!deviceList.isEmpty()){
							deviceList.clear();
						}
						tvInfo.setText("搜索中...");
						iHealthDevicesManager.getInstance().startDiscovery(discoveryType);				
						tvInfo.setClickable(false);
					}
				});
				
				
				Toast.makeText(PhysicalDeviceSearchBP3L.this, "搜索完成", Toast.LENGTH_LONG).show();
				break;
			case HANDLER_CONNECTFAIL:
				// The progress dialog is closed before the failure alert, so the alert is not left
				// behind it.
				closeProcessDialog();
				
				AlertDialog.Builder normalDialog =new AlertDialog.Builder(PhysicalDeviceSearchBP3L.this);
		        normalDialog.setTitle("提示");
		        normalDialog.setMessage("连接失败，请重试！");
		        normalDialog.setPositiveButton("确定",
		            new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();}});
		
		        normalDialog.show();	
				break;				
			}

		};
	};
	
	// call back
	private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {
		
		@Override
		public void onScanDevice(String mac, String deviceType, int rssi,
				Map manufactorData) {
			Log.i(TAG, "onScanDevice - mac:" + mac + " - deviceType:"
					+ deviceType + " - rssi:" + rssi + " -manufactorData:"
					+ manufactorData);
			
			// Only mac and type are forwarded to the handler; rssi and the manufacturer data are
			// only logged.
			Bundle bundle = new Bundle();
			bundle.putString("mac", mac);
			bundle.putString("type", deviceType);
			Message msg = new Message();
			msg.what = HANDLER_SCAN;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}

		@Override
		public void onDeviceConnectionStateChange(String mac, String deviceType,
				int status, int errorID, Map manufactorData) {
			Log.v(TAG, "mac:" + mac + " deviceType:" + deviceType + " status:"
					+ status + " errorid:" + errorID + " -manufactorData:"
					+ manufactorData);
			Bundle bundle = new Bundle();
			bundle.putString("mac", mac);
			bundle.putString("type", deviceType);
			Message msg = new Message();

			// 1: 已连接, 2: 已断开, 3: 连接失败
			if (status == 1) {
				msg.what = HANDLER_CONNECTED;
			} else if (status == 2) {
				msg.what = HANDLER_DISCONNECT;
			}
			else if(status == 3)
			{
				msg.what = HANDLER_CONNECTFAIL;
			}
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}

		@Override
		public void onUserStatus(String username, int userStatus) {
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			// The status is stored as text because the handler reads it back with getString.
			bundle.putString("userstatus", "" + userStatus);
			Message msg = new Message();
			msg.what = HANDLER_USER_STATUE;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}

		@Override
		public void onScanFinish() {
			// No data is attached, because the handler only needs the message code to turn the
			// button into a retry.
			Message msg = new Message();
			msg.what = HANDLER_SCAN_FINISH;
			myHandler.sendMessage(msg);
		}
		
	};
	
	//实现背景自动轮播
	private void showBPRemark(int i)
	{
		// BP3L always shows the same picture, and BP5 and BP7 alternate on the tick's parity. BG5
		// and HS4S match no branch, so they keep the picture set in initEvents.
		if("BP3L".equals(type))
		{
			imgRemark.setImageResource(R.mipmap.device_guide_bp3l_a);
		}
		else if("BP5".equals(type))
		{
			// Example: tick 3 gives 3 % 2 == 1, which shows picture b; tick 4 shows picture a.
			if(i%2==1)
			{
				imgRemark.setImageResource(R.mipmap.device_guide_bp5_b);
			}
			else
			{
				imgRemark.setImageResource(R.mipmap.device_guide_bp5_a);
			}
		}
		else if("BP7".equals(type))
		{
			if(i%2==1)
			{
				imgRemark.setImageResource(R.mipmap.device_guide_bp7_b);
			}
			else
			{
				imgRemark.setImageResource(R.mipmap.device_guide_bp7_a);
			}
		}
	}
}
