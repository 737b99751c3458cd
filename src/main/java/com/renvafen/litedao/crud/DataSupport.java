/*
 * Maps objects to rows by reflection. columns() picks the stored fields, values() turns an object
 * into ContentValues for save and update, and read() builds objects back from a cursor for the
 * ClusterQuery finders. The row id lives in a transient field, so it is never one of the mapped
 * columns; save, saveOrUpdate and read set it. Every call goes through LiteDao.getDatabase, so
 * LiteDao.initialize must have run.
 */
package com.renvafen.litedao.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvafen.litedao.LiteDao;
import com.renvafen.litedao.annotation.Column;
import com.renvafen.litedao.util.BaseUtility;
import com.renvafen.litedao.util.DBUtility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Base of the table classes. Each stored field (not static, transient or {@code @Column(ignore =
 * true)}, of a simple type) is a column of the table named after the class. Conditions are SQL
 * where-clauses with {@code ?} placeholders, followed by their values.
 */
public class DataSupport {
    /**
     * 0 means not stored. save writes the new row id here, or -1 when the insert fails, and
     * isSaved treats that as unsaved too.
     */
    private transient long id;

    public long getBaseObjId() {
        return id;
    }

    public boolean isSaved() {
        return id > 0;
    }

    /** Inserts this object as a new row. */
    public boolean save() {
        id = LiteDao.getDatabase().insert(tableName(getClass()), null, values());
        return id > 0;
    }

    /**
     * Updates the rows that match the conditions with this object's values, or, when none
     * matches, inserts it.
     */
    public boolean saveOrUpdate(String... conditions) {
        // Without conditions, a saved object updates its own row and an unsaved one is inserted.
        if (conditions == null || conditions.length == 0) {
            if (isSaved()) return update(id) > 0;
            return save();
        }
        SQLiteDatabase db = LiteDao.getDatabase();
        String table = tableName(getClass());
        String[] args = args(conditions);
        long matched;
        // Only the highest matching id is read, because the order is descending.
        try (Cursor c = db.query(table, new String[]{"id"}, conditions[0], args, null, null, "id DESC")) {
            matched = c.moveToFirst() ? c.getLong(0) : 0;
        }
        if (matched == 0) return save();
        // Every matching row gets the values, yet the object takes only the highest id: rows 4 and
        // 7 both change, and id becomes 7.
        db.update(table, values(), conditions[0], args);
        id = matched;
        return true;
    }

    public int update(long rowId) {
        // Writes all stored fields, nulls included, to the row with that id and returns the number
        // of rows changed, 0 when none has it.
        return LiteDao.getDatabase().update(tableName(getClass()), values(), "id = ?", new String[]{String.valueOf(rowId)});
    }

    public int delete() {
        // An unsaved object deletes nothing and returns 0.
        if (!isSaved()) return 0;
        int n = LiteDao.getDatabase().delete(tableName(getClass()), "id = ?", new String[]{String.valueOf(id)});
        // Resetting id makes a later save insert a new row.
        id = 0;
        return n;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> T findFirst(Class<T> type) {
        // null conditions give no where-clause, so these three read the whole table.
        return new ClusterQuery(null).findFirst(type);
    }

    public static <T> T findLast(Class<T> type) {
        return new ClusterQuery(null).findLast(type);
    }

    public static <T> List<T> findAll(Class<T> type) {
        return new ClusterQuery(null).find(type);
    }

    public static int deleteAll(Class<?> type, String... conditions) {
        // With no conditions the where-clause is null, which deletes every row of the table.
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        return LiteDao.getDatabase().delete(tableName(type), where, args(conditions));
    }

    /** A query with where-conditions, from {@link DataSupport#where}. */
    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        /**
         * findFirst and findLast differ only in the sort direction on id, each with limit 1.
         */
        public <T> T findFirst(Class<T> type) {
            List<T> rows = query(type, "id ASC", "1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        public <T> T findLast(Class<T> type) {
            List<T> rows = query(type, "id DESC", "1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        public <T> List<T> find(Class<T> type) {
            return query(type, "id ASC", null);
        }

        private <T> List<T> query(Class<T> type, String order, String limit) {
            String where = conditions == null || conditions.length == 0 ? null : conditions[0];
            List<T> rows = new ArrayList<>();
            List<Field> fields = columns(type);
            // A null projection selects every column; read() then picks out the ones that match
            // stored fields.
            try (Cursor c = LiteDao.getDatabase().query(tableName(type), null, where, args(conditions), null, null, order, limit)) {
                while (c.moveToNext()) rows.add(read(type, fields, c));
            }
            return rows;
        }
    }

    // ---- mapping ----

    public static String tableName(Class<?> type) {
        // LiteDao builds its tables from this same method, so the names used for creating and for
        // querying always agree.
        return BaseUtility.changeCase(DBUtility.getTableNameByClassName(type.getName()));
    }

    /** The stored fields of a table class, from its topmost superclass down. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks up from the class to, but not including, DataSupport or Object, so the base
        // class's own fields are never columns.
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields of types that columnType does not map are skipped rather than failing.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || columnType(f) == null) continue;
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.ignore()) continue;
                // A field named id would clash with the row id column, so it is left out.
                if (columnName(f).equals("id")) continue;
                // Made accessible here so values() and read() can reach private fields.
                f.setAccessible(true);
                own.add(f);
            }
            // Each step up inserts at index 0, which puts superclass fields ahead of subclass
            // fields.
            fields.addAll(0, own);
        }
        return fields;
    }

    public static String columnName(Field f) {
        // Column names go through the same case change as table names.
        return BaseUtility.changeCase(f.getName());
    }

    /** The SQLite type of a field, or null when the field's type is not stored. */
    public static String columnType(Field f) {
        Class<?> t = f.getType();
        // Booleans are stored as 1 or 0 and Dates as millisecond time, both in INTEGER columns.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                String name = columnName(f);
                Object v = f.get(this);
                // Null fields are written as NULL so an update clears the column. The other
                // conversions match columnType and read(): true becomes 1, a Date its millisecond
                // time, a char a one-character string, floats and doubles a double, and other
                // numbers a long.
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Date) values.put(name, ((Date) v).getTime());
                else if (v instanceof Character) values.put(name, v.toString());
                else if (v instanceof byte[]) values.put(name, (byte[]) v);
                else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(name, ((Number) v).longValue());
                else values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so that save and update declare no checked exception.
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> type, List<Field> fields, Cursor c) {
        try {
            T row = newInstance(type);
            for (Field f : fields) {
                // A column the cursor lacks, such as one for a field added without a version
                // raise, leaves the field at its constructed value.
                int i = c.getColumnIndex(columnName(f));
                if (i < 0) continue;
                Class<?> t = f.getType();
                // NULL sets reference fields to null but leaves primitives at their constructed
                // value, since a primitive cannot hold null.
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) f.set(row, null);
                } else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
                else if (t == short.class || t == Short.class) f.set(row, c.getShort(i));
                else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(row, c.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(row, c.getDouble(i));
                else if (t == Date.class) f.set(row, new Date(c.getLong(i)));
                else if (t == char.class || t == Character.class) f.set(row, c.getString(i).charAt(0));
                else if (t == byte[].class) f.set(row, c.getBlob(i));
                else f.set(row, c.getString(i));
            }
            // The id is set only on DataSupport subclasses; any other class is returned without
            // one.
            if (row instanceof DataSupport) ((DataSupport) row).id = c.getLong(c.getColumnIndexOrThrow("id"));
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read a row of " + type.getName(), e);
        }
    }

    /** Table classes need no no-arg constructor: the shortest one gets default values. */
    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        // Sorting by parameter count tries the constructor with the fewest arguments first, so a
        // no-arg one wins when present.
        Arrays.sort(constructors, (a, b) -> a.getParameterCount() - b.getParameterCount());
        for (Constructor<?> ctor : constructors) {
            // The first non-synthetic constructor is always the one used; if it throws, no other
            // is tried.
            if (ctor.isSynthetic()) continue;
            Class<?>[] params = ctor.getParameterTypes();
            Object[] args = new Object[params.length];
            // Primitives get zero values and everything else null; a constructor that rejects
            // these makes read() fail with IllegalStateException.
            for (int i = 0; i < params.length; i++) args[i] = defaultValue(params[i]);
            ctor.setAccessible(true);
            return type.cast(ctor.newInstance(args));
        }
        throw new InstantiationException("no constructor in " + type.getName());
    }

    private static Object defaultValue(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        return null;
    }

    private static String[] args(String[] conditions) {
        // Returns null both for no conditions and for a clause without arguments; {"age > ?",
        // "18"} gives {"18"}.
        if (conditions == null || conditions.length <= 1) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
