/*
 * Shows a user's reward earnings for a chosen month as an expandable list of days, and a total of
 * available points. On start it fetches the points, and that response then triggers the month's
 * earning list. Clicking a day group fetches that day's transactions once, stores them in the
 * shared catList and expands the group. The arrow buttons change the month, update earningDate and
 * TOTAL_EARNING_DAYS, and fetch the list again. Two overlay fragments, a switcher and a
 * notification panel, are hidden at start and toggled from the menu; Back or a touch on the main
 * content hides them.
 */
package com.ralvarix.earning;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarningHomeActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener {
    /**
     * Tag under which every request from this screen is added to the app-wide queue.
     */
    public static String GET_EARNING = "earning";
    /**
     * Sent as TotalDayToShow. It is static and rewritten whenever the month changes, for example
     * "14" when viewing the current month on its 15th day.
     */
    public static String TOTAL_EARNING_DAYS = "7";
    String currentPoints;
    String earningDate;
    String currentDate;
    private RelativeLayout mainContentLayout;
    private LinearLayout adsLayout;
    private ExpandableListView expandableList;
    private Button redeemButton;
    private Fragment fragmentSwitcher;
    private TextView dateText;
    private ImageView leftArrow, rightArrow;
    private ExpandableAdapter ExpAdapter;
    private List<Parent> catList;
    /**
     * Index of the group this screen last expanded itself, or -1 when the next group click may
     * start a detail fetch.
     */
    private int expandedListItem = -1;
    private int previousGroup = -1;
    private AdsHandler adsHandler;
    private TextView pointsTextView;
    private DataBaseFunctions dataBaseFunctions;
    private Fragment notificationFragment;
    private int mNotificationsCount = 0;


    /**
     * Rounds to the nearest pixel, for example 50 dp at density 2.0 gives 100.5 and becomes 100.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Update count value of notification icon
     */
    private void updateNotificationsBadge() {
        // The count comes from the local notification store; onCreateOptionsMenu draws it as the
        // badge after the menu is invalidated.
        int count = new DataBaseFunctions(getApplicationContext()).countNotification();
        mNotificationsCount = count;
        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        invalidateOptionsMenu();
    }

    /**
     * Must run after the layout is set, because it looks up the static fragment from that layout;
     * the panel starts hidden.
     */
    private void setUpNotificationFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
        notificationFragment = fm.findFragmentById(R.id.fragmentNotification);
        ft3.hide(notificationFragment);
        ft3.commit();
    }

    /**
     * The badge is refreshed every time the panel is toggled, so its count matches the store.
     */
    private void loadNotificationFragment() {
        updateNotificationsBadge();
        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
        ft2.hide(notificationFragment);
        // isHidden reads the committed state, not the hide queued just above. If the panel is
        // hidden, the switcher is hidden as well and the panel is shown; otherwise it stays
        // hidden.
        if (notificationFragment.isHidden()) {
            if (fragmentSwitcher.isVisible()) {
                ft2.hide(fragmentSwitcher);
            }
            ft2.show(notificationFragment);
        } else {
            ft2.hide(notificationFragment);
        }
        ft2.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the badge is redrawn with the latest
        // mNotificationsCount.
        getMenuInflater().inflate(R.menu.game_switch_menu, menu);
        final MenuItem item = menu.findItem(R.id.notification_id);
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        // Update LayerDrawable's BadgeDrawable
        if (!icon.equals(null)) {
            Utils.setBadgeCount(this, icon, mNotificationsCount);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mToolbarManager.onPrepareMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            // Toggles the switcher with a fade. The check reads the committed state, so a hidden
            // switcher is shown (and the notification panel closed), and a visible one is hidden.
            case R.id.action_game_switch:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.hide(fragmentSwitcher);
                if (fragmentSwitcher.isHidden()) {
                    if (notificationFragment.isVisible()) {
                        ft.hide(notificationFragment);
                    }
                    ft.show(fragmentSwitcher);
                } else {
                    ft.hide(fragmentSwitcher);
                }
                ft.commit();
                break;
            case R.id.notification_id:
                // Toggles the notification overlay only when at least one stored notification exists.
                if (dataBaseFunctions.checkNotificationExists() > 0) {
                    loadNotificationFragment();
                }
                break;
            default:
                break;
        }
        // Returning true marks every item as handled, including ids with no case.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_home);
        dataBaseFunctions = new DataBaseFunctions(activity);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
        // Both overlay fragments are found and hidden before any listener that reads their
        // visibility is set.
        fragmentSwitcher = fm.findFragmentById(R.id.fragmentSwitch);
        ft3.hide(fragmentSwitcher);
        ft3.commit();

        setUpNotificationFragment();
        adsHandler = new AdsHandler(this);
        mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
        // Touching the main content closes any open overlay.
        hideOutsideItem(mainContentLayout);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        expandableList = (ExpandableListView) findViewById(android.R.id.list);
        redeemButton = (Button) findViewById(R.id.redeemButton);
        leftArrow = (ImageView) findViewById(R.id.leftArrowImage);
        rightArrow = (ImageView) findViewById(R.id.rightArrowImage);
        dateText = (TextView) findViewById(R.id.selectedDateTextView);
        pointsTextView = (TextView) findViewById(R.id.pointsTextView);
        // Sets the initial date and starts the first network fetch, so the views above must
        // already be bound.
        arrowListener();
        adsHandler.displayBannerAds("earnings", adsLayout);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;

        // Places the group indicator between 50 dp and 10 dp from the right edge of the screen.
        // getMyEarning later replaces these bounds with (20, 20) when it sets a new adapter.
        expandableList.setIndicatorBounds(widthPixels - GetPixelFromDips(50), widthPixels - GetPixelFromDips(10));
        expandableList.setOnGroupClickListener(this);
        expandableList.setOnGroupExpandListener(this);

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();

            }
        });

    }


    /**
     * Any expansion, including the ones started in code, resets the index, so the next click on a
     * collapsed group is judged again from its child list.
     */
    @Override
    public void onGroupExpand(int i) {
        expandedListItem = -1;
    }



    /**
     * Returning true consumes the click, so the list never toggles a group on its own. Expanding
     * happens only through expandGroup below. When offline, false is returned and the list handles
     * the click as usual.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long id) {

        boolean isCollapse = false;
        String date = ((Parent) expandableListView.getExpandableListAdapter().getGroup(i)).getDate();
        String points = ((Parent) expandableListView.getExpandableListAdapter().getGroup(i)).getPoints();
        List<Child> ch = ((Parent) expandableListView.getExpandableListAdapter().getGroup(i)).getChildList();
        currentDate = date;
        currentPoints = points;
        if (Utils.isNetworkAvailable(activity)) {
            // A fetch runs only for a group with no children loaded and points other than "0". A
            // group whose children are already loaded is expanded directly. A "0" group is never
            // fetched or expanded here.
            if ((expandedListItem == -1) && ch != null && ch.size() <= 0 && !currentPoints.equals("0")) {
                getEarningDetails(currentDate, currentPoints, i);
            } else {
                if (ch != null && ch.size() > 0 && !currentPoints.equals("0")) {
                    expandedListItem = i;
                    expandableList.expandGroup(i);
                }
            }
            isCollapse = true;
        } else {
            NotificationUtils.showNetworkStatusToast(activity);
        }
        return isCollapse;
    }

    /**
     * Sets the view to the current month. The right arrow is hidden, and TOTAL_EARNING_DAYS is
     * today's day of the month minus one, for example "9" on the 10th.
     */
    private void arrowListener() {
        dateText.setText(Utils.getCurrentDateFormat());
        TOTAL_EARNING_DAYS = "" + (Utils.getCurrentMonthDay() - 1);
        earningDate = Utils.currentDateFormat();
        rightArrow.setVisibility(View.GONE);
        if (Utils.isNetworkAvailable(activity)) {
            // Only the points request is sent here; its success handler then calls getMyEarning.
            // When offline, nothing loads at start.
            getMyEarningPoints();
        }
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the shown date with flag true. If the result counts as past the month
                // limit, the view falls back to the current month with the right arrow hidden;
                // otherwise the chosen month's date and day count are used.
                dateText.setText(Utils.getNextPreviousDateFormat(dateText.getText().toString(), true));
                if (Utils.isMonthExceed(dateText.getText().toString())) {
                    TOTAL_EARNING_DAYS = "" + (Utils.getCurrentMonthDay() - 1);
                    earningDate = Utils.currentDateFormat();
                    rightArrow.setVisibility(View.GONE);
                } else {
                    earningDate = Utils.getEarningDate(dateText.getText().toString());
                    TOTAL_EARNING_DAYS = "" + (Utils.getNumberOfDays(dateText.getText().toString()) - 1);
                    rightArrow.setVisibility(View.VISIBLE);
                }
                if (Utils.isNetworkAvailable(activity)) {
                    getMyEarning();
                } else {
                    NotificationUtils.showNetworkStatusToast(activity);
                }
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow but with flag false, so the two arrows step in opposite
                // directions through the months.
                dateText.setText(Utils.getNextPreviousDateFormat(dateText.getText().toString(), false));
                if (Utils.isMonthExceed(dateText.getText().toString())) {
                    TOTAL_EARNING_DAYS = "" + (Utils.getCurrentMonthDay() - 1);
                    earningDate = Utils.currentDateFormat();
                    rightArrow.setVisibility(View.GONE);
                } else {
                    earningDate = Utils.getEarningDate(dateText.getText().toString());
                    TOTAL_EARNING_DAYS = "" + (Utils.getNumberOfDays(dateText.getText().toString()) - 1);
                    rightArrow.setVisibility(View.VISIBLE);
                }
                if (Utils.isNetworkAvailable(activity)) {
                    getMyEarning();
                } else {
                    NotificationUtils.showNetworkStatusToast(activity);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Earnings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
        // Refreshed on each resume, so notifications stored while the screen was away show in the
        // badge.
        updateNotificationsBadge();


    }

    /**
     * Back first closes the switcher, then the notification panel, and only leaves the screen when
     * neither is visible.
     */
    @Override
    public void onBackPressed() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        if (fragmentSwitcher.isVisible()) {
            ft.hide(fragmentSwitcher);
        } else if (notificationFragment.isVisible()) {
            ft.hide(notificationFragment);
        } else {
            super.onBackPressed();
        }
        ft.commit();
    }

    /**
     * Only a RelativeLayout gets the listener. Returning false lets the touch continue to the
     * views below it after the overlays are closed.
     */
    private void hideOutsideItem(View view) {
        if (view instanceof RelativeLayout) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideAllSwitcher();
                    return false;
                }
            });
        }
    }

    /**
     * Hides whichever overlays are visible in one transaction; if none are visible, the commit is
     * empty.
     */
    private void hideAllSwitcher() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (notificationFragment.isVisible() && fragmentSwitcher.isVisible()) {
            ft.hide(fragmentSwitcher);
            ft.hide(notificationFragment);
        } else if (fragmentSwitcher.isVisible()) {
            ft.hide(fragmentSwitcher);
        } else if (notificationFragment.isVisible()) {
            ft.hide(notificationFragment);
        }
        ft.commit();
    }

    /**
     * Show Dialog
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.redeem_layout);
        Button checkOutButton = (Button) dialog.findViewById(R.id.checkoutRequestButton);
        Button rechargeButton = (Button) dialog.findViewById(R.id.mobileRechargeButton);

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent chequesOutIntent = new Intent(EarningHomeActivity.this, RedeemChequeOutActivity.class);
                // Passes the points label text, including the " pts" suffix added when the points
                // were loaded.
                chequesOutIntent.putExtra("UserPoints", pointsTextView.getText().toString());
                startActivity(chequesOutIntent);
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent rechargeIntent = new Intent(EarningHomeActivity.this, RedeemMobileRechargeActivity.class);
                rechargeIntent.putExtra("UserPoints", pointsTextView.getText().toString());
                startActivity(rechargeIntent);
            }
        });
        dialog.show();
    }

    /**
     * A StatusCode of 11 is read as success and the data object gives AvailablePoints. Any other
     * code shows the first message from the data array, with a title taken from MESSAGE_TYPE at
     * that code's index.
     */
    private void getMyEarningPoints() {
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewardsapp.example/API/redeem.api.php?action=getUsersAvailablePoint", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NotificationUtils.dismissProgressDialog();
                        try {
                            Utils.printValue("JSON Redeem Cheque out Post", response.toString());
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                JSONObject object = response.getJSONObject("data");
                                if (object != null) {
                                    pointsTextView.setText(object.getString("AvailablePoints") + " pts");
                                }
                            } else {
                                JSONArray jsonArray = response.getJSONArray("data");
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], jsonArray.getString(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The earning list is requested after every successful response, even when
                        // the status was not 11 or parsing failed. A network error does not
                        // trigger it.
                        getMyEarning();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Server Time Out", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserEmail", SharedPreferencesUtil.getPreferences(activity, "UserEmail", ""));
                params.put("UserId", SharedPreferencesUtil.getPreferences(activity, "UserId", ""));
                return params;
            }
        };
        // 30 s timeout, one retry and a backoff multiplier of 1.0, so a failing request can take
        // about a minute before the error listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_EARNING);
    }

    /**
     * Disabled while a month request is in flight so the date and parameters can't change under
     * it; both response paths enable them again.
     */
    private void invalidateArrowState(boolean isEnable) {
        if (isEnable) {
            leftArrow.setEnabled(true);
            rightArrow.setEnabled(true);
        } else {
            leftArrow.setEnabled(false);
            rightArrow.setEnabled(false);
        }
    }

    private void getMyEarning() {
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        invalidateArrowState(false);
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewardsapp.example/API/user.api.php?action=getMyEarning", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NotificationUtils.dismissProgressDialog();
                        invalidateArrowState(true);
                        try {
                            Utils.printValue("JSON My Earning", response.toString());
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                // A new list replaces the old one on each success, so any day
                                // details loaded earlier are dropped and every group starts with
                                // no children.
                                catList = new ArrayList<Parent>();
                                JSONArray jsonArrayEarning = response.getJSONArray("data");
                                if (jsonArrayEarning != null) {
                                    for (int i = 0; i < jsonArrayEarning.length(); i++) {
                                        JSONObject jsonObject = jsonArrayEarning.getJSONObject(i);
                                        Parent parent = new Parent();
                                        parent.setDate(jsonObject.getString("ACTIVITY_DATE"));
                                        parent.setPoints(jsonObject.getString("TOTAL_EARNED_POINTS"));
                                        catList.add(parent);
                                    }

                                    // The adapter is built from catList. getEarningDetails later
                                    // replaces items in this same list by index.
                                    ExpAdapter = new ExpandableAdapter(getApplicationContext(), catList);
                                    expandableList.setIndicatorBounds(20, 20);
                                    expandableList.setAdapter(ExpAdapter);

                                }
                            } else {
                                JSONArray jsonArray = response.getJSONArray("data");
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], jsonArray.getString(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Server Time Out", "Your net connection is slow, please try again");
                invalidateArrowState(true);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("EarningDate", earningDate);
                params.put("TotalDayToShow", TOTAL_EARNING_DAYS);
                params.put("UserId", SharedPreferencesUtil.getPreferences(activity, "UserId", ""));
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_EARNING);
    }

    /**
     * Loads one day's transactions and, if there are any, stores them in the group at index i and
     * expands it. The date is sent after Utils.getDateFormat converts it.
     */
    private void getEarningDetails(final String date, final String points, final int i) {
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.rewardsapp.example/API/user.api.php?action=getEarningDetails", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NotificationUtils.dismissProgressDialog();
                        try {
                            Utils.printValue("JSON Redeem Cheque out Post", response.toString());

                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                JSONObject object = response.getJSONObject("data");
                                if (object != null) {
                                    Parent parent;
                                    parent = new Parent(date, points);
                                    // The data object holds entries keyed "0", "1", … plus one
                                    // more key that is not read. For example, 4 keys give 3
                                    // transactions read under "0" to "2". With one key or fewer,
                                    // nothing is stored and the group stays collapsed.
                                    int length = object.length() - 1;
                                    if (length > 0) {
                                        JSONObject detailObject;
                                        List<Child> list = new ArrayList<Child>();
                                        for (int k = 0; k < object.length() - 1; k++) {
                                            detailObject = object.getJSONObject("" + k);
                                            Child ch = new Child();
                                            ch.setTime(detailObject.getString("TRANSACTION_TIME"));
                                            ch.setDetails(detailObject.getString("TRANSACTION_DETAILS"));
                                            ch.setPoints(detailObject.getString("POINTS"));
                                            ch.setStatus(detailObject.getString("STATUS"));
                                            list.add(ch);
                                        }
                                        parent.setChildList(list);
                                        // Setting expandedListItem here means the next click on
                                        // this group follows the already-loaded branch and does
                                        // not fetch again.
                                        catList.set(i, parent);
                                        expandedListItem = i;
                                        expandableList.expandGroup(i);
                                    }
                                }
                            } else {
                                JSONArray jsonArray = response.getJSONArray("data");
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], jsonArray.getString(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Server Time Out", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("EarningDate", Utils.getDateFormat(date));
                params.put("UserId", SharedPreferencesUtil.getPreferences(activity, "UserId", ""));
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_EARNING);
    }
}
