/*
 * Hosts the pool detail screen as swipeable tabs, backed by a ViewPager and a MaterialTabHost that
 * are kept in step with each other. The pool comes from PoolDetailActivity. Whether the user owns
 * it or is listed among its members decides whether a third members tab is added, and ownership
 * alone decides whether an Edit action appears in the menu. Choosing Edit opens CreatePoolActivity
 * with the pool and closes this screen.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.ui.activities.CreatePoolActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.fragments.adapters.PoolDetailsContainerFragmentStatePagerAdapter;
import com.valrimex.co.utils.AppPreference;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class PoolDetailsContainerFragment extends AbstractProgressFragment implements MaterialTabListener {

    private ViewPager mainViewPager;
    private MaterialTabHost materialTabHost;
    private Pool mPool;
    private boolean mIsOwner;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_pools_container);
        setContentShown(true);
        setHasOptionsMenu(true);
        setTitle("Pool Details", "");
        mPool = ((PoolDetailActivity) getActivity()).getPool();
        // Ownership is decided once here. onCreateOptionsMenu reads mIsOwner later to decide whether
        // Edit appears.
        if (mPool.getPool_owner_id().equals(AppPreference.getInstance().getUserId())) {
            mIsOwner = true;
        } else {
            mIsOwner = false;
        }
        View v = getContentView();
        mainViewPager = (ViewPager) v.findViewById(R.id.mainViewPager);
        PoolDetailsContainerFragmentStatePagerAdapter adapter = new PoolDetailsContainerFragmentStatePagerAdapter(getChildFragmentManager());
        // Owners and members get three pages, detail, pickup points and members; anyone else gets
        // only the first two.
        if (mIsOwner || isMember(mPool)) {
            PoolersListFragment membersFragment = new PoolersListFragment();
            Bundle b = new Bundle();
            b.putString("launch_mode", "display_pool_members");
            membersFragment.setArguments(b);
            adapter.setData(new Fragment[]{new PoolDetailFragment(), new PoolPickupPointsFragment(), membersFragment});

        } else {
            adapter.setData(new Fragment[]{new PoolDetailFragment(), new PoolPickupPointsFragment()});
        }
        mainViewPager.setAdapter(adapter);
        materialTabHost = (MaterialTabHost) v.findViewById(R.id.tabs);
        // One tab per adapter page, titled by the adapter, so tab index and page index always
        // match.
        for (int i = 0; i < adapter.getCount(); i++) {
            materialTabHost.addTab(
                    materialTabHost.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(this)
            );
        }

        // Swiping the pager selects the matching tab; onTabSelected covers the other direction.
        mainViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                materialTabHost.setSelectedNavigationItem(position);
            }
        });
    }

    /**
     * Same member test as in PoolDetailFragment: linear scan by id, false for an empty list.
     */
    private boolean isMember(Pool pool) {
        final String userID = AppPreference.getInstance().getUserId();
        for (Pooler pooler : pool.getMember_poolers()) {
            if (pooler.get_id().equals(userID))
                return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mIsOwner) {
            menu.add("Edit").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The item is matched by its title text, so it must stay identical to the string added in
        // onCreateOptionsMenu.
        if (item != null && item.getTitle() != null && item.getTitle().toString().equals("Edit")) {
            Intent i = new Intent(getActivity(), CreatePoolActivity.class);
            i.putExtra("pool", mPool);
            startActivity(i);
            // Finishing removes this screen, so it is not left on the stack under the editor with
            // old data.
            getActivity().finish();
        }
        // Returns false for every item, including Edit after it has been handled.
        return false;
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
// when the tab is clicked the pager swipe content to the tab position
        mainViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }
}
