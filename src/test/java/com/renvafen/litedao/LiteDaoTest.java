/*
 * Tests the LiteDao ORM on a Robolectric SQLite database holding three of the app's table classes.
 * The anonymous module supplies schema version 1, the table list, and a database name read from a
 * mutable field. setUp initializes LiteDao with it, and tearDown refreshes it after each test.
 * Cases cover where queries with bound arguments, first and last lookups, and saveOrUpdate
 * choosing between update and insert. They also cover deleteAll with an id-sequence reset and
 * switching databases by changing the name and refreshing.
 */
package com.renvafen.litedao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.garlavo.liudao.model.table.ChatFreeMsgTable;
import com.garlavo.liudao.model.table.ChatUnlockTable;
import com.garlavo.liudao.model.table.SplashAdTable;
import com.renvafen.litedao.crud.DataSupport;
import com.renvafen.litedao.parser.LiteDaoModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiteDaoTest {
    /**
     * The module reads this field on every call, so a test can reassign it and refresh to move to
     * another database file.
     */
    private String dbName = "a_user.db";

    private final LiteDaoModule module = new LiteDaoModule() {
        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public String getDbName() {
            return dbName;
        }

        @Override
        public List<Class<?>> getClassList() {
            // Each listed class gets its own table; the tests query those tables by the lowercase
            // class name.
            List<Class<?>> list = new ArrayList<>();
            list.add(ChatUnlockTable.class);
            list.add(ChatFreeMsgTable.class);
            list.add(SplashAdTable.class);
            return list;
        }
    };

    @Before
    public void setUp() {
        LiteDao.initialize(RuntimeEnvironment.getApplication(), module);
    }

    @After
    public void tearDown() {
        LiteDao.refreshLiteDao();
    }

    @Test
    public void whereFindsFirstAndLastMatchingRowsWithTheirValues() {
        new ChatUnlockTable(1L, "s1", 1, false).save();
        new ChatUnlockTable(2L, "s2", 2, true).save();
        new ChatUnlockTable(3L, "s1", 3, true).save();

        // Among the matching rows, first and last follow insertion order: for s1 they are the rows
        // saved with 1 and with 3, and s2's row is skipped.
        ChatUnlockTable first = DataSupport.where("session_id = ?", "s1").findFirst(ChatUnlockTable.class);
        ChatUnlockTable last = DataSupport.where("session_id = ?", "s1").findLast(ChatUnlockTable.class);
        assertEquals(new ChatUnlockTable(1L, "s1", 1, false), first);
        assertEquals(new ChatUnlockTable(3L, "s1", 3, true), last);
        // Without a where clause, findLast takes the last row of the whole table, here the third
        // one saved.
        assertEquals(new ChatUnlockTable(3L, "s1", 3, true), DataSupport.findLast(ChatUnlockTable.class));
        assertNull(DataSupport.where("session_id = ?", "none").findFirst(ChatUnlockTable.class));
        // A table with no rows gives null rather than throwing.
        assertNull(DataSupport.findLast(SplashAdTable.class));
        // a value is bound, never spliced into the SQL
        assertNull(DataSupport.where("session_id = ?", "s1' OR '1'='1").findFirst(ChatUnlockTable.class));
    }

    @Test
    public void saveOrUpdateUpdatesMatchingRowsOrInsertsOne() {
        // No s1 row exists yet, so this call inserts one.
        new ChatFreeMsgTable(1L, "s1", 1).saveOrUpdate("session_id = ?", "s1");
        // The s1 row now exists, so its values are updated in place: afterwards it holds 2 and 5,
        // and the count stays 1.
        new ChatFreeMsgTable(2L, "s1", 5).saveOrUpdate("session_id = ?", "s1");
        new ChatFreeMsgTable(3L, "s2", 7).saveOrUpdate("session_id = ?", "s2");

        // Two rows: the updated s1 row and the newly inserted s2 row.
        assertEquals(2, count("chatfreemsgtable"));
        ChatFreeMsgTable s1 = DataSupport.where("session_id = ?", "s1").findFirst(ChatFreeMsgTable.class);
        assertEquals(5, s1.getMsg_num());
        assertEquals(2L, s1.getCreate_time());
    }

    @Test
    public void deleteAllEmptiesTheTableAndTheSequenceCanBeReset() {
        new SplashAdTable("u1", "a", "b", "t", null).save();
        new SplashAdTable("u2", "a", "b", "t", "j").save();
        assertEquals("u2", DataSupport.findLast(SplashAdTable.class).getUid());
        assertEquals("j", DataSupport.findLast(SplashAdTable.class).getJump_url());

        // deleteAll returns how many rows it removed.
        assertEquals(2, DataSupport.deleteAll(SplashAdTable.class));
        // Emptying a table does not rewind an AUTOINCREMENT counter; resetting sqlite_sequence
        // makes the next insert get id 1 again instead of 3.
        LiteDao.getDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'splashadtable'");
        new SplashAdTable("u3", null, null, null, null).save();
        assertEquals(1, count("splashadtable"));
        // The id read back equals 1, which shows the reset took effect.
        assertEquals(1, DataSupport.findLast(SplashAdTable.class).getBaseObjId());
    }

    @Test
    public void refreshOpensTheDatabaseTheModuleNamesNow() {
        new ChatUnlockTable(1L, "s1", 1, false).save();
        // The refresh reopens LiteDao on b_user.db, where the row saved above does not exist.
        dbName = "b_user.db";
        LiteDao.refreshLiteDao();
        assertNull(DataSupport.findLast(ChatUnlockTable.class));
        new ChatUnlockTable(2L, "s2", 1, false).save();

        dbName = "a_user.db";
        // Back on a_user.db, its s1 row is still there and the s2 row went only into the other
        // file.
        LiteDao.refreshLiteDao();
        ChatUnlockTable row = DataSupport.findLast(ChatUnlockTable.class);
        assertNotNull(row);
        assertEquals("s1", row.getSession_id());
        assertFalse(row.is_send_tip());
        // A loaded row counts as saved, because it carries its database id.
        assertTrue(row.isSaved());
    }

    /**
     * Only called with fixed table names. Try-with-resources closes the cursor, and COUNT(*)
     * always returns one row, so moveToFirst succeeds.
     */
    private static int count(String table) {
        try (Cursor c = LiteDao.getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
