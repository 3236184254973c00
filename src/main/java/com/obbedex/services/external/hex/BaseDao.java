/*
 * Base for data-access classes: it gives subclasses readable and writable SQLite handles from one
 * SdkDatabaseHelper, and it encrypts and decrypts bytes with a key that CipherUtil derives from
 * the stored context.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T> implements ResponseMarker<T> {
    private Context mContext;
    private SdkDatabaseHelper mSdkDatabaseHelper;

    public BaseDao(Context context) {
        mSdkDatabaseHelper = new SdkDatabaseHelper(context);
        mContext = context;
    }

    protected SQLiteDatabase getWritableDb() {
        return this.mSdkDatabaseHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return this.mSdkDatabaseHelper.getReadableDatabase();
    }

    /**
     * The key is fetched again on every call, with the same context that encrypt uses, so both
     * directions take their key from one source.
     */
    public byte[] decrypt(byte[] data) {
        return CipherUtil.decrypt(data, CipherUtil.getKey(this.mContext));
    }

    public byte[] encrypt(byte[] data) {
        return CipherUtil.encrypt(data, CipherUtil.getKey(this.mContext));
    }
}
