/*
 * Lists today's top five Tambola players under a banner ad. onCreate shows the ad and, only when a
 * network is available, opens a progress dialog and sends one GET through the app's shared Volley
 * queue. Both callbacks close that progress dialog. On success, each player entry becomes a map of
 * five string fields, is appended to oslist, and a TambolaTop5WinnerAdapter is bound over that
 * list. Other status codes and request errors show a notification dialog instead. onResume sets
 * the action bar title, up arrow, colour and back icon each time the screen comes forward.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TambolaTop5WinnersActivity extends BaseActivity {

    private Activity activity;
    private AdsHandler adsHandler;
    private LinearLayout adsLayout;

    /**
     * Tag under which this screen's request is added to the shared request queue.
     */
    public static String TAMBOLA_TOP_5_WINNER = "sign_in";
    /**
     * Only the response handler fills this list and nothing clears it, so each successful response
     * appends more rows.
     */
    private ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    private ListView listViewGameSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambola_top_5_winner);

        activity = this;
        adsHandler = new AdsHandler(this);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        listViewGameSummary = (ListView) findViewById(R.id.listViewGameSummary);

        adsHandler.displayBannerAds("tambola_top_5_winners", adsLayout);

        if (Utils.isNetworkAvailable(this)) {
            getTopFiveList();
        } else {
            // When offline no request is made; only a toast appears and the list stays empty.
            NotificationUtils.showNetworkStatusToast(this);
        }
    }

    private void getTopFiveList() {

        NotificationUtils.showProgressDialog(activity, "", "Loading");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "http://www.tambola-api.example/API/tambola.api.php?action=getTambolaTodaysTopFiveList", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        NotificationUtils.dismissProgressDialog();

                        Utils.printValue("JSON", jsonObject.toString());

                        try {
                            // StatusCode arrives as a string, so a non-numeric value throws into
                            // the catch below and nothing is shown.
                            int stausCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                            // Status 11 is the only code that fills the list.
                            if (stausCode == 11) {

                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                Utils.printValue("dataObject->", dataObject + "");
                                Utils.printValue("dataObject.length()->", dataObject.length() + "");

                                // Players are keyed "0", "1", … inside the data object, and the
                                // loop stops two short of its entry count. For example, data with
                                // 7 entries reads keys "0" to "4", which is five players. A
                                // missing key or field throws, so no adapter is set at all.
                                for (int i = 0; i < dataObject.length() - 2; i++) {

                                    JSONObject userObject = dataObject.getJSONObject(String.valueOf(i));
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("USER_NAME", userObject.getString("USER_NAME"));
                                    map.put("USER_CITY", userObject.getString("USER_CITY"));
                                    map.put("USER_STATE", userObject.getString("USER_STATE"));
                                    map.put("TAMBOLA_EARNED_POINTS", userObject.getString("TAMBOLA_EARNED_POINTS"));
                                    map.put("USER_IMAGE", userObject.getString("USER_IMAGE"));
                                    oslist.add(map);

                                }

                                // The adapter is built once, after every row has been parsed.
                                TambolaTop5WinnerAdapter adapter = new TambolaTop5WinnerAdapter(activity, oslist);
                                listViewGameSummary.setAdapter(adapter);


                            } else {

                                // Any other status code is used directly as an index into the
                                // message type and text arrays.
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[stausCode], AllMessage.MESSAGE_TEXT[stausCode]);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley error gets the slow-connection message, not only timeouts.
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Server Time Out",
                        "Your Network Connection is slow, Please try again");

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                return null;
            }
        };

        // The first attempt waits 30 seconds, with one retry. With backoff multiplier 1 the
        // timeout grows by 100 percent, so the retry waits up to 60 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));

        AppController.getInstance().addToRequestQueue(jsonObjReq, TAMBOLA_TOP_5_WINNER);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();


        //ACTION BAR
        getSupportActionBar().setTitle("Top 5 Players Today");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0CA6DA")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
