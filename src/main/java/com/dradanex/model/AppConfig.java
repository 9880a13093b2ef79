/*
 * Application configuration with getters and setters generated by Lombok: domain URLs, update
 * info, a versioned search page and subtitle service login details.
 */
package com.dradanex.model;

import com.dradanex.upgrade.UpdateResult;

import lombok.Data;

@Data
public class AppConfig {

    private String[] domainUrls;

    private UpdateResult update;
    private SearchPage searchPage;

    /**
     * Both flags start as true, so they stay true unless a source explicitly sets them false.
     */
    private boolean pending = true;
    private boolean analytic = true;

    private OpenSubtitles opensubtitles;

    @Data
    public static class SearchPage {
        private int version;
        private String downloadUrl;
        private String url;
    }

    @Data
    public static class OpenSubtitles {
        private String url;
        private String user;
        private String passwd;
        private String userAgent;
    }
}
