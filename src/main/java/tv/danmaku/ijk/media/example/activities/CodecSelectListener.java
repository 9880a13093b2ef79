/*
 * Dialog click handler for the codec choice. It compares the clicked index with the index checked
 * when the dialog was built, and calls VideoActivity.switchMediaCodec only when the two differ,
 * passing true for index 0.
 */
package tv.danmaku.ijk.media.example.activities;

import android.content.DialogInterface;

/**
 * Choice 0 is the media codec (hardware), 1 software. Choosing another than the checked one
 * reopens the video with it.
 */
final class CodecSelectListener implements DialogInterface.OnClickListener {

    final VideoActivity activity;

    final int checkedItem;

    CodecSelectListener(VideoActivity activity, int checkedItem) {
        this.activity = activity;
        this.checkedItem = checkedItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != checkedItem) {
            VideoActivity.switchMediaCodec(activity, which == 0);
        }
        // The dialog closes in both cases, including when the current choice is picked again.
        dialog.dismiss();
    }
}
