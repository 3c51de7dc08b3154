package com.ihealth.communication.manager;

import java.util.Map;

/**
 * Stand-in for the iHealth SDK's client callback: every event has an empty body to override.
 */
public abstract class iHealthDevicesCallback {

    public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID,
            Map manufactorData) {
    }

    public void onUserStatus(String username, int userStatus) {
    }

    public void onScanFinish() {
    }

    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }
}
