/*
 * An Android screen that asks the server to email a user their password. initUI binds the email
 * field and submit button and attaches the click listener. A click checks the address format and
 * network availability before posting the address on the shared Volley queue. The response
 * listener closes the screen on status 36 and otherwise shows a dialog picked by the status code.
 * Connection failures show Volley's error text.
 */
package com.ralvarix.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;
import com.rey.material.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity{
	private Activity activity;
	/**
	 * Tag given to the request when it is queued, so it can be told apart from other requests in
	 * the shared queue.
	 */
	public static String FORGOT_PASSWORD="forgot_password";
	private EditText emailEdit;
	private TextView submitButton;
	private String emailAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initUI();
	}
	private void initUI(){
		activity=this;
		emailEdit=(EditText)findViewById(R.id.emailEdit);
		submitButton=(TextView) findViewById(R.id.submitButton);
		checkValidations();
		RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.al_fl);
		Utils.hideKeyBoardOutSide(mainLayout,activity);
		Utils.logVerbose("test","test");
	}
	private void checkValidations(){
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailAddress=emailEdit.getText().toString();
				// The format is checked before the network, and no request is sent if either check
				// fails.
				if(!Utils.isEmailValid(emailAddress))
					NotificationUtils.showNotificationToast(activity,"Please Enter Valid Email Address");
				else if(!Utils.isNetworkAvailable(activity))
					NotificationUtils.showNetworkStatusToastAndReturn(activity);
				else
				    emailAddressRequest(emailAddress);
			}
		});
	}
	/**
	 * The emailAddress parameter is captured by getParams below as the only field of the request
	 * body.
	 */
	private void emailAddressRequest(final String emailAddress){
		NotificationUtils.showProgressDialog(activity, "", "Loading");
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				"http://api.moneyapp.example/API/user.api.php?action=ForgotPassword", null,
				new Response.Listener<Object>() {

					@Override
					public void onResponse(Object arg0) {
						JSONObject jsonObject = (JSONObject) arg0;
						// The dialog is dismissed before parsing, so it closes even if reading the
						// status throws.
						NotificationUtils.dismissProgressDialog();
						Utils.printValue("jsonObject->", jsonObject.toString());
						String statCode;

						try{
							statCode = jsonObject.getString("StatusCode");
							// For example, "36" gives a toast and finish(), while "28" keeps the
							// screen open and shows the dialog below.
							if(Integer.parseInt(statCode)==36){
								NotificationUtils.showNotificationToast(activity, "E-mail with Password has been sent to Your Email Address.");
								finish();
							}
							else {
								// The code indexes both message arrays. A code past their end
								// throws, and the exception is handled by the catch below.
								NotificationUtils.showNotificationDialog(getSupportFragmentManager(),AllMessage.MESSAGE_TYPE[Integer.parseInt(statCode)],AllMessage.MESSAGE_TEXT[Integer.parseInt(statCode)]);
							}
						}
						catch(Exception e){
							// A missing key, a non-numeric code or a bad index only prints a stack
							// trace; the user sees no message.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NotificationUtils.dismissProgressDialog();
				NotificationUtils.showNotificationDialog(getSupportFragmentManager(),"Connection Error",error.toString());
			}
		}) {

			@Override
			public Map<String, String> getParams() {
				// Posting parameters to volley url
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserEmail",emailAddress);
				return params;
			}

		};

		// Adding request to request queue
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0f));
		// The policy above gives a 30000 ms timeout and one retry. Since Volley adds current ×
		// 1.0, the retry waits up to 60000 ms.
		AppController.getInstance().addToRequestQueue(jsonObjReq, FORGOT_PASSWORD);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The action bar is set up in onResume, so it is reapplied each time the screen returns to
		// the foreground.
		getSupportActionBar().setTitle("Forgot Password");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F75807")));
	}
}
