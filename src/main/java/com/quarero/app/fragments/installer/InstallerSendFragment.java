/*
 * Drives the upload screen for an installer job: on start it asks the host activity for a
 * version-check task, and the public sendReport and sendMaintenanceOnly entry points ask the host
 * for the report task or the maintenance-only task. Results arrive through the callback methods.
 * An accepted report stores its id, and then photos are uploaded one at a time, each completion
 * starting the next position until the sent counter held by EnterpriseMobile reaches the total.
 * The task fields act as busy flags for back and cancel handling, and each finished step clears
 * its own field. Both success paths end in a dialog that resets the stored job response and
 * returns home.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.InstallerMaintenanceOnlyAPITask;
import com.quarero.app.webservices.InstallerPhotosAPITask;
import com.quarero.app.webservices.InstallerReportAPICallback;
import com.quarero.app.webservices.InstallerReportAPITask;
import com.quarero.app.webservices.VersionCheckAPITask;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.MaintenanceItemModel;

import java.util.UUID;

//The fragment that is used to display the send log and progress components. Implements InstallerReportAPICallback.
public class InstallerSendFragment extends Fragment implements InstallerReportAPICallback {
    /**
     * Widgets bound in setupControls; the photo text and bar start invisible and are shown only
     * once photo upload begins.
     */
    Button cancelBtn;
    TextView sendingReportText;
    TextView sendingPhotosText;
    ProgressBar progressSendReport;
    ProgressBar progressSendPhotos;

    /**
     * Host activity, checked in onAttach; every network task is started through it rather than by
     * this fragment.
     */
    private Callbacks mCallback;
    private EnterpriseMobile appState;
    /**
     * Id from an accepted report; it is null until then, is reset by setupControls and is passed
     * with each photo position.
     */
    private UUID reportId;

    /**
     * Handles to started tasks, kept so their queues can be cancelled; a non-null report,
     * maintenance or photo handle counts as sending in onBackPressed.
     */
    VersionCheckAPITask taskVersionCheck;
    InstallerReportAPITask taskReport;
    InstallerMaintenanceOnlyAPITask taskMaintenanceOnly;
    InstallerPhotosAPITask taskPhotos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        // The application object holds the shared job state, photo list and signature used below.
        appState = ((EnterpriseMobile)getActivity().getApplicationContext());

        appState.stopGoogleApi();

        rootView = inflater.inflate(R.layout.installer_send, container, false);
        setupControls(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new version check is requested every time the fragment starts, replacing the previous
        // handle.
        verifyConnection();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time, so later mCallback calls cannot meet an activity of the wrong
        // type.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallback = (Callbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public void setupControls(View view) {
        cancelBtn = (Button)view.findViewById(R.id.cancelBtnSend);

        sendingReportText = (TextView) view.findViewById(R.id.textSendReport);
        sendingPhotosText = (TextView) view.findViewById(R.id.textSendPhotos);

        progressSendReport = (ProgressBar) view.findViewById(R.id.progressSendReport);
        progressSendPhotos = (ProgressBar) view.findViewById(R.id.progressSendPhotos);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });

        sendingPhotosText.setVisibility(View.INVISIBLE);
        progressSendPhotos.setVisibility(View.INVISIBLE);
        // Clearing the id means a rebuilt view starts as if no report had been accepted, so back
        // navigation asks for confirmation while a task is held.
        reportId = null;
    }

    /**
     * Once a report id other than the empty id is held and every photo is counted as sent, leaving
     * needs no confirmation. Pending queues are cancelled first. Otherwise confirmation is asked
     * only while a report, maintenance item or photo task reference is held.
     */
    public void onBackPressed() {
        boolean taskSending = false;
        if(taskReport != null)
            taskSending = true;

        if (taskPhotos != null)
            taskSending = true;

        if (taskMaintenanceOnly != null)
            taskSending = true;

        UUID emptyId = new UUID(0L, 0L);
        if (reportId != null && !reportId.equals(emptyId)) {
            if (EnterpriseMobile.getTotalPhotosToSend() == EnterpriseMobile.getCountPhotosSent()) {
                if(taskVersionCheck != null)
                    taskVersionCheck.cancelQueue();

                if(taskReport != null)
                    taskReport.cancelQueue();

                if (taskPhotos != null)
                    taskPhotos.cancelQueue();

                getFragmentManager().popBackStack();

                return;
            }
        }

        if(taskSending)
            confirmCancel();
        else
            getFragmentManager().popBackStack();
    }

    private void verifyConnection() {
        // Keeps the handle so that confirmCancel, onBackPressed and onPhotosSendError can cancel
        // its queue.
        taskVersionCheck = mCallback.callVersionCheckAPITask();
    }

    public void sendReport() {
        sendingReportText.setText("Sending installation report...");

        // The handle marks a report as in flight until onReportSubmitted clears it.
        taskReport = mCallback.callReportAPITask();
    }

    @Override
    public void onReportSubmitted(Object object) {
        // The cast comes before the null check; casting a null object raises no error, and a null
        // response is then rejected below.
        InstallerVerifyJobResponse resp = (InstallerVerifyJobResponse) object;
        boolean doSendPhotos;
        UUID emptyId = new UUID(0L, 0L);

        // Cleared first, so a finished report no longer counts as sending for back navigation.
        taskReport = null;

        //Check response
        doSendPhotos = false;
        if (object != null) {
            // The report only counts as accepted when the returned id differs from the empty id.
            // Any other response shows the report error and sends no photos.
            if (!resp.ReportId.equals(emptyId)) {
                doSendPhotos = true;
            }
        }

        if (doSendPhotos) {
            sendingReportText.setText("Sending installation report... Done!");
            progressSendReport.setProgress(100);

            // Stored before photo upload starts because every photo request is keyed by this id.
            reportId = resp.ReportId;

            prepareToSendPhotos();
        } else {
            if (taskReport != null)
                taskReport.cancelQueue();

            String errMsg = "Report not sent. Please try again or contact KG IT Support.";

            showReportError(errMsg);
        }
    }

    private void showReportError(String errMsg) {
        sendingReportText.setText("Sending installation report... Error!");
        // Hides any leftover photo status, since no photo upload follows a failed report.
        sendingPhotosText.setVisibility(View.INVISIBLE);

        AlertDialogOptions.showInfoDialog(getActivity(), "Error Connecting", errMsg);
    }

    @Override
    public void onReportSendError(VolleyError error) {
        if(taskReport != null)
            taskReport.cancelQueue();

        String errMsg = "Report not sent. Please try again or contact KG IT Support.";

        showReportError(errMsg);
    }

    public void sendMaintenanceOnly() {
        sendingReportText.setText("Sending Maintenance Item(s)...");
        sendingPhotosText.setVisibility(View.INVISIBLE);

        // Maintenance-only sends involve no photos; success ends in
        // promptUserAfterUploadMaintenanceOnly.
        taskMaintenanceOnly = mCallback.callMaintenanceOnlyAPITask();
    }

    public void onMaintItemsSubmitted(Object object) {
        InstallerVerifyJobResponse resp = (InstallerVerifyJobResponse) object;
        boolean responseReceived;

        taskMaintenanceOnly = null;

        //Check response
        responseReceived = false;
        // Unlike the report path, any non-null response counts as received; the ids inside are
        // checked afterwards.
        if (object != null) {
            responseReceived = true;
        }

        if (responseReceived) {
            sendingReportText.setText("Sending Maintenance Item(s)... Done!");
            progressSendReport.setProgress(100);

            // Every returned item needs a positive id; a single id of zero or less turns success
            // into the unverified warning, even though the status text already shows Done.
            boolean allIdsValid = true;
            for(MaintenanceItemModel item : resp.MaintenanceItems) {
                if(item.MaintenanceId <= 0)
                    allIdsValid = false;
            }

            if(allIdsValid)
                promptUserAfterUploadMaintenanceOnly();
            else {
                AlertDialogOptions.showInfoDialog(getActivity(), "Sent - unable to verify", "Unable to verify whether maintenance item(s) have been successfully sent.\r\nPlease try again or contact KG maintenance team to confirm");
            }
        } else {
            if (taskMaintenanceOnly != null)
                taskMaintenanceOnly.cancelQueue();

            String errMsg = "Maintenance Item(s) not sent. Please try again or contact KG IT Support.";

            showMaintItemsError(errMsg);
        }
    }

    private void showMaintItemsError(String errMsg) {
        sendingReportText.setText("Sending Maintenance Item(s)... Error!");

        AlertDialogOptions.showInfoDialog(getActivity(), "Error Connecting", errMsg);
    }

    public void onMaintItemsSendError(VolleyError error) {
        if(taskMaintenanceOnly != null)
            taskMaintenanceOnly.cancelQueue();

        String errMsg = "Maintenance Item(s) not sent. Please try again or contact KG IT Support.";

        showMaintItemsError(errMsg);
    }

    public void prepareToSendPhotos() {
        //Initialise Send Photos counter
        if(appState.countPhotos() > 0) {
            sendingPhotosText.setText("Sending photos...");
            sendingPhotosText.setVisibility(View.VISIBLE);
            progressSendPhotos.setVisibility(View.VISIBLE);

            // Position 0 resets the counters; each later position comes from onPhotosSubmitted.
            uploadPhoto(0);
        }
        else {
            progressSendPhotos.setProgress(100);

            //Delete signature
            appState.deleteSignature();

            //Prompt user
            promptUserAfterUpload();
        }
    }

    private void uploadPhoto(int position) {
        // The total is read from countPhotos once, at position 0, and later positions reuse it.
        if(position == 0) {
            appState.setTotalPhotosToSend(appState.countPhotos());
            appState.setCountPhotosSent(0);

            progressSendPhotos.setProgress(0);
        }

        // Position indexes the photo to send; with 3 photos the positions requested are 0, 1 and
        // 2.
        taskPhotos = mCallback.callPhotosAPITask(reportId, position);
    }

    public void onPhotosSubmitted(Object object) {
        // Move to the next Photo
        EnterpriseMobile.incrementCountPhotosSent();
        int photosToSend = EnterpriseMobile.getTotalPhotosToSend();
        int photosSent = EnterpriseMobile.getCountPhotosSent();
        // Example with 3 photos: after the third success photosSent is 3, equal to the total, so
        // the next branch finishes; a count above the total does nothing.
        if (photosSent < photosToSend) {
            taskPhotos = null;

            uploadPhoto(photosSent);
        }
        else if (photosSent == photosToSend) {
            progressSendPhotos.setProgress(100);

            promptUserAfterUpload();
        }
    }

    private void showPhotosError(String errMsg) {
        sendingPhotosText.setText("Sending photos... Error!");
        AlertDialogOptions.showInfoDialog(getActivity(), "Error Connecting", errMsg);
    }

    @Override
    public void onPhotosSendError(VolleyError error) {
        // One failed photo stops the whole upload by cancelling the other queues too; taskPhotos
        // stays set, so back navigation still asks for confirmation.
        if(taskVersionCheck != null)
            taskVersionCheck.cancelQueue();

        if(taskReport != null)
            taskReport.cancelQueue();

        if (taskPhotos != null)
            taskPhotos.cancelQueue();

        String errMsg = "Photos not sent. Please try again or contact KG IT Support.";

        showPhotosError(errMsg);
    }

    private void promptUserAfterUpload() {
        sendingPhotosText.setText("Sending photos... Done!");
        // Clearing the photo handle ends the sending state before the dialog appears.
        taskPhotos = null;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Installation Report successfully sent");
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // The stored job response is reset before the host is asked to go home.
                appState.initialiseInstallerVerifyJobResponse();

                dialog.dismiss();

                mCallback.goToHomeActivity();
            }

        });
        alertDialog.show();
    }

    private void promptUserAfterUploadMaintenanceOnly() {
        // No photo task runs on this path; the field is cleared anyway so no sending state
        // remains.
        taskPhotos = null;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Maintenance Item(s) successfully sent");
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                appState.initialiseInstallerVerifyJobResponse();

                dialog.dismiss();

                mCallback.goToHomeActivity();
            }

        });
        alertDialog.show();
    }

    public void updateProgressReport(int progress) {
        progressSendReport.setProgress(progress);
    }

    public void updateProgressPhotos(int progress) {
        // 1 photo done (100%) will be 100 / photos to send
        int progressCurrentPhoto;
        int progressDonePhotos;
        // currentPhotoNumber is the 1-based photo in flight, and onePhotoPercentage is one photo's
        // share of the whole as a fraction.
        float currentPhotoNumber = EnterpriseMobile.getCountPhotosSent() + 1;
        float onePhotoPercentage = 1f / EnterpriseMobile.getTotalPhotosToSend();

        // The current photo's own percentage is scaled to its share and rounded, while finished
        // photos are truncated after scaling to percent; with 4 photos, 1 sent and progress 50,
        // current = (int)(12.5 + 0.5) = 13, done = (int)(0.25 * 100) = 25, and the bar is set to
        // 38.
        progressCurrentPhoto = (int) ((progress * onePhotoPercentage) + 0.5);

        float photosDone = currentPhotoNumber - 1;
        if (currentPhotoNumber == 1)
            progressDonePhotos = 0;
        else
            progressDonePhotos = (int) ((photosDone * onePhotoPercentage) * 100.0);

        progressSendPhotos.setProgress(progressDonePhotos + progressCurrentPhoto);
    }

    private void confirmCancel() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Cancel");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage("Are you sure you want to cancel?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes cancels every held queue, including the maintenance one, before leaving the
                // screen.
                if(taskVersionCheck != null)
                    taskVersionCheck.cancelQueue();

                if(taskReport != null)
                    taskReport.cancelQueue();

                if(taskPhotos != null)
                    taskPhotos.cancelQueue();

                if(taskMaintenanceOnly != null)
                    taskMaintenanceOnly.cancelQueue();

                getFragmentManager().popBackStack();

                dialog.dismiss();
            }

        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // No still cancels the version check, while report, maintenance and photo tasks
                // keep running.
                if(taskVersionCheck != null)
                    taskVersionCheck.cancelQueue();

                dialog.dismiss();
            }
        });
        alert.show();
    }

    //The interface that is used to hook the fragment into the activity as a callback.
    public interface Callbacks {
        public VersionCheckAPITask callVersionCheckAPITask();
        public InstallerReportAPITask callReportAPITask();
        public InstallerMaintenanceOnlyAPITask callMaintenanceOnlyAPITask();
        public InstallerPhotosAPITask callPhotosAPITask(UUID reportId, int position);

        public void goToHomeActivity();
    }
}
