/*
 * Gives tests static helpers plus one stateful part, the services map. The map keeps one
 * ServiceController per service class, so later intents for the same class reach the same created
 * instance. runServices drains Robolectric's recorded service starts into those controllers.
 * waitUntil alternates runServices, advancing the main looper clock and a short real sleep until a
 * condition holds. The remaining helpers build inputs: a one-file .torrent in the cache directory,
 * a running BT task, and the Wi-Fi Direct state and this-device broadcasts.
 */
package com.dradanex.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.dradanex.views.add.AppDriver;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.TorrentTaskUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the group and share tests share: Robolectric only records startService, so the services
 * the app starts are run here (one instance per class, as Android keeps them); the platform's
 * Wi-Fi Direct broadcasts for this device; waits that run the main looper while engine threads
 * work.
 */
public final class GroupDriver {
    /**
     * Device addresses for this device and the one peer the tests use.
     */
    public static final String SELF = "02:00:00:00:00:0a";
    public static final String PEER = "02:00:00:00:00:0b";

    /**
     * Keyed by service class name, filled lazily by runServices and never cleared, so one driver
     * per test keeps service state across calls.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Runs every task now due on the main looper without advancing its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock by the given span and runs what falls due in it; for
        // example, waitUntil's 100 ms fires delayed posts of up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    public void runServices() {
        // Idling first lets main-thread work queue its service starts before the queue is drained.
        idle();
        Intent intent;
        // getNextStartedService removes the intent it returns, so each start runs once, and starts
        // made while a service runs are picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    // Each class is created once, with create() only. Its name comes from the
                    // intent's component, so only explicit intents can be run.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                // An intent naming a class missing from the classpath fails the test.
                throw new AssertionError(e);
            }
            // withIntent sets the intent handed to onStartCommand, which is called with flags 0
            // and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
            idle();
        }
    }

    /** The next service intent the app started, without running it. */
    public static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The last CooperationService command of that number the app started (run or not). */
    public static Intent lastCommand(int command) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Each match overwrites the previous one, so the last wins. Because extra.command
            // defaults to 0, command 0 also matches starts without the extra.
            if (intent.getIntExtra("extra.command", 0) == command) found = intent;
        }
        assertTrue("no command " + command, found != null);
        return found;
    }

    public static Intent peekService() {
        // Returns the next recorded start without removing it, unlike nextService.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    /**
     * Runs the started services and the main looper, its clock 100 ms on each round, until the
     * condition holds (10 s at most).
     */
    public void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean held;
        // The condition is checked before anything runs, so one that already holds returns at
        // once; held keeps the last result for the assertion.
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            runServices();
            // Advancing the clock 100 ms per round lets delayed main-thread work fire, and the 20
            // ms real sleep gives other threads time.
            idleFor(100);
            Thread.sleep(20);
        }
        assertTrue(what, held);
    }

    /** Storage is mounted and the app saves its downloads there. */
    public static void mountStorage() {
        AppDriver.mountStorage();
    }

    /** A one-file .torrent of that many bytes, with made-up piece hashes (nothing is on disk). */
    public static File writeTorrent(String name, long length) throws IOException {
        long pieceLength = 16384;
        // Rounds up: 40000 bytes at 16384 per piece give (40000 + 16383) / 16384 = 3 pieces.
        int pieces = (int) ((length + pieceLength - 1) / pieceLength);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Hand-written bencoding with keys in sorted order: length, name, piece length, pieces.
        // The name's prefix uses its char count, which equals its byte count only for ASCII names.
        out.write(("d4:infod6:lengthi" + length + "e4:name" + name.length() + ":" + name + "12:piece lengthi"
                + pieceLength + "e6:pieces" + pieces * 20 + ":").getBytes(StandardCharsets.UTF_8));
        // Writes pieces * 20 zero bytes, matching the declared length of the pieces string.
        out.write(new byte[pieces * 20]);
        // Closes the info dictionary, then the outer one.
        out.write("ee".getBytes(StandardCharsets.UTF_8));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".torrent");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(out.toByteArray());
        }
        return file;
    }

    /** A BT task started the app's way, once the update service has stored its file list. */
    public static TaskInfo runningTask(GroupDriver driver) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes a 40000-byte movie torrent and starts it, keeping only its hash.
        String hash = TorrentTaskUtil.startBtTask(app, writeTorrent("movie", 40000).getAbsolutePath()).getTaskHash();
        // waitUntil keeps running the started services until the stored row has file indexes.
        driver.waitUntil("task running", () -> TaskProvider.getTask(app, hash).getFileIndexs() != null);
        return TaskProvider.getTask(app, hash);
    }

    /** The radio is on and reports this device, as the platform does once the app listens. */
    public static void radioOn() {
        // Sends the enabled state first, then this device's details with SELF as its address.
        Intent state = new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        state.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        broadcast(state);
        Intent self = new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        self.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device(SELF, "self", WifiP2pDevice.AVAILABLE));
        broadcast(self);
    }

    public static void broadcast(Intent intent) {
        // Idles after sending, so registered receivers have handled the broadcast when this
        // returns.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static WifiP2pDevice device(String address, String name, int status) {
        // Only the address, name and status are set; other fields keep the constructor's defaults.
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = name;
        device.status = status;
        return device;
    }
}
