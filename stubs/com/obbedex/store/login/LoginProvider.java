/*
 * Stands in for the content provider of the device's shared account store, another app (authority
 * com.obbedex.store.login.provider, table login) through which the SDK's games share signed-in
 * accounts (ShareLoginManager). That app is not on this machine: tests register this provider
 * under its authority as Android would serve it (Robolectric.setupContentProvider). Rows are kept
 * in memory, one per user_id.
 */
package com.obbedex.store.login;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LoginProvider extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE login (user_id INTEGER PRIMARY KEY, game_user_id TEXT, mobile TEXT,"
                + " timestamp INTEGER, platform_token TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("login", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri,
                mDb.insertWithOnConflict("login", null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("login", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("login", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
