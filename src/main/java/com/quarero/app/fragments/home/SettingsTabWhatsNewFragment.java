/*
 * Inflates the what's-new tab and fills its text view with the current version and the release
 * date from Constants; the tab has no listeners or state.
 */
package com.quarero.app.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.R;

/**
 * What's new: this version and its release date.
 */
public class SettingsTabWhatsNewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.settings_tab_whats_new, container, false);

		TextView textWhatsNew = (TextView) mView.findViewById(R.id.textWhatsNew);
		// Produces two lines: the version heading, then the release date.
		textWhatsNew.setText(String.format("What's new in version %s\nReleased %s",
				Constants.getAppVersion(), Constants.APP_RELEASE_DATE));

		return mView;
	}
}
