/*
 * An Android screen where a signed-in user changes their password. onCreate sets the layout, and
 * initUI binds the fields and wires the submit button. A click runs local checks on the new and
 * confirm fields, then posts a request on the app's shared Volley queue. The request's getParams
 * builds the form body from the stored user record and the three typed passwords. The response
 * listener reads StatusCode: 28 shows a message dialog, 11 shows a toast and closes the screen.
 */
package com.ralvarix.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;
import com.rey.material.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity{
	private Activity activity;
	/**
	 * Tag given to the request when it is queued, so it can be told apart from other requests in
	 * the shared queue.
	 */
	public static String CHANGE_PASSWORD="Change_password";
	private EditText oldPasswordEdit,newPasswordEdit,confirmPasswordEdit;
	private TextView submitButton;
	/**
	 * These are overwritten on every click, but the request uses the copies passed to
	 * changePasswordRequest.
	 */
	private String oldPassword,newPassword,confirmPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initUI();
	}
	private void initUI(){
		activity=this;
		oldPasswordEdit=(EditText) findViewById(R.id.oldPassword);
		newPasswordEdit=(EditText) findViewById(R.id.newPassword);
		confirmPasswordEdit=(EditText) findViewById(R.id.confirmPassword);
		submitButton=(TextView) findViewById(R.id.submitButton);
		LinearLayout mainLayout=(LinearLayout)findViewById(R.id.al_ll);
		Utils.hideKeyBoardOutSide(mainLayout,activity);
		// Despite its name, this call only attaches the click listener; nothing is checked until
		// the button is pressed.
		checkValidations();
	}
	private void checkValidations(){
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPassword=oldPasswordEdit.getText().toString();
				newPassword=newPasswordEdit.getText().toString();
				confirmPassword=confirmPasswordEdit.getText().toString();
				// Checks run in this order and stop at the first failure, so empty fields are
				// reported before length. For example, "abc"/"abc" fails the six-character rule,
				// while "abcdef"/"abcdeg" passes it but fails the match.
				if(TextUtils.isEmpty(newPassword))
					NotificationUtils.showNotificationToast(activity, "Please Enter New Password");
				else if(TextUtils.isEmpty(confirmPassword))
					NotificationUtils.showNotificationToast(activity,"Please Enter Confirm Password");
				else if(newPassword.length()<6 || confirmPassword.length()<6)
					NotificationUtils.showNotificationToast(activity, "Password should of minimum 6 characters");
				else if(!newPassword.equals(confirmPassword))
					NotificationUtils.showNotificationToast(activity, "Passwords Do Not Match. Please Try Again");
				else{
					// Reached only when both new fields are non-empty, at least six characters
					// long and equal.
					changePasswordRequest(oldPassword,newPassword,confirmPassword);
				}

			}
		});
	}
	private void changePasswordRequest(final String oldPassword, final String newPassword, final String confirmPassword){
		// The dialog stays open until one of the two listeners below dismisses it.
		NotificationUtils.showProgressDialog(activity, "", "Loading");
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				"https://api.moneyapp.example/API/user.api.php?action=UserChangePassword", null,
				new Response.Listener<Object>() {

					@Override
					public void onResponse(Object arg0) {
						JSONObject jsonObject = (JSONObject) arg0;
						// The dialog is dismissed before parsing, so it closes even if reading the
						// status throws.
						NotificationUtils.dismissProgressDialog();
						Utils.printValue("jsonObject->", ""+jsonObject);
						String statCode;

						try{
							statCode = jsonObject.getString("StatusCode");
							// Any code other than 28 or 11 shows nothing and leaves the screen
							// open. For example, "11" gives a toast and finish().
							if(Integer.parseInt(statCode)==28){
								// The numeric status is used directly as an index into both
								// message arrays.
								NotificationUtils.showNotificationDialog(getSupportFragmentManager(),AllMessage.MESSAGE_TYPE[Integer.parseInt(statCode)],AllMessage.MESSAGE_TEXT[Integer.parseInt(statCode)]);
							}
							else if(Integer.parseInt(statCode)==11){
								NotificationUtils.showNotificationToast(getApplicationContext(), "Password Changed Successfully!");
								finish();
							}

						}
						catch(Exception e){
							// A missing key, a non-numeric code or an out-of-range index only
							// prints a stack trace; the user sees no message.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NotificationUtils.dismissProgressDialog();
				// Network or HTTP failures show Volley's error text in a dialog.
				NotificationUtils.showNotificationDialog(getSupportFragmentManager(),"Connection Error",error.toString());
			}
		}) {

			@Override
			public Map<String, String> getParams() {
				// Posting parameters to volley url
				Map<String, String> params = new HashMap<>();
				JSONObject jsonObject;
				String userid = null;
				try {
					// The "user" preference holds a JSON string. If it fails to parse or lacks
					// UserId, the exception is caught and userid stays null, and null is still put
					// into the map.
					jsonObject = new JSONObject(SharedPreferencesUtil.getPreferences(getApplicationContext(),"user",""));
					userid=jsonObject.getString("UserId");
					Utils.logVerbose("User ID", userid);
				} catch (JSONException je) {
					je.printStackTrace();
				}
				params.put("UserId",userid);
				params.put("OldPassword",oldPassword);
				params.put("NewPassword",newPassword);
				params.put("ConfirmPassword",confirmPassword);
				return params;
			}

		};

		// Adding request to request queue
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0f));
		// With the policy above, the timeout is 30000 ms and there is one retry. Volley grows the
		// timeout by current × multiplier, so the retry gets 30000 + 30000 × 1.0 = 60000 ms.
		AppController.getInstance().addToRequestQueue(jsonObjReq, CHANGE_PASSWORD);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The action bar is set up in onResume, so it is reapplied each time the screen comes back
		// to the foreground.
		getSupportActionBar().setTitle("Change Password");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F75807")));
	}
}
