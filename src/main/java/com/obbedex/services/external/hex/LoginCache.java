/*
 * Keeps signed-in accounts in one SQLite table through BaseDao: createTable defines the schema,
 * saveUser upserts by uid inside a transaction, and all reads go through one query helper that
 * orders the rows and decodes each into a LoginSession. Token columns are BLOBs run through
 * BaseDao's encrypt and decrypt, and flags are stored as 0 or 1. The other methods expect the
 * table that createTable makes to exist.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Stored login accounts, one row per uid. The tokens are kept encrypted. Rows are listed with the
 * most recently logged-in account first.
 */
public class LoginCache extends BaseDao<LoginSession> {
    private static final String TABLE_NAME = "MUMU_SDK_login_info";

    public LoginCache(Context context) {
        super(context);
    }

    /**
     * IF NOT EXISTS lets this run on every open without error; uid UNIQUE backs the
     * one-row-per-uid rule that saveUser keeps.
     */
    static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(_id integer primary key autoincrement, uid INTEGER UNIQUE, game_uid TEXT, game_token BLOB," +
                " token BLOB, platform_token BLOB, matrix_token BLOB, username TEXT, mobile TEXT," +
                " register INTEGER, bind_mobile INTEGER, set_psw INTEGER, bind_wechat INTEGER," +
                " prior_login INTEGER, login INTEGER, last_sign_in_with_password INTEGER, login_time INTEGER)";
        db.execSQL(sql);
    }

    /**
     * Inserts the account, or updates the row with the same uid. The login time moves only while
     * the account is flagged logged in.
     */
    public void saveUser(LoginSession session) {
        if (session == null) {
            return;
        }
        SQLiteDatabase d = getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("uid", session.getUid());
        cv.put("game_uid", session.getGameUid());
        cv.put("game_token", encryptText(session.getGameToken()));
        cv.put("token", encryptText(session.getToken()));
        cv.put("platform_token", encryptText(session.getPlatformToken()));
        cv.put("matrix_token", encryptText(session.matrixToken));
        cv.put("username", session.getUsername());
        cv.put("mobile", session.getMobile());
        // Booleans are stored as 1 and 0; read treats only 1 as true.
        cv.put("register", session.isRegister() ? 1 : 0);
        cv.put("bind_mobile", session.isBindMobile() ? 1 : 0);
        cv.put("set_psw", session.isSetPsw() ? 1 : 0);
        cv.put("bind_wechat", session.isBindWechat() ? 1 : 0);
        cv.put("prior_login", session.isPriorLogin() ? 1 : 0);
        cv.put("login", session.isLogin() ? 1 : 0);
        cv.put("last_sign_in_with_password", session.isLastSignInWithPassword() ? 1 : 0);
        // A save while logged out leaves login_time out, so an update keeps the stored time and
        // the account keeps its place in the list.
        if (session.isLogin()) {
            cv.put("login_time", System.currentTimeMillis());
        }
        String[] args = new String[]{String.valueOf(session.getUid())};
        // The prior-flag clear, the update and any insert commit together; if
        // setTransactionSuccessful is not reached, endTransaction in finally rolls all of them
        // back.
        d.beginTransaction();
        try {
            // At most one row carries the prior flag: saving a prior account clears it elsewhere.
            if (session.isPriorLogin()) {
                ContentValues clear = new ContentValues();
                clear.put("prior_login", 0);
                // E.g. saving prior uid 7 while rows 3 and 7 are both prior clears uid 3, then the
                // update below keeps row 7 prior.
                d.update(TABLE_NAME, clear, "uid != ?", args);
            }
            // update returns the number of rows changed; 0 means this uid has no row yet.
            int rows = d.update(TABLE_NAME, cv, "uid = ?", args);
            if (rows <= 0) {
                // A new row always gets a login time, even when logged out, so the ordering column
                // is never empty for it.
                if (!cv.containsKey("login_time")) {
                    cv.put("login_time", System.currentTimeMillis());
                }
                d.insert(TABLE_NAME, null, cv);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * Matches by uid only; the other fields of session are ignored.
     */
    public void deleteUser(LoginSession session) {
        if (session == null) {
            return;
        }
        getWritableDb().delete(TABLE_NAME, "uid = ?", new String[]{String.valueOf(session.getUid())});
    }

    /**
     * Never null; newest login first.
     */
    public ArrayList<LoginSession> getAllLogins() {
        return query(null, null);
    }

    /**
     * The account flagged prior, or null.
     */
    public LoginSession getPriorLogin() {
        ArrayList<LoginSession> list = query("prior_login = ?", new String[]{"1"});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A null selection returns every row. Rows come newest login_time first, and rows with equal
     * times fall back to the latest insert by _id.
     */
    private ArrayList<LoginSession> query(String selection, String[] args) {
        ArrayList<LoginSession> result = new ArrayList<LoginSession>();
        Cursor c = getWritableDb().query(TABLE_NAME, null, selection, args, null, null, "login_time DESC, _id DESC");
        try {
            // A null cursor gives an empty list.
            while (c != null && c.moveToNext()) {
                result.add(read(c));
            }
        } finally {
            // Closed in finally, so a failure inside read still releases the cursor.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * login_time is not copied into the session; it only orders the query.
     */
    private LoginSession read(Cursor c) {
        LoginSession s = new LoginSession();
        s.setUid(c.getInt(c.getColumnIndex("uid")));
        s.setGameUid(c.getString(c.getColumnIndex("game_uid")));
        s.setGameToken(decryptText(c.getBlob(c.getColumnIndex("game_token"))));
        s.setToken(decryptText(c.getBlob(c.getColumnIndex("token"))));
        s.setPlatformToken(decryptText(c.getBlob(c.getColumnIndex("platform_token"))));
        s.matrixToken = decryptText(c.getBlob(c.getColumnIndex("matrix_token")));
        s.setUsername(c.getString(c.getColumnIndex("username")));
        s.setMobile(c.getString(c.getColumnIndex("mobile")));
        s.setRegister(c.getInt(c.getColumnIndex("register")) == 1);
        s.setBindMobile(c.getInt(c.getColumnIndex("bind_mobile")) == 1);
        s.setSetPsw(c.getInt(c.getColumnIndex("set_psw")) == 1);
        s.setBindWechat(c.getInt(c.getColumnIndex("bind_wechat")) == 1);
        s.setPriorLogin(c.getInt(c.getColumnIndex("prior_login")) == 1);
        s.setLogin(c.getInt(c.getColumnIndex("login")) == 1);
        s.setLastSignInWithPassword(c.getInt(c.getColumnIndex("last_sign_in_with_password")) == 1);
        return s;
    }

    /** null stays null (stored as SQL NULL). */
    private byte[] encryptText(String text) {
        return text == null ? null : encrypt(text.getBytes());
    }

    private String decryptText(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] plain = decrypt(data);
        // getBytes and new String both use the default charset, so encryptText and decryptText
        // round-trip on the same runtime; a null from decrypt becomes a null string rather than an
        // exception.
        return plain == null ? null : new String(plain);
    }
}
