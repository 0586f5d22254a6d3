/*
 * Shows a paged list of participants recorded with false claims for one tambola game, loading
 * further pages from the server as the user scrolls. onCreateView sets up the list and a banner
 * ad, then, when online, fetches the first page and registers a load-more listener that calls
 * getBogeyList again. Each successful response appends Participant entries to winnerList, which
 * the adapter shares, and advances pageNumber. The totalNumberOfPages value from the same response
 * decides when the listener reports that no records remain. The game id is read from the static
 * field of TambolaClosedGameResultsTabActivity, both for the request and for the adapter.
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
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TambolaBogeyFragment extends Fragment {

    private LoadMoreListView redeemListView;
    private TambolaBogeyAdapter tambolaBogeyAdapter;
    private TextView noListText;
    private List<Participant> winnerList;
    /**
     * One-based number of the next page to request; getParams sends it, and it advances only after
     * a page parses with status code 11.
     */
    private int pageNumber = 1;
    /**
     * Tag passed with every list request from this fragment when it is added to the shared request
     * queue.
     */
    public static String GET_TAMBOLA_LIST = "tambola_list";
    /**
     * Page count taken from each successful response and compared with pageNumber in the load-more
     * listener.
     */
    private int totalNumberOfPages = 1;
    private String tambolaId;
    private LinearLayout adsLayout;
    private AdsHandler adsHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_layout, container, false);
        redeemListView = (LoadMoreListView) v.findViewById(R.id.listView);
        noListText = (TextView) v.findViewById(R.id.noDataTextView);
        // The list is created once per view and filled in place, so the adapter built for page one
        // shows later pages after notifyDataSetChanged.
        winnerList = new ArrayList<>();
        adsHandler = new AdsHandler(getActivity());
        adsLayout = (LinearLayout) v.findViewById(R.id.adsLayout);
        adsHandler.displayBannerAds("tambola_last_game_winners", adsLayout);
        // When offline at creation, no load-more listener is registered, so the list stays hidden
        // behind the empty text until the view is created again.
        if (Utils.isNetworkAvailable(getActivity())) {
            getBogeyList();
            redeemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // pageNumber points at the next page, so with 3 total pages, after three
                        // successful loads pageNumber is 4 > 3 and paging ends instead of
                        // requesting.
                        if (pageNumber <= totalNumberOfPages) {
                            getBogeyList();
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

    private void getBogeyList() {
        // Only the first page blocks the screen with a progress dialog; later pages load without
        // one.
        if (pageNumber < 2) {
            NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        }
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "http://www.tambolagames.example/API/tambola.api.php?action=getTambolaBogeyList",
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        // The dialog is dismissed before the isAdded check, so it is closed even
                        // when the fragment has gone.
                        if (pageNumber < 2) {
                            NotificationUtils.dismissProgressDialog();
                        }
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        Utils.printValue("JSON", jsonObject.toString());
                        try {
                            // StatusCode arrives as a string; only 11 is handled as a data
                            // response, and a non-numeric value throws into the catch below.
                            int code = Integer.parseInt(jsonObject.getString("StatusCode"));
                            if (code == 11) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                Utils.printValue("dataObject Bogey->", dataObject.toString());
                                totalNumberOfPages = dataObject.getInt("TOTAL_NUMBER_OF_PAGES");
                                // data holds entries keyed "0", "1", ... next to other keys such
                                // as TOTAL_NUMBER_OF_PAGES; the loop counts every key beyond five
                                // as an entry, so a data object with 8 keys reads entries 0 to 2.
                                int length = dataObject.length();
                                for (int i = 0; i < length - 5; i++) {
                                    JSONObject userObject = dataObject.getJSONObject(String.valueOf(i));
                                    String userName = userObject.getString("USER_NAME");
                                    String userAge = userObject.getString("USER_AGE");
                                    String userId = userObject.getString("USER_ID");
                                    String userGender = userObject.getString("USER_GENDER");
                                    // The false-claim name and time are stored in the
                                    // winning-combination and claim-time fields of Participant.
                                    String tambolaWinningCombinationName = userObject.getString("FALSE_CLAIM_NAME");
                                    String userCity = userObject.getString("USER_CITY");
                                    String userState = userObject.getString("USER_STATE");
                                    // No image is read for these entries, so each participant gets
                                    // an empty image string.
                                    String userImage = "";
                                    String timeOfClaim = userObject.getString("FALSE_CLAIM_TIME");
                                    Participant participant = new Participant();
                                    participant.setUserName(userName);
                                    participant.setUserAge(userAge);
                                    participant.setTambolaWinningCombinationName
                                            (tambolaWinningCombinationName);
                                    participant.setUserId(userId);
                                    participant.setUserGender(userGender);
                                    participant.setClaimTime(timeOfClaim);
                                    participant.setUserCity(userCity);
                                    participant.setUserState(userState);
                                    participant.setUserImage(userImage);
                                    winnerList.add(participant);
                                }
                                // On page one the adapter is created, or the empty text shown if
                                // nothing came back; later pages only refresh the adapter built on
                                // page one.
                                if (pageNumber < 2) {
                                    if (winnerList.size() > 0) {
                                        redeemListView.setVisibility(View.VISIBLE);
                                        tambolaBogeyAdapter = new TambolaBogeyAdapter(getActivity(),
                                                winnerList, TambolaClosedGameResultsTabActivity.tambolaId);
                                        redeemListView.setAdapter(tambolaBogeyAdapter);
                                    } else {
                                        redeemListView.setVisibility(View.GONE);
                                        noListText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tambolaBogeyAdapter.notifyDataSetChanged();
                                    redeemListView.onLoadMoreComplete();
                                }
                                // Advanced only here, so a non-11 or unparsable response leaves
                                // the same page to be requested on the next load-more.
                                pageNumber++;
                            } else {
                                // Any other status code leaves pageNumber unchanged, reveals the
                                // empty-list text and lets the list ask for the page again.
                                noListText.setVisibility(View.VISIBLE);
                                redeemListView.onLoadMoreComplete();
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged: pageNumber stays, and entries
                            // already added from that page remain in winnerList.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed for every page and before the isAdded check, unlike the
                // first-page-only dismissal on success.
                NotificationUtils.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                // Lets the list accept another load-more, so the same page can be requested again.
                redeemListView.onLoadMoreComplete();
                NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(),
                        "Server Time Out", "Your Network Connection is slow, Please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley builds the parameters when it sends the request, so PageNumber is the
                // value current at that moment.
                params.put("TambolaId", TambolaClosedGameResultsTabActivity.tambolaId);
                params.put("PageNumber", String.valueOf(pageNumber));
                return params;
            }
        };
        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_TAMBOLA_LIST);
    }

}
