/*
 * Loads the participants of one closed game page by page over Volley and shows them in a list that
 * asks for the next page when scrolled to its end. pageNumber and totalNumberOfPages are shared
 * between the scroll listener and the response handler: the listener requests a page only while
 * pageNumber does not exceed the total, and each successful response appends its entries to
 * winnerList and advances pageNumber. The first page creates the adapter around winnerList, and
 * later pages only notify it because it shows that same list. The game id is read from a static
 * field of TambolaClosedGameResultsTabActivity.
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
import com.android.volley.RetryPolicy;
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

public class TambolaParticipantsFragment extends Fragment {

    private LoadMoreListView redeemListView;
    private TextView noListText;
    /**
     * Next page to request, starting at 1; it goes up only after a successful response.
     */
    private int pageNumber = 1;
    /**
     * Starts at 1 so the first request is allowed before the server has reported the real page
     * count.
     */
    private int totalNumberOfPages = 1;
    private List<Participant> winnerList;
    private TambolaParticipantsAdapter tambolaParticipantsAdapter;


    private LinearLayout adsLayout;
    private AdsHandler adsHandler;
    private String tambolaId;

    /**
     * Tag under which these requests are added to AppController's request queue.
     */
    public static String GET_TAMBOLA_LIST = "tambola_list";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_layout, container, false);
        redeemListView = v.findViewById(R.id.listView);
        noListText = v.findViewById(R.id.noDataTextView);
        // Created once per view; the adapter is later built around this same list, so appending to
        // it is what adds rows.
        winnerList = new ArrayList<>();

        adsHandler = new AdsHandler(getActivity());
        adsLayout = (LinearLayout) v.findViewById(R.id.adsLayout);
        adsHandler.displayBannerAds("tambola_last_game_winners", adsLayout);

        // Without a connection no request is made and no load-more listener is set; the list is
        // hidden and the empty text is shown instead.
        if (Utils.isNetworkAvailable(getActivity())) {
            getParticipantsList();
            redeemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // With 3 total pages, pages 1 to 3 are fetched; once pageNumber reaches 4
                        // the list is told there are no more records.
                        if (pageNumber <= totalNumberOfPages) {
                            getParticipantsList();
                        } else {
                            redeemListView.onNoMoreRecord();
                        }
                    } else {
                        NotificationUtils.showNetworkStatusToast(getActivity());
                    }

                }
            });
        } else {
            NotificationUtils.showNetworkStatusToastAndReturn(getActivity());
            redeemListView.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);
        }
        return v;
    }

    private void getParticipantsList() {
        // Only the first page shows a blocking progress dialog; later pages use the list's own
        // load-more state.
        if (pageNumber < 2) {
            NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        }
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.tombola-api.example/API/tambola.api.php?action=getTambolaListOfParticipant", null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                JSONObject jsonObject = (JSONObject) o;
                // Dismissed before the isAdded check so the dialog still closes if the fragment
                // has been detached.
                if (pageNumber < 2) {
                    NotificationUtils.dismissProgressDialog();
                }
                // the user has left the screen meanwhile
                if (!isAdded()) {
                    return;
                }
                Utils.printValue("JSON", jsonObject.toString());
                try {
                    // StatusCode arrives as a string; 11 is the only value handled as success, and
                    // any other value shows the message type and text stored at that index in
                    // AllMessage.
                    int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                    if (statusCode == 11) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Utils.printValue("dataObject->", dataObject.toString());
                        // Updated from every page, so the load-more limit follows the server's
                        // latest count.
                        totalNumberOfPages = dataObject.getInt("TOTAL_NUMBER_OF_PAGES");
                        // Counts every key in data, the numbered participant entries and the
                        // others together.
                        int dataLength = dataObject.length();

                        String userName = "", userAge = "",userImage="", userState = "", userCity = "", userId = "", userGender = "", totalEarnedPoints = "";
                        // The data object holds 7 non-participant keys besides the numbered entries
                        for (int i = 0; i < (dataLength - 7); i++) {

                            // With 17 keys in data the loop reads entries "0" to "9", each fetched
                            // by its index written as a string.
                            JSONObject userObject = dataObject.getJSONObject(String.valueOf(i));
                            userName = userObject.getString("USER_NAME");
                            userAge = userObject.getString("USER_AGE");
                            userId = userObject.getString("UserId");
                            userGender = userObject.getString("USER_GENDER");
                            totalEarnedPoints = userObject.getString("TotalEarnedPts");
                            userCity = userObject.getString("USER_CITY");
                            userState = userObject.getString("USER_STATE");
                            userImage = userObject.getString("USER_IMAGE");
                            // A new Participant is made for each entry; the locals above only hold
                            // the current entry's fields.
                            Participant participant = new Participant();
                            participant.setUserName(userName);
                            participant.setUserAge(userAge);
                            participant.setUserEarnedPoints(totalEarnedPoints);
                            participant.setUserId(userId);
                            participant.setUserGender(userGender);
                            participant.setUserCity(userCity);
                            participant.setUserState(userState);
                            participant.setUserImage(userImage);
                            winnerList.add(participant);
                        }
                        // The first page decides between showing the list and the empty message; a
                        // first page with no entries hides the list.
                        if (pageNumber < 2) {
                            if (winnerList.size() > 0) {
                                redeemListView.setVisibility(View.VISIBLE);
                                tambolaParticipantsAdapter = new TambolaParticipantsAdapter(getActivity(), winnerList, TambolaClosedGameResultsTabActivity.tambolaId);
                                redeemListView.setAdapter(tambolaParticipantsAdapter);
                            } else {
                                redeemListView.setVisibility(View.GONE);
                                noListText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The adapter already wraps winnerList, so notifying it is enough to
                            // show the appended entries.
                            tambolaParticipantsAdapter.notifyDataSetChanged();
                            redeemListView.onLoadMoreComplete();
                        }
                        // Advanced only on success, so a page whose request failed is asked for
                        // again with the same number on the next load-more.
                        pageNumber++;
                    } else {
                        NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called whichever page failed, not only the first.
                NotificationUtils.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                // Ends the list's load-more state for this failed attempt.
                redeemListView.onLoadMoreComplete();
                NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(), "Server Time Out", "Your Network Connection is slow, Please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it sends the request; pageNumber then still holds
                // the page being requested, because it changes only in the response handler.
                params.put("TambolaId", TambolaClosedGameResultsTabActivity.tambolaId);
                params.put("PageNumber", String.valueOf(pageNumber));
                return params;
            }
        };

        // Allows one retry after a 30-second timeout; DefaultRetryPolicy grows the timeout by the
        // 1.0 multiplier before that retry.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_TAMBOLA_LIST);
    }
}
