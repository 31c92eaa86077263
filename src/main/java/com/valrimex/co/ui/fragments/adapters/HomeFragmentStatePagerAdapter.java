package com.valrimex.co.ui.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrimex.co.ui.fragments.LocationMainFragment;
import com.valrimex.co.ui.fragments.NotificationsListFragment;
import com.valrimex.co.ui.fragments.PoolersMainFragment;
import com.valrimex.co.ui.fragments.PoolsMainFragment;
import com.valrimex.co.ui.fragments.RequestsListFragment;
import com.valrimex.co.ui.fragments.SettingsFragment;

/**
 * The home screen's pages, one per tab. Positions 0 to 3 match the tab icons in HomeFragment; the
 * titles become the action-bar title.
 */
public class HomeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = new String[]{"Pools", "Poolers", "Requests", "Notifications", "Locations", "Settings"};

    public HomeFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A new fragment each time; the pager keeps the saved state of pages it drops.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PoolsMainFragment();
            case 1:
                return new PoolersMainFragment();
            case 2:
                return new RequestsListFragment();
            case 3:
                return new NotificationsListFragment();
            case 4:
                return new LocationMainFragment();
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
