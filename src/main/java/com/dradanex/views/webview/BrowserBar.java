/*
 * Custom address bar over the search WebView, with a home button, an editable search field and
 * reload, stop and clear buttons. It holds the page url, the home url and a loading flag. The
 * separate listener classes it installs read and change these package-private fields directly.
 * User actions go out through a BrowserBarListener, and page state comes back through setUrl and
 * setLoading. While the user is not editing, the field shows only the page host, or nothing on the
 * home page.
 */
package com.dradanex.views.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradanex.R;
import com.dradanex.widget.SearchView;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserBar extends FrameLayout {

    String homeUrl;
    BrowserBarListener listener;
    /**
     * Last url passed to setUrl, kept in full so the focus listener can show it while showHost
     * shows only its host.
     */
    String url = "";
    /**
     * Mirrors the last setLoading call so the cancel listener can restore the matching reload or
     * stop button.
     */
    boolean loading = false;

    private ImageView homeButton;
    SearchView searchView;
    ImageView reloadButton;
    ImageView stopButton;
    ImageView clearButton;

    public BrowserBar(Context context) {
        super(context);
        initViews();
    }

    public BrowserBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BrowserBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors funnel here, so the listeners are installed however the view is
     * created. Stop starts hidden, leaving reload shown until loading begins.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_browser_bar, this);
        homeButton = (ImageView) findViewById(R.id.home);
        searchView = (SearchView) findViewById(R.id.edt_search);
        searchView.setSelectAllOnFocus(true);
        reloadButton = (ImageView) findViewById(R.id.reload);
        stopButton = (ImageView) findViewById(R.id.stop);
        clearButton = (ImageView) findViewById(R.id.clear);
        stopButton.setVisibility(INVISIBLE);
        searchView.setOnEditorActionListener(new EditorActionHandler(this));
        searchView.addTextChangedListener(new SearchTextWatcher(this));
        searchView.setOnFocusChangeListener(new SearchFocusListener(this));
        searchView.setOnActionListener(new SearchCancelListener(this));
        homeButton.setOnClickListener(new HomeClickListener(this));
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        stopButton.setOnClickListener(new StopClickListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
    }

    /**
     * Exactly one of reload and stop is visible afterwards, and clear is always hidden, ending the
     * editing layout set by the focus listener.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            reloadButton.setVisibility(INVISIBLE);
            stopButton.setVisibility(VISIBLE);
        } else {
            reloadButton.setVisibility(VISIBLE);
            stopButton.setVisibility(INVISIBLE);
        }
        clearButton.setVisibility(INVISIBLE);
    }

    /**
     * Static so other listeners can dismiss the soft keyboard for any view attached to a window.
     */
    public static void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setOnBrowserBarListener(BrowserBarListener listener) {
        this.listener = listener;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setUrl(String url) {
        this.url = url;
        showHost();
    }

    /**
     * On the home url the field is emptied; otherwise only the host is shown, so a url with host h
     * and path /p shows h. A malformed url is logged and leaves the current text unchanged.
     */
    final void showHost() {
        if (TextUtils.equals(homeUrl, url)) {
            searchView.setText("");
        } else {
            try {
                URL url = new URL(this.url);
                searchView.setText(url.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks the bar raises; onSearch receives text already turned into a url by
     * EditorActionHandler.
     */
    public interface BrowserBarListener {

        void onHomeClick();

        void onSearch(String key);

        void onReloadClick();

        void onStopClick();

    }
}
