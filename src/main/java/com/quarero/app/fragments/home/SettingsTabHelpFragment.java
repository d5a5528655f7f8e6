/*
 * Wires three help buttons. The user guide button opens its URL in a viewer, the support button
 * places a phone call, and the email button opens a mail composer addressed to support with the
 * app name and version as the subject. Calling needs CALL_PHONE. If the permission is already
 * held, the call starts at once; otherwise the fragment requests it, and
 * onRequestPermissionsResult makes the call only when the matching request code comes back
 * granted.
 */
package com.quarero.app.fragments.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.R;

/**
 * Help: the user guide, a call to the support line (asking for the phone permission first) and
 * an email to support.
 */
public class SettingsTabHelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.settings_tab_help, container, false);

		Button buttonUserGuide = (Button) mView.findViewById(R.id.buttonUserGuide);
		buttonUserGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.USER_GUIDE_URL)));
			}
		});

		Button buttonCallSupport = (Button) mView.findViewById(R.id.buttonCallSupport);
		buttonCallSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					callSupport();
				} else {
					// Requested through the fragment rather than the activity, so the answer is
					// delivered to this fragment's onRequestPermissionsResult below.
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_CALL_PHONE);
				}
			}
		});

		Button buttonEmailSupport = (Button) mView.findViewById(R.id.buttonEmailSupport);
		buttonEmailSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the choice to apps that handle email.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.EMAIL_ADDRESS_SUPPORT));
				intent.putExtra(Intent.EXTRA_SUBJECT, Constants.APP_NAME + " " + Constants.getAppVersion());
				startActivity(intent);
			}
		});

		return mView;
	}

	private void callSupport() {
		// ACTION_CALL dials straight away, without the dialer asking the user to confirm, which is
		// why the permission check comes first.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constants.PHONE_NUMBER_SUPPORT)));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, or a denial ends here without
		// a call; the user can press the button again to retry.
		if (requestCode == Constants.MY_PERMISSIONS_CALL_PHONE
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callSupport();
		}
	}
}
