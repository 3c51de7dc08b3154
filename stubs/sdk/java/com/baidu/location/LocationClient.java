package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (a device service that can't be had here). The position it
 * reports comes from the system property "baidu.location" as "latitude,longitude[,district]"; when it
 * is not set, every fix fails (latitude and longitude -1). Fixes arrive on the main thread, again every
 * scan interval while started.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = current();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    static BDLocation current() {
        String setting = System.getProperty("baidu.location");
        if (setting == null || setting.trim().isEmpty()) {
            return new BDLocation(-1, -1, null);
        }
        String[] p = setting.split(",");
        return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
                p.length > 2 ? p[2].trim() : null);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
        return 0;
    }
}
