/*
 * Exchanges connection handshakes with a peer over plain sockets. Each send method builds a small
 * JSON body with a code (0 request, 1 response, 2 reject) plus this device's address, and hands it
 * to a MessageSender on a fresh thread. Incoming messages arrive through the SocketServer on
 * serverThread, and ClientHandler dispatches them to listener. The constructor creates
 * serverThread but does not start it, so the owner must set listener and call
 * serverThread.start().
 */
package com.dradanex.group;

import android.os.Handler;

import com.google.gson.JsonObject;

import java.io.IOException;

public final class GroupClient {
    public interface ClientCallback {
        void onConnectRequest(String owner, String myip, int connPort);
        void onAcknowledged(String ip);
        void onConnectAccepted(String owner, String myip, int connPort);
        void onConnectRejected(String owner, String myip, DenyReason reason);
    }

    public enum DenyReason {
        REFUSE, NOT_BROADCAST
    }

    private Handler handler = new ClientHandler(this);
    private MessageSender sender;
    private SocketServer server;
    Thread serverThread;
    private String deviceAddress;
    private int connPort;
    ClientCallback listener;

    public GroupClient(String deviceAddr, int cPort) {
        deviceAddress = deviceAddr;
        connPort = cPort;
        server = new SocketServer(handler);
        serverThread = new Thread(server);
    }

    /**
     * Setting stopped alone would leave accept() blocked; closing the server socket makes it
     * throw, so the server's run() exits.
     */
    public final void stop() {
        SocketServer server = this.server;
        server.stopped = true;
        if (server.serverSocket != null) {
            try {
                server.serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        serverThread.interrupt();
    }

    public final boolean isRunning() {
        // A Thread cannot be restarted, so once this returns false after stop(), a new GroupClient
        // is needed.
        return serverThread != null && serverThread.isAlive();
    }

    @SuppressWarnings("WeakerAccess")
    public final void sendRequest(String sendIp) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("device_address", deviceAddress);
        json.addProperty("conn_port", connPort);
        String verifyText = json.toString();
        // Each call replaces sender with a new one, while earlier sends keep running on their own
        // threads.
        sender = new MessageSender(handler, sendIp, verifyText);
        new Thread(sender).start();
    }

    public final void sendResponse(String sendIp) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 1);
        json.addProperty("device_address", deviceAddress);
        json.addProperty("conn_port", connPort);
        String verifyText = json.toString();
        sender = new MessageSender(handler, sendIp, verifyText);
        new Thread(sender).start();
    }

    public final void sendReject(String sendIp, DenyReason reason) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 2);
        json.addProperty("device_address", deviceAddress);
        json.addProperty("reason", reason.name());
        String body = json.toString();
        sender = new MessageSender(handler, sendIp, body);
        new Thread(sender).start();
    }
}
