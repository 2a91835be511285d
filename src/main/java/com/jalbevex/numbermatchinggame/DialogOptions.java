/*
 * MessageDialog calls fire when its button is clicked. A listener left null is skipped, so a
 * button with neither listener only closes the dialog.
 */
package com.jalbevex.numbermatchinggame;

import com.jalbevex.numbermatchinggame.Helpers.ArgumentBundle;

/** What one button of a MessageDialog does: both listeners run, the second given result. */
public class DialogOptions {
    public interface VoidEventListener {
        void onEvent();
    }

    public interface ParamEventListener {
        void onEvent(ArgumentBundle<Object> result);
    }

    public VoidEventListener voidListener;
    public ParamEventListener paramListener;
    /**
     * Handed as it stands to paramListener, so it may be null, and it can be filled in at any time
     * up to the click.
     */
    public ArgumentBundle<Object> result;

    void fire() {
        if (voidListener != null)
            voidListener.onEvent();
        if (paramListener != null)
            paramListener.onEvent(result);
    }
}
