package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * The stand-in's blood pressure measurement, shared by the BP controls: the cuff pressure rises, the pulse
 * wave shows, then the result from the configured reading ("ihealth.reading.TYPE", "high/low/pulse").
 */
final class BpMeasure {

    private BpMeasure() {
    }

    static void run(String mac, String type) {
        String[] r = System.getProperty("ihealth.reading." + type, "0/0/0").split("/");
        int high = Integer.parseInt(r[0].trim()), low = Integer.parseInt(r[1].trim()), pulse = Integer.parseInt(r[2].trim());
        iHealthDevicesManager.getInstance().notifyDevice(mac, type, new String[][] {
                {"online_pressure_bp", "{\"pressure\":" + (high / 2) + "}"},
                {"online_pulsewave_bp", "{\"pressure\":" + high + ",\"heartbeat\":true,\"pulsewave\":[" + low + "]}"},
                {"online_result_bp", "{\"highpressure\":" + high + ",\"lowpressure\":" + low + ",\"pulse\":" + pulse + "}"}});
    }
}
