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

/**
 * Developer switches for group features. Each box stores its change as soon as it flips, with no
 * separate save step.
 */
public class GroupConfigActivity extends ToolbarActivity {

    @BindView
    TextView tvVersion;
    @BindView
    TextView tvSoVersion;
    @BindView
    TextView tvFlavor;
    @BindView
    TextView tvBuildTime;
    @BindView
    TextView tvBranch;
    @BindView
    TextView tvCommitId;

    @BindView
    CheckBox cbDisdcoverPeers;
    @BindView
    CheckBox cbRecreateGroup;
    @BindView
    CheckBox cbCreateRebootWifi;
    @BindView
    CheckBox cbDiscoverRebootWifi;
    @BindView
    CheckBox cbAutoRemovePeer;
    @BindView
    CheckBox cbPauseTaskGrouping;
    @BindView
    CheckBox cbGroupTestPage;
    @BindView
    CheckBox cbBtUploadEnable;
    @BindView
    CheckBox cbWakeLockTimer;

    private GroupSettings groupPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_config);
        f().a().a(true);

        ButterKnife.a(this);

        // Only the first two labels are read at run time. The other four are fixed strings and
        // must be edited by hand.
        tvVersion.setText("version: "+ AppInfo.version);
        tvSoVersion.setText("so: " + ShpManager.getVersion());
        tvFlavor.setText("flavor: googleplay");
        tvBuildTime.setText("build time: 2017-01-17 10:26:56");
        tvBranch.setText("branch: discovery");
        tvCommitId.setText("commit: 7219610");

        // If the check listeners are already attached, each setChecked below that changes a box
        // also fires its handler, which writes the same value straight back.
        groupPreferences = GroupSettings.getInstance(this.getApplicationContext());
        // Read through isAutoDiscoverPeers and written under its key, auto_discover_peers.
        cbDisdcoverPeers.setChecked(groupPreferences.isAutoDiscoverPeers());
        // These boxes are read through named getters but written by key in the handlers below.
        // Each key must be the one its getter reads, or the box will not show the saved value.
        cbRecreateGroup.setChecked(groupPreferences.isRecreateGroup());
        cbCreateRebootWifi.setChecked(groupPreferences.isCreateRebootWifi());
        cbDiscoverRebootWifi.setChecked(groupPreferences.isDiscoverRebootWifi());
        cbAutoRemovePeer.setChecked(groupPreferences.isAutoRemovePeer());
        cbPauseTaskGrouping.setChecked(groupPreferences.isPauseTaskGrouping());
        cbGroupTestPage.setChecked(groupPreferences.isGroupTest());
        // Kept in ShpManager rather than groupPreferences, and written back there in
        // onBtUploadEnableChanged.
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

    @OnCheckedChanged
    void onDiscoverPeersChanged(boolean b) {
        groupPreferences.setBooleanSetting("auto_discover_peers", b);
    }

    @OnCheckedChanged
    void onRecreateGroupClicked(boolean b) {
        groupPreferences.setBooleanSetting("recreate_group", b);
    }

    @OnCheckedChanged
    void onCreateRebootWifiChanged(boolean b) {
        groupPreferences.setBooleanSetting("create_reboot_wifi", b);
    }

    @OnCheckedChanged
    void onDiscoverRebootWifiChanged(boolean b) {
        groupPreferences.setBooleanSetting("discover_reboot_wifi", b);
    }

    @OnCheckedChanged
    void onAutoRemoveGroupPeerChanged(boolean b) {
        groupPreferences.setBooleanSetting("auto_remove_peer", b);
    }

    @OnCheckedChanged
    void onPauseTaskGrouping(boolean b) {
        groupPreferences.setBooleanSetting("pause_task_grouping", b);
    }

    @OnCheckedChanged
    void onGroupTestPageChanged(boolean b) {
        groupPreferences.setBooleanSetting("group_test", b);
    }

    @OnCheckedChanged
    void onBtUploadEnableChanged(boolean b) {
        ShpManager.setBtUploadEnable(b);
    }

    @OnCheckedChanged
    void onWakeLockTimerChanged(boolean b) {
        groupPreferences.setBooleanSetting("wake_lock_timer", b);
    }
}
