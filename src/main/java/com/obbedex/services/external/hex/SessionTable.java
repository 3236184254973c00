/*
 * Names the session table and its two columns and creates the table. Only the device id and the
 * encrypted device key are columns; the autoincrement _id is the row key.
 */
package com.obbedex.services.external.hex;

import android.database.sqlite.SQLiteDatabase;

/**
 * The table of the device session (device id and key from device_init), one row at most.
 */
public class SessionTable {
    static final String TABLE_NAME = "MUMU_SDK_session";
    static final String COLUMN_DEVICE_ID = "device_id";
    static final String COLUMN_DEVICE_KEY = "device_key";

    /**
     * IF NOT EXISTS makes repeat calls harmless, and an existing table keeps its rows and columns
     * as they are.
     */
    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(_id integer primary key autoincrement, " + COLUMN_DEVICE_ID + " TEXT, "
                + COLUMN_DEVICE_KEY + " BLOB )");
    }
}
