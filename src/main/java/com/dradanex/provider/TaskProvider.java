/*
 * Stores download tasks, their cooperating peers, a per-device peer history and per-task traffic
 * counters in a four-table SQLite database, and exposes them as an Android content provider. The
 * UriMatcher turns each path into a table code, and a numeric suffix selects one row by rowid.
 * query, update and delete switch on that code. insert treats each table as keyed by a natural key
 * and updates the existing row instead of adding a second one. Readers get cursors tied to the
 * request URI, and writes call notifyChange so observing cursors can refresh. The static helpers
 * convert TaskInfo, TaskTrafficStats and ShpManager peer objects to and from rows through the
 * ContentResolver with TaskContract content URIs, so each column name they use must match the
 * table definitions and projection maps.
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
import android.text.TextUtils;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.group.jni.ShpManager.CooperationType;
import com.dradanex.group.jni.ShpManager.TaskType;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TaskInfo.TaskStatus;
import com.dradanex.model.TaskTrafficStats;
import com.dradanex.util.ArrayStrings;
import com.dradanex.util.ObjectStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskProvider extends ContentProvider {

	/**
	 * Created in onCreate and shared by every query and write. It opens tasks.db lazily on the
	 * first getReadableDatabase or getWritableDatabase call, so a missing or outdated schema is
	 * built or rebuilt at that moment, not at provider start.
	 */
	private TaskDatabaseHelper dbHelper;
	
	/**
	 * Each projection map maps a column to itself, except task_info's _id, which is read from the
	 * row id. SQLiteQueryBuilder rejects any requested column
	 * missing from the map, so a new column must be added both here and in the matching CREATE
	 * TABLE.
	 */
	private static HashMap<String, String> taskInfoProjection;

	private static HashMap<String, String> taskPeerProjection;

	private static HashMap<String, String> historyPeerProjection;
	
	private static HashMap<String, String> trafficStatsProjection;

	// URI matcher
	private static final int TASK_INFOS = 1;

	private static final int TASK_INFO_ID = 2;

	private static final int TASK_PEERS = 3;

	private static final int TASK_PEER_ID = 4;

	private static final int HISTORY_PEERS = 5;

	private static final int HISTORY_PEER_ID = 6;
	
	private static final int TRAFFIC_STATS = 7;

	private static final int TRAFFIC_STATUS_ID = 8;

	/**
	 * Resolves URIs under the fixed authority to the codes above. A # segment matches digits only,
	 * so the id the item cases splice into rowid=... is always numeric. Anything else yields
	 * NO_MATCH and reaches the default branches, which throw IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;

	static {
		// Task information
		taskInfoProjection = new HashMap<String, String>();
		// task_info has no INTEGER PRIMARY KEY, so its declared _id column is an ordinary column
		// that the static helpers never write. Mapping _id to the rowid gives callers such as
		// getTaskId a real, unique id.
		taskInfoProjection.put("_id", "rowid AS _id");
		taskInfoProjection.put("task_hash", "task_hash");
		taskInfoProjection.put("url", "url");
		taskInfoProjection.put("http_headers", "http_headers");
		taskInfoProjection.put("save_path", "save_path");
		taskInfoProjection.put("info_hash", "info_hash");
		taskInfoProjection.put("task_type", "task_type");
		taskInfoProjection.put("coop_type", "coop_type");
		taskInfoProjection.put("passive_coop_type", "passive_coop_type");
		taskInfoProjection.put("state", "state");
		taskInfoProjection.put("has_metadata", "has_metadata");
		taskInfoProjection.put("name", "name");
		taskInfoProjection.put("progress", "progress");
		taskInfoProjection.put("done_length", "done_length");
		taskInfoProjection.put("length", "length");
		taskInfoProjection.put("speed", "speed");
		taskInfoProjection.put("coop_speed", "coop_speed");
		taskInfoProjection.put("upload_bytes", "upload_bytes");
		taskInfoProjection.put("upload_speed", "upload_speed");
		taskInfoProjection.put("file_count", "file_count");
		taskInfoProjection.put("create_time", "create_time");
		taskInfoProjection.put("duration", "duration");
		taskInfoProjection.put("file_list", "file_list");
		taskInfoProjection.put("file_indexs", "file_indexs");
		taskInfoProjection.put("file_info", "file_info");
		taskInfoProjection.put("thumbnail", "thumbnail");
		taskInfoProjection.put("file_play_position", "file_play_position");
		taskInfoProjection.put("file_play_good", "file_play_good");
		taskInfoProjection.put("total_bytes", "total_bytes");
		taskInfoProjection.put("my_bytes", "my_bytes");
		taskInfoProjection.put("other_bytes", "other_bytes");
		taskInfoProjection.put("mobile_bytes", "mobile_bytes");

		// Peer information
		taskPeerProjection = new HashMap<String, String>();
		taskPeerProjection.put("_id", "_id");
		taskPeerProjection.put("task_hash", "task_hash");
		taskPeerProjection.put("did", "did");
		taskPeerProjection.put("name", "name");
		taskPeerProjection.put("base_cooperate_bytes", "base_cooperate_bytes");
		taskPeerProjection.put("cooperate_bytes", "cooperate_bytes");
		taskPeerProjection.put("base_send_bytes", "base_send_bytes");
		taskPeerProjection.put("send_bytes", "send_bytes");
		taskPeerProjection.put("recv_speed", "recv_speed");
		taskPeerProjection.put("percent", "percent");
		taskPeerProjection.put("can_consume_blocks", "can_consume_blocks");
		taskPeerProjection.put("state", "state");

		// History peer information
		historyPeerProjection = new HashMap<String, String>();
		historyPeerProjection.put("_id", "_id");
		historyPeerProjection.put("did", "did");
		historyPeerProjection.put("name", "name");
		historyPeerProjection.put("cooperate_bytes", "cooperate_bytes");
		historyPeerProjection.put("send_bytes", "send_bytes");
		historyPeerProjection.put("state", "state");

		// Traffic statistics information
		trafficStatsProjection = new HashMap<String, String>();
		trafficStatsProjection.put("_id", "_id");
		trafficStatsProjection.put("task_hash", "task_hash");
		trafficStatsProjection.put("my_bytes", "my_bytes");
		trafficStatsProjection.put("mobile_bytes", "mobile_bytes");
		trafficStatsProjection.put("upload_bytes", "upload_bytes");
		trafficStatsProjection.put("upload_mobile_bytes", "upload_mobile_bytes");

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"task_info", TASK_INFOS);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"task_info/#", TASK_INFO_ID);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"task_peer", TASK_PEERS);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"task_peer/#", TASK_PEER_ID);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"history_peers", HISTORY_PEERS);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"history_peers/#", HISTORY_PEER_ID);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"traffic_stats", TRAFFIC_STATS);
		uriMatcher.addURI("com.dradanex.provider.TaskProvider",
				"traffic_stats/#", TRAFFIC_STATUS_ID);
	}

	/**
	 * Owns the schema of tasks.db at version 9. Raising the version number makes SQLiteOpenHelper
	 * call onUpgrade on databases created with an older one.
	 */
	private static final class TaskDatabaseHelper extends SQLiteOpenHelper {
		TaskDatabaseHelper(Context context) {
			super(context, "tasks.db", null, 9);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// task_hash is the primary key here, so a second row with the same hash would be
			// rejected; insert() avoids that by updating the existing row instead. Enum fields
			// hold the enum name as text, has_metadata holds 1 or 0, and the list columns hold
			// strings made by ArrayStrings.join.
			db.execSQL("CREATE TABLE task_info (_id long"
					+ ",task_hash text primary key" + ",url text"
					+ ",http_headers text" + ",save_path text"
					+ ",info_hash text" + ",task_type text"
					+ ",coop_type text" + ",passive_coop_type text"
					+ ",state int" + ",has_metadata int" + ",name text"
					+ ",progress double" + ",done_length long"
					+ ",length long" + ",speed long" + ",coop_speed long"
					+ ",upload_bytes long" + ",upload_speed long"
					+ ",file_count int" + ",create_time long"
					+ ",duration long" + ",file_list text"
					+ ",file_indexs text" + ",file_info text"
					+ ",thumbnail text" + ",file_play_position text"
					+ ",file_play_good text" + ",total_bytes long"
					+ ",my_bytes long" + ",other_bytes long"
					+ ",mobile_bytes long)");

			// The type is declared long, not INTEGER, so _id is not an alias of the rowid; item
			// URIs and the ids returned by insert refer to the rowid. A peer row is identified by
			// task_hash together with did.
			db.execSQL("CREATE TABLE task_peer (_id long primary key"
					+ ",task_hash text" + ",did text" + ",name text"
					+ ",base_cooperate_bytes long" + ",cooperate_bytes long"
					+ ",base_send_bytes long" + ",send_bytes long"
					+ ",recv_speed long" + ",percent int"
					+ ",can_consume_blocks long" + ",state int)");

			// Keyed by did alone, so one device has a single history row across all tasks.
			db.execSQL("CREATE TABLE history_peers (_id long primary key"
					+ ",did text" + ",name text" + ",cooperate_bytes long"
					+ ",send_bytes long" + ",state int)");

			// One row per task_hash is kept only by the lookup in insert, since task_hash carries
			// no unique constraint here.
			db.execSQL("CREATE TABLE traffic_stats (_id long primary key"
					+ ",task_hash text" + ",my_bytes long" + ",mobile_bytes long"
					+ ",upload_bytes long" + ",upload_mobile_bytes long)");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Drops all four tables and rebuilds them empty, so every stored task, peer and
			// traffic row is lost on any upgrade from an older version.
			db.execSQL("DROP TABLE IF EXISTS task_info");
			db.execSQL("DROP TABLE IF EXISTS task_peer");
			db.execSQL("DROP TABLE IF EXISTS history_peers");
			db.execSQL("DROP TABLE IF EXISTS traffic_stats");

			// Rebuilding through onCreate keeps the schema in one place. A table created there but
			// not dropped above makes a later upgrade throw, because a plain CREATE TABLE fails on
			// a table that already exists.
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; no database file is opened here, so returning true does not show
		// that tasks.db is usable.
		dbHelper = new TaskDatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Each case picks the table and its projection map. Item codes add rowid=<id> with
		// appendWhere, which the builder joins to the caller's selection with AND. With a null
		// projection the builder selects every value of the map, so task_info results always
		// include rowid AS _id.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case TASK_INFOS:
			qb.setTables("task_info");
			qb.setProjectionMap(taskInfoProjection);
			break;

		case TASK_INFO_ID:
			qb.setTables("task_info");
			qb.setProjectionMap(taskInfoProjection);
			qb.appendWhere("rowid="
					+ uri.getPathSegments().get(1));
			break;

		case TASK_PEERS:
			qb.setTables("task_peer");
			qb.setProjectionMap(taskPeerProjection);
			break;

		case TASK_PEER_ID:
			qb.setTables("task_peer");
			qb.setProjectionMap(taskPeerProjection);
			qb.appendWhere("rowid="
					+ uri.getPathSegments().get(1));
			break;

		case HISTORY_PEERS:
			qb.setTables("history_peers");
			qb.setProjectionMap(historyPeerProjection);
			break;

		case HISTORY_PEER_ID:
			qb.setTables("history_peers");
			qb.setProjectionMap(historyPeerProjection);
			qb.appendWhere("rowid="
					+ uri.getPathSegments().get(1));
			break;

		case TRAFFIC_STATS:
			qb.setTables("traffic_stats");
			qb.setProjectionMap(trafficStatsProjection);
			break;

		case TRAFFIC_STATUS_ID:
			qb.setTables("traffic_stats");
			qb.setProjectionMap(trafficStatsProjection);
			qb.appendWhere("rowid="
					+ uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// An empty or null sort order falls back to _id DESC. For task_info with the full
		// projection, _id is the rowid alias, so rows with higher rowids come first, e.g. 3, 2, 1.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id DESC";
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The cursor is returned open and the caller owns it; the static readers below close it in
		// their finally blocks.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		// The cursor is registered for the request URI and its descendants. A notifyChange on an
		// item URI below it, such as one ending in /7, therefore also reaches a cursor from the
		// collection.
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes report vnd.android.cursor.dir/... and item codes
		// vnd.android.cursor.item/..., the Android MIME prefixes for many rows versus one.
		String type;
		switch (uriMatcher.match(uri)) {
		case TASK_INFOS:
			type = "vnd.android.cursor.dir/tasks";
			break;

		case TASK_INFO_ID:
			type = "vnd.android.cursor.item/tasks";
			break;

		case TASK_PEERS:
			type = "vnd.android.cursor.dir/task_peers";
			break;

		case TASK_PEER_ID:
			type = "vnd.android.cursor.item/task_peers";
			break;

		case HISTORY_PEERS:
			type = "vnd.android.cursor.dir/history_peers";
			break;

		case HISTORY_PEER_ID:
			type = "vnd.android.cursor.item/history_peers";
			break;

		case TRAFFIC_STATS:
			type = "vnd.android.cursor.dir/traffic_stats";
			break;

		case TRAFFIC_STATUS_ID:
			type = "vnd.android.cursor.item/traffic_stats";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Validate the requested uri
		switch (uriMatcher.match(uri)) {
		case TASK_INFOS:
			// Upsert: first look for a row with the same task_hash. The hash is taken from values,
			// so callers must supply it; a null bind argument makes SQLiteDatabase.query throw
			// IllegalArgumentException.
			SQLiteDatabase taskInfoDB = dbHelper.getWritableDatabase();
			Cursor c = null;
			try {
				c = taskInfoDB.query("task_info", null,
						"task_hash=?",
						new String[] { (String) values
								.get("task_hash") }, null,
						null, null);

				if (c != null && c.getCount() > 0) {
					// An existing row is overwritten only in the columns present in values, and
					// columns left out keep their stored values. This branch returns the
					// collection URI it was given rather than an item URI, and it sends no change
					// notification.
					taskInfoDB.update(
							"task_info",
							values, "task_hash=?",
							new String[] { (String) values.get("task_hash") });
					return uri;
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// insert returns -1 on failure, which fails the > 0 check and falls through to the
			// SQLiteException at the end. The nullColumnHack _id matters only when values is
			// empty.
			long taskInfoRowId = taskInfoDB.insert(
					"task_info",
					"_id", values);
			if (taskInfoRowId > 0) {
				// The new row's URI ends in the rowid, matching the rowid=<id> lookups of the item
				// codes.
				Uri taskInfoUri = ContentUris
						.withAppendedId(
								TaskContract.TaskInfo2.CONTENT_URI,
								taskInfoRowId);
				getContext().getContentResolver().notifyChange(taskInfoUri,
						null);
				return taskInfoUri;
			}
			break;

		case TASK_PEERS:
			// Same upsert, keyed by the pair task_hash and did, so a peer appears at most once per
			// task.
			SQLiteDatabase taskPeerDB = dbHelper.getWritableDatabase();
			Cursor c2 = null;
			try {
				String taskHash = (String) values.get("task_hash");
				String did = (String) values.get("did");
				
				c2 = taskPeerDB.query("task_peer", null,
						"task_hash=? AND did=?",
						new String[] { taskHash, did }, null, null, null);
				if (c2 != null && c2.getCount() > 0) {
					taskPeerDB.update("task_peer", values,
							"task_hash=? AND did=?",
							new String[] { taskHash, did });
					return uri;
				}
			} finally {
				if (c2 != null) {
					c2.close();
				}
			}
			
			long taskPeerRowId = taskPeerDB.insert(
					"task_peer",
					"_id", values);
			if (taskPeerRowId > 0) {
				Uri taskPeerUri = ContentUris.withAppendedId(
						TaskContract.TaskPeer.CONTENT_URI, taskPeerRowId);
				getContext().getContentResolver()
						.notifyChange(taskPeerUri, null);
				return taskPeerUri;
			}
			break;

		case HISTORY_PEERS:
			// Keyed by did alone: inserting a device that is already stored rewrites its row.
			SQLiteDatabase historyPeerDB = dbHelper.getWritableDatabase();
			Cursor c3 = null;
			try {
				String did = (String) values.get("did");
				c3 = historyPeerDB.query("history_peers", null,
						"did=?", new String[] { did }, null,
						null, null);
				if (c3 != null && c3.getCount() > 0) {
					historyPeerDB.update(
							"history_peers", values,
							"did=?", new String[] {did});
					return uri;
				}
			} finally {
				if (c3 != null) {
					c3.close();
				}
			}
			
			long historyPeerRowId = historyPeerDB.insert(
					"history_peers",
					"_id", values);
			if (historyPeerRowId > 0) {
				Uri historyPeerUri = ContentUris.withAppendedId(
						TaskContract.HistoryPeers.CONTENT_URI,
						historyPeerRowId);
				getContext().getContentResolver().notifyChange(
						historyPeerUri, null);
				return historyPeerUri;
			}
			break;

		case TRAFFIC_STATS:
			// Traffic rows are upserted by task_hash, so insertTrafficStats also serves as the
			// update path for a task's counters.
			SQLiteDatabase trafficStatsDB = dbHelper.getWritableDatabase();
			Cursor c4 = null;
			try {
				String taskHash = (String) values.get("task_hash");
				
				c4 = trafficStatsDB.query("traffic_stats", null,
						"task_hash=?",
						new String[] { taskHash }, null, null, null);

				if (c4 != null && c4.getCount() > 0) {
					trafficStatsDB.update("traffic_stats",
							values, "task_hash=?",
							new String[] { taskHash });
					return uri;
				}
			} finally {
				if (c4 != null) {
					c4.close();
				}
			}
			
			long trafficStatsRowId = trafficStatsDB.insert(
					"traffic_stats",
					"_id", values);
			if (trafficStatsRowId > 0) {
				Uri trafficStatsUri = ContentUris.withAppendedId(
						TaskContract.TrafficStats.CONTENT_URI, trafficStatsRowId);
				getContext().getContentResolver().notifyChange(trafficStatsUri,
						null);
				return trafficStatsUri;
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Reached only when SQLiteDatabase.insert failed in one of the four cases.
		throw new SQLiteException("Failed to insert row into " + uri);
	}

	/**
	 * Item URIs add rowid=<id> to the caller's selection, which is wrapped in parentheses so an OR
	 * inside it cannot escape the id condition. The selection arguments bind only to the caller's
	 * part.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db;
		int count;

		db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case TASK_INFOS:
			// A null selection deletes every row of the table. SQLiteDatabase.delete returns the
			// number of rows removed.
			count = db.delete("task_info", selection,
					selectionArgs);
			break;

		case TASK_INFO_ID:
			// Example: task_info/5 with selection "state=?" becomes "rowid=5 AND (state=?)".
			String taskInfoId = uri.getPathSegments().get(1);
			count = db.delete("task_info",
					"rowid"
							+ "="
							+ taskInfoId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		case TASK_PEERS:
			count = db.delete("task_peer", selection,
					selectionArgs);
			break;

		case TASK_PEER_ID:
			String taskPeerId = uri.getPathSegments().get(1);
			count = db.delete("task_peer",
					"rowid"
							+ "="
							+ taskPeerId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		case HISTORY_PEERS:
			count = db.delete("history_peers", selection,
					selectionArgs);
			break;

		case HISTORY_PEER_ID:
			String hpId = uri.getPathSegments().get(1);
			count = db.delete("history_peers",
					"rowid"
							+ "="
							+ hpId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		case TRAFFIC_STATS:
			count = db.delete("traffic_stats", selection,
					selectionArgs);
			break;

		case TRAFFIC_STATUS_ID:
			String trafficStatsId = uri.getPathSegments().get(1);
			count = db.delete("traffic_stats",
					"rowid"
							+ "="
							+ trafficStatsId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the request URI even when count is 0, so observers may requery after a
		// delete that removed nothing.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db;
		int count;

		db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case TASK_INFOS:
			count = db.update("task_info", values,
					selection, selectionArgs);
			break;

		case TASK_INFO_ID:
			String taskInfoId = uri.getPathSegments().get(1);
			// Item URIs combine rowid=<id> with the caller's selection in the same way as in
			// delete.
			count = db.update("task_info", values,
					"rowid"
							+ "="
							+ taskInfoId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		case TASK_PEERS:
			count = db.update("task_peer", values,
					selection, selectionArgs);
			break;

		case TASK_PEER_ID:
			String taskPeerId = uri.getPathSegments().get(1);
			count = db.update("task_peer", values,
					"rowid"
							+ "="
							+ taskPeerId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		case HISTORY_PEERS:
			count = db.update("history_peers", values,
					selection, selectionArgs);
			break;

		case HISTORY_PEER_ID:
			String hpId = uri.getPathSegments().get(1);
			count = db.update("history_peers", values,
					"rowid"
							+ "="
							+ hpId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		case TRAFFIC_STATS:
			count = db.update("traffic_stats", values,
					selection, selectionArgs);
			break;

		case TRAFFIC_STATUS_ID:
			String trafficStatsId = uri.getPathSegments().get(1);
			count = db.update("traffic_stats", values,
					"rowid"
							+ "="
							+ trafficStatsId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, the notification is sent whatever the count, including 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Operation of manage task table
	 */

	/**
	 * Insert task into database
	 */
	public static Uri insertTask(Context context, TaskInfo taskInfo) {
		// Every task_info column except thumbnail and _id is filled, so a stored thumbnail
		// survives when insert turns this call into an update of an existing hash. Null enums are
		// stored as SQL NULL, which taskFromCursor maps back to its fallback values.
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("task_hash", taskInfo.getTaskHash());
		values.put("url", taskInfo.getUrl());
		// Headers are stored as the string from ObjectStore.serialize and restored with
		// ObjectStore.deserialize in taskFromCursor.
		values.put("http_headers",
				ObjectStore.serialize(taskInfo.getHttpHeaders()));
		values.put("save_path", taskInfo.getSavePath());
		values.put("info_hash", taskInfo.getInfoHash());
		values.put("task_type", taskInfo.getTaskType() != null ? taskInfo.getTaskType().name() : null);
		values.put("coop_type", taskInfo.getCoopType() != null ? taskInfo.getCoopType().name() : null);
		values.put("passive_coop_type", taskInfo.getPassiveCoopType() != null ? taskInfo.getPassiveCoopType().name() : null);
		values.put("state", taskInfo.getStatus() != null ? taskInfo.getStatus().name() : null);
		// Stored as 1 or 0; taskFromCursor reads any value above 0 as true.
		values.put("has_metadata",
				taskInfo.isHaveMetadata() ? 1 : 0);
		values.put("name", taskInfo.getName());
		values.put("progress", taskInfo.getProgress());
		values.put("done_length",
				taskInfo.getDoneLength());
		values.put("length", taskInfo.getLength());
		values.put("speed", taskInfo.getSpeed());
		values.put("coop_speed",
				taskInfo.getCoopSpeed());
		values.put("upload_bytes",
				taskInfo.getUploadBytes());
		values.put("upload_speed",
				taskInfo.getUploadSpeed());
		values.put("file_count", taskInfo.getCount());
		values.put("create_time",
				taskInfo.getCreateTime());
		values.put("duration", taskInfo.getDuration());
		values.put("file_list", taskInfo.getFileList());
		// The int, long and boolean arrays are joined into strings here and split back by the
		// matching ArrayStrings.parseInts, parseLongs and parseBooleans when the row is read.
		values.put("file_indexs",
				ArrayStrings.join(taskInfo.getFileIndexs()));
		values.put("file_info", taskInfo.getFileInfo());
		values.put("file_play_position", ArrayStrings.join(taskInfo.getFilePlayPosition()));
		values.put("file_play_good", ArrayStrings.join(taskInfo.getFilePlayGood()));
		values.put("total_bytes",
				taskInfo.getTotalBytes());
		values.put("my_bytes", taskInfo.getMyBytes());
		values.put("other_bytes",
				taskInfo.getOtherBytes());
		values.put("mobile_bytes",
				taskInfo.getMobileBytes());

		// The provider returns the item URI for a new row and the collection URI when the hash
		// already existed, and it throws SQLiteException if the insert fails.
		return resolver.insert(TaskContract.TaskInfo2.CONTENT_URI, values);
	}

	/**
	 * Update task in database
	 */
	public static void updateTask(Context context, TaskInfo taskInfo) {
		// Writes the same column set as insertTask but never creates a row. If no row has this
		// task_hash, the update changes nothing and the call returns silently.
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("task_hash", taskInfo.getTaskHash());
		values.put("url", taskInfo.getUrl());
		values.put("http_headers",
				ObjectStore.serialize(taskInfo.getHttpHeaders()));
		values.put("save_path", taskInfo.getSavePath());
		values.put("info_hash", taskInfo.getInfoHash());
		values.put("task_type", taskInfo.getTaskType() != null ? taskInfo.getTaskType().name() : null);
		values.put("coop_type", taskInfo.getCoopType() != null ? taskInfo.getCoopType().name() : null);
		values.put("passive_coop_type", taskInfo.getPassiveCoopType() != null ? taskInfo.getPassiveCoopType().name() : null);
		values.put("state", taskInfo.getStatus() != null ? taskInfo.getStatus().name() : null);
		values.put("has_metadata",
				taskInfo.isHaveMetadata() ? 1 : 0);
		values.put("name", taskInfo.getName());
		values.put("progress", taskInfo.getProgress());
		values.put("done_length",
				taskInfo.getDoneLength());
		values.put("length", taskInfo.getLength());
		values.put("speed", taskInfo.getSpeed());
		values.put("coop_speed",
				taskInfo.getCoopSpeed());
		values.put("upload_bytes",
				taskInfo.getUploadBytes());
		values.put("upload_speed",
				taskInfo.getUploadSpeed());
		values.put("file_count", taskInfo.getCount());
		values.put("create_time",
				taskInfo.getCreateTime());
		values.put("duration", taskInfo.getDuration());
		values.put("file_list", taskInfo.getFileList());
		values.put("file_indexs",
				ArrayStrings.join(taskInfo.getFileIndexs()));
		values.put("file_info", taskInfo.getFileInfo());
		values.put("file_play_position", ArrayStrings.join(taskInfo.getFilePlayPosition()));
		values.put("file_play_good", ArrayStrings.join(taskInfo.getFilePlayGood()));
		values.put("total_bytes",
				taskInfo.getTotalBytes());
		values.put("my_bytes", taskInfo.getMyBytes());
		values.put("other_bytes",
				taskInfo.getOtherBytes());
		values.put("mobile_bytes",
				taskInfo.getMobileBytes());

		// task_hash is also in values, so the key column is rewritten with its own value.
		resolver.update(TaskContract.TaskInfo2.CONTENT_URI, values,
				"task_hash=?",
				new String[] { taskInfo.getTaskHash() });
	}

	/**
	 * Get all the tasks in database
	 */
	public static List<TaskInfo> getAllTasks(Context context) {
		ContentResolver resolver = context.getContentResolver();
		List<TaskInfo> finalTasks;
		Cursor c = null;

		try {
			// No sort order is passed, so query's default of _id DESC applies and tasks with
			// higher rowids come first.
			c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI,
					null, null, null, null);
			
			// The list is created before the cursor check, so a null cursor or an empty table
			// yields an empty list, never null.
			finalTasks = new ArrayList<TaskInfo>();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					finalTasks.add(taskFromCursor(c));
					c.moveToNext();
				}
			}

			return finalTasks;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Get unfinished tasks
	 */
	public static List<TaskInfo> getUnfinishedTasks(Context context) {
		ContentResolver resolver = context.getContentResolver();
		List<TaskInfo> finalTasks;
		Cursor c = null;

		try {
			// Matches rows whose state holds one of these four enum names; rows with any other
			// state, or with a NULL state, are left out.
			c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI, null,
					"state=? OR state=? OR state=? OR state=?",
					new String[] { TaskStatus.WAITING.name(),
							TaskStatus.DOWNLOADING.name(),
							TaskStatus.PAUSED.name(),
							TaskStatus.CHECKING.name() }, null);

			finalTasks = new ArrayList<TaskInfo>();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					finalTasks.add(taskFromCursor(c));
					c.moveToNext();
				}
			}

			return finalTasks;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Get all of the active task paths
	 */
	public static Set<String> getActiveTaskPaths(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Set<String> activeTasks = new HashSet<String>();
		Cursor c = null;
		String path;
		String name;
		
		try {
			// Only save_path and name are requested, so this cursor cannot be passed to
			// taskFromCursor. For a NULL state, state != ? evaluates to NULL, so those rows are
			// excluded along with FINISHED and SEEDING.
			c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI, new String[] {"save_path", "name"},
					"state !=? AND state !=?",
					new String[] { TaskStatus.FINISHED.name(),
							TaskStatus.SEEDING.name()}, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					path = c.getString(c.getColumnIndex("save_path"));
					name = c.getString(c.getColumnIndex("name"));
					// Example: save_path /sdcard/dl/ and name movie give /sdcard/dl//movie, which
					// the replace turns into /sdcard/dl/movie. replaceAll works on non-overlapping
					// pairs, so /// becomes // rather than /.
					path = path + File.separator + name;
					path = path.replaceAll("//", "/");
					// The set drops duplicate paths, such as two rows with the same save_path and
					// name.
					activeTasks.add(path);
					
					c.moveToNext();
				}
			}

			return activeTasks;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Get all of the passive tasks' path which is private coop type
	 */
	public static Set<String> getPassivePrivateTaskPaths(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Set<String> activeTasks = new HashSet<String>();
		Cursor c = null;
		String path;
		String name;
		
		try {
			// Selects rows whose passive_coop_type text equals CooperationType.PRIVATE.name(),
			// whatever their state. The path is built and normalised as in getActiveTaskPaths.
			c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI, new String[] {"save_path", "name"},
					"passive_coop_type=?",
					new String[] { CooperationType.PRIVATE.name()}, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					path = c.getString(c.getColumnIndex("save_path"));
					name = c.getString(c.getColumnIndex("name"));
					path = path + File.separator + name;
					path = path.replaceAll("//", "/");
					activeTasks.add(path);
					
					c.moveToNext();
				}
			}

			return activeTasks;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Get task from database according task hash
	 */
	public static TaskInfo getTask(Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		
		try {
			// task_hash is the primary key, so at most one row matches. Null is returned when the
			// cursor is null or empty.
			c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI,
					null, "task_hash=?",
					new String[] { taskHash }, null);
	
			if (c == null) {
				return null;
			}
	
			if (!c.moveToFirst()) {
				return null;
			}
	
			return taskFromCursor(c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Get task id
	 */
	public static int getTaskId(Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		int id;
		
		try {
			// Returns -1 when no row matches. The value read is _id, which the projection map
			// fills from the row id.
			c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI,
					null, "task_hash=?",
					new String[] { taskHash }, null);
	
			if (c == null) {
				return -1;
			}
	
			if (!c.moveToFirst()) {
				return -1;
			}
			
			// getInt narrows the 64-bit rowid to an int.
			id = c.getInt(c.getColumnIndex("_id"));
			
			return id;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Transform a database cursor into task information object
	 */
	@SuppressWarnings("unchecked")
	public static TaskInfo taskFromCursor(Cursor cursor) {
		// Needs a cursor that holds every task_info column and is already positioned on a row.
		// getColumnIndex returns -1 for an absent column, and reading index -1 throws. This method
		// never moves the cursor.
		TaskInfo task = new TaskInfo();
		task.setTaskHash(cursor.getString(cursor
				.getColumnIndex("task_hash")));
		task.setUrl(cursor.getString(cursor
				.getColumnIndex("url")));
		task.setHttpHeaders((HashMap<String, String>) ObjectStore
				.deserialize(cursor.getString(cursor
						.getColumnIndex("http_headers"))));
		task.setSavePath(cursor.getString(cursor
				.getColumnIndex("save_path")));
		task.setInfoHash(cursor.getString(cursor
				.getColumnIndex("info_hash")));
		String taskType = cursor.getString(cursor
				.getColumnIndex("task_type"));
		// valueOf throws NullPointerException for a NULL column and IllegalArgumentException for
		// an unknown name. Both are swallowed so the defaults stand: TaskType.NULL here, SHARE for
		// both cooperation types, and INVALID for the status.
		TaskType tt = TaskType.NULL;
		try {
			tt = TaskType.valueOf(taskType);
		} catch (Exception e) {
		}
		task.setTaskType(tt);
		String coopType = cursor.getString(cursor
				.getColumnIndex("coop_type"));
		CooperationType ct = CooperationType.SHARE;
		try {
			ct = CooperationType.valueOf(coopType);
		} catch (Exception e) {
		}
		task.setCoopType(ct);
		String passiveCoopType = cursor.getString(cursor
				.getColumnIndex("passive_coop_type"));
		CooperationType pct = CooperationType.SHARE;
		try {
			pct = CooperationType.valueOf(passiveCoopType);
		} catch (Exception e) {
		}
		task.setPassiveCoopType(pct);
		String status = cursor.getString(cursor
				.getColumnIndex("state"));
		TaskStatus ts = TaskStatus.INVALID;
		try {
			ts = TaskStatus.valueOf(status);
		} catch (Exception e) {
		}
		task.setStatus(ts);
		task.setHaveMetadata(cursor.getInt(cursor
				.getColumnIndex("has_metadata")) > 0);
		task.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		// progress is stored as a double but read back through getFloat, so precision beyond float
		// is dropped; e.g. 0.1234567891 comes back near 0.12345679.
		task.setProgress((float)cursor.getFloat(cursor
				.getColumnIndex("progress")));
		task.setDoneLength(cursor.getLong(cursor
				.getColumnIndex("done_length")));
		task.setLength(cursor.getLong(cursor
				.getColumnIndex("length")));
		task.setSpeed(cursor.getLong(cursor
				.getColumnIndex("speed")));
		task.setCoopSpeed(cursor.getLong(cursor
				.getColumnIndex("coop_speed")));
		task.setUploadBytes(cursor.getLong(cursor
				.getColumnIndex("upload_bytes")));
		task.setUploadSpeed(cursor.getLong(cursor
				.getColumnIndex("upload_speed")));
		task.setCount(cursor.getInt(cursor
				.getColumnIndex("file_count")));
		task.setCreateTime(cursor.getLong(cursor
				.getColumnIndex("create_time")));
		task.setDuration(cursor.getLong(cursor
				.getColumnIndex("duration")));
		task.setFileList(cursor.getString(cursor
				.getColumnIndex("file_list")));
		task.setFileIndexs(ArrayStrings.parseInts(cursor
				.getString(cursor
						.getColumnIndex("file_indexs"))));
		task.setFileInfo(cursor.getString(cursor
				.getColumnIndex("file_info")));
		// Positions and play flags come back as arrays parsed from the strings that insertTask,
		// updateTask or setFilePlayInfo wrote.
		task.setFilePlayPosition(ArrayStrings.parseLongs(cursor.getString(cursor.getColumnIndex("file_play_position"))));
		task.setFilePlayGood(ArrayStrings.parseBooleans(cursor.getString(cursor.getColumnIndex("file_play_good"))));
		task.setTotalBytes(cursor.getLong(cursor
				.getColumnIndex("total_bytes")));
		task.setMyBytes(cursor.getLong(cursor
				.getColumnIndex("my_bytes")));
		task.setOtherBytes(cursor.getLong(cursor
				.getColumnIndex("other_bytes")));
		task.setMobileBytes(cursor.getLong(cursor
				.getColumnIndex("mobile_bytes")));

		return task;
	}

	/**
	 * Delete task from database
	 */
	public static boolean deleteTask(Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();

		// Removes only the task_info row. Its task_peer and traffic_stats rows remain until they
		// are removed separately, for peers with deleteTaskPeers. Returns true when at least one
		// row was removed.
		int i = resolver
				.delete(TaskContract.TaskInfo2.CONTENT_URI,
						"task_hash=?",
						new String[] { taskHash });
		if (i > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Update task status in database
	 */
	public static boolean updateTaskStatus(Context context, String taskHash,
			TaskStatus taskStatus) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("state", taskStatus.name());
		// For PAUSED, STOPED, FINISHED, SEEDING and ERROR, the download and upload speeds are set
		// to 0 in the same update. Example: SEEDING writes state, speed=0 and upload_speed=0, but
		// leaves coop_speed as stored.
		if (taskStatus == TaskStatus.PAUSED || taskStatus == TaskStatus.STOPED
				|| taskStatus == TaskStatus.FINISHED
				|| taskStatus == TaskStatus.SEEDING || taskStatus == TaskStatus.ERROR) {
			values.put("speed", 0);
			values.put("upload_speed", 0);
		}

		// Only STOPED and ERROR also clear coop_speed, so a PAUSED task keeps its last coop_speed.
		if (taskStatus == TaskStatus.STOPED || taskStatus == TaskStatus.ERROR) {
			values.put("coop_speed", 0);
		}

		int i = resolver
				.update(TaskContract.TaskInfo2.CONTENT_URI,
						values, "task_hash=?",
						new String[] { taskHash });
		// Returns false when no row has this hash, since update never creates one.
		if (i > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Update selected files in database
	 */
	public static boolean setFileIndexs(Context context, String taskHash,
			int[] fileIndexs) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Only file_indexs changes; the task's other columns keep their values.
		values.put("file_indexs",
				ArrayStrings.join(fileIndexs));

		int i = resolver
				.update(TaskContract.TaskInfo2.CONTENT_URI,
						values, "task_hash=?",
						new String[] { taskHash });
		if (i > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Get thumbnail from database according to task hash
	 */
	public static String getThumbnail(Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
	
		try {
			// Returns null both when no task matches and when the matched row's thumbnail is NULL,
			// so the result alone cannot tell the two apart.
			c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI,
					new String[] { "thumbnail" },
					"task_hash=?",
					new String[] { taskHash }, null);
	
			if (c == null) {
				return null;
			}
	
			if (!c.moveToFirst()) {
				return null;
			}
	
			return c.getString(c.getColumnIndex("thumbnail"));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Save thumbnail to database
	 */
	public static void setThumbnail(Context context, String taskHash,
			String thumbnail) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("thumbnail", thumbnail);

		// This is an update only. Before insertTask has stored the hash, the thumbnail is dropped
		// without error.
		resolver.update(TaskContract.TaskInfo2.CONTENT_URI,
				values, "task_hash=?",
				new String[] { taskHash });
	}
	
	/**
	 * Save file play controls
	 */
	public static void setFilePlayInfo(Context context, String taskHash, long[] filePlayPositions, boolean[] filePlayGoods) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Both arrays are written in one update. As with setThumbnail, nothing happens if the hash
		// is unknown.
		values.put("file_play_position", ArrayStrings.join(filePlayPositions));
		values.put("file_play_good", ArrayStrings.join(filePlayGoods));
		
		resolver.update(TaskContract.TaskInfo2.CONTENT_URI, values, "task_hash=?",
				new String[] { taskHash });
	}

	/**
	 * Operation of task peer table
	 */
	/**
	 * Insert a task peer into database
	 */
	public static void insertTaskPeer(Context context, String taskHash,
			ShpManager.CooperatePeerInfo peerInfo) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Through the provider's upsert, an existing (task_hash, did) row is overwritten instead
		// of duplicated, so this can be called for every report about a peer.
		values.put("task_hash", taskHash);
		values.put("did", peerInfo.did);
		values.put("name", peerInfo.name);
		values.put("base_cooperate_bytes",
				peerInfo.baseCooperateBytes);
		values.put("cooperate_bytes",
				peerInfo.cooperateBytes);
		values.put("base_send_bytes",
				peerInfo.baseSendBytes);
		values.put("send_bytes", peerInfo.sendBytes);
		values.put("recv_speed", peerInfo.recvSpeed);
		values.put("percent", peerInfo.percent);
		values.put("can_consume_blocks",
				peerInfo.canConsumeBlocks);
		values.put("state", peerInfo.state);

		resolver.insert(TaskContract.TaskPeer.CONTENT_URI, values);
	}

	/**
	 * Update a task peer in database
	 */
	public static void updateTaskPeer(Context context, String taskHash,
			ShpManager.CooperatePeerInfo peerInfo) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// task_hash and did form the row key and are left out of values; they only select the row
		// through the where clause. An unknown pair updates nothing.
		values.put("name", peerInfo.name);
		values.put("base_cooperate_bytes",
				peerInfo.baseCooperateBytes);
		values.put("cooperate_bytes",
				peerInfo.cooperateBytes);
		values.put("base_send_bytes",
				peerInfo.baseSendBytes);
		values.put("send_bytes", peerInfo.sendBytes);
		values.put("recv_speed", peerInfo.recvSpeed);
		values.put("percent", peerInfo.percent);
		values.put("can_consume_blocks",
				peerInfo.canConsumeBlocks);
		values.put("state", peerInfo.state);

		resolver.update(TaskContract.TaskPeer.CONTENT_URI, values,
				"task_hash=? AND did=?", new String[] {
						taskHash, peerInfo.did });
	}

	/**
	 * Delete task peers in database
	 */
	public static boolean deleteTaskPeers(Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();

		// Removes every peer row of the task; history_peers rows are kept.
		int i = resolver
				.delete(TaskContract.TaskPeer.CONTENT_URI,
						"task_hash=?",
						new String[] { taskHash });
		if (i > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Get task's peers from database according task hash
	 */
	public static List<ShpManager.CooperatePeerInfo> getTaskPeers(
			Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();
		List<ShpManager.CooperatePeerInfo> finalPeers;
		Cursor c = null;

		try {
			// Rows are ordered by state descending, so higher state values come first. Peers with
			// equal state have no defined order among themselves.
			c = resolver.query(TaskContract.TaskPeer.CONTENT_URI,
					null, "task_hash=?",
					new String[] { taskHash }, "state DESC");

			finalPeers = new ArrayList<ShpManager.CooperatePeerInfo>();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					finalPeers.add(taskPeerFromCursor(c));
					c.moveToNext();
				}
			}

			return finalPeers;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Reset task peers' state in database
	 */
	public static void resetTaskPeerStates(Context context) {
		ContentResolver resolver = context.getContentResolver();
	
		ContentValues values = new ContentValues();
		// Sets state to 2 on the peer rows of every task that do not already hold it. The text
		// argument "2" is compared as a number because state is declared int. Rows with a NULL
		// state stay NULL, since NULL != 2 is not true.
		values.put("state", 2);
		
		resolver.update(TaskContract.TaskPeer.CONTENT_URI, values, "state!=?",
				new String[] { "2" });
	}
	
	/**
	 * Get task's active peers from database according task hash
	 */
	public static List<ShpManager.CooperatePeerInfo> getActiveTaskPeers(
			Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
	
		try {
			List<ShpManager.CooperatePeerInfo> finalPeers;
			// Selects the task's rows with state 1, converting the "1" argument to a number as in
			// resetTaskPeerStates. Every matched row has the same state, so the state DESC
			// ordering does not order them among themselves.
			c = resolver.query(TaskContract.TaskPeer.CONTENT_URI,
					null, "task_hash=? AND state=?",
					new String[] { taskHash, "1"}, "state DESC");

			finalPeers = new ArrayList<ShpManager.CooperatePeerInfo>();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					finalPeers.add(taskPeerFromCursor(c));
					c.moveToNext();
				}
			}
	
			return finalPeers;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Transform cursor into task peer
	 */
	private static ShpManager.CooperatePeerInfo taskPeerFromCursor(Cursor cursor) {
		// Reads the full task_peer column set by name, so the cursor must carry all of these
		// columns. task_hash is not copied into the peer object.
		ShpManager.CooperatePeerInfo peerInfo = new ShpManager.CooperatePeerInfo();
		peerInfo.did = cursor.getString(cursor
				.getColumnIndex("did"));
		peerInfo.name = cursor.getString(cursor
				.getColumnIndex("name"));
		peerInfo.baseCooperateBytes = cursor.getLong(cursor
				.getColumnIndex("base_cooperate_bytes"));
		peerInfo.cooperateBytes = cursor.getLong(cursor
				.getColumnIndex("cooperate_bytes"));
		peerInfo.baseSendBytes = cursor.getLong(cursor
				.getColumnIndex("base_send_bytes"));
		peerInfo.sendBytes = cursor.getLong(cursor
				.getColumnIndex("send_bytes"));
		peerInfo.recvSpeed = cursor.getLong(cursor
				.getColumnIndex("recv_speed"));
		peerInfo.percent = cursor.getInt(cursor
				.getColumnIndex("percent"));
		peerInfo.canConsumeBlocks = cursor.getLong(cursor
				.getColumnIndex("can_consume_blocks"));
		peerInfo.state = cursor.getInt(cursor
				.getColumnIndex("state"));

		return peerInfo;
	}

	/**
	 * Operation of history peers table
	 */
	/**
	 * Insert history peer into database
	 */
	public static void insertHistoryPeer(Context context,
			ShpManager.CooperatePeerInfo peerInfo) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Only the per-device totals are kept here; the base_ counters, receive speed, percent and
		// block count of a task peer are not stored. The provider upserts by did.
		values.put("did", peerInfo.did);
		values.put("name", peerInfo.name);
		values.put("cooperate_bytes",
				peerInfo.cooperateBytes);
		values.put("send_bytes", peerInfo.sendBytes);
		values.put("state", peerInfo.state);

		resolver.insert(TaskContract.HistoryPeers.CONTENT_URI, values);
	}

	/**
	 * Update history peer in database
	 */
	public static void updateHistoryPeer(Context context,
			ShpManager.CooperatePeerInfo peerInfo) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// did selects the row and is not in values. Unlike insertHistoryPeer, an unknown did
		// updates nothing.
		values.put("name", peerInfo.name);
		values.put("cooperate_bytes",
				peerInfo.cooperateBytes);
		values.put("send_bytes", peerInfo.sendBytes);
		values.put("state", peerInfo.state);

		resolver.update(TaskContract.HistoryPeers.CONTENT_URI,
				values, "did=?",
				new String[] { peerInfo.did });
	}

	/**
	 * Get history peer from database according did
	 */
	public static ShpManager.CooperatePeerInfo getHistoryPeer(Context context, String did) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;

		try {
			// Returns null when the cursor is null or holds no row for did; otherwise it returns
			// the first row under the default order.
			c = resolver.query(TaskContract.HistoryPeers.CONTENT_URI, null,
					"did=?", new String[] { did }, null);

			if (c == null) {
				return null;
			}

			if (!c.moveToFirst()) {
				return null;
			}

			return historyPeerFromCursor(c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Transform cursor into history peer
	 */
	public static ShpManager.CooperatePeerInfo historyPeerFromCursor(
			Cursor cursor) {
		// Fields with no history_peers column, such as baseCooperateBytes, are left at whatever a
		// new CooperatePeerInfo holds.
		ShpManager.CooperatePeerInfo peerInfo = new ShpManager.CooperatePeerInfo();
		peerInfo.did = cursor.getString(cursor
				.getColumnIndex("did"));
		peerInfo.name = cursor.getString(cursor
				.getColumnIndex("name"));
		peerInfo.cooperateBytes = cursor.getLong(cursor
				.getColumnIndex("cooperate_bytes"));
		peerInfo.sendBytes = cursor.getLong(cursor
				.getColumnIndex("send_bytes"));
		peerInfo.state = cursor.getInt(cursor
				.getColumnIndex("state"));

		return peerInfo;
	}
	
	/**
	 * Reset history peers' state
	 */
	public static void resetHistoryPeerStates(Context context) {
		ContentResolver resolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		// Applies the same reset as resetTaskPeerStates to every device in history_peers.
		values.put("state", 2);
		
		resolver.update(TaskContract.HistoryPeers.CONTENT_URI, values, "state!=?",
				new String[] { "2" });
	}
	
	/**
	 * Operation of traffic stats table
	 */
	/**
	 * Insert traffic statistics into database
	 */
	public static void insertTrafficStats(Context context, TaskTrafficStats stats) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// All four counters are written each time, so an existing row for the hash is replaced in
		// full rather than added to.
		values.put("task_hash", stats.getTaskHash());
		values.put("my_bytes", stats.getMyBytes());
		values.put("mobile_bytes", stats.getMobileBytes());
		values.put("upload_bytes", stats.getUploadBytes());
		values.put("upload_mobile_bytes", stats.getUploadMobileBytes());
		
		resolver.insert(TaskContract.TrafficStats.CONTENT_URI, values);
	}
	
	/**
	 * Get traffic statistics from database
	 */
	public static TaskTrafficStats getTrafficStats(Context context, String taskHash) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;

		try {
			// Returns null when the cursor is null or no row exists for the hash.
			c = resolver.query(TaskContract.TrafficStats.CONTENT_URI, null, "task_hash=?",
					new String[] { taskHash }, null);

			if (c == null) {
				return null;
			}
			
			if (!c.moveToFirst()) {
				return null;
			}
			
			return trafficStatsFromCursor(c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Get all the traffic stats from database
	 */
	public static List<TaskTrafficStats> getAllTrafficStats(Context context) {
		ContentResolver resolver = context.getContentResolver();
		List<TaskTrafficStats> finalStats;
		Cursor c = null;

		try {
			// Passes _id DESC explicitly, the same order query would use by default.
			c = resolver.query(TaskContract.TrafficStats.CONTENT_URI, null, null, null,
					"_id DESC");
			
			// Returns an empty list, never null, when the cursor is null or has no rows.
			finalStats = new ArrayList<TaskTrafficStats>();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					finalStats.add(trafficStatsFromCursor(c));
					c.moveToNext();
				}
			}

			return finalStats;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Transform a database cursor into traffic statistics
	 */
	private static TaskTrafficStats trafficStatsFromCursor(Cursor cursor) {
		// Every traffic_stats column except _id is read by name; a cursor missing one of them
		// makes the read at index -1 throw.
		TaskTrafficStats stats = new TaskTrafficStats();
		stats.setTaskHash(cursor.getString(cursor.getColumnIndex("task_hash")));
		stats.setMyBytes(cursor.getLong(cursor.getColumnIndex("my_bytes")));
		stats.setMobileBytes(cursor.getLong(cursor.getColumnIndex("mobile_bytes")));
		stats.setUploadBytes(cursor.getLong(cursor.getColumnIndex("upload_bytes")));
		stats.setUploadMobileBytes(cursor.getLong(cursor.getColumnIndex("upload_mobile_bytes")));
		
		return stats;
	}
}
