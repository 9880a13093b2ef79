/*
 * Exercises the members screen's own actions while another device owns the group, with each device
 * acted out through ShadowShpManager calls. Setup builds two running tasks, makes the peer the
 * local owner, and stores one accepted share per task: the owner on the other task and a friend on
 * this one. The members screen is built only after both shares are stored. Each action then opens
 * a confirmation that sure() accepts, and assertSent checks the last message the engine sent to
 * the affected device.
 */
package com.dradanex.views.library;

import static com.dradanex.views.GroupDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.shadows.ShadowShpManager;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.views.GroupDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The members screen's own actions while another device owns the group: the private switch, a
 * member deleted, the owner invited, quitting the task, quitting every share with the owner.
 * The devices are played by calls into the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersActionsTest {
    /**
     * A second device id, distinct from GroupDriver.PEER, so each step can tell the two devices
     * apart.
     */
    private static final String FRIEND = "02:00:00:00:00:0c";
    private final GroupDriver driver = new GroupDriver();

    @Test
    public void switchesPrivateDeletesInvitesTheOwnerAndQuits() throws Exception {
        GroupDriver.mountStorage();
        Context app = RuntimeEnvironment.getApplication();
        TaskInfo task = GroupDriver.runningTask(driver);
        // A second BT task from a written torrent; its task id is read only after it reports file
        // indexes.
        String otherHash = TorrentTaskUtil.startBtTask(app, GroupDriver.writeTorrent("clip", 20000).getAbsolutePath()).getTaskHash();
        driver.waitUntil("other task running", () -> TaskProvider.getTask(app, otherHash).getFileIndexs() != null);
        int id = task.getTaskId(), other = TaskProvider.getTask(app, otherHash).getTaskId();
        driver.runServices();
        GroupDriver.radioOn();
        // the group is the peer's: it already cooperates on the other task; a friend on this one
        ShpManager.PeerInfo owner = new ShpManager.PeerInfo();
        owner.did = GroupDriver.PEER;
        owner.name = "owner";
        // Set on the AppState singleton before MembersActivity is built, so the screen sees the
        // owner from creation.
        AppState.getInstance().localPeer = owner;
        ShadowShpManager.peerJoins(GroupDriver.PEER, "owner", "{\"code\":9}");
        ShadowShpManager.peerJoins(FRIEND, "friend", "{\"code\":9}");
        // A share is added and then accepted with state 1 and zero byte counts; the owner's share
        // is on the other task and the friend's is on this one.
        ShpManager.addCooperateConnection(other, GroupDriver.PEER, ShpManager.CooperationType.SHARE, new int[] {0}, 50, null, null, 0, "");
        ShadowShpManager.peerCooperates(other, GroupDriver.PEER, 1, 0, 0);
        ShpManager.addCooperateConnection(id, FRIEND, ShpManager.CooperationType.SHARE, new int[] {0}, 50, null, null, 0, "");
        ShadowShpManager.peerCooperates(id, FRIEND, 1, 0, 0);
        // Waits until each task has exactly one stored peer, so the members list starts with the
        // friend on this task.
        driver.waitUntil("shares stored", () -> TaskProvider.getTaskPeers(app, otherHash).size() == 1
                && TaskProvider.getTaskPeers(app, task.getTaskHash()).size() == 1);

        MembersActivity members = Robolectric.buildActivity(MembersActivity.class, MembersActivity.createIntent(app, task)).setup().get();
        driver.runServices();

        // the private switch is saved with the task
        members.cbPrivate.performClick();
        // Read back from the provider, which proves the switch was stored with the task and not
        // only shown.
        assertEquals(ShpManager.CooperationType.PRIVATE, TaskProvider.getTask(app, task.getTaskHash()).getCoopType());

        // delete the friend: it is told (code 15 with the task) and leaves the task
        row(members, 1).findViewById(R.id.btn_delete).performClick();
        sure();
        assertEquals(0, ShpManager.getCooperationPeers(id).length);
        assertSent(FRIEND, task.getTaskHash());

        // the owner shares another task only: the link invites it into this one
        assertEquals(View.VISIBLE, members.vInviteOwner.getVisibility());
        assertEquals(View.VISIBLE, members.tvInviteOwner.getVisibility());
        members.tvInviteOwner.performClick();
        sure();
        // Here the invite result is read from the latest dialog's message, not from a toast.
        assertEquals(members.getString(R.string.share_members_invite_success), messageOf());
        ShpManager.CooperatePeerInfo invited = ShpManager.getCooperationPeers(id)[0];
        assertEquals(GroupDriver.PEER, invited.did);
        ShadowShpManager.peerCooperates(id, GroupDriver.PEER, 1, 0, 0);
        driver.waitUntil("owner cooperating", () -> members.tvInviteOwner.getVisibility() == View.GONE);
        // The prompt's format receives the owner's name twice.
        assertEquals(members.getString(R.string.members_connected_owner_prompt, "owner", "owner"), members.tvInviteOwnerPrompt.getText().toString());

        // quit this task: the owner is told and leaves it
        row(members, 0).findViewById(R.id.btn_delete).performClick();
        sure();
        assertEquals(0, ShpManager.getCooperationPeers(id).length);
        assertSent(GroupDriver.PEER, task.getTaskHash());

        // quit every share with the owner: it is told of the other task, which it leaves
        members.tvInviteQuit.performClick();
        sure();
        // Quitting every share with the owner empties the other task too, although no row for it
        // was shown.
        assertEquals(0, ShpManager.getCooperationPeers(other).length);
        assertSent(GroupDriver.PEER, otherHash);
    }

    /**
     * Accepts the latest AlertDialog with its positive button, then idles so the confirmed action
     * completes before the caller's asserts.
     */
    private static void sure() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String messageOf() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Checks only the last message sent to that device: code 15 with the given task_hash. If
     * nothing was sent, the get on an empty list throws.
     */
    private static void assertSent(String did, String hash) throws Exception {
        List<String> sent = ShadowShpManager.dataSentTo(did);
        JSONObject last = new JSONObject(sent.get(sent.size() - 1));
        assertEquals(15, last.getInt("code"));
        assertEquals(hash, last.getString("task_hash"));
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so clicks reach the listeners set
     * on that new view rather than on a child attached to the list.
     */
    private static View row(MembersActivity members, int position) {
        ListView list = members.lvMembers;
        return list.getAdapter().getView(position, null, list);
    }
}
