/*
 * Dialog click handler that ignores which button was pressed and starts the system screen for
 * ACTION_MANAGE_WRITE_SETTINGS.
 */
package tv.danmaku.ijk.media.example.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page where the user lets the app change settings (screen brightness).
 */
final class SettingsPermissionListener implements DialogInterface.OnClickListener {

    final VideoActivity activity;

    SettingsPermissionListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // Setting a "package:" uri with the app's own package name opens the toggle for this app
        // directly, rather than the list of all apps.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
