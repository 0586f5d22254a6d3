/*
 * onCreate requests an interstitial, fills the banner slot and wires the three buttons to onClick.
 * onResume restyles the action bar each time the screen is shown. How to play opens directly,
 * while the other two buttons first need a network and then go through
 * AdsHandler.displayInterstitialAd, each with its own alias and display flag.
 */
package com.ralvarix.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

/**
 * The quiz area's home, with the quiz home banner. It links to how to play, and through their
 * interstitial ads to the closed quiz results and today's top 5 players.
 */
public class QuizHomeActivity extends BaseActivity implements View.OnClickListener {

    private AdsHandler adsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_home);

        adsHandler = new AdsHandler(this);
        // The interstitial is requested once, here, ahead of any tap that calls
        // displayInterstitialAd.
        adsHandler.requestNewInterstitial();
        adsHandler.displayBannerAds(AdsHandler.QUIZ_HOME_ALIAS, (LinearLayout) findViewById(R.id.adsLayout));

        findViewById(R.id.howToPlayButton).setOnClickListener(this);
        findViewById(R.id.closedQuizResultsButton).setOnClickListener(this);
        findViewById(R.id.topFivePlayersButton).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, not only on creation.
        getSupportActionBar().setTitle("Quiz");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6A1C8C")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }

    @Override
    public void onClick(View v) {
        // How to play is checked before the network test, so it opens even offline.
        if (v.getId() == R.id.howToPlayButton) {
            startActivity(new Intent(this, QuizHowToPlayActivity.class));
        } else if (!Utils.isNetworkAvailable(this)) {
            // Offline, AdsHandler would open nothing.
            NotificationUtils.showNetworkStatusToast(this);
        } else if (v.getId() == R.id.closedQuizResultsButton) {
            // No extras bundle is passed, unlike the Tambola last-winners link.
            adsHandler.displayInterstitialAd(AdsHandler.QUIZ_CLOSED_GAME_ALIAS,
                    AdsHandler.IS_QUIZ_CLOSED_GAME_ADS_DISPLAY, true, null);
        } else if (v.getId() == R.id.topFivePlayersButton) {
            adsHandler.displayInterstitialAd(AdsHandler.QUIZ_TOP5_ALIAS,
                    AdsHandler.IS_QUIZ_TOP5_ADS_DISPLAY, true, null);
        }
    }
}
