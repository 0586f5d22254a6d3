/*
 * Shows a paged list of daily quiz winners, fetched by POST from the server's quiz winner list
 * action. onCreateView builds the views, requests page 1 when the network is up, and attaches a
 * load-more listener that requests later pages. Each response is parsed into Reward objects, which
 * are appended to rewardList and shown through the RedeemChequeOutAdapter created on the first
 * page. The listener, the response handler and getParams all share pageNumber and
 * totalNumberOfPages. A successful non-empty page advances pageNumber, and fetching stops once it
 * passes the server's page count.
 */
package com.ralvarix.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.R;
import com.ralvarix.component.LoadMoreListView;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyQuizWinnersFragment extends Fragment {

    /**
     * Tag passed with every request to the app's request queue; the tambola and gift fragments use
     * the same value.
     */
    public static String GET_REDEEM_LIST = "redeem_list";
    /**
     * Holds the winners of every page loaded so far, in arrival order; it is created anew in each
     * onCreateView.
     */
    private List<Reward> rewardList;
    private LoadMoreListView redeemListView;
    private RedeemChequeOutAdapter redeemChequeOutAdapter;
    private TextView noListText;
    /**
     * pageNumber is the next page to request and starts at 1. totalNumberOfPages starts at 1 so
     * that the first load-more check passes before any response arrives, and each non-empty page
     * replaces it with the server's count.
     */
    private int pageNumber = 1, totalNumberOfPages = 1;

    public DailyQuizWinnersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        redeemListView = (LoadMoreListView) view.findViewById(R.id.listView);
        noListText = (TextView) view.findViewById(R.id.noDataTextView);
        rewardList = new ArrayList<>();

        // Page 1 is requested and the load-more listener attached only when the network is
        // available at creation; otherwise reaching the list's end triggers no fetch.
        if (Utils.isNetworkAvailable(getActivity())) {
            getRedeemDailQuizWinnersList();
            redeemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Example: with TOTAL_NUMBER_OF_PAGES of 3, pages 1 to 3 are fetched and
                        // pageNumber becomes 4, so the next load-more call ends in onNoMoreRecord
                        // instead of a request.
                        if (pageNumber <= totalNumberOfPages) {
                            getRedeemDailQuizWinnersList();
                        } else {
                            redeemListView.onNoMoreRecord();
                        }
                    } else {
                        NotificationUtils.showNetworkStatusToast(getActivity());
                    }
                }
            });
        } else {
            // Offline at creation: the list is hidden and the no-data text is shown in its place.
            NotificationUtils.showNetworkStatusToastAndReturn(getActivity());
            redeemListView.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Queues one POST for the page held in pageNumber and returns at once; all list and counter
     * changes happen later in the listeners below.
     */
    private void getRedeemDailQuizWinnersList() {

        // The blocking progress dialog covers only the first page; later pages rely on the list's
        // load-more indicator, which is ended with onLoadMoreComplete.
        if (pageNumber < 2) {
            NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        }

        CustomRequest jsonObjReq = new CustomRequest(Method.POST,
                "http://www.rewardsapp.example/API/courier.api.php?action=getQuizWinnerList", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before the isAdded check so that it closes even
                        // when the fragment has been detached.
                        if (pageNumber < 2) {
                            NotificationUtils.dismissProgressDialog();
                        }
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            Utils.printValue(
                                    "JSON Redeem Daily Quiz",
                                    response.toString() + "Page Number->"
                                            + pageNumber);
                            // StatusCode arrives as a string. Only a value of 11 leads to parsing
                            // the data object; any other value indexes the AllMessage arrays for
                            // the dialog shown below.
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                JSONObject dataObject = response.getJSONObject("data");
                                // every entry besides the paging fields is a winner keyed by its index
                                int length = dataObject.length() - 2;
                                // Example: a data object with 12 keys, one of them
                                // TOTAL_NUMBER_OF_PAGES, gives 10 winners, read from keys "0" to
                                // "9". An empty page leaves rewardList, totalNumberOfPages and
                                // pageNumber unchanged.
                                if (length > 0) {
                                    totalNumberOfPages = dataObject.getInt("TOTAL_NUMBER_OF_PAGES");

                                    for (int i = 0; i < length; i++) {

                                        JSONObject detailObject = dataObject.getJSONObject(i + "");
                                        Reward reward = new Reward();
                                        // Quiz rows put the gift type and gift text into the
                                        // cheque fields and DeliveredDate into the shipped date.
                                        // Every key is required; a missing one throws
                                        // JSONException and abandons the rest of this response.
                                        reward.setChequeImage(detailObject.getString("GiftType"));
                                        reward.setChequeNumber(detailObject.getString("GiftTypeText"));
                                        reward.setNameOnCheque(detailObject.getString("UserName"));
                                        reward.setUserCity(detailObject.getString("UserCity"));
                                        reward.setUserAge(detailObject.getString("UserAge"));
                                        reward.setUserGender(detailObject.getString("UserGender"));
                                        reward.setUserPicture(detailObject.getString("UserPicture"));
                                        reward.setDocketNumber(detailObject.getString("DocketNumber"));
                                        reward.setDocketImage(detailObject.getString("DocketPODCopy"));
                                        reward.setCourierCompany(detailObject.getString("CourierCompany"));
                                        reward.setShippedDate(detailObject.getString("DeliveredDate"));
                                        reward.setTotalAmount(detailObject.getString("Amount"));

                                        rewardList.add(reward);
                                    }
                                    // The first page creates the adapter over rewardList with the
                                    // "quiz" mode string and attaches it; later pages only add to
                                    // that list and notify the existing adapter.
                                    if (pageNumber < 2) {
                                        noListText.setVisibility(View.GONE);
                                        redeemListView.setVisibility(View.VISIBLE);
                                        if (rewardList != null) {
                                            redeemChequeOutAdapter = new RedeemChequeOutAdapter(getActivity(), rewardList, "quiz");
                                            redeemListView.setAdapter(redeemChequeOutAdapter);
                                            redeemChequeOutAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        redeemChequeOutAdapter.notifyDataSetChanged();
                                        redeemListView.onLoadMoreComplete();
                                    }
                                    // pageNumber is advanced only after a non-empty page is fully
                                    // parsed, so the next request and the next load-more check use
                                    // the following page.
                                    pageNumber++;
                                }
                            } else {
                                // Any other status ends the load-more state and shows the message
                                // stored for that status.
                                redeemListView.onLoadMoreComplete();
                                NotificationUtils.showNotificationDialog(
                                        getActivity().getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[statusCode],
                                        AllMessage.MESSAGE_TEXT[statusCode]);
                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged, and pageNumber stays unchanged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // This call sits outside the try so the list always leaves its loading state
                // before any dialog work.
                redeemListView.onLoadMoreComplete();
                // The empty catch absorbs failures from the dialog calls, such as getActivity()
                // returning null once the fragment is detached.
                try {
                    if (pageNumber < 2) {
                        NotificationUtils.dismissProgressDialog();
                    }
                    NotificationUtils.showNotificationDialog(getActivity()
                                    .getSupportFragmentManager(),
                            "Server Time Out",
                            "Your net connection is slow, please try again");
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The only parameter is the page number, read from the field each time this method
                // is called.
                Map<String, String> params = new HashMap<>();
                params.put("PageNumber",
                        String.valueOf(pageNumber));

                return params;
            }
        };
        // Sets a 30-second initial timeout with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                GET_REDEEM_LIST);
    }
}
