/*
 * Shows a paged list of daily tambola winners, fetched by POST from the server's tambola winner
 * list action. onCreateView requests page 1 when online and attaches a load-more listener for
 * later pages. Each successful response is parsed into Reward objects, appended to rewardList and
 * displayed by a RedeemChequeOutAdapter created on the first page with the "tambola" mode string.
 * pageNumber and totalNumberOfPages are shared by the listener, the response handler and
 * getParams, and they decide which page is sent next and when fetching stops. Tambola rows carry
 * more fields than quiz rows: network, claim type, game number and game time.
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

public class DailyTambolaWinnersFragment extends Fragment {

    /**
     * Request-queue tag, with the same value used by the quiz and gift fragments.
     */
    public static String GET_REDEEM_LIST = "redeem_list";
    private List<Reward> rewardList;
    private LoadMoreListView redeemListView;
    private RedeemChequeOutAdapter redeemChequeOutAdapter;
    private TextView noListText;
    /**
     * pageNumber is the page to request next. totalNumberOfPages starts at 1 so the first
     * load-more check succeeds before the server has reported a count.
     */
    private int pageNumber = 1, totalNumberOfPages = 1;

    public DailyTambolaWinnersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        redeemListView = (LoadMoreListView) view.findViewById(R.id.listView);
        noListText = (TextView) view.findViewById(R.id.noDataTextView);
        rewardList = new ArrayList<>();

        // Without a network at creation, no request is made and no load-more listener is attached,
        // so this screen stays on the no-data text until it is created again.
        if (Utils.isNetworkAvailable(getActivity())) {
            getRedeemTambolaWinnersList();
            redeemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Example: if the server reported 2 pages, pageNumber is 3 after both have
                        // loaded, so this check fails and the list is told there are no more
                        // records.
                        if (pageNumber <= totalNumberOfPages) {
                            getRedeemTambolaWinnersList();
                        } else {
                            redeemListView.onNoMoreRecord();
                        }
                    } else {
                        // Offline at load-more time: only a toast is shown, and the counters stay
                        // unchanged so a later scroll can retry the same page.
                        NotificationUtils.showNetworkStatusToast(getActivity());
                    }
                }
            });
        } else {
            NotificationUtils.showNetworkStatusToastAndReturn(getActivity());
            redeemListView.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Sends one asynchronous POST for the current pageNumber; results are applied in onResponse or
     * onErrorResponse on the listener callbacks.
     */
    private void getRedeemTambolaWinnersList() {

        // Only the first page shows the blocking progress dialog; later pages use the list footer
        // handled by onLoadMoreComplete.
        if (pageNumber < 2) {
            NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        }

        CustomRequest jsonObjReq = new CustomRequest(Method.POST,
                "http://www.rewardsapp.example/API/courier.api.php?action=getTambolaWinnerList", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before the isAdded check so it does not stay
                        // open after the user leaves.
                        if (pageNumber < 2) {
                            NotificationUtils.dismissProgressDialog();
                        }
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            Utils.printValue("Page Number->"
                                    + pageNumber + "JSON Redeem Cheque out",
                                    response.toString());
                            // The status is parsed from a string field. Only 11 continues to the
                            // data object; other codes select the dialog type and text from
                            // AllMessage.
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {

                                JSONObject dataObject = response.getJSONObject("data");
                                // every entry besides the paging fields is a winner keyed by its index
                                int length = dataObject.length() - 2;
                                // Example: a data object with 7 keys, one of them
                                // TOTAL_NUMBER_OF_PAGES, yields 5 winners under keys "0" to "4". A
                                // result of zero or less skips parsing and leaves all state
                                // unchanged.
                                if (length > 0) {
                                    totalNumberOfPages = dataObject.getInt("TOTAL_NUMBER_OF_PAGES");

                                    for (int i = 0; i < length; i++) {

                                        JSONObject detailObject = dataObject
                                                .getJSONObject(i + "");

                                        Reward reward = new Reward();
                                        // GiftType and GiftTypeText go into the cheque image and
                                        // cheque number fields, which the adapter receives as
                                        // ordinary Reward data.
                                        reward.setChequeImage(detailObject.getString("GiftType"));
                                        reward.setChequeNumber(detailObject.getString("GiftTypeText"));
                                        reward.setNameOnCheque(detailObject
                                                .getString("UserName"));
                                        reward.setUserCity(detailObject
                                                .getString("UserCity"));
                                        reward.setUserAge(detailObject
                                                .getString("UserAge"));
                                        reward.setUserGender(detailObject
                                                .getString("UserGender"));
                                        reward.setUserPicture(detailObject
                                                .getString("UserPicture"));

                                        reward.setDocketNumber(detailObject
                                                .getString("DocketNumber"));

                                        reward.setCourierCompany(detailObject
                                                .getString("CourierCompany"));

                                        reward.setShippedDate(detailObject
                                                .getString("DeliveredDate"));

                                        reward.setTotalAmount(detailObject
                                                .getString("Amount"));

                                        // These four extra keys are read only for tambola winners.
                                        // Like every other key here they are required, and any
                                        // missing one throws JSONException, which stops this
                                        // response's handling.
                                        reward.setMobileNetwork(detailObject
                                                .getString("Network"));
                                        reward.setDocketImage(detailObject
                                                .getString("DocketPODCopy"));

                                        reward.setClaimType(detailObject
                                                .getString("ClaimType"));

                                        reward.setGameNumber(detailObject
                                                .getString("GameNumber"));

                                        reward.setGameTime(detailObject
                                                .getString("GameTime"));

                                        rewardList.add(reward);
                                    }
                                    // On the first page the adapter is created over rewardList and
                                    // attached; on later pages the new rows are already in that
                                    // list, so a notify and ending the load-more state are enough.
                                    if (pageNumber < 2) {
                                        noListText.setVisibility(View.GONE);
                                        redeemListView.setVisibility(View.VISIBLE);
                                        if (rewardList != null) {
                                            redeemChequeOutAdapter = new RedeemChequeOutAdapter(getActivity(), rewardList, "tambola");
                                            redeemListView.setAdapter(redeemChequeOutAdapter);
                                            redeemChequeOutAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        redeemChequeOutAdapter.notifyDataSetChanged();
                                        redeemListView.onLoadMoreComplete();
                                    }
                                    // The counter moves forward only after a whole non-empty page
                                    // has been parsed, so a failed or empty response leaves the
                                    // same page to be requested again.
                                    pageNumber++;
                                }
                            } else {
                                // A non-success status also ends the load-more state so the list
                                // stops waiting.
                                redeemListView.onLoadMoreComplete();
                                NotificationUtils.showNotificationDialog(
                                        getActivity().getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[statusCode],
                                        AllMessage.MESSAGE_TEXT[statusCode]);
                            }

                        } catch (JSONException e) {
                            // A JSON error is only logged; the list keeps what it had and
                            // pageNumber is not advanced.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // This runs before the try so the loading footer is cleared even if the dialog
                // code fails.
                redeemListView.onLoadMoreComplete();
                // The catch is empty, so failures while dismissing or showing the dialog are
                // ignored, for example when getActivity() is null after the fragment has been
                // detached.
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
                // Builds the POST parameters from the current pageNumber each time it is called.
                Map<String, String> params = new HashMap<>();
                params.put("PageNumber",
                        String.valueOf(pageNumber));
                return params;
            }
        };
        // Sets a 30 000 ms initial timeout, together with Volley's default maximum retries and
        // backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                GET_REDEEM_LIST);
    }
}
