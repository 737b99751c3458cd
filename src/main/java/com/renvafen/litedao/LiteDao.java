/*
 * Keeps one static open helper built from the module. getDatabase creates it lazily, and it and
 * refreshLiteDao are synchronized on the class so the helper is not closed and created at once.
 * initialize must run before any getDatabase call, which otherwise throws. Schema changes are
 * additive only: syncTables creates tables and adds columns but never drops or alters one.
 */
package com.renvafen.litedao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvafen.litedao.crud.DataSupport;
import com.renvafen.litedao.parser.LiteDaoModule;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the small ORM: {@link #initialize} names the module that describes the database;
 * the database is opened on first use, its tables made from the module's classes (one column per
 * stored field, plus the row id). {@link #refreshLiteDao()} closes it, so that the next use opens
 * the database the module names then (it is per user).
 */
public class LiteDao {
    private static Context appContext;
    private static LiteDaoModule module;
    private static Helper helper;

    public static void initialize(Context context, LiteDaoModule daoModule) {
        // Keeps the application context so the static field holds no activity; it falls back to
        // the given context when that is null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        module = daoModule;
        // Closes any helper built from an earlier module so the next getDatabase builds one from
        // this module.
        refreshLiteDao();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (module == null) throw new IllegalStateException("LiteDao.initialize has not been called");
        if (helper == null) helper = new Helper(appContext, module);
        // getWritableDatabase opens the file and runs onCreate on first open or onUpgrade when the
        // module's version has risen.
        return helper.getWritableDatabase();
    }

    public static synchronized void refreshLiteDao() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final List<Class<?>> tables;

        Helper(Context context, LiteDaoModule module) {
            // The name and version are read once here, so a module that later reports another name
            // takes effect only after refreshLiteDao.
            super(context, module.getDbName(), null, module.getVersion());
            this.tables = module.getClassList();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            syncTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades reuse the same sync, so raising the version is how newly added fields reach
            // an existing database.
            syncTables(db);
        }

        /** Creates missing tables and adds the columns a table class gained; rows are kept. */
        private void syncTables(SQLiteDatabase db) {
            for (Class<?> table : tables) {
                String name = DataSupport.tableName(table);
                Set<String> existing = new HashSet<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + name + ")", null)) {
                    while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
                if (existing.isEmpty()) {
                    // id always comes first as the primary key; columns() leaves out any field
                    // whose column name is id, so it is never declared twice.
                    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name)
                            .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                    for (Field f : DataSupport.columns(table)) {
                        sql.append(", ").append(DataSupport.columnName(f)).append(' ').append(DataSupport.columnType(f));
                    }
                    db.execSQL(sql.append(')').toString());
                } else {
                    for (Field f : DataSupport.columns(table)) {
                        if (!existing.contains(DataSupport.columnName(f))) {
                            // A column added this way has the field's type and is NULL in every
                            // existing row.
                            db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + DataSupport.columnName(f) + ' ' + DataSupport.columnType(f));
                        }
                    }
                }
            }
        }
    }
}
