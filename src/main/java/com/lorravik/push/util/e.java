package com.lorravik.push.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's small database ("mpush_db_*" entries, opened message ids, the screen map): a
 * key/value table. a stores, d reads (null when absent), b lists the keys holding a value (e.g.
 * the tags marked "mpush_db_tag_error").
 */
public class e {

	private static SQLiteOpenHelper helper;

	private static synchronized SQLiteDatabase db() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(i.a(), "mpush.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public static synchronized void a(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("v", value);
		db().insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static synchronized String d(String key) {
		Cursor c = db().rawQuery("SELECT v FROM kv WHERE k = ?", new String[] { key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static synchronized List<String> b(String value) {
		List<String> keys = new ArrayList<String>();
		Cursor c = db().rawQuery("SELECT k FROM kv WHERE v = ? ORDER BY k", new String[] { value });
		try {
			while (c.moveToNext()) {
				keys.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return keys;
	}
}
