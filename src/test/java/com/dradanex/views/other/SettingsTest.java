/*
 * Changes each setting through its screen and checks it where the app reads it: SubtitlePrefs,
 * AppPreferences, the sticky BoolHolder event, the static limits recorded by ShadowShpManager, and
 * GroupSettings. The limit and task count dialogs are driven through confirm, which opens the
 * row's dialog fragment by tag, sets its slider and presses OK. The group test also swaps the
 * active network and broadcasts the change, to check that BT upload follows the connection type.
 */
package com.dradanex.views.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dradanex.R;
import com.dradanex.group.GroupSettings;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.holder.BoolHolder;
import com.dradanex.shadows.ShadowShpManager;
import com.dradanex.util.AppPreferences;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import tv.danmaku.ijk.media.example.settings.SubtitlePrefs;

/**
 * The settings and group config screens, each change seen where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsTakeEffect() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(app);

        // Each checkbox check reads the current state first, so it holds for either default.
        boolean hw = activity.cbHwDecoder.isChecked();
        activity.cbHwDecoder.performClick();
        assertEquals(!hw, new SubtitlePrefs(app).isHwDecoderEnabled());
        boolean hidden = activity.cbFilteHiddenFiles.isChecked();
        activity.cbFilteHiddenFiles.performClick();
        assertEquals(!hidden, prefs.isFilterHiddenFiles());
        // The hidden-files change is also posted as a sticky BoolHolder whose flag matches the new
        // setting.
        assertEquals(!hidden, EventBus.getDefault().getStickyEvent(BoolHolder.class).flag);

        // limit dialogs: the slider's step is stored and handed to the engine
        confirm(activity, R.id.download_limit, "download limit dialog", 3);
        // Step 3 on the download slider stores 10 << 10 = 10240, shown as 10KB/s, and the same
        // value reaches ShadowShpManager's downLimit.
        assertEquals(10L << 10, prefs.getDownloadLimit());
        assertEquals(10 << 10, (int) ReflectionHelpers.getStaticField(ShadowShpManager.class, "downLimit"));
        assertEquals("10KB/s", activity.tvDownloadLimit.getText().toString());
        // Step 12 on the upload slider means no limit: -1 in the prefs and in upLimit, and Max in
        // the label.
        confirm(activity, R.id.upload_limit, "upload limit dialog", 12);
        assertEquals(-1L, prefs.getUploadLimit());
        assertEquals(-1, (int) ReflectionHelpers.getStaticField(ShadowShpManager.class, "upLimit"));
        assertEquals("Max KB/s", activity.tvUploadLimit.getText().toString());
        // Step 0 on the task slider gives 1 running task, not 0.
        confirm(activity, R.id.task_num, "task num dialog", 0);
        assertEquals(1, prefs.getMaxRunningTask());
        assertEquals("1", activity.tvTaskNum.getText().toString());

        // save path: from a card that is gone back to the internal storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
        // save_storage is pointed at a "card" directory under the files dir that is never created.
        prefs.putString2("save_storage", new File(app.getFilesDir(), "card").getAbsolutePath());
        activity.findViewById(R.id.save_path).performClick();
        idle();
        DialogFragment storage = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("storage dialog");
        ListView list = ((AlertDialog) storage.getDialog()).getListView();
        // Item 0 is the internal storage; picking it sets the storage root and makes the save path
        // its DradaNex folder.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(internal, prefs.getSaveStorage());
        assertEquals(new File(internal, "DradaNex").getAbsolutePath(), prefs.getSavePath());
        assertEquals(app.getString(R.string.settings_save_path_inner_storage), activity.tvSavePath.getText().toString());
    }

    @Test
    public void groupConfigAndNetworkSetTheEngineFlags() {
        GroupConfigActivity activity = Robolectric.buildActivity(GroupConfigActivity.class).setup().get();
        CheckBox discover = (CheckBox) activity.findViewById(R.id.cb_discover_peers);
        // The box starts in GroupSettings' state, and each click writes back to it.
        assertEquals(GroupSettings.getInstance(app).isAutoDiscoverPeers(), discover.isChecked());
        discover.performClick();
        assertEquals(discover.isChecked(), GroupSettings.getInstance(app).isAutoDiscoverPeers());
        CheckBox btUpload = (CheckBox) activity.findViewById(R.id.cb_bt_upload_enable);
        btUpload.performClick();
        // The BT upload box is mirrored by ShpManager's flag.
        assertEquals(btUpload.isChecked(), ShpManager.isBtUploadEnabled());

        // the network decides: mobile data turns BT upload off, Wi-Fi turns it back on
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertFalse(ShpManager.isBtUploadEnabled());
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(ShpManager.isBtUploadEnabled());
    }

    /**
     * Opens the row's dialog and fails with the tag if no fragment has it, then sets the slider
     * step and presses OK; idles after opening and after OK so the posted work runs.
     */
    private void confirm(SettingsActivity activity, int row, String tag, int step) {
        activity.findViewById(row).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((SeekBar) dialog.getDialog().findViewById(R.id.seekbar)).setProgress(step);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Installs a connected active network of that type and subtype, then broadcasts
     * CONNECTIVITY_ACTION; idle delivers it to registered receivers before the caller checks the
     * flag.
     */
    private void network(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
