/*
 * Receives Wi-Fi and Wi-Fi P2P broadcasts and passes each intent, in turn, to four consumers on
 * the GroupManager: the manager's own listener, the peer discovery, the Wi-Fi connector and the
 * P2P session. Each block re-reads the action on its own, so a single broadcast can update several
 * of them in this fixed order. Connection changes are resolved by asking the P2P manager for
 * connection info with one-shot listeners, and retries are scheduled through each consumer's
 * handler messages.
 */
package com.dradanex.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.text.TextUtils;

import java.util.List;

final class P2pStateReceiver extends BroadcastReceiver {

    final GroupManager controller;

    P2pStateReceiver(GroupManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            int state = intent.getIntExtra("wifi_state", -1);
            // Values 1 and 3 are WifiManager's disabled and enabled states. The listener hears
            // false or true, and other states are ignored here.
            if (state == 1) {
                if (controller.listener != null) {
                    controller.listener.onGroupStateChanged(false);
                }
            } else if (state == 3) {
                if (controller.listener != null) {
                    controller.listener.onGroupStateChanged(true);
                }
                // Once Wi-Fi is back on, re-enables the saved network whose SSID matches the
                // remembered one. It then clears that SSID, so the network is reconnected only
                // once.
                List<WifiConfiguration> list = controller.wifiManager.getConfiguredNetworks();
                if (list != null) {
                    for (WifiConfiguration networkConfiguration :list) {
                        if (TextUtils.equals(controller.ssid, networkConfiguration.SSID)) {
                            controller.wifiManager.enableNetwork(networkConfiguration.networkId, true);
                            controller.ssid = null;
                            break;
                        }
                    }
                }
            }
        } else if ("android.net.wifi.p2p.STATE_CHANGED".equals(action)) {
            intent.getIntExtra("wifi_p2p_state", -1);
        } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
            NetworkInfo network = (NetworkInfo) intent
                    .getParcelableExtra("networkInfo");
            if (network.isConnected()) {
                WifiP2pInfo p2pInfo = (WifiP2pInfo) intent.getParcelableExtra("wifiP2pInfo");
                // Connected: GroupFormedListener stores the info and loads the group.
                // Disconnected: the stale group info is dropped first, then GroupLeftListener
                // reports the loss of an owner.
                controller.p2pManager.requestConnectionInfo(controller.channel, new GroupFormedListener(this));
            } else {
                controller.groupInfo = null;

                controller.p2pManager.requestConnectionInfo(controller.channel, new GroupLeftListener(this));
            }
        } else if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action)) {
            WifiP2pDevice device = (WifiP2pDevice) intent
                    .getParcelableExtra("wifiP2pDevice");
            controller.device = device;
            // Losing this device's P2P identity while the connector is connected or the session is
            // enabled counts as a failed connection. onDeviceFound is still called afterwards,
            // with null in that case.
            if (controller.device == null
                && (controller.connector.connected || controller.session.enabled)) {
                if (controller.listener != null) {
                    controller.listener.onConnectFailed();
                }
            }
            if (controller.listener != null) {
                controller.listener.onDeviceFound(controller.device);
            }
        }

        PeerDiscovery discovery = controller.discovery;
        String discoveryAction = intent.getAction();
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(discoveryAction)) {
            if (intent.getIntExtra("wifi_state", -1) == 1) {
                discovery.retrying = false;
                if (discovery.connecting) {
                    discovery.connecting = false;
                    discovery.ensureWifiAndDiscover();
                }
            }
        } else if ("android.net.wifi.p2p.STATE_CHANGED".equals(discoveryAction)) {
            // State 2 is WifiP2pManager's enabled state. A discovery that was waiting on the radio
            // restarts here, and the connecting flag is cleared first so it restarts only once.
            if (intent.getIntExtra("wifi_p2p_state", -1) == 2) {
                discovery.retrying = true;
                if (discovery.connecting) {
                    discovery.connecting = false;
                    discovery.ensureWifiAndDiscover();
                }
            } else {
                discovery.retrying = false;
            }
        } else if ("android.net.wifi.p2p.PEERS_CHANGED".equals(discoveryAction)) {
            // The discovery itself receives the peer list.
            discovery.p2pManager.requestPeers(discovery.channel, discovery);
        } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(discoveryAction)) {
            // rediscover shortly after the p2p connection drops
            if (!((NetworkInfo) intent.getParcelableExtra("networkInfo")).isConnected() && discovery.pendingRetry
                    && GroupSettings.getInstance(discovery.context).isAutoDiscoverPeers()) {
                // Clearing any pending message first keeps repeated disconnects from stacking up
                // several rediscoveries.
                discovery.handler.removeMessages(1);
                discovery.handler.sendEmptyMessageDelayed(1, 2000L);
            }
        } else if ("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE".equals(discoveryAction)) {
            int discoveryState = intent.getIntExtra("discoveryState", -1);
            // Value 1 is the discovery-stopped state. After a scan ends, connection info is
            // checked again through ConnectionInfoWatcher.
            if (discoveryState == 1) {
                discovery.p2pManager.requestConnectionInfo(discovery.channel, new ConnectionInfoWatcher(discovery));
            }
        }

        WifiConnector connector = controller.connector;
        String connectorAction = intent.getAction();
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(connectorAction)) {
            if (intent.getIntExtra("wifi_state", -1) == 1) {
                connector.wifiP2pEnabled = false;
                if (connector.searching) {
                    // Wi-Fi going off while the connector is searching starts its
                    // discover-and-create-group step.
                    connector.discoverAndCreateGroup();
                }
            }
        } else if ("android.net.wifi.p2p.STATE_CHANGED".equals(connectorAction)) {
            if (intent.getIntExtra("wifi_p2p_state", -1) == 2) {
                connector.wifiP2pEnabled = true;
                if (!connector.connected && connector.searching) {
                    connector.discoverAndCreateGroup();
                }
            } else {
                connector.wifiP2pEnabled = false;
            }
        } else if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(connectorAction)) {
            connector.peerDevice = (WifiP2pDevice) intent.getParcelableExtra("wifiP2pDevice");
            // The first non-null device marks the connector connected and, when a callback is set,
            // records the device address and reports that a group formed. If no callback is set,
            // connected still becomes true and the report is not made later.
            if (connector.peerDevice != null) {
                if (!connector.connected) {
                    connector.connected = true;
                    if (connector.callback != null) {
                        LocalDevice.setAddress(connector.peerDevice.deviceAddress);
                        connector.callback.onGroupFormed();
                    }
                }
                connector.updateDevice();
            } else {
                connector.connected = false;
            }
        }

        P2pController session = controller.session;
        String sessionAction = intent.getAction();
        if ("android.net.wifi.p2p.STATE_CHANGED".equals(sessionAction)) {
            if (intent.getIntExtra("wifi_p2p_state", -1) == 2) {
                session.stopRequested = true;
                // With P2P enabled, a session that has a target address, is not yet enabled and
                // has no cancel pending gets message 0 one second later. Messages 0 and 1 are
                // removed first so only one is queued.
                if (!session.enabled && session.targetAddress != null && !session.cancelPending) {
                    session.handler.removeMessages(1);
                    session.handler.removeMessages(0);
                    session.handler.sendEmptyMessageDelayed(0, 1000L);
                }
            } else {
                session.stopRequested = false;
                // P2P turning off drops a pending cancel and any queued messages for the target.
                if (session.targetAddress != null && session.cancelPending) {
                    session.cancelPending = false;
                    session.handler.removeMessages(1);
                    session.handler.removeMessages(0);
                }
            }
        } else if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(sessionAction)) {
            session.selfDevice = (WifiP2pDevice) intent.getParcelableExtra("wifiP2pDevice");
        } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(sessionAction)) {
            if (((NetworkInfo) intent.getParcelableExtra("networkInfo")).isConnected()) {
                session.p2pManager.requestConnectionInfo(session.channel, new ConnectionInfoHandler(session));
            } else {
                session.connectionInfo = null;
                // An enabled session that loses its link is reset through
                // GroupFormedResetListener. A session still trying to reach a target retries after
                // one second if it was group owner, and otherwise cancels the connection.
                if (session.enabled) {
                    session.p2pManager.requestConnectionInfo(session.channel, new GroupFormedResetListener(session));
                } else if (session.targetAddress != null) {
                    if (session.isGroupOwner) {
                        session.isGroupOwner = false;
                        session.handler.removeMessages(0);
                        session.handler.sendEmptyMessageDelayed(0, 1000L);
                    } else {
                        session.cancelConnection();
                    }
                }
            }
        }
    }
}
