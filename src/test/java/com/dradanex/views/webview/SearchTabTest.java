/*
 * Exercises SearchTabFragment inside MainActivity through its ShadowWebView: the home URL it
 * loads, the URL bar, the error view, scheme handling, and how downloads and saved links reach
 * AddUrlActivity. The shadow WebView does not load pages or fire callbacks on its own, so each
 * step calls the WebViewClient or DownloadListener the tab registered directly, then reads the
 * loaded URL, reload count or started intent from the shadows.
 */
package com.dradanex.views.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.dradanex.R;
import com.dradanex.util.AppPreferences;
import com.dradanex.views.AddUrlActivity;
import com.dradanex.views.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    /**
     * Package-level so other tests here can find the tab the same way; it returns the first
     * SearchTabFragment among the activity's fragments.
     */
    static SearchTabFragment searchTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchTabFragment) {
                return (SearchTabFragment) fragment;
            }
        }
        throw new AssertionError("no search tab");
    }

    @Test
    public void loadsTheBundledPageFollowsATypedUrlAndTurnsDownloadsIntoTheAddScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Drains the main looper so work posted during setup has run before the tab is read.
        shadowOf(Looper.getMainLooper()).idle();
        SearchTabFragment tab = searchTab(activity);
        ShadowWebView web = shadowOf(tab.webView);

        // The first start copies the bundled page (review mode) and the tab loads it.
        String home = AppPreferences.getInstance(activity).getTabSearchUrl();
        File index = new File(activity.getFilesDir(), "web/search/search_pending/index.html");
        assertTrue(index.isFile());
        assertEquals("file://" + index.getAbsolutePath(), home);
        assertEquals(home, web.getLastLoadedUrl());

        // GO in the URL bar adds http://; the page start shows its host in the bar.
        String page = "http://127.0.0.1:9/list.html";
        tab.browserBar.searchView.setText("127.0.0.1:9/list.html");
        tab.browserBar.searchView.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(page, web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();
        // onPageStarted is called by hand, after which the bar shows only the host part of the
        // page URL.
        client.onPageStarted(tab.webView, page, null);
        assertEquals("127.0.0.1", tab.browserBar.searchView.getText().toString());

        // A failed page shows the error view: retry reloads, back-home loads the home page.
        client.onReceivedError(tab.webView, WebViewClient.ERROR_CONNECT, "refused", page);
        // The error view's buttons are found inside the WebView's own view hierarchy.
        View retry = tab.webView.findViewById(R.id.btn_try_again);
        assertTrue(retry.isShown());
        retry.performClick();
        // Retry calls reload exactly once rather than loading the URL again.
        assertEquals(1, web.getReloadInvocations());
        tab.webView.findViewById(R.id.btn_back_home).performClick();
        assertEquals(home, web.getLastLoadedUrl());
        client.onPageStarted(tab.webView, home, null);
        // A new page start hides the error view again.
        assertFalse(retry.isShown());

        // Links of other schemes leave the WebView.
        assertFalse(client.shouldOverrideUrlLoading(tab.webView, page));
        assertTrue(client.shouldOverrideUrlLoading(tab.webView, "mailto:someone@127.0.0.1"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:someone@127.0.0.1", mail.getDataString());

        // A download of the page opens the add screen with the page's request headers.
        tab.webView.loadUrl(page);
        web.getDownloadListener().onDownloadStart("http://127.0.0.1:9/movie.mp4", "Agent/1",
                "attachment", "video/mp4", 100);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddUrlActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/movie.mp4", add.getDataString());
        Map<?, ?> headers = (Map<?, ?>) add.getSerializableExtra("extra.headers");
        assertEquals("Agent/1", headers.get("User-Agent"));
        assertEquals(page, headers.get("Referer"));
        // No cookie is set for the page, so the Cookie header is present but empty.
        assertEquals("", headers.get("Cookie"));

        // The long-press "save link" item on a link opens the add screen with the page's headers.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "http://127.0.0.1:9/saved.mp4"));
        // The hit test result makes the context menu treat the long press as being on a link to
        // that URL.
        assertTrue(tab.webView.showContextMenu());
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.getString(R.string.webview_save_link), menu.getAdapter().getItem(0).toString());
        // Clicks the first item, which was just checked to be the save-link entry.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddUrlActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/saved.mp4", saved.getDataString());
        Map<?, ?> savedHeaders = (Map<?, ?>) saved.getSerializableExtra("extra.headers");
        // Here User-Agent comes from the WebView's settings, while a download uses the one the
        // listener was given.
        assertEquals(tab.webView.getSettings().getUserAgentString(), savedHeaders.get("User-Agent"));
        assertEquals(page, savedHeaders.get("Referer"));
        assertEquals("", savedHeaders.get("Cookie"));

        controller.pause().stop().destroy();
        // Destroying the activity also destroys the WebView.
        assertTrue(web.wasDestroyCalled());
    }
}
