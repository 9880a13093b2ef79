/*
 * Closes the add menu and opens SelectFileActivity with the extension list {"torrent"} and a
 * localized title. The chosen result comes back to MainActivity under request code 101.
 */
package com.dradanex.views.home;

import android.content.Intent;
import android.view.View;

import com.dradanex.R;
import com.dradanex.views.explore.SelectFileActivity;

final class SelectTorrentClickListener implements View.OnClickListener {
    final MainActivity activity;

    SelectTorrentClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.addMenu.close(true);
        Intent intent = new Intent(activity, SelectFileActivity.class);
        intent.putExtra("extra.filter_extensions", new String[]{"torrent"});
        intent.putExtra("extra.title", activity.getString(R.string.select_torrent_file));
        activity.startActivityForResult(intent, 101);
    }
}
