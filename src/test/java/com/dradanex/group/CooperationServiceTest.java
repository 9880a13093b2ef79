/*
 * Runs CooperationService under Robolectric and checks what it broadcasts. A receiver registered
 * in setUp collects every group-created, peers-changed and add-failed intent into received, which
 * count and last read. Commands enter through command and platform events through platform; both
 * idle the main looper so handlers and receivers run before the next step. formGroupOwnedBySelf
 * loads the shadow radio's answers before announcing the connection. The handshake test talks to
 * the service over real loopback sockets while waitFor keeps the main looper turning.
 */
package com.dradanex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.os.Parcelable;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.shadows.ShadowP2pManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * CooperationService driven through its command intents, with the platform's Wi-Fi Direct
 * broadcasts sent the way the device sends them and the radio behind the P2P shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class CooperationServiceTest {
    /**
     * Three distinct addresses: this device, the peer a join targets, and a device the service
     * must refuse.
     */
    static final String SELF = "02:00:00:00:00:0a";
    static final String PEER = "02:00:00:00:00:0b";
    static final String OTHER = "02:00:00:00:00:0c";

    private Application app;
    private ServiceController<CooperationService> controller;
    private CooperationService service;
    /**
     * Matching broadcasts in arrival order. It fills on the main looper, so it grows only when the
     * looper is idled.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before the service is built, so nothing it broadcasts from its start is
        // missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.idope.group.GROUP_CREATED");
        filter.addAction("com.idope.group.PEERS_CHANGED");
        filter.addAction("com.idope.group.ACTION_ADD_GROUP_FAILED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // create() runs onCreate only; no command is delivered until command is called.
        controller = Robolectric.buildService(CooperationService.class).create();
        service = controller.get();
        // The radio is on and reports this device, as the platform does after registration.
        Intent state = new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        state.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        platform(state);
        // Gives the service SELF as its own address, which the group-created and handshake
        // assertions later expect.
        Intent self = new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        self.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device(SELF, "self", WifiP2pDevice.AVAILABLE));
        platform(self);
    }

    @After
    public void tearDown() {
        // The P2P manager is stopped first when it exists, then the controller runs onDestroy.
        if (service.groupManager.p2pManager != null) {
            service.groupManager.p2pManager.stop();
        }
        controller.destroy();
    }

    @Test
    public void commandOneCreatesTheGroupAndTheEngineGroupFollowsTheP2pGroup() throws Exception {
        // The application started the service when it came up.
        assertEquals(CooperationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A TASK group command. The first group-created broadcast carries this device's own
        // address as its peer.
        command(CooperationService.newGroupIntent(app, GroupManager2.GroupType.TASK));
        assertEquals(SELF, ((ShpManager.Peer) last("com.idope.group.GROUP_CREATED").getParcelableExtra("peer")).did);

        // A P2P group forms with this device as owner: the engine's group follows, and its
        // onCreateGroup comes back through the service's handler as GROUP_CREATED again.
        int before = count("com.idope.group.GROUP_CREATED");
        formGroupOwnedBySelf();
        waitFor(() -> count("com.idope.group.GROUP_CREATED") > before);
        // The static busy flag shows the engine group is active after following the P2P group.
        assertTrue(GroupManager2.busy);
        assertEquals(SELF, ((ShpManager.Peer) last("com.idope.group.GROUP_CREATED").getParcelableExtra("peer")).did);
    }

    @Test
    public void discoveryReportsThePeerInRange() {
        // Peers must be on the shadow before discovery runs, so the scan finds PEER.
        ShadowP2pManager.setPeers(device(PEER, "peer", WifiP2pDevice.AVAILABLE));
        // Command 3, then half a second of simulated time. The test holds only if the service
        // broadcasts the result within that time.
        command(CooperationService.newCommandIntent(app, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Each entry is a GroupDevice carrying the address and name of the WifiP2pDevice found.
        Parcelable[] devices = last("com.idope.group.PEERS_CHANGED").getParcelableArrayExtra("devices");
        assertEquals(1, devices.length);
        assertEquals(PEER, ((GroupDevice) devices[0]).deviceAddress);
        assertEquals("peer", ((GroupDevice) devices[0]).deviceName);
    }

    @Test
    public void handshakeAcceptsTheAwaitedPeerAndRefusesAnother() throws Exception {
        // The peer's own server holds the first port of the range, so this device's server takes
        // the next one and its replies reach the peer.
        try (ServerSocket peerServer = new ServerSocket(27196, 5, InetAddress.getByName("127.0.0.1"))) {
            // accept gives up after 15 seconds; receive turns that into a failed assertion showing
            // the exception.
            peerServer.setSoTimeout(15000);
            // The group is owned by this device at loopback, so the handshake server runs locally.
            formGroupOwnedBySelf();
            ShpManager.Peer peer = new ShpManager.Peer();
            peer.did = PEER;
            peer.name = "peer";
            // A join awaited for PEER with a task hash; only requests from that address should be
            // accepted.
            command(CooperationService.newPeerIntent(app, peer, "task-hash"));

            // PEER's request goes to this device's server, and the reply comes back on the peer's
            // server.
            send(27197, request(PEER));
            JSONObject accepted = receive(peerServer);
            assertEquals(1, accepted.getInt("code"));
            assertEquals(SELF, accepted.getString("device_address"));

            // A second request on the same port shows the server keeps serving after an accept. A
            // device other than the awaited one is refused.
            send(27197, request(OTHER));
            JSONObject refused = receive(peerServer);
            assertEquals(2, refused.getInt("code"));
            assertEquals("NOT_BROADCAST", refused.getString("reason"));
        }
    }

    @Test
    public void anUnansweredJoinTimesOut() {
        ShpManager.Peer peer = new ShpManager.Peer();
        peer.did = PEER;
        peer.name = "peer";
        command(CooperationService.newPeerIntent(app, peer, "task-hash"));
        // 30 seconds of simulated main-looper time with no reply ever sent. The service's join
        // timeout must fire within it, both broadcasting the failure and clearing connectingPeer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        Intent failed = last("com.idope.group.ACTION_ADD_GROUP_FAILED");
        assertEquals(PEER, ((GroupDevice) failed.getParcelableExtra("device")).deviceAddress);
        // The reason travels as the enum ordinal; -1 marks a missing extra.
        assertEquals(GroupManager2.AddFailedReason.CONNECT_TIMEOUT.ordinal(), failed.getIntExtra("add_failed_reason", -1));
        assertNull(service.groupManager.connectingPeer);
    }

    private void formGroupOwnedBySelf() throws Exception {
        // The shadow radio keeps connection and group info per channel, so both are stored on the
        // service's own channel. The connection broadcast is sent only afterwards, so any query
        // the service makes then sees a formed group owned by SELF.
        GroupManager p2p = service.groupManager.wifiP2p;
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        // A loopback owner address keeps all handshake traffic on this machine.
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(device(SELF, "self", WifiP2pDevice.CONNECTED));
        group.setIsGroupOwner(true);
        ShadowWifiP2pManager radio = Shadow.extract(p2p.p2pManager);
        radio.setConnectionInfo(p2p.channel, info);
        radio.setGroupInfo(p2p.channel, group);
        Intent connected = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Connected over TYPE_WIFI_P2P with subtype 0, available and connected, as the platform
        // attaches it.
        connected.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, true));
        connected.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info);
        platform(connected);
    }

    private void command(Intent intent) {
        // No flags and start id 1 every time. The idle then runs whatever the command posted to
        // the main looper.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void platform(Intent intent) {
        // Robolectric delivers broadcasts on the main looper, so idling runs the receivers before
        // this returns.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WifiP2pDevice device(String address, String name, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = name;
        device.status = status;
        return device;
    }

    private static String request(String deviceAddress) throws Exception {
        // A join request as JSON: code 0, the sender's address, and a fixed conn_port value.
        return new JSONObject().put("code", 0).put("device_address", deviceAddress).put("conn_port", 5555).toString();
    }

    /**
     * Sends one message the way MessageSender does, retrying while the server is still binding.
     */
    private void send(int port, String text) throws Exception {
        // Up to 51 attempts 100 ms apart, each with a 1 s connect timeout, before the last failure
        // is rethrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                // The text goes as one serialized String object, which receive reads back with
                // ObjectInputStream.
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(text);
                out.close();
                return;
            } catch (java.io.IOException e) {
                if (i >= 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Runs the main looper (where the app handles the message) until the app's reply arrives.
     */
    private JSONObject receive(ServerSocket server) throws Exception {
        // A one-slot array lets the lambda hand back either the String read or the exception.
        final Object[] reply = new Object[1];
        Thread reader = new Thread(() -> {
            try (Socket socket = server.accept()) {
                reply[0] = new ObjectInputStream(socket.getInputStream()).readObject();
            } catch (Exception e) {
                reply[0] = e;
            }
        });
        reader.start();
        // Polling for the thread's end instead of joining lets waitFor idle the main looper
        // meanwhile. A join would block the very looper that has to produce the reply.
        waitFor(() -> !reader.isAlive());
        // Anything but a String, such as the accept timeout exception, fails with that value as
        // the message.
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof String);
        return new JSONObject((String) reply[0]);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep plus a looper idle, about 10 seconds. The condition
        // is then asserted one last time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int count(String action) {
        int n = 0;
        for (Intent intent : received) {
            if (action.equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    /**
     * The latest intent of the action, so repeated broadcasts are read at their newest. It fails
     * with the action name if none arrived.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : received) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }
}
