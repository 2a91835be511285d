/*
 * Builds and shows an AlertDialog in one call. Each button's listener takes the options or
 * cancelOptions field as it stands at that moment, and a click runs that DialogOptions' fire.
 */
package com.jalbevex.numbermatchinggame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message with a confirm button and an optional cancel button, each run by its options. */
public class MessageDialog {
    /**
     * Read when show runs, so set it before show. Changing it later does not affect a dialog that
     * is already shown.
     */
    public DialogOptions options;
    public DialogOptions cancelOptions;
    private final Context context;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void show(boolean modal, int iconResId, String title, String message, String confirmText) {
        // Leaves out the cancel button.
        show(modal, iconResId, title, message, confirmText, null);
    }

    /** A modal dialog is not closed by Back or a touch outside it; a null text means no button. */
    public void show(boolean modal, int iconResId, String title, String message,
                     String confirmText, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!modal);
        // 0 means no icon, since resource ids are never 0.
        if (iconResId != 0)
            builder.setIcon(iconResId);
        // A null options still gives a button, which then only closes the dialog.
        if (confirmText != null)
            builder.setPositiveButton(confirmText, listenerFor(options));
        if (cancelText != null)
            builder.setNegativeButton(cancelText, listenerFor(cancelOptions));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!modal);
        dialog.show();
    }

    private static DialogInterface.OnClickListener listenerFor(final DialogOptions buttonOptions) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonOptions != null)
                    buttonOptions.fire();
            }
        };
    }
}
