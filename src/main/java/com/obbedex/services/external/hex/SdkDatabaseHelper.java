/*
 * Opens the SDK SQLite database at schema version 1. On first creation, onCreate runs
 * createTables, which has LoginCache, SessionTable and ClientIdStore each create its table, in
 * that order.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SdkDatabaseHelper extends SQLiteOpenHelper {
    public SdkDatabaseHelper(Context context) {
        super(context, "mumu_sdk.db", null, 1);
    }

    void createTables(SQLiteDatabase database) {
        LoginCache.createTable(database);
        SessionTable.createTable(database);
        ClientIdStore.createTable(database);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
