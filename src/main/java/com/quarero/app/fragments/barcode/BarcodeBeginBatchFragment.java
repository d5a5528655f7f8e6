/*
 * Shows a single button that starts a batch. Each tap makes a new random group id, stores it in
 * the selection and asks the host activity for the sub-location step. The menu image opens the
 * drawer through the same Callbacks host, which onAttach requires.
 */
package com.quarero.app.fragments.barcode;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.R;

import java.util.UUID;

public class BarcodeBeginBatchFragment extends Fragment {

    ImageView menuImage;

    Button buttonBeginBatch;

    private Callbacks mCallback;

    public interface Callbacks {
        void openDrawer();

        void hideLoadingGif();

        void goToSublocationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the instance across activity recreation, but the view and its listeners are still
        // rebuilt in onCreateView.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.barcode_begin_batch, container, false);

        setupControls(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked on attach so mCallback is set before either click listener can run.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallback = (Callbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setupControls(View v) {
        menuImage = (ImageView) v.findViewById(R.id.imageMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.openDrawer();
            }
        });

        buttonBeginBatch = (Button) v.findViewById(R.id.beginBatch);
        buttonBeginBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //generate group id and pass to configuration
                String groupId = UUID.randomUUID().toString();

                // Every tap yields a different random id, so a second tap stores an id different
                // from the first.
                ConfigurationSelection.setGroupId(groupId);

                // The id is stored before navigating, so it is already set when the sub-location
                // step appears.
                mCallback.goToSublocationFragment();
            }
        });
    }
}
