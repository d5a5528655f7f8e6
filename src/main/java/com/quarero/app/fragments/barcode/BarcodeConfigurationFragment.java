/*
 * Lets the user pick a location from a fixed list of four workstations and hands the tapped one to
 * the host activity through setLocation. On start, if a workstation configuration file already
 * exists and its list has entries, the first entry is taken as the location and the host is asked
 * for the begin-batch step, which skips the choice. onCreateView builds the grid before onStart
 * runs, so the grid is built even when the choice is skipped. The host must implement Callbacks,
 * which onAttach checks.
 */
package com.quarero.app.fragments.barcode;

import android.app.Activity;
import android.content.res.Configuration;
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
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.R;
import com.quarero.enterprisemobile.WorkstationConfigurationProvider;
import com.quarero.enterprisemobile.Workstations;

import java.util.ArrayList;

public class BarcodeConfigurationFragment extends Fragment {

    ImageView menuImage;

    View.OnClickListener itemClickListener;

    GridView gridView;

    ConfigurationAdapter adapter;

    private Callbacks mCallback;

    /**
     * Implemented by the host activity; this fragment calls openDrawer from the menu image,
     * setLocation on a tap and goToBeginBatchFragment from onStart.
     */
    public interface Callbacks {
        void getConfiguration(String id);

        void showLoadingGif();

        void setLocation(WorkstationConfiguration configuration);

        void openDrawer();

        void hideLoadingGif();

        void goToBeginBatchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setRetainInstance(true);

        View view = inflater.inflate(R.layout.barcode_configuration, container, false);

        setupControls(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Runs on every start, so returning to this fragment while the file exists jumps
            // forward again.
            if (WorkstationConfigurationProvider.fileExists(getActivity()))
            {
                ConfigurationResponse configuration = WorkstationConfigurationProvider.get(getActivity());

                // An empty or null list leaves the user on the picker; otherwise the first entry,
                // whatever its Key, becomes the location.
                if (configuration.ConfigurationList != null && !configuration.ConfigurationList.isEmpty())
                {
                    ConfigurationSelection.setLocation(configuration.ConfigurationList.get(0));

                    mCallback.goToBeginBatchFragment();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null response, is only printed, so the picker stays on
            // screen.
            e.printStackTrace();
        }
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

        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setText("Select your location");

        gridView = (GridView) v.findViewById(R.id.gridView);

        // The choices are fixed Workstations constants, not read from the stored configuration,
        // and they appear in this order.
        ArrayList<WorkstationConfiguration> configuration = new ArrayList<>();
        configuration.add(Workstations.Somersby_Dispatch);
        configuration.add(Workstations.NSW_Delivery);
        configuration.add(Workstations.QLD_Depot);
        configuration.add(Workstations.VIC_Depot);

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkstationConfiguration item = (WorkstationConfiguration) v.getTag();

                // Unlike the other steps, the choice is passed to the host instead of being stored
                // here, so what happens after a tap is up to the host.
                mCallback.setLocation(item);
            }
        };

        adapter = new ConfigurationAdapter(getActivity(), configuration, itemClickListener);

        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }
}
