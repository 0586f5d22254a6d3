/*
 * Sends a cheque redemption for the signed-in user. It shows the points string passed in the
 * launching intent, prefills the profile name from shared preferences, and on each button tap
 * checks the inputs before posting through the app's Volley queue. The request body is built from
 * fields that the click handler sets just before it calls redeemPoints. A StatusCode of 11 toasts
 * a message and closes the screen, while other codes show a dialog whose text is the first entry
 * of the response's data array.
 */
package com.ralvarix.earning;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemChequeOutActivity extends BaseActivity {
    /**
     * Tag under which the request is queued in AppController; the mobile recharge screen queues
     * under the same string.
     */
    public static String GET_MOBILE_OPERATOR = "redeem_recharge";
    private EditText chequeNameEdit;
    private String chequeName;
    private EditText profileNameEdit;
    private String profileName;
    private Button redeemButton;
    private EditText rewardEdit;
    private String rechargePoints;
    private EditText securityCodeEdit;
    private String securityCode;
    private RelativeLayout mainLayout;
    private Activity activity;
    private String points;
    private TextView pointsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_cheque_out);
        activity = this;
        chequeNameEdit = (EditText) findViewById(R.id.chequeNameEdit);
        redeemButton = (Button) findViewById(R.id.redeemButton);
        rewardEdit = (EditText) findViewById(R.id.rewardPointsEdit);
        profileNameEdit = (EditText) findViewById(R.id.profileNameEdit);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        Utils.hideKeyBoardOutSide(mainLayout, activity);
        pointsTextView = (TextView) findViewById(R.id.pointsTextView);
        // The points text comes as the "UserPoints" string extra and is shown exactly as given.
        points = getIntent().getStringExtra("UserPoints");
        pointsTextView.setText(points);
        getListenerValue();
        setProfileData();

    }

    private void setProfileData() {
        // Reads the "UserName" preference, falling back to an empty string; the field stays
        // editable.
        profileNameEdit.setText(SharedPreferencesUtil.getPreferences(activity, "UserName", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the title and back indicator in onResume applies them again each time the screen
        // returns to the front.
        getSupportActionBar().setTitle("Redeem- Cheque Out");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }

    private void getListenerValue() {

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                profileName = profileNameEdit.getText().toString().trim();
                rechargePoints = rewardEdit.getText().toString().trim();
                chequeName = chequeNameEdit.getText().toString().trim();


                // The network check comes first, so with no connection none of the field messages
                // appear.
                if (!Utils.isNetworkAvailable(activity)) {
                    NotificationUtils.showNetworkStatusToastAndReturn(activity);
                } else {
                    // Checks stop at the first empty field, so one tap shows at most one message.
                    if (TextUtils.isEmpty(profileName)) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter Profile Name");
                    } else if (TextUtils.isEmpty(chequeName)) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter the Exact Name to be Printed on the Cheque");
                    } else if (TextUtils.isEmpty(rechargePoints)) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter Points to be Redeemed");
                    }
                    else {
                        redeemPoints();
                    }
                }
            }
        });


    }

    private void redeemPoints() {
        // The progress dialog is dismissed in both the success and the error listener.
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewards-api.example/API/redeem.api.php?action=RedeemChequeRequest", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The response is handled as a JSONObject carrying a StatusCode and, on
                        // failure, a data array.
                        JSONObject scanResponse = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        int statusCode = 0;
                        try {
                            Utils.printValue("JSON Redeem Cheque out Post", scanResponse.toString());
                            // StatusCode arrives as a string and is parsed to an int, which then
                            // indexes the AllMessage arrays; for example "11" gives
                            // MESSAGE_TEXT[11].
                            statusCode = Integer.parseInt(scanResponse.getString("StatusCode"));

                            if (statusCode == 11) {
                                NotificationUtils.showNotificationToast(activity, AllMessage.MESSAGE_TEXT[statusCode]);
                                // On success the screen closes and the user returns to the
                                // previous screen.
                                finish();
                            } else {
                                JSONArray dataArray = scanResponse.getJSONArray("data");
                                // For any other code the dialog title is MESSAGE_TYPE[code] and
                                // its body is the first string in the server's data array.
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], dataArray.getString(0));

                            }
                        } catch (JSONException e) {
                            // The progress dialog was already dismissed, so a malformed response
                            // only logs the trace and leaves the screen open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                // Any Volley error, including the 30 s timeout, shows the same slow-connection
                // dialog.
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Server Time Out", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the values come from the
                // fields set by the most recent tap.
                Map<String, String> params = new HashMap<>();
                params.put("UserNameOnCheque", chequeName);
                params.put("WithdrawPoints", rechargePoints);
                // UserId and UserEmail come from shared preferences and are empty strings when
                // never stored.
                params.put("UserId", SharedPreferencesUtil.getPreferences(activity, "UserId", ""));
                params.put("UserEmail", SharedPreferencesUtil.getPreferences(activity, "UserEmail", ""));

                return params;
            }
        };

        // Timeout is 30 s with no retry: a timed-out POST is not sent a second time, so no
        // cheque is asked for twice.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                1.0f));
        // The request runs asynchronously; its result arrives in one of the two listeners above.
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_MOBILE_OPERATOR);

    }

}
