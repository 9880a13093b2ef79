/*
 * Video listener that restarts subtitle translation after a subtitle loads. It checks three
 * conditions in order: a video uri exists, the player setting for automatic translation is on, and
 * the recent media store has the translate flag set for this uri.
 */
package tv.danmaku.ijk.media.example.activities;

import tv.danmaku.ijk.media.example.subtitleformat.SubtitleTrackSet;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * When a subtitle is loaded for a video whose subtitles were translated before, and automatic
 * translation is on, translation starts again and the menu item shows as checked.
 */
final class VideoViewListener implements IjkVideoView.VideoListener {

    final VideoActivity activity;

    VideoViewListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubtitleLoaded(String path, SubtitleTrackSet subtitles) {
        // The null check must come first because videoUri.toString() is used as the store key on
        // the next line.
        if (activity.videoUri == null || !activity.playerSettings.isAutoTranslateSubtitle()) return;
        if (!activity.recentMediaStore.isTranslateEnabled(activity.videoUri.toString())) return;
        // The menu item is checked only when markTranslateChecked returns true and the menu
        // already exists. Translation starts on the next line in either case.
        if (VideoActivity.markTranslateChecked(activity) && activity.translateMenuItem != null) {
            activity.translateMenuItem.setChecked(true);
        }
        activity.translateSubtitles(path, subtitles);
    }
}
