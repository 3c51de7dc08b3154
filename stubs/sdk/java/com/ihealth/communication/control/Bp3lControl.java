package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * Stand-in for the iHealth BP3L blood pressure monitor control; see BpMeasure.
 */
public class Bp3lControl {
    private final String mac;

    public Bp3lControl(String mac) {
        this.mac = mac;
    }

    public void startMeasure() {
        BpMeasure.run(mac, iHealthDevicesManager.TYPE_BP3L);
    }
}
