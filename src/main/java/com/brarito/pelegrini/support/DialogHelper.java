/*
 * Static builders for the app's one-button alerts and two-button confirms. Each shows its dialog
 * at once, so the context must be one that can show dialogs, such as an activity.
 */
package com.brarito.pelegrini.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alerts and confirms shown by the app's flows.
 */
public class DialogHelper {
    /**
     * A null listener, as the login alert passes, leaves the button only closing the dialog.
     */
    public static void showAlert(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    /** The "no" button only closes the dialog. */
    public static void showConfirm(Context context, String title, String message, String yes, String no, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, listener)
                .setNegativeButton(no, null)
                .show();
    }
}
