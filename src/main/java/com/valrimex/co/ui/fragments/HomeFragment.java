/*
 * Home screen with a ViewPager whose pages come from HomeFragmentStatePagerAdapter, plus one tab
 * per page. Swiping selects the matching tab and updates the title; selecting a tab moves the
 * pager. When the activity was opened with screen_name "notifications", the pager starts on page
 * 3. The screen also starts a loader for the latest app version and, if the installed version code
 * is lower, offers an upgrade through the Play Store. It also requests a location, but both
 * location callbacks have empty bodies.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.AppVersionLoader;
import com.valrimex.co.location.SmartLocation;
import com.valrimex.co.models.AppVersion;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.fragments.adapters.HomeFragmentStatePagerAdapter;
import com.valrimex.co.utils.Utils;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class HomeFragment extends AbstractProgressFragment implements MaterialTabListener, SmartLocation.OnLocationUpdatedListener {

    private MaterialTabHost materialTabHost;

    private ViewPager mainViewPager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_home);
        setContentShown(true);
        // The version result arrives later through AppVersionCallback.onResponse; nothing in this
        // method waits for it.
        checkForAvailableUpdate();
        SmartLocation.getInstance().requestLocation(this);
        setHasOptionsMenu(true);
        View view = getContentView();
        mainViewPager = (ViewPager) view.findViewById(R.id.mainViewPager);
        final HomeFragmentStatePagerAdapter homeFragmentStatePagerAdapter = new HomeFragmentStatePagerAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(homeFragmentStatePagerAdapter);
        materialTabHost = (MaterialTabHost) view.findViewById(R.id.tabs);
        // One tab per adapter page, with the icon chosen by index. getIcon knows positions 0 to 3
        // only, so any further page would get a null icon.
        for (int i = 0; i < homeFragmentStatePagerAdapter.getCount(); i++) {
            materialTabHost.addTab(
                    materialTabHost.newTab()
                            .setIcon(getIcon(i))
                            .setTabListener(this)
            );
        }
        // Pager-to-tab direction of the sync; onTabSelected handles tab-to-pager. The title
        // follows the selected page.
        mainViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                materialTabHost.setSelectedNavigationItem(position);
                setTitle(homeFragmentStatePagerAdapter.getPageTitle(position).toString(), "");
            }
        });
        // A tapped push notification opens home on its notifications page.
        if ("notifications".equals(getActivity().getIntent().getStringExtra("screen_name"))) {
            mainViewPager.setCurrentItem(3);
        }
        // The title is set from the current item directly, so it is correct even when no
        // page-change callback has fired.
        setTitle(homeFragmentStatePagerAdapter.getPageTitle(mainViewPager.getCurrentItem()).toString(), "");
    }

    private void checkForAvailableUpdate() {
        // initLoader with a fixed id reuses an existing loader for that id instead of starting a
        // new one.
        getLoaderManager().initLoader(R.id.latest_app_version_loader, null, new AppVersionCallback((AbstractActivity) getActivity()));
    }

    /**
     * Maps a tab index to its icon: 0 pools, 1 poolers, 2 requests, 3 notifications; any other
     * index gives null.
     */
    private Drawable getIcon(int position) {
        Drawable drawable = null;
        switch (position) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.ic_pools_tab_icon);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.ic_poolers_tab_icon);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.ic_requests_tab_icon);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.ic_notifications_tab_icon);
                break;
        }
        return drawable;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // Tab positions match page indices because tabs were added in adapter order starting at 0.
        mainViewPager.setCurrentItem(materialTab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    @Override
    public void onLocationUpdated(Location location) {

    }

    @Override
    public void onLocationOff() {

    }

    private class AppVersionCallback extends AbstractLoader.AbstractLoaderCallbacks<AppVersion> {

        public AppVersionCallback(AbstractActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(AbstractLoader<AppVersion> loader, AppVersion response) {
            // A code of -1 skips the check. For example, installed 12 and response 13 shows the
            // dialog; 13 and 13 does not.
            int version = Utils.getAppVersionCode(getActivity());
            if (version != -1 && version < response.getAndroid()) {
                showUpdateAvailableDialog();
            }
        }

        @Override
        public Loader<AppVersion> onCreateLoader(int i, Bundle bundle) {
            return new AppVersionLoader(getActivity());
        }
    }

    /**
     * "Now" opens the app's Play Store listing; "Later" only dismisses the dialog, since no
     * negative handler is set.
     */
    private void showUpdateAvailableDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("We just got Better!")
                .content("Upgrade to latest version ?")
                .positiveText("Now")
                .negativeText("Later")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Intent intent = new Intent();
                        intent.setPackage("com.android.vending");
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.valrimex.co"));
                        startActivity(intent);
                    }
                })
                .show();
    }

}
