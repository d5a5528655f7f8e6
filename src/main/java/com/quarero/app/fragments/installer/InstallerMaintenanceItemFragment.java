/*
 * Edits the details and reason of one maintenance item, either a new item or an existing one
 * chosen by list position. The position comes from saved state in onCreateView and then from the
 * arguments in onStart, and -1 means a new item. setupControls empties both fields and itemUUID,
 * then onStart loads the stored item once, when a position is set and itemUUID is still null. Both
 * TextWatchers mark isDataDirty, so Cancel asks for confirmation only after a change. Save
 * requires non-blank text in both fields, then adds a new item or overwrites the one at
 * mCurrentPosition before popping the back stack.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.MaintenanceItemModel;

import java.util.UUID;

public class InstallerMaintenanceItemFragment extends Fragment {

    // the fragment initialization parameters
    public static final String ARG_POSITION = "position";
    /**
     * -1 means no existing item, so Save creates one.
     */
    int mCurrentPosition = -1;
    EditText textDetails;
    EditText textReason;
    Button cancelBtn;
    Button buttonSave;
    private EnterpriseMobile appState;
    /**
     * Null until an existing item is loaded; Save uses null to choose add over update.
     */
    private UUID itemUUID;
    /**
     * Set by either TextWatcher on any change and cleared after the initial fill, so it reflects
     * only user edits.
     */
    private boolean isDataDirty;
    private Callbacks mCallback;

    /**
     * Callback mCallback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the fragment is recreated, restore the saved position if any
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }

        appState = (EnterpriseMobile) getActivity().getApplicationContext();

		
		/*
         * Inflate the layout for this fragment
		 */

        View view = inflater.inflate(R.layout.installer_mi_notes,
                container, false);
        setupControls(view);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        // During startup, check if arguments are passed to the fragment.
        Bundle args = getArguments();
        // Arguments are read on every onStart and override any position restored in onCreateView.
        if (args != null) {
            //set the selected position to the list position
            mCurrentPosition = args.getInt(ARG_POSITION);
        }

        //update the controls
        try {

            // Fields are filled only for an existing item, and only once per view, so a return to
            // this screen keeps the user's edits. Setting itemUUID makes Save update that item
            // instead of adding one.
            if (mCurrentPosition != -1 && itemUUID == null) {
                //set the values for the text
                MaintenanceItemModel maintItem = appState.getMaintenanceItem(mCurrentPosition);
                // setText fires the TextWatchers, which set isDataDirty, so it is cleared again
                // below.
                textDetails.setText(maintItem.ItemDetail);
                textReason.setText(maintItem.Reason);
                itemUUID = maintItem.Id;
                // The stored values are no edit.
                isDataDirty = false;
            }


        }
        catch(Exception ex) {
            // Any failure while loading leaves itemUUID null, so Save then adds a new item instead
            // of updating a missing one.
            mCurrentPosition = -1;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the mCallback interface
        try {
            // Instantiate the Callbacks so we can send events to the host
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public void setupControls(View view) {

        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        textDetails = (EditText) view.findViewById(R.id.textDetails);
        textReason = (EditText) view.findViewById(R.id.textReason);

        //set to empty
        textDetails.setText("");
        textReason.setText("");
        // Cleared with the fields so that onStart reloads the stored item into this new view.
        itemUUID = null;


        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        buttonSave = (Button) view.findViewById(R.id.buttonSave);


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmCancel();

            }
        });


        // Any change, including typing then deleting, counts as dirty.
        textDetails.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDataDirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textReason.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                isDataDirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check to make sure text has been added
                if (textDetails.getText().toString().trim().length() < 1 || textReason.getText().toString().trim().length() < 1) {
                    AlertDialogOptions.showInfoDialog(getActivity(), "Empty", "Please add some text for the Details and Reason fields");
                    return;
                }

                if (itemUUID == null) {
                    MaintenanceItemModel maintItem = new MaintenanceItemModel();
                    maintItem.ItemDetail = textDetails.getText().toString();
                    maintItem.Reason = textReason.getText().toString();
                    // New items get a random UUID and the current job's id before being added to
                    // app state.
                    maintItem.Id = UUID.randomUUID();
                    maintItem.JobId = appState.getJobId();
                    appState.addMaintenanceItem(maintItem);
                } else {
                    //update
                    MaintenanceItemModel maintItem = appState.getMaintenanceItem(mCurrentPosition);
                    maintItem.ItemDetail = textDetails.getText().toString();
                    maintItem.Reason = textReason.getText().toString();
                    appState.setMaintenanceItem(mCurrentPosition, maintItem);
                }


                // Returns to the previous fragment only after a successful add or update.
                getFragmentManager().popBackStack();
            }
        });


        // A freshly built view starts clean, so Cancel with no typing leaves without a prompt.
        isDataDirty = false;


    }

    /**
     * Discards edits: it leaves at once when nothing changed, and otherwise only after the user
     * confirms.
     */
    private void confirmCancel() {

        if (isDataDirty) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("Cancel");
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setMessage("Are you sure you want to cancel?");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing is saved on this path; the edits are dropped with the popped
                    // fragment.
                    getFragmentManager().popBackStack();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
