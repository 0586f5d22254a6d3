/*
 * Lists cricket contest gift dispatches in a fragment, paging through them with Volley POST
 * requests in the same pattern as the cheque-out list. onCreateView fetches page 1 and registers a
 * load-more listener when the network is up, or shows the empty-state text otherwise. Each parsed
 * page maps contest fields onto Reward's cheque-named setters, appends them to rewardList and
 * advances pageNumber, which getParams sends with the next request. Display goes through
 * RedeemChequeOutAdapter created with the "cricket" mode string.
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
import com.android.volley.RetryPolicy;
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

public class CricketContestFragment extends Fragment {
    private LoadMoreListView redeemListView;
    private RedeemChequeOutAdapter redeemChequeOutAdapter;
    /**
     * Wrapped by the adapter from the first page on; later pages append to this same list.
     */
    private List<Reward> rewardList;
    /**
     * Next page to request, starting at 1; values below 2 mark the first load, which owns the
     * progress dialog.
     */
    private int pageNumber = 1;
    /**
     * Page count from the last parsed page; load-more stops once pageNumber is greater than it.
     */
    private int totalNumberOfPages = 1;
    private TextView noListText;
    /**
     * Same tag string as ChequeOutFragment, so requests from both fragments share one queue tag.
     */
    public static String GET_REDEEM_LIST = "redeem_list";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cricket_contest, container, false);

        redeemListView = (LoadMoreListView) v.findViewById(R.id.listView);
        noListText = (TextView) v.findViewById(R.id.noDataTextView);

        rewardList = new ArrayList<>();
        // Only the network state at creation decides whether the load-more listener is registered.
        if (Utils.isNetworkAvailable(getActivity())) {

            getCricketContestList();

            redeemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Example: with 4 pages reported, pageNumber is 5 after the fourth page,
                        // so 5 <= 4 fails and the list is told no records remain.
                        if (pageNumber <= totalNumberOfPages) {
                            getCricketContestList();
                        } else {
                            redeemListView.onNoMoreRecord();
                        }
                    } else {
                        NotificationUtils.showNetworkStatusToast(getActivity());
                    }
                }
            });
        } else {
            // No request is made; the empty-state text replaces the list at once.
            NotificationUtils.showNetworkStatusToastAndReturn(getActivity());
            redeemListView.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Queues one request for the current pageNumber; the response handler, not this method,
     * advances it.
     */
    private void getCricketContestList() {
        if (pageNumber < 2)
            NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "http://api.rewards.example/API/courier.api.php?action=getCricketContestList", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is dismissed before the isAdded check, so it closes even if
                        // the fragment is gone.
                        if (pageNumber < 2)
                            NotificationUtils.dismissProgressDialog();

                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        try {

                            Utils.printValue("JSON Redeem Cricket contest", response.toString() + "Page Number->" + pageNumber);
                            // Status codes other than 11 index the AllMessage type and text arrays
                            // for the error dialog.
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));

                            if (statusCode == 11) {

                                JSONObject object = response.getJSONObject("data");
                                // Entries are keyed "0", "1", ...; the last two keys are not entries
                                int size = object.length() - 2;
                                // When size is 0 or less, the page count, views and pageNumber
                                // keep their values, so the next load-more asks for the same page.
                                if (size > 0) {
                                    totalNumberOfPages = object.getInt("TOTAL_NUMBER_OF_PAGES");
                                    for (int i = 0; i < size; i++) {

                                        // Example: a data object with 7 keys gives size 5, so
                                        // entries "0" through "4" are read.
                                        JSONObject obj=object.getJSONObject(""+i);
                                        Reward reward=new Reward();
                                        // Contest fields go into cheque-named setters: the courier
                                        // proof image as the cheque image, the user name as the
                                        // name on the cheque, the courier number as the docket
                                        // number, the dispatch date as the shipped date and the
                                        // gift price as the total amount.
                                        reward.setChequeImage(obj.getString("CourierPODImage"));
                                        reward.setSeriesName(obj.getString("SeriesName"));
                                        reward.setNameOnCheque(obj.getString("UserName"));
                                        reward.setUserCity(obj.getString("UserCity"));
                                        reward.setUserAge(obj.getString("UserAge"));
                                        reward.setUserGender(obj.getString("UserGender"));
                                        reward.setUserPicture(obj.getString("UserPicture"));
                                        reward.setDocketNumber(obj.getString("CourierNumber"));
                                        reward.setCourierCompany(obj.getString("CourierCompany"));
                                        reward.setShippedDate(obj.getString("DispatchDate"));
                                        reward.setTotalAmount(obj.getString("GiftPrice"));

                                        rewardList.add(reward);
                                    }

                                    if(pageNumber<2) {
                                        noListText.setVisibility(View.GONE);
                                        redeemListView.setVisibility(View.VISIBLE);

                                        if(rewardList!=null){
                                            // The "cricket" mode string is what sets these rows
                                            // apart from the cheque-out list in the shared
                                            // adapter.
                                            redeemChequeOutAdapter = new RedeemChequeOutAdapter(getActivity(), rewardList,"cricket");
                                            redeemListView.setAdapter(redeemChequeOutAdapter);
                                            redeemChequeOutAdapter.notifyDataSetChanged();
                                        }

                                    }else{
                                        redeemChequeOutAdapter.notifyDataSetChanged();
                                        redeemListView.onLoadMoreComplete();
                                    }
                                    // Incremented only when entries were read, so pageNumber
                                    // always points at the first page not yet loaded.
                                    pageNumber++;
                                }

                            } else {
                                redeemListView.onLoadMoreComplete();
                                NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs before the try, so the load-more state ends even if the dialog code throws;
                // the empty catch also covers getActivity returning null after detach.
                redeemListView.onLoadMoreComplete();
                try {
                    if (pageNumber < 2)
                        NotificationUtils.dismissProgressDialog();
                    NotificationUtils.showNotificationDialog(getActivity().getSupportFragmentManager(), "Server Time Out", "Your net connection is slow, please try again");
                }catch(Exception e){}
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                // Only the page number is sent; Volley reads it when building the body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("PageNumber",String.valueOf(pageNumber));
                return params;
            }
        };
        int socketTimeout = 30000;
        // One retry with multiplier 1.0: DefaultRetryPolicy adds the current timeout times 1.0 to
        // itself, so the retry waits up to 60 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_REDEEM_LIST);
    }

}
