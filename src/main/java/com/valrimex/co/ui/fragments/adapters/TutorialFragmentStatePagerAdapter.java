/*
 * Supplies a fixed five-page tutorial to a pager: four TutorialImageFragment pages, each built
 * with a caption, followed by one TutorialFinalImageFragment.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrimex.co.ui.fragments.TutorialFinalImageFragment;
import com.valrimex.co.ui.fragments.TutorialImageFragment;

public class TutorialFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Built once per adapter instance, so getItem returns the same fragment object for a position
     * each time rather than creating a new one.
     */
    Fragment[] mFragments = new Fragment[]{
            TutorialImageFragment.newInstance("Start saving money,Go Green,Enjoy reduced traffic & parking woes"),
            TutorialImageFragment.newInstance("Let us know your locations & We will notify you of new Pools, Poolers in your area"),
            TutorialImageFragment.newInstance("START your own pool or JOIN other pools in your area"),
            TutorialImageFragment.newInstance("Chat with other users without sharing contact details"),
            new TutorialFinalImageFragment()
    };

    public TutorialFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions outside 0–4 throw ArrayIndexOutOfBoundsException.
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
