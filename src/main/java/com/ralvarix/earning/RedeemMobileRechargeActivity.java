/*
 * Redeems points as a mobile recharge for the number stored in the user's profile. On creation it
 * shows the points passed in the intent, fills a disabled number field from shared preferences,
 * and, if the network is up, fetches the operator list to fill a spinner that has a placeholder at
 * its head. Selecting a spinner item stores that operator's id in operatorId, which the click
 * handler checks before redeemPoints posts the operator, the points and the user's stored id and
 * email. The two requests share one queue tag, and each shows a progress dialog that its listeners
 * dismiss.
 */
package com.ralvarix.earning;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.user.SpinnerAdapter;
import com.ralvarix.user.SpinnerRecord;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemMobileRechargeActivity extends BaseActivity {
    public static String GET_MOBILE_OPERATOR = "redeem_recharge";
    private Spinner mobileOperatorSpinner;
    /**
     * Rebuilt on each list response; once loaded, index 0 is the "Select Operator" placeholder
     * with id 0.
     */
    private ArrayList<SpinnerRecord> operatorList;
    private SpinnerAdapter spinnerAdapter;
    private EditText mobileNumberEdit;
    private String mobileNumber;
    private Button redeemButton;
    private EditText rewardEdit;
    private String rechargePoints;
    private EditText securityCodeEdit;
    private String securityCode;
    private TextView pointsTextView;
    private Activity activity;
    private String points;
    /**
     * String form of the selected SpinnerRecord id: null until the spinner reports a selection,
     * and "0" while the placeholder is selected.
     */
    private String operatorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_recharge);
        activity = this;
        mobileOperatorSpinner = (Spinner) findViewById(R.id.mobileOperatorSpinner);
        redeemButton = (Button) findViewById(R.id.redeemButton);
        rewardEdit = (EditText) findViewById(R.id.rewardPointsEdit);
        mobileNumberEdit = (EditText) findViewById(R.id.mobileNumberEdit);
        pointsTextView = (TextView) findViewById(R.id.pointsTextView);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        Utils.hideKeyBoardOutSide(mainLayout, activity);
        // The points text comes as the "UserPoints" string extra and is shown as given.
        points = getIntent().getStringExtra("UserPoints");
        pointsTextView.setText(points);

        // The number comes from the profile and cannot be edited here
        mobileNumberEdit.setEnabled(false);
        // Reads the "UserContactNo" preference, falling back to an empty string.
        mobileNumberEdit.setText(SharedPreferencesUtil.getPreferences(activity, "UserContactNo", ""));
        // Without a connection the list is never requested, so the spinner stays empty and the
        // operator check refuses every redeem.
        if (Utils.isNetworkAvailable(this)) {
            getMobileOperator();
        }
        getListenerValue();

        // Warns once on opening; the click handler repeats the same check before sending anything.
        if (TextUtils.isEmpty(mobileNumberEdit.getText().toString())) {
            NotificationUtils.showNotificationToast(getApplicationContext(), "Please Update Mobile Number from Edit Profile Section Using the Top Left Menu and then Redeem");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Redeem- Mobile Recharge");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }

    private void getListenerValue() {
        mobileOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter at the chosen position, so position 0 is the
                // placeholder record.
                SpinnerRecord selectedOperator = (SpinnerRecord) parent.getAdapter().getItem(position);
                int sId = selectedOperator.getId();

                // For example, picking a record with id 5 sets "5", and the placeholder sets "0".
                operatorId = String.valueOf(sId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the disabled field, so it can only be the value loaded
                // from preferences.
                mobileNumber = mobileNumberEdit.getText().toString().trim();
                rechargePoints = rewardEdit.getText().toString().trim();


                // The network check comes first, so with no connection none of the field messages
                // appear.
                if (!Utils.isNetworkAvailable(activity)) {
                    NotificationUtils.showNetworkStatusToastAndReturn(activity);
                } else {
                    // The number, the points and an operator picked from the list are checked.
                    if (TextUtils.isEmpty(mobileNumber)) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Update Mobile Number from Edit Profile Section Using the Top Left Menu and then Redeem");
                    } else if (TextUtils.isEmpty(rechargePoints)) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter Points");
                    } else if (TextUtils.isEmpty(operatorId) || operatorId.equals("0")) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Select Operator");
                    }
                    else {
                        redeemPoints();
                    }
                }
            }
        });


    }

    private void getMobileOperator() {
        // The dialog is dismissed in the success listener, the parse-failure path and the error
        // listener.
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "https://www.rewards-api.example/API/redeem.api.php?action=getMobileOperatorList", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object jsonObject) {
                        JSONObject response = (JSONObject) jsonObject;
                        NotificationUtils.dismissProgressDialog();
                        int statusCode;
                        try {
                            Utils.printValue("JSON", response.toString());
                            // The list is reset on every response but is only handed to the
                            // spinner when the status is 11.
                            operatorList = new ArrayList<>();
                            // StatusCode arrives as a string and is parsed before it is compared
                            // or used as an index.
                            statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                JSONArray operatorArray = response.getJSONArray("data");
                                if (operatorArray != null) {
                                    for (int i = 0; i < operatorArray.length(); i++) {
                                        JSONObject operator = operatorArray.getJSONObject(i);
                                        SpinnerRecord recordValue = new SpinnerRecord();
                                        // OperatorID is sent as a string and is parsed into the
                                        // record's int id.
                                        int id = Integer.parseInt(operator.getString("OperatorID"));
                                        String name = operator.getString("OperatorName");
                                        recordValue.setId(id);
                                        recordValue.setName(name);
                                        operatorList.add(recordValue);
                                    }
                                    // The placeholder is inserted after the loop, at the front, so
                                    // the server's order follows it; for operators A with id 3 and
                                    // B with id 7 the list becomes (0, Select Operator), (3, A),
                                    // (7, B).
                                    operatorList.add(0, new SpinnerRecord(0, "Select Operator"));
                                    spinnerAdapter = new SpinnerAdapter(getApplicationContext(), operatorList);
                                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_layout);
                                    // The spinner starts on position 0, which is the placeholder,
                                    // so the user has to pick an operator.
                                    mobileOperatorSpinner.setAdapter(spinnerAdapter);
                                }
                            } else {
                                // For any other code, both the dialog title and the text are taken
                                // from AllMessage by that code.
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                            }
                        } catch (JSONException e) {
                            // On a parse failure the spinner is given no new list, so operatorId
                            // stays unset or "0" and redeeming is refused.
                            NotificationUtils.dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                // Any Volley error, including the timeout, shows the same slow-connection dialog.
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Alert", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The list request is a GET and sends no form parameters.
                return null;
            }
        };

        // The GET for the list may be sent once more after a 30 s timeout, unlike the redeem POST
        // below.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                1.0f));
        // The request runs asynchronously; the spinner is filled in the success listener.
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_MOBILE_OPERATOR);

    }

    private void redeemPoints() {
        // The dialog is dismissed in both the success and the error listener.
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewards-api.example/API/redeem.api.php?action=RedeemRechargeRequest", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject scanResponse = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        int statusCode = 0;
                        try {
                            Utils.printValue("JSON Redeem Recharge Post", scanResponse.toString());
                            // The parsed code decides the path: 11 means success, and any other
                            // value indexes MESSAGE_TYPE for the dialog title.
                            statusCode = Integer.parseInt(scanResponse.getString("StatusCode"));

                            if (statusCode == 11) {
                                NotificationUtils.showNotificationToast(activity, AllMessage.MESSAGE_TEXT[statusCode]);
                                // On success the screen closes and the user returns to the
                                // previous screen.
                                finish();
                            } else {
                                JSONArray dataArray = scanResponse.getJSONArray("data");
                                // The dialog body is the first string in the server's data array.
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
                // Volley calls getParams when it builds the POST body, reading the fields as they
                // were set by the last tap and spinner selection.
                Map<String, String> params = new HashMap<>();
                // This is the id of the operator picked in the spinner.
                params.put("OperatorId", operatorId);
                // The points are sent as typed; here they are only checked for being non-empty.
                params.put("RechargePoints", rechargePoints);
                // UserId and UserEmail come from shared preferences and are empty strings when
                // never stored.
                params.put("UserId", SharedPreferencesUtil.getPreferences(activity, "UserId", ""));
                params.put("UserEmail", SharedPreferencesUtil.getPreferences(activity, "UserEmail", ""));

                return params;
            }
        };

        // A timed-out recharge POST is not sent again, so the points are not redeemed twice.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                1.0f));
        // Queued under the same tag as the operator list request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_MOBILE_OPERATOR);

    }
}
