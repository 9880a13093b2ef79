/*
 * Runs the home screen against a local ConfigServer and checks what the config fetch leaves
 * behind. The saved domain list is pointed at the server, and a version-7 search page is staged in
 * the cache directory for the server to hand out. MainActivity is started, then the main looper is
 * polled until the update screen has been started and the stored search version is 7. The test
 * then checks the server's query, the saved domains, the pending flag, the installed page, the web
 * view's URL and the forced update screen. Last it reruns ConfigFetcher against an older version,
 * which must offer nothing. The @After method stops the server even when an assertion fails.
 */
package com.dradanex.views.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dradanex.ConfigFetcher;
import com.dradanex.R;
import com.dradanex.holder.UpdateResultHolder;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.ObjectStore;
import com.dradanex.upgrade.NewVersionActivity;
import com.dradanex.views.webview.SearchTabFragment;
import com.github.clans.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import stubs.server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {

    private ConfigServer server;

    @After
    public void stopServer() {
        // Null when the test failed before the server was created.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * True when the add menu holds a floating action button labelled with the add_torrent string.
     */
    private static boolean hasTorrentButton(MainActivity activity) {
        for (int i = 0; i < activity.addMenu.getChildCount(); i++) {
            if (activity.addMenu.getChildAt(i) instanceof FloatingActionButton
                    && activity.getString(R.string.add_torrent).equals(
                    ((FloatingActionButton) activity.addMenu.getChildAt(i)).getLabelText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configFromTheServerSavesDomainsLeavesReviewModeInstallsThePageAndOffersTheUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // index.html goes in page/v7, and the parent "page" folder is handed to searchPage with
        // version 7. The test later expects it installed under files/web/search/v7.
        File page = new File(app.getCacheDir(), "page/v7");
        page.mkdirs();
        Files.write(new File(page, "index.html").toPath(), "<html>seven</html>".getBytes());
        server = new ConfigServer().pending(false).update("9.9", true, "Nine", null)
                .searchPage(7, page.getParentFile());
        // The app reads its servers from the saved domain list.
        ObjectStore.writeFile(app, "save.domain_urls", new String[]{server.base()});
        // The available URL is the same server base, so every request goes to this server.
        ObjectStore.writeFile(app, "save.available_url", server.base());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppPreferences prefs = AppPreferences.getInstance(app);
        ComponentName updateScreen = new ComponentName(app, NewVersionActivity.class);
        Intent offer = null;
        // At most 100 rounds of 50 ms, about 5 s, ending early once the offer is seen and version
        // 7 is stored. A timeout shows up as failures in the assertions below.
        for (int i = 0; i < 100 && (offer == null || prefs.getTabSearchVersion() != 7); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains the activities started so far and keeps the first one aimed at
            // NewVersionActivity. Other starts are dropped.
            for (Intent started; offer == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (updateScreen.equals(started.getComponent())) {
                    offer = started;
                }
            }
        }
        // The app asked in review mode (bundled pending page, version -2) and leaves it.
        assertTrue(server.configQueries.get(0).contains("searchpage=-2"));
        // The domain list is read back and must still hold only the server's base.
        assertArrayEquals(new String[]{server.base()}, ObjectStore.readJsonFile(app, "save.domain_urls", String[].class));
        assertFalse(prefs.isCheckPending());
        // Checked together with isCheckPending being false.
        assertTrue(hasTorrentButton(activity));

        // The new page is unzipped into files/web/search and the tab shows it.
        File index = new File(app.getFilesDir(), "web/search/v7/index.html");
        assertEquals("<html>seven</html>", new String(Files.readAllBytes(index.toPath())));
        assertEquals("file://" + index.getAbsolutePath(), prefs.getTabSearchUrl());
        SearchTabFragment tab = null;
        // Keeps the last SearchTabFragment among the activity's fragments. If none is found, the
        // next assertion throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchTabFragment) {
                tab = (SearchTabFragment) fragment;
            }
        }
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(tab.webView).getLastLoadedUrl());

        // 9.9 is newer than the installed 1.0: the update screen opens, forced: back keeps it.
        assertEquals(NewVersionActivity.class.getName(), offer.getComponent().getClassName());
        NewVersionActivity update = Robolectric.buildActivity(NewVersionActivity.class, offer).setup().get();
        assertEquals("9.9", ((TextView) update.findViewById(R.id.tv_new_version_version)).getText().toString());
        // Back leaves the forced update screen open.
        update.onBackPressed();
        assertFalse(update.isFinishing());

        // An older version offers nothing.
        server.update("0.9", false, "Old", null);
        new ConfigFetcher(app).run();
        shadowOf(Looper.getMainLooper()).idle();
        // No sticky UpdateResultHolder event may remain.
        assertNull(EventBus.getDefault().getStickyEvent(UpdateResultHolder.class));
        // Every activity start still recorded must be something other than the update screen.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(updateScreen.equals(started.getComponent()));
        }
    }
}
