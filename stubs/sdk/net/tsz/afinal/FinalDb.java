/*
 * Replacement of the afinal library's FinalDb (written from the app's calls, not the library's
 * code): a small object/table mapper over android.database.sqlite.
 *
 * A model class maps to a table named by its @e annotation, or else after the class in
 * lower case with underscores (SessionHistory -> session_history). Its non-static,
 * non-transient fields of simple types (String, int, long, short, byte, boolean, double, float,
 * their boxes, java.util.Date as milliseconds) are the columns, named like the fields. A field
 * "id" (or "_id") of type int/long is the INTEGER PRIMARY KEY AUTOINCREMENT, filled in by save.
 * Tables are created on first use. Where and order-by strings come from the callers and are
 * used as given; entity values always go in as bind arguments. Names are quoted in the SQL
 * built here.
 *
 * Obfuscated names kept from the jar the app was built against:
 *   a()                  the open SQLiteDatabase
 *   a(entity, where)     update the rows matching where with the entity's values
 *   a(Class, where)      delete the rows matching where
 *   a(sql, bindArgs)     run one SQL statement with bind arguments
 *   a(Class)             same as findAll(Class)
 *   c(Class, where)      same as findAllByWhere(Class, where)
 */
package net.tsz.afinal;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
    private static final String TAG = "FinalDb";
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

    private final DbHelper helper;
    private final boolean debug;
    private final Set<String> knownTables = new HashSet<String>();

    protected FinalDb(DbHelper helper, boolean debug) {
        this.helper = helper;
        this.debug = debug;
    }

    /** The open, writable database. */
    public SQLiteDatabase a() {
        return helper.getDatabase();
    }

    // ------------------------------------------------------------------ writes

    /** Inserts the entity as a new row and stores the generated key in its id field. */
    public void save(Object entity) {
        TableInfo info = tableInfo(entity.getClass());
        checkTableExist(entity.getClass());
        Map<String, Object> values = info.values(entity, false);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(info.table));
        if (values.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder marks = new StringBuilder();
            sql.append(" (");
            for (String column : values.keySet()) {
                if (marks.length() > 0) {
                    sql.append(", ");
                    marks.append(", ");
                }
                sql.append(quote(column));
                marks.append('?');
            }
            sql.append(") VALUES (").append(marks).append(')');
        }
        debugSql(sql + " " + values.values());
        SQLiteStatement statement = a().compileStatement(sql.toString());
        try {
            int index = 1;
            for (Object value : values.values()) {
                DatabaseUtils.bindObjectToProgram(statement, index++, value);
            }
            long rowId = statement.executeInsert();
            if (rowId != -1 && info.id != null) {
                info.setId(entity, rowId);
            }
        } catch (SQLException e) {
            // like SQLiteDatabase.insert: a failed insert is logged and leaves the entity unsaved
            Log.e(TAG, "save " + info.table + " failed", e);
        } finally {
            statement.close();
        }
    }

    /** Updates the entity's row, found by its id. */
    public void update(Object entity) {
        TableInfo info = tableInfo(entity.getClass());
        if (info.id == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
        }
        updateWhere(info, entity, quote(info.id.getName()) + " = ?", info.getId(entity));
    }

    /** Updates every row matching where (as given) with the entity's values; the id is left alone. */
    public void a(Object entity, String where) {
        updateWhere(tableInfo(entity.getClass()), entity, where, null);
    }

    private void updateWhere(TableInfo info, Object entity, String where, Object whereArg) {
        checkTableExist(info.type);
        Map<String, Object> values = info.values(entity, true);
        if (values.isEmpty()) {
            return;
        }
        List<Object> args = new ArrayList<Object>(values.values());
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(info.table)).append(" SET ");
        boolean first = true;
        for (String column : values.keySet()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(quote(column)).append(" = ?");
            first = false;
        }
        if (!isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }
        if (whereArg != null) {
            args.add(whereArg);
        }
        a(sql.toString(), args.toArray());
    }

    /** Deletes the entity's row, found by its id. */
    public void delete(Object entity) {
        TableInfo info = tableInfo(entity.getClass());
        if (info.id == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
        }
        checkTableExist(entity.getClass());
        a("DELETE FROM " + quote(info.table) + " WHERE " + quote(info.id.getName()) + " = ?",
                new Object[] { info.getId(entity) });
    }

    /** Deletes the rows of the class's table matching where (as given); all rows when it is empty. */
    public void a(Class<?> clazz, String where) {
        TableInfo info = tableInfo(clazz);
        checkTableExist(clazz);
        a("DELETE FROM " + quote(info.table) + (isEmpty(where) ? "" : " WHERE " + where), (Object[]) null);
    }

    public void delete(Class<?> clazz, String where) {
        a(clazz, where);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        a(clazz, where);
    }

    /** Runs one SQL statement with its bind arguments. */
    public void a(String sql, Object[] bindArgs) {
        debugSql(bindArgs == null ? sql : sql + " " + java.util.Arrays.asList(bindArgs));
        if (bindArgs == null) {
            a().execSQL(sql);
        } else {
            a().execSQL(sql, bindArgs);
        }
    }

    // ------------------------------------------------------------------ reads

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> a(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    /**
     * Rows of the class's table matching where, in orderBy order. Both strings are used as
     * given and may be null; orderBy may carry a LIMIT/OFFSET tail. Returns an ArrayList.
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        TableInfo info = tableInfo(clazz);
        checkTableExist(clazz);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.table));
        if (!isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }
        if (!isEmpty(orderBy)) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        debugSql(sql.toString());
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = a().rawQuery(sql.toString(), null);
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                T entity = info.newInstance(clazz);
                for (int i = 0; i < names.length; i++) {
                    Field field = info.fields.get(names[i]);
                    if (field != null) {
                        readColumn(cursor, i, field, entity);
                    }
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> List<T> c(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    public <T> List<T> queryByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    // ------------------------------------------------------------------ tables

    /** Creates the class's table if the database does not have it yet. */
    public void checkTableExist(Class<?> clazz) {
        TableInfo info = tableInfo(clazz);
        synchronized (knownTables) {
            if (knownTables.contains(info.table)) {
                return;
            }
            SQLiteDatabase db = a();
            boolean exists;
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] { info.table });
            try {
                exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
            if (!exists) {
                String sql = info.createSql();
                debugSql(sql);
                db.execSQL(sql);
            }
            knownTables.add(info.table);
        }
    }

    // ------------------------------------------------------------------ helpers

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static TableInfo tableInfo(Class<?> clazz) {
        synchronized (tableInfos) {
            TableInfo info = tableInfos.get(clazz);
            if (info == null) {
                info = new TableInfo(clazz);
                tableInfos.put(clazz, info);
            }
            return info;
        }
    }

    /** Column type for a field, or null when the field's type is not stored. */
    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    /** The value as stored: booleans as 1/0, dates as milliseconds, characters as text. */
    private static Object sqlValue(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity) {
        Class<?> t = field.getType();
        try {
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
                    String s = cursor.getString(index);
                    field.set(entity, "1".equals(s) || "true".equalsIgnoreCase(s));
                } else {
                    field.set(entity, cursor.getInt(index) != 0);
                }
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                if (s.length() > 0) {
                    field.set(entity, s.charAt(0));
                }
            } else if (t == Date.class) {
                field.set(entity, new Date(cursor.getLong(index)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Table name used for a class without the annotation: SessionHistory -> session_history. */
    private static String defaultTableName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isUpperCase(ch) && i > 0) {
                char prev = name.charAt(i - 1);
                boolean nextLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                if (Character.isLowerCase(prev) || Character.isDigit(prev)
                        || (Character.isUpperCase(prev) && nextLower)) {
                    sb.append('_');
                }
            }
            sb.append(Character.toLowerCase(ch));
        }
        return sb.toString();
    }

    /** The mapping of one model class. */
    private static final class TableInfo {
        final Class<?> type;
        final String table;
        /** Integer primary key field, or null. */
        final Field id;
        /** Column name -> field, id included, in declaration order (superclass fields first). */
        final Map<String, Field> fields = new LinkedHashMap<String, Field>();

        TableInfo(Class<?> clazz) {
            type = clazz;
            net.tsz.afinal.a.a.e annotation = clazz.getAnnotation(net.tsz.afinal.a.a.e.class);
            table = annotation != null && annotation.a().length() > 0 ? annotation.a() : defaultTableName(clazz);

            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Field idField = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                    Class<?> t = f.getType();
                    boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class;
                    if (integer && ("id".equals(f.getName()) || ("_id".equals(f.getName()) && idField == null))) {
                        idField = f;
                    }
                }
            }
            id = idField;
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
            boolean first = true;
            if (id != null) {
                sb.append(quote(id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                first = false;
            }
            for (Field f : fields.values()) {
                if (f == id) {
                    continue;
                }
                if (!first) {
                    sb.append(", ");
                }
                sb.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
                first = false;
            }
            return sb.append(')').toString();
        }

        /**
         * The entity's column values without the id. For an insert, null fields are left out so
         * the column default applies; for an update they are written as NULL.
         */
        Map<String, Object> values(Object entity, boolean forUpdate) {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            try {
                for (Field f : fields.values()) {
                    if (f == id) {
                        continue;
                    }
                    Object v = f.get(entity);
                    if (v == null && !forUpdate) {
                        continue;
                    }
                    values.put(f.getName(), sqlValue(v));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return values;
        }

        Object getId(Object entity) {
            try {
                return id.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void setId(Object entity, long rowId) {
            try {
                Class<?> t = id.getType();
                if (t == int.class || t == Integer.class) {
                    id.set(entity, (int) rowId);
                } else {
                    id.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        <T> T newInstance(Class<T> clazz) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
        }
    }
}
