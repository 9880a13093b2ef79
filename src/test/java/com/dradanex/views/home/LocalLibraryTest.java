package com.dradanex.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.provider.MediaProvider;
import com.dradanex.util.ObjectStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The local tab from the app's start: scan, list by folder with duration and size, properties,
 * delete, and the entry of a file deleted behind the app's back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest {

    @Test
    public void scansListsShowsPropertiesAndDeletes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        File first = video(folder, "first.mp4", 2048, "65000");
        File second = video(folder, "second.mkv", 4096, "3725000");
        writeBytes(new File(folder, "notes.txt"), 10);
        // the config server stand-in, where the app's saved domain list points
        ConfigServer server = new ConfigServer();
        ObjectStore.writeFile(RuntimeEnvironment.getApplication(), "save.domain_urls", new String[]{server.base()});
        ObjectStore.writeFile(RuntimeEnvironment.getApplication(), "save.available_url", server.base());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(MainActivity.HomeTab.LOCAL.ordinal());
        LocalMediaFragment tab = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalMediaFragment) tab = (LocalMediaFragment) f;
        }
        assertNotNull(tab);
        waitFor(tab, 2);

        // one folder holding the two videos (not the text file), with duration and size
        assertEquals(1, tab.adapter.getGroupCount());
        assertEquals(folder.getAbsolutePath(), tab.adapter.getGroupName(0));
        assertEquals(2, tab.adapter.getChildrenCount(0));
        View row = tab.adapter.getChildView(0, indexOf(tab, "first.mp4"), false, null, tab.listView);
        assertEquals("01:05", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("2.00 KB", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());

        // long press: options; property shows the file's details
        tab.showOptions("first.mp4", first.getAbsolutePath());
        chooseOption(tab, R.string.task_options_property);
        DialogFragment property = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("property dialog");
        assertNotNull(property);
        assertTrue(property.getDialog().isShowing());
        property.dismiss();
        idle();

        // delete: file, media row and list entry go
        tab.showOptions("second.mkv", second.getAbsolutePath());
        chooseOption(tab, R.string.task_options_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(tab, 1);
        assertFalse(second.exists());
        assertFalse(MediaProvider.getPaths(activity).contains(second.getAbsolutePath()));

        // a file deleted behind the app's back: tapping it offers to remove its entry
        assertTrue(first.delete());
        tab.listView.expandGroup(0);
        new ChildClickListener(tab).onChildClick(tab.listView, null, 0, 0, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(tab, 0);
        assertTrue(MediaProvider.getPaths(activity).isEmpty());
        server.stop();
    }

    private static File video(File folder, String name, int size, String durationMs) throws IOException {
        File file = writeBytes(new File(folder, name), size);
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        return file;
    }

    private static File writeBytes(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private static int indexOf(LocalMediaFragment tab, String name) {
        for (int i = 0; i < tab.adapter.getChildrenCount(0); i++) {
            if (tab.adapter.getChildItem(0, i).name.equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    private static void chooseOption(LocalMediaFragment tab, int titleRes) {
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = findList(options.getWindow().getDecorView());
        String title = tab.getString(titleRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((java.util.Map) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // Media rows change on background threads (scan, thumbnails, delete): idle the main looper
    // until the list holds the expected number of videos, for at most ten seconds.
    private static void waitFor(LocalMediaFragment tab, int videos) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            int count = 0;
            for (int g = 0; g < tab.adapter.getGroupCount(); g++) count += tab.adapter.getChildrenCount(g);
            boolean described = true;
            for (int g = 0; g < tab.adapter.getGroupCount(); g++) {
                for (int c = 0; c < tab.adapter.getChildrenCount(g); c++) {
                    described &= tab.adapter.getChildItem(g, c).duration > 0;
                }
            }
            if (count == videos && described) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("list holds " + count + " videos, expected " + videos);
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
