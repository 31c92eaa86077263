/*
 * Hosts CreatePoolFragment for creating a pool, or for editing one when a Pool arrives as the
 * "pool" extra. While no fragment sits on the back stack, both the Up button and the hardware Back
 * key are turned into a BackPressOnPoolCreateUpdatePage event on the app bus. Whatever subscribes
 * to that event decides whether to leave the screen; the activity itself does not finish.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.valrimex.co.MyApplication;
import com.valrimex.co.models.Pool;
import com.valrimex.co.otto.BackPressOnPoolCreateUpdatePage;
import com.valrimex.co.ui.fragments.CreatePoolFragment;

public class CreatePoolActivity extends AbstractActionBarActivity {

    private CreatePoolFragment createPoolFragment;
    private Pool mPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This extra may be absent; null means create mode and no launch_mode is set.
        mPool = (Pool) getIntent().getSerializableExtra("pool");

        createPoolFragment = new CreatePoolFragment();

        Bundle bundle = new Bundle();

        if (mPool != null) {
            bundle.putSerializable("pool", mPool);
            bundle.putString("launch_mode", "edit_pool");
        }

        // The fragment is always created and given its arguments, but it is added only on the
        // first creation; on recreation this instance is dropped and the restored one stays.
        createPoolFragment.setArguments(bundle);
        if (savedInstanceState == null) {
            addFirstFragment(createPoolFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // With a count of 0, Up posts the event and is consumed; with a count of 1 or
                // more, default handling applies.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    MyApplication.getEventBus().post(new BackPressOnPoolCreateUpdatePage());
                    ret = true;
                } else {
                    ret = super.onOptionsItemSelected(item);
                }
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Returning true consumes the Back key, so onBackPressed and the AbstractActivity listener
        // do not run for it; when fragments are on the back stack the key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (getSupportFragmentManager().getBackStackEntryCount() == 0)) {
            MyApplication.getEventBus().post(new BackPressOnPoolCreateUpdatePage());
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
