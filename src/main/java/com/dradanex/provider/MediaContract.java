/*
 * Exposes the content URI that clients use to reach the medias table through MediaProvider's
 * authority.
 */
package com.dradanex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MediaContract {

    public static final class Medias implements BaseColumns
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + MediaDb.PROVIDER_NAME + "/medias");
    }
    
}
