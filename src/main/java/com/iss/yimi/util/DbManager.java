/*
 * Passes the file name YIMI.db, a debug flag and schema version 22 to net.tsz.afinal.b_2.a,
 * together with a callback holding onCreate and a version-change method, and returns the result.
 * getDatabase and checkUpdate pass identical callbacks; checkUpdate just drops the result.
 * Creation and the upgrade path both end in createTables, which adds the micun_plaza and
 * micun_update tables. Each schema step catches and logs its own exceptions, so none of them is
 * rethrown to the caller.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.android.core.AppLogger;

public class DbManager {
	public static final int DB_VERSION = 22;
	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static DbManager instance = null;
	/**
	 * Copied from AppLogger.DEBUG once, when the singleton is built.
	 */
	private final boolean DEBUG = AppLogger.DEBUG;

	private DbManager() {
	}

	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	public net.tsz.afinal.b_2 getDatabase(Context context) {
		net.tsz.afinal.b_2 helper = net.tsz.afinal.b_2.a(context, "YIMI.db", DEBUG, DB_VERSION,
				new net.tsz.afinal.b_2.b_3() {

					@Override
					public void onCreate(SQLiteDatabase db) {
						createTables(db);
					}

					@Override
					public void a(SQLiteDatabase db,
							int oldVersion, int newVersion) {
						// The drop and delete branches are exclusive, so only one of them runs per
						// upgrade. Any upgrade from below 22 then creates the new tables.
						if (newVersion != oldVersion) {
							// From version 18 the YIMI_FG drop runs and then createTables. From 20
							// the session rows with types 100 to 103 are deleted and then
							// createTables. From 22 neither step runs.
							if (oldVersion <= 18) {
								try {
									db.execSQL("DROP TABLE IF EXISTS YIMI_FG");
								} catch (Exception e) {
									LogUtils.e("TAG", "error > " + e.getMessage());
								}
							} else if (oldVersion < 21) {
								try {
									db.execSQL("delete from session where msg_type=100 or msg_type=101 or msg_type=102 or msg_type=103");
								} catch (Exception e) {
									LogUtils.e("TAG", "error > " + e.getMessage());
								}
							}
							if (oldVersion < 22) {
								createTables(db);
							}
						}
					}
				});
		return helper;

	}

	/**
	 * Repeats getDatabase's call with the same callbacks but keeps no reference to what it
	 * returns.
	 */
	public void checkUpdate(Context context) {
		net.tsz.afinal.b_2.a(context, "YIMI.db", DEBUG, DB_VERSION,
				new net.tsz.afinal.b_2.b_3() {

					@Override
					public void onCreate(SQLiteDatabase db) {
						createTables(db);
					}

					@Override
					public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
						if (newVersion != oldVersion) {
							if (oldVersion <= 18) {
								try {
									db.execSQL("DROP TABLE IF EXISTS YIMI_FG");
								} catch (Exception e) {
									LogUtils.e("TAG", "error > " + e.getMessage());
								}
							} else if (oldVersion < 21) {
								try {
									db.execSQL("delete from session where msg_type=100 or msg_type=101 or msg_type=102 or msg_type=103");
								} catch (Exception e) {
									LogUtils.e("TAG", "error > " + e.getMessage());
								}
							}
							if (oldVersion < 22) {
								createTables(db);
							}
						}
					}
				});

	}

	private void createTables(SQLiteDatabase db) {
		try {
			// The CREATE statements have no IF NOT EXISTS clause, and both share one try, so if
			// the first one fails the second is skipped.
			StringBuffer sb2 = new StringBuffer();
			sb2.append("CREATE TABLE '").append("micun_plaza").append("' ('")
					.append("talk_id").append("' INTEGER NOT NULL,'")
					.append("content").append("' TEXT NOT NULL,'")
					.append("remark").append("' TEXT, PRIMARY KEY(")
					.append("talk_id").append("))");
			db.execSQL(sb2.toString());

			StringBuffer sb3 = new StringBuffer();
			sb3.append("CREATE TABLE '").append("micun_update").append("' ('")
					.append("id").append("' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,'")
					.append("content").append("' TEXT NOT NULL,'")
					.append("user_name").append("' TEXT NOT NULL,'")
					.append("remark").append("' TEXT)");
			db.execSQL(sb3.toString());
		} catch (Exception e) {
			LogUtils.e("TAG", "error > " + e.getMessage());
		}
	}

}
