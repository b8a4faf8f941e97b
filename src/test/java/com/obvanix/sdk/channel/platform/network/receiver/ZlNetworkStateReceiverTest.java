/*
 * Drives ZlNetworkStateReceiver with CONNECTIVITY_ACTION broadcasts while reshaping the
 * Robolectric ConnectivityManager's network list, and records which listener methods fire. The
 * sequence is no networks, then a mobile network added, then a Wi-Fi network added, each followed
 * by a broadcast, and one last broadcast after unregistering. Across the three registered
 * broadcasts exactly two calls are expected, offline then wifiLost, and none after
 * unregisterReceiver.
 */
package com.obvanix.sdk.channel.platform.network.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.listener.ZlNetworkStateChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** L12: connectivity broadcasts reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class ZlNetworkStateReceiverTest {

    @Test
    public void reportsOfflineAndWifiLoss() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        ZlNetworkStateReceiver receiver = new ZlNetworkStateReceiver(app, new ZlNetworkStateChangeListener() {
            @Override
            public void onNetworkDisconnected() {
                calls.add("offline");
            }

            @Override
            public void onWifiDisconnected() {
                calls.add("wifiLost");
            }
        });
        // Must be registered before the first broadcast, or the offline state would never be seen.
        receiver.registerReceiver();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        // Starts from no networks at all, the offline case.
        cm.clearAllNetworks();
        broadcast(app);
        // addNetwork pairs a shadow Network id with its NetworkInfo; ids 1 and 2 keep the two
        // networks distinct.
        cm.addNetwork(ShadowNetwork.newInstance(1), network(ConnectivityManager.TYPE_MOBILE));
        broadcast(app);
        cm.addNetwork(ShadowNetwork.newInstance(2), network(ConnectivityManager.TYPE_WIFI));
        broadcast(app);
        // The broadcast sent after this must not add to calls.
        receiver.unRegisterReceiver();
        broadcast(app);

        assertEquals("[offline, wifiLost]", calls.toString());
    }

    /**
     * A connected, available NetworkInfo of the given type with subtype 0.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private static void broadcast(Application app) {
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // next network change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
