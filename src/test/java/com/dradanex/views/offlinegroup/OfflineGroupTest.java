/*
 * Walks the offline group wizard, started for a result from AddTaskActivity's group button. The
 * step on screen is read as the last fragment in the wizard's fragment manager. Each continue or
 * finish click is followed by idling so the next fragment is added. Step 1 picks two other members
 * by tapping the bar, step 2 checks how shares are split, and step 3 checks the links and copying
 * one to the clipboard. Back then returns the links, which are fed to the add screen to check the
 * count on the group button's badge.
 */
package com.dradanex.views.offlinegroup;

import static com.dradanex.views.GroupDriver.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.views.GroupDriver;
import com.dradanex.views.add.AddTaskActivity;
import com.dradanex.widget.TextSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The offline group wizard from the add-task screen's group button: how many others, a share each,
 * one link each to copy; back hands the links to the add-task screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineGroupTest {

    private final GroupDriver driver = new GroupDriver();

    @Test
    public void wizardHandsOneLinkPerMemberBackToTheAddTaskScreen() throws Exception {
        GroupDriver.mountStorage();
        Intent add = new Intent().putExtra("extra.uri", GroupDriver.writeTorrent("movie", 40000).getAbsolutePath());
        AddTaskActivity addTask = Robolectric.buildActivity(AddTaskActivity.class, add).setup().get();
        // The group button is polled until enabled before it is clicked.
        driver.waitUntil("task shown", () -> addTask.findViewById(R.id.btn_group).isEnabled());
        addTask.findViewById(R.id.btn_group).performClick();
        ShadowActivity.IntentForResult request = shadowOf(addTask).getNextStartedActivityForResult();
        assertEquals(OfflineGroupActivity.class.getName(), request.intent.getComponent().getClassName());
        OfflineGroupActivity wizard = Robolectric.buildActivity(OfflineGroupActivity.class, request.intent).setup().get();

        // step 1: two other members
        View step1 = top(wizard).getView();
        // A tap at 2.5/9 of the bar's width; the test expects this to choose two other members,
        // giving three rows in step 2.
        tap((TextSeekBar) step1.findViewById(R.id.seekbar), 2.5f / 9);
        step1.findViewById(R.id.btn_step1_continue).performClick();
        idle();

        // step 2: me and two others share 34 / 33 / 33; moving one bar gives me what is left
        OfflineGroupStep2Fragment step2 = (OfflineGroupStep2Fragment) top(wizard);
        // Three rows: me first, then the two others.
        assertEquals(3, step2.tableLayout.getChildCount());
        assertEquals("Me", ((TextView) ((TableRow) step2.tableLayout.getChildAt(0)).getChildAt(0)).getText().toString());
        // 100 split three ways is 33 each, with the remaining 1 going to me: 34.
        assertEquals(34, step2.meSeekBar.getProgress());
        // A tap at 0.505 of the width sets the first other member's bar to 50, and me gets what is
        // left: 100 - 50 - 33 = 17.
        tap(step2.seekBars.get(0), 0.505f);
        assertEquals(50, step2.seekBars.get(0).getProgress());
        assertEquals(17, step2.meSeekBar.getProgress());
        step2.getView().findViewById(R.id.btn_finish).performClick();
        idle();

        // step 3: one link per other member (the code hands out one fixed magnet for every share)
        OfflineGroupStep3Fragment step3 = (OfflineGroupStep3Fragment) top(wizard);
        ViewGroup links = step3.linksContainer;
        // One row per other member; each row holds the link text at child 0 and a copy button at
        // child 1.
        assertEquals(2, links.getChildCount());
        String link = ((TextView) ((ViewGroup) links.getChildAt(1)).getChildAt(0)).getText().toString();
        assertTrue(link.startsWith("magnet:?xt=urn:btih:"));
        ((ViewGroup) links.getChildAt(1)).getChildAt(1).performClick();
        // Copying puts the exact link text on the clipboard and shows the success toast.
        assertEquals(link, ((ClipboardManager) wizard.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(wizard.getString(R.string.offline_group_copy_link_success), ShadowToast.getTextOfLatestToast());

        // back returns the links; the add-task screen counts them on its group button
        wizard.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        Intent result = shadowOf(wizard).getResultIntent();
        // The result carries one link per other member, so two equal strings.
        assertArrayEquals(new String[]{link, link}, result.getStringArrayExtra("extra.links"));
        shadowOf(addTask).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The badge next to the group button shows the number of links received.
        assertEquals("2", badgeOf(addTask.findViewById(R.id.btn_group)));
    }

    private static Fragment top(OfflineGroupActivity wizard) {
        java.util.List<Fragment> shown = wizard.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is the step currently shown.
        return shown.get(shown.size() - 1);
    }

    /** A tap at that fraction of the bar's width. */
    private static void tap(View bar, float at) {
        // Down and up at the same x, at mid height and with one timestamp, then idle so progress
        // and listeners settle.
        long now = SystemClock.uptimeMillis();
        float x = at * bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
    }

    private static String badgeOf(View target) {
        // The badge is found among the target's siblings in its parent; the test fails if there is
        // none.
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof com.b.a.BadgeView) {
                return ((TextView) parent.getChildAt(i)).getText().toString();
            }
        }
        throw new AssertionError("no badge");
    }
}
