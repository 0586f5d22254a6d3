/*
 * Shows the winners of a tambola game in a list. When its view is created it shows a banner ad,
 * then, if the network is up, posts the game id and fills the list from the JSON reply; otherwise
 * it shows the no-data text at once. Each winner in the reply becomes a Participant that
 * TambolaWinnersAdapter draws. The game id for both the request and the adapter comes from the
 * static field of TambolaClosedGameResultsTabActivity. Both callbacks close the progress dialog
 * opened before the request, then return early once the fragment is no longer added, since
 * getActivity() may then be null.
 */
package com.ralvarix.tombola;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.component.LoadMoreListView;
import com.ralvarix.quiz.Participant;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TambolaWinnerFragment extends Fragment{

    /**
     * Passed along with the request when it is added to AppController's queue.
     */
    public static String GET_WINNERS_LIST = "winners_list";
    private TextView noListText;
    private LoadMoreListView redeemListView;
    private String tambolaId = "2016";
    private TambolaWinnersAdapter tambolaWinnersAdapter;
    private List<Participant> winnerList;
    private ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    private AdsHandler adsHandler;
    private LinearLayout adsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.list_layout, container, false);
        redeemListView = (LoadMoreListView)view.findViewById(R.id.listView);
        noListText = (TextView)view.findViewById(R.id.noDataTextView);
        // Starts as an empty list so the field is non-null before a reply replaces it.
        winnerList = new ArrayList<>();

        adsHandler = new AdsHandler(getActivity());
        adsLayout = (LinearLayout)view.findViewById(R.id.adsLayout);
        adsHandler.displayBannerAds("tambola_last_game_winners", adsLayout);


        // Without a connection no request is sent. The list is hidden and the no-data text shown
        // instead, and nothing in this class tries again later.
        if (Utils.isNetworkAvailable(getActivity())) {
            getWinnersList();
        } else {
            NotificationUtils.showNetworkStatusToastAndReturn(getActivity());
            redeemListView.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void getWinnersList() {
        // The dialog opened here is closed by whichever callback Volley runs, success or error.
        NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "http://api.example/API/tambola.api.php?action=getTambolaWinnerList", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Dismissed before the isAdded check so the dialog closes even when the
                        // reply arrives after the user left.
                        NotificationUtils.dismissProgressDialog();
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        Utils.printValue("JSON", jsonObject.toString());
                        try {
                            JSONObject dataObject = null;
                            // StatusCode arrives as a string; a non-numeric value throws
                            // NumberFormatException, which the catch below absorbs, leaving the
                            // screen as it was. Only 11 is handled as success; any other code
                            // picks its dialog title and text from AllMessage by that same number.
                            int returnValue = Integer.parseInt(jsonObject.getString("StatusCode"));
                            if(returnValue == 11) {
                                dataObject = jsonObject.getJSONObject("data");
                                Utils.printValue("dataObject->", dataObject + "");
                                // A fresh list for each reply, so entries never pile up across
                                // calls.
                                winnerList = new ArrayList<Participant>();
                                // Entries are looked up by the string keys "0", "1" and so on, up
                                // to dataLength-5. For example, a data object with 7 keys yields
                                // winners 0, 1 and 2, and one with four or fewer keys yields none.
                                int dataLength = dataObject.length();
                                // Only the numbered winner entries are read; the last four keys of data are skipped
                                for (int i = 0; i < (dataLength-4); i++) {
                                    Participant participant = new Participant();
                                    String index = String.valueOf(i);
                                    // getJSONObject and each getString below throw when their key
                                    // is missing, which jumps straight to the catch, so no adapter
                                    // is set for that reply.
                                    JSONObject jsonObjectParticipant = dataObject.getJSONObject(index);
                                    String userName = jsonObjectParticipant.getString("USER_NAME");
                                    String timeOfClaim = jsonObjectParticipant.getString("TIME_OF_CLAIM");
                                    String userAge = jsonObjectParticipant.getString("USER_AGE");
                                    String userId = jsonObjectParticipant.getString("USER_ID");
                                    String userGender = jsonObjectParticipant.getString("USER_GENDER");
                                    String tambolaWinningCombinationName = jsonObjectParticipant.getString("TAMOLA_WINNING_COMBINATION_NAME");
                                    String userCity = jsonObjectParticipant.getString("USER_CITY");
                                    String userImage = jsonObjectParticipant.getString("USER_IMAGE");
                                    participant.setUserName(userName);
                                    participant.setUserAge(userAge);
                                    participant.setClaimTime(timeOfClaim);
                                    participant.setUserId(userId);
                                    participant.setUserGender(userGender);
                                    participant.setTambolaWinningCombinationName(tambolaWinningCombinationName);
                                    participant.setUserCity(userCity);
                                    participant.setUserImage(userImage);
                                    winnerList.add(participant);
                                }
                                // An empty result shows the no-data text rather than an empty
                                // list.
                                if(winnerList.size()>0) {
                                    redeemListView.setVisibility(View.VISIBLE);
                                    // The adapter keeps a reference to winnerList itself. It also
                                    // gets the static game id, so its ticket taps open tickets for
                                    // that same game.
                                    tambolaWinnersAdapter = new TambolaWinnersAdapter(getActivity(), winnerList,TambolaClosedGameResultsTabActivity.tambolaId);
                                    redeemListView.setAdapter(tambolaWinnersAdapter);
                                } else {
                                    redeemListView.setVisibility(View.GONE);
                                    noListText.setVisibility(View.VISIBLE);
                                }
                            }else {
                                NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[returnValue], AllMessage.MESSAGE_TEXT[returnValue]);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                // Same order as the success path: the dialog is closed first, then nothing more
                // happens if the fragment is gone.
                if (!isAdded()) {
                    return;
                }
                NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(),
                        "Server Time Out", "Your Network Connection is slow, Please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TambolaId", TambolaClosedGameResultsTabActivity.tambolaId);
                return params;
            }
        };
        // 30000 ms timeout and one retry; with a backoff multiplier of 1.0, Volley adds 30000 ×
        // 1.0 to the timeout, so the retry waits up to 60000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                GET_WINNERS_LIST);
    }

}
