package com.dradanex.views.library;

import static com.dradanex.views.GroupDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.QRCodeInfo;
import com.dradanex.model.TaskInfo;
import com.dradanex.shadows.ShadowShpManager;
import com.dradanex.views.GroupDriver;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cooperative download from the task's members screen: the task group with its QR code, a group
 * peer invited into the task, the shares re-split; the second device is played by calls into the
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CooperationTest {

    private final GroupDriver driver = new GroupDriver();

    @Test
    @Config(qualifiers = "xhdpi") // the chart's 0.7dp border is at least a pixel wide
    public void invitesAGroupPeerIntoTheTaskAndReSplitsTheShares() throws Exception {
        GroupDriver.mountStorage();
        TaskInfo task = GroupDriver.runningTask(driver);
        MembersActivity members = Robolectric.buildActivity(MembersActivity.class,
                MembersActivity.createIntent(RuntimeEnvironment.getApplication(), task)).setup().get();
        driver.runServices();

        // add member: the task group screen creates a TASK group and shows its QR code
        members.findViewById(R.id.btn_add_member).performClick();
        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(TaskGroupActivity.class.getName(), next.getComponent().getClassName());
        TaskGroupActivity group = Robolectric.buildActivity(TaskGroupActivity.class, next).setup().get();
        driver.runServices();
        GroupDriver.radioOn();
        driver.waitUntil("QR code shown", () -> group.ivQrcode.getDrawable() != null);
        QRCodeInfo code = XApplication.gson.fromJson(decode(group), QRCodeInfo.class);
        assertEquals(GroupDriver.SELF, code.getDid());
        // the user's own nickname, not the Wi-Fi Direct name the radio reports for this device
        assertEquals(group.getString(R.string.my_default_nickname), code.getName());
        assertEquals("task:?infohash=" + task.getInfoHash(), code.getUrl());

        // a peer in the group shows among those to invite; a tap invites it
        ShadowShpManager.peerJoins(GroupDriver.PEER, "peer", "{\"code\":11}");
        driver.waitUntil("peer offered", () -> group.mOthersContainer.getChildCount() == 1);
        View peer = group.mOthersContainer.getChildAt(0);
        peer.performClick();
        assertEquals(group.getString(R.string.share_members_invite_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, peer.findViewById(R.id.tv_connecting).getVisibility());
        int id = task.getTaskId();
        assertEquals(50, ShpManager.getCooperationPeers(id)[0].percent);

        // the peer accepts: its share shows in the chart's legend, then the shares are re-split
        ShadowShpManager.peerCooperates(id, GroupDriver.PEER, 1, 3000, 1000);
        driver.waitUntil("peer cooperating", () -> group.mListContainer.getChildCount() == 2);
        assertEquals("peer", ((TextView) group.mListContainer.getChildAt(1)).getText().toString());
        // the chart's border is drawn over the shares, not hidden under them
        List<String> drawn = new ArrayList<>();
        group.mPieChart.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                drawn.add("arc");
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                drawn.add("circle");
            }
        });
        assertEquals("circle", drawn.get(drawn.size() - 1));
        group.mPieChart.performClick();
        idle();
        AllocDialogFragment alloc = (AllocDialogFragment) group.getSupportFragmentManager().findFragmentByTag("alloc_dialog");
        tap(alloc.otherSeekBars.get(0), 0.75f);
        int share = alloc.otherSeekBars.get(0).getProgress();
        assertTrue(share > 50);
        assertEquals(100 - share, alloc.meSeekBar.getProgress());
        alloc.getDialog().findViewById(R.id.btn_sure).performClick();
        idle();
        assertEquals(share, ShpManager.getCooperationPeers(id)[0].percent);

        // back on the members screen: the peer with what it sent and received
        group.finish();
        ListView list = members.lvMembers;
        driver.waitUntil("member listed", () -> list.getAdapter().getItem(1) != null);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("peer", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2.93 KB", ((TextView) row.findViewById(R.id.tv_send)).getText().toString());

        // the peer leaves: a note over the screen says so
        ShadowShpManager.peerCooperates(id, GroupDriver.PEER, 2, 3000, 1000);
        String left = members.getString(R.string.group_peer_disconnect_format, "peer");
        driver.waitUntil("leaving noted", () -> shownInAWindow(left));
    }

    private static boolean shownInAWindow(String text) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return true;
        }
        return false;
    }

    private static String decode(TaskGroupActivity group) throws Exception {
        android.graphics.Bitmap qr = ((BitmapDrawable) group.ivQrcode.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** A tap at that fraction of the bar's width. */
    private static void tap(View bar, float at) {
        long now = SystemClock.uptimeMillis();
        float x = at * bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
    }
}
