/*
 * Main screen after login. It hosts a navigation drawer whose six rows drive replaceFragment, a
 * toolbar whose notification icon carries a badge count read from the local database, and a
 * notification panel that touches on the content area hide. onCreate wires the views, shows a
 * welcome dialog for new users and loads the home fragment. With a network it also schedules a
 * repeating news alarm and starts the notification fetcher. onResume registers a broadcast
 * receiver that refreshes the badge and onPause unregisters it, so the two stay paired. The badge
 * value lives in mNotificationsCount and is drawn when invalidateOptionsMenu rebuilds the menu.
 */
package com.ralvarix.Home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.ralvarix.R;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.newsNotification.NewsBackgroundService;
import com.ralvarix.newsNotification.NewsNotificationActivity;
import com.ralvarix.notification.NotificationDisplayFragment;
import com.ralvarix.notification.NotificationFetcherService;
import com.ralvarix.user.ChangePasswordActivity;
import com.ralvarix.user.LoginActivity;
import com.ralvarix.user.UpdateProfileActivity;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ToolbarManager;
import com.rey.material.widget.SnackBar;

public class HomeActivity extends ActionBarActivity implements ToolbarManager.OnToolbarGroupChangedListener {

    private DrawerLayout dl_navigator;
    private FrameLayout fl_drawer, container;
    private ListView lv_drawer;
    private DrawerAdapter mDrawerAdapter;
    private SnackBar mSnackBar;
    private ToolbarManager mToolbarManager;
    private Toolbar mToolbar;
    /**
     * Count drawn on the toolbar badge. It is written only by updateNotificationsBadge and read in
     * onCreateOptionsMenu.
     */
    private int mNotificationsCount = 0;
    private int newsNotificationCount = 0;
    /**
     * Taken from the IS_NEW_USER extra, and true only for a launch that should show the welcome
     * dialog.
     */
    private boolean isCongratulationDialogDisplay = false;
    private DataBaseFunctions dataBaseFunctions;
    private Dialog congratulationDialog;
    private String congratulationContent;

    /**
     * A platform fragment rather than a support one, so it is shown and hidden through
     * getFragmentManager. It stays null until setUpNotificationFragment runs, and the methods that
     * show or hide it check for null first.
     */
    private Fragment notificationFragment;

    private static final int REPEAT_TIME_IN_SECONDS = 7200; // in seconds
    /**
     * 7200 seconds times 1000 gives 7,200,000 ms, a two-hour repeat period for the news alarm. The
     * int product fits before it widens to long.
     */
    private long serviceInterval = REPEAT_TIME_IN_SECONDS * 1000; // in mili sec.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        container = (FrameLayout) findViewById(R.id.container);
        dl_navigator = (DrawerLayout) findViewById(R.id.main_dl);
        fl_drawer = (FrameLayout) findViewById(R.id.main_fl_drawer);
        lv_drawer = (ListView) findViewById(R.id.main_lv_drawer);
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);

        mDrawerAdapter = new DrawerAdapter();
        lv_drawer.setAdapter(mDrawerAdapter);
        mSnackBar = (SnackBar) findViewById(R.id.main_sn);
        // Read before the dialog call below, which depends on it. A missing extra defaults to
        // false, so ordinary launches skip the dialog.
        isCongratulationDialogDisplay = getIntent().getBooleanExtra("IS_NEW_USER", false);

        dataBaseFunctions = new DataBaseFunctions(getApplicationContext());
        if (isCongratulationDialogDisplay) {
            congratulationDialog();
        }

        mToolbar.setTitle("ralvaRix");

        // ToolbarManager swaps toolbar action groups. Group 0 is the default, and the navigation
        // manager below treats any other group as a back state.
        mToolbarManager = new ToolbarManager(this, mToolbar, 0, R.style.ToolbarRippleStyle, R.anim.abc_fade_in, R.anim.abc_fade_out);

        mToolbarManager.setNavigationManager(new ToolbarManager.BaseNavigationManager(R.style.NavigationDrawerDrawable, this, mToolbar, dl_navigator) {

            @Override
            public void onNavigationClick() {
                // While a non-default group is shown, the navigation icon acts as back and returns
                // to group 0. Only in group 0 does it open the drawer.
                if (mToolbarManager.getCurrentGroup() != 0)
                    mToolbarManager.setCurrentGroup(0);
                else
                    dl_navigator.openDrawer(GravityCompat.START);
            }

            @Override
            public boolean isBackState() {
                // Reporting a back state outside group 0 makes the navigation icon render as a
                // back arrow.
                return super.isBackState() || mToolbarManager.getCurrentGroup() != 0;
            }

            @Override
            protected boolean shouldSyncDrawerSlidingProgress() {
                // The drawer slide is synced to the icon only in group 0, so dragging the drawer
                // does not morph the back arrow.
                return super.shouldSyncDrawerSlidingProgress() && mToolbarManager.getCurrentGroup() == 0;
            }

        });

        // Registered so that onToolbarGroupChanged can refresh the navigation icon whenever the
        // group switches.
        mToolbarManager.registerOnToolbarGroupChangedListener(this);
        // Position 0 loads the home fragment and closes the drawer, the same path a tap on the
        // first drawer row takes.
        replaceFragment(0);

        if (Utils.isNetworkAvailable(this)) {

            // Call service to get notification if network is available
            callNotificationService();
            // Started on each creation that has a network. Without one, neither the alarm nor this
            // service is started for that creation.
            startService(new Intent(this, NotificationFetcherService.class));
        }

        // Touches on the content container collapse the notification panel.
        hideOutsideItem(container);
    }

    private void hideOutsideItem(View view) {

        // Only a FrameLayout gets the listener, and any other view passed in is left untouched.
        if (view instanceof FrameLayout) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Passing false always selects the hide branch, so a touch here never reveals
                    // the panel.
                    inflateNotificationFragment(false);
                    // Returning false leaves the touch unconsumed, so child views still receive
                    // it.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister broadcast receiver
        getApplicationContext().unregisterReceiver(notificationMessageReceiver);
    }

    private void callNotificationService() {
        // Schedules the alarm only when NewsBackgroundService is not among the running services.
        if (!isMyServiceRunning(NewsBackgroundService.class)) {

            AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

            // RTC_WAKEUP first fires 10,000 ms after now and then every serviceInterval ms.
            // Request code 1 with the same intent yields the same PendingIntent, so a later call
            // replaces the alarm instead of adding a second one.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000, serviceInterval,
                    PendingIntent.getService(this, 1,
                            new Intent(this, NewsBackgroundService.class), 0));
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against the running services. Integer.MAX_VALUE
        // asks for the whole list rather than a capped count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void setUpNotificationFragment() {
        // Refreshes the badge before the panel is attached, so both show the same count from the
        // database.
        updateNotificationsBadge();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        notificationFragment = new NotificationDisplayFragment();
        // Replacing into fragmentContainer and adding the transaction to the back stack lets
        // popping the back stack remove the panel again.
        ft.replace(R.id.fragmentContainer, notificationFragment).addToBackStack(null);
        ft.commit();
    }

    private void inflateNotificationFragment(boolean isShowFromOutSideTouch) {

        // A transaction is begun and committed even when notificationFragment is null, in which
        // case it carries no operation.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (notificationFragment != null) {
            // The panel is shown only when it is hidden and the caller asks to show it; every
            // other combination hides it.
            if (notificationFragment.isHidden() && isShowFromOutSideTouch)
                ft.show(notificationFragment);
            else
                ft.hide(notificationFragment);
        }
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item_notification = menu.findItem(R.id.notification_id);

        LayerDrawable icon_notification = (LayerDrawable) item_notification.getIcon();
        if (!icon_notification.equals(null)) {
            // Utils.setBadgeCount draws mNotificationsCount onto the layered icon. Because
            // invalidateOptionsMenu rebuilds the menu through this method, a new count reaches the
            // toolbar this way.
            Utils.setBadgeCount(this, icon_notification, mNotificationsCount);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Lets ToolbarManager adjust menu items for the current toolbar group before the menu is
        // displayed.
        mToolbarManager.onPrepareMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.notification_id:
                // Opens the news list only when the database reports at least one stored
                // notification; otherwise the tap does nothing.
                if (dataBaseFunctions.checkNotificationExists() > 0) {
                    Intent intent = new Intent(HomeActivity.this, NewsNotificationActivity.class);
                    startActivity(intent);
                }
                break;
        }

        // Returns true for every item, including unmatched ones, so each selection counts as
        // handled.
        return true;
    }

    @Override
    public void onToolbarGroupChanged(int oldGroupId, int groupId) {
        mToolbarManager.notifyNavigationStateChanged();
    }

    /**
     * position is the drawer row index from DrawerAdapter.menu: 0 Home, 1 Edit Profile, 2 Change
     * Password, 3 Invite, 4 FAQ, 5 Logout. Only 0 produces a fragment. The other rows start an
     * activity, send a share intent or open the logout dialog.
     */
    private void replaceFragment(int position) {

        android.support.v4.app.Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new HomeActivityFragment();
                break;
            case 1:
                // Profile editing is offered only with a network. Offline users get a status toast
                // instead of the screen.
                if (Utils.isNetworkAvailable(HomeActivity.this)) {
                    Intent editProfileIntent = new Intent(HomeActivity.this, UpdateProfileActivity.class);
                    startActivity(editProfileIntent);
                } else {
                    NotificationUtils.showNetworkStatusToast(HomeActivity.this);
                }
                break;

            case 2:
                Intent changePasswordIntent = new Intent(HomeActivity.this, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                break;
            case 3:
                shareOptions();
                break;
            case 4:
                Intent intent = new Intent(HomeActivity.this, FAQActivity.class);
                startActivity(intent);
                break;
            case 5:
                logoutDialog();
                break;
        }

        if (fragment != null) {
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack entry,
            // so the home fragment becomes the root.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }

        // Runs for every position, including those that start another activity, so the drawer is
        // closed when the user returns.
        dl_navigator.closeDrawer(fl_drawer);
    }

    /**
     * Logout functionality
     */
    private void logoutDialog() {


        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // These preference writes happen before LoginActivity starts, so that screen sees
                // the logged-out values. isFromSplash is the same key SplashActivity sets on its
                // way to login.
                SharedPreferencesUtil.savePreferences(getApplicationContext(), "isLogin", false);
                SharedPreferencesUtil.savePreferences(getApplicationContext(), "isFromSplash", true);

                // The stored login type decides whether the Facebook session is also ended. A
                // missing value defaults to an empty string and skips the Facebook logout.
                if (SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserLoginType", "").equals("facebook")) {
                    LoginManager.getInstance().logOut();
                }
                Intent login_intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(login_intent);
                // Finishing removes the home screen, so back from the login screen does not return
                // to it.
                finish();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message("Do you want to Logout")
                .title("Logout?")
                .positiveAction("Yes")
                .negativeAction("No");

        // The builder is wrapped in the library's DialogFragment and shown through the support
        // fragment manager.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);

    }

    @Override
    public void onBackPressed() {

        // One transaction is committed on every path, and it holds an operation only when the
        // panel is hidden.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Back first closes the drawer, then hides a visible notification panel, and only after
        // that leaves the screen.
        if (dl_navigator.isDrawerOpen(fl_drawer))
            dl_navigator.closeDrawer(fl_drawer);
        else if (notificationFragment != null && notificationFragment.isVisible()) {
            ft.hide(notificationFragment);

        } else {
            // The home-screen intent sends the app to the background instead of finishing this
            // activity.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }

        ft.commit();
    }

    private void shareOptions() {
        String shareText = Utils.getActivityBannerData(getApplicationContext(), "SHARE_WITH_FRIENDS_MESSAGE");
        // A null banner value falls back to a fixed invitation text, so the share intent always
        // carries text.
        if (shareText == null)
            shareText = "Download RalvaRix App";

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The plain-text type with ACTION_SEND lets any app that accepts text handle the share.
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @SuppressLint("NewApi")
    private void updateNotificationsBadge() {
        // Reads the count from the local database and stores it. Invalidating the menu then makes
        // onCreateOptionsMenu redraw the badge with the new value.
        int count = dataBaseFunctions.countNotification();
        mNotificationsCount = count;
        invalidateOptionsMenu();
    }

    /**
     * Receiving notification broadcasts
     */
    private BroadcastReceiver notificationMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // checking for type intent filter
            if (intent.getStringExtra("message").equals("notification_message")) {
                updateNotificationsBadge();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Register broadcast receiver for notification messages
        getApplicationContext().registerReceiver(notificationMessageReceiver,
                new IntentFilter("global_notification"));
        // Refreshes the badge on every resume, so counts that changed while the screen was away
        // are shown.
        updateNotificationsBadge();
    }

    class DrawerAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * The row order here fixes the positions that replaceFragment switches on. Reordering the
         * labels without changing that switch would send taps to the wrong action.
         */
        String[] menu = {"Home", "Edit Profile", "Change Password", "Invite", "FAQ", "Logout"};

        @Override
        public int getCount() {
            return menu.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.row_drawer, null);
                // The listener is set only when a row is first inflated, and recycled rows keep
                // it. The tag below is refreshed on every call, so a click reads the row's current
                // position.
                v.setOnClickListener(this);
            }

            v.setTag(position);
            ((TextView) v).setText(menu[position]);
            return v;
        }

        @Override
        public void onClick(View v) {
            // Reads the index stored by getView and hands it to replaceFragment.
            int position = (Integer) v.getTag();
            replaceFragment(position);
        }

    }

    private void congratulationDialog() {

        // Set Congratulation Dialog
        final Dialog dialog = new Dialog(HomeActivity.this);
        // The title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.after_signup_pop_up);
        // Neither back nor an outside touch closes the dialog, so the start button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        congratulationDialog = dialog;

        TextView startButton = (TextView) dialog.findViewById(R.id.startButton);
        TextView congratulation_text = (TextView)dialog.findViewById(R.id.congratulation_text);
        // Without a CongratulationContent extra, the text defined in the layout is kept.
        congratulationContent = getIntent().getStringExtra("CongratulationContent");
        if(congratulationContent != null){
            congratulation_text.setText(congratulationContent);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the field, which holds the same dialog assigned above.
                congratulationDialog.dismiss();
            }
        });

        congratulationDialog.show();
    }

}
