/*
 * Turns each GroupManager2 listener callback into an Android broadcast, so other components can
 * follow group events without holding the manager. Every method builds an Intent with its own
 * action and limits delivery to the service's own package with setPackage. It then attaches the
 * event's data as extras and sends it through the CooperationService it was built with.
 */
package com.dradanex.group;

import android.content.Intent;
import android.os.Parcelable;

import com.dradanex.group.jni.ShpManager;

import java.util.List;

/**
 * 将 GroupManager2.GroupListener 的回调转换为 Android 广播
 */
final class GroupEventBroadcaster implements GroupManager2.GroupListener {
    final CooperationService service;

    GroupEventBroadcaster(CooperationService cooperationService) {
        this.service = cooperationService;
    }

    @Override
    public final void onGroupCreated() {
        Intent intent = new Intent("com.idope.group.GROUP_CREATED");
        intent.setPackage(service.getPackageName());
        // The local peer is built fresh from the current Wi-Fi P2P device at send time, so that
        // device must already be known.
        intent.putExtra("peer", this.service.groupManager.getLocalPeer());
        service.sendBroadcast(intent);
    }

    @Override
    public final void onGroupPeerAdded(ShpManager.PeerInfo peerInfo) {
        // Only the did is copied into the new Peer; its name, address and port are left unset
        // here.
        ShpManager.Peer peer = new ShpManager.Peer();
        peer.did = peerInfo.did;
        Intent intent = new Intent("com.idope.group.GROUP_ADDED");
        intent.setPackage(service.getPackageName());
        intent.putExtra("peer", peer);
        service.sendBroadcast(intent);
    }

    @Override
    public final void onP2pDeviceRemoved(String deviceAddress) {
        Intent intent = new Intent("com.idope.group.ACTION_P2P_DEVICE_REMOVED");
        intent.setPackage(service.getPackageName());
        intent.putExtra("extra.device_address", deviceAddress);
        service.sendBroadcast(intent);
    }

    @Override
    public final void onPeersChanged(List<GroupDevice> devices) {
        Intent intent = new Intent("com.idope.group.PEERS_CHANGED");
        intent.setPackage(service.getPackageName());
        // The list is copied into a GroupDevice array and goes in through the Parcelable[]
        // overload, so receivers read it back as a Parcelable array. An empty list sends an empty
        // array.
        intent.putExtra("devices", (Parcelable[]) devices.toArray(new GroupDevice[devices.size()]));
        service.sendBroadcast(intent);
    }

    @Override
    public final void onCreateGroupFailed() {
        Intent intent = new Intent("com.idope.group.ACTION_CREATE_GROUP_FAILED");
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
    }

    @Override
    public final void onP2pDeviceConnected(GroupDevice p2pDevice) {
        Intent intent = new Intent("com.idope.group.ACTION_P2P_CONNECTED_DEVICE");
        intent.setPackage(service.getPackageName());
        intent.putExtra("device", p2pDevice);
        service.sendBroadcast(intent);
    }

    @Override
    public final void onAddGroupFailed(GroupDevice device, GroupManager2.AddFailedReason reason) {
        Intent intent = new Intent("com.idope.group.ACTION_ADD_GROUP_FAILED");
        intent.setPackage(service.getPackageName());
        intent.putExtra("device", device);
        // The failure reason travels as its enum ordinal, an int, so CONNECT_TIMEOUT arrives as 1.
        intent.putExtra("add_failed_reason", reason.ordinal());
        service.sendBroadcast(intent);
    }

    @Override
    public final void onAddGroupRefused(GroupDevice device, GroupClient.DenyReason reason) {
        Intent intent = new Intent("com.idope.group.ACTION_ADD_GROUP_REFUSED");
        intent.setPackage(service.getPackageName());
        intent.putExtra("device", device);
        // Unlike the failure event, the refusal reason travels as the constant's name string, so
        // receivers must decode the two events differently.
        intent.putExtra("add_refused_reason", reason.name());
        service.sendBroadcast(intent);
    }

    @Override
    public final void onP2pDeviceAdded(GroupDevice device) {
        Intent intent = new Intent("com.idope.group.ACTION_P2P_DEVICE_ADDED");
        intent.setPackage(service.getPackageName());
        intent.putExtra("device", device);
        service.sendBroadcast(intent);
    }

    @Override
    public final void onDiscoverTimeout() {
        Intent intent = new Intent("com.idope.group.ACTION_DISCOVER_TIMEOUT");
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
    }
}
