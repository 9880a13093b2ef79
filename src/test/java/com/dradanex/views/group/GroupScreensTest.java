package com.dradanex.views.group;

import static com.dradanex.views.GroupDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.views.GroupDriver;
import com.dradanex.views.home.MainActivity;
import com.dradanex.views.library.MembersActivity;
import com.dradanex.views.share.ShareMembersActivity;
import com.dradanex.views.scan.ScanMemberFragment;
import com.dradanex.widget.CircleMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The group home screen from the main toolbar: its circle menu switches the receive, members and
 * send tabs; the send tab leads from a task to its members and from a video to its share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    private final GroupDriver driver = new GroupDriver();

    @Test
    public void groupButtonOpensTheTabsAndTheSendTabLeadsToMembersAndShares() throws Exception {
        GroupDriver.mountStorage();
        TaskInfo task = GroupDriver.runningTask(driver);
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getClass() == ImageButton.class) toolbar.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
        driver.runServices();

        // receive tab first, with the radar
        assertEquals(0, group.viewPager.getCurrentItem());
        assertTrue(group.receiveFragment.getChildFragmentManager().findFragmentById(R.id.container) instanceof ScanMemberFragment);
        assertEquals(group.getString(R.string.group_tab_receive_title), group.titleView.getText().toString());

        // the menu's sectors go round clockwise from the top (the shown tab): a tap on the
        // lower right sector opens the tab after next (send), and the menu turns it to the top
        tap(group.circleMenu, 0.85f, 0.7f);
        assertEquals(2, group.viewPager.getCurrentItem());
        assertEquals(group.getString(R.string.group_tab_send_title), group.titleView.getText().toString());

        // the send tab lists the task; a tap opens its members
        RecyclerView list = (RecyclerView) group.sendFragment.onlineFragment.getView().findViewById(R.id.recycler_view);
        driver.waitUntil("task listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        Intent members = shadowOf(group).getNextStartedActivity();
        assertEquals(MembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(task.getTaskHash(), ((TaskInfo) members.getBundleExtra("bundle").getParcelable("extra.task_info")).getTaskHash());

        // a task that failed says so in its row
        TaskInfo failed = TaskProvider.getTask(group, task.getTaskHash());
        failed.setTaskHash("failed");
        failed.setStatus(TaskInfo.TaskStatus.ERROR);
        failed.setCreateTime(failed.getCreateTime() + 1);
        TaskProvider.insertTask(group, failed);
        driver.waitUntil("failed task listed", () -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(group.getString(R.string.task_error_common), ((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());

        // its local page lists the videos; a tap opens the file's share screen
        ((ViewPager) group.sendFragment.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        RecyclerView videos = (RecyclerView) group.sendFragment.localFragment.getView().findViewById(R.id.recycler_view);
        driver.waitUntil("video listed", () -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1);
        videos.measure(0, 0);
        videos.layout(0, 0, 1000, 1000);
        videos.getChildAt(0).performClick();
        Intent share = shadowOf(group).getNextStartedActivity();
        assertEquals(ShareMembersActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), share.getStringExtra("extra.share_path"));

        // then the members tab, then the receive tab again
        tap(group.circleMenu, 0.85f, 0.7f);
        assertEquals(1, group.viewPager.getCurrentItem());
        assertEquals(group.getString(R.string.group_tab_manager_title), group.titleView.getText().toString());
        assertTrue(group.managerFragment.getView().findViewById(R.id.recycler_view).isShown());
        tap(group.circleMenu, 0.85f, 0.7f);
        assertEquals(0, group.viewPager.getCurrentItem());
    }

    /** A tap at the given fraction of the view's size, then the frames of its turn (Robolectric draws none). */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight(), 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            view.draw(canvas);
        }
        idle();
    }
}
