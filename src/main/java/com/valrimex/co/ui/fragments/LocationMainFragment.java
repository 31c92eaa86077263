/*
 * Menu screen that sends the user to one of four location lists, all shown by LocationActivity and
 * told apart only by a "screen_name" intent extra, while a fifth control opens the save-locations
 * chooser. onActivityCreated registers the fragment itself as the click listener for all five
 * views, so onClick dispatches by view id.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.ui.activities.LocationActivity;
import com.valrimex.co.utils.Utils;

import java.util.List;

public class LocationMainFragment extends AbstractProgressFragment implements View.OnClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_location_main);
        setContentShown(true);
        View view = getContentView();
        view.findViewById(R.id.savedLocations).setOnClickListener(this);
        view.findViewById(R.id.nearbyLocations).setOnClickListener(this);
        view.findViewById(R.id.searchLocations).setOnClickListener(this);
        view.findViewById(R.id.recentLocations).setOnClickListener(this);
        view.findViewById(R.id.savedLocations_button).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch so each list case only adds its extra; the cases
        // that return early just drop it.
        Intent intent=new Intent(getActivity(), LocationActivity.class);
        switch (v.getId()) {
            case R.id.recentLocations:
                List<PoolLocation> recentLocations = Utils.getRecentLocations();
                // Null and an empty list are handled the same way: a snackbar is shown and no
                // activity starts, so the recent screen never opens empty.
                if(recentLocations==null || recentLocations.size()==0){
                    showSnackbar("No recent locations for you!");
                    return;
                }
                intent.putExtra("screen_name","recent_locations");
                break;
            case R.id.savedLocations:
                intent.putExtra("screen_name","saved_locations");
                break;
            case R.id.nearbyLocations:
                intent.putExtra("screen_name", "nearby_locations");
                break;
            case R.id.searchLocations:
                intent.putExtra("screen_name","search_locations");
                break;
            case R.id.savedLocations_button:
                showSaveLocationsDialog();
                return;
        }

        // Reached only by the four list cases, after one of them has set screen_name.
        startActivity(intent);
    }

    /** The same chooser the lists offer when nothing is saved yet. */
    public void showSaveLocationsDialog() {
        showSaveLocationsNowDialog();
    }
}
