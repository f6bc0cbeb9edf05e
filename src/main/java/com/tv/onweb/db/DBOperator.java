/*
 * Stores server entries in one SQLite table, "serverlist", through SQLiteOpenHelper. SaveServerRow
 * chooses insert or update from the entry's id, and the readers turn rows back into ServerInfo
 * objects. Hide and enabled share one integer column: bit 0x80 for hide and bit 0x01 for enabled.
 * Insert and update pack these bits, and getAllServers and getServerById unpack them. onUpgrade
 * drops and rebuilds the table, so every stored row is lost.
 */
package com.tv.onweb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tv.onweb.bean.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class DBOperator extends SQLiteOpenHelper {


    private String SERVERLIST_TABLE_NAME = "serverlist";

    /**
     * Update, delete and getServerById match on the autoincrement id, which SQLite assigns on
     * insert; the other columns are NOT NULL, so a null name, url, user or pass makes the insert
     * fail.
     */
    private final String CREATE_TABLE2 =
            "CREATE TABLE " + SERVERLIST_TABLE_NAME + " ("
                    + " id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "enable INTEGER  NOT NULL,"
                    + "name TEXT  NOT NULL,"
                    + "url TEXT  NOT NULL,"
                    + "user TEXT  NOT NULL,"
                    + "pass TEXT  NOT NULL"
                    + "); ";

    private final String TAG = "TV_DB";

    public DBOperator(Context context) {
        // Opens webtv.db at version 1; a higher version here makes the helper run onUpgrade on the
        // next open.
        super(context, "webtv.db", null, 1);
        Log.d(TAG, "DBOperator start");
    }

    //------------------Server Operation----------------------------
    private boolean insertServerRow(int svr_id, ServerInfo mServer) {
        Log.d(TAG, "insertServerRow");
        SQLiteDatabase db = getReadableDatabase();
        db.disableWriteAheadLogging();

        ContentValues contentValues = new ContentValues();
        // Packs the flags as bits: a hidden, enabled server stores 128 + 1 = 129, and a visible,
        // disabled one stores 0.
        int enable = 0;

        if (mServer.isHide())
            enable += 128;
        if (mServer.isEnabled())
            enable += 1;

        contentValues.put("enable", enable);
        contentValues.put("name", mServer.getName());
        contentValues.put("url", mServer.getUrl());
        contentValues.put("user", mServer.getUser());
        contentValues.put("pass", mServer.getPass());

        // insert returns the new row id, or -1 when the row is rejected, so only a positive id
        // counts as success.
        long num = db.insert(SERVERLIST_TABLE_NAME, null, contentValues);


        return num > 0;
    }

    private boolean updateServerRow(int svr_id, ServerInfo mServer) {
        Log.d(TAG, "updateServerRow");
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        int enable = 0;

        if (mServer.isHide())
            enable += 128;
        if (mServer.isEnabled())
            enable += 1;
        contentValues.put("enable", enable);
        contentValues.put("name", mServer.getName());
        contentValues.put("url", mServer.getUrl());
        contentValues.put("user", mServer.getUser());
        contentValues.put("pass", mServer.getPass());

        // Changes only the row whose id equals svr_id; an id with no row changes 0 rows and gives
        // false.
        int num = db.update(SERVERLIST_TABLE_NAME, contentValues, "id=" + svr_id, null);

        return num > 0;
    }

    public boolean SaveServerRow(ServerInfo mServer) {

        int id = mServer.getId();
        // A negative id marks an entry not yet stored, and zero or above is taken as an existing
        // row id: id -1 inserts, id 5 updates row 5.
        if (id < 0)
            return insertServerRow(id, mServer);
        else
            return updateServerRow(id, mServer);
    }

    public boolean deleteServerRow(ServerInfo mServer) {

        SQLiteDatabase db = getReadableDatabase();
        // True only when a row with this entry's id existed and was removed.
        int delnum = db.delete(SERVERLIST_TABLE_NAME, "id=" + mServer.getId(), null);
        return delnum > 0;
    }

    public Cursor getAllServersByQuery() {
        SQLiteDatabase db = getReadableDatabase();
        // The empty selection applies no filter, so every row returns in ascending id order; the
        // caller must close the returned cursor.
        return db.query(
                SERVERLIST_TABLE_NAME,
                new String[]{"id", "enable", "name", "url", "user", "pass"},
                "",
                null,
                null,
                null,
                "id");
    }

    public List<ServerInfo> getAllServers() {
        List<ServerInfo> mList = new ArrayList<ServerInfo>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                SERVERLIST_TABLE_NAME,
                new String[]{"id", "enable", "name", "url", "user", "pass"},
                "",
                null,
                null,
                null,
                "id");
        // An empty table skips the loop and returns an empty list rather than null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0, cnt = cursor.getCount(); i < cnt; i++) {
                ServerInfo mServer = new ServerInfo();
                int enable = cursor.getInt(cursor.getColumnIndex("enable"));

                mServer.setId(cursor.getInt(cursor.getColumnIndex("id")));
                // Reverses the packing: a stored 129 gives hide true and enabled true, and 1 gives
                // only enabled.
                mServer.setHide(((enable & 0x80) == 0x80));
                mServer.setEnabled(((enable & 0x01) == 0x01));
                mServer.setName(cursor.getString(cursor.getColumnIndex("name")));
                mServer.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                mServer.setUser(cursor.getString(cursor.getColumnIndex("user")));
                mServer.setPass(cursor.getString(cursor.getColumnIndex("pass")));
                mList.add(mServer);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return mList;
    }

    public ServerInfo getServerById(int svr_id) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                SERVERLIST_TABLE_NAME,
                new String[]{"id", "enable", "name", "url", "user", "pass"},
                "id=" + svr_id,
                null,
                null,
                null,
                "id");

        ServerInfo mServer = new ServerInfo();
        // With no row for that id the method returns null; otherwise it fills a ServerInfo from
        // the single matching row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            int enable = cursor.getInt(cursor.getColumnIndex("enable"));

            mServer.setId(cursor.getInt(cursor.getColumnIndex("id")));
            mServer.setHide(((enable & 0x80) == 0x80));
            mServer.setEnabled(((enable & 0x01) == 0x01));
            mServer.setName(cursor.getString(cursor.getColumnIndex("name")));
            mServer.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            mServer.setUser(cursor.getString(cursor.getColumnIndex("user")));
            mServer.setPass(cursor.getString(cursor.getColumnIndex("pass")));
            cursor.close();
        } else {
            mServer = null;
            cursor.close();
        }
        return mServer;
    }

    public boolean deleteAllServers() {
        SQLiteDatabase db = getReadableDatabase();
        // AUTOINCREMENT ids start at 1, so id>=0 matches every row; the result is false when the
        // table was already empty.
        int delnum = db.delete(SERVERLIST_TABLE_NAME, "id>=0", null);
        return delnum > 0;
    }

    //--------------------DB base operations-------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "SQLitehelper onCreate!");
        try {
            // A SQLException here is printed and swallowed instead of reaching the caller.
            db.execSQL(CREATE_TABLE2);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored server, then recreates the empty table.
        db.execSQL("drop table if exists " + SERVERLIST_TABLE_NAME);
        onCreate(db);
    }
}
