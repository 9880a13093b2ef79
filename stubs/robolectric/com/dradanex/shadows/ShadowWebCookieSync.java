package com.dradanex.shadows;

import android.webkit.CookieSyncManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieSyncManager;

/**
 * Stands in for what a device's WebView does for CookieSyncManager: once a WebView exists,
 * CookieSyncManager.getInstance() answers without an earlier createInstance() (the search tab
 * syncs its cookies this way when it is destroyed). Robolectric's WebView doesn't allow it, so
 * getInstance() here creates the instance as createInstance() would.
 */
@Implements(CookieSyncManager.class)
public class ShadowWebCookieSync extends ShadowCookieSyncManager {

    @Implementation
    protected static CookieSyncManager getInstance() {
        return createInstance(RuntimeEnvironment.getApplication());
    }
}
