/*
 * Lets the player claim winning combinations for their second ticket, one button per combination.
 * Each button opens a confirmation dialog, and "yes" posts the combination type together with the
 * stored purchase id to the server. A reply with status 11 greys out the matching button. A reply
 * with status 17 marks a bogey. If the first ticket was already flagged, it wipes both tickets'
 * stored state and local cross tables and restarts at the home screen. Otherwise it only flags
 * this ticket. Ticket and user ids are read from shared preferences each time a request is built.
 */
package com.ralvarix.tombola;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.R;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimFragmentSecondTicket extends Fragment {

	/**
	 * Each view's click listener passes a combination key to popUpDemo, and claim maps the same
	 * key back to the view on success, so the two sets of strings must match exactly.
	 */
	private TextView early_five, top_line, middle_line, bottom_line,
			left_half_hs, right_half_hs, six_corners, all_even, all_odd,
			full_house;
	private DataBaseFunctions dataBaseFunctions;
	/**
	 * Tag the claim requests are queued under in the shared Volley queue.
	 */
	public static String CLAIM_TICKET = "sign_in";
	private TambolaPlayActivity tambolaPlayActivity;

	public ClaimFragmentSecondTicket() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup containner,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.claim_fragment_second,
				containner, false);
		early_five = (TextView) view.findViewById(R.id.early_five);
		top_line = (TextView) view.findViewById(R.id.top_line);
		middle_line = (TextView) view.findViewById(R.id.middle_line);
		bottom_line = (TextView) view.findViewById(R.id.bottom_line);
		left_half_hs = (TextView) view.findViewById(R.id.left_half_hs);
		right_half_hs = (TextView) view.findViewById(R.id.right_half_hs);
		six_corners = (TextView) view.findViewById(R.id.six_corners);
		all_even = (TextView) view.findViewById(R.id.all_even);
		all_odd = (TextView) view.findViewById(R.id.all_odd);
		full_house = (TextView) view.findViewById(R.id.full_house);

		// Needed only on the bogey path, where both cross tables are cleared.
		dataBaseFunctions = new DataBaseFunctions(getActivity());

		// Every listener below follows the same pattern: a display title for the dialog text and a
		// server-side key that ends up as CombinationType.
		early_five.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Early Five", "early_five");
			}
		});

		top_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Top Line", "top_line");
			}
		});

		middle_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Middle Line", "middle_line");
			}
		});

		bottom_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Bottom Line", "bottom_line");
			}
		});

		left_half_hs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Left Half House", "left_half_house");
			}
		});

		right_half_hs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Right Half House", "right_half_house");
			}
		});

		six_corners.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Six Corners", "six_corners");
			}
		});

		all_even.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("All Even Number", "all_even_number");
			}
		});

		all_odd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("All Odd Number", "all_odd_number");
			}
		});

		full_house.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUpDemo("Full House", "full_house");
			}
		});

		return view;
	}

	/**
	 * Sends one claim for comType and handles every outcome inside the Volley callbacks, so it
	 * returns at once. The progress dialog shown here is dismissed in both the success and error
	 * listener.
	 */
	private void claim(final String comType) {
		NotificationUtils.showProgressDialog(getActivity(), "", "Loading");
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				"https://www.app.example/API/tambola.api.php?action=CrossTambolaCombination", null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						NotificationUtils.dismissProgressDialog();
						// the player has left the play screen meanwhile
						if (!isAdded()) {
							return;
						}

						Utils.printValue("JSON CF", response.toString());

						try {
							Utils.printValue("JSON", response.toString());
							int statusCode = Integer.parseInt(response
									.getString("StatusCode"));

							// On success the key is matched against the ten known keys to disable
							// its button. A key outside that list still shows the toast but leaves
							// every button enabled.
							if (statusCode == 11) {
								NotificationUtils.showNotificationToast(
										getActivity(), "Claim Successful");

								if (comType.equals("early_five"))
									inflateClaimButton(early_five);
								else if (comType.equals("top_line"))
									inflateClaimButton(top_line);
								else if (comType.equals("middle_line"))
									inflateClaimButton(middle_line);
								else if (comType.equals("bottom_line"))
									inflateClaimButton(bottom_line);
								else if (comType.equals("left_half_house"))
									inflateClaimButton(left_half_hs);
								else if (comType.equals("right_half_house"))
									inflateClaimButton(right_half_hs);
								else if (comType.equals("six_corners"))
									inflateClaimButton(six_corners);
								else if (comType.equals("all_even_number"))
									inflateClaimButton(all_even);
								else if (comType.equals("all_odd_number"))
									inflateClaimButton(all_odd);
								else if (comType.equals("full_house"))
									inflateClaimButton(full_house);
							} else if (statusCode == 17) {

								// A stored flag that the other ticket already had a bogey means
								// this second bogey leaves the player with no valid ticket.
								if (SharedPreferencesUtil.getPreferences(
										getActivity(), "isBoggyFirstTicket",
										false)) {

									// Resets the bought flag and blanks the purchase, ticket and
									// cross-number entries for both slots 0 and 1, plus the shared
									// random-number and box values, so no ticket data survives
									// into the next game.
									SharedPreferencesUtil.savePreferences(
											getActivity(), "isBoughtTicket",
											false);
									SharedPreferencesUtil.savePreferences(
											getActivity(), "purchasedId0", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(), "ticketId0", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(), "crossNumber0", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(), "purchasedId1", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(), "ticketId1", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(), "crossNumber1", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(), "randomNumber", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(),
											"check27boxvalue", "");
									SharedPreferencesUtil.savePreferences(
											getActivity(), "isUserBogey", true);
									Utils.printValue("Claim Error", "");

									NotificationUtils
											.showNotificationToast(
													getActivity(),
													"Sorry, Your Claim was a Bogey.\u00a0Your Ticket has been Cancelled");

									// NEW_TASK with CLEAR_TASK replaces the whole back stack, so
									// pressing back cannot return to the cancelled game.
									Intent intent = new Intent(getActivity(),
											TambolaHomeActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									// Both calls run before the home screen starts, so it never
									// sees stale crossed numbers. One call passes true and the
									// other false.
									dataBaseFunctions.clearCrossTable(true);
									dataBaseFunctions.clearCrossTable(false);
									startActivity(intent);
								} else {
									// Only this ticket is flagged, and the screen stays open for
									// the other ticket. The next bogey on the other ticket will
									// then find the flag and take the full-reset path.
									SharedPreferencesUtil.savePreferences(
											getActivity(),
											"isBoggySecondTicket", true);
									NotificationUtils
											.showNotificationToast(
													getActivity(),
													"Sorry, Your Claim was a Bogey."
															+ " Your First/Second ticket has been Cancelled"
															+ ". You can still play with the other ticket.");
								}
							} else {
								// Any other status code is used directly as an index into the
								// shared message table.
								NotificationUtils.showNotificationToast(
										getActivity(),
										AllMessage.MESSAGE_TEXT[statusCode]);
							}
						} catch (JSONException e) {
							// Malformed JSON is only logged, and the player sees no message once
							// the progress dialog is gone.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// hide the progress dialog
						NotificationUtils.dismissProgressDialog();
						// Same guard as the success path. Without it, getActivity() would be null
						// for the toast after the fragment is detached.
						if (!isAdded()) {
							return;
						}
						Toast.makeText(getActivity(),
								"Error " + error.toString(), Toast.LENGTH_LONG)
								.show();
					}
				}) {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"TambolaId",
						SharedPreferencesUtil.getPreferences(getActivity(),
								"tambolaId", ""));
				params.put("UserId", SharedPreferencesUtil.getPreferences(
						getActivity(), "UserId", ""));
				params.put("CombinationType", comType);
				// purchasedId1 ties the claim to the second ticket's purchase. A blank value goes
				// through as an empty parameter.
				params.put("PurchasedId", SharedPreferencesUtil.getPreferences(
						getActivity(), "purchasedId1", ""));

				return params;
			}

		};

		// Raises the per-attempt timeout to 30000 ms while keeping Volley's default retry count
		// and backoff.
		int socketTimeout = 30000;// 30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsonObjReq.setRetryPolicy(policy);

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, CLAIM_TICKET);
	}

	/**
	 * Builds a new non-cancellable confirmation dialog for each tap. The claim is sent only when
	 * the device is online.
	 */
	public void popUpDemo(String claimTitle, final String combType) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmation_popup);

		TextView claim_desc = (TextView) dialog.findViewById(R.id.claim_desc);
		TextView yes = (TextView) dialog.findViewById(R.id.con_popup_yes);
		TextView no = (TextView) dialog.findViewById(R.id.con_popup_no);

		claim_desc.setText("Are you sure to claim " + claimTitle);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, the dialog stays open so the player can retry or press no.
				if (!Utils.isNetworkAvailable(getActivity()))
					NotificationUtils.showNetworkStatusToast(getActivity());
				else {
					claim(combType);
					dialog.dismiss();
				}

			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// With back and outside taps disabled, the no button or an online yes is the only way to
		// close the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Marks a combination as claimed: disabled background and text colour, and no longer
	 * clickable, so the same combination cannot be sent twice from this view.
	 */
	private void inflateClaimButton(final TextView textView) {
		textView.setBackgroundResource(R.drawable.claim_fragment_disable);
		textView.setTextColor(getResources().getColor(
				R.color.fragment_combination_disable_text_color));
		textView.setClickable(false);
	}

}
