/*
 * Launch screen that loads ad data and then hands off to the login screen. onCreate requests an
 * interstitial and clears every per-screen ad flag. It then either fetches the ad list from the
 * server or, offline, waits three seconds. Both routes end in startActivity, which marks the
 * launch as coming from the splash, opens LoginActivity and finishes this activity. Fetched ads
 * are stored in the local database through DataBaseFunctions before the hand-off.
 */
package com.ralvarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.user.LoginActivity;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private Activity activity;

    /**
     * Passed with the request to AppController.addToRequestQueue. It is public and static, so it
     * can be read without an instance.
     */
    public static String GET_HEADERS = "header";
    private AdsHandler adsHandler;

    private DataBaseFunctions dataBaseFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = this;
        dataBaseFunctions = new DataBaseFunctions(activity);

        adsHandler = new AdsHandler(activity);
        // The interstitial is requested before the network check, so the request is made offline
        // too.
        adsHandler.requestNewInterstitial();

        // Flags are reset on each splash creation, before any screen can read them in this launch.
        resetActivityAds();

        if (Utils.isNetworkAvailable(activity)) {

            // Get All Ads
            getAllAds();

        } else {
            Handler handler = new Handler();
            // The 3000 ms delay gives the offline path a fixed pause before moving on, because
            // there is no request to wait for.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity();
                }
            }, 3000);
        }
    }

    private void startActivity() {
        // Saved before LoginActivity starts, so the flag is already true when that screen runs.
        SharedPreferencesUtil.savePreferences(activity, "isFromSplash", true);
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);

        // CLEAR_TOP removes activities above an existing LoginActivity in the task. The EXIT extra
        // travels with the intent for the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void resetActivityAds(){
        // Fifteen placement flags are written here, each set to false.
        SharedPreferencesUtil.savePreferences(activity, "isHomeAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isTambolaAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isTambolaJoinNowAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isTambolaLastGameWinnersAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isTambolaClosedGameAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isTambolaClosedGameWinnersAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isTambolaTop5AdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isQuizHomeAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isQuizJoinNowAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isQuizLastGameWinnersAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isQuizClosedGameAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isQuizClosedGameWinnersAdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity, "isQuizTop5AdsDisplay", false);
        SharedPreferencesUtil.savePreferences(activity,"isEarningAdsDisplay",false);
        SharedPreferencesUtil.savePreferences(activity,"isDetailAdsDisplay",false);
    }

    // Get All Ads
    private void getAllAds() {
        String ads_url = "https://www.rewardsapp.example/API/request.php?action=getAllAds";

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET, ads_url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismisses any progress dialog held by NotificationUtils, although this activity
                // opens none in the code here.
                NotificationUtils.dismissProgressDialog();
                if (response != null) {
                    try {
                        Utils.printValue("JSON", response.toString());
                        // StatusCode arrives as a string and is parsed to an int. 11 is the only
                        // value that stores ads.
                        int statusCode = Integer.parseInt(response.getString("StatusCode"));

                        if (statusCode == 11) {

                            // Insert ads data in to local database
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {

                                dataBaseFunctions.insertAdsData(jsonArray);
                            }
                        }

                        // Reached for any parsed status code, so a non-11 response still leaves
                        // the splash, just without storing ads.
                        startActivity();

                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        startActivity();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors skip storage and go straight to login.
                startActivity();
            }
        }) {

            /**
             * No request parameters
             */
            @Override
            public Map<String, String> getParams() {

                // Returning null means the GET sends no body parameters, because the action is
                // already in the URL's query string.
                return null;

            }
        };
        // Each attempt gets a 30,000 ms socket timeout, with Volley's default retry count and
        // backoff multiplier. Together these bound how long the splash waits before the error
        // listener runs.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_HEADERS);
    }

}
