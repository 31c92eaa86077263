/*
 * Common base for the app's activities. It registers the activity on the app event bus only
 * between onResume and onPause, so @Subscribe methods in subclasses receive events only while the
 * activity is in the foreground. Fragments are placed in R.id.fragmentContainer and tagged with
 * their class's simple name; addWithBackStackFragment relies on that tag to find the fragment to
 * hide. A fragment added that way can also become the back-press listener, which is called before
 * the default back handling.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBarActivity;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.ui.activities.interfaces.OnBackPressListner;
import com.valrimex.co.ui.fragments.AbstractProgressFragment;

public abstract class AbstractActivity extends ActionBarActivity {

    private OnBackPressListner mOnBackPressListner;
    /**
     * Set in onCreate, so it is null before then.
     */
    public LoaderManager mLoaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaderManager = getSupportLoaderManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getEventBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getEventBus().unregister(this);
    }

    public void showSnackbar(final String message) {
        try {
            // Failures, such as a layout without root_container, are logged and no snackbar is shown.
            Snackbar.make(findViewById(R.id.root_container), message, Snackbar.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same transaction as replaceFragment; subclasses call it from onCreate only when
     * savedInstanceState is null, because on recreation the system restores the fragment already
     * in the container.
     */
    void addFirstFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    private void saveActionBarTitleSubtitleForRestoringLater(Fragment newFragment) {
        // Only AbstractProgressFragment instances get the current title and subtitle and become
        // the back-press listener; other fragments are added without either.
        if (newFragment instanceof AbstractProgressFragment) {
            ((AbstractProgressFragment) newFragment)
                    .setTitleSubTitleForRestore(getSupportActionBar().getTitle().toString(),
                            getSupportActionBar().getSubtitle().toString());
            setOnBackPressListner(((AbstractProgressFragment) newFragment));
        }
    }

    /**
     * Adds newFragment on top of currentFragment instead of replacing it, hiding the current one
     * and recording the step on the back stack under the new fragment's class name. The current
     * fragment is looked up by its class's simple name, so it must have been added with that tag,
     * as the methods above do. Example: with HomeFragment shown, adding a DetailFragment gives a
     * back-stack count of 1, and Back pops it and shows HomeFragment again.
     */
    public void addWithBackStackFragment(Fragment currentFragment, Fragment newFragment) {
        saveActionBarTitleSubtitleForRestoringLater(newFragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragmentContainer, newFragment, newFragment.getClass().getSimpleName())
                .hide(fragmentManager.findFragmentByTag(currentFragment.getClass().getSimpleName()))
                .addToBackStack(newFragment.getClass().getSimpleName())
                .commit();
    }

    private void setOnBackPressListner(OnBackPressListner onBackPressListner) {
        mOnBackPressListner = onBackPressListner;
    }

    @Override
    public void onBackPressed() {
        // The listener stays set after its fragment leaves; it is changed only by the next
        // addWithBackStackFragment call with an AbstractProgressFragment.
        if (mOnBackPressListner != null) {
            mOnBackPressListner.onBackPress();
        }
        // The default handling still runs after the listener and pops the back stack or finishes
        // the activity.
        super.onBackPressed();
    }
}
