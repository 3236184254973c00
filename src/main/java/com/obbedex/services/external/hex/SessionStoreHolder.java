/*
 * Stores the device session in SessionTable through BaseDao's database. saveSession replaces the
 * whole table with one row, encrypting the secret's UTF-8 bytes, and loadSession reads the first
 * row back and decrypts it. clearSession empties the table, after which loadSession returns null.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.nio.charset.Charset;

/**
 * Keeps the device session in SessionTable, so it survives a restart. The device key is stored
 * encrypted.
 */
public class SessionStoreHolder extends BaseDao<SessionInfo> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public SessionStoreHolder(Application application) {
        super(application);
    }

    public void saveSession(SessionInfo session) {
        if (session == null) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        // Every row is deleted before the insert, so the table never holds more than the newest
        // session and loadSession's first row is that one.
        db.delete(SessionTable.TABLE_NAME, null, null);
        ContentValues values = new ContentValues();
        values.put(SessionTable.COLUMN_DEVICE_ID, session.key);
        // A null secret leaves the key column empty, so a later loadSession returns the session
        // with a null secret.
        if (session.secret != null) {
            values.put(SessionTable.COLUMN_DEVICE_KEY, encrypt(session.secret.getBytes(UTF_8)));
        }
        db.insert(SessionTable.TABLE_NAME, null, values);
    }

    public void clearSession() {
        getWritableDb().delete(SessionTable.TABLE_NAME, null, null);
    }

    /**
     * Returns null when no device id is stored.
     */
    public SessionInfo loadSession() {
        // Reads all columns of all rows but uses only the first; the cursor is closed in the
        // finally block on every path, including the early returns.
        Cursor cursor = getWritableDb().query(SessionTable.TABLE_NAME, null, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndexOrThrow(SessionTable.COLUMN_DEVICE_ID));
                // A row with an empty or null device id counts as no session, even if a key is
                // stored.
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                String secret = null;
                byte[] stored = cursor.getBlob(cursor.getColumnIndexOrThrow(SessionTable.COLUMN_DEVICE_KEY));
                if (stored != null) {
                    // If decryption yields null the session is still returned, with its secret
                    // null.
                    byte[] plain = decrypt(stored);
                    if (plain != null) {
                        secret = new String(plain, UTF_8);
                    }
                }
                return new SessionInfo(key, secret);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
