/*
 * Builds a dialog with AlertDialog.Builder that carries the given title and message and a single
 * OK button whose click only dismisses it. The call returns as soon as the dialog is shown and
 * does not wait for the user.
 */
package com.quarero.enterprisemobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a titled message with one OK button.
 */
public class AlertDialogOptions {

    public static void showInfoDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
