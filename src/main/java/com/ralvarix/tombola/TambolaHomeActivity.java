/*
 * On each onResume, posts getCurrentTambolaGame for the stored UserId and hands the "data" object
 * to showGame. showGame fills in the game text and chooses between the buy buttons and the join
 * button. It also records tambolaId and lastTambolaId, which the buy and last-winners handlers use
 * later, so both act on the game loaded most recently. buyTicket posts BuyTambolaTicket; on
 * success it calls saveGame and then showGame. saveGame writes the preferences and clears the
 * cross tables that the play screen reads. Both requests share one progress dialog helper and are
 * queued under TAMBOLA_HOME.
 */
package com.ralvarix.tombola;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.DiffBtwnTwoDate;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tambola home: the current game with its times, buying one or two tickets and joining the draw,
 * and the way to the last game's winners, today's top 5, the closed games and how to play.
 */
public class TambolaHomeActivity extends BaseActivity {

    /**
     * This is the tag both requests are queued under on the shared Volley queue. Volley can cancel
     * every request with one tag together.
     */
    public static String TAMBOLA_HOME = "tambola_home";
    private TextView gameNumberText, gameTimeText, gameStatusText;
    private LinearLayout buyLayout;
    private Button joinButton;
    private AdsHandler adsHandler;
    /**
     * This stays empty until a load succeeds. buyTicket posts whatever value it holds.
     */
    private String tambolaId = "";
    /**
     * The empty value until the first load is what the last-winners click checks for.
     */
    private String lastTambolaId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambola_home);
        gameNumberText = (TextView) findViewById(R.id.gameNumberText);
        gameTimeText = (TextView) findViewById(R.id.gameTimeText);
        gameStatusText = (TextView) findViewById(R.id.gameStatusText);
        buyLayout = (LinearLayout) findViewById(R.id.buyLayout);
        joinButton = (Button) findViewById(R.id.joinNow);
        adsHandler = new AdsHandler(this);
        adsHandler.displayBannerAds(AdsHandler.TAMBOLA_HOME_ALIAS, (LinearLayout) findViewById(R.id.adsLayout));

        findViewById(R.id.buyOneTicket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyTicket(1);
            }
        });
        findViewById(R.id.buyTwoTickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyTicket(2);
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joining opens the play screen directly, with no ad.
                startActivity(new Intent(activity, TambolaPlayActivity.class));
            }
        });
        findViewById(R.id.lastGameWinners).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to show before a game has finished.
                if (!lastTambolaId.equals("")) {
                    Bundle bundle = new Bundle();
                    // The click runs Integer.parseInt on LastTambolaId, so a non-numeric id
                    // throws. The value goes in under the int key "TambolaId", the same key
                    // TambolaClosedGameResultsTabActivity reads.
                    bundle.putInt("TambolaId", Integer.parseInt(lastTambolaId));
                    adsHandler.displayInterstitialAd(AdsHandler.TAMBOLA_LAST_GAME_WINNERS_ALIAS,
                            AdsHandler.IS_TAMBOLA_LAST_GAME_WINNERS_ADS_DISPLAY, true, bundle);
                }
            }
        });
        findViewById(R.id.topFiveToday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsHandler.displayInterstitialAd(AdsHandler.TAMBOLA_TOP5_ALIAS,
                        AdsHandler.IS_TAMBOLA_TOP5_ADS_DISPLAY, true, null);
            }
        });
        findViewById(R.id.closedGames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsHandler.displayInterstitialAd(AdsHandler.TAMBOLA_CLOSED_GAME_ALIAS,
                        AdsHandler.IS_TAMBOLA_CLOSED_GAME_ADS_DISPLAY, true, null);
            }
        });
        findViewById(R.id.howToPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, TambolaHowToPlayActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Tambola");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0CA6DA")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
        // The game is loaded again on every return, e.g. from the play screen.
        if (Utils.isNetworkAvailable(activity)) {
            // Offline, the fields keep the values from the last load.
            getCurrentGame();
        } else {
            NotificationUtils.showNetworkStatusToast(activity);
        }
    }

    /**
     * Shows the game as getCurrentTambolaGame and BuyTambolaTicket give it. Joining needs the draw
     * begun and not over, as the play screen counts it: more than a second left of its 30 minutes.
     */
    private void showGame(JSONObject data) throws JSONException {
        tambolaId = data.getString("TambolaId");
        lastTambolaId = data.getString("LastTambolaId");
        String start = data.getString("StartDateTime");
        String end = data.getString("EndDateTime");
        // For example, if EndDateTime is 20 minutes after CurrentDate, the difference is 1,200,000
        // ms and the draw counts as running. At 40 minutes before the end it is 2,400,000, which
        // is not running. Past the end the difference is negative.
        long timeLeft = DiffBtwnTwoDate.getDateDifferenceTambola(end, data.getString("CurrentDate"));
        boolean isRunning = timeLeft > 1000 && timeLeft < 1800000;
        JSONArray tickets = data.getJSONArray("Tickets");
        gameNumberText.setText("Tambola Game #" + tambolaId);
        gameTimeText.setText("Draw: " + start + " to " + end);
        // The buy options are shown only while the user holds no ticket for this game.
        buyLayout.setVisibility(tickets.length() == 0 ? View.VISIBLE : View.GONE);
        // Join starts hidden and only the running, unblocked branch shows it.
        joinButton.setVisibility(View.GONE);
        if (tickets.length() == 0) {
            gameStatusText.setText((isRunning ? "The draw is on." : "The draw starts at " + start + ".")
                    + " A ticket costs " + data.getString("TicketPrice") + " points.");
            return;
        }
        // Tickets bought elsewhere, or before the app's data was cleared, are taken over here.
        if (!SharedPreferencesUtil.getPreferences(activity, "tambolaId", "").equals(tambolaId)) {
            saveGame(data);
        }
        // The result starts as true for the AND. The list can't be empty here, so blocked means
        // every ticket has IsTicketBlocked 1, and one unblocked ticket is enough to go on.
        boolean isBlocked = true;
        for (int i = 0; i < tickets.length(); i++) {
            isBlocked = isBlocked && tickets.getJSONObject(i).getInt("IsTicketBlocked") == 1;
        }
        if (isBlocked) {
            gameStatusText.setText(AllMessage.MESSAGE_TEXT[25]);
        } else if (isRunning) {
            gameStatusText.setText("You have " + tickets.length() + " ticket(s). The draw is on.");
            joinButton.setVisibility(View.VISIBLE);
        } else {
            gameStatusText.setText("You have " + tickets.length() + " ticket(s). The draw starts at " + start + ".");
            // The false flag and the null bundle are passed through to AdsHandler as they are.
            adsHandler.displayInterstitialAd(AdsHandler.TAMBOLA_JOIN_NOW_ALIAS,
                    AdsHandler.IS_TAMBOLA_JOIN_NOW_ADS_DISPLAY, false, null);
        }
    }

    /**
     * Saves the game and the user's tickets where the play screen and the claim panels read them,
     * and starts them afresh: no crosses, no bogey.
     */
    private void saveGame(JSONObject data) throws JSONException {
        JSONArray tickets = data.getJSONArray("Tickets");
        SharedPreferencesUtil.savePreferences(activity, "tambolaId", data.getString("TambolaId"));
        SharedPreferencesUtil.savePreferences(activity, "randomNumber", data.getString("RandomNumber"));
        SharedPreferencesUtil.savePreferences(activity, "endDateTime", data.getString("EndDateTime"));
        // Both slots are always written. A missing second ticket gets "", so a one-ticket game
        // doesn't keep the previous game's second ticket.
        for (int i = 0; i < 2; i++) {
            JSONObject ticket = i < tickets.length() ? tickets.getJSONObject(i) : null;
            SharedPreferencesUtil.savePreferences(activity, "crossNumber" + i, ticket == null ? "" : ticket.getString("TicketNumbers"));
            SharedPreferencesUtil.savePreferences(activity, "purchasedId" + i, ticket == null ? "" : ticket.getString("PurchasedId"));
            SharedPreferencesUtil.savePreferences(activity, "ticketId" + i, ticket == null ? "" : ticket.getString("TicketId"));
        }
        SharedPreferencesUtil.savePreferences(activity, "isBoughtTicket", true);
        SharedPreferencesUtil.savePreferences(activity, "isBoggyFirstTicket", false);
        SharedPreferencesUtil.savePreferences(activity, "isBoggySecondTicket", false);
        DataBaseFunctions dataBaseFunctions = new DataBaseFunctions(activity);
        // The tables for both the true and the false argument are emptied, matching the reset
        // bogey flags.
        dataBaseFunctions.clearCrossTable(true);
        dataBaseFunctions.clearCrossTable(false);
    }

    private void getCurrentGame() {
        // Both the response listener and the error listener dismiss this dialog.
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.games-portal.example/API/tambola.api.php?action=getCurrentTambolaGame", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON Tambola game", response.toString());
                        try {
                            // StatusCode arrives as a string, and 11 means success. Any other code
                            // indexes AllMessage's arrays directly. Only JSONException is caught,
                            // so a non-numeric code or one outside the arrays throws.
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                showGame(response.getJSONObject("data"));
                            } else {
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                            }
                        } catch (JSONException e) {
                            // If a key is missing, the trace is printed and the screen stays as it
                            // was.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                // Every Volley error, not only a timeout, shows this same dialog.
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                        "Server Time Out", "Your Network Connection is slow, Please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // If no UserId is stored, an empty string is sent.
                params.put("UserId", SharedPreferencesUtil.getPreferences(activity, "UserId", ""));
                return params;
            }
        };
        // Volley's DefaultRetryPolicy allows one retry and grows the timeout by the multiplier.
        // The first try waits 30 s and the retry 30000 + 30000 × 1 = 60 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAMBOLA_HOME);
    }

    /**
     * Buys one or two tickets of the current game; a running draw opens at once.
     */
    private void buyTicket(final int numberOfTickets) {
        if (!Utils.isNetworkAvailable(activity)) {
            NotificationUtils.showNetworkStatusToast(activity);
            return;
        }
        NotificationUtils.showProgressDialog(activity, "", "Buying");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.games-portal.example/API/tambola.api.php?action=BuyTambolaTicket", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON Buy Tambola ticket", response.toString());
                        try {
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                // Saving comes before showing, so showGame finds the stored id
                                // equal to the game's and does not save again. This also resets
                                // the crosses and bogey flags for the new tickets.
                                saveGame(response.getJSONObject("data"));
                                showGame(response.getJSONObject("data"));
                                // Join is visible only when the draw is running and not every
                                // ticket is blocked. In that case the play screen opens straight
                                // after buying.
                                if (joinButton.getVisibility() == View.VISIBLE) {
                                    startActivity(new Intent(activity, TambolaPlayActivity.class));
                                }
                            } else {
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                            }
                        } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<>();
                params.put("UserId", SharedPreferencesUtil.getPreferences(activity, "UserId", ""));
                // This is the id from the last showGame, not from this click.
                params.put("TambolaId", tambolaId);
                // The count is 1 or 2, matching the two buy buttons.
                params.put("NumberOfTicket", String.valueOf(numberOfTickets));
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAMBOLA_HOME);
    }
}
