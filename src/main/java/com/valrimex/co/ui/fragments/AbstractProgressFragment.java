package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.devspark.progressfragment.ProgressFragment;
import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.LocationActivity;
import com.valrimex.co.ui.activities.interfaces.OnBackPressListner;
import com.valrimex.co.utils.AppConstants;
import com.valrimex.co.utils.Utils;

import java.util.List;

/**
 * Base for all screens' fragments. Like AbstractActivity it listens on the event bus only while
 * resumed. It also keeps the action-bar title of the screen it was pushed over and restores it
 * on back.
 */
public abstract class AbstractProgressFragment extends ProgressFragment implements OnBackPressListner {

    /**
     * Bound to the main looper, so loader callbacks can post UI work on it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The activity's loader manager, the one AbstractLoaderCallbacks destroys finished loaders
     * on. Set at the start of onActivityCreated, before the subclass code runs.
     */
    protected LoaderManager mLoaderManager;

    private String mTitleForRestore;
    private String mSubTitleForRestore;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mLoaderManager = getActivity().getSupportLoaderManager();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclass @Subscribe methods receive events only between onResume and onPause. A
        // hidden fragment stays resumed, so it keeps receiving them.
        MyApplication.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getEventBus().unregister(this);
    }

    public ActionBar getSupportActionBar() {
        return ((AbstractActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Both are always set, "" included, because AbstractActivity reads them back with toString.
     */
    public void setTitle(String title, String subtitle) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Called by AbstractActivity with the action-bar title and subtitle shown before this
     * fragment was pushed.
     */
    public void setTitleSubTitleForRestore(String title, String subtitle) {
        mTitleForRestore = title;
        mSubTitleForRestore = subtitle;
    }

    /**
     * Puts back the title and subtitle stored by setTitleSubTitleForRestore. AbstractActivity
     * keeps this listener after the fragment is popped, so nothing is done once it is detached.
     * Returns false: the back press itself is left to the activity.
     */
    @Override
    public boolean onBackPress() {
        if (isAdded()) {
            setTitle(mTitleForRestore, mSubTitleForRestore);
        }
        return false;
    }

    public void showSnackbar(String message) {
        ((AbstractActivity) getActivity()).showSnackbar(message);
    }

    /**
     * Shows the progress state with the message under the spinner.
     */
    public void showProgressWithMessage(String message) {
        TextView progressText = (TextView) getView().findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        setContentShown(false);
    }

    /**
     * Shows the host's location-off notice and stops the spinner, since no location will come.
     */
    public void showLocationOffWarning() {
        if (getActivity() instanceof AbstractActionBarActivity) {
            ((AbstractActionBarActivity) getActivity()).showNotice("Please turn on location under device settings");
        }
        setContentShown(true);
    }

    /**
     * Item positions map to `which`: 0 recent, 1 search, 2 nearby. Reordering the items array
     * means moving the cases too. This chooser has no saved-locations entry.
     */
    public void showSaveLocationsNowDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("Save locations from")
                .items(new CharSequence[]{"Recent locations", "Search Locations", "Nearby locations"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Intent intent = new Intent(getActivity(), LocationActivity.class);
                        switch (which) {
                            case 0:
                                List<PoolLocation> recentLocations = Utils.getRecentLocations();
                                if (recentLocations == null || recentLocations.size() == 0) {
                                    showSnackbar("No recent locations for you!");
                                    return;
                                }
                                intent.putExtra("screen_name", "recent_locations");
                                break;
                            case 1:
                                intent.putExtra("screen_name", "search_locations");
                                break;
                            case 2:
                                intent.putExtra("screen_name", "nearby_locations");
                                break;
                        }
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * The bus only accepts posts on the main thread; from another thread the post is handed to
     * mHandler.
     */
    public void postEvent(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MyApplication.getEventBus().post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getEventBus().post(event);
                }
            });
        }
    }

    /**
     * Pushes the location picker. A page inside a pager pushes it over its parent, which is the
     * fragment the activity added.
     */
    public void openGoogleAutoComplete(String launchMode, boolean addressNeeded) {
        LocationContainerFragment locationContainerFragment = new LocationContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("launch_mode", launchMode);
        bundle.putBoolean("address_needed", addressNeeded);
        locationContainerFragment.setArguments(bundle);
        Fragment currentFragment = getParentFragment() != null ? getParentFragment() : this;
        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(currentFragment, locationContainerFragment);
    }

    /**
     * Replaces a child container's content, tagged by the fragment's simple class name so it can
     * be found again with getChildFragmentManager().findFragmentByTag.
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    public Intent getShareDialogIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.inviteText));
        return Intent.createChooser(intent, "Invite friends");
    }

    public Intent getFaqsIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ridesharing.example/faqs.html"));
    }

    public Intent getSendMailIntent() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConstants.SUPPORT_EMAIL));
    }
}
