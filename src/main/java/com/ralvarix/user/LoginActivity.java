/*
 * Runs the login screen: a stored isLogin flag skips the form and goes straight to home. Otherwise
 * a tap on login checks the network and the email, then posts the email and password with Volley.
 * A StatusCode of 5 wipes stored preferences and local tables, saves the returned user, and opens
 * home. Any other code shows a message dialog, and transport errors show their text. Sign-up
 * replaces this screen, while forgot-password opens on top of it.
 */
package com.ralvarix.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;
import com.rey.material.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A stored login goes straight on to the home screen; otherwise the email and
 * password are checked locally and posted, and on StatusCode 5 the user is stored as after sign-up.
 */
public class LoginActivity extends FragmentActivity {
    /**
     * Held so the anonymous listeners and Volley callbacks can use this activity as their context.
     */
    private Activity activity;
    private EditText UserEmail;
    private EditText UserPassword;

    /**
     * Volley tag used when this screen's login request is queued.
     */
    public static String LOGIN_REQUEST_ID = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Checked before setContentView so a logged-in user never inflates the form; the return
        // keeps the view lookups below from running on a finishing screen.
        if (SharedPreferencesUtil.getPreferences(activity, "isLogin", false)) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        UserEmail = (EditText) findViewById(R.id.UserEmail);
        UserPassword = (EditText) findViewById(R.id.UserPassword);

        ((TextView) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strUserEmail = UserEmail.getText().toString();
                String strUserPassword = UserPassword.getText().toString();
                if (!Utils.isNetworkAvailable(activity)) {
                    NotificationUtils.showNetworkStatusToast(activity);
                } else if (TextUtils.isEmpty(strUserEmail) || !Utils.isEmailValid(strUserEmail)) {
                    NotificationUtils.showNotificationToast(activity, "Please Enter Valid Email Address");
                } else {
                    login(strUserEmail, strUserPassword);
                }
            }
        });
        ((TextView) findViewById(R.id.signUp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, RegistrationActivity.class));
                // Finishing means back from sign-up does not come here, unlike forgot password
                // below, which leaves this screen on the back stack.
                finish();
            }
        });
        ((TextView) findViewById(R.id.forgotPassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Home opens through the home interstitial, whose follow-up screen is HomeActivity.
     */
    private void openHome() {
        new AdsHandler(activity).displayInterstitialAd(AdsHandler.HOME_SCREEN_ALIAS, AdsHandler.IS_HOME_SCREEN_ADS_DISPLAY, true, null);
        // Finishing takes the login screen off the back stack once the home interstitial has been
        // asked for.
        finish();
    }

    private void login(final String strUserEmail, final String strUserPassword) {
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewards-backend.example/API/user.api.php?action=UserLogin", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                NotificationUtils.dismissProgressDialog();
                try {
                    // StatusCode is read as a string and then parsed, so a missing key or
                    // non-numeric text throws into the catch below, leaving only the progress
                    // dialog dismissed.
                    int statCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                    // Code 5 is "Successfully Logged In" in AllMessage.
                    if (statCode != 5) {
                        // The code indexes both AllMessage arrays, so a code's type and text sit
                        // at the same position; the type becomes the dialog title with its first
                        // letter capitalised.
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statCode], AllMessage.MESSAGE_TEXT[statCode]);
                    } else {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Clearing comes first so a previous user's values and tables are gone;
                        // the puts that follow are applied after it in order, so they survive the
                        // clear.
                        SharedPreferencesUtil.clearAllSharedPreferencesList(activity);
                        new DataBaseFunctions(activity).clearAllTable();
                        SharedPreferencesUtil.savePreferences(activity, "user", dataObject.toString());
                        // This is the flag onCreate reads to skip this screen on the next launch.
                        SharedPreferencesUtil.savePreferences(activity, "isLogin", true);
                        // getString throws JSONException when a field is missing, which ends in
                        // the catch below before openHome, with user and isLogin already stored.
                        saveUserDataSharedPreference(dataObject);
                        openHome();
                    }
                } catch (Exception e) {
                    // malformed responses are ignored
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                // The title "error" shows as "Error" because showNotificationDialog capitalises
                // it; the message is the VolleyError's toString.
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "error", error.toString());
            }
        }) {
            // Overrides the constructor's null map; Volley form-encodes these two fields into the
            // POST body.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserEmail", strUserEmail);
                params.put("UserPassword", strUserPassword);
                return params;
            }
        };
        // A 30000 ms timeout per attempt, with Volley's default retry count and backoff
        // multiplier; the progress dialog stays up through every retry, since only the callbacks
        // dismiss it.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged with LOGIN_REQUEST_ID so the queued request can be picked out by that tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, LOGIN_REQUEST_ID);
    }

    /**
     * Copies four profile fields into their own keys and marks the login type; each getString
     * throws JSONException when its key is absent, and the caller's catch absorbs it.
     */
    private void saveUserDataSharedPreference(JSONObject userObject) throws JSONException {
        SharedPreferencesUtil.savePreferences(activity, "UserId", userObject.getString("UserId"));
        SharedPreferencesUtil.savePreferences(activity, "UserName", userObject.getString("UserName"));
        SharedPreferencesUtil.savePreferences(activity, "UserEmail", userObject.getString("UserEmail"));
        SharedPreferencesUtil.savePreferences(activity, "UserContactNo", userObject.getString("UserContactNo"));
        // A fixed "app" marks a login made through this email and password form.
        SharedPreferencesUtil.savePreferences(activity, "UserLoginType", "app");
    }
}
