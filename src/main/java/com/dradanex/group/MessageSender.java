/*
 * Delivers one serialized string to a peer on a background thread, retrying until a connection
 * succeeds. It then reports the outcome to the handler as what 2 (delivered) or what 1 (failed),
 * with the text under "data" and the peer under "remoteIp".
 */
package com.dradanex.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class MessageSender implements Runnable {

    private String peerAddress;
    private String message;
    private int basePort;
    private Handler handler;

    public MessageSender(Handler tHandler, String pAddress, String messageText) {
        this.peerAddress = pAddress;
        this.basePort = 27196;
        this.message = messageText;
        this.handler = tHandler;
    }

    @Override
    public final void run() {
        Socket socket = null;
        boolean sended = false;
        // Up to twelve attempts, cycling over the three server ports.
        for (int i = 0; i < 12; i++) {
            try {
                // Attempts go to 27196, 27197 and 27198 and then repeat, matching the ports
                // SocketServer tries to bind; for example, attempt 4 (i = 3) targets 27196 again.
                int realPort = basePort + (i % 3);

                socket = new Socket();
                socket.connect(new InetSocketAddress(peerAddress, realPort), 5000);
                OutputStream outputStream = socket.getOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(outputStream);

                out.writeObject(message);

                out.close();
                outputStream.close();
                socket.close();
                sended = true;
                break;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    //noinspection ConstantConditions
                    socket.close();
                } catch (IOException ignored) {}
                // In the worst case there are 12 attempts, each with up to a 5 s connect timeout
                // plus a 1 s pause, so failure is reported after about 72 s.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", message);
        bundle.putString("remoteIp", peerAddress);
        Message msg = new Message();
        msg.what = sended ? 2 : 1;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
