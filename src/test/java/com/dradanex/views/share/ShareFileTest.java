/*
 * Runs both sides of a file share through ShareMembersActivity. In the sending test, a 300
 * 000-byte file is written to mounted storage, the member screen opens ShareGroupActivity for a
 * result, and a peer joins through ShadowShpManager. The data sent to that peer gives the offer,
 * whose URL fetch then reads by HTTP range in two halves while the member row, the notification
 * and the final dialog are checked. In the receiving test, a local HttpServer serves half the file
 * and holds the rest on a latch, while the offer, the confirm screen, the decline and accept
 * replies, and the delete message go through the same ShadowShpManager calls.
 */
package com.dradanex.views.share;

import static com.dradanex.views.GroupDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.shadows.ShadowShpManager;
import com.dradanex.util.FormatUtil;
import com.dradanex.views.GroupDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sharing a local file with group members; the second device is played by calls into the engine
 * stand-in and by fetching the share's URL the way its engine does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {

    /**
     * An even size, so it splits into two halves of 150 000: the first range is bytes=0-149999 and
     * the second bytes=150000-.
     */
    private static final int SIZE = 300000;
    /**
     * Per-instance driver, used here for runServices and waitUntil.
     */
    private final GroupDriver driver = new GroupDriver();

    @Test
    public void sendsAFileToAJoiningPeerWithItsProgressToDone() throws Exception {
        // Storage is mounted before anything is written under the external storage directory.
        GroupDriver.mountStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        file.getParentFile().mkdirs();
        // Zero bytes are enough, since only the file's name and length are checked.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[SIZE]);
        }
        Context app = RuntimeEnvironment.getApplication();
        // The path extra is the member screen's only input, and the file name shown in
        // tv_file_name comes from it.
        ActivityController<ShareMembersActivity> controller = Robolectric.buildActivity(ShareMembersActivity.class,
                new Intent(app, ShareMembersActivity.class).putExtra("extra.share_path", file.getAbsolutePath())).setup();
        ShareMembersActivity members = controller.get();
        assertEquals("clip.mp4", ((TextView) members.findViewById(R.id.tv_file_name)).getText().toString());

        // add member: the share group screen shows its QR code
        members.findViewById(R.id.btn_add_member).performClick();
        // The add button starts ShareGroupActivity for a result; the request is kept because its
        // intent builds that activity and later routes the result back.
        ShadowActivity.IntentForResult request = shadowOf(members).getNextStartedActivityForResult();
        ShareGroupActivity group = Robolectric.buildActivity(ShareGroupActivity.class, request.intent).setup().get();
        driver.runServices();
        GroupDriver.radioOn();
        // The QR code appears only after the radio is on, so the test polls for the image view to
        // get a drawable.
        driver.waitUntil("QR code shown", () -> group.ivQrcode.getDrawable() != null);

        // a peer joins by the code: it is offered the file (code 12, no confirmation asked)
        ShadowShpManager.peerJoins(GroupDriver.PEER, "peer", "{\"code\":11}");
        // Waits for exactly one message to the peer, which must be the offer.
        driver.waitUntil("file offered", () -> ShadowShpManager.dataSentTo(GroupDriver.PEER).size() == 1);
        JSONObject offer = new JSONObject(ShadowShpManager.dataSentTo(GroupDriver.PEER).get(0));
        assertEquals(12, offer.getInt("code"));
        assertEquals("clip.mp4", offer.getString("name"));
        // getLong against the int SIZE resolves to assertEquals(long, long), so both sides compare
        // as longs.
        assertEquals(SIZE, offer.getLong("length"));
        assertEquals(false, offer.getBoolean("confirm"));
        group.onBackPressed();
        // Robolectric does not pass results between activities it built separately, so the group
        // screen's result code and intent are handed over with receiveResult.
        shadowOf(members).receiveResult(request.intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());

        // the peer fetches half: the row shows it, and a notification carries it while stopped
        fetch(offer.getString("url"), "bytes=0-" + (SIZE / 2 - 1));
        // The row's sent column must show FormatUtil's text for 150 000 bytes.
        driver.waitUntil("half sent", () -> FormatUtil.formatSize(SIZE / 2).equals(((TextView) row(members).findViewById(R.id.tv_send)).getText().toString()));
        assertEquals(View.VISIBLE, row(members).findViewById(R.id.btn_delete).getVisibility());
        assertEquals("peer", ((TextView) row(members).findViewById(R.id.tv_name)).getText().toString());
        // The screen is paused and stopped with half sent, and the notification is checked while
        // it is in the background.
        controller.pause().stop();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        // 50 is the percentage: 150 000 of 300 000 bytes.
        assertEquals(50, shadowOf(progress).getProgress());
        assertEquals(app.getString(R.string.share_state_sending), shadowOf(progress).getContentText().toString());
        controller.start().resume();
        // Once the screen is resumed, no notification is left.
        assertEquals(0, shadowOf(notifications).size());

        // the rest: done
        fetch(offer.getString("url"), "bytes=" + SIZE / 2 + "-");
        // The success dialog is the sign that the whole file went out.
        driver.waitUntil("sent", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(FormatUtil.formatSize(SIZE), ((TextView) row(members).findViewById(R.id.tv_send)).getText().toString());
        // The success message names the receiving peer.
        assertEquals(app.getString(R.string.share_members_send_success_format, "peer"), messageOf(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void acceptsAnOfferedFileAndDeletesTheTransfer() throws Exception {
        GroupDriver.mountStorage();
        Context app = RuntimeEnvironment.getApplication();
        // the owner serves half of the file, then holds the rest
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 makes the system pick a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer owner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        owner.createContext("/clip.mp4", exchange -> {
            // The header promises the full SIZE, so the client keeps waiting for the second half
            // while the latch is closed.
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE / 2]);
                out.flush();
                // Waits at most 10 s for the test to release the rest; when the wait times out,
                // the handler writes the second half anyway.
                rest.await(10, TimeUnit.SECONDS);
                out.write(new byte[SIZE / 2]);
            } catch (InterruptedException | java.io.IOException ignored) {
            }
        });
        owner.start();
        try {
            // Services run and MainActivity is built before the peer joins with code 9.
            driver.runServices();
            Robolectric.buildActivity(com.dradanex.views.home.MainActivity.class).setup();
            ShadowShpManager.peerJoins(GroupDriver.PEER, "owner", "{\"code\":9}");

            // the owner offers the file, asking first: the confirm screen opens; sure accepts
            String url = "http://127.0.0.1:" + owner.getAddress().getPort() + "/clip.mp4";
            // owner_name and name are the two values the confirm message is later checked to
            // contain.
            ShadowShpManager.peerSendsData(GroupDriver.PEER, new JSONObject().put("code", 12).put("url", url)
                    .put("length", SIZE).put("name", "clip.mp4").put("confirm", true).put("owner_name", "owner").toString());
            // A one-element array lets the lambda hand back the intent it found;
            // getNextStartedActivity takes it off the queue, so it is seen only once.
            Intent[] next = new Intent[1];
            driver.waitUntil("confirm screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(ConfirmPassiveShareActivity.class.getName(), next[0].getComponent().getClassName());
            // cancel declines: the owner gets this device's nickname (code 13)
            ConfirmPassiveShareActivity decline = Robolectric.buildActivity(ConfirmPassiveShareActivity.class, next[0]).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling lets the decline's reply be sent before the messages are read.
            idle();
            List<String> replies = ShadowShpManager.dataSentTo(GroupDriver.PEER);
            // The reply is the last message sent to the peer, after anything sent when it joined.
            JSONObject reply = new JSONObject(replies.get(replies.size() - 1));
            assertEquals(13, reply.getInt("code"));
            assertEquals(XApplication.getInstance().settings.getUserInfo().getNickname(), reply.getString("nickname"));
            assertTrue(decline.isFinishing());
            // A second confirm screen is built from the same intent to take the accept path,
            // because the first one finished on decline.
            ConfirmPassiveShareActivity confirm = Robolectric.buildActivity(ConfirmPassiveShareActivity.class, next[0]).setup().get();
            assertEquals(app.getString(R.string.passive_share_confirm_message_format, "owner", "clip.mp4"), messageOf(ShadowDialog.getLatestDialog()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Accepting starts the member screen for receiving.
            Intent receive = shadowOf(confirm).getNextStartedActivity();
            assertEquals(ShareMembersActivity.class.getName(), receive.getComponent().getClassName());

            // the receive screen: the owner's row with what arrived, and no add button
            ShareMembersActivity members = Robolectric.buildActivity(ShareMembersActivity.class, receive).setup().get();
            // The add button is INVISIBLE, not GONE, on the receiving side.
            assertEquals(View.INVISIBLE, members.findViewById(R.id.btn_add_member).getVisibility());
            // Only half can arrive while the latch holds the server, so the received column
            // settles at FormatUtil's text for 150 000 bytes.
            driver.waitUntil("half received", () -> FormatUtil.formatSize(SIZE / 2).equals(((TextView) row(members).findViewById(R.id.tv_recv)).getText().toString()));
            assertEquals("owner", ((TextView) row(members).findViewById(R.id.tv_name)).getText().toString());

            // delete: the owner is told (code 16) and the transfer ends
            row(members).findViewById(R.id.btn_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the delete confirmation's work run before the sent messages are read.
            idle();
            List<String> sent = ShadowShpManager.dataSentTo(GroupDriver.PEER);
            assertEquals(16, new JSONObject(sent.get(sent.size() - 1)).getInt("code"));
            // The latch is opened only after the delete, so the server handler can finish while
            // the transfer is already over on this side.
            rest.countDown();
            driver.waitUntil("transfer ended", () -> row(members).findViewById(R.id.btn_delete).getVisibility() == View.INVISIBLE);
            // The saved file is shorter than SIZE, so the bytes served after the latch opened were
            // not all stored.
            assertTrue(new File(XApplication.getInstance().savePath, "clip.mp4").length() < SIZE);
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and it runs even
            // when an assertion fails.
            owner.stop(0);
        }
    }

    private static View row(ShareMembersActivity members) {
        ListView list = (ListView) members.findViewById(R.id.lv_memebers);
        // Asks the adapter to build a fresh view for position 0 instead of reading an on-screen
        // child, so the row always reflects the adapter's current data.
        return list.getAdapter().getView(0, null, list);
    }

    private static String messageOf(android.app.Dialog dialog) {
        // Reads a dialog's text from the platform's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The peer's engine fetches that range of the share URL. */
    private static void fetch(String url, String range) throws Exception {
        // The Range header selects the bytes; the 10 s read timeout throws if the server stalls,
        // which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Range", range);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[65536];
            // The body is read to the end and discarded; read returns -1 at end of stream, which
            // ends the loop.
            while (in.read(buf) > 0) {
            }
        }
    }
}
