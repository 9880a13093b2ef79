/*
 * Stores the tapped row of the single-choice list as the pending choice; the subtitle is delivered
 * only when the download button is pressed.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.content.DialogInterface;

final class SubtitleItemClickListener implements DialogInterface.OnClickListener {
    final SubtitleListDialog owner;

    SubtitleItemClickListener(SubtitleListDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.selectedSubtitle = this.owner.subtitles.get(which);
    }
}
