package com.ralvarix.tombola;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import com.ralvarix.BaseActivity;
import com.ralvarix.R;

/**
 * Results of one closed game (int extra "TambolaId") in three tabs: participants, winners and
 * bogey claims.
 */
public class TambolaClosedGameResultsTabActivity extends BaseActivity {

    /**
     * The game whose results the three tab fragments load.
     */
    public static String tambolaId;
    private static final CharSequence[] TITLES = {"Participants", "Winners", "Bogey Claims"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the pager's fragments are created, here or when they are restored.
        tambolaId = String.valueOf(getIntent().getIntExtra("TambolaId", 1));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambola_closed_game_results_tab);
        ((PagerTabStrip) findViewById(R.id.pagerTabStrip)).setTabIndicatorColor(Color.WHITE);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new TambolaClosedGameTabAdapter(
                getSupportFragmentManager(), TITLES, TITLES.length, tambolaId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Tambola Game #" + tambolaId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0CA6DA")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }
}
