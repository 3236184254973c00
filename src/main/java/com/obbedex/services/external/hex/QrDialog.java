/*
 * Wraps a QR bitmap in an ImageView as the whole content of a platform Dialog. Back and a touch
 * outside both cancel it, and the platform's cancel callback is forwarded to the caller's own
 * CancelListener; a plain dismiss does not fire it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a pay QR code. Cancelling it (back or a touch outside) reports to the cancel listener.
 */
public class QrDialog extends Dialog {

    public interface CancelListener {
        void onCancel(DialogInterface dialogInterface);
    }

    public QrDialog(Activity activity, Bitmap qrBitmap, final CancelListener cancelListener) {
        super(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(qrBitmap);
        setContentView(imageView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The listener may be null, in which case cancelling just closes the dialog.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
    }
}
