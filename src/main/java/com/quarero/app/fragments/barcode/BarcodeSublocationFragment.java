/*
 * Shows the SUBLOCATION entries of the stored workstation configuration as a grid. Tapping one
 * records it as the chosen sub-location and asks the host activity for the action step. The
 * configuration is read once per view creation in setupControls. If it is missing or cannot be
 * read, an info dialog explains and the grid gets no adapter. The host must implement Callbacks,
 * which onAttach checks.
 */
package com.quarero.app.fragments.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.entities.WorkstationConfiguration;
import com.quarero.app.views.barcodescanner.components.adapters.ConfigurationAdapter;
import com.quarero.app.webservices.response.ConfigurationResponse;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.R;
import com.quarero.enterprisemobile.WorkstationConfigurationProvider;

import java.io.IOException;
import java.util.ArrayList;

public class BarcodeSublocationFragment extends Fragment {

    ImageView menuImage;

    View.OnClickListener itemClickListener;

    GridView gridView;

    ConfigurationAdapter adapter;

    ConfigurationResponse configuration;

    private Callbacks mCallback;

    /**
     * Implemented by the host activity; menu taps call openDrawer and grid taps call
     * goToActionFragment.
     */
    public interface Callbacks {
        void openDrawer();

        void hideLoadingGif();

        void goToActionFragment();

        void showLoadingGif();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The instance survives activity recreation, but setupControls still runs for each new
        // view and reads the configuration again.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.barcode_configuration, container, false);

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

        // Fails at attach so mCallback is set before any listener here can use it.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallback = (Callbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void setupControls(View v) {
        menuImage = (ImageView) v.findViewById(R.id.imageMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.openDrawer();
            }
        });
        TextView textView = (TextView) v.findViewById(R.id.title);
        textView.setText(R.string.title_sublocation_selection);

        gridView = (GridView) v.findViewById(R.id.gridView);

        try {
            configuration = WorkstationConfigurationProvider.get(getActivity());

            // A null result means nothing is stored, so the user is told and setup stops before
            // the grid is filled.
            if (configuration == null)
            {
                AlertDialogOptions.showInfoDialog(getActivity(), "Configuration error", "Your account has no workstations configured. Please contact ACME IT Support.");

                return;
            }

        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException and IOException are caught here, and both are handled
            // alike; other exceptions from the read propagate to the caller.
            e.printStackTrace();
            AlertDialogOptions.showInfoDialog(getActivity(), "Configuration error", "Unable to read the workstation configuration. Please contact ACME IT Support.");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            AlertDialogOptions.showInfoDialog(getActivity(), "Configuration error", "Unable to read the workstation configuration. Please contact ACME IT Support.");
            return;
        }

        ArrayList<WorkstationConfiguration> filteredConfiguration = new ArrayList<>();

        // Keeps only entries whose Key equals "SUBLOCATION" exactly, in list order; if none match,
        // the grid is empty. The loop variable hides the field, hence this.configuration.
        for (WorkstationConfiguration configuration: this.configuration.ConfigurationList)
        {
            if (configuration.getKey().equals("SUBLOCATION"))
                filteredConfiguration.add(configuration);
        }

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view must carry its WorkstationConfiguration as its tag, or this cast
                // throws ClassCastException.
                WorkstationConfiguration item = (WorkstationConfiguration) v.getTag();

                // Stored before asking for the action step, so the selection is in place when the
                // host switches views.
                ConfigurationSelection.setSubLocation(item);

                mCallback.goToActionFragment();
            }
        };

        adapter = new ConfigurationAdapter(getActivity(), filteredConfiguration, itemClickListener);

        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }
}
