/*
 * Shows the job's maintenance items in a list and passes every navigation request to the host
 * activity through Callbacks. onAttach binds the host as mCallback, then onCreateView inflates the
 * layout and setupControls wires the buttons, swipe gestures, list taps and long presses. Back and
 * Next depend on the maintenance-only flag in the shared EnterpriseMobile state. In that mode Back
 * clears the verify-job response and goes home, and Next asks to send, or warns when there are no
 * items. Otherwise Back pops the fragment back stack and Next opens photos. A tap on a row edits
 * that item, Add passes -1 for a new one, and a long press offers deletion.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.views.components.DocumentDownloadDialogFragment;
import com.quarero.app.views.components.OnSwipeTouchListener;
import com.quarero.app.views.installer.components.adapters.InstallerMaintenanceAdapter;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

public class InstallerMaintenanceFragment extends Fragment {


    Button buttonAdd;
    Button buttonDownload;
    Button nextBtnMaintenance;
    Button backBtnMaintenance;
    ListView maintenanceList;
    EnterpriseMobile appState;
    LinearLayout layoutMaintenance;
    ImageView menuImage;
    /**
     * Kept as a field so the delete dialog can call notifyDataSetChanged on the same adapter that
     * backs the list.
     */
    private InstallerMaintenanceAdapter adapter;
    private DocumentDownloadDialogFragment dialogDocDownloadProgress;
    private Callbacks mCallback;

    /**
     * Callback mCallback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * The position is a list index for an existing item, or -1 (sent by the Add button) for a
         * new one.
         */
        void goToMaintenanceItemFragment(int position);
        void openDrawer();
        void goToPhotosFragment();
        /**
         * This fragment only ever passes false.
         */
        void confirmSend(Boolean sendNow);
        void goToHomeActivity();
        /**
         * The first argument is a file name built from the job reference number, and the second is
         * the display name shown with it.
         */
        void checkToDownloadReport(String reportFileName, String documentName);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application object is cast to EnterpriseMobile, so the app must declare that class
        // as its Application or this cast throws.
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
		
		/*
         * Inflate the layout for this fragment
		 */

        View view = inflater.inflate(R.layout.installer_maintenance,
                container, false);
        setupControls(view);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so mCallback is already set when any listener wired
        // in setupControls can fire.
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

        buttonAdd = (Button) view.findViewById(R.id.buttonAdd);
        nextBtnMaintenance = (Button) view.findViewById(R.id.nextBtnMaintenance);
        backBtnMaintenance = (Button) view.findViewById(R.id.backBtnMaintenance);
        maintenanceList = (ListView) view.findViewById(R.id.maintenanceList);
        appState = (EnterpriseMobile) getActivity()
                .getApplicationContext();

        // The adapter reads the list returned by getMaintenanceItems; later edits become visible
        // through notifyDataSetChanged.
        adapter = new InstallerMaintenanceAdapter(getActivity(), appState.getMaintenanceItems());
        maintenanceList.setAdapter(adapter);


        //configure the download button
        buttonDownload = (Button) view.findViewById(R.id.buttonDownload);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a reference number of J123 the name becomes "J123_VBarcodeReport".
                String reportFileName = appState.getJobReferenceNumber() + "_VBarcodeReport";
                mCallback.checkToDownloadReport(reportFileName, "V Barcode Report");
            }
        });

        //should button be hidden?
        if (appState.getIsForMicrovellum()){
            // Visibility is recomputed on each view creation from the app-state flag, so the
            // button follows the current job.
            buttonDownload.setVisibility(View.VISIBLE);
        }
        else{
            buttonDownload.setVisibility(View.GONE);
        }


        // bind text view to listview for displaying text when empty
        TextView emptyListText = (TextView) view
                .findViewById(R.id.empty_list_text);
        // The ListView shows this text instead of rows whenever the adapter reports zero items.
        maintenanceList.setEmptyView(emptyListText);


        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // -1 tells the item editor that there is no existing item to load, so Save adds a
                // new one.
                mCallback.goToMaintenanceItemFragment(-1);
            }
        });


        nextBtnMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        backBtnMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        layoutMaintenance = (LinearLayout) view.findViewById(R.id.layoutMaintenance);
        // Create a new gesture detector
        layoutMaintenance.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                goBack();
            }

            public void onSwipeLeft() {
                goNext();
            }

        });

        maintenanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCallback.goToMaintenanceItemFragment(position);
            }
        });

        maintenanceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog diaBox = AskOption(position);
                diaBox.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the editor.
                return true;
            }
        });

        //menu button
        menuImage = (ImageView) view.findViewById(R.id.imageMaintenanceMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.openDrawer();
            }
        });

    }

    /**
     * Re-reads the app state on each call, so the result depends on the mode at the moment of the
     * press.
     */
    private void goBack() {
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        if(appState.isModeMaintenanceOnly())
        {
            //maintenance-only mode: clear the verify job response and return home
            appState.initialiseInstallerVerifyJobResponse();
            // The verify-job response is reset before leaving, so the home screen starts without
            // it.
            mCallback.goToHomeActivity();
        }
        else
        {
            // Outside maintenance-only mode, this screen was reached from an earlier fragment, and
            // popping returns to it.
            getFragmentManager().popBackStack();
        }
    }

    private void goNext() {
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        if(appState.isModeMaintenanceOnly()) {
            //send
            if(appState.getTotalNumberMaintenanceItems() > 0) {
                mCallback.confirmSend(false);
            }
            else {
                //no maintenance items to send
                AlertDialog promptNothingToSend = PromptNoMaintItemsToSend();
                promptNothingToSend.show();
            }
        }
        else {
            //continue to photos
            mCallback.goToPhotosFragment();
        }
    }

    /**
     * Builds the dialog without showing it; the long-press handler shows it. The position is
     * captured as final for use inside the Yes handler.
     */
    private AlertDialog AskOption(final int position)
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete this maintenance item?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //remove item
                        appState.removeMaintenanceItem(position);
                        // Removal from app state must come first so the adapter redraws from the
                        // shortened list.
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    /**
     * Built and returned unshown; goNext shows it when the item count is zero.
     */
    private AlertDialog PromptNoMaintItemsToSend()
    {
        AlertDialog promptDialogBox =new AlertDialog.Builder(getActivity())
                .setTitle("Nothing to send")
                .setMessage("Please add at least one Maintenance Item before sending")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return promptDialogBox;
    }
}
