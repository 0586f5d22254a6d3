/*
 * Lists the winners of one tambola game in a full-screen view. onCreate shows a banner ad, reads
 * the game id from the launching Intent and posts it to the server. Each winner entry in the reply
 * becomes a string map drawn by TambolaLastGameWinnerAdapter. onResume styles the action bar and
 * puts the same id in its title. Unlike the fragment, rows carry the winner's total earned points,
 * and no network check is made before sending.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TambolaWinnersActivity extends BaseActivity {

	/**
	 * Passed along with this request when it is added to AppController's queue.
	 */
	public static String TAMBOLA_LAST_GAME_WINNER = "sign_in";

	private ListView listViewGameSummary;
	/**
	 * Stays 0 when the Intent carries no extras; see onCreate.
	 */
	private int tambolaId;
	private Activity activity;
	/**
	 * Only the loop in getWinnersList adds to this list, and that method is called once, from
	 * onCreate.
	 */
	private ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	private AdsHandler adsHandler;
	private LinearLayout adsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_tambola_game_winner);
		activity =  this;

		adsHandler = new AdsHandler(this);
		adsLayout = (LinearLayout)findViewById(R.id.adsLayout);
		adsHandler.displayBannerAds("tambola_last_game_winners", adsLayout);

		listViewGameSummary = (ListView) findViewById(R.id.listViewGameSummary);
		Bundle extras = new Bundle();
		// The empty Bundle made above is replaced at once by the Intent's extras, which may be
		// null.
		extras = getIntent().getExtras();
		if (extras != null) {
			// Falls back to 1 when extras exist but lack TambolaId, while no extras at all leave
			// the field at 0.
			tambolaId = extras.getInt("TambolaId",1);
		}
		getWinnersList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so tambolaId is already set; for example, id 7 gives the title
		// "List of Winners #7".
		getSupportActionBar().setTitle("List of Winners #"+tambolaId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0CA6DA")));
		getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
	}


	private void getWinnersList() {
		NotificationUtils.showProgressDialog(activity, "", "Loading");
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "http://api.example/API/tambola.api.php?action=getTambolaWinnerList",
				null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				NotificationUtils.dismissProgressDialog();
				Utils.printValue("JSON",jsonObject.toString());
				try{
					JSONObject dataObject = null;
					// Only status 11 fills the list; any other number indexes AllMessage for the
					// dialog title and text.
					int returnValue = Integer.parseInt(jsonObject.getString("StatusCode"));
					if(returnValue == 11) {
						dataObject = jsonObject.getJSONObject("data");
						Utils.printValue("dataObject->", dataObject + "");
						Utils.printValue("dataObject.length()->", dataObject.length() + "");
						// Keys "0" through dataLength-5 are read; with 6 keys in data that is
						// entries 0 and 1. Each entry becomes a map of five fields keyed by their
						// JSON names.
						int dataLength = dataObject.length();
						// Only the numbered winner entries are read; the last four keys of data are skipped
						for (int i = 0; i < (dataLength-4); i++) {
							String index = String.valueOf(i);
							JSONObject jsonObjectGameResults = dataObject.getJSONObject(index);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("TAMOLA_WINNING_COMBINATION_NAME", jsonObjectGameResults.getString("TAMOLA_WINNING_COMBINATION_NAME"));
							map.put("USER_NAME", jsonObjectGameResults.getString("USER_NAME"));
							map.put("USER_CITY", jsonObjectGameResults.getString("USER_CITY"));
							map.put("TOTAL_EARNED_POINTS", jsonObjectGameResults.getString("TOTAL_EARNED_POINTS"));
							map.put("USER_ID", jsonObjectGameResults.getString("USER_ID"));
							oslist.add(map);
						}

						// The adapter is built only after the loop, so a JSON error inside the
						// loop leaves the list without an adapter.
						TambolaLastGameWinnerAdapter adapter = new TambolaLastGameWinnerAdapter(activity,oslist,String.valueOf(tambolaId));
						listViewGameSummary.setAdapter(adapter);
					}else {
						NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[returnValue], AllMessage.MESSAGE_TEXT[returnValue]);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NotificationUtils.dismissProgressDialog();
				NotificationUtils.showNotificationDialog(getSupportFragmentManager(),"Server Time Out", "Your Network Connection is slow, Please try again");
			}
		}){
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The int id is sent as its decimal string; for example, 7 becomes "7".
				params.put("TambolaId", String.valueOf(tambolaId));
				return params;
			}
		};
		// 30000 ms timeout with one retry, which Volley gives 60000 ms because of the 1.0 backoff
		// multiplier.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0f));
		AppController.getInstance().addToRequestQueue(jsonObjReq,
				TAMBOLA_LAST_GAME_WINNER);
	}

}
