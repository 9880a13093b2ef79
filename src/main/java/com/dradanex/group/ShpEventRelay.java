/*
 * Moves SHP callbacks onto the service's handler as numbered messages, and turns two of them into
 * app-internal broadcasts. Single payloads ride in Message.obj, while callbacks with several
 * values pack them into a Bundle read through getData().
 */
package com.dradanex.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.AddedPeerTaskInfo;

/**
 * 将 SHP SDK 的原始回调转发到 Android 层处理
 */
final class ShpEventRelay implements ShpManager.ShpCallback {
    final CooperationService service;

    ShpEventRelay(CooperationService cooperationService) {
        this.service = cooperationService;
    }

    @Override
    public final void onCreateGroup() {
        service.handler.sendMessage(service.handler.obtainMessage(3));
    }

    @Override
    public final void onPassiveTaskRecv(String taskStr) {
        // The task string travels in obj, so the handler reads msg.obj rather than a Bundle.
        service.handler.sendMessage(service.handler.obtainMessage(0, taskStr));
    }

    @Override
    public final void onPeerAddedToGroup(String peerJson) {
        AddedPeerTaskInfo peerTaskInfo = null;
        try {
            // A JsonSyntaxException is only logged. Like a null parse result, it leaves
            // peerTaskInfo null, and no broadcast is sent.
            peerTaskInfo = XApplication.gson.fromJson(peerJson, AddedPeerTaskInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (peerTaskInfo != null) {
            Intent intent = new Intent("com.idope.group.ACTION_PEER_ADDED_TO_GROUP");
            intent.setPackage(service.getPackageName());
            intent.putExtra("peer_task_info", peerTaskInfo);
            service.sendBroadcast(intent);
        }
    }

    @Override
    public final void onRecvData(String fromDid, String data) {
        // Received data goes both to the handler as message 1 and out as a broadcast carrying the
        // same did and data, so two consumers see every delivery.
        Bundle bundle = new Bundle();
        bundle.putString("did", fromDid);
        bundle.putString("data", data);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        service.handler.sendMessage(msg);

        Intent intent = new Intent("com.idope.group.ACTION_RECV_DATA");
        intent.setPackage(service.getPackageName());
        intent.putExtra("did", fromDid);
        intent.putExtra("data", data);
        service.sendBroadcast(intent);
    }

    @Override
    public final void onStatisticData(String statsData) {
        service.handler.sendMessage(service.handler.obtainMessage(2, statsData));
    }

    @Override
    public final void onPassiveAddGroupResp(String did, int errCode, String taskHash) {
        // Unlike messages 0, 2 and 3, this carries nothing in obj, so a reader must use getData().
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putInt("err_code", errCode);
        bundle.putString("err_desc", taskHash);
        Message msg = new Message();
        msg.what = 4;
        msg.setData(bundle);
        service.handler.sendMessage(msg);
    }
}
