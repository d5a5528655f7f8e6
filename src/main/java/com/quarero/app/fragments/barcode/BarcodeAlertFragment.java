/*
 * Shows a dialog with a numbers-only field for typing a barcode by hand and reports the user's
 * choice to the attached activity. onAttach checks that the activity implements
 * AlertDialogListener and keeps it, so it must run before either button can be pressed. OK passes
 * the field's text exactly as typed, which may be empty, and Cancel passes only the fragment.
 */
package com.quarero.app.fragments.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for a barcode number typed by hand. OK and Cancel go to the host's AlertDialogListener.
 */
public class BarcodeAlertFragment extends DialogFragment {

    public interface AlertDialogListener {
        void onBarcodeAlertPositiveClick(BarcodeAlertFragment dialog, String barcodeNumber);

        void onBarcodeAlertNegativeClick(BarcodeAlertFragment dialog);
    }

    private AlertDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity without the interface fails here with ClassCastException as soon as the
        // fragment attaches, rather than later on the first button press.
        if (!(activity instanceof AlertDialogListener)) {
            throw new ClassCastException("Activity must implement AlertDialogListener.");
        }

        mListener = (AlertDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText barcodeText = new EditText(getActivity());
        // TYPE_CLASS_NUMBER brings up a numeric keyboard, but the value is still handed on as a
        // String, so leading zeros are kept.
        barcodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        barcodeText.setHint("Barcode number");

        return new AlertDialog.Builder(getActivity())
                .setTitle("Enter barcode")
                .setView(barcodeText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onBarcodeAlertPositiveClick(BarcodeAlertFragment.this, barcodeText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onBarcodeAlertNegativeClick(BarcodeAlertFragment.this);
                    }
                })
                .create();
    }
}
