/*
 * Handles a broadcast carrying DownloadManager.EXTRA_DOWNLOAD_ID. If that id equals the
 * KEY_APK_DOWNLOAD_ID recorded when NewVersionActivity enqueued the APK, and the download
 * succeeded with a local URI, it opens the package installer on that file. A toast is shown if no
 * app handles the install intent.
 */
package com.dradanex.upgrade;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.dradanex.R;

public class UpdateCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // The defaults differ (-1 for a missing extra, 0 for a missing preference), so an intent
        // without an id never matches when nothing has been stored.
        final long pDownloadId = UpdatePreferences.getInstance(context.getApplicationContext()).getLong2(UpdatePreferences.KEY_APK_DOWNLOAD_ID, 0l);
        if (pDownloadId == downloadId) {
            long completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(completedDownloadId);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cur = dm.query(query);
            // Only a successful download is installed; a failed one or a row that no longer exists
            // does nothing.
            if (cur.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cur.getInt(cur.getColumnIndex((DownloadManager.COLUMN_STATUS)))) {
                String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (uriString != null) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(Uri.parse(uriString),
                            "application/vnd.android.package-archive");
                    // NEW_TASK is required because a receiver's context is not an activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(installIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.str_activity_not_found_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
