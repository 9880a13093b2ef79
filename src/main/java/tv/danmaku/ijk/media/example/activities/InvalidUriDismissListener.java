/*
 * Click handler that finishes the VideoActivity it holds whichever button was pressed, because it
 * ignores which.
 */
package tv.danmaku.ijk.media.example.activities;

import android.content.DialogInterface;

/**
 * Closes the player once the invalid-uri message is acknowledged.
 */
final class InvalidUriDismissListener implements DialogInterface.OnClickListener {

    final VideoActivity activity;

    InvalidUriDismissListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
