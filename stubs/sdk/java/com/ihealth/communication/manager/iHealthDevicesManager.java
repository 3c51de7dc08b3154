package com.ihealth.communication.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ihealth.communication.control.Bg5Control;
import com.ihealth.communication.control.Bp3lControl;
import com.ihealth.communication.control.Bp5Control;
import com.ihealth.communication.control.Bp7Control;
import com.ihealth.communication.control.Hs4sControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the iHealth device SDK (Bluetooth measuring devices can't be had here). The devices in reach
 * come from the system property "ihealth.devices", "TYPE:MAC,TYPE:MAC" (TYPE one of BP3L, BP5, BP7, BG5,
 * HS4S; MAC 12 hex digits); each device's reading comes from "ihealth.reading.TYPE": "high/low/pulse" for
 * blood pressure, mmol/L for BG5, kg for HS4S. Events reach the callbacks on the main thread, as the SDK's.
 */
public class iHealthDevicesManager {
    public static final String TYPE_BP3L = "BP3L", TYPE_BP5 = "BP5", TYPE_BP7 = "BP7", TYPE_BG5 = "BG5",
            TYPE_HS4S = "HS4S";
    private static final Map<String, Long> MASKS = new HashMap<String, Long>();

    static {
        MASKS.put(TYPE_BP3L, 32L);
        MASKS.put(TYPE_BP5, 33554432L);
        MASKS.put(TYPE_BP7, 67108864L);
        MASKS.put(TYPE_BG5, 4294967296L);
        MASKS.put(TYPE_HS4S, 268435456L);
    }

    private static iHealthDevicesManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, iHealthDevicesCallback> callbacks = new HashMap<Integer, iHealthDevicesCallback>();
    private final Map<Integer, Set<String>> filters = new HashMap<Integer, Set<String>>();
    private final Map<String, String> connected = new HashMap<String, String>();
    private int nextId;

    public static synchronized iHealthDevicesManager getInstance() {
        if (instance == null) {
            instance = new iHealthDevicesManager();
        }
        return instance;
    }

    /**
     * Ignored here, so the log levels have no effect; the SDK sets the manager up with them.
     */
    public void init(Context context, int logLevel, int logLevelToFile) {
    }

    public int registerClientCallback(iHealthDevicesCallback callback) {
        callbacks.put(++nextId, callback);
        return nextId;
    }

    public void unRegisterClientCallback(int callbackId) {
        callbacks.remove(callbackId);
        filters.remove(callbackId);
    }

    public boolean addCallbackFilterForDeviceType(int callbackId, String... deviceTypes) {
        filters.put(callbackId, new HashSet<String>(Arrays.asList(deviceTypes)));
        return true;
    }

    /**
     * The name, client id and secret are never checked here, and the user status is always posted
     * as 1; the SDK authorises the user with them.
     */
    public void sdkUserInAuthor(Context context, String userName, String clientId, String clientSecret,
            final int callbackId) {
        final String user = userName;
        handler.post(new Runnable() {
            @Override
            public void run() {
                iHealthDevicesCallback cb = callbacks.get(callbackId);
                if (cb != null) {
                    cb.onUserStatus(user, 1);
                }
            }
        });
    }

    /** The configured devices in reach: type, mac pairs. */
    private static List<String[]> devices() {
        List<String[]> out = new ArrayList<String[]>();
        String setting = System.getProperty("ihealth.devices", "");
        for (String d : setting.split(",")) {
            String[] p = d.trim().split(":");
            if (p.length == 2 && MASKS.containsKey(p[0])) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * No Bluetooth scan runs. Each configured device whose type matches the mask is reported at
     * once with a fixed signal strength of -50, where the SDK reports the measured strength, and
     * then the scan finishes.
     */
    public void startDiscovery(final long type) {
        for (final String[] d : devices()) {
            if ((MASKS.get(d[0]) & type) != 0) {
                emit(d[0], new Event() {
                    public void to(iHealthDevicesCallback cb) {
                        cb.onScanDevice(d[1], d[0], -50, new HashMap<String, Object>());
                    }
                });
            }
        }
        emit(null, new Event() {
            public void to(iHealthDevicesCallback cb) {
                cb.onScanFinish();
            }
        });
    }

    /**
     * Empty, because discovery here ends within the events that startDiscovery posts; the SDK
     * stops its running scan.
     */
    public void stopDiscovery() {
    }

    /**
     * Connects by lookup only: success means the type and mac pair is configured, not that a
     * device answered.
     */
    public boolean connectDevice(String userName, final String mac, final String type) {
        boolean found = false;
        for (String[] d : devices()) {
            found |= d[0].equals(type) && d[1].equals(mac);
        }
        final int status = found ? 1 : 3;
        if (found) {
            connected.put(mac, type);
        }
        emit(type, new Event() {
            public void to(iHealthDevicesCallback cb) {
                cb.onDeviceConnectionStateChange(mac, type, status, found(status), new HashMap<String, Object>());
            }
        });
        return found;
    }

    private static int found(int status) {
        return status == 1 ? 0 : 1;
    }

    public void destroy() {
        connected.clear();
    }

    public Hs4sControl getHs4sControl(String mac) {
        return TYPE_HS4S.equals(connected.get(mac)) ? new Hs4sControl(mac) : null;
    }

    public Bp3lControl getBp3lControl(String mac) {
        return TYPE_BP3L.equals(connected.get(mac)) ? new Bp3lControl(mac) : null;
    }

    public Bp5Control getBp5Control(String mac) {
        return TYPE_BP5.equals(connected.get(mac)) ? new Bp5Control(mac) : null;
    }

    public Bp7Control getBp7Control(String mac) {
        return TYPE_BP7.equals(connected.get(mac)) ? new Bp7Control(mac) : null;
    }

    public Bg5Control getBg5Control(String mac) {
        return TYPE_BG5.equals(connected.get(mac)) ? new Bg5Control(mac) : null;
    }

    /** Sends a device's notifications, in order, to the callbacks that take its type. */
    public void notifyDevice(final String mac, final String type, String[][] actionsAndMessages) {
        for (final String[] am : actionsAndMessages) {
            emit(type, new Event() {
                public void to(iHealthDevicesCallback cb) {
                    cb.onDeviceNotify(mac, type, am[0], am[1]);
                }
            });
        }
    }

    private interface Event {
        void to(iHealthDevicesCallback cb);
    }

    private void emit(final String type, final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, iHealthDevicesCallback> e : new HashMap<Integer, iHealthDevicesCallback>(
                        callbacks).entrySet()) {
                    Set<String> filter = filters.get(e.getKey());
                    if (type == null || filter == null || filter.contains(type)) {
                        event.to(e.getValue());
                    }
                }
            }
        });
    }
}
