/*
 * An AlertDialog subclass whose protected constructors only forward to the support-library
 * AlertDialog, so only subclasses or code in the same package can create it.
 */
package com.lanrimex.yeah100.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MultiSelectDialog extends AlertDialog {
    protected MultiSelectDialog(Context context) {
        super(context);
    }

    protected MultiSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MultiSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
