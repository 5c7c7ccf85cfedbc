/*
 * Checks three SQLite-backed stores (DBUtils, DBUserLoginCount and DBGDTUserInfo) against
 * Robolectric's application context. Each store comes from getInstance and is written and read by
 * user name. Each test ends by requiring zero active databases, so a store that leaves a database
 * open fails the test.
 */
package com.teldetro.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registrationRecordIsInsertedThenOverwritten() throws Exception {
        DBUtils db = DBUtils.getInstance(context);
        // An unknown user gives a bean with an empty userId, not null, unlike DBGDTUserInfo.query
        // below.
        assertEquals("", db.query("u1").getUserId());
        db.insert("u1", "phone", false, false);
        // A second insert for the same id replaces the record: type, success and upload flags all
        // come from this later call.
        db.insert("u1", "account", true, true);
        DBUtils.UserBead bead = db.query("u1");
        assertEquals("account", bead.getType());
        assertTrue(bead.isSuccess());
        assertTrue(bead.isHasUpload());
        assertEquals(0, openHandles());
    }

    @Test
    public void loginCountGrowsPerName() throws Exception {
        DBUserLoginCount db = DBUserLoginCount.getInstance(context);
        db.insert("alice");
        db.insert("alice");
        db.insert("bob");
        // Each insert adds one to the name's count; a name never inserted reads 0.
        assertEquals(2, db.query("alice").getLoginCount());
        assertEquals(1, db.query("bob").getLoginCount());
        assertEquals(0, db.query("carol").getLoginCount());
        assertEquals(0, openHandles());
    }

    @Test
    public void gdtUserKeepsFirstDayAndMarksUpload() throws Exception {
        DBGDTUserInfo db = DBGDTUserInfo.getInstance(context);
        // An unknown name gives null here.
        assertNull(db.query("gamer"));
        db.insert("gamer");
        // A repeated insert keeps the first record, whose date is today in yyyy-MM-dd form, and
        // its upload flag stays false.
        db.insert("gamer");
        DBGDTUserInfo.UserBean bean = db.query("gamer");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), bean.getRegisertDate());
        assertFalse(bean.isHasUpload());
        // update sets the upload flag on the existing record.
        db.update("gamer");
        assertTrue(db.query("gamer").isHasUpload());
        assertEquals(0, openHandles());
    }

    /** Databases still open; each store closes every handle and cursor it opens. */
    private static int openHandles() throws Exception {
        // getActiveDatabases is a static SQLiteDatabase method reached by reflection with
        // setAccessible, and invoke(null) works because it is static.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        return ((List<?>) active.invoke(null)).size();
    }
}
