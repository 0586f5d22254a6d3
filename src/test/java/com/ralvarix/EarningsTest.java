/*
 * Tests the earnings screen and the two redeem screens, checking balances both on screen and
 * straight from the available-points API. setUp starts the server, signs in a new user and stores
 * the name and phone that the redeem screens show. openEarnings waits until the day list has one
 * group for each day of the month so far. redeemChoice goes from the earnings screen through the
 * redeem dialog to the intent it starts, which a test then builds into a cheque or recharge
 * screen. balance() confirms what each redeem left on the server.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvarix.earning.Child;
import com.ralvarix.earning.EarningHomeActivity;
import com.ralvarix.earning.Parent;
import com.ralvarix.earning.RedeemChequeOutActivity;
import com.ralvarix.earning.RedeemMobileRechargeActivity;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.SpinnerRecord;
import com.ralvarix.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Earnings and redeeming: the balance and the points by day and month (EarningHomeActivity), and redeeming
 * points by cheque and by mobile recharge, which the stand-in takes from the user's balance. Each test signs up
 * a new user, who starts with 100 points earned today.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    /**
     * Base for direct API posts; balance() appends the redeem endpoint to it.
     */
    private static final String API = "https://www.rewardsapp.example/API/";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Id of the user signed in by setUp, sent with every balance query.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // The name and phone are stored because the redeem screens fill their profile fields from
        // them, as the cheque and recharge tests check.
        userId = TestSupport.signIn();
        SharedPreferencesUtil.savePreferences(app, "UserName", "Asha Rao");
        SharedPreferencesUtil.savePreferences(app, "UserContactNo", "9876543210");
    }

    @After
    public void tearDown() {
        TestSupport.stopQueue();
    }

    /**
     * Reads the balance from the server rather than the screen, so a redeem is checked where the
     * points are kept; it throws if the answer lacks data or AvailablePoints.
     */
    private int balance() throws Exception {
        String answer = TestSupport.post(API + "redeem.api.php?action=getUsersAvailablePoint", "UserId", userId);
        return new JSONObject(answer).getJSONObject("data").getInt("AvailablePoints");
    }

    private static String format(String pattern, Calendar day) {
        // Locale.US keeps month names in English whatever the JVM's default locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    private static ExpandableListView days(EarningHomeActivity earnings) {
        // The screen's expandable list, with one group per day.
        return (ExpandableListView) earnings.findViewById(android.R.id.list);
    }

    private static Parent day(EarningHomeActivity earnings, int position) {
        return (Parent) days(earnings).getExpandableListAdapter().getGroup(position);
    }

    /** Opens the earnings screen and waits for the balance and this month's days. */
    private static EarningHomeActivity openEarnings() {
        EarningHomeActivity earnings = Robolectric.setupActivity(EarningHomeActivity.class);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The adapter is null until the days load. Group count equals today's day of month, newest
        // first, so on the 12th there are 12 groups with today at position 0.
        assertTrue(TestSupport.waitFor(() -> days(earnings).getExpandableListAdapter() != null
                && days(earnings).getExpandableListAdapter().getGroupCount() == today));
        return earnings;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void earningsShowTheBalanceThisMonthsDaysAndADaysDetails() {
        EarningHomeActivity earnings = openEarnings();
        assertEquals("Earnings", earnings.getSupportActionBar().getTitle());
        // The new user's 100 sign-up points show as the balance.
        assertEquals("100 pts", text(earnings, R.id.pointsTextView));
        assertEquals(format("MMMM yyyy", Calendar.getInstance()), text(earnings, R.id.selectedDateTextView));
        // The right arrow is hidden while the current month is shown, since there is no later
        // month to go to.
        assertEquals(View.GONE, earnings.findViewById(R.id.rightArrowImage).getVisibility());
        assertEquals(format("dd MMM yyyy", Calendar.getInstance()) + " 100", day(earnings, 0).getDate() + " " + day(earnings, 0).getPoints());

        ExpandableListView list = days(earnings);
        // Clicking group 0 expands today, and its first child is the sign-up bonus.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(TestSupport.waitFor(() -> list.isGroupExpanded(0)));
        Child signUp = day(earnings, 0).getChildList().get(0);
        assertEquals("Sign up bonus 100 green", signUp.getDetails() + " " + signUp.getPoints() + " " + signUp.getStatus());
    }

    @Test
    public void arrowsChangeTheMonthButNotPastTheCurrentOne() {
        EarningHomeActivity earnings = openEarnings();
        Calendar lastMonth = Calendar.getInstance();
        // Setting day 1, stepping back a month, then setting that month's actual maximum gives its
        // last day; from any day in March this is 28 or 29 February.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

        // The left arrow shows the previous month and brings back the right arrow.
        earnings.findViewById(R.id.leftArrowImage).performClick();
        assertEquals(format("MMMM yyyy", lastMonth), text(earnings, R.id.selectedDateTextView));
        assertEquals(View.VISIBLE, earnings.findViewById(R.id.rightArrowImage).getVisibility());
        // A past month lists all its days, with its last day first and no points, because the user
        // was created today.
        int monthDays = lastMonth.get(Calendar.DAY_OF_MONTH);
        assertTrue(TestSupport.waitFor(() -> days(earnings).getExpandableListAdapter().getGroupCount() == monthDays));
        assertEquals(format("dd MMM yyyy", lastMonth) + " 0", day(earnings, 0).getDate() + " " + day(earnings, 0).getPoints());

        // Going right returns to the current month and hides the arrow again.
        earnings.findViewById(R.id.rightArrowImage).performClick();
        assertEquals(format("MMMM yyyy", Calendar.getInstance()), text(earnings, R.id.selectedDateTextView));
        assertEquals(View.GONE, earnings.findViewById(R.id.rightArrowImage).getVisibility());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertTrue(TestSupport.waitFor(() -> days(earnings).getExpandableListAdapter().getGroupCount() == today));
    }

    @Test
    public void gameSwitchOverlayReplacesTheNotificationsAndATouchOutsideClosesIt() throws Exception {
        // A notification row is put into the local database before the screen opens, so the
        // notifications fragment has an entry to show.
        String news = "{\"NotifyText\":\"New quiz at 8 pm\",\"MobilePageId\":\"quiz_index\",\"NotifyImage\":\"\",\"NotifyType\":\"text\"}";
        new DataBaseFunctions(app).insertNotificationData(new JSONArray("[" + news + "]"));
        EarningHomeActivity earnings = openEarnings();
        Fragment games = earnings.getFragmentManager().findFragmentById(R.id.fragmentSwitch);
        Fragment notifications = earnings.getFragmentManager().findFragmentById(R.id.fragmentNotification);
        shadowOf(earnings).clickMenuItem(R.id.notification_id);
        // Idling the main looper runs the pending fragment transaction before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.isVisible());

        // The game switch shows its fragment and hides the notifications.
        shadowOf(earnings).clickMenuItem(R.id.action_game_switch);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(games.isVisible());
        assertTrue(notifications.isHidden());

        // a touch on the balance row's bottom edge, below the overlay
        View row = (View) earnings.findViewById(R.id.pointsTextView).getParent();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Window coordinates 5 px in from the row's left and 2 px above its bottom put the touch
        // on the row; sending it through the decor view makes it travel as a real touch would.
        earnings.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + row.getHeight() - 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(games.isHidden());
    }

    /** Opens the redeem dialog on the earnings screen, clicks the choice and starts the screen it asks for. */
    private static Intent redeemChoice(int button) {
        EarningHomeActivity earnings = openEarnings();
        // Waits for the 100-point balance so the redeem dialog opens with it already loaded.
        assertTrue(TestSupport.waitFor(() -> text(earnings, R.id.pointsTextView).equals("100 pts")));
        earnings.findViewById(R.id.redeemButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // getNextStartedActivity gives the started intent without running the screen; the caller
        // builds that screen.
        return shadowOf(earnings).getNextStartedActivity();
    }

    /** The cheque screen, started by the intent (or as the redeem dialog starts it), with the points filled in. */
    private static RedeemChequeOutActivity chequeScreen(Intent intent, String points) {
        if (intent == null) {
            // Without an intent, the screen gets the UserPoints extra the dialog would pass, which
            // it shows as the balance.
            intent = new Intent(RuntimeEnvironment.getApplication(), RedeemChequeOutActivity.class).putExtra("UserPoints", "100 pts");
        }
        RedeemChequeOutActivity cheque = Robolectric.buildActivity(RedeemChequeOutActivity.class, intent).setup().get();
        ((EditText) cheque.findViewById(R.id.chequeNameEdit)).setText("Asha Rao");
        ((EditText) cheque.findViewById(R.id.rewardPointsEdit)).setText(points);
        return cheque;
    }

    @Test
    public void chequeRedeemFromTheRedeemDialogTakesThePoints() throws Exception {
        Intent intent = redeemChoice(R.id.checkoutRequestButton);
        assertEquals(RedeemChequeOutActivity.class.getName(), intent.getComponent().getClassName());
        RedeemChequeOutActivity cheque = chequeScreen(intent, "60");
        assertEquals("Redeem- Cheque Out", cheque.getSupportActionBar().getTitle());
        assertEquals("100 pts", text(cheque, R.id.pointsTextView));
        assertEquals("Asha Rao", text(cheque, R.id.profileNameEdit));
        // 60 of 100 points are redeemed, so the server should then hold 100 - 60 = 40.
        cheque.findViewById(R.id.redeemButton).performClick();
        assertTrue(TestSupport.waitFor(cheque::isFinishing));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(40, balance());
    }

    @Test
    public void redeemOfMoreThanTheBalanceIsRefused() throws Exception {
        // 150 is more than the 100 held, so the server refuses with a dialog and the balance stays
        // at 100.
        RedeemChequeOutActivity cheque = chequeScreen(null, "150");
        cheque.findViewById(R.id.redeemButton).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Sorry, You have Insufficient Points")));
        assertFalse(cheque.isFinishing());
        assertEquals(100, balance());
    }

    @Test
    public void chequeRedeemRefusesEachEmptyFieldBeforeAnyRequest() throws Exception {
        int[] fields = {R.id.profileNameEdit, R.id.chequeNameEdit, R.id.rewardPointsEdit};
        String[] messages = {"Please Enter Profile Name", "Please Enter the Exact Name to be Printed on the Cheque",
                "Please Enter Points to be Redeemed"};
        for (int i = 0; i < fields.length; i++) {
            // Each pass starts a fresh screen with every field filled, then blanks just one field.
            RedeemChequeOutActivity cheque = chequeScreen(null, "60");
            ((EditText) cheque.findViewById(fields[i])).setText(" ");
            cheque.findViewById(R.id.redeemButton).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            // No dialog and, below, an unchanged balance show that the refused form never reached
            // the server.
            assertEquals("", TestSupport.dialogText());
        }
        assertEquals(100, balance());
    }

    @Test
    public void rechargeRedeemListsOperatorsNeedsOneAndTakesThePoints() throws Exception {
        Intent intent = redeemChoice(R.id.mobileRechargeButton);
        assertEquals(RedeemMobileRechargeActivity.class.getName(), intent.getComponent().getClassName());
        RedeemMobileRechargeActivity recharge = Robolectric.buildActivity(RedeemMobileRechargeActivity.class, intent).setup().get();
        // The phone comes from preferences, and the field is locked against editing.
        assertEquals("9876543210", text(recharge, R.id.mobileNumberEdit));
        assertFalse(recharge.findViewById(R.id.mobileNumberEdit).isEnabled());
        Spinner operators = (Spinner) recharge.findViewById(R.id.mobileOperatorSpinner);
        // The adapter is set once the operators have loaded, with a placeholder at row 0.
        assertTrue(TestSupport.waitFor(() -> operators.getAdapter() != null));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < operators.getAdapter().getCount(); i++) {
            names.append(((SpinnerRecord) operators.getAdapter().getItem(i)).getName()).append('|');
        }
        assertEquals("Select Operator|Airtel|Jio|Vodafone|BSNL|", names.toString());

        ((EditText) recharge.findViewById(R.id.rewardPointsEdit)).setText("30");
        recharge.findViewById(R.id.redeemButton).performClick();
        assertEquals("Please Select Operator", ShadowToast.getTextOfLatestToast());

        // Position 2 is the second real operator; idling lets the selection reach the screen
        // before redeem is clicked.
        operators.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        recharge.findViewById(R.id.redeemButton).performClick();
        assertTrue(TestSupport.waitFor(recharge::isFinishing));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // 30 points are taken, leaving 100 - 30 = 70.
        assertEquals(70, balance());
    }
}
