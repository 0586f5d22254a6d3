/*
 * Runs the sign-up screen: onCreate wires two buttons, one opening the login screen and one
 * running an ordered field check that, on the first failure, shows a toast and stops. Only when
 * every check passes does register post the form fields and wait for the JSON reply. A StatusCode
 * of 2 wipes stored preferences and the local database, saves the returned user object, and opens
 * the home screen as a fresh task. Any other code, a parse error or a network error shows a
 * dialog. The keyboard is hidden on both button taps so it does not cover the toast or dialog.
 */
package com.ralvarix.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.Home.HomeActivity;
import com.ralvarix.R;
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

public class RegistrationActivity extends FragmentActivity {
    private TextView buttonSignIn;
    private TextView register;
    private Activity activity;
    private String strUserFname;
    private EditText UserFname;
    private EditText UserLname;
    private EditText UserEmail;
    private EditText UserPassword;
    private EditText UserContactNo;
    private String strUserLname;
    private String strUserEmail;
    private String strUserPassword ;
    private String strUserContactNo;
    private DataBaseFunctions dataBaseFunctions;


    /**
     * Tag under which the sign-up request is added to the app-wide request queue.
     */
    public static String SIGN_UP_REQUEST_ID="sign_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        activity=this;
        UserFname=(EditText)findViewById(R.id.UserFname);
        UserLname=(EditText)findViewById(R.id.UserLname);
        UserEmail=(EditText)findViewById(R.id.UserEmail);
        UserPassword=(EditText)findViewById(R.id.UserPassword);
        UserContactNo=(EditText)findViewById(R.id.UserContactNo);

        buttonSignIn=(TextView)findViewById(R.id.login);
        register=(TextView)findViewById(R.id.register);
        // Stored before any other step, so this flag is written every time the screen is created.
        SharedPreferencesUtil.savePreferences(activity,"isFromSplash",true);
        Utils.hideKeyBoardOutSide((LinearLayout) findViewById(R.id.mainLayout), activity);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                // The network check runs before the fields are read, so an offline user sees only
                // the network toast, even with empty fields.
                if(!Utils.isNetworkAvailable(activity)){
                    NotificationUtils.showNetworkStatusToast(activity);
                }else{

                    strUserFname=UserFname.getText().toString();
                    strUserLname = UserLname.getText().toString();
                    strUserEmail =UserEmail.getText().toString() ;
                    strUserPassword=UserPassword.getText().toString();
                    strUserContactNo=UserContactNo.getText().toString();
                    // Checks run top to bottom and only the first failing one shows a toast; for
                    // example, an empty first name with a bad email reports only the first name.
                    if(TextUtils.isEmpty(strUserFname)){
                        NotificationUtils.showNotificationToast(activity,"Please Enter First Name");
                    }else if(TextUtils.isEmpty(strUserLname)){
                        NotificationUtils.showNotificationToast(activity,"Please Enter Last Name");
                    }else if(TextUtils.isEmpty(strUserEmail)){
                        NotificationUtils.showNotificationToast(activity,"Please Enter Valid Email Address");
                    }else if(!Utils.isEmailValid(strUserEmail)){
                        NotificationUtils.showNotificationToast(activity,"Please Enter Valid Email Address");
                    }else if(TextUtils.isEmpty(strUserPassword)){
                        NotificationUtils.showNotificationToast(activity,"Please Enter Valid Password");
                    }else if(strUserPassword.length()<6){
                        NotificationUtils.showNotificationToast(activity, "Password should be of minimum 6 characters");
                    }else if(TextUtils.isEmpty(strUserContactNo)){
                        NotificationUtils.showNotificationToast(activity, "Please Enter Correct Phone Number (10 digits)");
                    }else if(strUserContactNo.length()<10){
                        NotificationUtils.showNotificationToast(activity, "Mobile Number should be 10 digits");
                    }else{
                        register(strUserFname,strUserLname,strUserEmail,strUserPassword,strUserContactNo);
                    }
                }
            }
        });

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                // Finishing after the start removes this screen, so Back from login does not
                // return here.
                Intent mainIntent = new Intent(activity,LoginActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }



    private void register(final String strUserFname, final String strUserLname, final String strUserEmail, final String strUserPassword, final String strUserContactNo) {
        // The progress dialog is dismissed at the start of both the success and error listeners,
        // so it closes whatever the outcome.
        NotificationUtils.showProgressDialog(activity,"","Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewards-backend.example/API/user.api.php?action=UserSignUp",null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                NotificationUtils.dismissProgressDialog();
                Utils.printValue("reg-jsonObject->",jsonObject.toString());
                try {
                    // StatusCode arrives as a string and is used as an index into the AllMessage
                    // arrays. A non-numeric value, or one outside 0–47, throws and lands in the
                    // catch below, which shows the error.
                    String statCode=jsonObject.getString("StatusCode");
                    // Any code other than 2 shows the matching type and text from AllMessage; for
                    // example, 1 gives an "error" dialog reading "Email ID Already Exists".
                    if(Integer.parseInt(statCode)!=2){
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[Integer.parseInt(statCode)], AllMessage.MESSAGE_TEXT[Integer.parseInt(statCode)]);
                    }else{
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Read before anything is cleared, so a reply without this key throws into
                        // the catch and leaves the stored data untouched.
                        final String congratulationContent=dataObject.getString("USER_REGISTER_ONE_TIME_MESSAGE");
                        // Clearing comes before the saves below; reversing the order would wipe
                        // the new user's data right after it was written.
                        SharedPreferencesUtil.clearAllSharedPreferencesList(activity);
                        //clear data base
                        dataBaseFunctions=new DataBaseFunctions(activity);
                        dataBaseFunctions.clearAllTable();

                        SharedPreferencesUtil.savePreferences(activity, "user",dataObject.toString());
                        SharedPreferencesUtil.savePreferences(activity,"isLogin",true);
                        // The data object is saved twice: whole under "user", and split into
                        // separate keys by saveUserDataSharedPreference.
                        saveUserDataSharedPreference(dataObject.toString());
                        Intent intent = new Intent(activity, HomeActivity.class);
                        // CLEAR_TOP with NEW_TASK makes the home screen the root of a new task,
                        // and finish() removes this screen, so Back cannot return to registration.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("IS_NEW_USER", true);
                        intent.putExtra("CongratulationContent", congratulationContent);
                        startActivity(intent);
                        finish();
                    }

                }catch (Exception e){
                    NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserFname", strUserFname);
                params.put("UserLname", strUserLname);
                params.put("UserEmail", strUserEmail);
                params.put("UserPassword", strUserPassword);
                params.put("UserContactNo", strUserContactNo);
                return params;
            }
        };
        // Each try waits up to 30000 ms; the retry count and backoff multiplier are Volley's
        // defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, SIGN_UP_REQUEST_ID);
    }

    protected void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The view's window token tells the input method which window's keyboard to close; 0
        // passes no extra hide flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    private void saveUserDataSharedPreference(String data){
        // The string is parsed again into a fresh object. getString throws on a missing key, so
        // keys before the missing one stay saved, later ones are skipped, and only a stack trace
        // is printed.
        JSONObject userObject = null;
        try {
            userObject = new JSONObject(data);
            SharedPreferencesUtil.savePreferences(activity, "UserId", userObject.getString("UserId")) ;
            SharedPreferencesUtil.savePreferences(activity,"UserName", userObject.getString("UserName") );
            SharedPreferencesUtil.savePreferences(activity,"UserEmail",userObject.getString("UserEmail")) ;
            SharedPreferencesUtil.savePreferences(activity, "UserContactNo", userObject.getString("UserContactNo") );
            // Not read from the reply: this path always records the login type as "app".
            SharedPreferencesUtil.savePreferences(activity,"UserLoginType","app") ;
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
}
