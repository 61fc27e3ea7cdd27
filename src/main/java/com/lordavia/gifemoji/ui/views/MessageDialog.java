/*
 * Lets callers set AlertDialog buttons by string resource id, resolving the text through the
 * dialog's own context before passing it to setButton.
 */
package com.lordavia.gifemoji.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * An AlertDialog whose buttons take string resource ids.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Call this before show; a second call replaces the earlier positive button.
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }
}
