/*
 * Chooses and shows ads for the app's screens. Each ad is looked up by page alias and slot type
 * through DataBaseFunctions, then drawn either as an AdMob view or as custom content from a URL.
 * An interstitial is shown only while its SharedPreferences flag is unset: displayInterstitialAd
 * checks the flag and hands off to the AdMob path or to CustomInterstitialAdsActivity, and each
 * path sets the flag when the ad is shown or closed. When a caller asks for an activity launch,
 * loadActivityAfterInterstitial maps the flag key to the next screen, so the key also picks the
 * navigation target. Banners replace the contents of a layout the caller supplies.
 */
package com.ralvarix.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvarix.Home.HomeActivity;
import com.ralvarix.earning.EarningHomeActivity;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.quiz.QuizClosedResultsActivity;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.quiz.QuizTopFivePlayerActivity;
import com.ralvarix.quiz.QuizWinnersActivity;
import com.ralvarix.tombola.ClosedGameActivity;
import com.ralvarix.tombola.TambolaClosedGameResultsTabActivity;
import com.ralvarix.tombola.TambolaHomeActivity;
import com.ralvarix.tombola.TambolaTop5WinnersActivity;
import com.ralvarix.tombola.TambolaUserTicketActivity;
import com.ralvarix.tombola.TambolaWinnersActivity;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

public class AdsHandler {

    private Activity activity;
    /**
     * Slot type passed to getAdFromPageAlias for banner rows; the AdMob view itself is always
     * sized with AdSize.BANNER, whatever this says.
     */
    public static String BANNER_AD = "300X50";
    /**
     * Slot type for interstitial rows, also used at construction to fetch the interstitial unit
     * id.
     */
    public static String INTERSTITIAL_AD = "interstitial";
    public static final String TAMBOLA_HOME_ALIAS = "tambola_homepage";
    public static final String TAMBOLA_JOIN_NOW_ALIAS = "tambola_home_waiting";
    public static final String TAMBOLA_LAST_GAME_WINNERS_ALIAS = "tambola_last_game_winners";
    public static final String TAMBOLA_CLOSED_GAME_ALIAS = "tambola_closed_game_results";
    /**
     * Holds the same value as TAMBOLA_LAST_GAME_WINNERS_ALIAS, so both screens pass an identical
     * alias to the lookup.
     */
    public static final String TAMBOLA_CLOSED_GAME_WINNER_LIST_ALIAS = "tambola_last_game_winners";
    public static final String TAMBOLA_TOP5_ALIAS = "tambola_top_5_winners";
    public static final String QUIZ_HOME_ALIAS = "quiz_homepage";
    public static final String QUIZ_JOIN_NOW_ALIAS = "quiz_home_waiting";
    public static final String QUIZ_LAST_GAME_WINNERS_ALIAS = "last_quiz_results";
    public static final String QUIZ_CLOSED_GAME_ALIAS = "closed_quiz_results";
    /**
     * Likewise identical to QUIZ_LAST_GAME_WINNERS_ALIAS.
     */
    public static final String QUIZ_CLOSED_GAME_WINNER_LIST_ALIAS = "last_quiz_results";
    public static final String QUIZ_TOP5_ALIAS = "quiz_top_5_players";
    public static final String HOME_SCREEN_ALIAS = "home";
    public static final String EARNING_ALIAS = "earnings";
    public static final String DETAIL_POPUP_ALIAS = "rewards_detail_pop_up";

    //SharedPreferences keys that keep an interstitial ad from being shown again
    public static final String IS_TAMBOLA_HOME_ADS_DISPLAY = "isTambolaAdsDisplay";
    /**
     * Besides gating, each key selects the destination screen in loadActivityAfterInterstitial;
     * the join-now keys lead to the same home screens as the home keys.
     */
    public static final String IS_TAMBOLA_JOIN_NOW_ADS_DISPLAY = "isTambolaJoinNowAdsDisplay";
    public static final String IS_TAMBOLA_LAST_GAME_WINNERS_ADS_DISPLAY = "isTambolaLastGameWinnersAdsDisplay";
    public static final String IS_TAMBOLA_TOP5_ADS_DISPLAY = "isTambolaTop5AdsDisplay";
    public static final String IS_TAMBOLA_CLOSED_GAME_ADS_DISPLAY = "isTambolaClosedGameAdsDisplay";
    public static final String IS_TAMBOLA_CLOSED_GAME_WINNER_LIST_ADS_DISPLAY = "isTambolaClosedGameWinnersAdsDisplay";
    public static final String IS_QUIZ_JOIN_NOW_ADS_DISPLAY = "isQuizJoinNowAdsDisplay";
    public static final String IS_QUIZ_LAST_GAME_WINNERS_ADS_DISPLAY = "isQuizLastGameWinnersAdsDisplay";
    public static final String IS_QUIZ_HOME_ADS_DISPLAY = "isQuizHomeAdsDisplay";
    public static final String IS_QUIZ_TOP5_ADS_DISPLAY = "isQuizTop5AdsDisplay";
    public static final String IS_HOME_SCREEN_ADS_DISPLAY = "isHomeAdsDisplay";
    public static final String IS_EARNING_ADS_DISPLAY = "isEarningAdsDisplay";
    public static final String IS_DETAIL_POPUP_DISPLAY = "isDetailAdsDisplay";
    public static final String IS_QUIZ_CLOSED_GAME_ADS_DISPLAY = "isQuizClosedGameAdsDisplay";
    public static final String IS_QUIZ_CLOSED_GAME_WINNER_LIST_ADS_DISPLAY = "isQuizClosedGameWinnersAdsDisplay";
    /**
     * One interstitial shared by all pages; its listener is replaced on every
     * displayInterstitialAdMob call, so the close callback uses the key and bundle of the most
     * recent call.
     */
    private InterstitialAd mInterstitialAd;
    private DataBaseFunctions dataBaseFunctions;
    /**
     * Banner unit used when no banner row exists for a page alias.
     */
    private String adMobKey="YOUR_ADMOB_BANNER_AD_UNIT_ID";

    /**
     * Reads the interstitial unit id from the local database once and falls back to the built-in
     * id when none is stored. No ad is loaded here, so requestNewInterstitial must run before an
     * AdMob interstitial can show.
     */
    public AdsHandler(Activity activity){
        this.activity=activity;
        mInterstitialAd = new InterstitialAd(activity);
        dataBaseFunctions=new DataBaseFunctions(activity);
        String id=dataBaseFunctions.getInterstitialAdUnitId(INTERSTITIAL_AD);
        if(id!=null){
            mInterstitialAd.setAdUnitId(id);
        }else{
            mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        }
    }

    /**
     * Starts an asynchronous load of the shared interstitial, with one device marked as a test
     * device. In this class it is the only place loadAd is called, and it runs again after each
     * close so a fresh ad is ready for the next show.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_DEVICE_HASH")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Does nothing offline, not even the activity launch. With a row for the alias and the flag
     * unset, bannerType "custom" goes to the custom activity and anything else goes to AdMob. If
     * the flag is already set, or no row exists, the destination opens at once when
     * isActivityLaunch is true. Example: QUIZ_HOME_ALIAS with IS_QUIZ_HOME_ADS_DISPLAY already
     * true and a launch requested opens QuizHomeActivity with no ad, whether or not a row exists.
     */
    public void displayInterstitialAd(String pageAlias,String sharedPreferenceKey,boolean isActivityLaunch,Bundle bundle) {
        if(Utils.isNetworkAvailable(activity)) {

            AdData adData = dataBaseFunctions.getAdFromPageAlias(pageAlias, INTERSTITIAL_AD);
            if (adData != null) {
                if (!SharedPreferencesUtil.getPreferences(activity, sharedPreferenceKey, false)) {

                    if (adData.getBannerType().equalsIgnoreCase("custom")) {
                        displayCustomInterstitialAd(sharedPreferenceKey, adData.getRenderUrl(), isActivityLaunch,bundle);
                    } else {
                        displayInterstitialAdMob(sharedPreferenceKey, isActivityLaunch,bundle);
                    }
                }else if(isActivityLaunch){
                    loadActivityAfterInterstitial(activity,sharedPreferenceKey,bundle);
                }
            } else {
                if(isActivityLaunch){
                    loadActivityAfterInterstitial(activity,sharedPreferenceKey,bundle);
                }
            }
        }
    }
    /**
     * Shows the AdMob ad only if it has finished loading and the flag is still unset, and sets the
     * flag right after so later calls skip it. Otherwise the destination opens immediately. The
     * listener attached afterwards opens the destination when the ad closes and starts loading the
     * next ad.
     */
    public void displayInterstitialAdMob(String sharedPreferenceKey,boolean isActivityLaunch,Bundle bundle){
        if (mInterstitialAd.isLoaded() && !SharedPreferencesUtil.getPreferences(activity, sharedPreferenceKey, false)) {
            mInterstitialAd.show();
            SharedPreferencesUtil.savePreferences(activity, sharedPreferenceKey, true);
        } else {
            if(isActivityLaunch){
                loadActivityAfterInterstitial(activity,sharedPreferenceKey,bundle);
            }
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(isActivityLaunch) {
                    loadActivityAfterInterstitial(activity, sharedPreferenceKey, bundle);
                }
                requestNewInterstitial();
            }
        });
    }
    /**
     * Starts the full-screen custom ad when a URL is given and the flag is unset. The flag is set
     * by that activity when the user closes it or backs out, not here. With a null URL or a set
     * flag nothing happens, and no destination is launched either.
     */
    public void displayCustomInterstitialAd(String sharedPreferenceKey, String adUrl,boolean isActivityLaunch,Bundle bundle) {
        if(adUrl!=null){
            if(!SharedPreferencesUtil.getPreferences(activity,sharedPreferenceKey,false)) {
                Intent intent = new Intent(activity, CustomInterstitialAdsActivity.class);
                intent.putExtra("URL", adUrl);
                intent.putExtra("SharedPreferenceKey",sharedPreferenceKey);
                intent.putExtra("isActivityLaunch",isActivityLaunch);
                // Merged after the three extras, so any bundle key with the same name replaces
                // them.
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Fills adsLayout when online. A "custom" row is drawn in a WebView from renderUrl, any other
     * row uses its own AdMob key, and with no row the default unit in adMobKey is used.
     */
    public void displayBannerAds(String pageAlias,LinearLayout adsLayout){
        if(Utils.isNetworkAvailable(activity)) {
            AdData adData = dataBaseFunctions.getAdFromPageAlias(pageAlias, BANNER_AD);
            if (adData != null) {
                if (adData.getBannerType().equalsIgnoreCase("custom")) {
                    loadCustomAdBanner(activity,adData.getRenderUrl(),adsLayout);
                } else {
                    loadAdMobBanner(activity,adData.getAdmobKey(),adsLayout);
                }
            } else {
                loadAdMobBanner(activity,adMobKey,adsLayout);
            }
        }
    }

    public void loadAdMobBanner(Activity activity,String adMobKey,LinearLayout adsLayout){
        // Clearing first makes repeated calls replace the earlier banner instead of stacking
        // views.
        adsLayout.removeAllViews();
        AdView mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adMobKey);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adsLayout.addView(mAdView);
    }

    /**
     * Renders the custom banner as a web page with JavaScript and zoom controls enabled.
     */
    public void loadCustomAdBanner(Activity activity, String url,LinearLayout adsLayout){
        adsLayout.removeAllViews();
        WebView webView =new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(url);
        adsLayout.addView(webView);
    }

    /**
     * Maps an interstitial flag key to the screen that follows the ad and starts it. Only the two
     * last-game-winners keys and the Tambola closed-game winner-list key copy bundle's extras into
     * the intent; the other screens start with no extras.
     */
    public void loadActivityAfterInterstitial(Activity activity,String key,Bundle bundle){
        Intent intent=null;
        if(key.equals(IS_HOME_SCREEN_ADS_DISPLAY)) {
            intent = new Intent(activity, HomeActivity.class);
        }else if (key.equals(IS_TAMBOLA_HOME_ADS_DISPLAY)) {
            intent = new Intent(activity, TambolaHomeActivity.class);
        }else if(key.equals(IS_TAMBOLA_JOIN_NOW_ADS_DISPLAY)){
            intent = new Intent(activity, TambolaHomeActivity.class);
        }else if(key.equals(IS_TAMBOLA_LAST_GAME_WINNERS_ADS_DISPLAY)){
            intent = new Intent(activity, TambolaWinnersActivity.class);
            intent.putExtras(bundle);
        }else if(key.equals(IS_TAMBOLA_CLOSED_GAME_ADS_DISPLAY)){
            intent = new Intent(activity, ClosedGameActivity.class);
        }else if(key.equals(IS_TAMBOLA_CLOSED_GAME_WINNER_LIST_ADS_DISPLAY)){
            intent = new Intent(activity, TambolaClosedGameResultsTabActivity.class);
            intent.putExtras(bundle);
        }else if(key.equals(IS_TAMBOLA_TOP5_ADS_DISPLAY)){
            intent = new Intent(activity, TambolaTop5WinnersActivity.class);
        }else if(key.equals(IS_QUIZ_HOME_ADS_DISPLAY)){
            intent = new Intent(activity, QuizHomeActivity.class);
        }else if(key.equals(IS_QUIZ_JOIN_NOW_ADS_DISPLAY)){
            intent = new Intent(activity, QuizHomeActivity.class);
        }else if(key.equals(IS_QUIZ_LAST_GAME_WINNERS_ADS_DISPLAY)){
            intent = new Intent(activity, QuizWinnersActivity.class);
            intent.putExtras(bundle);
         }else if(key.equals(IS_QUIZ_CLOSED_GAME_ADS_DISPLAY)){
            intent = new Intent(activity, QuizClosedResultsActivity.class);
        }else if(key.equals(IS_QUIZ_TOP5_ADS_DISPLAY)){
            intent = new Intent(activity, QuizTopFivePlayerActivity.class);
        }else if (key.equals(IS_EARNING_ADS_DISPLAY)) {
            intent = new Intent(activity, EarningHomeActivity.class);
        }else if (key.equals(IS_DETAIL_POPUP_DISPLAY)) {
            intent = new Intent(activity, TambolaUserTicketActivity.class);
        }
        activity.startActivity(intent);

    }

}
