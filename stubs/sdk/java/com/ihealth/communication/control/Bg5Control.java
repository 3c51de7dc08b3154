package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * Stand-in for the iHealth BG5 glucose meter control: a measurement sends the configured reading
 * ("ihealth.reading.BG5", mmol/L).
 */
public class Bg5Control {
    private final String mac;

    public Bg5Control(String mac) {
        this.mac = mac;
    }

    public void startMeasure(int type) {
        iHealthDevicesManager.getInstance().notifyDevice(mac, iHealthDevicesManager.TYPE_BG5, new String[][] {
                {"action_value_bg", "{\"value_bg\":" + System.getProperty("ihealth.reading.BG5", "0") + "}"}});
    }
}
