/*
 * Keeps login records in a content provider under the authority com.obbedex.store.login.provider
 * so that accounts can be shared. It stores a session's user id, mobile, timestamp and encrypted
 * token, reads records back with the token decrypted, fills in a missing mobile and deletes rows
 * by user id. init must run first to set the resolver and cipher. Every read and write begins with
 * prepareProvider, and when that returns false the operation does nothing or returns null.
 * Failures are logged, not thrown to callers.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class ShareLoginManager {
    /**
     * Single shared instance, whose fields are set by init and then kept.
     */
    public static final ShareLoginManager INSTANCE = new ShareLoginManager();
    
    private ContentResolver resolver;
    private Uri loginUri;
    private Uri loginUriAlt;
    /**
     * Stays null if the TokenCipher constructor threw in init. Encrypt and decrypt calls then
     * throw, and the surrounding catch blocks handle that as a failed token.
     */
    private TokenCipher cipher;
    
    /**
     * Returns false when init has not set a resolver, or when the provider cannot be reached. The
     * client is acquired only to test that the provider is there and is released at once; the
     * queries themselves go through the resolver. The URIs are built on first success.
     */
    private boolean prepareProvider() {
        if (resolver == null) return false;
        
        // An unstable client does not bring this process down if the provider's process dies.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient("com.obbedex.store.login.provider");
        if (client == null) {
            ErrorLogger.warn("ShareLoginMgr", "targetProviderClient is null, return");
            return false;
        } else {
            if (loginUri == null) {
                loginUri = Uri.parse("content://com.obbedex.store.login.provider/login");
            }
            if (loginUriAlt == null) {
                loginUriAlt = Uri.parse("content://com.obbedex.store.login.provider/login");
            }
            client.release();
            return true;
        }
    }
    
    /**
     * Returns the first row for userId, or null if the provider is unavailable, no row matches or
     * the query throws. Columns absent from the cursor leave those fields unset. If cipher.decrypt
     * throws, the account is still returned without the token.
     */
    public LoginAccount getByUserId(int userId) {
        if (!prepareProvider()) {
            return null;
        }
        Cursor cursor = null;
        try {
            String selection = "user_id = ?";
            String[] selectionArgs = new String[] { String.valueOf(userId) };
            cursor = resolver.query(loginUri, null, selection, selectionArgs, null);
            
            if (cursor == null) {
                return null;
            }
            
            // Only the first matching row is read; moveToNext moves from before the first row onto
            // it.
            if (cursor.moveToNext()) {
                LoginAccount account = new LoginAccount();
                // getColumnIndex returns -1 for a missing column, so the >= 0 checks skip absent
                // fields.
                int colIndex = cursor.getColumnIndex("game_user_id");
                if (colIndex >= 0) {
                    account.setGameUserId(cursor.getString(colIndex));
                }
                
                colIndex = cursor.getColumnIndex("user_id");
                if (colIndex >= 0) {
                    account.setUserId(cursor.getInt(colIndex));
                }
                
                colIndex = cursor.getColumnIndex("mobile");
                if (colIndex >= 0) {
                    account.setMobile(cursor.getString(colIndex));
                }
                
                colIndex = cursor.getColumnIndex("timestamp");
                if (colIndex >= 0) {
                    account.setTimestamp(cursor.getString(colIndex));
                }
                
                colIndex = cursor.getColumnIndex("platform_token");
                if (colIndex >= 0) {
                    try {
                        account.setPlatformToken(cipher.decrypt(cursor.getString(colIndex)));
                    } catch (Exception e) {
                        ErrorLogger.debug(e);
                    }
                }
                
                return account;
            }
            return null;
        } catch (Exception e) {
            ErrorLogger.debug(e);
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    ErrorLogger.debug(e);
                }
            }
        }
    }
    
    /**
     * Must be called before any other method; until then prepareProvider returns false. A cipher
     * failure is logged and leaves cipher null.
     */
    public void init(Activity activity) {
        resolver = activity.getContentResolver();
        try {
            cipher = new TokenCipher();
        } catch (Exception e) {
            ErrorLogger.debug(e);
        }
    }
    
    public void removeLoginInfo(LoginAccount account) {
        // Deletes every row for the account's user id; ids of zero or less are skipped.
        if (!prepareProvider() || account == null) return;
        
        try {
            if (account.getUserId() > 0) {
                String selection = "user_id = ?";
                String[] selectionArgs = new String[] { "" + account.getUserId() };
                resolver.delete(loginUri, selection, selectionArgs);
            }
        } catch (Exception e) {
            ErrorLogger.error("ShareLoginMgr", "remove:process game info fail");
        }
    }
    
    /**
     * Stores only logged-in sessions that have a non-empty token. If cipher.encrypt throws, nothing is
     * inserted, so a row is never written without its token. The timestamp is stored as a long in
     * milliseconds, while the read paths fetch it with getString.
     */
    public void addLoginInfo(LoginSession session) {
        if (!prepareProvider()) return;
        if (!session.isLogin() || TextUtils.isEmpty(session.getPlatformToken())) return;
        
        ContentValues values = new ContentValues();
        values.put("user_id", session.getUid());
        values.put("mobile", session.getMobile());
        // Saves the write time as milliseconds since the epoch.
        values.put("timestamp", System.currentTimeMillis());
        
        try {
            String token = session.getPlatformToken();
            if (token != null && !token.isEmpty()) {
                values.put("platform_token", cipher.encrypt(token));
            }
        } catch (Exception e) {
            ErrorLogger.debug(e);
            return;
        }
        
        try {
            resolver.insert(loginUri, values);
        } catch (Exception e) {
            ErrorLogger.error("ShareLoginMgr", "add: update game info fail");
        }
    }
    
    /**
     * Fills in the mobile only on rows where it is NULL or empty, so an existing mobile is never
     * overwritten. A userId of zero or less writes nothing.
     */
    public void updateMobile(String mobile, int userId) {
        if (!prepareProvider()) return;
        
        try {
            ContentValues values = new ContentValues();
            values.put("mobile", mobile);
            if (userId > 0) {
                String selection = "user_id = ? And (mobile is NULL OR mobile = '')";
                String[] selectionArgs = new String[] { "" + userId };
                resolver.update(loginUri, values, selection, selectionArgs);
            }
        } catch (Exception e) {
            ErrorLogger.debug(e);
        }
    }
    
    /**
     * Returns false unless MuMuPrefs.isShareLoginAbsent() returns true, and otherwise answers like
     * hasLogins.
     */
    public boolean hasStoredLogins() {
        if (!MuMuPrefs.isShareLoginAbsent()) {
            return false;
        }
        ArrayList<LoginAccount> accounts = queryAll();
        return accounts != null && accounts.size() > 0;
    }
    
    /**
     * Same deletion as removeLoginInfo, keyed by the session's uid, and the id is logged first.
     */
    public void removeUser(LoginSession session) {
        if (!prepareProvider() || session == null) return;
        
        try {
            ErrorLogger.debug("ShareLoginMgr", "remove: game user id = " + session.getUid());
            if (session.getUid() > 0) {
                String selection = "user_id = ?";
                String[] selectionArgs = new String[] { "" + session.getUid() };
                resolver.delete(loginUri, selection, selectionArgs);
            }
        } catch (Exception e) {
            ErrorLogger.error("ShareLoginMgr", "remove:process game info fail");
        }
    }
    
    /**
     * queryAll returns null rather than an empty list, so in practice the null check decides the
     * result.
     */
    public boolean hasLogins() {
        ArrayList<LoginAccount> accounts = queryAll();
        return accounts != null && accounts.size() > 0;
    }
    
    /**
     * Returns every row, or null if the provider is unavailable, the query fails or no row
     * survives. It never returns an empty list. A row with a NULL token gets "" as its token. A
     * read that fails midway keeps the rows read before it, and the cursor is closed either way.
     */
    public ArrayList<LoginAccount> queryAll() {
        if (!prepareProvider()) return null;
        
        Cursor cursor = null;
        try {
            // If the query throws, cursor stays null and the method falls through to return null.
            cursor = resolver.query(loginUri, null, null, null, null);
        } catch (Exception e) {
            ErrorLogger.debug("ShareLoginMgr", "queryAll: process game info fail");
        }
        
        if (cursor != null) {
            ArrayList<LoginAccount> accounts = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    LoginAccount account = new LoginAccount();
                    int colIndex = cursor.getColumnIndex("game_user_id");
                    if (colIndex != -1) {
                        account.setGameUserId(cursor.getString(colIndex));
                    }
                
                    colIndex = cursor.getColumnIndex("user_id");
                    if (colIndex != -1) {
                        account.setUserId(cursor.getInt(colIndex));
                    }
                
                    colIndex = cursor.getColumnIndex("mobile");
                    if (colIndex != -1) {
                        account.setMobile(cursor.getString(colIndex));
                    }
                
                    colIndex = cursor.getColumnIndex("timestamp");
                    if (colIndex != -1) {
                        account.setTimestamp(cursor.getString(colIndex));
                    }
                
                    // Each row's token is decoded inside its own try, so one bad token skips only
                    // that row.
                    try {
                        colIndex = cursor.getColumnIndex("platform_token");
                        if (colIndex != -1) {
                            String encrypted = cursor.getString(colIndex);
                            if (encrypted != null) {
                                account.setPlatformToken(cipher.decrypt(encrypted));
                            } else {
                                account.setPlatformToken("");
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.debug(e);
                        account.setPlatformToken("");
                        // entries whose token cannot be decrypted are skipped
                        continue;
                    }
                    // Only rows whose token was decrypted, or that had no token column or a NULL
                    // token, reach the list.
                    accounts.add(account);
                }
            } catch (Exception e) {
                // The provider is another app: it may die while rows are read.
                ErrorLogger.debug(e);
            } finally {
                cursor.close();
            }
            
            if (accounts.size() > 0) {
                return accounts;
            }
        }
        return null;
    }
}
