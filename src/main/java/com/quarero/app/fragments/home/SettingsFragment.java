/*
 * Inflates the settings layout, puts a ViewPager in it with one page for each tab id, and makes
 * each tab button move the pager to its own page. The menu icon asks the attached activity to open
 * its drawer through Callbacks, which onAttach stores. The pager's adapter is given the child
 * fragment manager, so the tab pages belong to this fragment.
 */
package com.quarero.app.fragments.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quarero.app.views.HomeSettingsPagerAdapter;
import com.quarero.enterprisemobile.R;

/**
 * The settings screen: its four tabs (settings, what's new, help, about) in a ViewPager, with a
 * row of tab titles above that selects them.
 */
public class SettingsFragment extends Fragment {

	/**
	 * The order of this array is the page order: the button at index i selects page i, and the
	 * array's length is the page count passed to the adapter.
	 */
	private static final int[] TAB_IDS = { R.id.tabSettings, R.id.tabWhatsNew, R.id.tabHelp, R.id.tabAbout };

	private Callbacks mCallback;
	ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.home_settings, container, false);

		ImageView menuImage = (ImageView) mView.findViewById(R.id.imageMenu);
		menuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.openDrawer();
			}
		});

		viewPager = (ViewPager) mView.findViewById(R.id.settingsPager);
		viewPager.setAdapter(new HomeSettingsPagerAdapter(getChildFragmentManager(), TAB_IDS.length));

		for (int i = 0; i < TAB_IDS.length; i++) {
			// Copied into a final local because the listener runs later and must keep this
			// iteration's index.
			final int page = i;
			Button tab = (Button) mView.findViewById(TAB_IDS[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}

		return mView;
	}

	// Container Activity must implement this interface
	public interface Callbacks {
		public void openDrawer();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A failed cast is rethrown with a message naming the missing interface, so an
			// unsuitable activity fails as soon as the fragment attaches.
			mCallback = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement fragment's callbacks.");
		}
	}
}
