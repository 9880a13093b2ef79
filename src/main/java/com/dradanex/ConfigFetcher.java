/*
 * Runs once on a background thread to download a JSON configuration and apply it. run tries each
 * known server domain in turn through DomainManager and remembers the first one that answers. It
 * parses the body with the app's Gson, then writes analytics, subtitle, pending, domain, update
 * and search-page settings into preferences. It posts sticky EventBus events so screens pick up
 * the changes. When the config offers a newer search page, it uses SearchPageLoader either to
 * download and unzip an archive or to take a plain URL.
 */
package com.dradanex;

import android.content.Context;
import android.text.TextUtils;

import com.dradanex.holder.FlagHolder;
import com.dradanex.holder.TextHolder;
import com.dradanex.holder.UpdateResultHolder;
import com.dradanex.http.UrlBuilder;
import com.dradanex.model.AppConfig;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.DomainManager;

import tv.danmaku.ijk.media.example.settings.SubtitlePrefs;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class ConfigFetcher implements Runnable {

    private Context        context;
    private DomainManager  domains;

    public ConfigFetcher(Context context) {
        this.context = context;
        domains = DomainManager.getInstance(this.context);
    }

    @Override
    public final void run() {
        String returned = null;
        // i counts attempts, so each known domain is tried at most once; with 3 domains, the
        // fourth pass breaks out with returned still null.
        int i = 0;
        do {
            i++;
            if (i > domains.getDomainCount()) {
                break;
            }
            String returned1 = fetchConfig(domains.currentDomain + "/apk/xplayer.html");
            if (returned1 != null) {
                returned = returned1;
                // Persists the domain that answered so later runs start there; switchToNextDomain
                // below runs only after a failure.
                domains.saveAvailableUrl();
                break;
            }
            domains.switchToNextDomain();
        } while (true);

        if (returned != null) {
            AppConfig cfg = null;
            try {
                // A parse failure leaves cfg null, so nothing below is applied.
                cfg = XApplication.gson.fromJson(returned, AppConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cfg != null) {
                AppPreferences settings = XApplication.getInstance().settings;
                settings.putBoolean2("analytics", Boolean.valueOf(cfg.isAnalytic()));
                if (cfg.getOpensubtitles() != null) {
                    AppConfig.OpenSubtitles subtitle = cfg.getOpensubtitles();
                    SubtitlePrefs subtitle_prefs = new SubtitlePrefs(context);
                    // Each subtitle field is written only when present, so a config that omits one
                    // keeps the previously stored value.
                    if (subtitle.getUrl() != null) {
                        String url = subtitle.getUrl();
                        subtitle_prefs.prefs.edit().putString("pref.opensubtitles_url", url).apply();
                    }
                    if (subtitle.getUser() != null) {
                        String user = subtitle.getUser();
                        subtitle_prefs.prefs.edit().putString("pref.opensubtitles_user", user).apply();
                    }
                    if (subtitle.getPasswd() != null) {
                        String passwd = subtitle.getPasswd();
                        subtitle_prefs.prefs.edit().putString("pref.opensubtitles_passwd", passwd).apply();
                    }
                    if (subtitle.getUserAgent() != null) {
                        String useragent = subtitle.getUserAgent();
                        subtitle_prefs.prefs.edit().putString("pref.opensubtitles_useragent", useragent).apply();
                    }
                }
                // Acts only when the pending flag changes; an unchanged value posts no event.
                // Turning the flag on also reinitialises the search page with both arguments true.
                if (settings.isCheckPending() != cfg.isPending()) {
                    settings.setCheckPending(cfg.isPending());
                    EventBus.getDefault().postSticky(new FlagHolder(cfg.isPending()));
                    if (cfg.isPending()) {
                        XApplication.getInstance().initSearchPage(true, true);
                    }
                }
                if (cfg.getDomainUrls() != null) {
                    domains.saveDomainUrls(cfg.getDomainUrls());
                }
                if (cfg.getUpdate() != null) {
                    EventBus.getDefault().postSticky(new UpdateResultHolder(cfg.getUpdate()));
                }
                if (cfg.getSearchPage() != null) {
                    SearchPageLoader loader = new SearchPageLoader(context, cfg.getSearchPage());
                    // check version
                    AppPreferences pagePrefs = AppPreferences.getInstance(loader.context);
                    int tabSearchVersion = pagePrefs.getTabSearchVersion();
                    // Downloads or switches only when not pending and the stored version is lower
                    // than the offered one, e.g. stored 2 and offered 3.
                    if (!pagePrefs.isCheckPending() && tabSearchVersion < loader.searchPage.getVersion()) {
                        // download tab_search archive
                        if (!TextUtils.isEmpty(loader.searchPage.getDownloadUrl())) {
                            // Each step passes null along on failure: downloadArchive and
                            // unzipSearchPage return null, findIndexHtml then returns null, and
                            // nothing is stored.
                            String indexPath = SearchPageLoader.findIndexHtml(
                                    loader.unzipSearchPage(loader.downloadArchive(loader.searchPage.getDownloadUrl())));
                            if (indexPath != null) {
                                String pageUrl = "file://" + indexPath;
                                pagePrefs.putString2("tab_search_url", pageUrl);
                                pagePrefs.putInt2("tab_search_version", loader.searchPage.getVersion());
                                // accept new tab search page
                                EventBus.getDefault().postSticky(new TextHolder(pageUrl));
                            }
                        } else if (!TextUtils.isEmpty(loader.searchPage.getUrl())) {
                            pagePrefs.putString2("tab_search_url", loader.searchPage.getUrl());
                            pagePrefs.putInt2("tab_search_version", loader.searchPage.getVersion());
                            // accept new tab search page
                            EventBus.getDefault().postSticky(new TextHolder(loader.searchPage.getUrl()));
                        }
                        // Checked after either branch, so if no version was stored and the stored
                        // version is still below -1, the default page is reinitialised.
                        if (pagePrefs.getTabSearchVersion() < -1) {
                            XApplication.getInstance().initSearchPage(false, true);
                        }
                    }
                } else if (!cfg.isPending() && settings.getTabSearchVersion() < -1) {
					XApplication.getInstance().initSearchPage(false, true);
				}
            }
        }
    }

    /**
     * Returns the whole response body, an empty string for an empty body, or null when building
     * the URL, connecting or reading throws; run treats null as a failed domain.
     */
    private static String fetchConfig(final String url) {
        String returned = null;
        BufferedInputStream in = null;
        HttpURLConnection httpc = null;
        try {
            UrlBuilder urlBuilder = new UrlBuilder(url);
            // The request carries the app version and the currently stored search-page version as
            // query parameters.
            urlBuilder.addParam("version", AppInfo.version);
            urlBuilder.addParam("searchpage", String.valueOf(XApplication.getInstance().settings.getTabSearchVersion()));
            URL obj = new URL(urlBuilder.build());

            httpc = (HttpURLConnection) obj.openConnection();

            in = new BufferedInputStream(httpc.getInputStream());
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream as one token.
            Scanner s = new Scanner(in).useDelimiter("\\A");
            returned = s.hasNext() ? s.next() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return returned;
        } finally {
            // Runs on both the normal and the exception path, so the connection is released either
            // way.
            if (httpc != null) {
                httpc.disconnect();
            }
        }
        return returned;
    }
}
