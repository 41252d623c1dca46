/*
 * Wraps a title-less Android Dialog with a transparent background that shows a loading message.
 * Instances come only from the static show overloads, which build and display the dialog at once,
 * and are closed with the static dismiss.
 */
package com.lanrimex.yeah100.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanrimex.yeah100.R;

/**
 * 描述：加载弹框
 */
public class LoadDialog {
    public Dialog pd;

    /**
     * Private, so every instance goes through show, which sets pd.
     */
    private LoadDialog() {
    }

    public static LoadDialog show(final Context context, final CharSequence title,
                                  final CharSequence message) {
        // The dialog cannot be cancelled with the back key and has no cancel listener.
        return show(context, title, message, false, null);
    }

    public static LoadDialog show(final Context context, final CharSequence title,
                                  final CharSequence message, final boolean cancelable) {
        return show(context, title, message, cancelable, null);
    }

    public static LoadDialog show(final Context context, final CharSequence title,
                                  final CharSequence message, final RequestQueue queue) {
        // The back key can cancel this dialog, and cancelling stops the Volley queue, which halts
        // its request dispatching.
        return show(context, title, message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                queue.stop();
            }
        });
    }

    public static LoadDialog show(final Context context, final CharSequence title,
                                  final CharSequence message, final boolean backCancelable, final DialogInterface.OnCancelListener listener) {
        final LoadDialog loadDialog = new LoadDialog();
        loadDialog.pd = new Dialog(context);
        loadDialog.pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadDialog.pd.setContentView(R.layout.dialog_load);
        TextView tv = (TextView) loadDialog.pd.findViewById(R.id.load_tv);
        tv.setText(message);
        loadDialog.pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // With backCancelable false, the back key does not close the dialog; only dismiss does.
        loadDialog.pd.setCancelable(backCancelable);
        loadDialog.pd.setOnCancelListener(listener);
        loadDialog.pd.show();
        return loadDialog;
    }

    /**
     * Accepts null, so callers can pass a reference that show never set.
     */
    public static void dismiss(LoadDialog loadDialog) {
        if (loadDialog != null && loadDialog.pd != null) {
            loadDialog.pd.dismiss();
        }
    }
}
