/*
 * Drives GroupActivity's receive tab under Robolectric and checks how a join request is built.
 * Both tests end in the same check: joinCode reads the last command-2 intent that GroupDriver
 * recorded, confirms its peer is GroupDriver.PEER, and takes the integer code from its JSON data.
 * On the QR path, openScanner ticks the member box and then the QR box and fires the preview
 * surface callbacks so the camera opens; scan then renders a code into a greyscale preview frame
 * and feeds it to the shadow camera. On the radar path, ShadowP2pManager is seeded with one peer
 * before the activity is built, and the test taps the view the radar made for it.
 */
package com.dradanex.views.scan;

import static com.dradanex.views.GroupDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.QRCodeInfo;
import com.dradanex.shadows.ShadowP2pManager;
import com.dradanex.shadows.ShadowShpManager;
import com.dradanex.views.GroupDriver;
import com.dradanex.views.home.MainActivity;
import com.dradanex.views.group.GroupActivity;
import com.dradanex.views.group.TabGroupReceive;
import com.zxing.activity.QrEncoder;
import com.zxing.camera.CameraManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Joining a group from the receive tab: by scanning the owner's QR code, or by tapping a peer on
 * the radar.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {

    /**
     * One driver per test instance: runServices and waitUntil go through it, while idle, radioOn
     * and the service queries are static on GroupDriver.
     */
    private final GroupDriver driver = new GroupDriver();

    @Test
    public void scannedCodesJoinWithTheirGroupCodeAndACodeWithoutUrlIsRefused() throws Exception {
        // Granted before the activity is built, so no permission request stands between the
        // receive tab and the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the beep sound's length, as the device's media player reads it
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // setup() takes the activity through create, start and resume, so its fragments, the
        // receive tab among them, are attached before they are searched.
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        TabGroupReceive receive = receiveTab(activity);

        // a code with a did and no url: refused, and the scanner goes on
        ScanFragment scanner = openScanner(receive);
        // code(null) keeps the did, the name and the connection fields but leaves url unset, and
        // this is the code the scanner must refuse.
        scan(code(null));
        assertEquals(activity.getString(R.string.scan_qrcode_fail), ShadowToast.getTextOfLatestToast());
        // No service intent is queued, so the refused code never got as far as a join command.
        assertNull(GroupDriver.nextService());

        // a task group's code joins with 10
        scan(code("task:?infohash=0123456789abcdef0123456789abcdef01234567"));
        // The task scheme maps to join code 10; joinCode shows how the code is read back from the
        // recorded command.
        assertJoin(10);
        // success beeps and vibrates
        assertEquals(MediaPlayer.class, scanner.beepPlayer.getClass());
        assertTrue(scanner.beepPlayer.isPlaying());
        // The shadow vibrator records the length asked for by the last vibrate call, here 200 ms.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // a share group's code with 11, any other with 9 (each scan opens the scanner anew)
        openScanner(receive);
        scan(code("share:?path=/sdcard/movie.mp4"));
        assertJoin(11);
        openScanner(receive);
        // A scheme that is neither task nor share falls to code 9, the same code a plain radar tap
        // sends in the other test.
        scan(code("group:"));
        assertJoin(9);
    }

    @Test
    public void radarShowsThePeerInRangeAndATapJoinsItsGroup() throws Exception {
        // Peers are seeded before the activity exists, so the first discovery after radioOn
        // reports this one AVAILABLE device.
        ShadowP2pManager.setPeers(GroupDriver.device(GroupDriver.PEER, "peer", WifiP2pDevice.AVAILABLE));
        // the Wi-Fi radio has scanned and found no access point (no 5 GHz advice)
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new java.util.ArrayList<ScanResult>());
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // Services start, the radio turns on, and one simulated second passes so the discovery
        // result can reach the radar.
        driver.runServices();
        GroupDriver.radioOn();
        GroupDriver.idleFor(1000);

        // the discovered peer is placed on the radar
        ScanMemberFragment radar = (ScanMemberFragment) receiveTab(activity).getChildFragmentManager().findFragmentById(R.id.container);
        // peerViews maps a did to its radar view; that view must already sit in membersContainer,
        // and its second child holds the peer's name.
        View peer = radar.peerViews.get(GroupDriver.PEER);
        assertEquals(radar.membersContainer, peer.getParent());
        assertEquals("peer", ((TextView) ((ViewGroup) peer).getChildAt(1)).getText().toString());

        // a tap asks to join it (a plain group: 9) and shows the connecting dialog; unanswered,
        // the join times out after 30 s with the retry advice
        peer.performClick();
        // Draining the main looper lets the click's posted work run, so the dialog and the join
        // command exist before they are checked.
        idle();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());
        // A radar tap sends code 9 to the tapped peer.
        assertEquals(9, joinCode(GroupDriver.PEER));
        // Services run before the clock moves; idleFor then advances 30 000 ms with no reply from
        // the peer, which is enough for the join to time out.
        driver.runServices();
        GroupDriver.idleFor(30000);
        assertFalse(connecting.isShowing());
        // The latest dialog is now the failure dialog, not the progress one, and its standard
        // message view holds the retry advice.
        assertEquals(activity.getString(R.string.scan_member_connect_failed_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // tapped again, the owner's engine sends its task: joined, the task list opens
        peer.performClick();
        driver.runServices();
        // The task as the owner's side delivers it: task type 1, a magnet link, the owner as
        // remote_peerinfo, and the first file selected.
        String task = new JSONObject().put("task_type", 1).put("url", "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=movie")
                .put("remote_peerinfo", new JSONObject().put("did", GroupDriver.PEER).put("name", "peer"))
                .put("selected_filelist", new JSONArray().put(0)).put("userdata", "{}").put("co_type", 0).toString();
        // peerSendsTask delivers the JSON as though it came from the peer; nothing else is called
        // before the activity finishes.
        ShadowShpManager.peerSendsTask(task);
        // waitUntil polls until the condition holds; here that is GroupActivity finishing after
        // the join.
        driver.waitUntil("joined", () -> activity.isFinishing());
        assertEquals(activity.getString(R.string.scan_member_connect_success), ShadowToast.getTextOfLatestToast());
        // The next started activity after the join is MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The connecting dialog opened by the second tap is closed once the join succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the first TabGroupReceive among the activity's top-level fragments and fails the
     * test if there is none.
     */
    private static TabGroupReceive receiveTab(GroupActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabGroupReceive) return (TabGroupReceive) f;
        }
        throw new AssertionError("no receive tab");
    }

    /** Ticks the QR box and hands the preview surface to the scanner, which opens the camera. */
    private static ScanFragment openScanner(TabGroupReceive receive) {
        // Member first, then QR: the QR click always comes from the other state, so every call
        // puts a new scanner in the container.
        receive.getView().findViewById(R.id.cb_member).performClick();
        idle();
        receive.getView().findViewById(R.id.cb_qrcode).performClick();
        idle();
        ScanFragment scanner = (ScanFragment) receive.getChildFragmentManager().findFragmentById(R.id.container);
        SurfaceView preview = (SurfaceView) scanner.getView().findViewById(R.id.preview_view);
        // Robolectric has no real surface, so calling surfaceCreated on every callback registered
        // on the fake holder plays the system creating it.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        return scanner;
    }

    /**
     * Builds the JSON a code carries: the owner is GroupDriver.PEER with a fixed name and fixed
     * connection fields, and only url varies; Gson by default leaves a null url out.
     */
    private static String code(String url) {
        QRCodeInfo info = new QRCodeInfo();
        info.setDid(GroupDriver.PEER);
        info.setName("owner");
        info.setConnIp("192.0.2.1");
        info.setConnPort(18582);
        info.setUrl(url);
        return XApplication.gson.toJson(info);
    }

    /** The camera shows the QR code QrEncoder makes of the text: one preview frame (NV21). */
    private void scan(String text) throws Exception {
        // Encodes the text as a QR bitmap at a requested size of 240.
        Bitmap qr = QrEncoder.encode(text, 240);
        int w = qr.getWidth(), h = qr.getHeight();
        // An NV21 frame is a full-size luma plane followed by a chroma plane half that size, so
        // w*h*3/2 bytes; a 240 by 240 bitmap gives 57 600 + 28 800 = 86 400.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the luma plane is filled, from each pixel's low byte (its blue channel),
                // which for a black or white pixel equals its grey level; the chroma half stays
                // zero.
                frame[y * w + x] = (byte) (qr.getPixel(x, y) & 0xff);
            }
        }
        // CameraManager keeps its open Camera in a private field named camera; reflection reaches
        // it so the shadow camera can be handed a frame.
        java.lang.reflect.Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the frame's width and height so the frame and the camera's
        // reported preview size agree.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        driver.runServices();
        // The toast count before the frame is the baseline: a new toast means the code was
        // refused.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(camera).invokePreviewCallback(frame);
        // Polls up to 500 times at 20 ms, about 10 s, until a new toast or a queued service shows
        // an outcome; the sleep lets work on other threads finish, and idle runs what they posted.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts && GroupDriver.peekService() == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void assertJoin(int code) throws Exception {
        assertEquals(code, joinCode(GroupDriver.PEER));
    }

    /** The code of the app's last join command (CooperationService command 2), to that peer. */
    private static int joinCode(String did) throws Exception {
        // lastCommand(2) is the latest intent carrying command 2; its peer extra must match the
        // expected did before its code is read.
        Intent join = GroupDriver.lastCommand(2);
        assertEquals(did, ((ShpManager.Peer) join.getParcelableExtra("peer")).did);
        // The data extra is a JSON string such as {"code":9}; getInt throws if code is missing,
        // which fails the test.
        return new JSONObject(join.getStringExtra("data")).getInt("code");
    }
}
