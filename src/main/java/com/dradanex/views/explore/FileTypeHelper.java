/*
 * Reduces a file to a lowercase extension with getExtension, then tests that extension against
 * fixed patterns to pick an icon resource or to answer media and torrent questions. Directories
 * get the pseudo-extension "dir", and only getFileIcon checks for it. Every member is static and
 * keeps no state, so the methods can be called from any caller in any order.
 */
package com.dradanex.views.explore;

import com.dradanex.R;
import com.dradanex.model.IFile;

import java.util.regex.Pattern;

public final class FileTypeHelper {
    /**
     * Each pattern is anchored with ^ and $ and made case-insensitive by the inline (?i) flag, so
     * it must match the whole extension: "MKV" matches VIDEO_EXT but "mkv2" does not.
     */
    private static final Pattern ARCHIVE_EXT = Pattern.compile("^(?i)(zip|rar|tar|tgz|gz|bz2)$");
    private static final Pattern DOC_EXT = Pattern.compile("^(?i)(doc|docx|rtf|odt)$");
    private static final Pattern SHEET_EXT = Pattern.compile("^(?i)(xls|xlsx|ods)$");
    private static final Pattern IMAGE_EXT = Pattern.compile("^(?i)(jpg|jpeg|bmp|png)$");
    private static final Pattern WEB_EXT = Pattern.compile("^(?i)(html|xhtml|xml|css|tex)$");

    private static final Pattern VIDEO_EXT = Pattern.compile("^(?i)(mp4|mkv|avi|3gp|rm|rmvb|wmv|wm|flv|f4v|asf|m1v|m2v|mpe|mpg|mpv|divx|dv|m2p|m2t|m2ts|m4v|moov|mov|mka|mpeg1|mpeg2|mpeg4|mxf|mt2|mts|oga|tp|ts|video|vod|webm|xv|swf|h264)$");
    private static final Pattern AUDIO_EXT = Pattern.compile("^(?i)(mp3|wma|wav|aac|ogg|m4a|flac)$");

    private static final Pattern SLIDE_EXT = Pattern.compile("^(?i)(ppt|pptx|pps|ppsx|odp)$");
    private static final Pattern SCRIPT_EXT = Pattern.compile("^(?i)(php|js|sql|sh|py)$");
    private static final Pattern TEXT_EXT = Pattern.compile("^(?i)(txt|log|cfg|ini|rc|prop|csv|conf)$");

    private static final Pattern TORRENT_EXT = Pattern.compile("^(?i)(torrent)$");
    private static final Pattern SUBTITLE_EXT = Pattern.compile("^(?i)(ass|scc|srt|stl|ttml)$");

    /**
     * The checks run in order (directory, video, torrent, subtitle) and the first match wins.
     * Anything else falls back to the generic file icon, including an empty extension. Torrent and
     * subtitle icons come from mipmap resources, the others from drawables.
     */
    public static int getFileIcon(IFile file) {
        String ext = getExtension(file);
        if (ext.equals("dir")) {
            return R.drawable.ic_type_folder;
        } else if (VIDEO_EXT.matcher(ext).matches()) {
            return R.drawable.ic_type_movie;
        } else if (TORRENT_EXT.matcher(ext).matches()) {
            return R.mipmap.ic_type_bt;
        } else if (SUBTITLE_EXT.matcher(ext).matches()) {
            return R.mipmap.ic_type_subtitle;
        }
        return R.drawable.ic_type_file;
    }

    // Directories report "dir"; a file literally ending in ".dir" gets no extension
    public static String getExtension(IFile file) {
        String ext;
        if (file.isDirectory()) {
            ext = "dir";
        } else {
            String filename = file.getName();
            // The extension is the text after the last dot, lowercased: "Movie.Final.MKV" gives
            // "mkv", "README" gives "", and "archive." gives "".
            ext = filename.lastIndexOf(".") == -1 ? "" : filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
            // Without this reset, a regular file named "x.dir" would be indistinguishable from a
            // directory and would get the folder icon.
            if (ext.equals("dir")) {
                ext = "";
            }
        }

        return ext;
    }

    /**
     * True when the extension is in the video or the audio set, so a directory ("dir") or a file
     * with no extension is never media.
     */
    public static boolean isMediaFile(IFile file) {
        String ext = getExtension(file);
        return VIDEO_EXT.matcher(ext).matches() || AUDIO_EXT.matcher(ext).matches();
    }

    public static boolean isTorrentFile(IFile file) {
        String ext = getExtension(file);
        return TORRENT_EXT.matcher(ext).matches();
    }
}
