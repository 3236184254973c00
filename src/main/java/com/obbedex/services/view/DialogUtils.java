package com.obbedex.services.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.login.LoginHost;

/**
 * Login dialogs: the "accept the user agreement?" question, and a message dialog with an optional
 * cancel button and an optional checkbox.
 */
public class DialogUtils {

    /**
     * Asks the user to accept the agreement. Accepting enables login on the host and runs the
     * action; declining only closes the dialog.
     */
    public static void showDialog(Context context, final LoginHost loginHost, final DialogAction action) {
        if (context == null) {
            return;
        }
        try {
            new AlertDialog.Builder(context)
                    .setMessage(ResourceHelper.getResourceId("string", "mumu_sdk_login_protocol_toast"))
                    .setCancelable(true)
                    .setPositiveButton(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (loginHost != null) {
                                loginHost.setLoginEnabled(true);
                            }
                            if (action != null) {
                                action.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Shows a message. OK runs the action. A cancel button is added only when cancelAction is
     * given, and a "remove this account" checkbox only when checkAction is given; its state is
     * reported when OK is pressed. widthUnits is the dialog width in UiScale units; null texts and
     * -1 ids keep the default button texts.
     */
    public static void showDialog(Context context, int widthUnits, String message, final DialogAction action,
                                  final DialogCancelAction cancelAction, final DialogCheckAction checkAction,
                                  String confirmText, String cancelText, int confirmTextRes, int cancelTextRes) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final CheckBox checkBox;
            if (checkAction != null) {
                int pad = UiScale.scaleToPixels(20);
                LinearLayout content = new LinearLayout(context);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(pad, pad, pad, 0);
                TextView messageView = new TextView(context);
                messageView.setText(message);
                content.addView(messageView);
                checkBox = new CheckBox(context);
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                checkBox.setText(ResourceHelper.getResourceId("string", "mumu_sdk_share_login_remove_account"));
                content.addView(checkBox);
                builder.setView(content);
            } else {
                checkBox = null;
                builder.setMessage(message);
            }
            builder.setCancelable(cancelAction != null);
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (checkAction != null) {
                        checkAction.onCheckChanged(checkBox.isChecked());
                    }
                    if (action != null) {
                        action.onConfirm();
                    }
                }
            };
            if (confirmText != null) {
                builder.setPositiveButton(confirmText, confirmListener);
            } else {
                builder.setPositiveButton(confirmTextRes != -1 ? confirmTextRes
                        : ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"), confirmListener);
            }
            if (cancelAction != null) {
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAction.onCancel();
                    }
                };
                if (cancelText != null) {
                    builder.setNegativeButton(cancelText, cancelListener);
                } else {
                    builder.setNegativeButton(cancelTextRes != -1 ? cancelTextRes : android.R.string.cancel, cancelListener);
                }
            }
            AlertDialog dialog = builder.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(UiScale.scaleToPixels(widthUnits), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public interface DialogAction {
        void onConfirm();
    }

    public interface DialogCancelAction {
        void onCancel();
    }

    public interface DialogCheckAction {
        void onCheckChanged(boolean checked);
    }
}
