/*
 * Shows the home welcome screen and, on each start, asks the hosting activity to launch a version
 * check. The returned task is kept so a back press can cancel its queue. Once a response is passed
 * to afterVersionCheckAPI, the application object decides whether this build is obsolete, and only
 * then is the update button shown. Pressing that button opens a web page with the app name and
 * version as query parameters. The menu image opens the activity's drawer.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.webservices.VersionCheckAPITask;
import com.quarero.app.webservices.response.VersionCheckResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

public class HomeFragment extends Fragment {
	
	private Callbacks mCallback;
	ImageView menuImage;
	/**
	 * Null until onStart has run, which is why onBackPressed checks it first.
	 */
	VersionCheckAPITask taskVersionCheck;
	TextView textWelcome;
	Button updateVersionBtn;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    final Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.home, container, false);

		menuImage = (ImageView)mView.findViewById(R.id.imageMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mCallback.openDrawer();
            }
        });
        
        textWelcome = (TextView)mView.findViewById(R.id.textWelcome);
        // The \r\n pair splits the greeting onto two lines.
        textWelcome.setText("Welcome\r\nPlease use the menu button to start (located in the top-left corner).");
        
        updateVersionBtn = (Button)mView.findViewById(R.id.updateVersionBtn);
        updateVersionBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {

        		// The three values fill the placeholders in order. For example, base B with name N
        		// and version V gives B?app=N&myver=V.
        		String url = String.format("%s?app=%s&myver=%s", "https://portal.example/em/", Constants.APP_NAME, Constants.getAppVersion());

				// ACTION_VIEW with this Uri lets the system pick an app able to view the link.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			   
			}
        });
        
		return mView;
    }
	
	public void onStart() {
		super.onStart();
		
		// Each start replaces the previously stored task reference with the new one.
		taskVersionCheck = mCallback.callVersionCheckAPITask();
	
    }
	
	// Container Activity must implement this interface
    public interface Callbacks {
    	public void openDrawer();
    	public VersionCheckAPITask callVersionCheckAPITask();
    	public void showLoadingGif();
    	public void hideLoadingGif();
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
    
    public void onBackPressed() {
    	mCallback.hideLoadingGif();
    	
    	// Back can arrive before any check was started, so a null task is skipped. The loading
    	// indicator is hidden in either case.
    	if(taskVersionCheck != null)
    		taskVersionCheck.cancelQueue();
  	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    public void afterVersionCheckAPI(VersionCheckResponse versionCheckResponse) {
		// Uses getActivity(), so this must only be called while the fragment is attached.
		EnterpriseMobile appState = (EnterpriseMobile)getActivity().getApplicationContext();
		boolean obsolete = appState.checkIfVersionIsObsolete(versionCheckResponse);
		
		// When the build is not obsolete nothing changes, so the button keeps whatever visibility
		// it already had.
		if(obsolete) {
			//show update button
			LinearLayout.LayoutParams updateLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			
			updateVersionBtn.setLayoutParams(updateLayout);
			updateVersionBtn.setVisibility(View.VISIBLE);
		}
	
    }
 
}
