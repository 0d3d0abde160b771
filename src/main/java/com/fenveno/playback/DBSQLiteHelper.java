/*
 * Stores FileTable records in one SQLite table through a lazily opened writable connection that
 * all reads and writes share until CloseDB. Inserts replace by loc_mac_filename. Every query goes
 * through one helper that reads the columns in COLUMNS order into new FileTable objects, sorted
 * newest time_code first. Methods that take a column name check it against COLUMNS before building
 * SQL text.
 */
package com.fenveno.playback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The playback media database: one FileTable row per thumbnail, screennail and raw file, on the
 * phone or on a camera. loc_type says which: 101 phone thm, 105 phone scn, 102 phone raw; 106 camera
 * file, 205 downloaded camera scn. loc_mac_filename ("<loc_type>_<mac>_<name>", lower case) is the
 * unique key.
 */
public class DBSQLiteHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "aof_playback.db";
	public static final String TABLE = "FileTable";
	private static final String[] COLUMNS = {"id", "loc_mac_filename", "loc_type", "file_type", "file_name",
			"local_path", "server_path", "raw_local_path", "raw_server_path", "date_time", "time_code", "size",
			"is_video", "video_time", "dcf_index", "file_exist", "unfold_mode", "orientation", "product_name",
			"ssid", "mac", "video_type", "file_action"};
	private SQLiteDatabase mDB;

	/** dbDir "" = the app's own database folder, else a folder ending in '/'. */
	public DBSQLiteHelper(Context ctx, String dbDir) {
		// A non-empty dbDir is prefixed as is: for example, "/sdcard/x/" gives
		// "/sdcard/x/aof_playback.db".
		super(ctx, dbDir == null || dbDir.isEmpty() ? DB_NAME : dbDir + DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) { create(db); }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	private static void create(SQLiteDatabase db) {
		// IF NOT EXISTS lets onCreate and CreateFileTableIfNotExists share this statement. The
		// column list must stay in step with COLUMNS, AddFileTable and query.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "loc_mac_filename TEXT UNIQUE, loc_type INTEGER, file_type INTEGER, file_name TEXT, "
				+ "local_path TEXT, server_path TEXT, raw_local_path TEXT, raw_server_path TEXT, date_time TEXT, "
				+ "time_code INTEGER, size INTEGER, is_video INTEGER, video_time INTEGER, dcf_index INTEGER, "
				+ "file_exist INTEGER, unfold_mode INTEGER, orientation INTEGER, product_name TEXT, ssid TEXT, "
				+ "mac TEXT, video_type INTEGER, file_action INTEGER)");
	}

	/**
	 * This is synchronized so two threads asking at once open one connection. A connection closed
	 * elsewhere is reopened on the next call.
	 */
	private synchronized SQLiteDatabase db() {
		if (mDB == null || !mDB.isOpen()) mDB = getWritableDatabase();
		return mDB;
	}

	public void CreateFileTableIfNotExists() { create(db()); }

	/** Inserts the row, replacing one with the same loc_mac_filename. */
	public void AddFileTable(FileTable t) {
		ContentValues v = new ContentValues();
		v.put("loc_mac_filename", t.loc_mac_filename);
		v.put("loc_type", t.loc_type);
		v.put("file_type", t.file_type);
		v.put("file_name", t.file_name);
		v.put("local_path", t.local_path);
		v.put("server_path", t.server_path);
		v.put("raw_local_path", t.raw_local_path);
		v.put("raw_server_path", t.raw_server_path);
		v.put("date_time", t.date_time);
		v.put("time_code", t.time_code);
		v.put("size", t.size);
		v.put("is_video", t.is_video);
		v.put("video_time", t.video_time);
		v.put("dcf_index", t.dcf_index);
		v.put("file_exist", t.file_exist);
		v.put("unfold_mode", t.unfold_mode);
		v.put("orientation", t.orientation);
		v.put("product_name", t.product_name);
		v.put("ssid", t.ssid);
		v.put("mac", t.mac);
		v.put("video_type", t.video_type);
		v.put("file_action", t.file_action);
		// With CONFLICT_REPLACE, SQLite deletes the row holding the same loc_mac_filename and
		// inserts this one, so the record gets a new id. A null loc_mac_filename never conflicts,
		// since UNIQUE allows several nulls.
		db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Rows of one loc_type (of one camera when mac is given), newest first. */
	public ArrayList<FileTable> GetFileTableList(int locType, String mac) {
		// A null mac drops the mac filter and returns rows of every camera with this loc_type.
		if (mac == null)
			return query("loc_type=?", new String[]{String.valueOf(locType)});
		return query("loc_type=? AND mac=?", new String[]{String.valueOf(locType), mac});
	}

	/** Rows whose column field equals value (field is one of the table's column names). */
	public ArrayList<FileTable> GetFileTableByField(String field, String value) {
		checkField(field);
		return query(field + "=?", new String[]{value});
	}

	/** Rows of one loc_type whose column field equals value. */
	public FileTable GetFileTable(int locType, String field, String value) {
		checkField(field);
		// Of several matches only the first in query order, the highest time_code, is returned.
		// Null is returned when none match.
		ArrayList<FileTable> l = query("loc_type=? AND " + field + "=?", new String[]{String.valueOf(locType), value});
		return l.isEmpty() ? null : l.get(0);
	}

	public int DeleteFileTableByField(String field, String value) {
		checkField(field);
		// Returns the number of rows deleted, 0 when none match.
		return db().delete(TABLE, field + "=?", new String[]{value});
	}

	public void DeleteAll() { db().delete(TABLE, null, null); }

	public ArrayList<FileTable> GetAll() { return query(null, null); }

	private static void checkField(String field) {
		// Field names are spliced into the SQL text, so only exact, case-sensitive names from
		// COLUMNS pass. Any other string, null included, throws IllegalArgumentException before
		// the database is touched.
		for (String c : COLUMNS) if (c.equals(field)) return;
		throw new IllegalArgumentException("no column " + field);
	}

	private ArrayList<FileTable> query(String where, String[] args) {
		ArrayList<FileTable> list = new ArrayList<>();
		// Ties on time_code fall back to file_name from A to Z. The indexes below follow COLUMNS,
		// so reordering that array needs the same change here.
		try (Cursor c = db().query(TABLE, COLUMNS, where, args, null, null, "time_code DESC, file_name ASC")) {
			while (c.moveToNext()) {
				FileTable t = new FileTable();
				t.id = c.getInt(0);
				t.loc_mac_filename = c.getString(1);
				t.loc_type = c.getInt(2);
				t.file_type = c.getInt(3);
				t.file_name = c.getString(4);
				t.local_path = c.getString(5);
				t.server_path = c.getString(6);
				t.raw_local_path = c.getString(7);
				t.raw_server_path = c.getString(8);
				t.date_time = c.getString(9);
				t.time_code = c.getLong(10);
				t.size = c.getLong(11);
				t.is_video = c.getInt(12);
				t.video_time = c.getInt(13);
				t.dcf_index = c.getInt(14);
				t.file_exist = c.getInt(15);
				t.unfold_mode = c.getInt(16);
				t.orientation = c.getInt(17);
				t.product_name = c.getString(18);
				t.ssid = c.getString(19);
				t.mac = c.getString(20);
				t.video_type = c.getInt(21);
				t.file_action = c.getInt(22);
				list.add(t);
			}
		}
		return list;
	}

	public synchronized void CloseDB() {
		// Clearing mDB makes the next db() call open a fresh connection.
		if (mDB != null && mDB.isOpen()) mDB.close();
		mDB = null;
	}
}
