/*
 * Search tab that hosts an in-app browser: a WebView with a BrowserBar above it, a progress bar,
 * and an error overlay placed inside the WebView. The home url comes from app preferences. A
 * sticky TextHolder event re-reads it and reloads only if the WebView is showing the old home
 * page. Page callbacks flow from HomeWebViewClient and ProgressChromeClient into the bar, progress
 * bar and overlay. Bar actions, overlay buttons, downloads and the save-link context menu act on
 * webView or start AddUrlActivity. onCreate must run before onViewCreated, because the web client
 * it builds is installed there.
 */
package com.dradanex.views.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dradanex.R;
import com.dradanex.holder.TextHolder;
import com.dradanex.util.AppPreferences;
import com.dradanex.views.base.BaseTabFragment;

import de.greenrobot.event.EventBus;

public final class SearchTabFragment extends BaseTabFragment implements BrowserWebViewClient.PageStateListener {

    AppBarLayout appBar;
    public WebView webView;
    ProgressBar progressBar;
    BrowserBar browserBar;
    /**
     * Overwritten from preferences in onCreate, so this initial value applies only before that.
     */
    String homeUrl = "https://www.idope.se";
    /**
     * Shown on a load error and hidden on each page start through the PageStateListener callbacks.
     */
    private View errorView;

    /**
     * Built in onCreate, with this fragment as both owner and page state listener.
     */
    private BrowserWebViewClient webClient;

    private WebChromeClient chromeClient = new ProgressChromeClient(this);

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeUrl = AppPreferences.getInstance(getContext()).getTabSearchUrl();
        webClient = new HomeWebViewClient(this, getContext(), this);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_search, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public final void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        appBar = (AppBarLayout) view.findViewById(R.id.bar);
        webView = (WebView) view.findViewById(R.id.webview);
        browserBar = (BrowserBar) view.findViewById(R.id.browserbar);
        LayoutInflater inflater = LayoutInflater.from(webView.getContext());
        // Inflated with the WebView as parent only for layout params, then added as a child so it
        // sits over the page content; it starts hidden.
        errorView = inflater.inflate(R.layout.layout_webview_error, webView, false);
        webView.addView(errorView);
        errorView.setVisibility(View.GONE);
        // Set before the first load so the bar can recognize the home page and show an empty
        // field.
        browserBar.setHomeUrl(homeUrl);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is also needed for the javascript: urls the client uses to blank error pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAppCacheMaxSize(10L);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(webClient);

        webView.setWebChromeClient(chromeClient);

        // Mark requests to the search sites as coming from the app
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("http://192.168.0.30:8000/1.html", "dradanex=true;Max-Age=360000;Domain=192.168.0.30;Path = /");
        cookieManager.setCookie("http://idope.se", "dradanex=true;Max-Age=360000;Domain=idope.se;Path = /");
        cookieManager.setCookie("http://idope.cc", "dradanex=true;Max-Age=360000;Domain=idope.cc;Path = /");
        cookieManager.setCookie("http://idope.co", "dradanex=true;Max-Age=360000;Domain=idope.co;Path = /");

        // Nothing is loaded when preferences give an empty home url.
        if (!TextUtils.isEmpty(homeUrl)) {
            webView.loadUrl(homeUrl);
        }
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Registering the WebView lets long presses reach onCreateContextMenu.
        registerForContextMenu(webView);
        errorView.findViewById(R.id.btn_try_again).setOnClickListener(new RetryClickListener(this));
        errorView.findViewById(R.id.btn_back_home).setOnClickListener(new BackHomeClickListener(this));
        webView.setDownloadListener(new DownloadStartListener(this));
        // Until this listener is set, the bar's click listeners ignore taps.
        browserBar.setOnBrowserBarListener(new BrowserBarActionListener(this));

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sticky registration delivers a TextHolder posted while the tab was stopped as soon as it
        // starts again.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public final void onStop() {
        // Unregistered in onStop to pair with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // The WebView is stopped and destroyed before the fragment's own teardown, and cookies are
        // then flushed to storage.
        webView.stopLoading();
        webView.destroy();
        webView = null;
        super.onDestroy();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        WebView.HitTestResult result = webView.getHitTestResult();
        SaveLinkMenuListener listener = new SaveLinkMenuListener(this);

        // Only links and image links get the save item. The header shows the link url, and id 2 is
        // what SaveLinkMenuListener checks.
        if (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            menu.setHeaderTitle(result.getExtra());
            menu.add(0, 2, 0, R.string.webview_save_link).setOnMenuItemClickListener(listener);
        }
    }

    @Override
    public int getIconOffRes() {
        return R.mipmap.ic_tab_search_off;
    }

    @Override
    public int getIconOnRes() {
        return R.mipmap.ic_tab_search_on;
    }

    @Override
    public int getSortOrder() {
        // Sort position 0 among tabs, with no badge and no subtitle.
        return 0;
    }

    @Override
    public int getBadgeRes() {
        return 0;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.tab_search);
    }

    @SuppressWarnings("UnusedDeclaration")
    public final void onEventMainThread(TextHolder holder) {
        // The reload decision is made before homeUrl changes. Only a WebView on the old home page
        // loads the new one; otherwise the new url is used on the next home tap.
        boolean reload = TextUtils.equals(webView.getUrl(), homeUrl);
        homeUrl = AppPreferences.getInstance(getContext()).getTabSearchUrl();
        if (reload) {
            webView.loadUrl(homeUrl);
        }
        // Removing the sticky event keeps it from being delivered again on the next onStart.
        EventBus.getDefault().removeStickyEvent(holder);
    }

    @Override
    public void onLoadError() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadStart() {
        errorView.setVisibility(View.GONE);
    }
}
