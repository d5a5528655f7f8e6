/*
 * Builds the progress dialog shown during a document download. It has no percentage and cannot be
 * closed by the user, so it stays up until the host dismisses it in code.
 */
package com.quarero.app.views.components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The progress dialog shown while a document download runs.
 */
public class DocumentDownloadDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Downloading");
        dialog.setMessage("Downloading document, please wait...");
        dialog.setIndeterminate(true);
        // The flag is set on the fragment, not the dialog, so back presses and outside touches are
        // ignored and only a dismiss from code removes it.
        setCancelable(false);
        return dialog;
    }
}
