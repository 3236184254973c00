/*
 * Keeps a single client id in its own SQLite table, passing it through the base class's encrypt on
 * save and decrypt on read. createTable must have run on the database before the other methods
 * touch the table; saveClientId replaces whatever rows exist, clearClientId empties the table, and
 * getClientId reads back the first row.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *
 * 存取client id
 *
 */
public class ClientIdStore extends BaseDao<ClientIdRecord> {
    private static final String TABLE_NAME = "MUMU_SDK_client_id";

    public ClientIdStore(Context context) {
        super(context);
    }

    /**
     * 建表
     *
     * @param db 数据库句柄
     */
    static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(_id integer primary key autoincrement, client_id TEXT )";
        db.execSQL(sql);
    }

    /**
     * 保存client id
     */
    public void saveClientId(String clientId) {
        SQLiteDatabase db = getWritableDb();
        // Deleting every row first leaves the new id as the only row after the save; a null
        // clientId throws at getBytes after the old rows are already gone.
        db.delete(TABLE_NAME, null, null);
        ContentValues cv = new ContentValues();
        cv.put("client_id", encrypt(clientId.getBytes()));
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * 清除数据
     */
    public void clearClientId() {
        SQLiteDatabase db = getWritableDb();
        db.delete(TABLE_NAME, null, null);
    }


    /**
     * 获取client id
     */
    public String getClientId() {
        SQLiteDatabase db = getWritableDb();
        // Returns null when there is no row, the column is missing, or decrypt yields null; the
        // cursor is closed in finally even on the early return.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                String result = null;
                int clientIdIndex = cursor.getColumnIndex("client_id");
                if (clientIdIndex != -1) {
                    byte[] idBytes = decrypt(cursor.getBlob(clientIdIndex));
                    if (idBytes != null) {
                        result = new String(idBytes);
                    }
                }
                return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
