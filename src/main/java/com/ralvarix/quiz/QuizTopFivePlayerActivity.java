/*
 * Fetches today's top five quiz players once, when the activity is created, and lists them or
 * shows a no-content message. onCreate wires the views and the banner ad. If the network is up, it
 * calls getParticipantListData; otherwise it shows a toast and puts "No Internet Connection" in
 * the message view. The response handler builds a fresh winnerList from the numbered entries. It
 * then either binds a new QuizTopFivePlayerAdapter and hides the message, or hides the list and
 * shows the message. There is no paging and no request parameter.
 */
package com.ralvarix.quiz;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizTopFivePlayerActivity extends BaseActivity {

    private ListView listView;
    private List<Participant> winnerList;
    private QuizTopFivePlayerAdapter topPlayerAdapter;
    private LinearLayout adsLayout;
    private AdsHandler adsHandler;
    private TextView noContentText;
    /**
     * Tag under which the request is added to the shared request queue.
     */
    public static String GET_TOP_WINNERS = "top_winners";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_five_quiz);

        adsHandler = new AdsHandler(this);
        adsLayout = (LinearLayout)findViewById(R.id.adsLayout);
        listView = (ListView)findViewById(R.id.listViewGameSummary);
        // Message view shown in place of the list when there is nothing to display.
        noContentText = (TextView)findViewById(R.id.noContentLayout);

        adsHandler.displayBannerAds("quiz_top_5_players", adsLayout);



        if (Utils.isNetworkAvailable(this)) {
            getParticipantListData();
        } else {
            NotificationUtils.showNetworkStatusToast(this);
            // Only the text is set here; visibility stays as the layout defines it, since no
            // request is made.
            noContentText.setText("No Internet Connection");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Top 5 Players Today");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6A1C8C")));
    }

    private void getParticipantListData() {

        // A blocking progress dialog covers the single fetch and is dismissed by both the success
        // handler and the error handler.
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        String TAG_JSON_ARRAY="data";

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "http://www.quizapp.example/API/quiz.api.php?action=getQuizTodaysTopFiveList", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        JSONObject jsonObject = (JSONObject) response;

                        NotificationUtils.dismissProgressDialog();
                        try {
                            Utils.printValue("JSON", jsonObject.toString());
                            int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                            // 11 is the only status treated as success.
                            if (statusCode == 11) {

                                // A new list is built for every successful response, so results
                                // are replaced rather than appended.
                                winnerList = new ArrayList<Participant>();
                                JSONObject participantDataObject = jsonObject.getJSONObject(TAG_JSON_ARRAY);

                                // Every key of the data object except two is read as a player
                                // entry keyed "0", "1" and so on. Example: a data object with
                                // seven keys yields entries "0" to "4", which is five players.
                                for (int k = 0; k < (participantDataObject.length() - 2); k++) {

                                    JSONObject participantsData = participantDataObject.getJSONObject(k+"");
                                    String userName = participantsData.getString("USER_NAME");
                                    String userCity= participantsData.getString("USER_CITY");
                                    String userAge = participantsData.getString("USER_AGE");
                                    String userState = participantsData.getString("USER_STATE");
                                    String userImage = participantsData.getString("USER_IMAGE");
                                    // Earned points are kept as a string and shown unchanged by
                                    // the adapter. No rank is stored, because the adapter numbers
                                    // rows by position.
                                    String quizEarnedPoint = participantsData.getString("QUIZ_EARNED_POINTS");

                                    Participant participant = new Participant();
                                    participant.setUserName(userName);
                                    participant.setUserAge(userAge);
                                    participant.setUserCity(userCity);
                                    participant.setUserEarnedPoints(quizEarnedPoint);
                                    participant.setUserState(userState);
                                    participant.setUserImage(userImage);

                                    winnerList.add(participant);
                                }
                                Utils.printValue("List Size =",winnerList.size()+"");
                                // An empty result hides the list and shows the message view
                                // instead of binding an empty adapter.
                                if (winnerList.size() > 0) {
                                    topPlayerAdapter = new QuizTopFivePlayerAdapter(getApplicationContext(), winnerList);
                                    listView.setVisibility(View.VISIBLE);
                                    noContentText.setVisibility(View.GONE);
                                    listView.setAdapter(topPlayerAdapter);
                                } else {
                                    listView.setVisibility(View.GONE);
                                    noContentText.setVisibility(View.VISIBLE);
                                }

                            } else if (statusCode >= 0
                                    && statusCode < AllMessage.MESSAGE_TYPE.length
                                    && statusCode < AllMessage.MESSAGE_TEXT.length) {
                                // Non-success codes that fit inside both AllMessage arrays show
                                // the matching dialog; other codes show nothing and leave the
                                // views unchanged.
                                NotificationUtils.showNotificationDialog(
                                        getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode],
                                        AllMessage.MESSAGE_TEXT[statusCode]);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network failure or timeout, the dialog is closed and a timeout message is
                // shown; the list and the message view keep their current state.
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(
                        getSupportFragmentManager(), "Server Time Out",
                        "Your net connection is slow, please try again");

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // No parameters are supplied; the action in the URL alone selects the data.
                return null;
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each attempt times out after 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_TOP_WINNERS);
    }
}
