/*
 * Captures an installer's signature on a pad shown in landscape and hands it on for sending. Clear
 * and save are enabled only while the pad holds a signature. Saving writes the pad bitmap as a PNG
 * into the app's photo storage, records its path and the host's current location in the shared
 * application state, and then asks the host to confirm the send. On back it restores portrait only
 * if the orientation stored before signing was portrait, then pops the back stack.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstallerSignatureFragment extends Fragment {
    /**
     * The pad drives the enabled state of both buttons through its signed and cleared events.
     */
    private SignaturePad mSignaturePad;
    private Callbacks mCallback;
    private Button mClearButton;
    private Button mSaveButton;

    private EnterpriseMobile appState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        appState = ((EnterpriseMobile)getActivity().getApplicationContext());

        rootView = inflater.inflate(R.layout.installer_signature, container, false);
        setupControls(rootView);

        // Landscape is requested after the view is built; onBackPressed is where it may be undone.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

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
        mSignaturePad = (SignaturePad) view.findViewById(R.id.signature_pad);

        // The listener is attached before the buttons are looked up; it reads the button fields
        // only when the pad fires, by which time both are bound.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (Button)view.findViewById(R.id.clearBtnSignature);
        mSaveButton = (Button)view.findViewById(R.id.doneBtnSignature);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onClear, which disables both buttons again.
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator is requested before the save work, which runs 100 ms later
                // on this thread's looper because the Handler is created inside the click handler.
                mCallback.showLoadingGif();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();

                        String signatureFilename =appState.getTempFilenameNoCategory(getActivity());
                        File photoFile = new File(appState.getPhotoStoragePath(getActivity()), signatureFilename);
                        // Any existing file at this path is deleted before writing.
                        if(photoFile.exists())
                            photoFile.delete();

                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(photoFile);
                            // PNG is lossless, so the quality value 85 has no effect; a false
                            // return from compress is turned into an IOException so it shares the
                            // failure path.
                            if (!signatureBitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream))
                                throw new IOException("The signature was not written");
                            outputStream.flush();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            // Nothing is recorded or sent for a signature that was not saved.
                            mCallback.hideLoadingGif();
                            AlertDialogOptions.showInfoDialog(getActivity(), "Signature error", "The signature could not be saved. Please try again.");
                            return;
                        }
                        finally {
                            // The finally block still runs after the return in the catch block, so
                            // the stream is closed on both paths; a failure to close is ignored.
                            try {
                                if (outputStream != null)
                                    outputStream.close();
                            } catch (IOException e) {
                            }
                        }

                        // The path is recorded only after a successful write.
                        appState.setSignature(photoFile.getAbsolutePath());

                        //Get location
                        Location location = mCallback.displayLocation();
                        appState.stopGoogleApi();
                        appState.setLocation(location);

                        mCallback.hideLoadingGif();

                        // Passes true as the sendNow flag once the indicator is hidden.
                        mCallback.confirmSend(true);
                    }
                }, 100);
            }
        });
    }

    public void onBackPressed() {
        //Reset screen orientation
        int orientationBefore = ((EnterpriseMobile)getActivity().getApplicationContext()).getOrientationBeforeSignature();
        // Only a stored portrait value restores portrait; any other value leaves the landscape
        // request in place.
        if(orientationBefore == Configuration.ORIENTATION_PORTRAIT)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getFragmentManager().popBackStack();
    }

    //The interface that is used to hook the fragment into the activity as a callback.
    public interface Callbacks {
        /**
         * Implemented by the host activity, which supplies the location, shows and hides the
         * loading indicator and receives the confirm-send request.
         */
        public Location displayLocation();
        public void confirmSend(Boolean sendNow);
        public void showLoadingGif();
        public void hideLoadingGif();
    }
}
