/*
 * Fills the about text with the app name, version, release date and configuration info from
 * Constants, and wires the update button. Pressing that button first shows the LoadingView splash
 * through Helper, then constructs an UpdateApp for the activity. No reference to the UpdateApp is
 * kept.
 */
package com.quarero.app.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.app.views.LoadingView;
import com.quarero.app.webservices.UpdateApp;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

/**
 * About: version, release date and the service the app talks to, and the app update.
 */
public class SettingsTabAboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.settings_tab_about, container, false);

		TextView textAbout = (TextView) mView.findViewById(R.id.textAbout);
		// Produces four lines, one for each value, in the order: name, version, release date,
		// configuration info.
		textAbout.setText(String.format("%s\nVersion %s\nReleased %s\n%s", Constants.APP_NAME,
				Constants.getAppVersion(), Constants.APP_RELEASE_DATE, Constants.getConfigInfo()));

		Button buttonUpdateApp = (Button) mView.findViewById(R.id.buttonUpdateApp);
		buttonUpdateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.showSplash(getActivity(), LoadingView.class);
				new UpdateApp(getActivity());
			}
		});

		return mView;
	}
}
