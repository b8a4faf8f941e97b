package com.obvanix.sdk.channel.platform.network.listener;

/**
 * Told by ZlNetworkStateReceiver when the device goes offline or falls back from WiFi to mobile.
 */
public interface ZlNetworkStateChangeListener {

    void onNetworkDisconnected();

    void onWifiDisconnected();
}
