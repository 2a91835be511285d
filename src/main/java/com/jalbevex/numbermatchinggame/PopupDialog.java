/*
 * Shows a titled AlertDialog whose body is the given views stacked in a vertical LinearLayout
 * inside a ScrollView, then invokes confirmHandler right away. show keeps the views so that
 * getArgs can later collect the text of the top-level EditTexts among them. dismiss closes the
 * dialog that the last show built.
 */
package com.jalbevex.numbermatchinggame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalbevex.numbermatchinggame.Helpers.ActionHandler;
import com.jalbevex.numbermatchinggame.Helpers.ArgumentBundle;

/** A dialog whose content is a scrolling column of views. */
public class PopupDialog {
    /** Fired as soon as the popup is shown. */
    public ActionHandler confirmHandler;
    /** Fired by the close button, before the popup closes. */
    public ActionHandler closeHandler;
    private final Context context;
    private AlertDialog dialog;
    /**
     * Kept from the last show for getArgs. It is null until show runs, so getArgs needs show
     * first.
     */
    private View[] views;

    public PopupDialog(Context context) {
        this.context = context;
    }

    /**
     * Null views are skipped. A modal popup is not closed by Back or a touch outside it; a null
     * text means no such button.
     */
    public void show(boolean modal, int iconResId, String title, String closeText,
                     String cancelText, String thirdText, View[] views) {
        this.views = views;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Each view gets a new parent here, so a view that already has one makes addView throw,
        // and the same views cannot go into two popups at once.
        for (View view : views) {
            if (view != null)
                column.addView(view);
        }
        // The ScrollView keeps a long column reachable on a small screen.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(scroll)
                .setCancelable(!modal);
        if (iconResId != 0)
            builder.setIcon(iconResId);
        if (closeText != null) {
            builder.setPositiveButton(closeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (closeHandler != null)
                        closeHandler.invoke();
                }
            });
        }
        // The cancel and third buttons have null listeners, so they only close the popup.
        if (cancelText != null)
            builder.setNegativeButton(cancelText, null);
        if (thirdText != null)
            builder.setNeutralButton(thirdText, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!modal);
        dialog.show();
        // Invoked after dialog.show, so the popup is already on screen when the listener runs.
        if (confirmHandler != null)
            confirmHandler.invoke();
    }

    public void dismiss() {
        // Before show there is no dialog, and this does nothing.
        if (dialog != null)
            dialog.dismiss();
    }

    /** The text of each EditText among the views, in order, from slot 0. */
    public ArgumentBundle<Object> getArgs() {
        ArgumentBundle<Object> args = new ArgumentBundle<Object>();
        for (View view : views) {
            // Only the direct entries of views are checked, so an EditText nested in a layout is
            // not read. Null entries fail instanceof and are skipped.
            if (view instanceof EditText)
                args.add(((EditText) view).getText().toString());
        }
        return args;
    }
}
