/*
 * Feeds the settings tabs to a view pager, creating a fresh fragment for a position whenever the
 * pager asks for one. The state-saving base class may drop pages and recreate them as the user
 * swipes, so no fragment instance is kept here. The tab count comes from the caller rather than
 * from the switch.
 */
package com.quarero.app.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quarero.app.fragments.home.SettingsTabAboutFragment;
import com.quarero.app.fragments.home.SettingsTabFragment;
import com.quarero.app.fragments.home.SettingsTabHelpFragment;
import com.quarero.app.fragments.home.SettingsTabWhatsNewFragment;

public class HomeSettingsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getItem returns null for positions above 3, so this count should not exceed four.
     */
    int mNumOfTabs;

    public HomeSettingsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new SettingsTabFragment();
            case 1:
                return new SettingsTabWhatsNewFragment();
            case 2:
                return new SettingsTabHelpFragment();
            case 3:
                return new SettingsTabAboutFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
