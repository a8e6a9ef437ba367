/*
 * Reports network connectivity for the whole app through the application context. Once registered,
 * the receiver turns each connectivity broadcast into a NetChangeEvent carrying the current
 * network type and posts it on RxBus. isWifiAvailable and isNetAvailable query system services
 * directly on each call.
 */
package com.syrovio.framework.core.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.syrovio.framework.application.FrameworkApplication;
import com.syrovio.framework.core.INetStatusManager;
import com.syrovio.framework.event.NetChangeEvent;
import com.syrovio.framework.event.rxbus.RxBus;
import com.syrovio.framework.utils.NetworkUtils;

public class NetStatusManager implements INetStatusManager {
    /**
     * With the application context, registration is not tied to any activity. Register and
     * unregister must be paired on this receiver, because Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered.
     */
    private final Context mContext = FrameworkApplication.getApplication().getApplicationContext();
    private final NetStateReceiver netStateReceiver = new NetStateReceiver();

    class NetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The network type is read fresh when the broadcast arrives, not taken from the intent
            // extras.
            NetChangeEvent event = new NetChangeEvent(NetworkUtils.getNetworkType());
            RxBus.getInstance().post(event);
        }
    }


    @Override
    public void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(netStateReceiver, filter);
    }

    @Override
    public void unregisterNetReceiver() {
        if (netStateReceiver != null) {
            mContext.unregisterReceiver(netStateReceiver);
        }
    }

    @Override
    public boolean isWifiAvailable() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // This checks only that the Wi-Fi radio is switched on, not that it is connected;
        // isNetAvailable adds the connection check.
        if (wifi.isWifiEnabled()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNetAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            //若WiFi可用，则直接返回结果，否则检测手机网络
            // Wi-Fi that is switched on counts only when it is connected.
            NetworkInfo wifiInfo = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (isWifiAvailable() && wifiInfo != null && wifiInfo.isConnected()) {
                return true;
            }
            if (cm == null) {
                return false;
            }

            // The active network may be of any type, so the mobile-specific check runs only when
            // no active network is connected.
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                return true;
            }
            // getNetworkInfo returns null on devices without mobile networking, which counts as not
            // connected.
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
            if (mobile == NetworkInfo.State.CONNECTED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which is therefore counted as the network being
        // available.
        return true;
    }


}
