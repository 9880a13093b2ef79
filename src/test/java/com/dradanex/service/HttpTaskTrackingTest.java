/*
 * Drives two HTTP tasks through the app against an in-process HttpServer on a free loopback port.
 * One path serves a fixed body; the other has no handler, so the server answers 404. Both tasks
 * are added through TorrentTaskUtil and started with the task manager. The test then runs each
 * recorded TaskUpdateService start by hand, because Robolectric only records startService. It
 * polls TaskProvider while idling the main looper until one task is FINISHED and the other is
 * ERROR, and checks the saved file byte for byte. Finally it waits for both keys to leave the task
 * registry while the provider row stays.
 */
package com.dradanex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.TorrentTaskUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The app adds an HTTP task through CooperationManager; TaskUpdateService follows it in
 * TaskProvider until it is done (or failed), against a local server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTrackingTest {

    /**
     * Created before each test and stopped after it; its port is read back through getAddress
     * because the OS picks it.
     */
    private HttpServer server;
    /**
     * The 32-byte payload served for /clip.mp4; the saved file, the done length and the total
     * length are all checked against it.
     */
    private final byte[] body = "0123456789abcdef0123456789abcdef".getBytes();

    @Before
    public void startServer() throws Exception {
        // Port 0 binds a free ephemeral port, so runs don't collide; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // Sending the exact length gives a Content-Length of 32, which the test later expects
            // from getLength.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            // Closing the body stream completes the exchange.
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the listener at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void httpTaskIsDownloadedAndTrackedInTheProvider() throws Exception {
        // The Robolectric application is the app's XApplication, which holds the savePath,
        // taskManager and taskRegistry used below.
        XApplication app = (XApplication) RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String url = base + "/clip.mp4";
        // No context is registered for this path, so the server answers 404 and this task is
        // expected to end in ERROR.
        String missing = base + "/missing.mp4";

        // the device's storage is mounted and chosen as the save storage (as the settings screen does)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The save path is set before any task is added, so both tasks are created against the
        // mounted storage directory.
        app.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Both tasks are keyed by their URL, which is how TaskProvider.getTask looks them up
        // below.
        TaskInfo task = TorrentTaskUtil.addHttpTask(app, url, new HashMap<String, String>());
        TaskInfo bad = TorrentTaskUtil.addHttpTask(app, missing, new HashMap<String, String>());
        // Added but not yet started, the stored row is WAITING.
        assertEquals(TaskInfo.TaskStatus.WAITING, TaskProvider.getTask(app, url).getStatus());

        // The returned id must fall in 5000..5999 per the assertion below; the id of the bad task
        // is not checked.
        int taskId = app.taskManager.startTask(task);
        app.taskManager.startTask(bad);
        assertTrue(taskId >= 5000 && taskId < 6000);
        assertEquals(TaskInfo.TaskStatus.DOWNLOADING, TaskProvider.getTask(app, url).getStatus());

        // run the service with the intents the app sent it
        Intent intent;
        // Drains every recorded start; starts for other services are skipped. Each
        // TaskUpdateService intent gets a newly built service and one onStartCommand with start id
        // 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (TaskUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(TaskUpdateService.class, intent).create().startCommand(0, 1);
            }
        }

        // A 20 s cap. The loop exits early once both states are reached, and the asserts below
        // report whichever was not.
        long deadline = System.currentTimeMillis() + 20000;
        TaskInfo done = TaskProvider.getTask(app, url);
        TaskInfo failed = TaskProvider.getTask(app, missing);
        while ((done.getStatus() != TaskInfo.TaskStatus.FINISHED || failed.getStatus() != TaskInfo.TaskStatus.ERROR)
                && System.currentTimeMillis() < deadline) {
            // Idling the main looper delivers whatever was posted to the main thread meanwhile;
            // the sleep gives the download real time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // Rows are read again each round; the earlier TaskInfo objects are not relied on to
            // change.
            done = TaskProvider.getTask(app, url);
            failed = TaskProvider.getTask(app, missing);
        }
        assertEquals(TaskInfo.TaskStatus.FINISHED, done.getStatus());
        // The done length and the total length must both equal the 32-byte body size.
        assertEquals(body.length, done.getDoneLength());
        assertEquals(body.length, done.getLength());
        // The file sits under the task's save path with the task's name, and its bytes must match
        // the served body.
        File file = new File(done.getSavePath(), done.getName());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(TaskInfo.TaskStatus.ERROR, failed.getStatus());
        // a finished or failed task is released from the registry
        deadline = System.currentTimeMillis() + 5000;
        // torrentIndexOf gives -1 once a key is gone; the release is polled for up to 5 s rather
        // than expected at once.
        while ((app.taskRegistry.torrentIndexOf(url) >= 0 || app.taskRegistry.torrentIndexOf(missing) >= 0)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(-1, app.taskRegistry.torrentIndexOf(url));
        assertEquals(-1, app.taskRegistry.torrentIndexOf(missing));
        // The provider row outlives the registry entry.
        assertNotNull(TaskProvider.getTask(app, url));
    }
}
