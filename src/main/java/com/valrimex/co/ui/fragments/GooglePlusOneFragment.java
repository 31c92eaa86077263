/*
 * Recommendation screen with a +1 button and a grid of share targets. onResume sets up the +1
 * button with the app's store URL; a +1 click starts its intent for a result, and onActivityResult
 * saves in AppPreference whether that result was OK. onActivityCreated clears the share list,
 * checks a fixed list of package names on a background thread, and keeps those for which Utils
 * returns package info. Back on the UI thread it attaches a ShareAdapter over that list. A grid
 * tap builds an intent aimed at the tapped package.
 */
package com.valrimex.co.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrimex.co.R;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;

public class GooglePlusOneFragment extends AbstractProgressFragment implements AdapterView.OnItemClickListener {
    /**
     * The same code is passed to initialize, used by startActivityForResult and matched in
     * onActivityResult, so all three must agree.
     */
    public static final int PLUS_ONE_REQUEST_CODE = 0;
    private GridView shareContaner;

    @Override
    public void onResume() {
        // The button is looked up in the activity's view tree, not this fragment's content view,
        // and is initialized again on every resume.
        super.onResume();
        ((PlusOneButton) getActivity().findViewById(R.id.plus_one_button)).initialize(
                "https://play.google.com/store/apps/details?id=com.valrimex.co",
                PLUS_ONE_REQUEST_CODE
        );

        ((PlusOneButton) getActivity().findViewById(R.id.plus_one_button)).setOnPlusOneClickListener(
                new PlusOneButton.OnPlusOneClickListener() {
                    @Override
                    public void onPlusOneClick(Intent intent) {
                        startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
                    }
                }
        );
    }

    /**
     * Filled on the background thread and read on the UI thread by onPostExecute and onItemClick.
     * Its order is the order of the checks in doInBackground.
     */
    private ArrayList<PackageInfo> mShareApps = new ArrayList<PackageInfo>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_googleplus_one);
        setTitle("Recommend us", "");
        setContentShown(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        shareContaner = (GridView) getContentView().findViewById(R.id.shareContaner);
        // Cleared before each check so that running onActivityCreated again does not add duplicate
        // entries.
        mShareApps.clear();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The order of these calls sets the order of the grid; a package with no info is
                // left out without shifting the rest.
                tryToAddShareAppInfo("com.whatsapp");
                tryToAddShareAppInfo("com.google.android.apps.plus");
                tryToAddShareAppInfo("com.facebook.katana");
                tryToAddShareAppInfo("com.facebook.orca");
                tryToAddShareAppInfo("com.android.vending");
                tryToAddShareAppInfo("com.twitter.android");
                tryToAddShareAppInfo("com.google.android.talk");
                tryToAddShareAppInfo("com.google.android.apps.messaging");
                tryToAddShareAppInfo("com.bsb.hike");
                tryToAddShareAppInfo("com.viber.voip");
                tryToAddShareAppInfo("com.tencent.mm");
                tryToAddShareAppInfo("jp.naver.line.android");
                tryToAddShareAppInfo("com.bbm");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The fragment may have been removed while the checks ran; without this check
                // getActivity could be null when the adapter is built.
                if (isAdded()) {
                    ShareAdapter shareAdapter = new ShareAdapter(getActivity());
                    shareAdapter.setData(mShareApps);
                    shareContaner.setAdapter(shareAdapter);
                    shareContaner.setOnItemClickListener(GooglePlusOneFragment.this);
                }
            }
        }.execute();

    }


    /**
     * Adds to the list only when Utils returns non-null info; a null result is skipped.
     */
    public void tryToAddShareAppInfo(String packageName) {
        PackageInfo info = Utils.getPackageInfo(packageName, getActivity());
        if (info != null) {
            mShareApps.add(info);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PLUS_ONE_REQUEST_CODE:
                // Any result other than RESULT_OK, including a cancel, stores false and replaces a
                // true saved earlier.
                if (resultCode == Activity.RESULT_OK) {
                    showSnackbar("Thanks for recommending us :)");
                    AppPreference.getInstance().setSharedOnGooglePlus(true);
                } else {
                    AppPreference.getInstance().setSharedOnGooglePlus(false);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mShareApps, the same list handed to the adapter, so both must keep the same
        // order.
        String packageName = mShareApps.get(position).packageName;
        // Facebook is sent the store link rather than inviteText. The Play Store package
        // opens the app's listing through a market URI. All others are sent inviteText as plain
        // text.
        if (packageName.equals("com.facebook.katana")) {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.valrimex.co");
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            startActivity(intent);
        } else if (packageName.equals("com.android.vending")) {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.valrimex.co"));
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.inviteText));
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            startActivity(intent);
        }

    }
}
