/*
 * Replacement of the afinal library's database factory (written from the app's calls, not the
 * library's code). The obfuscated jar named it b_2. a(context, name, debug, version, listener)
 * returns the FinalDb for that database file; one instance is kept per file name for the
 * running application, so repeated calls share one SQLite connection. The nested b_3 receives
 * the create and upgrade events of the file.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class b_2 extends FinalDb {

    /** Create/upgrade listener: onCreate for a new file, a(db, old, new) on a version change. */
    public interface b_3 {
        void onCreate(SQLiteDatabase db);

        void a(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final Map<String, b_2> instances = new HashMap<String, b_2>();
    private static Context instancesContext = null;

    private b_2(DbHelper helper, boolean debug) {
        super(helper, debug);
    }

    public static synchronized b_2 a(Context context, String dbName, boolean debug, int dbVersion,
            b_3 listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Instances belong to one application object; a new one starts a new set.
        if (instancesContext != app) {
            instances.clear();
            instancesContext = app;
        }
        b_2 db = instances.get(dbName);
        if (db == null) {
            db = new b_2(new DbHelper(app, dbName, dbVersion, listener), debug);
            instances.put(dbName, db);
        }
        return db;
    }
}
