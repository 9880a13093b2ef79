/*
 * Drives the feedback form, the crash log and the share-app chooser through Robolectric against a
 * local ConfigServer. Before each test its base address is written as the app's saved domain list
 * and available URL, and the DomainManager and EventStore singletons are cleared so they read
 * these files again; after each test the server is stopped. Work that runs in the background is
 * awaited with waitFor, which polls the server's records or the file system, and idle drains the
 * main looper so posted dialogs and finishes take effect.
 */
package com.dradanex.views.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.analytics.EventStore;
import com.dradanex.util.DomainManager;
import com.dradanex.util.ObjectStore;
import com.dradanex.views.CrashLogActivity;
import com.dradanex.views.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.ConfigServer;

/**
 * Feedback, statistics and the crash log against the config/statistics/feedback server stand-in,
 * which the app finds through DomainManager's saved domain list.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer server;

    @Before
    public void pointAtServer() throws Exception {
        // The files must be written before the singletons are cleared, so the fresh instances pick
        // up this server.
        server = new ConfigServer();
        ObjectStore.writeFile(app, "save.domain_urls", new String[] {server.base()});
        ObjectStore.writeFile(app, "save.available_url", server.base());
        // the singleton of an earlier test in this JVM read another app's files
        ReflectionHelpers.setStaticField(DomainManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventStore.class, "instance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedbackIsCheckedThenSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.btn_submit).performClick();
        // An empty form is rejected first, with a toast.
        assertEquals(app.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edt_content)).setText("Subtitles stop after ten minutes");
        ((EditText) activity.findViewById(R.id.edt_email)).setText("not an address");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.feedback_content_invalid), ShadowToast.getTextOfLatestToast());
        // With content present, a malformed email gives the invalid-content toast, which names the
        // email.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("email"));

        // the first server in the list is down: the feedback goes to the next one
        String down;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so requests to this address fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + closed.getLocalPort();
        }
        ObjectStore.writeFile(app, "save.domain_urls", new String[] {down, server.base()});
        ObjectStore.writeFile(app, "save.available_url", down);
        // Cleared again so the new two-entry list, with the dead address first, is read on the
        // next submit.
        ReflectionHelpers.setStaticField(DomainManager.class, "instance", null);
        ((EditText) activity.findViewById(R.id.edt_email)).setText("reader@example.com");
        activity.findViewById(R.id.btn_submit).performClick();
        // The server records each submitted form as a map of fields; this polls until the first
        // one arrives.
        waitFor(() -> !server.feedbacks.isEmpty());
        Map<String, String> sent = server.feedbacks.get(0);
        assertEquals("Subtitles stop after ten minutes", sent.get("content"));
        assertEquals("reader@example.com", sent.get("email"));
        // not the placeholder that Wi-Fi reports for every device
        assertNotEquals("02:00:00:00:00:00", sent.get("device_id"));
        waitFor(() -> {
            // The success dialog is posted to the main thread after the background send, so the
            // looper must be drained on each poll or it never shows.
            idle();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feedback_success),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashIsLoggedShownAndUploaded() throws Exception {
        // The exception is thrown on its own thread, so the test thread goes on; join waits at
        // most five seconds for that thread to end.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        crashing.start();
        crashing.join(5000);

        // the next start rotates the records into an upload file and sends it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> server.statLines.stream().anyMatch(l -> l.contains("crash for the log")));
        File dir = new File(EventStore.getInstance(app).directory);
        // Also waits until no file whose name starts with "upload" is left in the event directory.
        waitFor(() -> dir.list((d, name) -> name.startsWith("upload")).length == 0);

        main.findViewById(R.id.crash_log).performClick();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(CrashLogActivity.class.getName(), shown.getComponent().getClassName());
        CrashLogActivity log = Robolectric.buildActivity(CrashLogActivity.class, shown).setup().get();
        ViewGroup content = (ViewGroup) log.findViewById(android.R.id.content);
        // The log text is taken as the first child of the first child of the content view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("crash for the log"));
    }

    @Test
    public void shareAppOffersTheSendTargets() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Exactly one activity answers a plain-text ACTION_SEND, so the chooser should list one
        // entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, mail);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.share_app).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareAppActivity.class.getName(), started.getComponent().getClassName());
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, started).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(1, ((AlertDialog) chooser).getListView().getCount());
        chooser.cancel();
        idle();
        // Cancelling the chooser finishes the share activity.
        assertTrue(share.isFinishing());
    }

    /**
     * Checks the condition on the test thread every 50 ms and fails with "timed out" once ten
     * seconds have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
