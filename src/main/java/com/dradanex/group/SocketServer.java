/*
 * Runs on its own thread and listens on the first bindable port from 27196 to 27198. It reads one
 * Java-serialized object per accepted connection and forwards any String to the handler as what 0,
 * with the text under "data" and the lowercased sender address under "ip". stopped and
 * serverSocket are package fields so GroupClient.stop() can set the flag and close the socket.
 * Closing the socket makes accept() throw, which ends the loop, and the finally block then closes
 * both sockets.
 */
package com.dradanex.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class SocketServer implements Runnable {

    private Handler handler;
    boolean stopped = false;
    ServerSocket serverSocket = null;
    private Socket clientSocket = null;

    public SocketServer(Handler tHandler) {
        this.handler = tHandler;
    }

    /**
     * Limits deserialization to java.lang.String: any other class name, or any proxy class, makes
     * readObject throw ClassNotFoundException.
     */
    private static final class StringObjectInputStream extends ObjectInputStream {
        StringObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
            if (String.class.getName().equals(desc.getName())) {
                return String.class;
            }
            throw new ClassNotFoundException(desc.getName());
        }

        @Override
        protected Class<?> resolveProxyClass(String[] interfaces)
                throws IOException, ClassNotFoundException {
            throw new ClassNotFoundException("proxy");
        }
    }

    @Override
    public final void run() {
        try {
            serverSocket = new ServerSocket();
            int nbase = 27196;
            // Try up to three consecutive ports.
            for (int i = 0; i < 3; i++) {
                try {
                    // A failed bind leaves the socket unbound and the next port is tried; the
                    // break stops at the first success.
                    serverSocket.bind(new InetSocketAddress(nbase + i));
                    int localPort = serverSocket.getLocalPort();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            while (!stopped) {
                // clientSocket is overwritten for each connection, so the outer finally closes
                // only the latest one.
                clientSocket = serverSocket.accept();
                String remoteIp = clientSocket.getInetAddress().getHostAddress().toLowerCase();
                ObjectInputStream oin = null;
                try {
                    oin = new StringObjectInputStream(clientSocket.getInputStream());
                    Object obj = oin.readObject();

                    if (obj.getClass().equals(String.class)) {
                        String content = (String) obj;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", content);
                        bundle.putString("ip", remoteIp);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (ClassNotFoundException | IOException e) {
                    // A rejected class or failed read drops only that connection; the server keeps
                    // accepting.
                    e.printStackTrace();
                } finally {
                    if (null != oin) {
                        try {
                            // Closing the stream also closes the client socket's input stream, and
                            // closing that stream closes the socket.
                            oin.close();
                        } catch (IOException ignored) {}
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                }
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
