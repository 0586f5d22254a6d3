package com.ralvarix.reward;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.tabSlider.ViewPagerAdapter;

/**
 * Proof of rewards: six titled tabs (Tambola and quiz winners, cheques, mobile recharges, gifts,
 * cricket contests), each a paged list from the reward server. Started with no extras.
 */
public class RewardsHomeActivity extends BaseActivity {

    /**
     * Tab titles in the order ViewPagerAdapter.getItem creates the tabs.
     */
    private static final CharSequence[] TITLES = {"Tambola Winners", "Quiz Winners", "Cheques",
            "Mobile Recharges", "Gifts", "Cricket Contests"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_home);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), TITLES, TITLES.length));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Rewards");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }
}
