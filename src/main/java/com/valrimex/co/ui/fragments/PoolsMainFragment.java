/*
 * Shows the pools home screen. It has six entries, and each opens PoolsActivity with a screen_name
 * extra naming the list to show. Its create button opens CreatePoolActivity only while the stored
 * pool count is under AppConstants.MAX_POOL_COUNT. Each time the fragment becomes visible before a
 * fixed cutoff time, it shows a notice about the odd/even option, and onDetach hides that notice.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.CreatePoolActivity;
import com.valrimex.co.ui.activities.PoolsActivity;
import com.valrimex.co.utils.AppConstants;
import com.valrimex.co.utils.AppPreference;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PoolsMainFragment extends AbstractProgressFragment implements View.OnClickListener {
    private FloatingActionsMenu floatingActionsMenu;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_pools_main);
        setContentShown(true);
        View contentView = getContentView();
        // The six list entries share this fragment as their listener, and onClick tells them apart
        // by view id.
        contentView.findViewById(R.id.myPools).setOnClickListener(this);
        contentView.findViewById(R.id.nearbyPools).setOnClickListener(this);
        contentView.findViewById(R.id.nearbyStartPools).setOnClickListener(this);
        contentView.findViewById(R.id.nearbyEndPools).setOnClickListener(this);
        contentView.findViewById(R.id.poolsSuggestions).setOnClickListener(this);
        contentView.findViewById(R.id.searchPools).setOnClickListener(this);

        // The create button uses the same listener and is handled as its own case in onClick.
        contentView.findViewById(R.id.createPoolButton).setOnClickListener(this);
        floatingActionsMenu = (FloatingActionsMenu) getContentView().findViewById(R.id.floatingActionsMenu);
    }

    /**
     * Called when a pager changes this page's visibility; the notice appears only on becoming
     * visible and only while the cutoff check below returns true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isBefore1May2016()) {
            ((AbstractActionBarActivity) getActivity()).showNotice("For Delhi NCR users: ODD/EVEN option is available while creating/filtering pools !!");
        }
    }

    /**
     * Parses a fixed month/day/year string with SimpleDateFormat in the device's default time zone
     * and compares it with the current time. A parse failure is logged and treated as past the
     * cutoff, so the method returns false.
     */
    private boolean isBefore1May2016() {
        Date now = new Date();
        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date cutoff = null;
        try {
            cutoff = sdf.parse("05/01/2016");
            if (now.before(cutoff)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((AbstractActionBarActivity) getActivity()).hideNotice();
    }

    @Override
    public void onClick(View v) {
        // Starts as a PoolsActivity intent; each list entry only adds its screen_name, and the
        // create case replaces the whole intent.
        Intent intent = new Intent(getActivity(), PoolsActivity.class);
        switch (v.getId()) {
            case R.id.myPools:
                intent.putExtra("screen_name", "my_pools");
                break;
            case R.id.nearbyPools:
                intent.putExtra("screen_name", "nearby_pools");
                break;
            case R.id.nearbyStartPools:
                intent.putExtra("screen_name", "nearby_pools_start_here");
                break;
            case R.id.nearbyEndPools:
                intent.putExtra("screen_name", "nearby_pools_ends_here");
                break;
            case R.id.poolsSuggestions:
                intent.putExtra("screen_name", "suggested_pools");
                break;
            case R.id.searchPools:
                intent.putExtra("screen_name", "search_pools");
                break;
            case R.id.createPoolButton:
                floatingActionsMenu.collapse();
                // Uses the count saved by the my_pools loader; when it has reached the limit, the
                // method returns before startActivity, so nothing is launched.
                int nMyPools = AppPreference.getInstance().getMyPoolsCount();
                if (nMyPools < AppConstants.MAX_POOL_COUNT) {
                    intent = new Intent(getActivity(), CreatePoolActivity.class);
                } else {
                    showSnackbar("Only 5 pools allowed per user :)");
                    return;
                }
                    break;
        }
        // An id not listed above still reaches this call, with no screen_name extra.
        startActivity(intent);
    }
}
