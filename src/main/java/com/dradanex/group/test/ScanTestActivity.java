/*
 * Runs a test screen that discovers nearby group devices and places each one as an avatar on a
 * radar-like scan view. Discovery is paused or resumed through the application's
 * CooperationManager in onStart and onStop. A ScanStateReceiver, registered only between onResume
 * and onPause, reacts to connect, peer, group and timeout broadcasts. updateMembers and
 * addMemberView keep memberViews, keyed by device address, in step with the child views of
 * membersContainer. A member is placed at the scan view's current angle and a random distance from
 * the centre, and placement is deferred when it would overlap an existing member. The static
 * helpers append timing data to a file.
 */
package com.dradanex.group.test;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.CooperationService;
import com.dradanex.group.GroupDevice;
import com.dradanex.group.GroupClient;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.util.AvatarLoader;
import com.dradanex.views.ToolbarActivity;
import com.dradanex.widget.ScanView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ScanTestActivity extends ToolbarActivity {

    ScanView scanView;

    FrameLayout membersContainer;

    @BindView(R.id.cb_only_connect) CheckBox cbOnlyConnect;
    @BindView(R.id.lv_devices) ListView lvDevices;

    BaseAdapter devicesAdapter;
    /**
     * Maps a device address to the view shown for it in membersContainer; updateMembers and
     * addMemberView must change this map and the container together so they stay in step.
     */
    Map<String, View> memberViews = new HashMap<String, View>();
    /**
     * Backs devicesAdapter by reference, so it must be changed in place and the adapter notified
     * afterwards.
     */
    List<Map<String, String>> devices = new ArrayList<Map<String, String>>();

    long startTime;
    private long timeoutMillis = 2000;
    private Runnable timeoutRunnable;
    private Runnable retryRunnable;
    private ProgressDialog progressDialog;

    /**
     * Set to true in onDestroy so that code running later can tell that the activity is gone.
     */
    boolean destroyed = false;

    /**
     * The message id that onStop removes from handler, so a message still queued under this id is
     * not delivered after the screen stops.
     */
    int pendingMessageId = 0;

    /**
     * Carries the timeout and retry runnables, which onDestroy removes; handler is a separate
     * ScanMessageHandler used for messages and the delayed stop-discover task.
     */
    final Handler mainHandler = new Handler();
    Handler handler = new ScanMessageHandler(this);

    private View.OnClickListener itemClickListener = new ScanItemClickListener(this);

    int connectState = 0;

    /**
     * Copies only the address (stored as did), the name and the connection port; other GroupDevice
     * fields are left unset on the new peer.
     */
    public static ShpManager.Peer toPeer(GroupDevice device) {
        ShpManager.Peer peer = new ShpManager.Peer();
        peer.did = device.deviceAddress;
        peer.name = device.deviceName;
        peer.connPort = device.connPort;
        return peer;
    }

    private BroadcastReceiver receiver = new ScanStateReceiver(this);

    void showConnectRetryDialog(GroupDevice device) {
        // The positive button runs ConnectPeerClickListener for the given device, and cancelling
        // the dialog runs ScanCancelListener.
        new AlertDialog.Builder(this).setTitle(R.string.scan_member_connect_retry_title)
                .setMessage(R.string.scan_member_connect_retry_message)
                .setPositiveButton(R.string.scan_member_connect_retry, new ConnectPeerClickListener(this, device))
                .setOnCancelListener(new ScanCancelListener(this)).show();
    }

    void showConnectFailedDialog(GroupDevice device, GroupClient.DenyReason reason) {
        String message;
        // REFUSE and NOT_BROADCAST give messages that include the device name; any other reason
        // falls back to the generic retry message.
        switch (reason) {
            case REFUSE:
                message = getString(R.string.scan_member_connect_refused, device.deviceName);
                break;
            case NOT_BROADCAST:
                message = getString(R.string.scan_member_connect_remote_not_broadcast, device.deviceName);
                break;
            default:
                message = getString(R.string.scan_member_connect_retry_message);
                break;
        }
        // A null listener on the positive button just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.scan_member_connect_retry_title).setMessage(message)
                .setPositiveButton(R.string.sure, null).show();
    }

    // removes views of devices that are gone and adds views for new ones
    void updateMembers(GroupDevice[] groupDevices) {
        Set<String> addresses = new HashSet<String>();
        for (GroupDevice device : groupDevices) {
            addresses.add(device.deviceAddress);
        }
        Set<String> shownAddresses = memberViews.keySet();
        // Iterates over a copy of the keys, because removing from memberViews while iterating its
        // live keySet would throw ConcurrentModificationException.
        for (String address : shownAddresses.toArray(new String[shownAddresses.size()])) {
            if (!addresses.contains(address)) {
                membersContainer.removeView(memberViews.get(address));
                memberViews.remove(address);
            }
        }
        // Only addresses without a view are added, so calling this again with the same devices
        // changes nothing.
        for (GroupDevice device : groupDevices) {
            if (!memberViews.containsKey(device.deviceAddress)) {
                addMemberView(device);
            }
        }
    }

    // appends the elapsed time in seconds
    static void logElapsed(String filePath, long millis) {
        // Writes seconds with a fraction, for example 2500 ms becomes "2.5".
        appendToFile(filePath, String.valueOf(millis / 1000.0F));
    }

    // counts the connect attempts that the elapsed-time toast shows
    static void prepareConnect(ScanTestActivity activity) {
        activity.connectState++;
    }

    public static void logNow(String filePath) {
        appendToFile(filePath, new Date().toString());
    }

    /**
     * Adds one entry to the file. A newline goes before the entry only when the file already
     * existed, so entries end up one per line and the first has no leading blank line. If the file
     * cannot be created the entry is dropped silently, and write errors are only printed.
     */
    static void appendToFile(String filePath, String log) {
        File file = new File(filePath);
        boolean newFile = false;
        if (!file.exists()) {
            newFile = true;
            try {
                file.createNewFile();
            } catch (IOException ex) {
                return;
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            if (!newFile)
                writer.write("\n");
            writer.write(log);
            writer.flush();
            // Closing the writer also closes fos; the finally block closes fos again, which has no
            // effect on a stream that is already closed.
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_scan_test);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Reset here because the field keeps its value only for this activity instance, and
        // onDestroy sets it to true.
        this.destroyed = false;

        // Binds cbOnlyConnect and lvDevices and the disconnect click handler; scanView and
        // membersContainer are not annotated and are looked up by hand below.
        ButterKnife.bind(this);

        scanView = (ScanView) findViewById(R.id.scanview);
        this.membersContainer = (FrameLayout) findViewById(R.id.members_container);

        devicesAdapter = new SimpleAdapter(this, devices, R.layout.listitem_devices,
                new String[] { "name", "p2p_status", "address", "ip", "port"},
                new int[] {R.id.tv_name, R.id.tv_p2p_status, R.id.tv_address, R.id.tv_ip, R.id.tv_port});
        lvDevices.setAdapter(devicesAdapter);
    }

    @Override public void onStart() {
        super.onStart();
        // Pauses group tasks while discovering; onStop resumes them, so the two calls always come
        // in pairs across the visible lifetime.
        XApplication.getInstance().taskManager.discoverAndPauseTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // Registered in onResume and removed in onPause, so the receiver never updates the screen
        // while it is in the background.
        filter.addAction("com.idope.group.ACTION_P2P_CONNECTED_DEVICE");
        filter.addAction("com.idope.group.ACTION_P2P_DEVICE_ADDED");
        filter.addAction("com.idope.group.PEERS_CHANGED");
        filter.addAction("com.idope.group.GROUP_ADDED");
        filter.addAction("com.idope.group.ACTION_ADD_GROUP_FAILED");
        filter.addAction("com.idope.group.ACTION_ADD_GROUP_REFUSED");
        filter.addAction("com.idope.group.ACTION_DISCOVER_TIMEOUT");
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        this.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        XApplication.getInstance().taskManager.resumeGroupTasks();
        // Drops any queued message with the pending id so it does not arrive after the screen has
        // stopped.
        handler.removeMessages(this.pendingMessageId);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        // Removes the timeout and retry runnables from mainHandler so they cannot run against a
        // destroyed activity.
        if (timeoutRunnable != null)
            mainHandler.removeCallbacks(timeoutRunnable);
        if (retryRunnable != null)
            mainHandler.removeCallbacks(retryRunnable);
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

    @OnClick(R.id.btn_disconnect) void onDisconnectClicked() {
        CooperationManager cm = XApplication.getInstance().taskManager;
        Intent intent = new Intent(cm.context, CooperationService.class);
        // Sends command 5 with an empty device address to CooperationService through the manager's
        // context, then stops discovery 1.5 s later on handler.
        intent.putExtra("extra.command", 5);
        intent.putExtra("extra.device_address", "");
        cm.context.startService(intent);
        handler.postDelayed(new StopDiscoverTask(this), 1500);
    }

    public final void onTick() {
        // Dismisses any dialog that is already showing first, so repeated calls never stack
        // progress dialogs.
        hideConnecting();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.scan_member_connecting));
        progressDialog.setCanceledOnTouchOutside(false);
        // A touch outside does not close the dialog; only a cancel, such as the back key, runs
        // CancelDiscoverListener.
        progressDialog.setOnCancelListener(new CancelDiscoverListener(this));
        progressDialog.show();
    }

    public final void hideConnecting() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private boolean overlapsMembers(Rect rect) {
        int childCount = membersContainer.getChildCount();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Shrinks each member rectangle by 5 dp on every side, so new views may slightly touch
        // existing ones without counting as an overlap.
        int shrinkSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        for (int i = 0; i < childCount; i ++) {
            View child = membersContainer.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            Rect childRect = new Rect(lp.leftMargin + shrinkSize, lp.topMargin + shrinkSize,
                    lp.leftMargin + lp.width - shrinkSize, lp.topMargin + lp.height - shrinkSize);
            // Rect.intersect changes rect only when it returns true, and the loop returns at once
            // in that case, so the check against later children is not affected.
            if (rect.intersect(childRect)) {
                return true;
            }
        }
        return false;
    }

    void addMemberView(GroupDevice device) {
        // Matches existing children by the GroupDevice stored as their tag, so a device already on
        // screen is never placed twice, even if memberViews is missing its entry.
        boolean exist = false;
        for (int i = 0; i < membersContainer.getChildCount(); i ++) {
            View child = membersContainer.getChildAt(i);
            GroupDevice deviceTag = (GroupDevice) child.getTag();
            if (deviceTag != null && device.deviceAddress.equals(deviceTag.deviceAddress)) {
                exist = true;
                break;
            }
        }
        if (exist)
            return;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
        int height = width;

        int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm);

        Random random = new Random();
        random.setSeed(System.currentTimeMillis());

        // Keeps the centre at least half a view plus one fortieth of the container width from the
        // middle. Example: a 1080 px container at density 3 gives width 180, minRadius 90 + 27 =
        // 117, and a random bound of 540 - 90 - 117 = 333, so radius is between 117 and 449 px.
        int minRadius = width / 2 + membersContainer.getWidth() / 40;
        int radius = minRadius + random.nextInt(membersContainer.getWidth() / 2 - width / 2 - minRadius);
        // Places the member along the scan view's current angle; with screen y pointing down,
        // larger angles turn clockwise from the positive x axis.
        float angle = scanView.getAngle();

        int cx = membersContainer.getWidth() / 2 + (int)(radius * Math.cos(Math.toRadians(angle)));
        int cy = membersContainer.getHeight() / 2 + (int)(radius * Math.sin(Math.toRadians(angle)));

        // Converts the centre point to the top-left corner that the margins below expect.
        int x = cx - width / 2;
        int y = cy - height / 2;

        // When the spot overlaps a member, no view is added now; a ConnectPeerRunnable for this
        // device is posted 500 ms later instead.
        if (overlapsMembers(new Rect(x, y, x + width, y + height))) {
            // invoke delay post
            Handler h = new Handler();
            h.postDelayed(new ConnectPeerRunnable(this, device), 500);
        } else {
            // invoke add
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            lp.leftMargin = x;
            lp.topMargin = y;

            LinearLayout linearLayout = new LinearLayout(membersContainer.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(lp);
            CircleImageView imageView = new CircleImageView(membersContainer.getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));

            imageView.setBorderWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
            imageView.setBorderColor(Color.parseColor("#f1f1f1"));

            // Falls back to the launcher icon when AvatarLoader returns no bitmap.
            Bitmap avatarBitmap = AvatarLoader.loadAvatar(getApplicationContext(), device.avatar);
            if (avatarBitmap != null) {
                imageView.setImageBitmap(avatarBitmap);
            } else {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }

            OvalShape ovalShape = new OvalShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
            shapeDrawable.getPaint().setColor(Color.parseColor("#4e91fd"));

            imageView.setBackground(shapeDrawable);
            linearLayout.addView(imageView);
            TextView textView = new TextView(membersContainer.getContext());
            textView.setTextSize(10);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setText(device.deviceName);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setMaxLines(1);
            linearLayout.addView(textView);
            // The tag is what the duplicate check above and the shared itemClickListener read to
            // find the device.
            linearLayout.setTag(device);
            linearLayout.setOnClickListener(this.itemClickListener);
            // Registering in memberViews together with adding the view keeps updateMembers able to
            // find and remove it later.
            memberViews.put(device.deviceAddress, linearLayout);
            membersContainer.addView(linearLayout);
        }
    }

}
