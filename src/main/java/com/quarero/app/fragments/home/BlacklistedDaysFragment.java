/*
 * Shows a placeholder screen in the shared home layout. The welcome text is replaced with an
 * italic notice that the feature is not yet available. The menu image asks the hosting activity to
 * open its drawer.
 */
package com.quarero.app.fragments.home;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.enterprisemobile.R;

public class BlacklistedDaysFragment extends Fragment {
	
	/**
	 * Cast from the activity in onAttach, which runs before onCreateView, so the menu click
	 * handler can use it without a null check.
	 */
	private Callbacks mCallback;
	ImageView menuImage;
	TextView textWelcome;
	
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
		textWelcome.setText("Access your Blacklisted Days will be available soon.");
		// With a null typeface Android takes the default font family in the requested italic
		// style.
		textWelcome.setTypeface(null, Typeface.ITALIC);
		
	
		return mView;
    }
	
	public void onStart() {
		super.onStart();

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
            // The rethrow replaces the cast message with one naming the required interface, so a
            // host lacking it fails when the fragment is attached, not on the first click.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
 
}
