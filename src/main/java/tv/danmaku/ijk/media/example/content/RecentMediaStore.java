/*
 * Reads and writes one SQLite table of recent media keyed by url. Every method opens its own
 * DatabaseHelper and database and closes it before returning. All reads go through query, which
 * returns one column of the url's row as text, or null when there is no row. All field writes go
 * through update, which calls save first so that the row exists before it is changed.
 */
package tv.danmaku.ijk.media.example.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Recently played media, one row per url: display name, last access time, last playback position
 * (ms), the subtitle file chosen for it and whether its subtitles are translated.
 */
public final class RecentMediaStore {

    public Context context;

    public RecentMediaStore(Context context) {
        // Keeping the application context means the store does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The last path segment of the url, e.g. "movie.mp4" for "file:///sdcard/movie.mp4".
     */
    public static String getNameFromUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A url with no path segment falls back to the whole url string as its name.
        return name == null ? url : name;
    }

    /**
     * Last playback position in ms, 0 when the url has none.
     */
    public final int getLastPosition(String url) {
        String value = query(url, "last_position");
        // A url with no row gives null and so 0. Rows created by save get 0 from the column
        // default.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public final void clearLastPosition(String url) {
        ContentValues values = new ContentValues();
        // The position is reset to 0 instead of deleting the row, so the subtitle path and the
        // translate flag survive.
        values.put("last_position", 0);
        update(url, values);
    }

    public final String getSubtitlePath(String url) {
        return query(url, "subtitle_path");
    }

    public final void saveSubtitlePath(String url, String path) {
        ContentValues values = new ContentValues();
        values.put("subtitle_path", path);
        update(url, values);
    }

    public final boolean isTranslateEnabled(String url) {
        // The integer column reads back as the text "1" or "0". A missing row gives null, so this
        // returns false.
        return "1".equals(query(url, "translate"));
    }

    public final void setTranslateEnabled(String url, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("translate", enabled ? 1 : 0);
        update(url, values);
    }

    /**
     * Adds a row for the url unless one exists.
     */
    public final void save(String url) {
        // url is NOT NULL, so a non-null result means a row exists.
        if (query(url, "url") != null) return;
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("name", getNameFromUrl(url));
        // last_access is written only here, when the row is created; later updates leave it
        // unchanged.
        values.put("last_access", System.currentTimeMillis());
        SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
        database.insert("RecentMedia", null, values);
        database.close();
    }

    /**
     * Forgets the url: position, subtitle and translate flag.
     */
    public final void delete(String url) {
        SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
        database.delete("RecentMedia", "url=?", new String[]{url});
        database.close();
    }

    private String query(String url, String column) {
        SQLiteDatabase database = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = database.query("RecentMedia", new String[]{column}, "url=?", new String[]{url}, null, null, null);
        try {
            // url is UNIQUE, so at most one row matches. The result is computed before the finally
            // block closes the cursor and the database.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            database.close();
        }
    }

    /**
     * Updates the url's row, adding it first when it is missing.
     */
    private void update(String url, ContentValues values) {
        // save opens and closes its own database before this method opens another, so the two
        // never overlap.
        save(url);
        SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
        database.update("RecentMedia", values, "url=?", new String[]{url});
        database.close();
    }

    public static final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // The schema is at version 1, and onUpgrade does nothing.
            super(context, "recent_media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE constraint on url backs the one-row-per-url rule. Both last_position and
            // translate start at 0 for new rows.
            db.execSQL("CREATE TABLE RecentMedia (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE NOT NULL,"
                    + " name TEXT, last_access INTEGER, last_position INTEGER DEFAULT 0, subtitle_path TEXT,"
                    + " translate INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
