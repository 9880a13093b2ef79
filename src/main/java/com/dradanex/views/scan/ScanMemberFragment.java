/*
 * Shows nearby peers as avatar bubbles placed around the centre of a container at the ScanView's
 * current angle. Discovery starts in onStart and group tasks resume in onStop. Between onResume
 * and onPause a ScanReceiver receives group and Wi-Fi broadcasts and keeps peerViews and
 * membersContainer in step with the reported peer list. New bubbles are placed at least 500 ms
 * apart, and a placement that would overlap an existing bubble is deferred through a delayed
 * runnable. Taps go to PeerClickListener, and PeerHandler relays queued data to peers.
 */
package com.dradanex.views.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.GroupDevice;
import com.dradanex.util.AvatarLoader;
import com.dradanex.widget.ScanView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ScanMemberFragment extends Fragment {

    private TextView guideText;

    /**
     * Shared with ScanReceiver, which posts discovery restarts on it; PeerHandler sends data for
     * messages with code messageWhat, and onStop removes those messages.
     */
    Handler handler = new PeerHandler(this);

    /**
     * Bubbles added by addPeerView carry their GroupDevice as the view tag; the duplicate check
     * skips children without one.
     */
    FrameLayout membersContainer;

    private long timeoutMillis = 2000;

    private ScanView scanView;

    /**
     * Maps device address to its bubble so that ScanReceiver can remove bubbles of peers that
     * vanished; only addPeerView adds entries.
     */
    Map<String, View> peerViews = new HashMap<>();

    /**
     * Message code that PeerHandler acts on and that onStop removes.
     */
    int messageWhat = 0;

    private View.OnClickListener itemClickListener = new PeerClickListener(this);

    private BroadcastReceiver receiver = new ScanReceiver(this);

    /**
     * Time of the last bubble actually placed; deferred or rejected attempts do not update it.
     */
    private long lastAddTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_member, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scanView = (ScanView) view.findViewById(R.id.scanview);
        membersContainer = (FrameLayout) view.findViewById(R.id.members_container);
        guideText = (TextView) view.findViewById(R.id.tv_find_guide);
        guideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        guideText.setOnClickListener(new GuideClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        CooperationManager manager = CooperationManager.getInstance(getContext());
        // Pairs with resumeGroupTasks in onStop, so tasks stay paused only while the fragment is
        // started.
        manager.discoverAndPauseTasks();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.idope.group.GROUP_ADDED");
        intentFilter.addAction("com.idope.group.PEERS_CHANGED");
        intentFilter.addAction("com.idope.group.ACTION_ADD_GROUP_FAILED");
        intentFilter.addAction("com.idope.group.ACTION_ADD_GROUP_REFUSED");
        intentFilter.addAction("com.idope.group.ACTION_DISCOVER_TIMEOUT");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Registered in onResume and unregistered in onPause, so peer updates reach the views only
        // while the fragment is in the foreground.
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        CooperationManager.getInstance(getContext()).resumeGroupTasks();
        // Removes pending data sends so that PeerHandler does not act after the fragment stops.
        handler.removeMessages(messageWhat);
        super.onStop();
    }

    /**
     * Each child's bounds are shrunk by 5 dp on every side before the test, so bubbles may overlap
     * slightly without counting as a collision; at density 2, a child spanning 0..120 px is tested
     * as 10..110. Rect.intersect narrows rect to the overlap when it returns true, but the caller
     * abandons the rect in that case.
     */
    private boolean overlapsMember(Rect rect) {
        int count = membersContainer.getChildCount();
        int distance = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5,
                getResources().getDisplayMetrics());
        for (int i = 0; i < count; ++i) {
            View item = membersContainer.getChildAt(i);
            Rect itemRect = new Rect(item.getLeft() + distance,
                    item.getTop() + distance,
                    item.getRight() - distance,
                    item.getBottom() - distance);
            if (rect.intersect(itemRect)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds at most one bubble per device address, and a peer already shown is ignored. If the last
     * placement was under 500 ms ago, a PeerAddRunnable retries after 500 ms. If the chosen spot
     * collides with a bubble, a GroupAddRunnable for the same peer is posted after 500 ms. Both
     * delays use a new Handler on the calling thread's looper, and nothing is placed in those
     * cases.
     */
    void addPeerView(GroupDevice peer) {
        boolean hasSame = false;
        for (int i = 0; i < membersContainer.getChildCount(); ++i) {
            GroupDevice exist = (GroupDevice)membersContainer.getChildAt(i).getTag();
            if (exist != null && peer.deviceAddress.equals(exist.deviceAddress)) {
                hasSame = true;
                break;
            }
        }

        if (!hasSame) {
            // With lastAddTime at 10000 ms and now 10300 ms, the gap of 300 is under 500, so the
            // add is deferred.
            if (System.currentTimeMillis() - lastAddTime < 500) {
                Handler handler = new Handler();
                handler.postDelayed(new PeerAddRunnable(this, peer), 500);
                return;
            }

            // The bubble is 60 dp square and the avatar 45 dp, leaving 15 dp below it for the
            // one-line name.
            int diameter = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    60,
                    getResources().getDisplayMetrics());
            int avatarSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    45,
                    getResources().getDisplayMetrics());

            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());
            // The radius is kept between an inner gap and the container's half width. With a width
            // of 1080 px at density 3, diameter is 180, min = 90 + 27 = 117 and max = 540 - 90 -
            // 117 = 333, so the radius falls in 117..449. The bubble's outer edge then reaches at
            // most 449 + 90 = 539 px from the centre.
            int min = diameter / 2 + membersContainer.getWidth() / 40;
            int max = membersContainer.getWidth() / 2 - diameter / 2 - min;
            int radius = min + rand.nextInt(max);
            // The angle is treated as degrees and turned into a point around the container's
            // centre; angle 90 with radius 200 puts the centre 200 px below the middle, because
            // screen y grows downward.
            float angle = scanView.getAngle();

            int x = membersContainer.getWidth() / 2 + (int) (radius * Math.cos(Math.toRadians(angle)));
            int y = membersContainer.getHeight() / 2 + (int) (radius * Math.sin(Math.toRadians(angle)));

            // The top-left corner serves both as the collision rect's origin and as the
            // FrameLayout margins.
            int left = x - diameter / 2;
            int top = y - diameter / 2;
            Rect peerRect = new Rect(left, top, left + diameter, top + diameter);
            if (overlapsMember(peerRect)) {
                Handler handler = new Handler();
                handler.postDelayed(new GroupAddRunnable(this, peer), 500);
                return;
            }

            // The timestamp is set only once the collision check has passed and the bubble is
            // certain to be added.
            lastAddTime = System.currentTimeMillis();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(diameter, diameter);
            params.leftMargin = left;
            params.topMargin = top;

            LinearLayout root = new LinearLayout(membersContainer.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setLayoutParams(params);

            CircleImageView avatar = new CircleImageView(membersContainer.getContext());
            avatar.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
            avatar.setBorderWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    2,
                    getResources().getDisplayMetrics()));
            avatar.setBorderColor(Color.parseColor("#f1f1f1"));

            // Falls back to the launcher icon when no avatar bitmap is returned.
            Bitmap b = AvatarLoader.loadAvatar(getContext(), peer.avatar);
            if (b != null) {
                avatar.setImageBitmap(b);
            } else {
                avatar.setImageResource(R.mipmap.ic_launcher);
            }

            OvalShape representation = new OvalShape();
            ShapeDrawable background = new ShapeDrawable(representation);
            background.getPaint().setColor(Color.parseColor("#4e91fd"));
            avatar.setBackground(background);

            root.addView(avatar);

            TextView nickname = new TextView(membersContainer.getContext());
            nickname.setTextSize(10.0f);
            nickname.setTextColor(Color.parseColor("#333333"));
            nickname.setText(peer.deviceName);
            nickname.setGravity(Gravity.CENTER_HORIZONTAL);
            // One line keeps long device names from wrapping inside the 60 dp box.
            nickname.setMaxLines(1);
            root.addView(nickname);

            // The tag lets PeerClickListener recover the peer and lets later addPeerView calls
            // detect duplicates.
            root.setTag(peer);
            root.setOnClickListener(itemClickListener);

            // Keyed by address, the same key ScanReceiver compares against each new peer list.
            peerViews.put(peer.deviceAddress, root);
            membersContainer.addView(root);
        }
    }

    /**
     * Finds the cached scan result whose BSSID equals the connected one and reports whether its
     * frequency lies strictly between 4900 and 5900 MHz, so 5180 gives true and 2437 false. It
     * returns false when there is no connection info or no matching result, and it starts no new
     * scan.
     */
    final boolean is5GhzConnected() {
        boolean is5Ghz = false;

        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();

        if (info != null) {
            List<ScanResult> list = wm.getScanResults();
            for (ScanResult scanResult : list) {
                if (TextUtils.equals(scanResult.BSSID, info.getBSSID())) {
                    int f = scanResult.frequency;
                    is5Ghz = f > 4900 && f < 5900;
                    break;
                }
            }
        }

        return is5Ghz;
    }

}
