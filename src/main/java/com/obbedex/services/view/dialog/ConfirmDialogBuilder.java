/*
 * An AlertDialog.Builder subclass that adds nothing of its own; every building call goes straight
 * to the platform builder.
 */
package com.obbedex.services.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder of the SDK's confirm dialogs (message, positive and negative button).
 */
public class ConfirmDialogBuilder extends AlertDialog.Builder {

    public ConfirmDialogBuilder(Context context) {
        super(context);
    }
}
