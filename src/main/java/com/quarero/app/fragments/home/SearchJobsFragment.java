/*
 * Collects a job reference and surname and asks the hosting activity to start a job verification
 * task. The returned task is kept so Back can offer to cancel it. The fragment also receives the
 * verification callbacks: a finished result is passed straight on to the activity, while an error
 * hides the loading indicator, clears the task and shows an alert. Back without a running task
 * pops the fragment stack, but only when the activity reports this is not the last fragment. The
 * supervisor flag is stored on the application object before each request.
 */
package com.quarero.app.fragments.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.InstallerVerifyJobAPICallback;
import com.quarero.app.webservices.InstallerVerifyJobAPITask;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

import java.util.UUID;

public class SearchJobsFragment extends Fragment implements InstallerVerifyJobAPICallback {
	
	private Callbacks mCallback;
	/**
	 * Set when a request starts. While non-null, Back asks before cancelling instead of popping
	 * straight away.
	 */
	InstallerVerifyJobAPITask taskVerifyJob;
	ImageView menuImage;
	EnterpriseMobile appState;
	
	EditText referenceNumberTxt;
	EditText surnameTxt;
	Button verifyBtn;
	CheckBox downloadPrevPhotosCheckbox;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    final Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.installer_verify_job, container, false);
		
		verifyBtn = (Button)mView.findViewById(R.id.verifyJobBtn);
		referenceNumberTxt = (EditText)mView.findViewById(R.id.referenceNumberVerifyJob);
		surnameTxt = (EditText)mView.findViewById(R.id.surnameVerifyJob);
		downloadPrevPhotosCheckbox = (CheckBox)mView.findViewById(R.id.downloadPrevPhotosCheckbox);
		// Kept for the verify handler, which writes the supervisor flag to it and reads the stored
		// credentials from it.
		appState = (EnterpriseMobile)getActivity().getApplicationContext();
		
		downloadPrevPhotosCheckbox.setText("Download previous report photos. \nThis may take some time...");
		
		menuImage = (ImageView)mView.findViewById(R.id.imageMaintenanceMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mCallback.openDrawer();
            }
        });
		
		verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// checkForEmptyFields returns true only when both fields are empty, so one filled
            	// field is enough. For example, an empty reference with surname Smith still starts
            	// the request.
            	if(!checkForEmptyFields()) {
            		// The indicator is shown before the request. onVerifyJobError and
            		// onBackPressed are where it is hidden again.
            		mCallback.showLoadingGif();
            		//Check for supervisor
            		boolean isSupervisor = Helper.canAccessSupervisorFunctions(getActivity());
        			appState.setIsSupervisor(isSupervisor);
            		
            		Credentials credentials = Helper.readPreferences(appState);
    				UUID person = credentials.personId;
    				// When the stored person id is the all-zero UUID, the business id is sent in
    				// its place. Otherwise the person id is sent.
    				UUID personOrBusinessId = (credentials.personId.equals(new UUID(0, 0))) ? credentials.businessId : person;

    				// Both fields are sent exactly as typed, without trimming.
    				taskVerifyJob = mCallback.callVerifyJobTask(referenceNumberTxt.getText().toString(), surnameTxt.getText().toString(),
        					personOrBusinessId, downloadPrevPhotosCheckbox.isChecked());
            	}
            }
        });
		
		return mView;
    }
	
	public void onStart() {
		super.onStart();

    }

	// Container Activity must implement this interface
    public interface Callbacks {

		public void openDrawer();
		public boolean checkIfFragmentIsNotLastFragment();
		public InstallerVerifyJobAPITask callVerifyJobTask(String jobReferenceNumber,
				String surname, UUID personOrBusinessId, boolean downloadPreviousQualityPhotos);
		public void showLoadingGif();
		public void hideLoadingGif();
		public void onVerifyJobFinished(InstallerVerifyJobResponse verifyJobResponse);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }
    
    /**
     * The loading indicator is hidden before either branch runs. It stays hidden even if the
     * cancel dialog that follows is declined.
     */
    public void onBackPressed() {
    	mCallback.hideLoadingGif();
    	
    	if(taskVerifyJob != null)
    		confirmCancel();   	
    	else if(mCallback.checkIfFragmentIsNotLastFragment())
			getFragmentManager().popBackStack();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	/**
	 * Forwards the response unchanged to the activity.
	 */
	@Override
	public void onVerifyJobFinished(InstallerVerifyJobResponse verifyJobResponse) {
		//pass back to the activity
		mCallback.onVerifyJobFinished(verifyJobResponse);
		
	}
	
	@Override
	public void onVerifyJobError(VolleyError error, String errorMessage) {
		
		mCallback.hideLoadingGif();
		// The search has ended, so Back no longer asks to cancel it.
		taskVerifyJob = null;
		
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
	    dlgAlert.setTitle("Error Connecting");
	    dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
	   
	    // A server message gets a retry hint appended, so "Job not found." becomes "Job not found.
	    // Please try again." Without a message, a generic text is shown.
	    if(errorMessage != null)
	    	dlgAlert.setMessage(errorMessage + " Please try again.");
	    else
	    	dlgAlert.setMessage("Error verifying job. Please try again.");
	    
	    dlgAlert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	              
	                //dismiss the dialog 
	                dialog.dismiss();
	               }
	               });  
	    
	    dlgAlert.show();
	}
	
	//cancel the whole job search and go back to menu
	private void confirmCancel() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
	    dlgAlert.setTitle("Cancel");
	    dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
	    dlgAlert.setMessage("Are you sure you want to cancel the job search?");
	    
	    dlgAlert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
              
                	// The null check guards against onVerifyJobError clearing the task while this
                	// dialog is still open.
                	if(taskVerifyJob != null)
                		taskVerifyJob.cancelQueue();
                	
                	dialog.dismiss();

                	// The pop happens only after the queue is cancelled and the dialog dismissed.
                	// It is skipped when the activity reports this is the last fragment.
                	if(mCallback.checkIfFragmentIsNotLastFragment())
        				getFragmentManager().popBackStack();
               }
               });  
	    // Choosing No leaves the request running and the fragment in place.
	    dlgAlert.setNegativeButton("No",new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	              
	                //dismiss the dialog 
	                dialog.dismiss();
	               }
	               }); 
	    
	    dlgAlert.show();
	}
	
	/**
	 * Shows an alert and returns true only when both fields are empty. The true result tells the
	 * caller to skip the request.
	 */
	private boolean checkForEmptyFields() {
		//If both fields are empty, show alert dialog	
		if(referenceNumberTxt.getText().toString().length() == 0 && surnameTxt.getText().toString().length() == 0) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
		    dlgAlert.setTitle("Text Required");
		    dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
		    dlgAlert.setMessage("Reference Number and Surname are empty.");
		    
		    dlgAlert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		              
		                //dismiss the dialog 
		                dialog.dismiss();
		               }
		               });
		    dlgAlert.show();
	
			return true;
		}
		else
			return false;
	}
	
}
