package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * Stand-in for the iHealth BP7 blood pressure monitor control; see BpMeasure.
 */
public class Bp7Control {
    private final String mac;

    public Bp7Control(String mac) {
        this.mac = mac;
    }

    public void startMeasure() {
        BpMeasure.run(mac, iHealthDevicesManager.TYPE_BP7);
    }
}
