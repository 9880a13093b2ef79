package com.dradanex.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.AddUrlActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

/**
 * HTTP tasks against a server on 127.0.0.1, added the way the app adds them, with the engine
 * stand-in fetching and TaskUpdateService tracking the task into TaskProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private final byte[] body = new byte[300 * 1024];
    private HttpServer server;
    private String base;
    private XApplication app;
    private ServiceController<TaskUpdateService> updates;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = (XApplication) RuntimeEnvironment.getApplication();
        // Storage is mounted and chosen in the settings (Robolectric starts with it removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath());
        updates = Robolectric.buildService(TaskUpdateService.class).create();
    }

    @After
    public void tearDown() {
        updates.destroy();
        server.stop(0);
    }

    /** The movie is served only with the header the link came with; anything else is 404. */
    private void serve(HttpExchange x) throws java.io.IOException {
        boolean ok = x.getRequestURI().getPath().equals("/v/movie.mp4")
                && "k=1".equals(x.getRequestHeaders().getFirst("Cookie"));
        x.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
        try (OutputStream out = x.getResponseBody()) {
            if (ok) out.write(body);
        }
    }

    @Test
    public void httpTaskIsTrackedUntilFinishedAndAMissingFileEndsInError() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", "k=1");
        String url = base + "/v/movie.mp4";

        // Added as a waiting task (the URL is its hash), then started from its stored row.
        TaskInfo added = TorrentTaskUtil.addHttpTask(app, url, headers);
        assertEquals("movie.mp4", added.getName());
        assertEquals(TaskInfo.TaskStatus.WAITING, TaskProvider.getTask(app, url).getStatus());
        assertTrue(app.taskManager.startTask(TaskProvider.getTask(app, url)) >= 5000);
        assertEquals(TaskInfo.TaskStatus.DOWNLOADING, TaskProvider.getTask(app, url).getStatus());

        // The add-link screen makes a task of a link that the server doesn't have.
        String missing = base + "/v/gone.mp4";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(missing), app, AddUrlActivity.class);
        view.putExtra("extra.headers", headers);
        AddUrlActivity screen = Robolectric.buildActivity(AddUrlActivity.class, view).setup().get();
        screen.findViewById(R.id.btn_continue).performClick();

        TaskInfo done = waitFor(url, TaskInfo.TaskStatus.FINISHED);
        assertEquals(body.length, done.getLength());
        assertEquals(body.length, done.getDoneLength());
        assertEquals(1f, done.getProgress(), 0f);
        File file = new File(done.getSavePath(), "movie.mp4");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        TaskInfo failed = waitFor(missing, TaskInfo.TaskStatus.ERROR);
        assertFalse(new File(failed.getSavePath(), "gone.mp4").exists());
    }

    /**
     * Hands the started TaskUpdateService commands to the service (its handler polls on its own
     * thread) until the stored task reaches the status and has left the engine's registry, for at
     * most 20 s.
     */
    private TaskInfo waitFor(String hash, TaskInfo.TaskStatus status) throws InterruptedException {
        TaskInfo task = null;
        for (int i = 0; i < 400; i++) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (TaskUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                    updates.withIntent(started).startCommand(0, i);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            task = TaskProvider.getTask(app, hash);
            if (task != null && task.getStatus() == status && task.getTaskId() < 0) {
                return task;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(hash + " is " + (task == null ? "gone" : task.getStatus()));
    }
}
