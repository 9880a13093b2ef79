/*
 * Runs a test screen that creates a task group and shows the peers reported for it. On start it
 * registers a BroadcastTestReceiver for five group actions, makes this device visible and asks
 * CooperationManager to create a TASK group. On stop it undoes the visibility and resumes group
 * tasks. The receiver writes into the package-visible fields here: it stores the peer, hides the
 * progress bar, starts the wave animation and rebuilds the devices list behind the list adapter.
 * The auto-discover checkbox and the discover button go straight to GroupSettings and
 * CooperationManager.
 */
package com.dradanex.group.test;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dradanex.R;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.GroupManager2;
import com.dradanex.group.GroupSettings;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.views.ToolbarActivity;
import com.dradanex.widget.PieChart;
import com.dradanex.widget.WaveView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BroadcastTestActivity extends ToolbarActivity {

    @BindView(R.id.scan_container) View vScanContainer;
    @BindView(R.id.pie_chart) PieChart mPieChart;
    @BindView(R.id.wave_view) WaveView mWaveView;
    @BindView(R.id.progress_bar) ProgressBar mCreateProgressBar;
    @BindView(R.id.cb_auto_discover) CheckBox cbAutoDiscover;
    @BindView(R.id.lv_devices) ListView lvDevices;

    /**
     * Holds a reference back to this activity so it can update its views; it is registered in
     * onStart and unregistered in onStop, so broadcasts only arrive while the screen is visible.
     */
    private BroadcastReceiver receiver =  new BroadcastTestReceiver(this);

    BaseAdapter devicesAdapter;

    /**
     * Backs devicesAdapter by reference; BroadcastTestReceiver clears and refills this same list
     * and then calls notifyDataSetChanged, so the list must not be replaced with a new instance.
     */
    List<Map<String, String>> devices = new ArrayList<Map<String, String>>();

    /**
     * Set by the receiver from the "peer" extra of the group-created broadcast; it stays null
     * until that broadcast arrives.
     */
    ShpManager.Peer peer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_broadcast_test);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must run before any widget setup below, because the bound fields are null until binding
        // assigns them.
        ButterKnife.bind(this);

        // setup widgets
        devicesAdapter = new SimpleAdapter(this, devices, R.layout.listitem_devices,
                new String[] { "name", "p2p_status", "address", "ip", "port"},
                new int[] {R.id.tv_name, R.id.tv_p2p_status, R.id.tv_address, R.id.tv_ip, R.id.tv_port});
        lvDevices.setAdapter(devicesAdapter);

        // Binding has already installed the checked-change listener, so if the stored value
        // differs from the checkbox's current state this call also writes it back through
        // onAutoDisocverChanged.
        cbAutoDiscover.setChecked(GroupSettings.getInstance(getApplicationContext()).isAutoDiscoverPeers());

        mPieChart.setTextSize(13f);
        mPieChart.setBoardColor(Color.parseColor("#50b4ff"));
        mPieChart.setBoardWidth(0.70f);
        mPieChart.setEmptyColor(Color.parseColor("#5ab4ff"));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = dm.widthPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vScanContainer.getLayoutParams();
        // Makes the scan area four fifths of the screen width, for example 1080 px wide gives a
        // height of 864 px.
        params.height = maxWidth * 4 / 5;
        vScanContainer.setLayoutParams(params);

        RelativeLayout.LayoutParams waveParams = (RelativeLayout.LayoutParams)mWaveView.getLayoutParams();
        // Leaves a 20 dp margin at the top and bottom and makes the wave view square; at density
        // 3, 20 dp is 60 px, so 864 - 120 = 744 px on each side.
        waveParams.height = params.height - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm) * 2;
        waveParams.width = waveParams.height;
        mWaveView.setLayoutParams(waveParams);

        mWaveView.setColor(Color.parseColor("#5e96fe"));
        mWaveView.setCenterRadius(PieChart.dpToPx(this, 60));
        mWaveView.setInterWidth(PieChart.dpToPx(this, 22));
        mWaveView.setLineWidth(PieChart.dpToPx(this, 22));
        mWaveView.setTime(2000);
        // The wave stays stopped until the receiver sees the group-created action and calls start.
        mWaveView.stop();
    }

    @Override protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.idope.group.GROUP_CREATED");
        filter.addAction("com.idope.group.PEERS_CHANGED");
        filter.addAction("com.idope.group.ACTION_P2P_DEVICE_ADDED");
        filter.addAction("com.idope.group.ACTION_P2P_DEVICE_REMOVED");
        filter.addAction("com.idope.group.ACTION_PEER_ADDED_TO_GROUP");
        registerReceiver(this.receiver, filter);

        // Visibility is set before the group is requested; onStop turns it off and resumes group
        // tasks, so each start is paired with a stop.
        CooperationManager.getInstance(getApplicationContext()).setVisibility(0, true);
        CooperationManager.getInstance(getApplicationContext()).createGroup(GroupManager2.GroupType.TASK);
    }

    @Override protected void onStop() {
        // Unregistering first keeps the receiver from touching the views while the group state is
        // being torn down.
        unregisterReceiver(this.receiver);
        CooperationManager.getInstance(getApplicationContext()).setVisibility(0, false);
        CooperationManager.getInstance(getApplicationContext()).resumeGroupTasks();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Persists the choice under the key "auto_discover_peers", the same setting that
     * isAutoDiscoverPeers reads in onCreate.
     */
    @OnCheckedChanged(R.id.cb_auto_discover) void onAutoDisocverChanged(boolean isChecked) {
        GroupSettings.getInstance(getApplicationContext())
                .setBooleanSetting("auto_discover_peers", isChecked);
    }

    @OnClick(R.id.btn_discover) void onDiscoverClicked() {
        CooperationManager.getInstance(getApplicationContext()).discoverAndPauseTasks();
    }

}
