/*
 * Runs one tambola game screen for a player holding one or two tickets: it reads the draw order
 * and ticket numbers from shared preferences, copies them into the local database, and replays the
 * draw against the server clock. getServerTime feeds showNumbers, which works out how many numbers
 * have already been drawn and starts countDownStart; each 20-second tick reveals the next number
 * through refreshGridView and polls the server for claims, participant counts and whether every
 * combination is taken. Tapping a ticket cell crosses it only when that number has been drawn,
 * stores the cross locally and posts the ticket's full crossed list to the server. Overlay
 * fragments for claims, game switching and notifications are toggled with fragment transactions,
 * and clearSavedData ends the game by wiping stored state and opening the next screen.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.Home.HomeActivity;
import com.ralvarix.R;
import com.ralvarix.component.CircleImageView;
import com.ralvarix.component.ExpandableHeightGridView;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.DiffBtwnTwoDate;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AnimationListener only so it can be registered on animBlink in onCreate; the three
 * listener callbacks at the end of the class are empty, so the blink runs with no extra reaction.
 */
public class TambolaPlayActivity extends BaseActivity implements
        Animation.AnimationListener {
    /**
     * Request tag used when queuing cross-number and participant-count requests with the shared
     * Volley queue.
     */
    public static String CROSS_TICKET_NUM = "cross_ticket_number";
    /**
     * Request tag for the poll that asks whether every winning combination has been claimed.
     */
    public static String IS_ALL_COMB_CLAIM = "is_all_combination_claim";
    /**
     * Request tag used for the winner-list poll and also for the server-time request.
     */
    public static String CLAIM_DETAIL = "claim_detail";
    /**
     * Board of drawn numbers; it is set to expanded in onCreate and gets a fresh adapter on every
     * draw in refreshGridView.
     */
    private ExpandableHeightGridView gridView90box;
    private GridView firstTicketGridView, secondTicketGridView;
    private LinearLayout claim_horizontal_layout, mainContentLayout;
    private HorizontalScrollView claim_horizontal_scroll_view;
    private TextView ticket_number, dispalyRandamNumber, cd20secs;
    private Handler handler;
    private DataBaseFunctions databaseFunctions;
    /**
     * Result of the latest getAllRandomNumbers(fillPosition) call; its last entry is taken as the
     * number just drawn.
     */
    private ArrayList<TambolaNumber> randomNumbersList;
    /**
     * In-memory copies of the crossed-number rows for ticket one and ticket two; click handlers
     * replace entries here so their adapters repaint the crossed cells.
     */
    private ArrayList<TambolaNumber> crossedNumber, crossedNumberSecondTicket;
    /**
     * Index into numbers of the next draw; showNumbers sets it from the remaining time and every
     * timer tick increments it after refreshing the board.
     */
    private int fillPosition = 0;
    /**
     * Main game timer; it stays null until showNumbers starts it, which is why onBackPressed and
     * onDestroy check it before cancelling.
     */
    private CountDownTimer cdt;
    /**
     * Full draw order, split from the comma-separated randomNumber preference.
     */
    private String[] numbers;
    private Animation animBlink, animBlink1;
    /**
     * passed90Number holds every number already drawn and gates which ticket cells may be crossed;
     * crossCheckedNumber collects the numbers the player crossed on either ticket.
     */
    private ArrayList<String> passed90Number, crossCheckedNumber;
    private Activity activity;
    private TextView numberOfParticipantText;
    private TextView numberOfTicketText;
    private View buttonView;
    private View secondTicketGridColor;
    private View view = null;
    private Fragment fragment;
    private Fragment fragment2;
    /**
     * True when the crossNumber1 preference is non-empty; it decides whether the second ticket
     * grid, its claim button and its claim fragment take part.
     */
    private boolean isTwoTicket = false;
    /**
     * Split form of the second ticket's numbers, filled only when isTwoTicket is true.
     */
    private String[] secondTicketNumbersArray;
    private LinearLayout claim1, claim2, second_ticket_number_layout;
    private TextView ticket_number_second;
    /**
     * Winning-combination labels in the on-screen winner table; inflateCombinationValue recolours
     * one when the server reports it as won.
     */
    private TextView atp_early_five, atp_top_line, atp_bottom_line, atp_middle_line, atp_right_half_hs, atp_left_half_hs, atp_six_corners, atp_all_even, atp_all_odd, atp_full_house;
    /**
     * Per-combination "Won by" labels paired with the labels above; they become visible once a
     * winner is known.
     */
    private TextView atp_early_five_user, atp_top_line_user, atp_bottom_line_user, atp_middle_line_user, atp_right_half_hs_user, atp_left_half_hs_user, atp_six_corners_user, atp_all_even_user, atp_all_odd_user, atp_full_house_user;

    /**
     * Row containers behind each winner label; their background changes when that combination is
     * won.
     */
    private LinearLayout atp_early_five_layout, atp_top_line_layout, atp_bottom_line_layout, atp_middle_line_layout, atp_right_half_hs_layout, atp_left_half_hs_layout, atp_six_corners_layout, atp_all_even_layout, atp_all_odd_layout, atp_full_house_layout;
    /**
     * Claim buttons inside the second ticket's claim fragment; they are looked up on each
     * successful winner poll and only when two tickets are held.
     */
    private TextView early_five_second, top_line_second, bottom_line_second, middle_line_second, right_half_hs_second, left_half_hs_second, six_corners_second, all_even_second, all_odd_second, full_house_second;

    /**
     * Current date string from the server; showNumbers needs it to measure how much of the game is
     * left.
     */
    private String serverTime;
    private Fragment fragmentSwitcher;
    private Fragment notificationFragment;

    /**
     * Notification count shown as a badge on the menu icon; written by updateNotificationsBadge
     * and read by onCreateOptionsMenu.
     */
    private int mNotificationsCount = 0;
    public ImageView firstBogeyImage, secondBogeyImage;

    /**
     * Finds the notification fragment and hides it
     * /n
     * invoked in onCreate()
     */
    private void setUpNotificationFragment() {
        // The fragment is looked up in the inflated layout, so this must run after setContentView;
        // it starts hidden and loadNotificationFragment later toggles it.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
        notificationFragment = fm.findFragmentById(R.id.fragmentNotification);
        ft3.hide(notificationFragment);
        ft3.commit();
    }

    /**
     * Toggles the Notification Fragment, hiding the game switcher when shown
     */
    private void loadNotificationFragment() {
        // Fade animations apply to the show or hide committed by this transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        ft.hide(notificationFragment);
        // isHidden reports the state before this transaction is committed, so the hide queued just
        // above does not decide the branch; a hidden overlay is shown (closing the switcher first)
        // and a visible one is hidden.
        if (notificationFragment.isHidden()) {
            if (fragmentSwitcher.isVisible()) {
                ft.hide(fragmentSwitcher);
            }
            ft.show(notificationFragment);
        } else {
            ft.hide(notificationFragment);
        }
        ft.commit();
        // The badge is refreshed after each toggle so the menu reflects the current stored count.
        updateNotificationsBadge();
    }

    /**
     * Setting TouchEvent Listener to main Content that hides all switchers
     *
     * @param view
     */
    private void hideOutsideItem(final View view) {
        // Only a LinearLayout gets the listener; returning false lets the touch continue to the
        // content under it, so taps still reach the grids while any open overlay closes.
        if (view instanceof LinearLayout) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideAllSwitcher();
                    return false;
                }
            });
        }
    }

    private void updateNotificationsBadge() {
        // Reads the stored notification count; invalidateOptionsMenu then rebuilds the menu so
        // onCreateOptionsMenu paints the new badge.
        int count = databaseFunctions.countNotification();
        mNotificationsCount = count;
        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambola_play);
        activity = this;
        handler = new Handler();

        // Without a network the screen closes at once, before the database or views are touched,
        // so no other lifecycle work depends on them.
        if (!Utils.isNetworkAvailable(activity)) {
            finish();
            return;
        }

        // Single database helper used for crossed numbers, drawn numbers and notifications for the
        // life of this screen.
        databaseFunctions = new DataBaseFunctions(getApplicationContext());

        gridView90box = (ExpandableHeightGridView) findViewById(R.id.gridView_random_number);
        firstTicketGridView = (GridView) findViewById(R.id.gridView_ticket_number);
        secondTicketGridView = (GridView) findViewById(R.id.gridView_ticket_number2);
        ticket_number = (TextView) findViewById(R.id.ticket_number);
        dispalyRandamNumber = (TextView) findViewById(R.id.dispalyRandamNumber);
        cd20secs = (TextView) findViewById(R.id.cd20secs);
        claim_horizontal_layout = (LinearLayout) findViewById(R.id.claim_horizontal_layout);
        mainContentLayout = (LinearLayout) findViewById(R.id.mainContentLayout);
        claim_horizontal_scroll_view = (HorizontalScrollView) findViewById(R.id.claim_horizontal_scroll_view);
        // The random-number board is expanded to its full height instead of scrolling on its own.
        gridView90box.setExpanded(true);
        numberOfParticipantText = (TextView) findViewById(R.id.participantsText);
        numberOfTicketText = (TextView) findViewById(R.id.numberOfTicketText);
        buttonView = findViewById(R.id.buttonView);
        secondTicketGridColor = findViewById(R.id.secondTicketView);
        claim1 = (LinearLayout) findViewById(R.id.claim1);
        claim2 = (LinearLayout) findViewById(R.id.claim2);
        second_ticket_number_layout = (LinearLayout) findViewById(R.id.second_ticket_number_layout);
        ticket_number_second = (TextView) findViewById(R.id.ticket_number_second);

        atp_early_five = (TextView) findViewById(R.id.atp_early_five);
        atp_top_line = (TextView) findViewById(R.id.atp_top_line);
        atp_bottom_line = (TextView) findViewById(R.id.atp_bottom_line);
        atp_middle_line = (TextView) findViewById(R.id.atp_middle_line);
        atp_right_half_hs = (TextView) findViewById(R.id.atp_right_half_hs);
        atp_left_half_hs = (TextView) findViewById(R.id.atp_left_half_hs);
        atp_six_corners = (TextView) findViewById(R.id.atp_six_corners);
        atp_all_even = (TextView) findViewById(R.id.atp_all_even);
        atp_all_odd = (TextView) findViewById(R.id.atp_all_odd);
        atp_full_house = (TextView) findViewById(R.id.atp_full_house);

        atp_early_five_user = (TextView) findViewById(R.id.atp_early_five_user);
        atp_top_line_user = (TextView) findViewById(R.id.atp_top_line_user);
        atp_bottom_line_user = (TextView) findViewById(R.id.atp_bottom_line_user);
        atp_middle_line_user = (TextView) findViewById(R.id.atp_middle_line_user);
        atp_right_half_hs_user = (TextView) findViewById(R.id.atp_right_half_hs_user);
        atp_left_half_hs_user = (TextView) findViewById(R.id.atp_left_half_hs_user);
        atp_six_corners_user = (TextView) findViewById(R.id.atp_six_corners_user);
        atp_all_even_user = (TextView) findViewById(R.id.atp_all_even_user);
        atp_all_odd_user = (TextView) findViewById(R.id.atp_all_odd_user);
        atp_full_house_user = (TextView) findViewById(R.id.atp_full_house_user);

        atp_early_five_layout = (LinearLayout) findViewById(R.id.atp_early_five_layout);
        atp_top_line_layout = (LinearLayout) findViewById(R.id.atp_top_line_layout);
        atp_bottom_line_layout = (LinearLayout) findViewById(R.id.atp_bottom_line_layout);
        atp_middle_line_layout = (LinearLayout) findViewById(R.id.atp_middle_line_layout);
        atp_right_half_hs_layout = (LinearLayout) findViewById(R.id.atp_right_half_hs_layout);
        atp_left_half_hs_layout = (LinearLayout) findViewById(R.id.atp_left_half_hs_layout);
        atp_six_corners_layout = (LinearLayout) findViewById(R.id.atp_six_corners_layout);
        atp_all_even_layout = (LinearLayout) findViewById(R.id.atp_all_even_layout);
        atp_all_odd_layout = (LinearLayout) findViewById(R.id.atp_all_odd_layout);
        atp_full_house_layout = (LinearLayout) findViewById(R.id.atp_full_house_layout);

        // Game state saved by earlier screens: draw order, crossed-number lists for tickets 0 and
        // 1, and purchase ids; an empty string means the value was never stored.
        String randomNum = SharedPreferencesUtil.getPreferences(
                getApplicationContext(), "randomNumber", "");
        String crossNumber = SharedPreferencesUtil.getPreferences(
                getApplicationContext(), "crossNumber0", "");
        String crossNumberSecondTicket = SharedPreferencesUtil.getPreferences(
                getApplicationContext(), "crossNumber1", "");
        String ticketNumber = SharedPreferencesUtil.getPreferences(
                getApplicationContext(), "purchasedId0", "");
        String ticketNumberSecond = SharedPreferencesUtil.getPreferences(
                getApplicationContext(), "purchasedId1", "");

        // The server time request is queued before the grids are prepared; its response is
        // delivered later on the main thread, by which point numbers and passed90Number have been
        // set below, and it is what starts the draw through showNumbers.
        getServerTime();

        // Both claim fragments and the game switcher start hidden; their buttons and menu items
        // toggle them later.
        FragmentManager fm = getFragmentManager();
        fragment = fm.findFragmentById(R.id.fragment1);
        FragmentTransaction ft1 = getFragmentManager().beginTransaction();
        ft1.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        ft1.hide(fragment);
        ft1.commit();

        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
        fragment2 = fm.findFragmentById(R.id.fragment2);
        ft2.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        ft2.hide(fragment2);
        ft2.commit();

        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
        fragmentSwitcher = fm.findFragmentById(R.id.fragmentSwitch);
        ft3.hide(fragmentSwitcher);
        ft3.commit();
        setUpNotificationFragment();

        claim1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out);
                ft.hide(fragment);
                // Same toggle rule as the notification overlay: when the first claim panel is
                // hidden it is shown and the second ticket's panel is closed; otherwise it is
                // hidden.
                if (fragment.isHidden()) {
                    if (isTwoTicket) {
                        ft.hide(fragment2);
                    }
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);
                    // Closing the first claim panel clears the cmailedUsersData preference.
                    SharedPreferencesUtil.savePreferences(getApplicationContext(),
                            "cmailedUsersData", "");
                }
                ft.commit();

            }
        });

        // Outside Hide fragmentSwitcher
        hideOutsideItem(mainContentLayout);

        // A stored second crossed-number list is the only signal that two tickets were bought.
        if (!crossNumberSecondTicket.equals("")) {
            isTwoTicket = true;
        }

        if (isTwoTicket) {
            secondTicketGridView.setVisibility(View.VISIBLE);
            second_ticket_number_layout.setVisibility(View.VISIBLE);
            ticket_number_second.setVisibility(View.VISIBLE);
            claim2.setVisibility(View.VISIBLE);

            // The second ticket's purchase id is also sent with every cross on that ticket.
            ticket_number_second.setText(" Ticket # " + ticketNumberSecond);
            secondTicketNumbersArray = crossNumberSecondTicket.split(",");

            // The second ticket's rows are written only when the table is empty, so crosses saved
            // during an earlier visit to this screen are kept.
            if (databaseFunctions.countCrossedNumbersSize(false) <= 0) {
                databaseFunctions.insertCrossNumbers(crossNumberSecondTicket, false);
            }

            // Loads the second ticket's rows, including any earlier crosses, as the list backing
            // its grid.
            crossedNumberSecondTicket = databaseFunctions.getAllCrossedNumbers(false);
            Utils.printValue("Total Number Second=", crossedNumberSecondTicket.size() + "");

            // Toggles the second claim panel and closes the first one when opening it.
            claim2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out);
                    ft.hide(fragment2);
                    if (fragment2.isHidden()) {
                        ft.hide(fragment);
                        ft.show(fragment2);
                    } else {
                        ft.hide(fragment2);
                    }
                    ft.commit();

                }
            });

        }

        // Both lists start empty; countDownStart pre-fills passed90Number with the numbers drawn
        // before this screen opened.
        passed90Number = new ArrayList<>();
        crossCheckedNumber = new ArrayList<>();

        Utils.printValue("randomNum in Play Activity->", randomNum);
        Utils.printValue("crossNumber in Play Activity->", crossNumber);
        Utils.printValue("crossNumber in Play Activity SECOND->", crossNumberSecondTicket);
        Utils.printValue("ticketNumber in Play Activity->", ticketNumber);
        Utils.printValue("tambolaId in Play Activity->",
                SharedPreferencesUtil.getPreferences(getApplicationContext(), "tambolaId", ""));
        Utils.printValue("isBoughtTicket in Play Activity->", "" +
                SharedPreferencesUtil.getPreferences(getApplicationContext(), "isBoughtTicket", false));
        Utils.printValue("endDateTime in Play Activity->",
                SharedPreferencesUtil.getPreferences(getApplicationContext(), "endDateTime", ""));

        // Splits the draw order, for example "12,5,77" gives ["12","5","77"], so numbers[i] is the
        // i-th draw.
        numbers = randomNum.split(",");

        // The first ticket's purchase id is shown and later sent with every cross on this ticket.
        ticket_number.setText(" Ticket # " + ticketNumber);

        // load the animation
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);

        // set animation listener
        animBlink.setAnimationListener(this);

        // clear random number table
        databaseFunctions.clearRandomTable();

        if (databaseFunctions.countCrossedNumbersSize(true) <= 0) {
            databaseFunctions.insertCrossNumbers(crossNumber, true);
        }

        // Drawn-number rows are rebuilt on every launch after the clear above, while the first
        // ticket's crossed rows below are only written when none exist.
        databaseFunctions.insertRandomNumbers(randomNum);

        // The first ticket's rows, with any earlier crosses, back its grid.
        crossedNumber = databaseFunctions.getAllCrossedNumbers(true);
        Utils.printValue("Total Number=", crossedNumber.size() + "");

        // The true flag marks this adapter as the first ticket's; the second ticket's adapter
        // below is built with false.
        final TambolaCrossNumberAdapter adapter1 = new TambolaCrossNumberAdapter(
                getApplicationContext(), crossedNumber, true, false);
        firstTicketGridView.setAdapter(adapter1);
        firstTicketGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The cell text is the ticket number compared against the displayed draw and the
                // drawn list.
                TextView tv = view.findViewById(R.id.text_27_box);

                String tocmp = tv.getText().toString();
                TambolaNumber tambola = (TambolaNumber) parent.getAdapter()
                        .getItem(position);
                String fromcmp = dispalyRandamNumber.getText().toString();

                // only numbers already drawn can be crossed
                if (tocmp.equals(fromcmp) || passed90Number.contains(tocmp)) {

                    // Cells already marked populated are skipped, so a second tap on a crossed
                    // number sends nothing.
                    if (!((TambolaNumber) parent.getAdapter().getItem(position)).isPopulated()) {
                        // The cell is coloured and disabled at once so it cannot be tapped again
                        // while the list and adapter update.
                        tv.setBackgroundColor(getResources().getColor(R.color.tambola_first_cross));
                        tv.setClickable(false);
                        tv.setLongClickable(false);
                        tv.setEnabled(false);
                        crossCheckedNumber.add(tocmp);
                        // The database row is updated before the request is queued, because
                        // getParams builds the Number field from the database and must include
                        // this cross.
                        databaseFunctions.updateCrossNumbers(tocmp, true);
                        // Replacing the entry with a populated copy keeps the crossed state when
                        // the grid redraws after notifyDataSetChanged.
                        crossedNumber.set(position, new TambolaNumber(tambola.getId(), tambola.getNumbers(), true)); // Update
                        adapter1.notifyDataSetChanged();

                        // The cross is saved locally even when offline; only the server update is
                        // skipped, with a toast instead.
                        if (Utils.isNetworkAvailable(activity))
                            crossTicketNumber(tocmp, ticketNumber, true);
                        else
                            NotificationUtils.showNetworkStatusToast(activity);
                    }

                }
            }
        });

        // The second ticket grid takes the second colour and the placeholder view is hidden.
        if (isTwoTicket) {

            final TambolaCrossNumberAdapter secondTicketAdapter = new TambolaCrossNumberAdapter(
                    getApplicationContext(), crossedNumberSecondTicket, false, false);
            secondTicketGridView.setAdapter(secondTicketAdapter);
            // buttonView takes the second ticket's cross colour, matching the colour used for its
            // crossed cells.
            buttonView.setBackgroundColor(getResources().getColor(R.color.tambola_second_cross));
            secondTicketGridView.setVisibility(View.VISIBLE);
            secondTicketGridColor.setVisibility(View.GONE);
            secondTicketGridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {

                            TextView tv = view
                                    .findViewById(R.id.text_27_box);

                            String tocmp = tv.getText().toString();
                            TambolaNumber tambola = (TambolaNumber) parent
                                    .getAdapter().getItem(position);
                            String fromcmp = dispalyRandamNumber.getText()
                                    .toString();

                            // Same rule as the first ticket: only the number on display or an
                            // earlier draw may be crossed.
                            if (tocmp.equals(fromcmp)
                                    || passed90Number.contains(tocmp)) {

                                if (!((TambolaNumber) parent.getAdapter()
                                        .getItem(position)).isPopulated()) {
                                    tv.setBackgroundColor(getResources()
                                            .getColor(R.color.tambola_second_cross));
                                    tv.setClickable(false);
                                    tv.setLongClickable(false);
                                    tv.setEnabled(false);
                                    crossCheckedNumber.add(tocmp);

                                    // The false flag directs the update to the second ticket's
                                    // rows, which combinedAllNumbersToSend(false) reads back.
                                    databaseFunctions.updateCrossNumbers(tocmp, false);
                                    crossedNumberSecondTicket
                                            .set(position,
                                                    new TambolaNumber(
                                                            tambola.getId(),
                                                            tambola.getNumbers(),
                                                            true)); // Update
                                    // The adapter is told to redraw after the populated copy
                                    // replaces the entry above.
                                    secondTicketAdapter.notifyDataSetChanged();

                                    // cross Ticket Number on the server
                                    if (Utils.isNetworkAvailable(activity))
                                        crossTicketNumber(tocmp, ticketNumberSecond,
                                                false);
                                    else
                                        NotificationUtils
                                                .showNetworkStatusToast(activity);
                                }

                            }
                        }
                    });

        }

        // Until the winner poll returns, the claim strip shows a single "No Claim" label.
        claim_horizontal_layout.removeAllViews();
        addClaimUiInHorizontalView(claim_horizontal_layout, 1, null, false);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the menu from the game switch resource and draws the notification badge onto the
        // icon's layer drawable.
        getMenuInflater().inflate(R.menu.game_switch_menu, menu);
        MenuItem item = menu.findItem(R.id.notification_id);
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        // The badge count comes from mNotificationsCount, so updateNotificationsBadge must set it
        // before invalidating the menu.
        if (!icon.equals(null))
            Utils.setBadgeCount(this, icon, mNotificationsCount);
        return super.onCreateOptionsMenu(menu);
    }

    private void showNumbers() {
        String endDateTime = SharedPreferencesUtil.getPreferences(
                getApplicationContext(), "endDateTime", "");
        // Remaining game time in milliseconds between the stored end time and the server's current
        // time.
        long diff = DiffBtwnTwoDate.getDateDifferenceTambola(endDateTime, serverTime);
        Utils.printValue("TPA time diff->", diff + "");
        // With one second or less left nothing is drawn and no timer starts.
        if (diff > 1000) {
            dispalyRandamNumber.startAnimation(animBlink);
            // one number is drawn every 20 seconds
            int totalNoToDisplay = (int) diff / 20000;
            // Example: 600000 ms left gives 600000 / 20000 = 30 draws to come, so fillPosition =
            // 90 - 30 = 60 and the first 60 numbers count as already drawn. The int cast applies
            // to diff before the division.
            fillPosition = 90 - totalNoToDisplay;
            // The timer runs for the whole remaining time, ticking every 20 seconds.
            countDownStart(diff);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar is styled on every resume, with a custom colour and a back indicator.
        getSupportActionBar().setTitle("Tambola");// set the Title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// define if
        // backbutton
        // will be
        // displayed as
        // Up
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#0CA6DA")));// custom color
        // bar
        getSupportActionBar().setHomeAsUpIndicator(
                getResources().getDrawable(R.drawable.navigation_back));

        // Participant and ticket counts are refreshed each time the screen returns to the
        // foreground, along with the badge.
        getNumberOfParticipants();
        updateNotificationsBadge();
    }

    @Override
    protected void onPause() {
        // Open overlays are closed before the screen is paused.
        hideAllSwitcher();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The inherited toolbar manager is told to prepare its menu before the default handling
        // runs.
        mToolbarManager.onPrepareMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the superclass back handling directly, so this class's onBackPressed,
                // which closes overlays and returns home, is bypassed for the Up button.
                super.onBackPressed();
                break;
            case R.id.action_game_switch:
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out);
                ft.hide(fragmentSwitcher);
                // Same toggle rule as loadNotificationFragment: opening the switcher first closes
                // the notification overlay.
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
                // The notification overlay toggles only when at least one notification is stored.
                if (databaseFunctions.checkNotificationExists() > 0) {
                    // The notification overlay toggles only when the database reports at least one
                    // notification.
                    loadNotificationFragment();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        // Back closes the first visible overlay in this order: first claim panel, second claim
        // panel, switcher, notifications.
        if (fragment.isVisible()) {
            ft.hide(fragment);
        } else if (fragment2.isVisible()) {
            ft.hide(fragment2);
        } else if (fragmentSwitcher.isVisible()) {
            ft.hide(fragmentSwitcher);
        } else if (notificationFragment.isVisible()) {
            ft.hide(notificationFragment);
        } else {
            // With no overlay open, the game timer is stopped and the home screen is reached with
            // CLEAR_TOP, then this screen finishes; the transaction committed below is then empty.
            if (cdt != null) {
                cdt.cancel();
            }
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        ft.commit();
    }

    private void hideAllSwitcher() {
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        // If either top overlay is open both are hidden; otherwise the first open claim panel is
        // hidden, and when nothing is open all four are hidden.
        if (notificationFragment.isVisible() || fragmentSwitcher.isVisible()) {
            ft.hide(fragmentSwitcher);
            ft.hide(notificationFragment);
        } else if (fragment.isVisible()) {
            ft.hide(fragment);
        } else if (fragment2.isVisible()) {
            ft.hide(fragment2);
        } else if (fragmentSwitcher.isVisible()) {
            ft.hide(fragmentSwitcher);
        } else if (notificationFragment.isVisible()) {
            ft.hide(notificationFragment);
        } else {
            ft.hide(fragmentSwitcher);
            ft.hide(notificationFragment);
            ft.hide(fragment);
            ft.hide(fragment2);
        }
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        if (cdt != null) {
            cdt.cancel();
        }
        super.onDestroy();
    }

    public void countDownStart(long totaltime) {
        // Pre-fills passed90Number with numbers[0] to numbers[fillPosition - 1]; with fillPosition
        // 60 that is the first 60 draws. A zero or negative fillPosition adds nothing.
        for (int i = 0; i < fillPosition; i++) {
            passed90Number.add(numbers[i]);
        }
        // Ticks every 20 seconds until the remaining time runs out.
        cdt = new CountDownTimer(totaltime, 20000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick shows the draw at fillPosition, then advances the index for the next
                // tick and restarts the visible 20-second countdown.
                refreshGridView(fillPosition);
                fillPosition++;
                countDownStartFor20Seconds();

                // Server polls run only when a network is available; their results can end the
                // game or update the claim panels.
                if (Utils.isNetworkAvailable(activity)) {
                    isAllCombinationClaimed();
                    getClaimedDetails();
                    getNumberOfParticipants();
                }

                // Bogey flags for each ticket are read from preferences on every tick; a set flag
                // locks that ticket's grid and claim button.
                if (isTwoTicket) {

                    boolean bogeyFirstTicket = SharedPreferencesUtil.
                            getPreferences(getApplicationContext(), "isBoggyFirstTicket", false);
                    if (bogeyFirstTicket) {
                        disableTicket(1);
                    }

                    boolean bogeySecondTicket = SharedPreferencesUtil.
                            getPreferences(getApplicationContext(), "isBoggySecondTicket", false);
                    if (bogeySecondTicket) {
                        disableTicket(2);
                    }

                }


            }

            @Override
            public void onFinish() {
                // At the end of the game the blink stops and saved state is cleared, opening the
                // winner list.
                dispalyRandamNumber.clearAnimation();
                clearSavedData(true);
            }
        }.start();
    }

    /**
     * Shows the bogey image for ticket 1 or 2 and removes its claim and cell listeners, so the
     * ticket can no longer be crossed or claimed; other values change nothing.
     */
    public void disableTicket(int ticketNumber) {
        try {
            ImageView firstBogeyImage = (ImageView) findViewById(R.id.firstTicketBogeyImage);
            ImageView secondBogeyImage = (ImageView) findViewById(R.id.secondTicketBogeyImage);
            if (ticketNumber == 1) {
                firstBogeyImage.setVisibility(View.VISIBLE);
                claim1.setClickable(false);
                claim1.setOnClickListener(null);
                firstTicketGridView.setOnItemClickListener(null);
            }
            if (ticketNumber == 2) {
                secondBogeyImage.setVisibility(View.VISIBLE);
                claim2.setClickable(false);
                claim2.setOnClickListener(null);
                secondTicketGridView.setOnItemClickListener(null);
            }
        } catch (Exception e) {
            // Any failure while locking a ticket is only printed and the game continues.
            e.printStackTrace();
        }
    }

    private void refreshGridView(int fillPosition) {
        // get random numbers from database
        randomNumbersList = databaseFunctions.getAllRandomNumbers(fillPosition);

        // The list size shows how many draws the database returned for this position.
        Utils.printValue("Random List Size", randomNumbersList.size() + "");
        gridView90box.refreshDrawableState();
        gridView90box.invalidateViews();
        gridView90box.clearAnimation();
        gridView90box.clearDisappearingChildren();
        // Scrolls the board toward the newest draw before a new adapter is attached.
        gridView90box.smoothScrollToPosition(fillPosition);
        // A new adapter is built on every draw from the fresh list, sharing the blink animation.
        TambolaRandomNumberAdapter adapter = new TambolaRandomNumberAdapter(
                getApplicationContext(), randomNumbersList, animBlink);
        gridView90box.setAdapter(adapter);
        // The last entry is both added to the drawn list and shown as the current number, so the
        // click handlers accept it immediately.
        passed90Number
                .add(randomNumbersList.get(randomNumbersList.size() - 1).getNumbers());
        dispalyRandamNumber
                .setText(randomNumbersList.get(randomNumbersList.size() - 1).getNumbers()
                        + "");

        adapter.notifyDataSetChanged();
    }

    public void countDownStartFor20Seconds() {
        new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left; for 14500 ms remaining, 14500 / 1000 gives 14.
                long cd = millisUntilFinished / 1000;
                cd20secs.setText(Html.fromHtml("Next in <font color='#E94417'>" +
                        "<b> <big>" + cd + "</big></b></font> sec"));
            }

            public void onFinish() {
                // The countdown ends showing 0.
                cd20secs.setText(Html.fromHtml("Next in <font color='#E94417'>" +
                        "<b> <big>0</big></b></font> sec"));
            }

        }.start();
    }

    public void clearSavedData(final boolean isFinish) {
        // Resets every stored game value so a later launch starts without a bought ticket or saved
        // crosses.
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "isBoughtTicket", false);

        SharedPreferencesUtil.savePreferences(getApplicationContext(), "purchasedId0", "");
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "purchasedId1", "");
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "ticketId0", "");
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "ticketId1", "");
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "crossNumber0", "");
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "crossNumber1", "");
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "randomNumber", "");
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "check27boxvalue", "");
        // Stops the game timer; this path is reached from the timer itself or from the claim poll,
        // both of which run only after the timer was created.
        cdt.cancel();
        // Both tickets' crossed-number tables are emptied along with the preferences.
        databaseFunctions.clearCrossTable(true);
        databaseFunctions.clearCrossTable(false);
        // finish is called before the next screen starts; isFinish chooses between the winner list
        // (true) and the tambola home screen (false).
        finish();
        if (!isFinish) {
            startActivity(new Intent(getApplicationContext(),
                    TambolaHomeActivity.class));
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    TambolaGameWinnerListActivity.class);
            // The winner list receives the stored tambola id parsed as an int, with "1" as the
            // default; a non-numeric stored id makes parseInt throw.
            intent.putExtra("TambolaId", Integer.parseInt(
                    SharedPreferencesUtil.getPreferences(activity, "tambolaId", "1")));
            startActivity(intent);
        }
    }

    private void crossTicketNumber(final String number,
                                   final String purchaseId,
                                   final boolean isFirstTicket) {
        // A progress dialog is shown while the cross is validated and dismissed by both response
        // and error listeners.
        NotificationUtils.showProgressDialog(activity, "", "Validating Number");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.games-portal.example/API/tambola.api.php?action=CrossTambolaTicketNumber", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // Any status other than 11 shows a dialog chosen by indexing
                        // AllMessage.MESSAGE_TYPE and MESSAGE_TEXT with the code; parse or index
                        // failures are only printed.
                        JSONObject jsonObject = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON Cross Ticket", jsonObject.toString());
                        try {
                            int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                            if (statusCode != 11) {
                                // showing error dialog
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserId", SharedPreferencesUtil.getPreferences(
                        getApplicationContext(), "UserId", ""));
                params.put("TambolaId", SharedPreferencesUtil.getPreferences(
                        getApplicationContext(), "tambolaId", ""));
                params.put("PurchasedId", purchaseId);
                // The Number field carries every crossed number on this ticket as read from the
                // database, not just the one just tapped.
                params.put("Number", combinedAllNumbersToSend(isFirstTicket));
                return params;
            }
        };
        // Volley retry policy: 30000 ms initial timeout, one retry, default backoff multiplier.
        jsonObjReq
                .setRetryPolicy(new DefaultRetryPolicy(30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, CROSS_TICKET_NUM);
    }

    private String combinedAllNumbersToSend(boolean isFirstTicket) {
        // Returns null when the database gives no list; otherwise the crossed numbers joined with
        // commas by Utils.
        String numbersArray = null;
        ArrayList<String> tambolaNumbersList = databaseFunctions.getAllCrossedNumbersToSend(isFirstTicket);
        if (tambolaNumbersList != null)
            numbersArray = Utils.combinedNumberWithComma(tambolaNumbersList);

        return numbersArray;

    }

    /**
     * Asks the server for the total tickets and participants of the current game and writes them
     * into the two counter labels.
     */
    private void getNumberOfParticipants() {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.games-portal.example/API/tambola.api.php?action=getNumberOfParticipantsAndTickets", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON participants data", jsonObject.toString());
                        try {
                            int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                            // Status 11 carries a data object whose TotalTickets and
                            // TotalParticipants strings are shown; any other code shows the
                            // matching AllMessage dialog.
                            if (statusCode == 11) {

                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                String numberOfTickets = dataObject.getString("TotalTickets");
                                String numberOfParticipants = dataObject.getString("TotalParticipants");

                                numberOfParticipantText.setText(numberOfParticipants + " Participants");
                                numberOfTicketText.setText(numberOfTickets + " Tickets");

                            } else { // showing error dialog
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                                        AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TambolaId", SharedPreferencesUtil.getPreferences(
                        getApplicationContext(), "tambolaId", ""));
                return params;
            }
        };
        jsonObjReq
                .setRetryPolicy(new DefaultRetryPolicy(30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This request is queued under the cross-ticket tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, CROSS_TICKET_NUM);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Polls whether every winning combination is taken; a 26 status ends the game for this player.
     */
    private void isAllCombinationClaimed() {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.games-portal.example/API/tambola.api.php?action=isAllCombinationClaimed", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON iaAllCombClaim", jsonObject.toString());
                        try {
                            int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                            // From Server, If All Combination is Claimed
                            if (statusCode == 26) {
                                NotificationUtils.showNotificationToast(getApplicationContext(), "All Combinations Have Been Claimed");
                                // Ends the game as if time had run out, opening the winner list.
                                clearSavedData(true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TambolaId", SharedPreferencesUtil.getPreferences(
                        getApplicationContext(), "tambolaId", ""));
                return params;
            }
        };
        jsonObjReq
                .setRetryPolicy(new DefaultRetryPolicy(30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, IS_ALL_COMB_CLAIM);
    }

    private void getClaimedDetails() {

        // The progress dialog shown here is dismissed when the winner list response or error
        // arrives.
        NotificationUtils.showProgressDialog(activity, "", "Drawing the Next Number");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "https://www.games-portal.example/API/tambola.api.php?action=getTambolaWinnerList", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        Utils.printValue("JSON Claim Detail", jsonObject.toString());
                        try {
                            int statusCode = Integer.parseInt(
                                    jsonObject.getString("StatusCode"));
                            if (statusCode == 11) {

                                // The first claim fragment must be found; if it is missing the
                                // whole response is ignored.
                                ClaimFragment cf = (ClaimFragment) getFragmentManager().findFragmentById(R.id.fragment1);

                                if (cf != null) {

                                    TextView early_five = cf.getView().findViewById(R.id.early_five);
                                    TextView top_line = cf.getView().findViewById(R.id.top_line);
                                    TextView middle_line = cf.getView().findViewById(R.id.middle_line);
                                    TextView bottom_line = cf.getView().findViewById(R.id.bottom_line);
                                    TextView left_half_hs = cf.getView().findViewById(R.id.left_half_hs);
                                    TextView right_half_hs = cf.getView().findViewById(R.id.right_half_hs);
                                    TextView six_corners = cf.getView().findViewById(R.id.six_corners);
                                    TextView all_even = cf.getView().findViewById(R.id.all_even);
                                    TextView all_odd = cf.getView().findViewById(R.id.all_odd);
                                    TextView full_house = cf.getView().findViewById(R.id.full_house);

                                    if (isTwoTicket) {

                                        // With two tickets, the second claim fragment's buttons
                                        // are fetched each time so they can be disabled alongside
                                        // the first ticket's.
                                        ClaimFragmentSecondTicket class_frg = (ClaimFragmentSecondTicket) getFragmentManager()
                                                .findFragmentById(R.id.fragment2);

                                        early_five_second = class_frg
                                                .getView()
                                                .findViewById(R.id.early_five);
                                        top_line_second = class_frg.getView()
                                                .findViewById(R.id.top_line);
                                        middle_line_second = class_frg
                                                .getView()
                                                .findViewById(R.id.middle_line);
                                        bottom_line_second = class_frg
                                                .getView()
                                                .findViewById(R.id.bottom_line);
                                        left_half_hs_second = class_frg
                                                .getView()
                                                .findViewById(R.id.left_half_hs);
                                        right_half_hs_second = class_frg
                                                .getView()
                                                .findViewById(R.id.right_half_hs);
                                        six_corners_second = class_frg
                                                .getView()
                                                .findViewById(R.id.six_corners);
                                        all_even_second = class_frg.getView()
                                                .findViewById(R.id.all_even);
                                        all_odd_second = class_frg.getView()
                                                .findViewById(R.id.all_odd);
                                        full_house_second = class_frg
                                                .getView()
                                                .findViewById(R.id.full_house);

                                    }

                                    JSONObject dataObject = jsonObject
                                            .getJSONObject("data");

                                    Utils.printValue("dataObject->", dataObject + "");
                                    Utils.printValue("dataObject.length()->", dataObject.length() + "");

                                    // The data object mixes claim entries keyed "0", "1", ... with
                                    // other keys; 4 are subtracted when there are 14 keys and 3
                                    // otherwise. Example: 8 keys give 5 claims, read under keys
                                    // "0" to "4".
                                    int dataLength = dataObject.length();

                                    // skip the non-claim keys in the data object
                                    if (dataLength == 14)
                                        dataLength = dataLength - 4;
                                    else
                                        dataLength = dataLength - 3;

                                    Utils.printValue("dataLength->", dataLength + "");

                                    if (dataObject != null) {
                                        // The claim strip is rebuilt from scratch on every poll,
                                        // and made visible when at least one claim exists.
                                        claim_horizontal_layout.removeAllViews();
                                        if (dataLength > 0) {
                                            claim_horizontal_scroll_view.setVisibility(View.VISIBLE);
                                            claim_horizontal_scroll_view.setHorizontalScrollBarEnabled(true);
                                        }
                                    }
                                    // Each claim entry becomes a card in the strip and, by its
                                    // combination name, disables the matching claim button and
                                    // marks the winner table.
                                    for (int i = 0; i < dataLength; i++) {
                                        JSONObject claimObject = dataObject.getJSONObject(String.valueOf(i));
                                        String userName = claimObject.getString("USER_NAME");
                                        TambolaClaim tambolaClaim = new TambolaClaim();
                                        tambolaClaim.setClaimType(claimObject.getString("TAMOLA_WINNING_COMBINATION_NAME"));
                                        tambolaClaim.setName(claimObject.getString("USER_NAME"));
                                        tambolaClaim.setImagePath(claimObject.getString("USER_IMAGE"));
                                        addClaimUiInHorizontalView(claim_horizontal_layout, i,
                                                tambolaClaim, true);

                                        Utils.printValue("USER_NAME->", claimObject.getString("USER_NAME"));

                                        Utils.printValue("TAMOLA_WINNING_COMBINATION_NAME->",
                                                claimObject.getString("TAMOLA_WINNING_COMBINATION_NAME"));

                                        // Names are matched exactly; a name not listed here still
                                        // gets a card in the strip but changes no button or table
                                        // row.
                                        if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("Early Five")) {
                                            early_five.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            early_five.setClickable(false);

                                            if (isTwoTicket) {
                                                early_five_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                early_five_second.setClickable(false);
                                            }

                                            // Records the winner of this combination in the table
                                            // on the main screen.
                                            inflateCombinationValue(atp_early_five, atp_early_five_user,
                                                    atp_early_five_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("Top Line")) {
                                            top_line.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            top_line.setClickable(false);

                                            if (isTwoTicket) {
                                                top_line_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                top_line_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_top_line, atp_top_line_user,
                                                    atp_top_line_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("Middle Line")) {
                                            middle_line.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            middle_line.setClickable(false);

                                            if (isTwoTicket) {
                                                middle_line_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                middle_line_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_middle_line, atp_middle_line_user,
                                                    atp_middle_line_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("Bottom Line")) {
                                            bottom_line.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            bottom_line.setClickable(false);

                                            if (isTwoTicket) {
                                                bottom_line_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                bottom_line_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_bottom_line, atp_bottom_line_user,
                                                    atp_bottom_line_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("Left Half House")) {
                                            left_half_hs.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            left_half_hs.setClickable(false);

                                            if (isTwoTicket) {
                                                left_half_hs_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                left_half_hs_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_left_half_hs, atp_left_half_hs_user,
                                                    atp_left_half_hs_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("Right Half House")) {
                                            right_half_hs.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            right_half_hs.setClickable(false);

                                            if (isTwoTicket) {
                                                right_half_hs_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                right_half_hs_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_right_half_hs, atp_right_half_hs_user,
                                                    atp_right_half_hs_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("Six Corners")) {
                                            six_corners.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            six_corners.setClickable(false);

                                            if (isTwoTicket) {
                                                six_corners_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                six_corners_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_six_corners, atp_six_corners_user,
                                                    atp_six_corners_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("All Even Numbers")) {
                                            all_even.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            all_even.setClickable(false);

                                            if (isTwoTicket) {
                                                all_even_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                all_even_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_all_even, atp_all_even_user,
                                                    atp_all_even_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("All Odd Numbers")) {
                                            all_odd.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            all_odd.setClickable(false);

                                            if (isTwoTicket) {
                                                all_odd_second.
                                                        setBackgroundResource(R.drawable.claim_fragment_disable);
                                                all_odd_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_all_odd, atp_all_odd_user,
                                                    atp_all_odd_layout, userName);

                                        } else if (claimObject.getString(
                                                "TAMOLA_WINNING_COMBINATION_NAME").equals("First Full House")) {
                                            // The full house entry is matched by the name "First
                                            // Full House".
                                            full_house.setBackgroundResource(R.drawable.claim_fragment_disable);
                                            full_house.setClickable(false);

                                            if (isTwoTicket) {
                                                full_house_second.setBackgroundResource(R.drawable.claim_fragment_disable);
                                                full_house_second.setClickable(false);
                                            }

                                            inflateCombinationValue(atp_full_house, atp_full_house_user,
                                                    atp_full_house_layout, userName);

                                        }

                                    }

                                }

                            }

                        } catch (JSONException e) {
                            // Only JSON errors are caught here.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TambolaId", SharedPreferencesUtil.getPreferences(
                        activity, "tambolaId", ""));
                return params;
            }
        };
        jsonObjReq
                .setRetryPolicy(new DefaultRetryPolicy(30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, CLAIM_DETAIL);

    }

    private void inflateCombinationValue(TextView combinationTextView,
                                         TextView userNameTextView,
                                         LinearLayout combinationLayout,
                                         String username) {

        // Marks a combination as won: its label takes the winner colour, its row gets the pink
        // border, and the user label reads "Won by" and the name.
        combinationTextView.setTextColor(getResources().
                getColor(R.color.tambola_winner_combination_name_color));

        combinationLayout.setBackgroundResource(R.drawable.border_light_pink);

        userNameTextView.setVisibility(View.VISIBLE);

        userNameTextView.setText("Won by " + username);

    }

    protected void addClaimUiInHorizontalView(LinearLayout horizontal_view_layout,
                                              int index, TambolaClaim tambolaClaim,
                                              boolean isClaim) {
        // When isClaim is false the claim object is not read, so onCreate can pass null to show
        // the "No Claim" label.
        if (!isClaim) {
            TextView noClaimText = new TextView(getApplicationContext());
            noClaimText.setText("No Claim");
            horizontal_view_layout.addView(noClaimText);
        } else {
            try {
                View view = getLayoutInflater().inflate(R.layout.layout_tambola_claim, null);
                // The card is tagged with its claim index from the response.
                view.setTag(index);
                TextView nameText = view.findViewById(R.id.nameText);
                TextView claimText = view.findViewById(R.id.claimText);
                CircleImageView circleImageView = view.findViewById(R.id.userImage);
                nameText.setText(tambolaClaim.getName());
                claimText.setText(tambolaClaim.getClaimType());
                // The user image is loaded with Picasso only when a path is given; otherwise the
                // card keeps the default image.
                if (!tambolaClaim.getImagePath().equals("")) {
                    Picasso.with(getApplicationContext())
                            .load(tambolaClaim.getImagePath())
                            .into(circleImageView);
                }
                horizontal_view_layout.addView(view);
            } catch (Exception e) {
                // A failure building one card is printed and the remaining claims still get cards.
                e.printStackTrace();
            }

        }

    }

    // getServerTime

    private void getServerTime() {
        // Fetches the server's current date with a GET; the game clock is based on it instead of
        // the device clock.
        NotificationUtils.showProgressDialog(activity, "", "Please wait..");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "https://www.games-portal.example/API/request.php?action=getCurrentDate", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        NotificationUtils.dismissProgressDialog();
                        // A null response is ignored; the dialog is already dismissed.
                        if (response != null) {
                            JSONObject jsonObject = (JSONObject) response;
                            try {
                                Utils.printValue("JSON", jsonObject.toString());
                                int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                                // Here status 0 carries the date; on success showNumbers starts
                                // the draw, otherwise the matching AllMessage dialog is shown.
                                if (statusCode == 0) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    serverTime = dataObject.getString("CurrentDate");

                                    showNumbers();

                                } else {
                                    // showing error dialog
                                    NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                                            AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                // A timeout or network error shows a slow-connection dialog, and the draw never
                // starts on this screen.
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(),
                        "Server Time Out", "Your Network Connection is slow, Please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // This GET request sends no body parameters.
                return null;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, CLAIM_DETAIL);
    }
}
