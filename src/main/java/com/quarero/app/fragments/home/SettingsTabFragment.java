/*
 * Shows the app's brands in a spinner, preselects the brand stored in preferences, and stores
 * whichever brand the user picks. The names come from the application's brands array, and the
 * stored id is turned into a name through its brands map. A pick is turned back into an id with
 * getBrandId and saved through setPreferencesBrandId.
 */
package com.quarero.app.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

import java.util.Arrays;

/**
 * The brand choice. The stored brand is shown chosen; choosing another stores it, and Documents
 * then lists that brand's documents.
 */
public class SettingsTabFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.settings_tab, container, false);

		final EnterpriseMobile appState = (EnterpriseMobile) getActivity().getApplicationContext();
		final String[] brands = appState.getBrandsArray();

		Spinner spinnerBrand = (Spinner) mView.findViewById(R.id.spinnerBrand);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, brands);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBrand.setAdapter(adapter);

		// Documents read brand "2" when none is stored.
		String brandId = Helper.readPreferences(getActivity()).brandId;
		// Example: with no stored id, brandId is empty, so the name for id 2 is looked up and that
		// entry is preselected.
		String brandName = appState.getBrandsMap().get(brandId.isEmpty() ? "2" : brandId);
		// indexOf returns -1 when the name isn't in the array, which includes the case where the
		// map has no entry for the id, and Math.max turns that into the first entry.
		spinnerBrand.setSelection(Math.max(0, Arrays.asList(brands).indexOf(brandName)));

		spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same brands array the adapter shows, so the chosen name and
				// the stored id stay in step.
				appState.setPreferencesBrandId(appState.getBrandId(brands[position]));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return mView;
	}
}
