/*
 * Offers ten tambola win combinations as buttons, and each tap opens a confirmation dialog.
 * Confirming while online posts a claim through Volley with the game id, the user id, the
 * combination key and the first ticket's purchase id, all read from shared preferences. A
 * StatusCode of 11 greys out the claimed button. A StatusCode of 17 (a bogey) either marks only
 * the first of two tickets as cancelled, or clears all ticket state and the local cross tables and
 * returns to the tambola home screen. Any other code shows a message looked up by that code. The
 * key strings passed to popUpDemo must match the strings checked in claim's response handler.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class ClaimFragment extends Fragment{

    private TambolaPlayActivity tambolaPlayActivity;
    /**
     * The ten combination buttons, bound in onCreateView; inflateClaimButton disables each one
     * after a successful claim.
     */
    private TextView early_five, top_line, middle_line, bottom_line, left_half_hs, right_half_hs, six_corners, all_even, all_odd, full_house;
    /**
     * Tag attached to each claim request when it is added to the app's request queue.
     */
    public static String CLAIM_TICKET = "sign_in";
    /**
     * Used only on the full-bogey path, to clear the cross tables.
     */
    private DataBaseFunctions dataBaseFunctions;

    /**
     * Inflate the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.activity_claim_fragment,container,false);
        early_five = (TextView)v.findViewById(R.id.early_five);
        top_line = (TextView)v.findViewById(R.id.top_line);
        middle_line = (TextView)v.findViewById(R.id.middle_line);
        bottom_line = (TextView)v.findViewById(R.id.bottom_line);
        left_half_hs = (TextView)v.findViewById(R.id.left_half_hs);
        right_half_hs = (TextView)v.findViewById(R.id.right_half_hs);
        six_corners = (TextView)v.findViewById(R.id.six_corners);
        all_even = (TextView)v.findViewById(R.id.all_even);
        all_odd = (TextView)v.findViewById(R.id.all_odd);
        full_house = (TextView)v.findViewById(R.id.full_house);
        dataBaseFunctions = new DataBaseFunctions(getActivity());

        // Each listener passes a label that is shown in the dialog and a key that is sent as
        // CombinationType; if a key has no matching branch in claim, a successful claim leaves its
        // button enabled.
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
                // The key is "left_half_house", not the view id left_half_hs; the response branch
                // checks the key.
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

        return v;
    }

    /**
     * Api integration for claim tickets
     *
     */

    private void claim(final String combinationType){

        // Both response listeners dismiss this dialog before their isAdded check, so it never
        // stays on screen after the user leaves.
        NotificationUtils.showProgressDialog(getActivity(), "", "Loading");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://www.api-host.example/API/tambola.api.php?action=CrossTambolaCombination", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NotificationUtils.dismissProgressDialog();
                        // the player has left the play screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        Utils.printValue("JSON CF", response.toString());
                        try {
                            Utils.printValue("JSON", response.toString());
                            // StatusCode arrives as a string; its parsed value selects the branch:
                            // 11 is success, 17 is a bogey, and anything else goes to the message
                            // lookup.
                            int res = Integer.parseInt(response.getString("StatusCode"));
                            if(res == 11){
                                NotificationUtils.showNotificationToast(getActivity(), "Claim Successful");
                                // For example, claiming "top_line" with code 11 disables only the
                                // top_line button; the other buttons stay clickable.
                                if(combinationType.equals("early_five")){
                                    inflateClaimButton(early_five);
                                }else if (combinationType.equals("top_line")){
                                    inflateClaimButton(top_line);
                                }else if (combinationType.equals("middle_line")){
                                    inflateClaimButton(middle_line);
                                }else if(combinationType.equals("bottom_line")){
                                    inflateClaimButton(bottom_line);
                                }else if(combinationType.equals("left_half_house")){
                                    inflateClaimButton(left_half_hs);
                                }else if(combinationType.equals("right_half_house")){
                                    inflateClaimButton(right_half_hs);
                                }else if(combinationType.equals("six_corners")){
                                    inflateClaimButton(six_corners);
                                }else if(combinationType.equals("all_even_number")){
                                    inflateClaimButton(all_even);
                                }else if(combinationType.equals("all_odd_number")){
                                    inflateClaimButton(all_odd);
                                }else if(combinationType.equals("full_house")){
                                    inflateClaimButton(full_house);
                                }
                            }else if(res == 17){
                                // A partial bogey applies when a second ticket exists
                                // (crossNumber1 is non-empty) and that second ticket is not
                                // already marked bogey: only the first ticket is flagged, and play
                                // continues.
                                if(!SharedPreferencesUtil.getPreferences(getActivity(),
                                        "crossNumber1", "").equals("") && !SharedPreferencesUtil.getPreferences(getActivity(),
                                        "isBoggySecondTicket", false)){

                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "isBoggyFirstTicket", true);

                                    NotificationUtils.showNotificationToast(
                                            getActivity(),
                                            "Sorry, Your Claim was a Bogey. Your First/Second ticket has been Cancelled. You can still play with the other ticket.");
                                }else{



                                    // Otherwise both ticket slots (0 and 1) are emptied together
                                    // with randomNumber and check27boxvalue, and isUserBogey is
                                    // set, so later screens find no bought ticket.
                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "isBoughtTicket", false);


                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "purchasedId0", "");

                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "ticketId0", "");

                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "crossNumber0", "");




                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "purchasedId1", "");

                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "ticketId1", "");

                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "crossNumber1", "");

                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "randomNumber", "");

                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "check27boxvalue", "");


                                    SharedPreferencesUtil.savePreferences(getActivity(),
                                            "isUserBogey", true);

                                    Utils.printValue("Claim Error", "");
                                    NotificationUtils.showNotificationToast(
                                            getActivity(),
                                            "Sorry, Your Claim was a Bogey.\u00a0Your Ticket has been Cancelled");


                                    // Combining CLEAR_TASK with NEW_TASK makes the home screen the
                                    // root of a new task, so Back cannot return to the cancelled
                                    // game.
                                    Intent homeIntent = new Intent(getActivity(),
                                            TambolaHomeActivity.class);
                                    // Clear the task before returning home
                                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // Called once with each flag value, so both variants of the
                                    // cross table are emptied before leaving.
                                    dataBaseFunctions.clearCrossTable(true);
                                    dataBaseFunctions.clearCrossTable(false);

                                    startActivity(homeIntent);
                                }




                            }else{
                                // The code is used directly as an index into both message arrays,
                                // so it must be a valid index in each.
                                NotificationUtils.showNotificationToast(getActivity(), AllMessage.MESSAGE_TYPE[res] + ": "
                                        + AllMessage.MESSAGE_TEXT[res]);
                            }

                        } catch (JSONException e) {
                            // On a parse failure the progress dialog is already gone and the
                            // button stays enabled, so the user can claim again.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Without the isAdded guard, getActivity would return null here once the fragment
                // has been detached.
                NotificationUtils.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                NotificationUtils.showNotificationToast(getActivity(),
                        "Error " + error.toString());
            }
        }) {
            // The values are read from preferences when Volley asks for the params, not when
            // claim() is called.
            @Override
            public Map<String, String> getParams() {
                // Posting parameters to claim url
                Map<String, String> params = new HashMap<String, String>();
                params.put("TambolaId",
                        SharedPreferencesUtil.getPreferences(getActivity(), "tambolaId", ""));
                params.put("UserId",
                        SharedPreferencesUtil.getPreferences(getActivity(), "UserId", ""));
                params.put("CombinationType", combinationType);
                // The purchase id always comes from slot 0, even when a second ticket exists.
                params.put("PurchasedId",
                        SharedPreferencesUtil.getPreferences(getActivity(), "purchasedId0", ""));
                return params;
            }
        };
        // A 30-second timeout with one retry and a backoff multiplier of 1.0: a first attempt that
        // times out is sent once more, again with a 30-second wait.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, CLAIM_TICKET);
    }

    /**
     * The disabled look is set only on the current views and is not saved, so a recreated view
     * shows every button enabled again.
     */
    private void inflateClaimButton(TextView textView){
        textView.setBackgroundResource(R.drawable.claim_fragment_disable);
        textView.setTextColor(getResources().getColor(R.color.fragment_combination_disable_text_color));
        textView.setClickable(false);
    }



    /**
     * Display claim confirm message
     *
     * @param des_text
     */
    public void popUpDemo(final String des_text, final String combType) {
        // A new dialog is built on each tap, bound to the combination chosen for that tap.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirmation_popup);
        TextView claim_desc = (TextView) dialog.findViewById(R.id.claim_desc);
        TextView yes = (TextView) dialog.findViewById(R.id.con_popup_yes);
        TextView no = (TextView) dialog.findViewById(R.id.con_popup_no);

        claim_desc.setText("Are you sure to claim " + des_text);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, the dialog stays open, so the user can retry or choose No.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    NotificationUtils.showNetworkStatusToast(getActivity());
                } else {
                    // claim only queues an asynchronous request, so the dialog closes at once
                    // while the progress dialog covers the wait.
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
        // Because the dialog cannot be cancelled, it closes only through No or through Yes while
        // online.
        dialog.setCancelable(false);
        dialog.show();
    }


}
