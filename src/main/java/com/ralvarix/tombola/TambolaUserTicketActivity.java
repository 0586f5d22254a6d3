/*
 * Shows one player's Tambola tickets for a given game inside a full-screen, non-cancelable dialog
 * placed over this activity. onCreate requests an interstitial ad, then builds the dialog. The
 * dialog reads the TambolaId and UserId extras and, when a network is available, POSTs them
 * through the shared Volley queue. The success handler fills the user header, then builds the
 * number grid and claim rows for the first and second tickets from the TicketDetails array, and
 * only then reveals the scroll view. The close button, the back key and a request error all
 * dismiss the dialog and finish the activity.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.component.CircleImageView;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TambolaUserTicketActivity extends Activity {

    private GridView firstTicketGridView, secondTicketGridView;
    private Activity activity;
    private ImageView closePopupImage;
    private AdsHandler adsHandler;
    /**
     * Kept so the close button, the error listener and onBackPressed can each dismiss the dialog
     * before finishing.
     */
    private Dialog responseDialog;

    /**
     * Tag under which the ticket request is added to the shared request queue.
     */
    private static final String CROSS_TICKET_DETAILS = "ticket_details";


    private TextView ticket_number_first, ticket_number_second;
    private CircleImageView userImageView;
    private TextView userNameText, userProfileText;
    private FrameLayout secondFrameLayout;
    private LinearLayout secondTicketNumberLayout;
    private ImageView firstTicketBogeyImage, secondTicketBogeyImage;
    private LinearLayout  firstTicketUserClaimDetails,secondTicketUserClaimDetails;
    /**
     * Read from the intent extras before the request is queued; getParams sends both as POST
     * fields.
     */
    private String tambolaId;
    private String userId;
    private ScrollView mainLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambola_user_ticket);

        activity = this;
        adsHandler = new AdsHandler(activity);

        adsHandler.displayInterstitialAd("rewards_detail_pop_up","isDetailAdsDisplay",false, null);

        showUSerTicketDialog();
    }

    private void showUSerTicketDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tambola_view_ticket);
        // Calling setLayout after setContentView makes the dialog window fill the screen in both
        // directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        responseDialog = dialog;
        // Every view below is looked up in the dialog's content, not in the activity layout.
        closePopupImage = (ImageView) dialog.findViewById(R.id.close_pop_up);

        firstTicketGridView = (GridView) dialog.findViewById(R.id.gridView_ticket_number);
        secondTicketGridView = (GridView) dialog.findViewById(R.id.gridView_ticket_number2);
        ticket_number_first = (TextView) dialog.findViewById(R.id.ticket_number);
        ticket_number_second = (TextView) dialog.findViewById(R.id.ticket_number_second);
        userImageView = (CircleImageView) dialog.findViewById(R.id.userImage);
        userNameText = (TextView) dialog.findViewById(R.id.nameText);
        userProfileText = (TextView) dialog.findViewById(R.id.profileText);
        secondFrameLayout = (FrameLayout) dialog.findViewById(R.id.second_ticket_main_layout);

        firstTicketBogeyImage = (ImageView) dialog.findViewById(R.id.firstTicketBogeyImage);
        secondTicketBogeyImage = (ImageView) dialog.findViewById(R.id.secondTicketBogeyImage);
        firstTicketUserClaimDetails = (LinearLayout) dialog.findViewById(R.id.userDetailsLayoutFirstTicket);
        secondTicketUserClaimDetails = (LinearLayout) dialog.findViewById(R.id.userDetailsLayoutSecondTicket);
        secondTicketNumberLayout = (LinearLayout) dialog.findViewById(R.id.second_ticket_number_layout);
        mainLayout = (ScrollView) dialog.findViewById(R.id.mainLayout);

        // The content stays hidden until a status-11 response has been parsed without an
        // exception.
        mainLayout.setVisibility(View.GONE);

        tambolaId = getIntent().getStringExtra("TambolaId");
        userId = getIntent().getStringExtra("UserId");

        // When offline no request is made and no message appears; the dialog opens with its
        // content hidden.
        if (Utils.isNetworkAvailable(this)) {
            getTicketDetails();
        }

        closePopupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes a progress dialog that may still be showing if the user closes before the
                // response arrives.
                NotificationUtils.dismissProgressDialog();
                if (responseDialog != null) {
                    responseDialog.dismiss();
                }
                finish();
            }
        });

        responseDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates one claim row, tags it with number and appends it to the given layout. The claim's
     * name holds the claim time shown in timeText, and isFalseClaim picks the label. Any exception
     * is only printed, so one bad row never reaches the caller's parsing loop.
     */
    protected void addClaimUiInHorizontalView(LinearLayout horizontal_view_layout, int number, TambolaClaim tambolaClaim, boolean isFalseClaim) {
        try {
            View tambolaUserClaimDetailsLayout = getLayoutInflater().inflate(R.layout.layout_tambola_user_combination_detail, null);
            tambolaUserClaimDetailsLayout.setTag(number);
            TextView timeText = (TextView) tambolaUserClaimDetailsLayout.findViewById(R.id.timeText);
            TextView claimText = (TextView) tambolaUserClaimDetailsLayout.findViewById(R.id.combinationText);
            TextView claimTextView = (TextView) tambolaUserClaimDetailsLayout.findViewById(R.id.combinationTextView);
            timeText.setText(tambolaClaim.getName());
            claimText.setText(tambolaClaim.getClaimType());
            if (isFalseClaim) {
                claimTextView.setText("False Combination");
            } else {
                claimTextView.setText("Successful Combination");
            }

            horizontal_view_layout.addView(tambolaUserClaimDetailsLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTicketDetails() {
        NotificationUtils.showProgressDialog(this, "", "Wait....");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://www.tambola-api.example/API/tambola.api.php?action=getTambolaViewTicketDetails", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                NotificationUtils.dismissProgressDialog();
                Utils.printValue("JSON participants data", jsonObject.toString());

                try {
                    // StatusCode is parsed from a string, and 11 means success. A parse failure
                    // lands in the catch, which leaves the content hidden.
                    int stausCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                    if (stausCode == 11) {

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String userName = dataObject.getString("UserName");
                        String userGender = dataObject.getString("UserGender");
                        String userAge = dataObject.getString("UserAge");
                        String userImage = dataObject.getString("UserImage");

                        // The header is filled before the tickets, so it shows even if ticket
                        // parsing throws later.
                        setUserDetails(userName, userGender, userAge, userImage);


                        JSONArray ticketDetailsArray = dataObject.getJSONArray("TicketDetails");
                        // Only entries 0 and 1 are used. With a single entry, setTicketValues is
                        // never called for the second ticket, so its containers never become
                        // visible.
                        for (int k = 0; k < ticketDetailsArray.length(); k++) {
                            JSONObject detailObject = ticketDetailsArray.getJSONObject(k);

                            if (k == 0) {

                                // Rows are tagged 0 for the false claim and from 1 upward for
                                // successes, because the index is incremented even when there is
                                // no false claim. For example, a false claim plus two successes
                                // gives tags 0, 1, 2; no false claim with two successes gives 1,
                                // 2.
                                int claimIndex = 0;

                                ticket_number_first.setText("Ticket # " + detailObject.getString("TicketNumber"));

                                int  isTicketBlocked = detailObject.getInt("IsTicketBlocked");
                                String ticketBoardNumber = detailObject.getString("TambolaBoadNumber");
                                String userCrossedNumber = detailObject.getString("UserCrossedNumber");
                                String userFalseClaim = detailObject.getString("UserFalseClaim");

                                // org.json's getString returns the text "null" for a JSON null.
                                // This check keeps getJSONArray from throwing on a null field.
                                if(!userFalseClaim.equals("null")) {
                                    JSONArray userFalseClaimArray = detailObject.getJSONArray("UserFalseClaim");
                                    // Only the first false claim is shown. optJSONObject returns
                                    // null for an empty array, so no row is added in that case.
                                    JSONObject userFalseClaimObject = userFalseClaimArray.optJSONObject(0);
                                    if (userFalseClaimObject != null) {
                                        TambolaClaim tambolaClaim = new TambolaClaim();
                                        tambolaClaim.setName(userFalseClaimObject.getString("ClaimTime"));
                                        tambolaClaim.setClaimType(userFalseClaimObject.getString("ClaimType"));
                                        addClaimUiInHorizontalView(firstTicketUserClaimDetails, claimIndex, tambolaClaim, true);
                                    }
                                }

                                claimIndex = claimIndex + 1;

                                String userSuccessClaim = detailObject.getString("UserSuccessClaims");

                                if(!userSuccessClaim.equals("null")) {
                                    JSONArray userSuccessfulClaimArray = detailObject.getJSONArray("UserSuccessClaims");
                                    for (int j = 0; j < userSuccessfulClaimArray.length(); j++) {
                                        JSONObject successfulClaimObject = userSuccessfulClaimArray.getJSONObject(j);
                                        TambolaClaim tambolaSuccessClaim = new TambolaClaim();
                                        tambolaSuccessClaim.setName(successfulClaimObject.getString("ClaimTime"));
                                        tambolaSuccessClaim.setClaimType(successfulClaimObject.getString("ClaimType"));
                                        addClaimUiInHorizontalView(firstTicketUserClaimDetails, claimIndex, tambolaSuccessClaim, false);
                                        claimIndex  = claimIndex + 1;
                                    }
                                }

                                // Only IsTicketBlocked equal to 1 shows the bogey image; any other
                                // value leaves it hidden.
                                setTicketValues(ticketBoardNumber, userCrossedNumber, true, (isTicketBlocked == 1) ? true : false);
                            }

                            // Same steps as the first ticket, but aimed at the second ticket's
                            // views and passing false to setTicketValues.
                            if (k == 1) {
                                int claimIndex = 0;
                                ticket_number_second.setText("Ticket # " + detailObject.getString("TicketNumber"));
                                int isTicketBlocked = detailObject.getInt("IsTicketBlocked");
                                String ticketBoardNumber = detailObject.getString("TambolaBoadNumber");
                                String userCrossedNumber = detailObject.getString("UserCrossedNumber");
                                String userFalseClaim = detailObject.getString("UserFalseClaim");

                                if(!userFalseClaim.equals("null")) {
                                    JSONArray userFalseClaimArray = detailObject.getJSONArray("UserFalseClaim");

                                    JSONObject userFalseClaimObject = userFalseClaimArray.optJSONObject(0);

                                    if (userFalseClaimObject != null) {
                                        TambolaClaim tambolaClaim = new TambolaClaim();
                                        tambolaClaim.setName(userFalseClaimObject.getString("ClaimTime"));
                                        tambolaClaim.setClaimType(userFalseClaimObject.getString("ClaimType"));
                                        addClaimUiInHorizontalView(secondTicketUserClaimDetails, claimIndex, tambolaClaim, true);
                                    }
                                }

                                claimIndex = claimIndex + 1;

                                String userSuccessClaim = detailObject.getString("UserSuccessClaims");

                                if(!userSuccessClaim.equals("null")) {
                                    JSONArray userSuccessfulClaimArray = detailObject.getJSONArray("UserSuccessClaims");
                                    for (int j = 0; j < userSuccessfulClaimArray.length(); j++) {
                                        JSONObject successfulClaimObject = userSuccessfulClaimArray.getJSONObject(j);
                                        TambolaClaim tambolaSuccessClaim = new TambolaClaim();
                                        tambolaSuccessClaim.setName(successfulClaimObject.getString("ClaimTime"));
                                        tambolaSuccessClaim.setClaimType(successfulClaimObject.getString("ClaimType"));
                                        addClaimUiInHorizontalView(secondTicketUserClaimDetails, claimIndex, tambolaSuccessClaim, false);
                                        claimIndex  = claimIndex + 1;
                                    }
                                }

                                setTicketValues(ticketBoardNumber, userCrossedNumber, false, (isTicketBlocked == 1) ? true : false);
                            }
                        }

                        // Reached only when every ticket entry parsed without throwing.
                        mainLayout.setVisibility(View.VISIBLE);

                    } else {
                        // For other codes the toast text is looked up by that code, and the dialog
                        // stays open with its content hidden.
                        NotificationUtils.showNotificationToast(TambolaUserTicketActivity.this, AllMessage.MESSAGE_TEXT[stausCode]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout after the retry, closes the whole screen.
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationToast(TambolaUserTicketActivity.this, "Something wrong");
                if (responseDialog != null) {
                    responseDialog.dismiss();
                }
                finish();
            }
        }) {

            // Both extras are sent as form fields of the POST.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TambolaId", tambolaId);
                params.put("UserId", userId);

                return params;
            }

        };

        // The first attempt waits 30 seconds, with one retry; multiplier 1 raises the retry's
        // timeout to 60 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));

        AppController.getInstance().addToRequestQueue(jsonObjReq, CROSS_TICKET_DETAILS);

    }

    /**
     * An empty string leaves the layout's own content in place. Age appears only alongside gender:
     * "Male" and "25" give "Male - 25 yrs", and an empty gender hides the age even when it is
     * present.
     */
    private void setUserDetails(String userName, String userGender, String userAge, String userImage) {

        if (!userName.equals("")) {
            userNameText.setText(userName);
        }

        if (!userGender.equals("")) {
            userProfileText.setText(userGender + " - " + userAge + " yrs");
        }

        if (!userImage.equals("")) {
            // Picasso loads the image URL asynchronously into the circular view, using the
            // application context.
            Picasso.with(getApplicationContext())
                    .load(userImage).into(userImageView);
        }
    }

    /**
     * isFirstTicket chooses which views to fill: true fills the first ticket, false fills the
     * second. The second ticket's containers are made visible only here.
     */
    private void setTicketValues(String boardNumbers, String userCrossedNumbers, boolean isFirstTicket, boolean isTicketBlocked){

        List<TambolaNumber> boardNumbersList = new ArrayList<TambolaNumber>();

        // Both lists are split on commas only, and matching is exact string equality, so "7" and "
        // 7" differ. For example, board "3,7,12" with crossed "7,40" marks only 7; 40 is ignored
        // because it is not on the board.
        String[] boardValues = boardNumbers.split(",");
        String[] userCrossedValues = userCrossedNumbers.split(",");

        List<String> userCrossedList = Arrays.asList(userCrossedValues);

        // Mark each board number the user has already crossed
        for(int k=0; k<boardValues.length; k++){
            if(userCrossedList.contains(boardValues[k])){
                boardNumbersList.add(new TambolaNumber(true, boardValues[k], true));
            }else{
                boardNumbersList.add(new TambolaNumber(false, boardValues[k], false));
            }
        }


        // Each call builds a new adapter, and isFirstTicket is passed to it as well.
        TambolaCrossNumberAdapter adapter = new TambolaCrossNumberAdapter(getApplicationContext(), boardNumbersList, isFirstTicket, true);
        if(isFirstTicket){
            firstTicketGridView.setAdapter(adapter);
            if(isTicketBlocked) {
                firstTicketBogeyImage.setVisibility(View.VISIBLE);
            }

        }else{
            secondTicketNumberLayout.setVisibility(View.VISIBLE);
            secondFrameLayout.setVisibility(View.VISIBLE);
            secondTicketGridView.setVisibility(View.VISIBLE);
            secondTicketGridView.setAdapter(adapter);
            if(isTicketBlocked)
            {
                secondTicketBogeyImage.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Same dismiss-then-finish order as the close button, so the dialog window does not
        // outlive the activity.
        if (responseDialog != null) {
            responseDialog.dismiss();
        }
        finish();
    }
}
