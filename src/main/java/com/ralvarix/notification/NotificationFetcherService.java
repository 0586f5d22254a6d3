/*
 * Downloads the current user's notifications from the server and stores them in the local
 * database. Each start runs onHandleIntent, which builds a Volley POST carrying the saved UserId,
 * gives it a 30-second timeout retry policy and queues it on AppController's shared request queue
 * under the tag "Notification". The response listener parses StatusCode and passes the "data"
 * array to insertNotificationData only when that code equals 5.
 */
package com.ralvarix.notification;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFetcherService extends IntentService {

    private DataBaseFunctions dataBaseFunctions;

    public NotificationFetcherService() {
        // The name given to IntentService names its worker thread.
        super(NotificationFetcherService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Utils.logVerbose("Notification Service", "Service Invoked");
        // onHandleIntent runs on IntentService's worker thread; fetchNotification only queues the
        // request and returns, and the response arrives later through the listener.
        fetchNotification();
    }

    private void fetchNotification() {

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewards-portal.example/API/user.api.php?action=GetNotificationForUser", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The dialog is dismissed before parsing, so it closes whether or not the
                        // JSON below parses.
                        NotificationUtils.dismissProgressDialog();
                        try {
                            Utils.printValue("JSON", jsonObject.toString());
                            int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                            if (statusCode == 5) {
                                dataBaseFunctions = new DataBaseFunctions(getApplicationContext());
                                // getJSONArray throws JSONException when "data" is missing or is
                                // not an array; the catch below then handles it and nothing is
                                // inserted.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray != null) {
                                    dataBaseFunctions.insertNotificationData(jsonArray);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The UserId stored in shared preferences is sent as the only form parameter, with
                // an empty default when none is saved.
                params.put("UserId", SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserId", ""));
                return params;
            }
        };
        // The initial timeout is 30000 ms, which is 30 seconds; the retry count and backoff
        // multiplier keep Volley's defaults.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "Notification");
    }
}
