/*
 * Replacement of the afinal library's database helper (written from the app's calls, not the
 * library's code). It opens one SQLite file and hands the create/upgrade events to the app's
 * b_2.b_3 listener; getDatabase() gives the open, writable database.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private final b_2.b_3 listener;

    public DbHelper(Context context, String dbName, int dbVersion, b_2.b_3 listener) {
        super(context, dbName, null, dbVersion);
        this.listener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (listener != null) {
            listener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (listener != null) {
            listener.a(db, oldVersion, newVersion);
        }
    }

    /** The writable database, opened (and created or upgraded) on first call. */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }
}
