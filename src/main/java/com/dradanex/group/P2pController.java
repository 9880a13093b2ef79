/*
 * Drives a Wi-Fi Direct connection to one target device through repeated attempts. connect()
 * records the target, arms message 1 on the handler for 60 s and calls tryConnect. tryConnect
 * looks up the target peer and acts on its status: it connects when the peer is available or
 * failed, cancels an invitation, reports or removes an existing connection, or asks for discovery.
 * When an attempt cannot finish, scheduleRetry posts message 0 after 2 s. resetState clears the
 * target and both pending messages, which ends the cycle.
 */
package com.dradanex.group;

import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

@SuppressWarnings({"WeakerAccess", "MissingPermission"})
public class P2pController {
    static final String tag = P2pController.class.getSimpleName();
    private WifiManager wifiManager;
    ControllerCallback callback;
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel channel;
    PeerDiscovery helper;
    WifiP2pDevice selfDevice;
    WifiP2pInfo connectionInfo;
    // When true, tryConnect asks for discovery instead of enabling Wi-Fi when either device is
    // missing.
    boolean stopRequested = false;
    boolean enabled = false;
    String targetAddress = null;
    boolean isGroupOwner = false;
    boolean cancelPending = false;
    int attempts = 0;
    Handler handler = new GroupHandler(this);
    // Time of the last attempt that got past the one-second throttle; setting it to 0 lets the
    // next call through at once.
    private long lastAttempt = 0L;

    public interface ControllerCallback {
        void onConnected(String ownerAddr, String selfAddr);
        void onConnectCancelled(String address);
    }

    public P2pController(WifiManager wifiManager, WifiP2pManager p2pManager,
                         WifiP2pManager.Channel channel, PeerDiscovery helper) {
        this.wifiManager = wifiManager;
        this.p2pManager = p2pManager;
        this.channel = channel;
        this.helper = helper;
    }

    public final void connect(String address, boolean isGroupOwner) {
        // Removing any pending message first keeps a single timeout, so a second connect()
        // restarts the 60 s window instead of adding another.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 60000);
        helper.reset();
        this.targetAddress = address;
        this.isGroupOwner = isGroupOwner;
        tryConnect(targetAddress, this.isGroupOwner);
    }

    public final void disconnect() {
        resetState();
        helper.stopDiscovery();
    }

    public final void scheduleRetry() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    public final boolean hasTarget() {
        return targetAddress != null;
    }

    final void resetState() {
        cancelPending = false;
        attempts = 0;
        handler.removeMessages(0);
        handler.removeMessages(1);
        targetAddress = null;
        isGroupOwner = false;
    }

    // The connect request went out: the peer is invited, so an INVITED peer is left alone.
    final void onGroupCreated() {
        cancelPending = true;
    }

    final void cancelConnection() {
        WifiP2pDevice device = helper.findPeer(targetAddress);
        // cancelConnect is sent only while the target is still among the known peers.
        if (null != device) {
            p2pManager.cancelConnect(channel, new QuietActionListener(this));
        }
        helper.stopDiscovery();
        // The callback needs targetAddress before resetState sets it to null, so this order must
        // stay.
        if (null != callback) {
            callback.onConnectCancelled(targetAddress);
        }
        resetState();
    }

    final void tryConnect(String targetAddress, boolean isOwner) {
        long timespan = System.currentTimeMillis() - lastAttempt;
        // Ignore attempts less than a second apart.
        if (timespan < 1000) {
            return;
        }
        lastAttempt = System.currentTimeMillis();
        WifiP2pDevice device = helper.findPeer(targetAddress);
        // If selfDevice or the peer is missing, Wi-Fi is already on and no stop was requested,
        // control falls through to scheduleRetry.
        if (selfDevice == null || device == null) {
            if (stopRequested) {
                lastAttempt = 0;
                helper.scheduleDiscovery();
                return;
            }
            if (!wifiManager.isWifiEnabled()) {
                // No retry is scheduled on this path.
                wifiManager.setWifiEnabled(true);
                return;
            }
        } else {
            if (device.status == WifiP2pDevice.CONNECTED) {
                if (isOwner) {
                    p2pManager.removeGroup(channel, new QuietActionListenerTwo(this));
                    return;
                } else {
                    // connectionInfo must be set whenever the peer shows CONNECTED, because a null
                    // value throws here.
                    String ownerAddress = connectionInfo.groupOwnerAddress.getHostAddress().toLowerCase();
                    String myAddress = NetUtils.getP2pAddress(selfDevice.deviceAddress);
                    if (null != callback) {
                        callback.onConnected(ownerAddress, myAddress);
                    }
                    resetState();
                    return;
                }
            } else if (device.status == WifiP2pDevice.INVITED) {
                if (cancelPending) {
                    return;
                }
                // After the cancel, control reaches scheduleRetry, so the peer is tried again in 2
                // s.
                p2pManager.cancelConnect(channel, new QuietActionListenerThree(this));
            } else if (device.status == WifiP2pDevice.AVAILABLE
                    || device.status == WifiP2pDevice.FAILED) {
                WifiP2pConfig config = new WifiP2pConfig();
                config.deviceAddress = device.deviceAddress;
                // WPS push-button setup, so no PIN is used.
                config.wps.setup = WpsInfo.PBC;
                helper.reset();
                p2pManager.connect(channel, config, new GroupCreateListener(this));
                return;
            } else {
                // Other statuses, such as UNAVAILABLE, reset the throttle so that the call after
                // discovery is not ignored.
                lastAttempt = 0;
                helper.scheduleDiscovery();
                return;
            }
        }
        scheduleRetry();
    }
}
