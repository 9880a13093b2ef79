/*
 * Handles connection events that GroupClient reports for remote devices, plus a group-owner
 * acknowledgement. Each of the first three callbacks records the reported address on the matching
 * entry of the manager's devices, then refreshes the list. They act further only when the event
 * comes from connectingPeer. A request or an acceptance completes the attempt through
 * addPeerToGroup, and a rejection reports onAddGroupRefused and ends the attempt.
 */
package com.dradanex.group;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;

/**
 * 对等端连接监听器
 * <p>
 * 连接请求/接受/拒绝回调处理
 */
final class PeerConnectionListener implements GroupClient.ClientCallback {
    final GroupManager2 manager;

    PeerConnectionListener(GroupManager2 groupManager) {
        this.manager = groupManager;
    }

    /**
     * 收到入组请求
     */
    @Override
    public final void onConnectRequest(String deviceAddress, String ip, int port) {
        // Only the first device with this address is updated. The refresh below keeps the new ip
        // and port only when refreshDevices' p2pStatus carry-over rule applies to that device.
        for (GroupDevice groupDevice : this.manager.devices) {
            if (TextUtils.equals(deviceAddress, groupDevice.deviceAddress)) {
                groupDevice.ip = ip;
                groupDevice.connPort = port;
                break;
            }
        }
        this.manager.refreshDevices();
        // During a reconnect, any request is accepted without joining the group.
        if (this.manager.wifiP2p.discovery.reconnecting) {
            this.manager.p2pManager.sendResponse(ip);
        } else if (this.manager.connectingPeer != null && TextUtils.equals(this.manager.connectingPeer.did, deviceAddress)) {
            this.manager.p2pManager.sendResponse(ip);
            WifiP2pDevice wifiP2pDevice = this.manager.wifiP2p.device;
            // 本机设备即 localDevice 时，对端为 client
            boolean toClient = (wifiP2pDevice == null ||
                    this.manager.localDevice == null) ?
                    false : TextUtils.equals(wifiP2pDevice.deviceAddress, this.manager.localDevice.deviceAddress);
            this.manager.connectingPeer.connIp = ip;
            this.manager.connectingPeer.connPort = port;
            GroupManager2.addPeerToGroup(this.manager, this.manager.connectingPeer, this.manager.pendingTaskHash);
        } else {
            // Every other device is refused with NOT_BROADCAST.
            this.manager.p2pManager.sendReject(ip, GroupClient.DenyReason.NOT_BROADCAST);
        }
    }

    /**
     * 入组请求被接受
     */
    @Override
    public final void onConnectAccepted(String deviceAddress, String ip, int port) {
        for (GroupDevice groupDevice : this.manager.devices) {
            if (TextUtils.equals(deviceAddress, groupDevice.deviceAddress)) {
                groupDevice.ip = ip;
                groupDevice.connPort = port;
                break;
            }
        }
        this.manager.refreshDevices();
        // An acceptance from any device other than connectingPeer only updates the list. Unlike
        // onConnectRequest, no reply is sent from here.
        if (this.manager.connectingPeer != null && TextUtils.equals(this.manager.connectingPeer.did, deviceAddress)) {
            WifiP2pDevice wifiP2pDevice = this.manager.wifiP2p.device;
            boolean toClient = (wifiP2pDevice == null ||
                    this.manager.localDevice == null) ? false : TextUtils.equals(wifiP2pDevice.deviceAddress, this.manager.localDevice.deviceAddress);
            this.manager.connectingPeer.connIp = ip;
            this.manager.connectingPeer.connPort = port;
            GroupManager2.addPeerToGroup(this.manager, this.manager.connectingPeer, this.manager.pendingTaskHash);
        }
    }

    /**
     * 连接请求被拒绝
     */
    @Override
    public final void onConnectRejected(String deviceAddress, String ip, GroupClient.DenyReason denyReason) {
        for (GroupDevice groupDevice : this.manager.devices) {
            if (TextUtils.equals(deviceAddress, groupDevice.deviceAddress)) {
                groupDevice.ip = ip;
                break;
            }
        }
        this.manager.refreshDevices();
        if (this.manager.connectingPeer != null && TextUtils.equals(this.manager.connectingPeer.did, deviceAddress)) {
            if (this.manager.listener != null) {
                GroupDevice findPeer;
                // Uses the Wi-Fi P2P view of the device when available, and falls back to a
                // minimal device built from connectingPeer when Wi-Fi no longer lists it.
                WifiP2pDevice findPeer2 = this.manager.wifiP2p.findPeer(deviceAddress);
                if (findPeer2 != null) {
                    findPeer = PeerDiscovery.toPeerInfo(findPeer2);
                } else {
                    findPeer = GroupManager2.toGroupDevice(this.manager.connectingPeer);
                }
                this.manager.listener.onAddGroupRefused(findPeer, denyReason);
            }
            // The attempt ends even when no listener is set.
            this.manager.resetConnecting();
        }
    }

    /**
     * 对端为 group owner 时：连接中则报告入组失败并取消连接；组内无成员时移除组
     */
    @Override
    public final void onAcknowledged(String deviceAddress) {
        String ownerAddress = this.manager.wifiP2p.getGroupOwnerAddress();
        // TextUtils.equals treats two nulls as equal, so a null address also passes when no owner
        // address is known.
        if (TextUtils.equals(ownerAddress, deviceAddress)) {
            if (this.manager.connectingPeer != null) {
                if (this.manager.listener != null) {
                    WifiP2pDevice findPeer = this.manager.wifiP2p.findPeer(this.manager.connectingPeer.did);
                    GroupDevice groupDevice = findPeer != null ? PeerDiscovery.toPeerInfo(findPeer) :
                            GroupManager2.toGroupDevice(this.manager.connectingPeer);
                    this.manager.listener.onAddGroupFailed(groupDevice, GroupManager2.AddFailedReason.CONNECT_FAILED);
                }
                // After CONNECT_FAILED is reported, the pending Wi-Fi connect is cancelled before
                // local state is reset.
                this.manager.wifiP2p.cancelConnect();
                this.manager.resetConnecting();
            }
            // This check runs whether or not an attempt was in progress.
            if (com.dradanex.group.jni.ShpManager.getGroupPeers().length == 0) {
                this.manager.wifiP2p.removeGroup();
            }
        }
    }
}
