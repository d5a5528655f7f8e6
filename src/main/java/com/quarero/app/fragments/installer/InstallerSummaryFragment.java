/*
 * Shows the installer's end-of-report summary screen and decides when the report may be submitted.
 * The screen lists unanswered questions, photos and maintenance items, the installation status,
 * notes and a yes/no completion choice. All report data is read from and written to the shared
 * application-state object, and every navigation goes through the host activity's Callbacks.
 * onAttach binds the callback, and onCreateView fetches the state before setupControls wires the
 * views. onStart then runs checkIfCanSend, which refreshes the previous-report flag before the
 * photo check that reads it. Submitting stores notes, completion and status into the state, may
 * warn about many photos, and asks whether the customer is on site to pick the next step.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.views.components.OnSwipeTouchListener;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.ReportQuestionModel;

import java.util.UUID;

public class InstallerSummaryFragment extends Fragment {

    private Callbacks mCallback;
    private EnterpriseMobile appState;

    /**
     * Set only by checkIfPreviousReportExists, so click handlers that call evaluatePhotos see the
     * value from the last checkIfCanSend run.
     */
    private boolean IsPrevReportExists;

    EditText notesTxt;

    ImageView imageSummaryQuestions;
    ImageView imageSummaryPhotos;
    TextView textSummaryQuestions;
    TextView textSummaryPhotos;
    TextView textSummaryMaintenanceItems;
    Button submitBtn, backBtn;
    ImageView menuImage;
    CheckBox checkboxCompleteYes;
    CheckBox checkboxCompleteNo;
    LinearLayout layoutSummary;
    TextView textCurrentStatus;
    Button updateStatusBtn;

    /**
     * When the stored installation status id equals this value, setupControls hides the
     * update-status button.
     */
    private Integer KITCHEN_COMPLETE = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // The state must be assigned before setupControls runs, because setupControls reads the
        // saved notes and the installation status from it.
        appState = ((EnterpriseMobile) this.getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.installer_summary, container, false);
        setupControls(view);

        return view;

    }

    @Override
    public void onStart(){
        super.onStart();

        // The submit button stays hidden until the user picks yes or no for completion; the checks
        // still run so the summary labels are filled in.
        if(!checkboxCompleteNo.isChecked() && !checkboxCompleteYes.isChecked()) {

            checkIfCanSend(true);
        } else {
            checkIfCanSend(false);
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Fails fast at attach time, so mCallback is never null once the views' listeners can
        // fire.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        mCallback = (Callbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void setupControls(View view) {

        submitBtn = (Button) view.findViewById(R.id.submitBtnSummary);
        backBtn = (Button) view.findViewById(R.id.backBtnSummary);
        updateStatusBtn = (Button) view.findViewById(R.id.buttonUpdateStatus);

        imageSummaryQuestions = (ImageView) view.findViewById(R.id.imageSummaryQuestions);
        imageSummaryPhotos = (ImageView) view.findViewById(R.id.imageSummaryPhotos);
        textSummaryQuestions = (TextView) view.findViewById(R.id.textSummaryQuestions);
        textSummaryPhotos = (TextView) view.findViewById(R.id.textSummaryPhotos);
        textSummaryMaintenanceItems = (TextView) view.findViewById(R.id.textSummaryMaintenanceItems);
        textCurrentStatus = (TextView) view.findViewById(R.id.textCurrentStatus);

        notesTxt = ((EditText) view.findViewById(R.id.notesTxt));
        // Restores notes saved by an earlier goToCustomerApproval, so leaving and returning to
        // this screen keeps what was typed.
        notesTxt.setText(appState.getNotesForReport());

        // Submitting starts the photo-count check, which either warns first or goes straight to
        // goToCustomerApproval.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToWarnIfTooManyPhotos();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        menuImage = (ImageView) view.findViewById(R.id.imageSummaryMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.openDrawer();
            }
        });

        checkboxCompleteYes = (CheckBox) view.findViewById(R.id.checkboxCompleteYes);
        checkboxCompleteNo = (CheckBox) view.findViewById(R.id.checkboxCompleteNo);

        layoutSummary = (LinearLayout) view.findViewById(R.id.layoutSummary);
        layoutSummary.setOnTouchListener(new OnSwipeTouchListener(getActivity()){

            @Override
            public void onSwipeLeft() {
                // A left swipe does nothing; only a right swipe navigates back.
                return;
            }

            @Override
            public void onSwipeRight() {
                goBack();
            }
        });

        imageSummaryQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToOpenUnansweredQuestions();
            }
        });

        textSummaryQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToOpenUnansweredQuestions();
            }
        });

        imageSummaryPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToOpenPhotoView();
            }
        });

        textSummaryPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToOpenPhotoView();
            }
        });

        checkboxCompleteYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The two checkboxes act as a mutually exclusive pair. Checking one unchecks the
                // other and re-runs the send checks without forcing a hide. Unchecking leaves
                // neither option selected, so submit is hidden directly without re-evaluating.
                if(checkboxCompleteYes.isChecked()) {
                    checkboxCompleteNo.setChecked(false);
                    checkIfCanSend(false);
                } else {
                    submitBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        checkboxCompleteNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(checkboxCompleteNo.isChecked()) {
                    checkboxCompleteYes.setChecked(false);
                    checkIfCanSend(false);
                } else {
                    submitBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The status comparison unboxes the Integer field, so it compares values, not references.
        if(appState.getInstallationStatusId() == KITCHEN_COMPLETE){
            updateStatusBtn.setVisibility(View.INVISIBLE);
        }

        updateStatusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallback.goToInstallationStatusFragment();
            }
        });

        // Shows the pending selected status if there is one; otherwise it shows the stored status
        // (see getCurrentInstallationStatus).
        textCurrentStatus.setText(getCurrentInstallationStatus());
    }

    private void goBack(){

        FragmentManager fm = getFragmentManager();
        // Returns to the previous fragment on the back stack; the notes are not saved on this
        // path.
        fm.popBackStack();

    }

    /**
     * Starts with submit visible and lets each failed condition hide it, so one failure is enough
     * to block sending. All evaluations still run when forceCannotSend is true, because they also
     * refresh the summary labels.
     */
    private void checkIfCanSend(Boolean forceCannotSend) {

        // Must come before evaluatePhotos, which decides the zero-photo case from this flag.
        checkIfPreviousReportExists();

        submitBtn.setVisibility(View.VISIBLE);

        int unanswered = evaluateQuestions();

        if(unanswered > 0) {
            submitBtn.setVisibility(View.INVISIBLE);
        }

        int photos = evaluatePhotos();

        // Compares with 0 rather than using <= 0, because evaluatePhotos returns -1 when no photos
        // are needed. That case therefore leaves submit visible.
        if(photos == 0) {
            submitBtn.setVisibility(View.INVISIBLE);
        }

        evaluateMaintenanceItems();

        if(forceCannotSend){
            submitBtn.setVisibility(View.INVISIBLE);
        }
    }

    private Boolean IsInstallationStatusUpdated() {

        Integer selectedStatus = appState.getSelectedInstallationStatus();

        boolean invalidChange = appState.getInstallationStatusId() > 2;

        if(invalidChange){
            return true;
        }

        if(selectedStatus != null) {

            if (selectedStatus.equals(appState.getInstallationStatusId())) {
                return false;
            }
            else {
                return true;
            }
        }

        return false;
    }

    private void checkToWarnIfTooManyPhotos()  {

        // A count of six or more asks for confirmation first, for example "It may take some time
        // to send 6 photos". With five or fewer, the flow goes straight on.
        int numberOfImages = appState.countPhotos();
        if(numberOfImages > 5) {
            AlertDialog.Builder confSendDlg = new AlertDialog.Builder(getActivity());
            confSendDlg.setTitle("Large number of Photos");
            confSendDlg.setMessage(String.format("It may take some time to send %d photos. Is this okay?", numberOfImages));

            confSendDlg.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goToCustomerApproval();
                            dialog.dismiss();
                        }
                    });

            confSendDlg.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            confSendDlg.show();
        }
        else {
            goToCustomerApproval();
        }


    }

    /**
     * Commits the screen's choices into the shared state before asking about the customer, so both
     * dialog branches see the same notes, completion flag and status.
     */
    private void goToCustomerApproval(){

        appState.setNotesForReport(notesTxt.getText().toString());

        if(checkboxCompleteYes.isChecked()) {
            appState.setInstallAsComplete(true);
        } else {
            appState.setInstallAsComplete(false);
        }

        // A pending status chosen on the status screen replaces the stored id. Without one, the
        // existing id is written back unchanged.
        if(appState.getSelectedInstallationStatus() == null){
            appState.setInstallationStatusId(appState.getInstallationStatusId());
        } else {
            appState.setInstallationStatusId(appState.getSelectedInstallationStatus());
        }

        AlertDialog.Builder confirmSendDialog = new AlertDialog.Builder(getActivity());
        confirmSendDialog.setTitle("Customer on site");
        confirmSendDialog.setMessage("Is the customer on site and available?");

        confirmSendDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The customer-present flag is set before navigating, so the approval
                        // fragment can read it.
                        dialog.dismiss();
                        appState.setCustomerPresent(true);
                        mCallback.goToCustomerApprovalFragment();
                    }
                });

        confirmSendDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        appState.setCustomerPresent(false);
                        // Without the customer, the report is handed to the host's send step with
                        // sendNow set to false instead of going to approval.
                        mCallback.confirmSend(false);
                        dialog.dismiss();
                    }
                });

        confirmSendDialog.show();
    }

    /**
     * Re-counting also refreshes the questions label. Navigation happens only when at least one
     * question is unanswered.
     */
    private void checkToOpenUnansweredQuestions(){

        int unanswered = evaluateQuestions();

        if(unanswered > 0){
            // Positions the question screen at the first unanswered question. The bundle flag
            // tells that screen the user came from the summary.
            appState.setCurrentQuestion(getIndexOfFirstUnansweredQuestion());

            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromSummaryView", true);

            mCallback.goToQuestionFragment(bundle);
        }
    }

    /**
     * Returns the first index whose answer equals nullUUID. It returns 0 when there is none, which
     * cannot be told apart from index 0, but it is only called after evaluateQuestions has counted
     * at least one.
     */
    private int getIndexOfFirstUnansweredQuestion(){

        UUID nullUUID = new UUID(0,0);
        int unanswered = 0;

        int questionNumber = appState.getTotalNumberQuestions();

        for (int i = 0; i < questionNumber; i++) {

            ReportQuestionModel question = appState.getQuestion(i);

            // Questions with a null ReportAnswer or a null Answer are skipped, so they count as
            // neither answered nor unanswered here.
            if(question.ReportAnswer != null) {
                if (question.ReportAnswer.Answer != null) {
                    if (question.ReportAnswer.Answer.equals(nullUUID)) {
                        unanswered = i;
                        break;
                    }
                }
            }
        }

        return unanswered;
    }

    private int evaluateQuestions() {

        // The current question index is saved here and written back after the scan. Callers
        // therefore see the same index after this count runs.
        int currentQuestion = appState.getCurrentQuestion();
        int unanswered = 0;
        UUID nullUUID = new UUID(0,0);

        int questionNumber = appState.getTotalNumberQuestions();

        for (int i = 0; i < questionNumber; i++) {

            ReportQuestionModel question = appState.getQuestion(i);

            if(question.ReportAnswer != null) {
                if (question.ReportAnswer.Answer != null) {
                    if (question.ReportAnswer.Answer.equals(nullUUID)) {
                        unanswered++;
                    }
                }
            }
        }

        // One unanswered question gives the singular text; for example, 3 gives "3 questions
        // unanswered" with the red cross image.
        if(unanswered > 0) {
            String message = "1 question unanswered";
            if(unanswered > 1) {
                message = String.format("%d questions unanswered", unanswered);
            }

            textSummaryQuestions.setText(message);
            textSummaryQuestions.setTextColor(getResources().getColor(R.color.blue_light));
            imageSummaryQuestions.setBackgroundResource(R.drawable.red_cross);
        }
        else {
            textSummaryQuestions.setText("All questions answered");
            textSummaryQuestions.setTextColor(Color.BLACK);
            imageSummaryQuestions.setBackgroundResource(R.drawable.green_tick);
        }

        appState.setCurrentQuestion(currentQuestion);
        return unanswered;
    }

    /**
     * Opens the photos screen only when evaluatePhotos returns exactly 0, which means no photos
     * and no previous report.
     */
    private void checkToOpenPhotoView(){

        if(evaluatePhotos() == 0) {
            mCallback.goToPhotosFragment();
        }
    }

    private int evaluatePhotos() {

        int photoNumber = appState.countPhotos();

        // With no photos, a previous report makes photos optional. Returning -1 marks that case,
        // so callers checking for 0 treat it as satisfied.
        if(photoNumber == 0) {

            if(IsPrevReportExists) {
                textSummaryPhotos.setText("0 photos (none required)");
                textSummaryPhotos.setTextColor(Color.BLACK);
                imageSummaryPhotos.setBackgroundResource(R.drawable.green_tick);
                photoNumber = -1;
            }
            else {
                textSummaryPhotos.setText("At least 1 photo required");
                textSummaryPhotos.setTextColor(getResources().getColor(R.color.blue_light));
                imageSummaryPhotos.setBackgroundResource(R.drawable.red_cross);
            }
        }
        else {
            String message = "1 photo";
            if(photoNumber > 1) {
                message = String.format("%d photos", photoNumber);
            }

            textSummaryPhotos.setText(message);
            textSummaryPhotos.setTextColor(Color.BLACK);
            imageSummaryPhotos.setBackgroundResource(R.drawable.green_tick);
        }

        return photoNumber;
    }

    private int evaluateMaintenanceItems() {

        // Only 1 takes the singular form, so 0 shows "0 Maintenance items". The count is shown for
        // information and never affects submit.
        int maintenanceItems = appState.getTotalNumberMaintenanceItems();

        String message = "1 Maintenance item";
        if(maintenanceItems != 1) {
            message = String.format("%d Maintenance items", maintenanceItems);
        }

        textSummaryMaintenanceItems.setText(message);

        return maintenanceItems;
    }

    private void checkIfPreviousReportExists() {

        // Reset first, so a report cleared since the last check no longer counts as existing.
        IsPrevReportExists = false;

        UUID prevReportId = appState.getPreviousReportId();
        UUID nullUUID = new UUID(0,0);

        // A null id and an id equal to nullUUID are both treated as having no previous report.
        if(prevReportId != null && !prevReportId.equals(nullUUID)) {
            IsPrevReportExists = true;
        }
    }

    /**
     * Priority: a pending selected status, then a stored status that is neither null nor 0,
     * otherwise "Status Not Set". Each id is used as the key into getAllInstallationStatuses.
     */
    private String getCurrentInstallationStatus() {

        Integer currentStatus = appState.getInstallationStatusId();
        Integer statusChange = appState.getSelectedInstallationStatus();

        String currentStatusText = "Status Not Set";

        if(statusChange != null) {
            currentStatusText = "Installation Status: " + appState.getAllInstallationStatuses().get(statusChange);
        }
        else if(currentStatus != null && currentStatus != 0) {
            currentStatusText = "Installation Status: " + appState.getAllInstallationStatuses().get(currentStatus);
        }
        return currentStatusText;
    }

    /**
     * The host activity must implement these methods; this fragment never navigates or changes
     * fragments by itself except for popping the back stack.
     */
    public interface Callbacks {
        void goToPhotosFragment();
        void goToQuestionFragment(Bundle args);
        void goToInstallationStatusFragment();
        void goToCustomerApprovalFragment();
        void confirmSend(Boolean sendNow);
        void goToSendFragment();
        void openDrawer();
    }
}
