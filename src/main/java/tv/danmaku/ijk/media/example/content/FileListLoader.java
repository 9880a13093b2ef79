/*
 * Background loader that turns one folder into a MatrixCursor. forceLoad on every start rereads
 * the disk, with no cached result. A ".." row always comes first. The listing is then sorted so
 * that folders come before files, and each entry becomes a row with its absolute path and 0/1
 * flags for is_dir and is_subtitle.
 */
package tv.danmaku.ijk.media.example.content;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Lists one folder as a cursor of _id, file_name, file_path, is_dir, is_subtitle: first ".." (the
 * parent), then the folders, then the files, each by name.
 */
public final class FileListLoader extends AsyncTaskLoader<Cursor> {

    private static final String[] COLUMNS = {"_id", "file_name", "file_path", "is_dir", "is_subtitle"};

    /**
     * Matching ignores case and covers only these five extensions. For example, "Movie.SRT"
     * matches, while ".ssa" and ".xml" files are not flagged.
     */
    private static final Pattern SUBTITLE_PATTERN = Pattern.compile("(?i).*\\.(srt|ass|scc|stl|ttml)$");

    private final String path;

    public FileListLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File dir = new File(path);
        int id = 0;
        // The ".." row always has id 0 and is_dir 1. It is added even at the filesystem root and
        // even when the listing fails.
        cursor.addRow(new Object[]{id++, "..", new File(dir, "..").getAbsolutePath(), 1, 0});
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory. The cursor then holds
        // only the ".." row.
        if (files == null) return cursor;
        Arrays.sort(files, new FolderFirstComparator());
        for (File file : files) {
            // Hidden entries are skipped before id++ runs, so ids stay consecutive over the rows
            // actually added.
            if (file.isHidden()) continue;
            boolean subtitle = !file.isDirectory() && SUBTITLE_PATTERN.matcher(file.getName()).matches();
            cursor.addRow(new Object[]{id++, file.getName(), file.getAbsolutePath(), file.isDirectory() ? 1 : 0, subtitle ? 1 : 0});
        }
        return cursor;
    }

    static final class FolderFirstComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            // Folders always sort before files. Within each group the order is by name ignoring
            // case, so "a.mp4" comes before "B.mp4".
            if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }
}
