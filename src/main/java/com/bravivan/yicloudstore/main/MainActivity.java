package com.bravivan.yicloudstore.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseActivity;
import com.bravivan.yicloudstore.distributor.DistributorFragment;
import com.bravivan.yicloudstore.user.AppUser;

/**
 * The home screen: the distributor home for agents, the store home otherwise. The home fragment
 * closes this activity itself on the logout broadcast.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = AppUser.getRole() ? new DistributorFragment() : new MainFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, fragment)
                    .commit();
        }
    }
}
