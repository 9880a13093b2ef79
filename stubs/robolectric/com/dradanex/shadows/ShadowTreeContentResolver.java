package com.dradanex.shadows;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the part of Android's content service that Robolectric's ContentResolver leaves
 * out: a change notified on a URI also reaches the observers registered on the URIs below it
 * (Android's ContentService walks the whole subtree under the notified URI). The app's task
 * screens watch one task row (content://.../task_info/7) while the provider notifies the table
 * URI on each update. Everything else is Robolectric's own ShadowContentResolver.
 */
@Implements(ContentResolver.class)
public class ShadowTreeContentResolver extends ShadowContentResolver {

    /** Each registered observer with the URI it watches. */
    private static final Map<ContentObserver, Uri> watched = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        super.registerContentObserver(uri, notifyForDescendants, observer);
        watched.put(observer, uri);
    }

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer,
                                           int userHandle) {
        super.registerContentObserver(uri, notifyForDescendants, observer, userHandle);
        // Android sends a change only to observers of the matching user, but the subtree dispatch
        // below ignores this user handle.
        watched.put(observer, uri);
    }

    @Implementation
    @Override
    protected void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        watched.remove(observer);
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (Map.Entry<ContentObserver, Uri> entry : watched.entrySet()) {
            Uri below = entry.getValue();
            // The observer passed to notifyChange is always skipped here, while Android still
            // delivers to it when its deliverSelfNotifications() returns true.
            if (entry.getKey() != observer
                    && String.valueOf(uri.getScheme()).equals(below.getScheme())
                    && String.valueOf(uri.getAuthority()).equals(below.getAuthority())
                    && below.getPath() != null && below.getPath().startsWith(path + "/")) {
                entry.getKey().dispatchChange(false, uri);
            }
        }
    }

    @Resetter
    public static void reset() {
        watched.clear();
        ShadowContentResolver.reset();
    }
}
