/*
 * Reacts to Wi-Fi Direct group events for GroupManager2 and keeps its shared state in step.
 * localDevice tracks the current group owner, availableDevices and nameCache mirror the peer list,
 * and AppState holds the local and remote peer records. When a group owner appears, this sets up
 * the ShpManager group and a GroupClient handshake channel; on the client side it then sends the
 * owner a request or a rejection. Other events are forwarded to group.listener, and failures
 * remove the busy ShpManager group.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;

import com.dradanex.AppState;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.PeerInfo;

import java.util.List;

final class P2pEventListener implements GroupManager.GroupListener {

    final GroupManager2 group;

    P2pEventListener(GroupManager2 gm2) {
        this.group = gm2;
    }

    @Override
    public final void onGroupStateChanged(boolean on) {
        // Clearing localDevice here makes the next onGroupOwnerChanged treat any owner as new and
        // rebuild the handshake setup.
        if (!on) {
            if (GroupManager2.busy) {
                // The ShpManager group is removed only while the busy flag is set, and the flag is
                // cleared right after.
                ShpManager.removeGroup();
                GroupManager2.clearBusy();
            }
            group.localDevice = null;
        }
    }

    @Override
    public final void onDeviceFound(WifiP2pDevice device) {
        if (null != device) {
            PeerInfo peer = new PeerInfo();
            peer.did = device.deviceAddress;
            peer.name = device.deviceName;
            AppState state = AppState.getInstance();
            state.remotePeer = peer;
        } else {
            AppState state = AppState.getInstance();
            state.remotePeer = null;
        }
    }

    @Override
    public final void onPeersChanged(List<WifiP2pDevice> peers) {
        for (WifiP2pDevice d : peers) {
            GroupDevice device = PeerDiscovery.toPeerInfo(d);
            // Each peer's avatar is cached by address; entries for peers that disappear are not
            // removed here.
            GroupManager2.nameCache.put(device.deviceAddress, device.avatar);
        }
        // The list is replaced as a whole rather than merged, so an empty peers list empties it.
        group.availableDevices.clear();
        group.availableDevices.addAll(peers);
        group.refreshDevices();
    }

    @Override
    public final void onGroupReady() {
        if (group.temp) {
            // The temp flag is cleared before cooperation starts, so a repeated onGroupReady does
            // not start it twice.
            GroupManager2.clearTemp(group);
            group.startCooperation();
        }
    }

    @Override
    public final void onGroupOwnerChanged(WifiP2pDevice device) {
        GroupDevice gDevice = device != null ? PeerDiscovery.toPeerInfo(device) : null;
        // Repeated callbacks for the same owner are ignored, so the handshake is not set up or
        // sent again.
        if (group.localDevice != null && device != null
                && TextUtils.equals(group.localDevice.deviceAddress, device.deviceAddress)) {
            // Same group owner as before; nothing to do.
        } else {
            if (null != device) {
                group.localDevice = PeerDiscovery.toPeerInfo(device);

                PeerInfo peer = new PeerInfo();
                peer.did = device.deviceAddress;
                peer.name = device.deviceName;
                AppState state = AppState.getInstance();
                state.localPeer = peer;

                WifiP2pDevice ownDevice = group.wifiP2p.device;
                if (TextUtils.equals(group.localDevice.deviceAddress, ownDevice.deviceAddress)) {
                    // This device owns the group: start the server.
                    if (group.p2pManager == null || !group.p2pManager.isRunning()) {
                        String ownerAddress = ownDevice.deviceAddress;
                        String myip = NetUtils.getP2pAddress(ownerAddress);
                        int requestPort = 18582;
                        int respPort = 11834;
                        ShpManager.createGroup(myip, requestPort, respPort,
                                ownerAddress, ownDevice.deviceName);
                        // getConnPort is called after createGroup, and its value goes into every
                        // request and response this GroupClient sends.
                        int connPort = ShpManager.getConnPort();
                        group.p2pManager = new GroupClient(ownDevice.deviceAddress, connPort);
                        // listener is set before the server thread starts, so the first received
                        // message already has a callback.
                        group.p2pManager.listener = group.connectionCallback;
                        group.p2pManager.serverThread.start();
                    }
                } else {
                    // Client side: start the server, then request or reject the connection.
                    if (group.p2pManager == null || !group.p2pManager.isRunning()) {
                        String ownerAddress = ownDevice.deviceAddress;
                        String myip = NetUtils.getP2pAddress(ownerAddress);
                        int requestPort = 18582;
                        int respPort = 11834;
                        ShpManager.createGroup(myip, requestPort, respPort,
                                ownerAddress, ownDevice.deviceName);
                        int connPort = ShpManager.getConnPort();
                        group.p2pManager = new GroupClient(ownDevice.deviceAddress, connPort);
                        group.p2pManager.listener = group.connectionCallback;
                        group.p2pManager.serverThread.start();
                    }
                    // A request is sent when reconnecting or when the owner is the peer this side
                    // is connecting to; any other owner gets NOT_BROADCAST.
                    if (group.wifiP2p.discovery.reconnecting
                            || (group.connectingPeer != null
                                && TextUtils.equals(device.deviceAddress, group.connectingPeer.did)))
                    {
                        String ownerAddr = group.wifiP2p.getGroupOwnerAddress();
                        group.p2pManager.sendRequest(ownerAddr);
                    } else {
                        String ownerAddr = group.wifiP2p.getGroupOwnerAddress();
                        group.p2pManager.sendReject(ownerAddr, GroupClient.DenyReason.NOT_BROADCAST);
                    }
                }
            } else {
                // With no owner, the handshake server is stopped and dropped, so a later owner
                // builds a new one.
                group.localDevice = null;
                AppState state = AppState.getInstance();
                state.localPeer = null;
                if (group.p2pManager != null) {
                    group.p2pManager.stop();
                    group.p2pManager = null;
                }
            }
        }
    }

    @Override
    public final void onMessageReceived(String ip, String msg) {
        if (null != group.connectingPeer) {
            // The ip and msg arguments are not used; the connecting peer is reported only if it is
            // still among the known peers.
            WifiP2pDevice device = group.wifiP2p.findPeer(group.connectingPeer.did);
            if (null != device) {
                GroupDevice gDevice = PeerDiscovery.toPeerInfo(device);
                // The address is overwritten with connectingPeer.did, so the listener sees the id
                // this side was connecting to.
                gDevice.deviceAddress = group.connectingPeer.did;
                if (null != group.listener) {
                    group.listener.onP2pDeviceConnected(gDevice);
                }
            }
        }
    }

    @Override
    public final void onConnectCancelled(WifiP2pDevice device) {
        if (null != group.connectingPeer && null != group.listener) {
            // Uses the event's device when it has an address, and otherwise builds the record from
            // connectingPeer.
            GroupDevice gDevice = device != null && !TextUtils.isEmpty(device.deviceAddress)
                    ? PeerDiscovery.toPeerInfo(device)
                    : GroupManager2.toGroupDevice(group.connectingPeer);
            group.listener.onAddGroupFailed(gDevice,
                    GroupManager2.AddFailedReason.CONNECT_FAILED);
        }
        // The connect is cancelled and the connecting state reset even when there is no listener
        // or no connecting peer.
        group.wifiP2p.cancelConnect();
        group.resetConnecting();
    }

    @Override
    public final void onPeerJoined(WifiP2pDevice device) {
        GroupDevice gd = new GroupDevice();
        gd.deviceAddress = device.deviceAddress;
        if (null != group.listener) {
            group.listener.onP2pDeviceAdded(gd);
        }
    }

    @Override
    public final void onDeviceLost(String address) {
        if (null != group.listener) {
            group.listener.onP2pDeviceRemoved(address);
        }
    }

    @Override
    public final void onDisconnected() {
        if (null != group.listener) {
            group.listener.onCreateGroupFailed();
        }
    }

    @Override
    public final void onConnectFailed() {
        // Same busy-group cleanup as when the group turns off, but localDevice is left as it is.
        if (GroupManager2.busy) {
            ShpManager.removeGroup();
            GroupManager2.clearBusy();
        }
    }

    @Override
    public final void onRetryNeeded() {
        if (null != group.listener) {
            group.listener.onDiscoverTimeout();
        }
    }
}
