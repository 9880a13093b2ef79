/*
 * Runs the app's started services and background work under Robolectric for the task-screen tests.
 * runServices drains the recorded service starts and sends each one to a controller, one per
 * class, kept in a map across calls. It then idles the main looper. waitUntil repeats that while
 * moving simulated time forward a second at a time, until a condition holds or 20 s of real time
 * pass. The static helpers need no instance: they mount storage, click an item in the latest
 * dialog's list, find a view depth-first, and write a minimal bencoded multi-file .torrent.
 */
package com.dradanex.views.add;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradanex.AppState;
import com.dradanex.XApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the task screens share: Robolectric only records startService, so the
 * services the app starts are run here (one instance per class, as Android keeps them); waits
 * that idle the main looper while the engine's threads work; the task options dialog; a
 * .torrent writer.
 */
public final class AppDriver {

    /**
     * Keyed by the class name from the intent's component. A controller is built and created once,
     * then reused, so onCreate runs once per class and every later intent only reaches
     * onStartCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Robolectric creates the app with no storage mounted. Mounts it and picks it as the save
     * storage, as the settings' storage dialog does.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The absolute path of Robolectric's external storage directory becomes the app's save
        // path.
        XApplication.getInstance().setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Stops the tasks still running: the app's task registry is a static that outlives the test
     * (a later test would find its running-task slots taken).
     */
    public void stopAll() {
        // The loop walks a copy of the hash keys, so stopTaskByHash may remove entries from
        // torrentIndexByHash without breaking the iteration.
        for (String hash : new ArrayList<>(AppState.getInstance().torrentIndexByHash.keySet())) {
            XApplication.getInstance().taskManager.stopTaskByHash(hash);
        }
        // Delivers any service starts the stops recorded, then drains the main looper.
        runServices();
    }

    /**
     * Loops until Robolectric's queue of started-service intents is empty. A service started from
     * inside another's onStartCommand is therefore also run in the same call. The main looper is
     * idled only after the queue is empty.
     */
    @SuppressWarnings("unchecked")
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    // The class name from the intent is cast to a Service class unchecked. A name
                    // that cannot be loaded becomes an AssertionError that fails the test.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Every start is sent with flags 0 and startId 1, however many times the service has
            // been started.
            controller.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the started services and lets the app's clock go on a second at a time (its loopers'
     * delayed work: update polls, alarms) while the engine's threads work in real time, until the
     * condition holds (20 s at most).
     */
    public void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time. Simulated time moves a second per round, so the 20 s
        // cover many more simulated seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the services' own loopers finish what is due, so no row write is half done
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Skips the main looper, which is idled around this loop, and loopers whose thread
                // has ended.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // Runs what the other loopers posted back to the main thread before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A short real sleep gives the engine's threads time between rounds.
            Thread.sleep(50);
        }
        // Past the deadline the condition is read once more. If it is still false, the assertion
        // fails with the given message.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Picks the item with the given title in the task options dialog shown last. */
    public static void chooseOption(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first ListView found depth-first in the dialog's window is the one searched.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so matching on text1 needs
            // no layout pass.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                // Position and id are both i. The idle lets the click's posted work run before the
                // caller goes on.
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    /**
     * Depth-first, pre-order search that returns the view itself if it matches, else the first
     * match among its children in child order. It returns null when nothing matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A multi-file .torrent: folder `name` holding the files, with made-up piece hashes. */
    public static File writeTorrent(File file, String name, String[] files, long[] lengths) throws IOException {
        // Builds the bencoded file in memory. The outer dict holds only "info", whose "files" list
        // opens here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long total = 0;
        out.write(bytes("d4:infod5:filesl"));
        // lengths must have at least as many entries as files, since lengths[i] is read for each
        // file.
        for (int i = 0; i < files.length; i++) {
            StringBuilder path = new StringBuilder();
            // Each path segment becomes a length-prefixed string, so "a/b.mp4" gives "1:a5:b.mp4".
            for (String part : files[i].split("/")) {
                path.append(part.length()).append(':').append(part);
            }
            // One file dict: its length as an integer, then the path list. The first "e" after the
            // path closes the list, the second closes the dict.
            out.write(bytes("d6:lengthi" + lengths[i] + "e4:pathl" + path + "ee"));
            total += lengths[i];
        }
        long pieceLength = 16384;
        // Ceiling division: a total of 20000 bytes gives (20000 + 16383) / 16384 = 2 pieces and a
        // 40-byte pieces string. A total of 0 gives no pieces.
        int pieces = (int) ((total + pieceLength - 1) / pieceLength);
        // The leading "e" closes the files list. The info keys follow in sorted order (files,
        // name, piece length, pieces), as bencode dicts require.
        out.write(bytes("e4:name" + name.length() + ":" + name + "12:piece lengthi" + pieceLength
                + "e6:pieces" + (pieces * 20) + ":"));
        // Twenty zero bytes per piece fill the pieces string.
        out.write(new byte[pieces * 20]);
        // Closes the info dict and the outer dict.
        out.write(bytes("ee"));
        file.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(file);
        os.write(out.toByteArray());
        os.close();
        return file;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
