package com.valrimex.co.ui.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of the pool details screen: details, pickup points and, when set, members. The pages are
 * given with setData, which must be called before the adapter is used.
 */
public class PoolDetailsContainerFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = new String[]{"Details", "Pickup points", "Members"};

    private Fragment[] mFragments;

    public PoolDetailsContainerFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(Fragment[] fragments) {
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
