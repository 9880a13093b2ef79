/*
 * Runs both screens in one test method. The setting and the fake peer are put in place before any
 * activity exists. Each UI step that sends a command is followed by driver.runServices before the
 * next check, and waitUntil polls for results that arrive later. lastCommand reads the command
 * intents the screens sent, which is how the test checks what each tap asked for.
 */
package com.dradanex.group.test;

import static com.dradanex.views.GroupDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.dradanex.R;
import com.dradanex.group.GroupManager2;
import com.dradanex.group.GroupSettings;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.shadows.ShadowP2pManager;
import com.dradanex.views.GroupDriver;
import com.dradanex.views.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The group test screens, shown when the group test setting is on: the scan test screen from the
 * main toolbar (radar join with its log), the broadcast test screen (a TASK group and the devices
 * discovery finds).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTestScreensTest {

    /**
     * One driver for the whole test, shared by every step.
     */
    private final GroupDriver driver = new GroupDriver();

    @Test
    public void scanTestJoinsARadarPeerAndBroadcastTestListsTheDevices() throws Exception {
        // Storage is mounted before any screen is built.
        GroupDriver.mountStorage();
        Context app = RuntimeEnvironment.getApplication();
        // The setting is on before MainActivity starts, so its toolbar button leads to the scan
        // test screen.
        GroupSettings.getInstance(app).setBooleanSetting("group_test", true);
        // The shadow radio has PEER before discovery, so both the radar and the broadcast list can
        // find it.
        ShadowP2pManager.setPeers(GroupDriver.device(GroupDriver.PEER, "peer", WifiP2pDevice.AVAILABLE));

        // the main toolbar's group button opens the scan test screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Clicks every toolbar child whose class is exactly ImageButton; the == check skips
        // subclasses.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getClass() == ImageButton.class) toolbar.getChildAt(i).performClick();
        }
        // The started intent is only recorded by Robolectric, so the test builds the scan activity
        // from it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanTestActivity.class.getName(), intent.getComponent().getClassName());
        ScanTestActivity scan = Robolectric.buildActivity(ScanTestActivity.class, intent).setup().get();
        driver.runServices();
        GroupDriver.radioOn();
        // The radar's member views are keyed by address. The device map then holds the status text
        // Available.
        driver.waitUntil("peer on the radar", () -> scan.memberViews.containsKey(GroupDriver.PEER));
        assertEquals("Available", scan.devices.get(0).get("p2p_status"));

        // a tap on the peer shows the connecting dialog and asks to join it
        scan.memberViews.get(GroupDriver.PEER).performClick();
        idle();
        Dialog connecting = ShadowDialog.getLatestDialog();
        // The dialog must be a ProgressDialog and still be showing right after the tap.
        assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());
        // Command 2 carries the tapped peer's address as did.
        assertEquals(GroupDriver.PEER, ((ShpManager.Peer) GroupDriver.lastCommand(2).getParcelableExtra("peer")).did);
        driver.runServices();

        // disconnect leaves the group
        scan.findViewById(R.id.btn_disconnect).performClick();
        // Disconnect must have sent command 5; the intent is not examined further.
        GroupDriver.lastCommand(5);
        driver.runServices();

        // the broadcast test screen asks for a TASK group and shows it once created
        BroadcastTestActivity broadcast = Robolectric.buildActivity(BroadcastTestActivity.class).setup().get();
        // Building the screen alone sends command 1 with the TASK ordinal in the group type extra.
        assertEquals(GroupManager2.GroupType.TASK.ordinal(), GroupDriver.lastCommand(1).getIntExtra("extra.group_type", -1));
        driver.runServices();
        driver.waitUntil("group created", () -> broadcast.peer != null);
        // Once peer is set, the create progress bar is INVISIBLE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, broadcast.mCreateProgressBar.getVisibility());

        // discover lists the peer in range; the auto-discover box is the setting
        broadcast.findViewById(R.id.btn_discover).performClick();
        // Exactly one device, PEER, listed under the address key.
        driver.waitUntil("device listed", () -> broadcast.devices.size() == 1);
        assertEquals(GroupDriver.PEER, broadcast.devices.get(0).get("address"));
        // The box starts from the stored setting whatever its value, and one click flips the
        // stored setting.
        boolean auto = GroupSettings.getInstance(app).isAutoDiscoverPeers();
        assertEquals(auto, broadcast.cbAutoDiscover.isChecked());
        broadcast.cbAutoDiscover.performClick();
        assertEquals(!auto, GroupSettings.getInstance(app).isAutoDiscoverPeers());
    }
}
