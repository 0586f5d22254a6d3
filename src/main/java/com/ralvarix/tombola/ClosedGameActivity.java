/*
 * Shows a paged list of closed tambola games with a banner ad, loading one page per server
 * request. pageNumber and totalNumberOfPages are shared between the first load and the load-more
 * listener: each successful response appends rows to oslist, updates the page total and advances
 * pageNumber. The first page builds the adapter, and later pages only refresh it. Tapping a row
 * hands that game's id to an interstitial ad call.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.component.LoadMoreListView;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClosedGameActivity extends BaseActivity {

	private Activity activity;
	private LoadMoreListView listViewGameSummary;
	/**
	 * pageNumber is the next page to request, starting at 1. totalNumberOfPages is replaced by the
	 * server's count after every successful page.
	 */
	private int pageNumber = 1, totalNumberOfPages = 1;
	private LinearLayout headerLayout;
	/**
	 * Holds the rows of every page loaded so far. The adapter is built over this same list, so
	 * appending and then calling notifyDataSetChanged updates the view.
	 */
	private ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	private TambolaHomeActivityCommonAdapter adapter;
	public static String TAMBOLA_CLOSED_GAME = "sign_in";
	private AdsHandler adsHandler;
	private LinearLayout adsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_closed_tambola_game);

		activity = ClosedGameActivity.this;
		adsHandler = new AdsHandler(ClosedGameActivity.this);

		adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
		listViewGameSummary = (LoadMoreListView) findViewById(R.id.listViewGameSummary);
		headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
		headerLayout.setBackgroundColor(Color.parseColor("#229CC5"));

		adsHandler.displayBannerAds(
				"tambola_closed_game_results", adsLayout);

		// Without a network at start, nothing is loaded and no load-more listener is attached, so
		// the list stays empty until the activity is recreated.
		if (Utils.isNetworkAvailable(activity)) {
			getClosedGame();

			listViewGameSummary
					.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							if (Utils.isNetworkAvailable(activity)) {
								// Fetches while the next page is within the known total. For
								// example, with 3 pages, after page 3 loads pageNumber becomes 4
								// and the list is told there are no more records.
								if (pageNumber <= totalNumberOfPages)
									getClosedGame();
								else
									listViewGameSummary.onNoMoreRecord();
							} else
								NotificationUtils
										.showNetworkStatusToast(activity);
						}
					});

		} else {
			NotificationUtils.showNetworkStatusToast(activity);
		}

		listViewGameSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		  		@Override

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HashMap<String,String> map = new HashMap<String, String>();
					Adapter adapter = parent.getAdapter();
					// Rows are the HashMaps built in getClosedGame, so TAMOLA_ID is always
					// present.
					map = (HashMap<String,String>) adapter.getItem(position);
					String tambolaId=map.get("TAMOLA_ID");
					Bundle bundle = new Bundle();
					// The id is converted to an int and carried in a bundle passed to the
					// interstitial ad call.
					bundle.putInt("TambolaId", Utils.convertStringToInteger(tambolaId, 1));
					adsHandler.displayInterstitialAd("tambola_last_game_winners",
							"isTambolaClosedGameWinnersAdsDisplay", true, bundle);

				}

			});
	}

	private void getClosedGame() {
		// The blocking progress dialog is only used for the first page. Later pages rely on the
		// list's own load-more state.
		if (pageNumber < 2)
			NotificationUtils.showProgressDialog(activity, "", "Loading");

		CustomRequest jsonObjReq = new CustomRequest(
				Request.Method.POST,
				"https://www.app.example/API/tambola.api.php?action=getClosedTambolaGame", null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						if (pageNumber < 2)
							NotificationUtils.dismissProgressDialog();
						Utils.printValue("JSON", response.toString());

						try {
							int statusCode = Integer.parseInt(response
									.getString("StatusCode"));

							if (statusCode == 11) {
								JSONObject dataObject = response
										.getJSONObject("data");

								Utils.printValue("dataObject->",
										dataObject.toString());

								Utils.printValue(
										"dataObject.length()->"
												+ dataObject.length()
												+ "Current Page Number->",
										pageNumber + "");

								// The page count is read before the rows, so the load-more check
								// uses the latest total.
								totalNumberOfPages = dataObject
										.getInt("TOTAL_NUMBER_OF_PAGES");
								HashMap<String, String> map = null;

								// Rows sit under keys "0", "1" and so on next to two other keys,
								// one being TOTAL_NUMBER_OF_PAGES. Subtracting 2 gives the row
								// count: 12 keys mean rows "0" to "9".
								for (int i = 0; i < dataObject.length() - 2; i++) {

									JSONObject eachRow = dataObject
											.getJSONObject(i + "");

									map = new HashMap<String, String>();
									map.put("TAMOLA_ID",
											eachRow.getString("TAMOLA_ID"));
									map.put("TAMOLA_START_DATE", eachRow
											.getString("TAMOLA_START_DATE"));
									map.put("TAMOLA_END_DATE",
											eachRow.getString("TAMOLA_END_DATE"));
									oslist.add(map);
								}

								// The first page attaches a new adapter. Later pages only notify
								// it and end the list's loading state.
								if (pageNumber < 2) {
									adapter = new TambolaHomeActivityCommonAdapter(
											activity, oslist);
									listViewGameSummary.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
									listViewGameSummary.onLoadMoreComplete();
								}
								// Advanced only on a status-11 reply, so a failed page is
								// requested again on the next load-more.
								pageNumber++;
							} else {
								NotificationUtils.showNotificationDialog(
										getSupportFragmentManager(),
										AllMessage.MESSAGE_TYPE[statusCode],
										AllMessage.MESSAGE_TEXT[statusCode]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (pageNumber < 2)
							NotificationUtils.dismissProgressDialog();
						// Ends the load-more state even on error, so scrolling can trigger another
						// attempt for the same page.
						listViewGameSummary.onLoadMoreComplete();
						NotificationUtils
								.showNotificationDialog(
										getSupportFragmentManager(),
										"Server Time Out",
										"Your Network Connection is slow, Please try again");
					}
				}) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the page number current when Volley builds the body. It is not incremented
				// until the response arrives.
				params.put("PageNumber", "" + pageNumber);

				return params;
			}
		};

		int socketTimeout = 30000;// 30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsonObjReq.setRetryPolicy(policy);
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq,
				TAMBOLA_CLOSED_GAME);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The action bar title, up arrow, colour and back icon are set again on every resume.
		getSupportActionBar().setTitle("Closed Tambola Game");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#0CA6DA")));
		getSupportActionBar().setHomeAsUpIndicator(
				getResources().getDrawable(R.drawable.navigation_back));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
