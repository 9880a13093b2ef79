/*
 * Keeps a list of server base URLs and the one currently in use, both persisted as JSON files
 * through ObjectStore. On creation it loads the saved list, seeding it with the built-in default
 * when none is stored, and resumes from the last URL stored by saveAvailableUrl.
 * switchToNextDomain steps through the list in order, and saveDomainUrls replaces it.
 */
package com.dradanex.util;

import android.content.Context;


public final class DomainManager {
    public final static String[] DEFAULT_DOMAIN_URLS = {"http://stat.vendor.example"};
    private static DomainManager instance;
    private Context context;
    public String currentDomain;
    private String[] domainUrls;
    private int tryCount = 0;

    private DomainManager(Context context) {
        this.context = context;
        domainUrls = ObjectStore.readJsonFile(context, "save.domain_urls", String[].class);
        if (domainUrls == null || domainUrls.length == 0) {
            //p 尝试用内置的默认域名
            saveDomainUrls(DEFAULT_DOMAIN_URLS);
        }
        // A previously saved working URL takes priority over the list order, even when it is no
        // longer in the list.
        String previousDomain = ObjectStore.readJsonFile(context, "save.available_url", String.class);
        if (previousDomain == null) {
            if (domainUrls.length > 0) {
                currentDomain = domainUrls[0];
            } else {
                currentDomain = "";
            }
        } else {
            currentDomain = previousDomain;
        }
    }

    public static DomainManager getInstance(Context context) {
        if (instance == null) {
            instance = new DomainManager(context);
        }
        return instance;
    }

    public synchronized int getDomainCount() {
        // One more than the list size, counting the default URL that switchToNextDomain falls back
        // to.
        return domainUrls.length + 1;
    }

    //p 保存此时能连通的地址
    public synchronized void saveAvailableUrl() {
        ObjectStore.writeFile(context, "save.available_url", currentDomain);
    }

    //p 切换到下一个地址，当前地址不在列表中或已是最后一个时用默认地址
    //p 有地址列表时返回true
    public synchronized boolean switchToNextDomain() {
        if (domainUrls.length > 0) {
            tryCount++;
            if (tryCount > domainUrls.length - 1) {
                tryCount = 0;
            }
            // Starts past the end, so a current URL not found in the list leads to the default.
            int index = domainUrls.length;
            String lastUrl = currentDomain;
            for (int i = 0; i < domainUrls.length; i++) {
                if (lastUrl.equals(domainUrls[i])) {
                    index = i;
                    index++;
                    break;
                }
            }
            // With list [a, b]: current a moves to b; current b gives index 2, outside the list,
            // so the default URL is used.
            if (index < domainUrls.length) {
                currentDomain = domainUrls[index];
            } else {
                currentDomain = DEFAULT_DOMAIN_URLS[0];
            }
            return true;
        }
        return false;
    }

    //p 保存更新
    public synchronized void saveDomainUrls(String[] domainUrls) {
        // A null or empty list is ignored, so the stored list is never cleared this way.
        if (domainUrls == null || domainUrls.length == 0) {
            return;
        }
        this.domainUrls = domainUrls;
        ObjectStore.writeFile(context, "save.domain_urls", this.domainUrls);
    }
}
