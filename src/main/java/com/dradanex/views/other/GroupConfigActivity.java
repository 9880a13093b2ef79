/*
 * Shows build details and toggles for group behaviour. onCreate binds the views with ButterKnife,
 * writes the version lines, then loads each stored setting into its checkbox. Every
 * @OnCheckedChanged handler writes the new state back at once. Eight of them use
 * GroupSettings.setBooleanSetting under a string key, and the Bluetooth upload toggle uses
 * ShpManager. There is no save step; each tap is stored immediately.
 */
package com.dradanex.views.other;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.dradanex.AppInfo;
import com.dradanex.R;
import com.dradanex.group.GroupSettings;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.views.ToolbarActivity;

public class GroupConfigActivity extends ToolbarActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_so_version)
    TextView tvSoVersion;
    @BindView(R.id.tv_flavor)
    TextView tvFlavor;
    @BindView(R.id.tv_build_time)
    TextView tvBuildTime;
    @BindView(R.id.tv_branch)
    TextView tvBranch;
    @BindView(R.id.tv_commit_id)
    TextView tvCommitId;

    @BindView(R.id.cb_discover_peers)
    CheckBox cbDisdcoverPeers;
    @BindView(R.id.cb_recreate)
    CheckBox cbRecreateGroup;
    @BindView(R.id.cb_create_reboot_wifi)
    CheckBox cbCreateRebootWifi;
    @BindView(R.id.cb_discover_reboot_wifi)
    CheckBox cbDiscoverRebootWifi;
    @BindView(R.id.cb_auto_remove_group_peer)
    CheckBox cbAutoRemovePeer;
    @BindView(R.id.cb_pause_task_grouping)
    CheckBox cbPauseTaskGrouping;
    @BindView(R.id.cb_group_test_page)
    CheckBox cbGroupTestPage;
    @BindView(R.id.cb_bt_upload_enable)
    CheckBox cbBtUploadEnable;
    @BindView(R.id.cb_wake_lock_timer)
    CheckBox cbWakeLockTimer;

    private GroupSettings groupPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_config);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come before the setText and setChecked calls below, since it fills the view fields
        // and attaches the checked-change handlers.
        ButterKnife.bind(this);

        // Only this line and the next read values at run time; the four lines after them show
        // fixed text.
        tvVersion.setText("version: "+ AppInfo.version);
        tvSoVersion.setText("so: " + ShpManager.getVersion());
        tvFlavor.setText("flavor: googleplay");
        tvBuildTime.setText("build time: 2017-01-17 10:26:56");
        tvBranch.setText("branch: discovery");
        tvCommitId.setText("commit: 7219610");

        // Assigned before the setChecked calls on purpose. The handlers are already attached, so a
        // setChecked that changes a box's state fires its handler, which writes the value just
        // read back through groupPreferences.
        groupPreferences = GroupSettings.getInstance(this.getApplicationContext());
        // Read through isAutoDiscoverPeers and written under its key, auto_discover_peers.
        cbDisdcoverPeers.setChecked(groupPreferences.isAutoDiscoverPeers());
        cbRecreateGroup.setChecked(groupPreferences.isRecreateGroup());
        cbCreateRebootWifi.setChecked(groupPreferences.isCreateRebootWifi());
        cbDiscoverRebootWifi.setChecked(groupPreferences.isDiscoverRebootWifi());
        cbAutoRemovePeer.setChecked(groupPreferences.isAutoRemovePeer());
        cbPauseTaskGrouping.setChecked(groupPreferences.isPauseTaskGrouping());
        cbGroupTestPage.setChecked(groupPreferences.isGroupTest());
        // Bluetooth upload state lives in ShpManager, not GroupSettings; onBtUploadEnableChanged
        // writes it back there.
        cbBtUploadEnable.setChecked(ShpManager.isBtUploadEnabled());
        cbWakeLockTimer.setChecked(groupPreferences.isWakeLockTimer());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnCheckedChanged(R.id.cb_discover_peers)
    void onDiscoverPeersChanged(boolean b) {
        // The key is a literal here while the value is read through a getter, so the compiler does
        // not check that the two agree. Renaming either side breaks the pairing.
        groupPreferences.setBooleanSetting("auto_discover_peers", b);
    }

    @OnCheckedChanged(R.id.cb_recreate)
    void onRecreateGroupClicked(boolean b) {
        // Despite the name, this runs on any checked change, including one that setChecked may
        // cause in onCreate.
        groupPreferences.setBooleanSetting("recreate_group", b);
    }

    @OnCheckedChanged(R.id.cb_create_reboot_wifi)
    void onCreateRebootWifiChanged(boolean b) {
        groupPreferences.setBooleanSetting("create_reboot_wifi", b);
    }

    @OnCheckedChanged(R.id.cb_discover_reboot_wifi)
    void onDiscoverRebootWifiChanged(boolean b) {
        groupPreferences.setBooleanSetting("discover_reboot_wifi", b);
    }

    @OnCheckedChanged(R.id.cb_auto_remove_group_peer)
    void onAutoRemoveGroupPeerChanged(boolean b) {
        groupPreferences.setBooleanSetting("auto_remove_peer", b);
    }

    @OnCheckedChanged(R.id.cb_pause_task_grouping)
    void onPauseTaskGrouping(boolean b) {
        groupPreferences.setBooleanSetting("pause_task_grouping", b);
    }

    @OnCheckedChanged(R.id.cb_group_test_page)
    void onGroupTestPageChanged(boolean b) {
        groupPreferences.setBooleanSetting("group_test", b);
    }

    @OnCheckedChanged(R.id.cb_bt_upload_enable)
    void onBtUploadEnableChanged(boolean b) {
        ShpManager.setBtUploadEnable(b);
    }

    @OnCheckedChanged(R.id.cb_wake_lock_timer)
    void onWakeLockTimerChanged(boolean b) {
        groupPreferences.setBooleanSetting("wake_lock_timer", b);
    }
}
