/*
 * Holds the two listener interfaces that AccountListAdapter calls: one when a row is tapped, one
 * when its delete label is tapped.
 */
package com.obbedex.services.login.optimize.view;

import com.obbedex.services.external.hex.LoginAccount;

/**
 * Callbacks of the shared-account list rows.
 */
public class AccountListCallbacks {

    public interface SelectListener {
        void onSelect(LoginAccount account);
    }

    public interface DeleteListener {
        void onDelete(LoginAccount account);
    }
}
