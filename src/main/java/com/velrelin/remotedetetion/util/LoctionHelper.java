/*
 * Gets one device position from the system LocationManager and publishes it in two static volatile
 * fields that other code can read at any time. startLocalize first copies the newest last-known
 * fix from the enabled providers. It then asks the GPS and network providers for fresh updates on
 * the main looper. The listener stores the first fresh fix and unregisters itself. Failures,
 * including a missing permission, are only logged, and the fields keep their previous values (0
 * before any fix).
 */
package com.velrelin.remotedetetion.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.velrelin.remotedetetion.base.BaseApplication;

import java.util.List;

/**
 * 定位(系统LocationManager)，结果保存在静态字段中(十进制度数，未定位时为0)
 * 用于照片的GPS信息和提交订单
 * 拿到第一个位置后自动停止定位
 */
public class LoctionHelper {
    private static final String TAG = "LoctionHelper";

    /**
     * 经度
     */
    public static volatile double longitude;
    /**
     * 纬度
     */
    public static volatile double latitude;

    /**
     * Set on every startLocalize call; stopLocalize later uses it to unregister the listener.
     */
    private LocationManager mLocationManager;

    /**
     * One listener instance serves both provider requests, so a single removeUpdates call cancels
     * all of them.
     */
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A null fix is ignored and the request stays active.
            if (location != null) {
                setLocation(location);
                stopLocalize();
            }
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
    };

    public LoctionHelper() {
    }

    /**
     * 开始定位，不阻塞；没有定位权限时什么也不做
     */
    public void startLocalize() {
        try {
            mLocationManager = (LocationManager) BaseApplication.getInstance()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager == null) {
                return;
            }
            // getProviders(true) returns only enabled providers, and this list also decides which
            // providers are requested below.
            List<String> providers = mLocationManager.getProviders(true);
            // 先用最近一次的位置
            Location last = null;
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest timestamp. For example, a network fix at time
                // 2000 wins over a GPS fix at 1500.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                setLocation(last);
            }
            // 再请求一次新的位置
            boolean requested = false;
            // Each enabled provider is asked for updates at most every 1000 ms with no minimum
            // distance. Callbacks arrive on the main looper, whichever thread called
            // startLocalize.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, mListener, Looper.getMainLooper());
                    requested = true;
                }
            }
            if (!requested) {
                LogUtil.i(TAG, "no location provider enabled");
            }
        } catch (SecurityException e) {
            LogUtil.i(TAG, "no location permission: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.i(TAG, "location failed: " + e.getMessage());
        }
    }

    /**
     * Does nothing when startLocalize never obtained a manager.
     */
    private void stopLocalize() {
        try {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mListener);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "remove updates failed: " + e.getMessage());
        }
    }

    /**
     * Used for both the cached fix and fresh updates, so a fresh fix simply overwrites the cached
     * one.
     */
    private static void setLocation(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        LogUtil.i(TAG, "location: " + longitude + "," + latitude);
    }
}
