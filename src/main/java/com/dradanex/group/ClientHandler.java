/*
 * Turns socket events into listener callbacks on the thread whose Looper this handler is bound to.
 * Message what 0 comes from SocketServer with the sender's address under "ip" and a JSON body; its
 * "code" selects a request (0), an acceptance (1) or a rejection (2). Message what 1 comes from
 * MessageSender when delivery failed. A JSON parse error or missing key is printed and that
 * message is dropped.
 */
package com.dradanex.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class ClientHandler extends Handler {

    final GroupClient client;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so GroupClient
     * must be built on a thread that has one.
     */
    ClientHandler(GroupClient groupClient) {
        super();

        client = groupClient;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            Bundle data = msg.getData();
            String remoteIp = data.getString("ip");
            String text = data.getString("data");
            try {
                JSONObject json = new JSONObject(text);
                int code = json.getInt("code");
                if (code == 0) {
                    String owner = json.getString("device_address");
                    int connPort = json.getInt("conn_port");
                    if (null != client.listener) {
                        client.listener.onConnectRequest(owner, remoteIp, connPort);
                    }
                } else if (code == 1) {
                    String owner = json.getString("device_address");
                    int connPort = json.getInt("conn_port");
                    if (null != client.listener) {
                        client.listener.onConnectAccepted(owner, remoteIp, connPort);
                    }
                } else if (code == 2) {
                    // Rejections carry no conn_port, so only reason and device_address are read; a
                    // missing key throws and skips the callback.
                    String reasonText = json.getString("reason");
                    GroupClient.DenyReason reason;
                    String deviceAddress = json.getString("device_address");
                    try {
                        // Any name that is not a DenyReason constant falls back to REFUSE instead
                        // of dropping the rejection.
                        reason = GroupClient.DenyReason.valueOf(reasonText);
                    } catch (IllegalArgumentException e) {
                        reason = GroupClient.DenyReason.REFUSE;
                    }
                    if (null != client.listener) {
                        client.listener.onConnectRejected(deviceAddress, remoteIp, reason);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == 1) {
            // Sending failed; the sender stores the peer address under "remoteIp".
            Bundle data = msg.getData();
            String remoteIp = data.getString("remoteIp");
            String text = data.getString("data");
            try {
                JSONObject json = new JSONObject(text);
                int code = json.getInt("code");
                // Only an undelivered request (code 0) is reported. Undelivered responses and
                // rejections produce no callback, and the delivered case, what 2, matches neither
                // branch.
                if (code == 0) {
                    if (client.listener != null) {
                        client.listener.onAcknowledged(remoteIp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
