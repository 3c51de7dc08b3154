package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * Stand-in for the iHealth BP5 blood pressure monitor control; see BpMeasure.
 */
public class Bp5Control {
    private final String mac;

    public Bp5Control(String mac) {
        this.mac = mac;
    }

    public void startMeasure() {
        BpMeasure.run(mac, iHealthDevicesManager.TYPE_BP5);
    }
}
