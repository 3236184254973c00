/*
 * Wraps a Dialog whose creation, content and size come from four subclass hooks. The constructor
 * makes the dialog at once. The content view is made on the first showDialog, set on the dialog,
 * and then the window is sized to the subclass values. isDialogShowing and dismissDialog accept a
 * null dialog, but showDialog needs one.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseSizedDialog {
    protected Activity activity;
    protected Dialog dialog;
    protected View contentView;


    /**
     * createDialog runs inside this constructor, before subclass field initialisers, so it must
     * not depend on subclass fields.
     */
    public BaseSizedDialog(Activity activity) {
        this.activity = activity;
        dialog = createDialog();
    }

    protected abstract Dialog createDialog();

    protected abstract View createContentView();

    /**
     * 弹框的宽度
     */
    protected abstract int getDialogWidth();

    /**
     * 弹框的高度
     */
    protected abstract int getDialogHeight();

    /**
     * Arguments are (name, type), the reverse of ResourceHelper.getResourceId(type, name). Returns
     * 0 when no such resource exists.
     */
    protected int getResourceId(String name,String type){
        // Looks the name up in the activity's own package.
        return activity.getResources().getIdentifier(name,type,activity.getPackageName());
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The content view is built and sized only on the first show. Later calls reshow the same
     * content.
     */
    public void showDialog() {
        // A null contentView is what marks the first show, so the content and size hooks run at
        // most once per instance.
        if(contentView == null) {
            contentView = createContentView();
            dialog.setContentView(contentView);
            applyWindowSize();
        }
        dialog.show();
    }

    public void dismissDialog() {
        // Dismissing before showing, or twice, does nothing.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs after setContentView. Subclass values are written as-is, so they may be pixels or the
     * LayoutParams MATCH_PARENT/WRAP_CONTENT constants.
     */
    private void applyWindowSize() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = this.getDialogWidth();
        layoutParams.height = this.getDialogHeight();
        // The new size takes effect only when the edited attributes are written back here.
        window.setAttributes(layoutParams);
    }

}
