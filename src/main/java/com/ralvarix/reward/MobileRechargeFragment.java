/*
 * Shows a paged list of mobile recharge rewards fetched from the server. onCreateView checks
 * connectivity, starts the first fetch and sets a load-more listener that asks for further pages
 * until pageNumber passes totalNumberOfPages. getMobileRechargeList posts the current pageNumber
 * through a Volley request. Its success listener parses the JSON into Reward objects and appends
 * them to rewardList. On the first page it builds a RedeemChequeOutAdapter over that list; on
 * later pages it only notifies the adapter. It then advances pageNumber. pageNumber,
 * totalNumberOfPages and rewardList are fields shared by onCreateView, the request builder and
 * both response listeners.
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
import com.android.volley.Request;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class MobileRechargeFragment extends Fragment {

    private TextView noListText;
    private LoadMoreListView redeemListView;
    /**
     * Grows across pages and is the same list the adapter reads, so new rows appear by appending
     * here and then notifying the adapter.
     */
    private List<Reward> rewardList;
    /**
     * Next page to request, starting at 1; a value below 2 marks the first load, which alone shows
     * the progress dialog and creates the adapter.
     */
    private int pageNumber = 1;
    /**
     * Starts at 1, matching pageNumber, until the first non-empty response replaces it with the
     * server's page count.
     */
    private int totalNumberOfPages = 1;
    private RedeemChequeOutAdapter redeemChequeOutAdapter;
    /**
     * Tag under which every list request is added to the app's request queue.
     */
    public static String GET_REDEEM_LIST = "redeem_list";

    public MobileRechargeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mobile_recharge, container, false);

        redeemListView = (LoadMoreListView) v.findViewById(R.id.listView);
        noListText = (TextView) v.findViewById(R.id.noDataTextView);

        rewardList = new ArrayList<>();

        // Without a connection no request is made and no load-more listener is set; the list is
        // hidden and the empty-data text is shown instead.
        if (Utils.isNetworkAvailable(getActivity())) {
            getMobileRechargeList();

            // It is used for load more list
            redeemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Example: with totalNumberOfPages 3, pages 1 to 3 are fetched; after page
                        // 3 succeeds pageNumber is 4, so the next load-more call ends loading with
                        // onNoMoreRecord.
                        if (pageNumber <= totalNumberOfPages) {
                            getMobileRechargeList();
                        } else {
                            redeemListView.onNoMoreRecord();
                        }
                    } else
                        NotificationUtils.showNetworkStatusToast(getActivity());
                }
            });
        } else {
            NotificationUtils.showNetworkStatusToastAndReturn(getActivity());
            redeemListView.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);

        }
        return v;
    }

    /*
    * This method is used to get the mobile recharge list from the server
    */
    private void getMobileRechargeList() {
        // Only the first page shows a blocking progress dialog; later pages rely on the list's own
        // load-more state.
        if (pageNumber < 2) {
            NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        }
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "http://www.rewards.example/API/courier.api.php?action=getRechargeList", null,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {

                        JSONObject jsonObject = (JSONObject) response;
                        // The dialog is dismissed before the isAdded check, so it closes even when
                        // the fragment has already been detached.
                        if (pageNumber < 2) {
                            NotificationUtils.dismissProgressDialog();
                        }
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            Utils.printValue("JSON Redeem Mobile Recharge", jsonObject.toString() + "Page Number->" + pageNumber);
                            // StatusCode arrives as a string and is parsed; 11 is the only value
                            // treated as success, and any other value indexes AllMessage's arrays
                            // to pick the dialog title and text.
                            int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                            if (statusCode == 11) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // The data object is taken to hold two keys besides the entries,
                                // one of them TOTAL_NUMBER_OF_PAGES, with entries keyed "0", "1"
                                // and so on; for example, 12 keys give 10 entries keyed "0" to
                                // "9". A page with no entries changes nothing, so pageNumber does
                                // not advance.
                                int dataLength = dataObject.length() - 2;
                                if (dataLength > 0) {
                                    totalNumberOfPages = dataObject.getInt("TOTAL_NUMBER_OF_PAGES");
                                    for (int k = 0; k < dataLength; k++) {
                                        // A missing key throws JSONException, which is caught
                                        // below after any earlier entries of this page have
                                        // already been appended.
                                        JSONObject detailObject = dataObject.getJSONObject("" + k);
                                        Reward reward = new Reward();
                                        reward.setMobileNetwork(detailObject.getString("MobileNetwork"));
                                        reward.setMobileNumber(detailObject.getString("MobileNumber"));
                                        // The user's name is stored in the nameOnCheque field,
                                        // which the adapter shows as the row title.
                                        reward.setNameOnCheque(detailObject.getString("UserName"));
                                        reward.setUserCity(detailObject.getString("UserCity"));
                                        reward.setUserAge(detailObject.getString("UserAge"));
                                        reward.setUserGender(detailObject.getString("UserGender"));
                                        reward.setUserPicture(detailObject.getString("UserPicture"));
                                        reward.setRechargeDate(detailObject.getString("RechargeDate"));
                                        reward.setTotalAmount(detailObject.getString("RechargeAmount"));
                                        rewardList.add(reward);
                                    }
                                    // First page: swap the empty text for the list and attach a
                                    // new adapter over rewardList. Later pages only notify the
                                    // existing adapter and end the load-more state.
                                    if (pageNumber < 2) {
                                        noListText.setVisibility(View.GONE);
                                        redeemListView.setVisibility(View.VISIBLE);
                                        if (rewardList != null) {
                                            redeemChequeOutAdapter = new RedeemChequeOutAdapter(getActivity(), rewardList, "mobile");
                                            redeemListView.setAdapter(redeemChequeOutAdapter);
                                            redeemChequeOutAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        redeemChequeOutAdapter.notifyDataSetChanged();
                                        redeemListView.onLoadMoreComplete();
                                    }
                                    // Advanced only after a successful non-empty page, so a failed
                                    // or empty response leaves the same page to be requested next
                                    // time.
                                    pageNumber = pageNumber + 1;
                                }
                            } else {
                                // Ends the load-more state even though nothing was added, then
                                // shows the server's message for this status code.
                                redeemListView.onLoadMoreComplete();
                                NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, not only a timeout, shows the same slow-connection dialog.
                // The try block swallows anything thrown, for example when getActivity() returns
                // null because the fragment was detached.
                redeemListView.onLoadMoreComplete();
                try {
                    if (pageNumber < 2) {
                        NotificationUtils.dismissProgressDialog();
                    }
                    NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(), "Server Time Out", "Your net connection is slow, please try again");
                } catch (Exception e) {

                }
            }
        }) {

            /*
             * Passing the page number as request parameter
			 */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the request body, so it carries the pageNumber that is
                // current at that moment.
                params.put("PageNumber", String.valueOf(pageNumber));
                return params;
            }
        };
        // Sets a 30-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_REDEEM_LIST);
    }

}
