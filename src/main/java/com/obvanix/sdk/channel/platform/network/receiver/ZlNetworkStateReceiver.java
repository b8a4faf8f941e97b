/*
 * Listens for connectivity-change broadcasts and reports two cases to a listener: no WiFi or
 * mobile network connected, or only mobile connected. The caller registers and unregisters it
 * against the context given at construction. The isUnRegist flag is only stored and returned, so
 * callers must set it to track registration. Below API 21 each broadcast queries WiFi and mobile
 * by type; from API 21 on it scans every network the system lists.
 */
package com.obvanix.sdk.channel.platform.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.obvanix.sdk.channel.platform.network.listener.ZlNetworkStateChangeListener;

public class ZlNetworkStateReceiver extends BroadcastReceiver {

    private Context mContext;
    private ZlNetworkStateChangeListener mNetStateChangeListener;
    private boolean isUnRegist = false;


    public boolean isUnRegist() {
        return isUnRegist;
    }

    public void setUnRegist(boolean unRegist) {
        isUnRegist = unRegist;
    }

    public ZlNetworkStateReceiver(Context context, ZlNetworkStateChangeListener listener) {
        mContext = context;
        mNetStateChangeListener = listener;
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filter);
    }

    public void unRegisterReceiver() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so each call must follow a registerReceiver.
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // getAllNetworks exists only from API 21, so older devices use the per-type lookup.
        if (Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without that radio, such as a WiFi-only tablet, gets null for its type.
            boolean wifiConnect = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
            boolean mobileConnect = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
            // Nothing connected reports a full disconnect, and mobile without WiFi reports a WiFi
            // loss. When WiFi is connected, nothing is reported, whatever the mobile state.
            if (!wifiConnect && !mobileConnect) {
                mNetStateChangeListener.onNetworkDisconnected();
            } else {
                if (!wifiConnect && mobileConnect) {
                    mNetStateChangeListener.onWifiDisconnected();
                }
            }
        } else {
            System.out.println("API level 大于23");

            /**
             * 获取ConnectivityManager对象对应的NetworkInfo对象
             * 获取WIFI连接的信息
             */
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo = null;
            boolean wifiConnect = false;
            boolean mobileConnect = false;
            for (int i = 0; i < networks.length; i++){
                networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                // A network can have no info by the time it is queried, and such a null entry is
                // skipped rather than read.
                if (networkInfo == null) {
                    continue;
                }
                // Types other than WiFi and mobile, such as Ethernet, are ignored, so a device
                // connected only by Ethernet is reported as disconnected.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // With several networks of one type, any connected one sets the flag.
                    wifiConnect = wifiConnect || networkInfo.isConnected();
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileConnect = mobileConnect || networkInfo.isConnected();
                }
            }
            // Same decision as the older branch: for example, WiFi down and mobile up gives
            // onWifiDisconnected only.
            if (!wifiConnect && !mobileConnect) {
                mNetStateChangeListener.onNetworkDisconnected();
            } else {
                if (!wifiConnect && mobileConnect) {
                    mNetStateChangeListener.onWifiDisconnected();
                }
            }
        }
    }

}
