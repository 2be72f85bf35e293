/*
 * Holds one SQLiteOpenHelper whose version-1 schema creates the transfer log table. open() must be
 * called first, because it sets db, which every query method then uses. close() closes the helper
 * and with it the database. find builds an AND-joined equality filter from column names and binds
 * the values as ? arguments.
 */
package com.calrovik.kabala.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrovik.kabala.android.transfer.TransferConstants;

/**
 * The app's SQLite database, holding the transfer logs. Values are always bound as parameters.
 */
public class DBManager {
    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        // With version 1 and an empty onUpgrade, onCreate runs only when the database file is
        // first created.
        helper = new SQLiteOpenHelper(context, TransferConstants.DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // id is the primary key, so inserting a second row with the same id fails, and
                // db.insert then returns -1.
                db.execSQL("create table if not exists " + TransferConstants.DB_TABLE_NAME
                        + " (id text primary key, userid text, localpath text, spacepath text, datahash text,"
                        + " datasize integer, type text, status text, message text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // The first call creates the database file and runs onCreate. It throws if the database
        // cannot be opened for writing.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String column, String value) {
        // The column name goes into the SQL text and only the value is bound. The method returns
        // the number of rows removed.
        return db.delete(table, column + " = ?", new String[]{value});
    }

    public void executeSql(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public Cursor findRaw(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    /**
     * The cursor comes back already on its first row; a limit of "0" means no limit.
     */
    public Cursor find(String table, String[] whereColumns, String[] whereValues, String[] fields, String orderBy, String limit) {
        StringBuilder where = new StringBuilder();
        // For example, columns {"userid","status"} give "userid = ? and status = ?", so
        // whereValues must match them in count and order. An empty array leaves the filter empty,
        // which selects every row.
        for (int i = 0; i < whereColumns.length; i++) {
            where.append(i == 0 ? "" : " and ").append(whereColumns[i]).append(" = ?");
        }
        Cursor cursor = db.query(table, fields, where.toString(), whereValues, null, null, orderBy, "0".equals(limit) ? null : limit);
        // moveToFirst returns false on an empty result, so callers must check the cursor before
        // reading the first row.
        cursor.moveToFirst();
        return cursor;
    }
}
