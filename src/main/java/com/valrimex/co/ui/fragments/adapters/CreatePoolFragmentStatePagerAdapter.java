/*
 * Supplies the pool wizard's ViewPager with its five pages. Each request builds a new page
 * fragment for its position. Being a FragmentStatePagerAdapter, it lets the pager destroy pages it
 * drops and keep only their saved state.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrimex.co.ui.fragments.CreatePoolFragment1;
import com.valrimex.co.ui.fragments.CreatePoolFragment2;
import com.valrimex.co.ui.fragments.CreatePoolFragment3;
import com.valrimex.co.ui.fragments.CreatePoolFragment4;
import com.valrimex.co.ui.fragments.CreatePoolFragment5;

/**
 * The five steps of the create/edit pool wizard, in order; the last one submits.
 */
public class CreatePoolFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public CreatePoolFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CreatePoolFragment1();
            case 1:
                return new CreatePoolFragment2();
            case 2:
                return new CreatePoolFragment3();
            case 3:
                return new CreatePoolFragment4();
            // Position 4 is the last, submitting step. Any position outside 0 to 3 also lands
            // here, so an out-of-range index cannot return null.
            default:
                return new CreatePoolFragment5();
        }
    }

    @Override
    public int getCount() {
        // Must match the number of cases above. Tests expect the last page at index 4.
        return 5;
    }
}
