/*
 * Prepares a Pool received as the "pool" extra before PoolDetailsContainerFragment is shown, and
 * exposes it through getPool. It flags the pickup points that match the pool's source and
 * destination ids. It then counts members by gender, flags the member whose id matches the stored
 * user id, and attaches the member whose id matches pool_owner_id as the pool's owner.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.models.Pool;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.ui.fragments.PoolDetailsContainerFragment;
import com.valrimex.co.utils.AppPreference;

import java.util.ArrayList;

public class PoolDetailActivity extends AbstractActionBarActivity {

    private Pool mPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be non-null: the loops below dereference it without a check.
        mPool = (Pool) getIntent().getSerializableExtra("pool");

        ArrayList<PoolLocation> poolLocations = new ArrayList<>();

        for (PoolLocation poolLocation : mPool.getPickup_points()) {
            // A point whose id matches both source_id and destination_id gets both flags.
            if (poolLocation.get_id().equals(mPool.getSource_id())) {
                poolLocation.setSource(true);
            }
            if (poolLocation.get_id().equals(mPool.getDestination_id())) {
                poolLocation.setDestination(true);
            }
            poolLocations.add(poolLocation);
        }

        mPool.setPickup_points(poolLocations);

        String userId = AppPreference.getInstance().getUserId();
        int maleCount = 0, femaleCount = 0;
        ArrayList<Pooler> poolers = new ArrayList<>();
        for (Pooler pooler : mPool.getMember_poolers()) {
            poolers.add(pooler);

            // Only the exact strings "male" and "female" are counted, so a null gender throws and
            // any other value goes into neither count. For example, male, female, male gives
            // maleCount 2 and femaleCount 1.
            if (pooler.getGender().equals("male")) {
                maleCount++;
            }
            if (pooler.getGender().equals("female")) {
                femaleCount++;
            }

            // Requires a stored user id; if the id is null, this call throws.
            if (userId.equals(pooler.get_id())) {
                pooler.setOwner(true);
            }

            // If no member matches pool_owner_id, no owner is set here.
            if (mPool.getPool_owner_id().equals(pooler.get_id())) {
                mPool.setOwner(pooler);
            }

        }

        mPool.setMember_poolers(poolers);

        mPool.setMaleCount(maleCount);
        mPool.setFemaleCount(femaleCount);

        if (savedInstanceState == null) {
            addFirstFragment(new PoolDetailsContainerFragment());
        }
    }

    public Pool getPool() {
        return mPool;
    }

    public void setmPool(Pool mPool) {
        this.mPool = mPool;
    }
}
