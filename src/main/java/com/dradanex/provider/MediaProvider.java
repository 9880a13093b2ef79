/*
 * Stores scanned media files in one SQLite table, exposes it as a content provider, and offers
 * static helpers so callers need not build queries themselves. The helpers go through the
 * ContentResolver with MediaContract.Medias.CONTENT_URI, which the UriMatcher maps to code 1 for
 * the whole table, while a trailing numeric ID gives code 2 for one row. Files are first recorded
 * by bulkInsertFiles with path, size and hidden flag. updateMediaInfo later fills duration, pixel
 * size and thumbnail for the same path. Inserts are keyed by path, so inserting a path already
 * stored updates that row, and the projection map and matcher they share are built once in static
 * blocks.
 */
package com.dradanex.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaProvider extends ContentProvider {

    /**
     * Maps each column name to itself. With it set on the query builder, a null projection selects
     * every listed column, and requesting a column that is not listed makes the query fail.
     */
    private static HashMap<String, String> projectionMap = new HashMap<String, String>();
    /**
     * Used by query, getType, insert, delete and update, and filled in the static block below.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Created in onCreate, so the data methods depend on onCreate having run first.
     */
    private DatabaseHelper dbHelper;
    
    public MediaProvider() {
        super();
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database file is opened, and created if needed, on the
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri))
        {
            case 1:
                qb.setTables(MediaDb.TABLE_MEDIAS);
                qb.setProjectionMap(projectionMap);
                break;
            // For medias/<id>, segment 0 is "medias" and segment 1 is the numeric ID. For example,
            // medias/7 adds _id=7, which the builder ANDs with any selection the caller passed.
            case 2:
                qb.setTables(MediaDb.TABLE_MEDIAS);
                qb.setProjectionMap(projectionMap);
                String whereClause = BaseColumns._ID + "="
                        + uri.getPathSegments().get(1);
                qb.appendWhere(whereClause);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Callers that pass no order get rows with the highest _id first.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = BaseColumns._ID + " DESC";
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor for the request URI, so a notifyChange from insert, delete or
        // update on that URI or one below it marks the cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the directory MIME type for the whole table and the item type for a single row,
        // using the constants in MediaDb.
        switch (uriMatcher.match(uri)) {
            case 1:
                return MediaDb.CONTENT_TYPE;
            case 2:
                return MediaDb.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Only the whole-table URI is handled here; medias/<id> and unknown URIs fall through to
        // the exception at the end.
        switch (uriMatcher.match(uri)) {
            case 1: {
                // A row that already exists for this path is updated instead of inserted
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = null;
                try {
                    // Looks for a row with the same path. Path is the table's primary key, so at
                    // most one row can match.
                    cursor = db.query(MediaDb.TABLE_MEDIAS, null,
                            MediaDb.PATH + "=?", new String[] {
                                (String) values.get(MediaDb.PATH)
                            }, null, null, null);
                    if (cursor == null || cursor.getCount() <= 0) {
                        // Passing _id as the null column hack lets SQLite insert a row even when
                        // values is empty.
                        long rowID = db.insert(MediaDb.TABLE_MEDIAS, BaseColumns._ID, values
                                );
                        // SQLite's insert returns -1 on failure, so only a positive row ID is
                        // reported, as medias/<rowID>, and observers of that URI and the URIs
                        // above it are told.
                        if (rowID > 0) {
                            Uri _uri = ContentUris.withAppendedId(
                                    MediaContract.Medias.CONTENT_URI, rowID);
                            getContext().getContentResolver().notifyChange(_uri, null);
                            return _uri;
                        }
                        throw new SQLiteException("Failed to insert row into " + uri);
                    } else {
                        // Only the columns present in values change. A rescan from bulkInsertFiles
                        // sends no thumbnail or duration, so the stored ones are kept. The
                        // caller's own URI is returned unchanged.
                        db.update(MediaDb.TABLE_MEDIAS, values, MediaDb.PATH + "=?", 
                                new String[] {
                                    (String) values.get(MediaDb.PATH)
                                });
                        return uri;
                    }
                } finally {
                    // Closes the lookup cursor on every exit, including both returns and the
                    // thrown exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
                
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row in the table.
                count = db.delete(MediaDb.TABLE_MEDIAS, selection, selectionArgs);
                break;
            case 2:
                // The ID from medias/<id> is combined with the caller's selection. For example,
                // medias/3 with "path=?" becomes _id=3 AND (path=?).
                String id = uri.getPathSegments().get(1);
                String segment = BaseColumns._ID + "=" + id;
                if (!TextUtils.isEmpty(selection)) {
                    segment = segment + " AND (" + selection + ")";
                }
                count = db.delete(MediaDb.TABLE_MEDIAS, segment, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when the count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // As with delete, a null selection applies the values to every row.
                count = db.update(MediaDb.TABLE_MEDIAS, values, selection, selectionArgs);
                break;
            case 2:
                // Built the same way as in delete: the ID from the URI, then the caller's
                // selection in parentheses.
                String id = uri.getPathSegments().get(1);
                String whereClause = BaseColumns._ID + "=" + id;
                if (!TextUtils.isEmpty(selection)) {
                    whereClause = whereClause + " AND (" + selection + ")";
                }
                count = db.update(MediaDb.TABLE_MEDIAS, values, whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;    
    }

    /**
     * Returns true when the file or any ancestor is hidden. On Unix-like systems File.isHidden
     * means the name starts with a dot, so /sdcard/.cache/a.mp4 is true because of its parent.
     */
    private static boolean isInHiddenDirectory(File file) {
        if (file.isHidden()) return true;
        
        File dir = file.getParentFile();
        // The loop ends at the root, whose parent is null.
        while (dir != null) {
            if (dir.isHidden()) return true;
            dir = dir.getParentFile();
        }
        
        return false;
    }

    /**
     * Builds one row per file, in list order, and sends them all in a single bulkInsert. The
     * default ContentProvider.bulkInsert calls insert for each row, so a path already stored is
     * updated rather than duplicated.
     */
    public static void bulkInsertFiles(Context context, List<File> files) {
        ContentResolver resolver = context.getContentResolver();
        
        ContentValues[] mediaValues = new ContentValues[files.size()];
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            ContentValues values = new ContentValues();
            values.put(MediaDb.PATH, file.getAbsolutePath());
            values.put(MediaDb.PARENT, file.getParent());
            values.put(MediaDb.NAME, file.getName());
            // Every scanned file is stored with type 1. Duration, width, height and thumbnail stay
            // unset until updateMediaInfo runs for that path.
            values.put(MediaDb.TYPE, 1);
            // The file's last-modified time, in milliseconds, is what gets stored as the creation
            // time.
            values.put(MediaDb.CREATE_TIME, file.lastModified());
            values.put(MediaDb.LENGTH, file.length());
            // Stored as YES (1) or NO (0), which getMedias reads back as hidden > 0.
            values.put(MediaDb.HIDDEN, isInHiddenDirectory(file) ? MediaDb.YES : MediaDb.NO);
            mediaValues[i] = values;
        }
        
        resolver.bulkInsert(MediaContract.Medias.CONTENT_URI, mediaValues);
    }
    
    /**
     * Returns the thumbnail stored for one media path, or null when the cursor is null, no row
     * matches, or no thumbnail has been stored yet.
     */
    public static String getThumbnail(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        String thumbnail = null;
        Cursor cursor = null;
        
        try {
            // The projection asks only for the thumbnail column, which projectionMap allows.
            cursor = resolver.query(MediaContract.Medias.CONTENT_URI, 
                    new String[] {MediaDb.THUMBNAIL}, 
                    MediaDb.PATH + "=?", 
                    new String[] {
                        path
                    }, 
                    null);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaDb.THUMBNAIL));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return null;
    }
    
    /**
     * Returns every stored path in the query's default order, highest _id first. An empty table or
     * a null cursor gives an empty list, not null.
     */
    public static List<String> getPaths(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<String> paths = new ArrayList<String>();
        
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaContract.Medias.CONTENT_URI, 
                    new String[] {
                        MediaDb.PATH
                    }, 
                    null, 
                    null, 
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    paths.add(cursor.getString(cursor.getColumnIndex(MediaDb.PATH)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return paths;
    }
    
    /**
     * The null projection selects every column in projectionMap, so each getColumnIndex below
     * finds its column. The _id and type columns are read but not copied into Media.
     */
    public static List<Media> getMedias(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<Media> medias = new ArrayList<Media>();
        
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaContract.Medias.CONTENT_URI, 
                    null,
                    null, 
                    null, 
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    Media media = new Media();
                    media.path = cursor.getString(cursor.getColumnIndex(MediaDb.PATH));
                    media.parent = cursor.getString(cursor.getColumnIndex(MediaDb.PARENT));
                    media.name = cursor.getString(cursor.getColumnIndex(MediaDb.NAME));
                    media.createTime = cursor.getLong(cursor.getColumnIndex(MediaDb.CREATE_TIME));
                    media.length = cursor.getLong(cursor.getColumnIndex(MediaDb.LENGTH));
                    // bulkInsertFiles writes 0 or 1 here, and any positive value reads as true.
                    media.hidden = cursor.getInt(cursor.getColumnIndex(MediaDb.HIDDEN)) > 0;
                    media.duration = cursor.getLong(cursor.getColumnIndex(MediaDb.DURATION));
                    media.width = cursor.getInt(cursor.getColumnIndex(MediaDb.WIDTH));
                    media.height = cursor.getInt(cursor.getColumnIndex(MediaDb.HEIGHT));
                    media.thumbnail = cursor.getString(cursor.getColumnIndex(MediaDb.THUMBNAIL));
                    medias.add(media);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return medias;
    }
    
    /**
     * Returns true when at least one row had this path. Because path is the primary key, the count
     * is 0 or 1.
     */
    public static boolean deleteByPath(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        int count = resolver.delete(MediaContract.Medias.CONTENT_URI, 
                MediaDb.PATH + "=?", 
                new String[] {
                    path
                });
        if (count <= 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Sets duration, width, height and thumbnail on the row with videoPath. If no row has that
     * path, nothing changes and the returned count of zero is ignored.
     */
    public static void updateMediaInfo(Context context, String videoPath, String thumbnailPath, long duration, int width, int height) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaDb.THUMBNAIL, thumbnailPath);
        values.put(MediaDb.DURATION, duration);
        values.put(MediaDb.WIDTH, width);
        values.put(MediaDb.HEIGHT, height);
        resolver.update(MediaContract.Medias.CONTENT_URI, values, 
                MediaDb.PATH + "=?", 
                new String[] {
                    videoPath
                });
    }
    
    static {
        // Identity mapping: each exposed column keeps its own name, and only these columns can be
        // requested through query.
        projectionMap.put(BaseColumns._ID, BaseColumns._ID);
        projectionMap.put(MediaDb.PATH, MediaDb.PATH);
        projectionMap.put(MediaDb.PARENT, MediaDb.PARENT);
        projectionMap.put(MediaDb.NAME, MediaDb.NAME);
        projectionMap.put(MediaDb.TYPE, MediaDb.TYPE);
        projectionMap.put(MediaDb.CREATE_TIME, MediaDb.CREATE_TIME);
        projectionMap.put(MediaDb.LENGTH, MediaDb.LENGTH);
        projectionMap.put(MediaDb.HIDDEN, MediaDb.HIDDEN);
        projectionMap.put(MediaDb.DURATION, MediaDb.DURATION);
        projectionMap.put(MediaDb.WIDTH, MediaDb.WIDTH);
        projectionMap.put(MediaDb.HEIGHT, MediaDb.HEIGHT);
        projectionMap.put(MediaDb.THUMBNAIL, MediaDb.THUMBNAIL);
    }

    static {
        // NO_MATCH makes match return -1 for any other URI, which the data methods reject. "#"
        // matches only a numeric segment, so the ID pasted into where clauses is digits.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(MediaDb.PROVIDER_NAME, "medias", 1);
        uriMatcher.addURI(MediaDb.PROVIDER_NAME, "medias/#", 2);
    }
    
    // for database CREATE and UPDATE
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes onUpgrade run on existing installs and drop every stored row.
         * A change to CREATE_DB_TABLE reaches existing databases only that way, because onCreate
         * runs only when the database does not exist yet.
         */
        private static final int DATABASE_VERSION = 4;

        DatabaseHelper(Context context) {
            super(context, MediaDb.DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL(MediaDb.CREATE_DB_TABLE);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration is attempted: the table is dropped and rebuilt empty from
            // CREATE_DB_TABLE.
            db.execSQL("DROP TABLE IF EXISTS " + MediaDb.TABLE_MEDIAS);
            onCreate(db);
        }
    }
}

/**
 * Table, column and MIME type constants shared by MediaProvider and its helpers. The class is
 * package-private, so only this package sees them.
 */
class MediaDb {

    public static final String PROVIDER_NAME = "com.dradanex.provider.MediaProvider";
    public static final String DATABASE_NAME = "medias.db";
    public static final String TABLE_MEDIAS = "medias";
    /**
     * Gives vnd.android.cursor.dir/medias; the item type below gives
     * vnd.android.cursor.item/medias.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + "medias";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "medias";
    
    public static final String PATH = "path";
    public static final String PARENT = "parent";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String CREATE_TIME = "create_time";
    public static final String LENGTH = "length";
    public static final String HIDDEN = "hidden";
    
    public static final String DURATION = "duration";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String THUMBNAIL = "thumbnail";

    /**
     * Integer values written to the hidden column.
     */
    public static final int NO = 0;
    public static final int YES = 1;

    /**
     * Path is the primary key, so a second plain insert of the same path would be rejected.
     * MediaProvider.insert updates the existing row instead.
     */
    public static final String CREATE_DB_TABLE = 
            "CREATE TABLE " + TABLE_MEDIAS +
            " (_id long,"
            + PATH + " text primary key,"
            + PARENT + " text,"
            + NAME + " text,"
            + TYPE + " int,"
            + CREATE_TIME + " long,"
            + LENGTH + " long,"
            + HIDDEN + " int,"
            + DURATION + " long,"
            + WIDTH + " int,"
            + HEIGHT + " int,"
            + THUMBNAIL + " text)";

}
