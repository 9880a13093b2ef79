/*
 * Connects GroupConfigActivity to its layout. The constructor looks up each required view in
 * source by id, casts it and stores it in the target's field. For the nine checkboxes it also
 * keeps the view here and attaches a listener object built with this binding and the target.
 * unbind undoes all of this in one pass: it nulls the target's view fields, detaches every
 * checked-change listener, drops the stored views and finally clears target. A binding can be
 * unbound only once; a second call throws.
 */
package com.dradanex.views.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class GroupConfigActivity_ViewBinding<T extends GroupConfigActivity>
        implements Unbinder {
    /**
     * The nine checkbox views are kept here, not only on the target, because unbind nulls the
     * target's fields before it detaches the listeners and still needs these references.
     */
    private View discoverPeersView;
    private View recreateGroupView;
    private View createRebootWifiView;
    private View discoverRebootWifiView;
    private View autoRemovePeerView;
    private View pauseTaskGroupingView;
    private View groupTestPageView;
    private View btUploadEnableView;
    private View wakeLockTimerView;
    /**
     * Null after unbind; that null is what marks the binding as cleared.
     */
    protected T target;

    /**
     * source is the view tree that is searched; when an activity is bound, ButterKnife passes the
     * decor view of its window.
     */
    public GroupConfigActivity_ViewBinding(T target, View source) {
        this.target = target;
        // The quoted text is used only in the exception that ButterKnife's Utils raises when the
        // id is absent from the layout or the view has another type.
        target.tvVersion = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_version, "field \'tvVersion\'", TextView.class);
        target.tvSoVersion = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_so_version, "field \'tvSoVersion\'", TextView.class);
        target.tvFlavor = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_flavor, "field \'tvFlavor\'", TextView.class);
        target.tvBuildTime = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_build_time, "field \'tvBuildTime\'", TextView.class);
        target.tvBranch = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_branch, "field \'tvBranch\'", TextView.class);
        target.tvCommitId = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_commit_id, "field \'tvCommitId\'", TextView.class);
        // Checkboxes are found as a plain View first and cast separately, because the same view
        // serves both the field and the listener. The message names both, so a failed lookup
        // points at each use.
        View discoverPeers = Utils.findRequiredView(source, R.id.cb_discover_peers, "field \'cbDisdcoverPeers\' and method \'onDiscoverPeersChanged\'");
        target.cbDisdcoverPeers = (CheckBox) Utils.castView(discoverPeers, R.id.cb_discover_peers, "field \'cbDisdcoverPeers\'", CheckBox.class);
        this.discoverPeersView = discoverPeers;
        ((CompoundButton) this.discoverPeersView).setOnCheckedChangeListener(new DiscoverPeersListener(this, target));
        View recreateGroup = Utils.findRequiredView(source, R.id.cb_recreate, "field \'cbRecreateGroup\' and method \'onRecreateGroupClicked\'");
        target.cbRecreateGroup = (CheckBox) Utils.castView(recreateGroup, R.id.cb_recreate, "field \'cbRecreateGroup\'", CheckBox.class);
        // The view must be stored before the next line, which attaches the listener through this
        // field rather than through the local.
        this.recreateGroupView = recreateGroup;
        ((CompoundButton) this.recreateGroupView).setOnCheckedChangeListener(new RecreateGroupListener(this, target));
        View createRebootWifi = Utils.findRequiredView(source, R.id.cb_create_reboot_wifi, "field \'cbCreateRebootWifi\' and method \'onCreateRebootWifiChanged\'");
        target.cbCreateRebootWifi = (CheckBox) Utils.castView(createRebootWifi, R.id.cb_create_reboot_wifi, "field \'cbCreateRebootWifi\'", CheckBox.class);
        this.createRebootWifiView = createRebootWifi;
        ((CompoundButton) this.createRebootWifiView).setOnCheckedChangeListener(new CreateRebootWifiListener(this, target));
        View discoverRebootWifi = Utils.findRequiredView(source, R.id.cb_discover_reboot_wifi, "field \'cbDiscoverRebootWifi\' and method \'onDiscoverRebootWifiChanged\'");
        target.cbDiscoverRebootWifi = (CheckBox) Utils.castView(discoverRebootWifi, R.id.cb_discover_reboot_wifi, "field \'cbDiscoverRebootWifi\'", CheckBox.class);
        this.discoverRebootWifiView = discoverRebootWifi;
        ((CompoundButton) this.discoverRebootWifiView).setOnCheckedChangeListener(new DiscoverRebootWifiListener(this, target));
        View autoRemovePeer = Utils.findRequiredView(source, R.id.cb_auto_remove_group_peer, "field \'cbAutoRemovePeer\' and method \'onAutoRemoveGroupPeerChanged\'");
        target.cbAutoRemovePeer = (CheckBox) Utils.castView(autoRemovePeer, R.id.cb_auto_remove_group_peer, "field \'cbAutoRemovePeer\'", CheckBox.class);
        this.autoRemovePeerView = autoRemovePeer;
        ((CompoundButton) this.autoRemovePeerView).setOnCheckedChangeListener(new AutoRemoveGroupPeerListener(this, target));
        View pauseTaskGrouping = Utils.findRequiredView(source, R.id.cb_pause_task_grouping, "field \'cbPauseTaskGrouping\' and method \'onPauseTaskGrouping\'");
        target.cbPauseTaskGrouping = (CheckBox) Utils.castView(pauseTaskGrouping, R.id.cb_pause_task_grouping, "field \'cbPauseTaskGrouping\'", CheckBox.class);
        this.pauseTaskGroupingView = pauseTaskGrouping;
        ((CompoundButton) this.pauseTaskGroupingView).setOnCheckedChangeListener(new PauseTaskGroupingListener(this, target));
        View groupTestPage = Utils.findRequiredView(source, R.id.cb_group_test_page, "field \'cbGroupTestPage\' and method \'onGroupTestPageChanged\'");
        target.cbGroupTestPage = (CheckBox) Utils.castView(groupTestPage, R.id.cb_group_test_page, "field \'cbGroupTestPage\'", CheckBox.class);
        this.groupTestPageView = groupTestPage;
        ((CompoundButton) this.groupTestPageView).setOnCheckedChangeListener(new GroupTestPageListener(this, target));
        // Bluetooth upload is bound the same way, even though its handler writes to ShpManager
        // rather than to the settings store.
        View btUploadEnable = Utils.findRequiredView(source, R.id.cb_bt_upload_enable, "field \'cbBtUploadEnable\' and method \'onBtUploadEnableChanged\'");
        target.cbBtUploadEnable = (CheckBox) Utils.castView(btUploadEnable, R.id.cb_bt_upload_enable, "field \'cbBtUploadEnable\'", CheckBox.class);
        this.btUploadEnableView = btUploadEnable;
        ((CompoundButton) this.btUploadEnableView).setOnCheckedChangeListener(new BtUploadEnableListener(this, target));
        View wakeLockTimer = Utils.findRequiredView(source, R.id.cb_wake_lock_timer, "field \'cbWakeLockTimer\' and method \'onWakeLockTimerChanged\'");
        target.cbWakeLockTimer = (CheckBox) Utils.castView(wakeLockTimer, R.id.cb_wake_lock_timer, "field \'cbWakeLockTimer\'", CheckBox.class);
        this.wakeLockTimerView = wakeLockTimer;
        ((CompoundButton) this.wakeLockTimerView).setOnCheckedChangeListener(new WakeLockTimerListener(this, target));
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Fails fast on a second unbind instead of reaching the nulled views below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target's fields stops the activity from holding views after unbinding;
        // reading one afterwards gives null.
        target.tvVersion = null;
        target.tvSoVersion = null;
        target.tvFlavor = null;
        target.tvBuildTime = null;
        target.tvBranch = null;
        target.tvCommitId = null;
        target.cbDisdcoverPeers = null;
        target.cbRecreateGroup = null;
        target.cbCreateRebootWifi = null;
        target.cbDiscoverRebootWifi = null;
        target.cbAutoRemovePeer = null;
        target.cbPauseTaskGrouping = null;
        target.cbGroupTestPage = null;
        target.cbBtUploadEnable = null;
        target.cbWakeLockTimer = null;
        ((CompoundButton) discoverPeersView).setOnCheckedChangeListener(null);
        discoverPeersView = null;
        ((CompoundButton) recreateGroupView).setOnCheckedChangeListener(null);
        recreateGroupView = null;
        ((CompoundButton) createRebootWifiView).setOnCheckedChangeListener(null);
        createRebootWifiView = null;
        ((CompoundButton) discoverRebootWifiView).setOnCheckedChangeListener(null);
        discoverRebootWifiView = null;
        ((CompoundButton) autoRemovePeerView).setOnCheckedChangeListener(null);
        autoRemovePeerView = null;
        ((CompoundButton) pauseTaskGroupingView).setOnCheckedChangeListener(null);
        pauseTaskGroupingView = null;
        ((CompoundButton) groupTestPageView).setOnCheckedChangeListener(null);
        groupTestPageView = null;
        ((CompoundButton) btUploadEnableView).setOnCheckedChangeListener(null);
        btUploadEnableView = null;
        ((CompoundButton) wakeLockTimerView).setOnCheckedChangeListener(null);
        wakeLockTimerView = null;
        // Cleared last, so the guard above trips only after every step has run.
        this.target = null;
    }
}
