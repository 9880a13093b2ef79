/*
 * Plays a peer through ShadowShpManager: the peer joins as owner, then sends the same magnet offer
 * twice. The first offer arrives while no activity is shown. The test waits for notification 0,
 * opens the confirm screen from its content intent, presses the negative button, and reads the
 * last message sent to the peer. After MainActivity is set up, the second offer starts the confirm
 * screen directly, and the positive button finishes it with one task stored.
 */
package com.dradanex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.shadows.ShadowShpManager;
import com.dradanex.views.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A group member offers this device a cooperation task that asks for confirmation: in the
 * background a notification leads to the confirm screen, in front the screen opens at once.
 * Declining answers the member with this device's nickname (code 14); accepting creates the task.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingTaskTest {

    /**
     * The info hash of the offered magnet; the accepted task must carry it.
     */
    private static final String HASH = "0123456789abcdef0123456789abcdef01234567";
    /**
     * One driver for the whole test, so the services it created persist between waits.
     */
    private final GroupDriver driver = new GroupDriver();

    @Test
    public void declinesFromTheNotificationAndAcceptsWhileShown() throws Exception {
        GroupDriver.mountStorage();
        Context app = RuntimeEnvironment.getApplication();
        // Runs the services the app started at launch before the peer appears.
        driver.runServices();
        ShadowShpManager.peerJoins(GroupDriver.PEER, "owner", "{\"code\":9}");

        // in the background: a notification opens the confirm screen; cancel declines
        ShadowShpManager.peerSendsTask(offer());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is the one checked; waitUntil keeps running the services and the
        // looper until it is posted.
        driver.waitUntil("notified", () -> shadowOf(notifications).getNotification(0) != null);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.passive_task_confirm_title_format, "owner"),
                shadowOf(notification).getContentText().toString());
        // The saved intent of the notification's PendingIntent is what a tap would start, so
        // building the activity from it stands for that tap.
        ConfirmPassiveTaskActivity confirm = Robolectric.buildActivity(ConfirmPassiveTaskActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GroupDriver.idle();
        // The reply checked is the last message sent to PEER.
        List<String> replies = ShadowShpManager.dataSentTo(GroupDriver.PEER);
        JSONObject reply = new JSONObject(replies.get(replies.size() - 1));
        assertEquals(14, reply.getInt("code"));
        assertEquals(XApplication.getInstance().settings.getUserInfo().getNickname(), reply.getString("nickname"));
        assertTrue(confirm.isFinishing());
        // Declining stores no task.
        assertEquals(0, TaskProvider.getAllTasks(app).size());

        // in front: the confirm screen opens at once; sure creates the task
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowShpManager.peerSendsTask(offer());
        Intent[] opened = new Intent[1];
        // getNextStartedActivity consumes entries, so activities of other classes are skipped
        // round by round until the confirm screen appears; the array lets the lambda hand out the
        // match.
        driver.waitUntil("confirm screen", () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && ConfirmPassiveTaskActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        ConfirmPassiveTaskActivity accept = Robolectric.buildActivity(ConfirmPassiveTaskActivity.class, opened[0]).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting finishes the screen, and waitUntil runs the services meanwhile.
        driver.waitUntil("task created", () -> accept.isFinishing());
        TaskInfo task = TaskProvider.getAllTasks(app).get(0);
        assertEquals(HASH, task.getInfoHash());
        // The task id must be positive, whereas stored-only rows elsewhere read -1.
        assertTrue(task.getTaskId() > 0);
    }

    /** The task the member's engine sends: its magnet, one file, a confirmation asked. */
    private static String offer() throws Exception {
        // task_type, the selected file index and co_type go as numbers. userdata is a JSON object
        // serialized to a string inside the outer object, and its confirm flag true asks for the
        // confirm screen.
        return new JSONObject().put("task_type", 1).put("url", "magnet:?xt=urn:btih:" + HASH + "&dn=movie")
                .put("remote_peerinfo", new JSONObject().put("did", GroupDriver.PEER).put("name", "owner"))
                .put("selected_filelist", new JSONArray().put(0)).put("co_type", 0)
                .put("userdata", new JSONObject().put("confirm", true).put("task_name", "movie").put("peer_name", "owner").toString())
                .toString();
    }
}
