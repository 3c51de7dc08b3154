/*
 * Wraps a Baidu LocationClient to get the device position and pass it to a BackListener set by the
 * caller. The constructor shows a long toast when no network is connected and then creates the
 * client. startLocation configures the client, registers the inner receiver and starts it. The
 * receiver reports (-1, -1) for a failed fix and leaves the client running. On a valid fix it
 * calls stop() before passing the coordinates on, so normally one successful fix per startLocation
 * call reaches the caller.
 */
package com.ixtalix.healthycloud.activity.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.ixtalix.healthycloud.commontools.utils.NetworkHandle;

public class LocationUtli implements LocationListener{

	private LocationClient mLocationClient = null;
	private MyReceiveListenner mListenner = new MyReceiveListenner();
	private LocationClientOption option = null;
	/**
	 * Scan interval in milliseconds given to setScanSpan, so a running client repeats location
	 * requests every second.
	 */
	private int myLocationTime = 1000;
	Context context;
	protected MapView map_view;
	private NetworkHandle netManager = new NetworkHandle();
	public LocationUtli(Context c) {
		if (!NetworkHandle.isNetworkConnected()) {
			Toast toast = Toast.makeText(c, "请打开网络连接，以便手机获取位置信息！",
					Toast.LENGTH_LONG);
			toast.show();

		}
		mLocationClient = new LocationClient(c);
		
	}
	
    public void stop() {
    	// Unregistering before stopping means no later callback reaches the BackListener;
    	// startLocation registers the receiver again.
    	mLocationClient.unRegisterLocationListener(mListenner);
    	mLocationClient.stop();
    }
	
	public void startLocation() {

		try {
			option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位
			option.setScanSpan(myLocationTime);
			option.setOpenGps(true);
			option.setIsNeedAddress(true);
			option.setLocationNotify(true);
			mLocationClient.registerLocationListener(mListenner);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			// Asks the started client for a fix right away instead of waiting for the first scan
			// period.
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			}
		} catch (Exception e) {
			
			e.printStackTrace();

		}
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface BackListener {
		public void getLocation(double latitude, double longitude);
	}

	private BackListener listener;

	public void setListener(BackListener backListener) {
		this.listener = backListener;
	}

	class MyReceiveListenner implements BDLocationListener {

		// 获取定位到的信息
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (listener != null){
				// A latitude of -1 counts as a failed fix: the caller gets (-1, -1) and the client
				// keeps scanning.
				if(location.getLatitude() ==-1){
					listener.getLocation(-1.0,-1.0);					
				}else{
					stop();
					listener.getLocation(location.getLatitude(),
							location.getLongitude());
				}
			}
		}

		// 获取网络热点信息
		@Override
		public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {

		}

		/**
		 * Same contract as onReceiveLocation, but failure is judged by a null district, and the
		 * client is not stopped on success.
		 */
		public void onReceivePoi(final BDLocation poiLocation) {
			if (listener != null){
				if(poiLocation.getDistrict()==null){
					listener.getLocation(-1.0,-1.0);					
				}else{
					listener.getLocation(poiLocation.getLatitude(),
							poiLocation.getLongitude());
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
