/*
 * Takes one DBOperator through a full life cycle on the Robolectric database: insert three
 * servers, read them back in insert order, update one by id, delete one, and clear the rest. Every
 * step uses the same store and builds on the steps before it, so the assertions depend on their
 * order.
 */
package com.tv.onweb.db;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.tv.onweb.bean.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBOperatorTest {
    private final DBOperator db = new DBOperator(RuntimeEnvironment.getApplication());

    /**
     * Builds an unsaved server whose url and user come from its name, so fields read back can be
     * matched to their row; for example, name b gives user u-b.
     */
    private static ServerInfo server(String name, boolean hide, boolean enabled) {
        ServerInfo s = new ServerInfo();
        s.setName(name);
        s.setUrl("http://127.0.0.1:8080/" + name);
        s.setUser("u-" + name);
        s.setHide(hide);
        s.setEnabled(enabled);
        return s;
    }

    @Test
    public void serversAreStoredUpdatedAndDeletedWithTheirFlags() {
        assertTrue(db.getAllServers().isEmpty());
        // Deleting from an empty table returns false, so the result tells whether any row was
        // removed.
        assertFalse(db.deleteAllServers());
        assertTrue(db.SaveServerRow(server("a", false, false)));
        assertTrue(db.SaveServerRow(server("b", true, true)));
        assertTrue(db.SaveServerRow(server("c", false, true)));

        List<ServerInfo> all = db.getAllServers();
        assertEquals(3, all.size());
        assertEquals("a", all.get(0).getName());
        ServerInfo b = all.get(1);
        assertTrue(b.isHide() && b.isEnabled());
        assertEquals("u-b", b.getUser());
        assertFalse(all.get(2).isHide());
        assertTrue(all.get(2).isEnabled());
        // The raw cursor shows the stored enable column; the row for b, which is both hidden and
        // enabled, holds 129 there.
        Cursor cursor = db.getAllServersByQuery();
        cursor.moveToPosition(1);
        assertEquals(129, cursor.getInt(cursor.getColumnIndex("enable")));
        cursor.close();

        b.setName("b2");
        b.setHide(false);
        // Saving with the id that was read back updates the existing row instead of adding one, as
        // the unchanged count of three shows.
        assertTrue(db.SaveServerRow(b));
        ServerInfo read = db.getServerById(b.getId());
        assertEquals("b2", read.getName());
        assertFalse(read.isHide());
        assertTrue(read.isEnabled());
        assertEquals(3, db.getAllServers().size());

        assertTrue(db.deleteServerRow(all.get(0)));
        // A second delete of the same row returns false.
        assertFalse(db.deleteServerRow(all.get(0)));
        assertNull(db.getServerById(all.get(0).getId()));
        ServerInfo missing = server("x", false, false);
        missing.setId(999);
        // An id with no matching row is not inserted as a new row: saving returns false and the
        // count stays at two.
        assertFalse(db.SaveServerRow(missing));
        assertEquals(2, db.getAllServers().size());

        assertTrue(db.deleteAllServers());
        assertTrue(db.getAllServers().isEmpty());
    }
}
