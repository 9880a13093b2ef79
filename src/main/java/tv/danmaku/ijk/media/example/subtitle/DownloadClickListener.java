/*
 * Handles the download button of the subtitle list dialog by passing the last tapped row to the
 * host's listener.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final SubtitleListDialog owner;

    DownloadClickListener(SubtitleListDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Does nothing if no row was tapped or the host does not implement the listener.
        if (this.owner.listener != null && this.owner.selectedSubtitle != null) {
            this.owner.listener.onSubtitleSelected(this.owner.selectedSubtitle);
        }
    }
}
