/*
 * Shows a static how-to-play layout and styles the support action bar with a title, a back arrow
 * and a fixed background color.
 */
package com.ralvarix.tombola;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.ralvarix.BaseActivity;
import com.ralvarix.R;

public class TambolaHowToPlayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambola_how_to_play);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is set up in onResume rather than onCreate, so it is applied again each time the
        // screen comes back to the foreground.
        getSupportActionBar().setTitle("How to Play");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0CA6DA")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }

}
