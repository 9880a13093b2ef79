/*
 * Handles the save-link context menu item. It sends the long-pressed link to AddUrlActivity with
 * the same headers a WebView download would carry.
 */
package com.dradanex.views.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.CookieManager;

import com.dradanex.views.AddUrlActivity;

import java.util.HashMap;

final class SaveLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    final SearchTabFragment owner;

    SaveLinkMenuListener(SearchTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Item id 2 matches the id the fragment uses when adding the item. Any other id does
        // nothing but is still reported as handled by returning true.
        switch (item.getItemId()) {
            case 2: {
                // The link is read again from the WebView's hit test result at click time, not
                // captured when the menu was built.
                String url = owner.webView.getHitTestResult().getExtra();
                // The user agent comes from the WebView settings, since no download callback
                // supplies one here.
                String userAgent = owner.webView.getSettings().getUserAgentString();
                String referer = owner.webView.getUrl();
                String cookie = CookieManager.getInstance().getCookie(url);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", userAgent);
                headers.put("Referer", referer);
                // A null cookie becomes empty, so all three header keys are present.
                if (cookie == null) {
                    cookie = "";
                }
                headers.put("Cookie", cookie);
                Intent addIntent = new Intent(Intent.ACTION_VIEW);
                addIntent.setClass(owner.getContext(), AddUrlActivity.class);
                addIntent.setData(Uri.parse(url));
                addIntent.putExtra("extra.headers", headers);
                owner.startActivity(addIntent);
            }
        }
        return true;
    }
}
