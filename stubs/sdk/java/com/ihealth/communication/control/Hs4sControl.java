package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * Stand-in for the iHealth HS4S scale control: a measurement sends the live weight as it settles, then
 * the result, from the configured reading ("ihealth.reading.HS4S", kg).
 */
public class Hs4sControl {
    private final String mac;

    public Hs4sControl(String mac) {
        this.mac = mac;
    }

    public void measureOnline(int unit, int userId) {
        float kg = Float.parseFloat(System.getProperty("ihealth.reading.HS4S", "0"));
        iHealthDevicesManager.getInstance().notifyDevice(mac, iHealthDevicesManager.TYPE_HS4S, new String[][] {
                {"liveData_hs", "{\"value\":" + (kg * 0.9f) + "}"},
                {"liveData_hs", "{\"value\":" + kg + "}"},
                {"online_result_hs", "{\"value\":" + kg + ",\"dataID\":\"" + mac + System.currentTimeMillis() + "\"}"}});
    }
}
