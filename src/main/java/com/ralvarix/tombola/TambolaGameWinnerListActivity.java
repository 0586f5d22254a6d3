/*
 * Shows the summary and winners of the last claimed tambola game. onCreate binds the views and,
 * when online, calls getLastClaimDetail, whose GET response fills the game number, date, start
 * time, player and ticket counts and the first winner's name. getWinnersList runs only from that
 * success path, so the two requests always go in that order. Its response fills winnerList; if it
 * holds entries, setTexts applies the summary and the list adapter is set, otherwise the main
 * layout is hidden and a no-record text shown. Home and back both open TambolaHomeActivity.
 */
package com.ralvarix.tombola;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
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
import com.ralvarix.quiz.Participant;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TambolaGameWinnerListActivity extends BaseActivity {

    private TextView participantNameText;
    private TextView tambolaGameNumberText;
    private TextView dateText;
    private TextView startTimeText;
    private TextView playersNumberText;
    private TextView noRecordText;
    private TextView ticketNumbersText;
    private ListView listViewGameSummary;
    /**
     * Summary values stay null until getLastClaimDetail succeeds; setTexts skips any that are
     * null.
     */
    private String tambolaGameNumber;
    private String date;
    private String startTime;
    private String participantName;
    private String playersNumber;
    private LinearLayout mainLayout;
    private String ticketNumbers;
    /**
     * Game id from the launching intent, 1 when the extra is missing; sent with the winners
     * request and passed to the adapter as a string.
     */
    private int tambolaId;
    /**
     * Appended to by getWinnersList; nothing here clears it.
     */
    private List<Participant> winnerList;
    /**
     * Tag shared by both requests made by this screen.
     */
    public static String TAMBOLA_GAME_WINNERS = "tambola_winners";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambola_game_winners);
        init();
    }

    private void init() {
        participantNameText = (TextView) findViewById(R.id.participantNameText);
        tambolaGameNumberText = (TextView) findViewById(R.id.tambolaGameNumberText);
        dateText = (TextView) findViewById(R.id.dateText);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        playersNumberText = (TextView) findViewById(R.id.playersNumberText);
        ticketNumbersText = (TextView) findViewById(R.id.ticketNumbersText);
        listViewGameSummary = (ListView) findViewById(R.id.listViewGameSummary);
        noRecordText = (TextView) findViewById(R.id.noRecordText);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        tambolaId = getIntent().getIntExtra("TambolaId", 1);
        winnerList = new ArrayList<>();
        // When offline, neither request is made and no message is shown, so the screen keeps its
        // layout defaults.
        if (Utils.isNetworkAvailable(activity)) {
            getLastClaimDetail();
        }
    }

    /**
     * Each line is set only when its value arrived; a missing value leaves the layout's own text.
     */
    private void setTexts() {
        if (participantName != null) {
            participantNameText.setText(participantName);
        }
        if (tambolaGameNumber != null) {
            tambolaGameNumberText.setText("Tambola Game no : " + tambolaGameNumber);
        }
        if (date != null) {
            dateText.setText("Date : " + date);
        }
        if (startTime != null) {
            startTimeText.setText("Start Time : " + startTime);
        }
        if (playersNumber != null) {
            playersNumberText.setText("Number of Players : " + playersNumber);
        }
        if (ticketNumbers != null) {
            ticketNumbersText.setText("Number of Tickets : " + ticketNumbers);
        }
    }

    private void getLastClaimDetail() {
        // Dismissed as soon as either callback of this request runs; the winners request that
        // follows shows no dialog of its own.
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "http://www.tambolagames.example/API/tambola.api.php?action=getTambolaLastClaimDetails",
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON", jsonObject.toString());
                        try {
                            // Only status 11 carries data; any other code indexes
                            // AllMessage.MESSAGE_TYPE and MESSAGE_TEXT, so a code outside those
                            // arrays throws into the catch and no dialog appears.
                            int code = Integer.parseInt(jsonObject.getString("StatusCode"));
                            if (code == 11) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                Utils.printValue("dataObject->", dataObject.toString());
                                tambolaGameNumber = dataObject.getString("GameNumber");
                                date = dataObject.getString("TambolaDate");
                                startTime = dataObject.getString("TambolaStartTime");
                                playersNumber = dataObject.getString("NumberOfPlayer");
                                ticketNumbers = dataObject.getString("NumberOfTicket");
                                JSONArray winnerListArray = dataObject.getJSONArray("WinnerList");
                                // Only the first winner's name is kept; an empty WinnerList throws
                                // here, so the winners request is never made.
                                JSONObject winnerObject = winnerListArray.getJSONObject(0);
                                participantName = winnerObject.getString("UserName");
                                // Chained from this success path, so the summary fields are set
                                // before the winners response calls setTexts.
                                getWinnersList();
                            } else {
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[code], AllMessage.MESSAGE_TEXT[code]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                        "Server Time Out", "Your Network Connection is slow, Please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return null;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAMBOLA_GAME_WINNERS);
    }

    private void getWinnersList() {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "http://www.tambolagames.example/API/tambola.api.php?action=getTambolaWinnerList",
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON", jsonObject.toString());
                        try {
                            int code = Integer.parseInt(jsonObject.getString("StatusCode"));
                            if (code == 11) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                Utils.printValue("dataObject->", dataObject.toString());
                                int length = dataObject.length();
                                // Entries are keyed "0", "1", ... next to other keys; the loop
                                // counts every key beyond four as an entry, so a data object with
                                // 7 keys reads entries 0 to 2.
                                for (int i = 0; i < length - 4; i++) {
                                    JSONObject userObject = dataObject.getJSONObject(String.valueOf(i));
                                    String userName = userObject.getString("USER_NAME");
                                    String timeOfClaim = userObject.getString("TIME_OF_CLAIM");
                                    String userAge = userObject.getString("USER_AGE");
                                    String userId = userObject.getString("USER_ID");
                                    String userGender = userObject.getString("USER_GENDER");
                                    String tambolaWinningCombinationName = userObject.getString("TAMOLA_WINNING_COMBINATION_NAME");
                                    String userCity = userObject.getString("USER_CITY");
                                    String userImage = userObject.getString("USER_IMAGE");
                                    Participant participant = new Participant();
                                    participant.setUserName(userName);
                                    participant.setUserAge(userAge);
                                    participant.setClaimTime(timeOfClaim);
                                    participant.setUserId(userId);
                                    participant.setUserGender(userGender);
                                    participant.setTambolaWinningCombinationName
                                            (tambolaWinningCombinationName);
                                    participant.setUserCity(userCity);
                                    participant.setUserImage(userImage);
                                    winnerList.add(participant);
                                }
                                // The summary is applied only when winners exist; with none, the
                                // whole main layout, summary included, is hidden.
                                if (winnerList.size() > 0) {
                                    mainLayout.setVisibility(View.VISIBLE);
                                    setTexts();
                                    TambolaWinnersAdapter tambolaWinnersAdapter = new TambolaWinnersAdapter
                                            (activity, winnerList,
                                            String.valueOf(tambolaId));
                                    listViewGameSummary.setAdapter(tambolaWinnersAdapter);
                                } else {
                                    mainLayout.setVisibility(View.GONE);
                                    noRecordText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[code], AllMessage.MESSAGE_TEXT[code]);
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; the progress dialog was already
                            // dismissed above.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                // Any network failure or timeout shows the same slow-connection dialog once the
                // retry policy is exhausted.
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                        "Server Time Out", "Your Network Connection is slow, Please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TambolaId", String.valueOf(tambolaId));
                return params;
            }
        };
        // Same 30-second timeout, default retries and backoff as the summary request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAMBOLA_GAME_WINNERS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar is restyled on every resume, not only on creation.
        getSupportActionBar().setTitle("Winners List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0CA6DA")));
        getSupportActionBar().setHomeAsUpIndicator
                (getResources().getDrawable(R.drawable.navigation_back));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no selection reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up opens a new TambolaHomeActivity and finishes this one rather than returning
                // to the previous screen.
                startActivity(new Intent(getApplicationContext(), TambolaHomeActivity.class));
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up: it always opens TambolaHomeActivity and finishes this screen,
        // whatever came before.
        startActivity(new Intent(getApplicationContext(), TambolaHomeActivity.class));
        finish();
    }
}
