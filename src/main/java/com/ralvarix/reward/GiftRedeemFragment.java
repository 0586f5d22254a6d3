/*
 * Shows a paged list of redeemed gift rewards, fetched by POST from the server's reward list
 * action. onCreateView requests page 1 when online and attaches a load-more listener for later
 * pages. Each successful response becomes Reward objects appended to rewardList, shown by a
 * RedeemChequeOutAdapter created on the first page with the "gift" mode string. The listener, the
 * response handler and getParams share pageNumber and totalNumberOfPages, which decide the page
 * sent next and when loading stops.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRedeemFragment extends Fragment {

    /**
     * Request-queue tag, with the same value the quiz and tambola fragments use.
     */
    public static String GET_REDEEM_LIST = "redeem_list";
    private List<Reward> rewardList;
    private LoadMoreListView redeemListView;
    private RedeemChequeOutAdapter redeemChequeOutAdapter;
    private TextView noListText;
    /**
     * pageNumber is the next page to request. totalNumberOfPages starts at 1 and is replaced by
     * the server's count on each non-empty page.
     */
    private int pageNumber = 1, totalNumberOfPages = 1;

    public GiftRedeemFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gift_redeem, container, false);
        redeemListView = (LoadMoreListView) view.findViewById(R.id.listView);
        noListText = (TextView) view.findViewById(R.id.noDataTextView);
        rewardList = new ArrayList<>();

        // Page 1 is fetched and load-more enabled only when the network is available at creation.
        if (Utils.isNetworkAvailable(getActivity())) {
            getGiftRedeemList();
            redeemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Example: with 4 pages reported, loading continues until pageNumber
                        // reaches 5, after which onNoMoreRecord is called instead of a request.
                        if (pageNumber <= totalNumberOfPages) {
                            getGiftRedeemList();
                        } else {
                            redeemListView.onNoMoreRecord();
                        }
                    } else {
                        NotificationUtils.showNetworkStatusToast(getActivity());
                    }
                }
            });
        } else {
            // Offline at creation: the list is hidden and the no-data text is shown.
            NotificationUtils.showNetworkStatusToastAndReturn(getActivity());
            redeemListView.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Queues one POST for the current pageNumber; all parsing, adapter setup and counter changes
     * happen in the response listener.
     */
    private void getGiftRedeemList() {

        // The progress dialog is shown only for the first page; later pages use the list's
        // load-more footer.
        if (pageNumber < 2) {
            NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        }

        CustomRequest jsonObjReq = new CustomRequest(Method.POST,
                "http://www.rewardsapp.example/API/courier.api.php?action=getRewardList", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before the isAdded check so it closes even if
                        // the fragment has been detached.
                        if (pageNumber < 2) {
                            NotificationUtils.dismissProgressDialog();
                        }
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            Utils.printValue(
                                    "JSON Redeem Gift Redeem",
                                    response.toString() + "Page Number->"
                                            + pageNumber);
                            // StatusCode arrives as a string. Only 11 leads to parsing the data
                            // object, and other values pick the dialog text from AllMessage.
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                JSONObject dataObject = response.getJSONObject("data");
                                // every entry besides the paging fields is a reward keyed by its index
                                int length = dataObject.length() - 2;
                                // Example: 5 keys in the data object, one of them
                                // TOTAL_NUMBER_OF_PAGES, give 3 rewards under keys "0" to "2". A
                                // count of zero or less leaves the list and both counters
                                // untouched.
                                if (length > 0) {
                                    totalNumberOfPages = dataObject.getInt("TOTAL_NUMBER_OF_PAGES");

                                    for (int i = 0; i < length; i++) {

                                        JSONObject detailObject = dataObject.getJSONObject(i + "");
                                        Reward reward = new Reward();
                                        // For gifts, the cheque image field holds RewardsPODImage
                                        // and the shipped date holds DispatchDt; no gift-type or
                                        // docket fields are read.
                                        reward.setChequeImage(detailObject.getString("RewardsPODImage"));
                                        reward.setNameOnCheque(detailObject.getString("UserName"));
                                        reward.setUserCity(detailObject.getString("UserCity"));
                                        reward.setUserAge(detailObject.getString("UserAge"));
                                        reward.setUserGender(detailObject.getString("UserGender"));
                                        reward.setUserPicture(detailObject.getString("UserPicture"));
                                        reward.setShippedDate(detailObject.getString("DispatchDt"));
                                        reward.setTotalAmount(detailObject.getString("Amount"));
                                        // Only the first ProductDetail entry is used, for the
                                        // product name. An empty array, like any missing key,
                                        // throws JSONException and stops handling this response.
                                        JSONArray productDetailArray = detailObject.getJSONArray("ProductDetail");
                                        JSONObject productDetailObj = productDetailArray.getJSONObject(0);
                                        reward.setProductName(productDetailObj.getString("ProductName"));
                                        rewardList.add(reward);
                                    }
                                    // The first page creates and attaches the adapter over
                                    // rewardList; later pages add rows to that list, then notify
                                    // the adapter and end the load-more state.
                                    if (pageNumber < 2) {
                                        noListText.setVisibility(View.GONE);
                                        redeemListView.setVisibility(View.VISIBLE);
                                        if (rewardList != null) {
                                            redeemChequeOutAdapter = new RedeemChequeOutAdapter(getActivity(), rewardList, "gift");
                                            redeemListView.setAdapter(redeemChequeOutAdapter);
                                            redeemChequeOutAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        redeemChequeOutAdapter.notifyDataSetChanged();
                                        redeemListView.onLoadMoreComplete();
                                    }
                                    // pageNumber is advanced only after a non-empty page is fully
                                    // parsed.
                                    pageNumber++;
                                }
                            } else {
                                // A non-success status ends the load-more state and shows the
                                // message for that code.
                                redeemListView.onLoadMoreComplete();
                                NotificationUtils.showNotificationDialog(
                                        getActivity().getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[statusCode],
                                        AllMessage.MESSAGE_TEXT[statusCode]);
                            }

                        } catch (JSONException e) {
                            // JSON errors are only logged; pageNumber stays the same.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs before the try so the footer is cleared whatever happens with the dialogs.
                redeemListView.onLoadMoreComplete();
                // The empty catch swallows failures from the dialog calls, such as getActivity()
                // returning null after the fragment is detached.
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
                // The page number is read from the field each time the parameters are built.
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
