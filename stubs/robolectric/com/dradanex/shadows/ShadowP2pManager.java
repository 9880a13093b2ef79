/*
 * The peers and the answer handler are static, so every channel shares them. Answers go to the
 * looper of the latest initialize, or to the main looper before any initialize, whichever channel
 * a call passes; the platform answers on each call's own channel. Every report carries fresh
 * copies of the peers.
 */
package com.dradanex.shadows;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's Wi-Fi Direct radio behind android.net.wifi.p2p.WifiP2pManager.
 * Robolectric's own shadow (the parent) answers initialize, createGroup, removeGroup,
 * requestGroupInfo, connect and requestConnectionInfo; this one adds what the parent leaves out:
 * discoverPeers, stopPeerDiscovery, requestPeers and cancelConnect. It keeps the peers a test
 * puts in range (setPeers); a discovery reports them the way the platform does, with a
 * PEERS_CHANGED broadcast, and requestPeers hands them to the listener. Every answer goes through
 * the listener the caller passes, on the looper of the caller's channel.
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pManager extends ShadowWifiP2pManager {

    private static final List<WifiP2pDevice> peers = new ArrayList<>();
    private static Handler channelHandler;

    /**
     * The devices in range, as the next discovery and requestPeers see them.
     */
    public static void setPeers(WifiP2pDevice... devices) {
        peers.clear();
        for (WifiP2pDevice device : devices) {
            peers.add(device);
        }
    }

    @Override
    @Implementation
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        channelHandler = new Handler(looper);
        return super.initialize(context, looper, listener);
    }

    /**
     * Always succeeds here, whereas the platform can fail with BUSY or ERROR.
     */
    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess();
                }
                Intent intent = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
                intent.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, peerList());
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        });
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPeersAvailable(peerList());
            }
        });
    }

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        peers.clear();
        channelHandler = null;
    }

    private static WifiP2pDeviceList peerList() {
        ArrayList<WifiP2pDevice> copies = new ArrayList<>();
        for (WifiP2pDevice device : peers) {
            copies.add(new WifiP2pDevice(device));
        }
        return new WifiP2pDeviceList(copies);
    }

    private static void succeed(final WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        Handler handler = channelHandler != null ? channelHandler : new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
