/*
 * Shows the current job's reference, customer name and address, read from the application object
 * when the view is created. From here the user can open the address in the Maps app. The user can
 * also launch the installer activity after the application object is switched into install-report
 * mode or maintenance-only mode. The maintenance button's visibility is decided again on every
 * start from Helper.canAccessSpecialProjectsFunctions. The menu image opens the hosting activity's
 * drawer.
 */
package com.quarero.app.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.views.installer.InstallerMainActivity;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

public class JobDetailsFragment extends Fragment {
	
	
	private Callbacks mCallback;
	ImageView menuImage;
	TextView textJobReference;
	TextView textName;
	TextView textAddress;
	ImageButton imageButtonMap;
	Button buttonInstallationProgressReport;
	Button buttonMaintenance;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    final Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.home_job_details, container, false);
		
		menuImage = (ImageView)mView.findViewById(R.id.imageMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mCallback.openDrawer();
            }
        });
        
        textJobReference = (TextView)mView.findViewById(R.id.textJobReference);
        textName = (TextView)mView.findViewById(R.id.textName);
        textAddress = (TextView)mView.findViewById(R.id.textAddress);
        imageButtonMap = (ImageButton)mView.findViewById(R.id.imageButtonMap);
        buttonInstallationProgressReport = (Button)mView.findViewById(R.id.buttonInstallationProgressReport);
        buttonMaintenance = (Button)mView.findViewById(R.id.buttonMaintenance);
        
        // The three text views are filled only here, so job changes made on the application object
        // show only after the view is recreated.
        EnterpriseMobile appState = (EnterpriseMobile)getActivity().getApplicationContext();
        textJobReference.setText(appState.getJobReferenceNumber());
        textName.setText(appState.getCustomerFullName());
        textAddress.setText(appState.getCustomerAddress());
        
        imageButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//Launch Google Maps
        		String encodedAddress = Uri.encode(((EnterpriseMobile)getActivity().getApplicationContext()).getCustomerAddress());
    			String uri = "https://maps.google.com/maps?q=" + encodedAddress;
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    			//open in the Google Maps app
    			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

    			startActivity(intent);
            }
        });
        
        buttonInstallationProgressReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		//Launch Installer activity
        		((EnterpriseMobile)getActivity().getApplicationContext()).setModeInstallReport();
	        	Intent i = new Intent(getActivity(), InstallerMainActivity.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
	    		startActivity(i);
	    		// overridePendingTransition applies to the activity start just made, so it has to
	    		// come straight after startActivity.
	    		getActivity().overridePendingTransition(R.layout.pull_in_right,
						R.layout.push_out_left);
            }
        });
        
        buttonMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		//Launch Installer activity
        		((EnterpriseMobile)getActivity().getApplicationContext()).setModeMaintenanceOnly();
	        	Intent i = new Intent(getActivity(), InstallerMainActivity.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
	    		startActivity(i);
	    		getActivity().overridePendingTransition(R.layout.pull_in_right,
						R.layout.push_out_left);
            }
        });
		
		return mView;
		
	}
	
	public void onStart() {
		super.onStart();
		
		// GONE also removes the button's space from the layout, unlike INVISIBLE, so the remaining
		// buttons close up when access is denied.
		if(Helper.canAccessSpecialProjectsFunctions(getActivity()))
			buttonMaintenance.setVisibility(View.VISIBLE);
		else
			buttonMaintenance.setVisibility(View.GONE);

    }

	// Container Activity must implement this interface
    public interface Callbacks {
    	public void openDrawer();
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
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
}
