/*
 * Lets the user choose an installation status from a spinner filled with the application object's
 * status labels. onCreateView calls setupControls, which binds the spinner and both buttons. Okay
 * turns the chosen label into an integer through EnterpriseMobile, stores it and pops the back
 * stack, while Back pops without storing anything.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

public class InstallerInstallationStatusFragment extends Fragment {

    private EnterpriseMobile appState;

    private Callbacks mCallback;

    Button backBtn;
    Button okayBtn;
    Spinner spinnerStatus;

    public InstallerInstallationStatusFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        View view = inflater.inflate(com.quarero.enterprisemobile.R.layout.installer_installation_status, container, false);
        setupControls(view);
        return view;


    }


    @Override
    public void onStart() {
        super.onStart();
    }


    public interface Callbacks {
        public void hideLoadingGif();
    }
// region events

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
//endregion

    public void setupControls(View view) {
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        //SetupControls
        this.spinnerStatus = (Spinner) view.findViewById(R.id.spinnerInstallationStatusSource);
        this.okayBtn = (Button) view.findViewById(R.id.okayBtnStatusSource);
        this.okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInstallationStatus();
            }
        });

        this.backBtn = (Button) view.findViewById(R.id.backBtnInstallation);
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The spinner shows the labels from getInstallationStatusArray as they are given;
        // saveInstallationStatus later maps the chosen label back to a number.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, appState.getInstallationStatusArray());
        spinnerStatus.setAdapter(dataAdapter);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }


    public void goBack() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }


    /**
     * Reads the label of the current selection, which by default is the first entry when the array
     * is not empty. It asks the application object for that label's Integer code, saves the code
     * as the selected status, and then leaves the screen.
     */
    private void saveInstallationStatus() {
        String status = spinnerStatus.getSelectedItem().toString();
        Integer installationStatusInteger = appState.getInstallationStatusInteger(status);
        appState.setSelectedInstallationStatus(installationStatusInteger);
        getFragmentManager().popBackStack();
    }



}
