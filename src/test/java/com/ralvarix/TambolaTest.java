/*
 * Plays tambola games end to end against a test server whose clock the tests move with startGame
 * and idle. Static helpers, also used by the results tests, start a game near its end, make
 * another player claim combinations, read a ticket's crossed numbers off the server and wait for
 * started activities. join signs in, buys tickets from the tambola home and brings up the play
 * screen once its first number shows; the ticket helpers then find, tap and read grid cells. Each
 * test starts its own game, so what its draw shows depends on the millisToEnd it passes.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.Home.HomeActivity;
import com.ralvarix.tombola.TambolaGameWinnerListActivity;
import com.ralvarix.tombola.TambolaHomeActivity;
import com.ralvarix.tombola.TambolaNumber;
import com.ralvarix.tombola.TambolaPlayActivity;
import com.ralvarix.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Tambola game: buying tickets, the live draw, crosses, claims and the end of a game, each in
 * a game of its own that the stand-in starts at the point of its draw the test needs.
 */
@RunWith(RobolectricTestRunner.class)
public class TambolaTest {

    /**
     * Base of the API the app calls; the helpers post to it directly to move the server clock or
     * act as another player.
     */
    static final String API = "https://www.games-portal.example/API/";
    /**
     * The ten combination types as the claim request names them; passing all of them claims every
     * combination.
     */
    static final String[] ALL = {"early_five", "top_line", "middle_line", "bottom_line", "left_half_house",
        "right_half_house", "six_corners", "all_even_number", "all_odd_number", "full_house"};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopQueue();
    }

    /**
     * Moves the stand-in's clock into a game nobody has joined, millisToEnd before its end (its
     * draw then has 90 - millisToEnd / 20 s numbers out); returns the game's id.
     */
    static String startGame(long millisToEnd) throws Exception {
        // The value goes as a form field, hence the string concatenation; the game id is read from
        // the answer's data object.
        return data(TestSupport.post(API + "standin.php?action=startTambolaGame", "MillisToEnd", "" + millisToEnd))
                .getString("TambolaId");
    }

    static JSONObject data(String answer) throws Exception {
        // Every server answer wraps its payload in a data object; a missing one throws
        // JSONException.
        return new JSONObject(answer).getJSONObject("data");
    }

    /**
     * Another player (not the app's) buys a ticket of the game and claims the combinations, each
     * of which must win with the numbers drawn by now.
     */
    static void otherPlayerWins(String tambolaId, String... types) throws Exception {
        // A fresh user id makes the claims belong to a player other than the app's signed-in user.
        String userId = TestSupport.newUserId();
        // Buys one ticket and takes the PurchasedId of the first entry in Tickets for the claims.
        String purchasedId = data(TestSupport.post(API + "tambola.api.php?action=BuyTambolaTicket", "UserId", userId,
                "TambolaId", tambolaId, "NumberOfTicket", "1")).getJSONArray("Tickets").getJSONObject(0).getString("PurchasedId");
        for (String type : types) {
            // Each answer must contain StatusCode 11, otherwise the test fails with the
            // combination type as its message.
            assertTrue(type, TestSupport.post(API + "tambola.api.php?action=CrossTambolaCombination", "UserId", userId,
                    "TambolaId", tambolaId, "PurchasedId", purchasedId, "CombinationType", type).contains("\"StatusCode\":11"));
        }
    }

    /** The numbers the server holds as crossed on the user's first ticket of the game. */
    static String serverCrossed(String tambolaId, String userId) {
        try {
            // Reads UserCrossedNumber of the first TicketDetails entry, which callers split on
            // commas.
            return data(TestSupport.post(API + "tambola.api.php?action=getTambolaViewTicketDetails", "TambolaId",
                    tambolaId, "UserId", userId)).getJSONArray("TicketDetails").getJSONObject(0).getString("UserCrossedNumber");
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked so the method can run inside waitFor's
            // lambda, which cannot throw them.
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start the activity; returns its intent. */
    static Intent waitForStart(Class<?> activity) {
        // Waits until Robolectric records a started activity, then takes its intent and fails if
        // it belongs to another class.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = TestSupport.nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets time pass on the stand-in's clock and then on the app's, which runs what falls due. */
    static void idle(long millis) throws Exception {
        // The server clock moves first, so timers the main looper then runs see server state that
        // has already moved by the same amount.
        TestSupport.post(API + "standin.php?action=passTambolaTime", "Millis", "" + millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The tambola home, with the current game shown. */
    static TambolaHomeActivity home() {
        TambolaHomeActivity home = Robolectric.setupActivity(TambolaHomeActivity.class);
        // The home is ready once the game number text is filled in.
        assertTrue(TestSupport.waitFor(() -> !text(home, R.id.gameNumberText).isEmpty()));
        return home;
    }

    /**
     * A new user buys tickets (the button's) of the current game and joins its draw, which shows
     * its first number.
     */
    static TambolaPlayActivity join(int buyButton) throws Exception {
        TestSupport.signIn();
        home().findViewById(buyButton).performClick();
        TambolaPlayActivity play = Robolectric.buildActivity(TambolaPlayActivity.class,
                waitForStart(TambolaPlayActivity.class)).setup().get();
        // The play screen is ready once it shows a drawn number.
        assertTrue(TestSupport.waitFor(() -> !text(play, R.id.dispalyRandamNumber).isEmpty()));
        return play;
    }

    static String pref(String key) {
        return SharedPreferencesUtil.getPreferences(RuntimeEnvironment.getApplication(), key, "");
    }

    static String[] draw() {
        // The draw is stored in preferences as a comma separated list of all numbers in draw
        // order; the purchase test finds 90 entries.
        return pref("randomNumber").split(",");
    }

    /** Taps the ticket's cell as the player does. */
    static void tap(GridView ticket, int position) {
        View cell = ticket.getAdapter().getView(position, null, ticket);
        // Clicking through the grid runs its item click listener as a real tap would.
        ticket.performItemClick(cell, position, position);
    }

    /** The first cell of the ticket whose number is (or is not) in the numbers. */
    static int cell(GridView ticket, List<String> numbers, boolean in) {
        for (int i = 0; i < ticket.getAdapter().getCount(); i++) {
            String n = number(ticket, i);
            // Blank or space-only cells hold no number and are skipped; -1 means no cell matched.
            if (!n.trim().isEmpty() && numbers.contains(n) == in) {
                return i;
            }
        }
        return -1;
    }

    static String number(GridView ticket, int position) {
        return ((TambolaNumber) ticket.getAdapter().getItem(position)).getNumbers();
    }

    static boolean crossed(GridView ticket, int position) {
        // A populated item is a crossed cell.
        return ((TambolaNumber) ticket.getAdapter().getItem(position)).isPopulated();
    }

    /** Taps the combination on the claim panel and confirms it. */
    static void claim(android.app.Fragment panel, int combination) {
        panel.getView().findViewById(combination).performClick();
        // Tapping a combination opens a confirm dialog; its yes button sends the claim.
        ShadowDialog.getLatestDialog().findViewById(R.id.con_popup_yes).performClick();
    }

    static boolean toastShown(String text) {
        // Returns whether the latest toast came to equal the text before the wait gave up.
        return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeBuysTicketsShowingErrors9And10AndJoinsTheRunningGame() throws Exception {
        String userId = TestSupport.signIn();
        // 50 of the user's 100 points go on a ticket of an earlier game
        TestSupport.post(API + "tambola.api.php?action=BuyTambolaTicket", "UserId", userId, "TambolaId",
                startGame(600000), "NumberOfTicket", "1");
        // 600000 ms to the end is 30 draws of 20 s, leaving 60 of 90 numbers out, so the draw is
        // running when the home shows it.
        String tambolaId = startGame(600000);
        Robolectric.setupActivity(HomeActivity.class).findViewById(R.id.tambolaImage).performClick();
        TambolaHomeActivity home = Robolectric.buildActivity(TambolaHomeActivity.class,
                waitForStart(TambolaHomeActivity.class)).setup().get();
        assertTrue(TestSupport.waitFor(() -> text(home, R.id.gameNumberText).equals("Tambola Game #" + tambolaId)));
        assertEquals("The draw is on. A ticket costs 50 points.", text(home, R.id.gameStatusText));

        // Two tickets cost 100 points but only 50 are left after the earlier purchase, so the
        // server refuses them.
        home.findViewById(R.id.buyTwoTickets).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Insufficient Balance")));
        // a double tap buys once: the second purchase is refused
        home.findViewById(R.id.buyOneTicket).performClick();
        home.findViewById(R.id.buyOneTicket).performClick();
        // The first of the two taps opens the play screen.
        waitForStart(TambolaPlayActivity.class);
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Already Purchased")));

        assertEquals(tambolaId, pref("tambolaId"));
        // The full draw of 90 numbers is stored; crossNumber0 holds 27 entries for the one
        // ticket's grid and crossNumber1 stays empty as no second ticket was bought.
        assertEquals(90, draw().length);
        assertEquals(27, pref("crossNumber0").split(",").length);
        assertEquals("", pref("crossNumber1"));
        assertTrue(SharedPreferencesUtil.getPreferences(app, "isBoughtTicket", false));
        // With a ticket bought, join shows and the buy buttons hide.
        assertEquals(View.VISIBLE, home.findViewById(R.id.joinNow).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.buyLayout).getVisibility());
    }

    @Test
    public void liveDrawShowsANumberEvery20SecondsAndCrossesOnlyDrawnNumbers() throws Exception {
        // 45 x 20000 + 10000 ms to the end leaves 45 numbers out, so the screen shows draw[44] and
        // the next number comes 10 s later.
        String tambolaId = startGame(45 * 20000 + 10000);
        TambolaPlayActivity play = join(R.id.buyOneTicket);
        String[] draw = draw();
        GridView board = (GridView) play.findViewById(R.id.gridView_random_number);
        assertEquals(draw[44], text(play, R.id.dispalyRandamNumber));
        // The board shows each number drawn so far: 45.
        assertEquals(45, board.getAdapter().getCount());
        assertTrue(TestSupport.waitFor(() -> text(play, R.id.participantsText).equals("1 Participants")));
        assertEquals("1 Tickets", text(play, R.id.numberOfTicketText));

        // the screen's frames move the app's clock on while it comes up, so step to the next draw
        for (int step = 0; step < 40 && !text(play, R.id.dispalyRandamNumber).equals(draw[45]); step++) {
            idle(500);
        }
        assertEquals(draw[45], text(play, R.id.dispalyRandamNumber));
        assertEquals(46, board.getAdapter().getCount());
        idle(5000);
        // 5 s after a draw the 20 s countdown reads 15.
        assertEquals("Next in 15 sec", text(play, R.id.cd20secs));

        GridView ticket = (GridView) play.findViewById(R.id.gridView_ticket_number);
        // One cell whose number is among the 46 drawn and one whose number is not.
        int drawn = cell(ticket, Arrays.asList(draw).subList(0, 46), true);
        int notDrawn = cell(ticket, Arrays.asList(draw).subList(0, 46), false);
        tap(ticket, drawn);
        tap(ticket, notDrawn);
        // Only a drawn number is crossed; tapping an undrawn one leaves the cell as it was.
        assertTrue(crossed(ticket, drawn));
        assertFalse(crossed(ticket, notDrawn));
        // the app sends the ticket: the server keeps its numbers drawn by now as crossed
        String userId = pref("UserId");
        assertTrue(TestSupport.waitFor(() -> Arrays.asList(serverCrossed(tambolaId, userId).split(",")).contains(number(ticket, drawn))));
        assertFalse(Arrays.asList(serverCrossed(tambolaId, userId).split(",")).contains(number(ticket, notDrawn)));
    }

    @Test
    public void validClaimWinsAClaimedCombinationIsRefusedAndPanelsShowTheWinners() throws Exception {
        // 2 x 20000 + 10000 ms to the end leaves 88 numbers out, so most combinations can win.
        String tambolaId = startGame(2 * 20000 + 10000);
        TambolaPlayActivity play = join(R.id.buyOneTicket);
        // Early five is taken by the other player before this player claims it.
        otherPlayerWins(tambolaId, "early_five");
        List<String> drawn = Arrays.asList(draw()).subList(0, 88);
        GridView ticket = (GridView) play.findViewById(R.id.gridView_ticket_number);
        int line = -1;
        // Finds the first ticket row whose non-blank numbers are all among the 88 drawn; only two
        // numbers are undrawn, so they spoil at most two of the three rows.
        for (int row = 0; row < 3 && line < 0; row++) {
            line = row;
            for (int i = 9 * row; i < 9 * row + 9; i++) {
                String n = number(ticket, i);
                // A number not yet drawn marks the row as failing with -1; otherwise line keeps
                // the row index.
                line = n.trim().isEmpty() || drawn.contains(n) ? line : -1;
            }
        }

        // Indexed by row: 0 top, 1 middle, 2 bottom.
        int[] lines = {R.id.top_line, R.id.middle_line, R.id.bottom_line};
        android.app.Fragment panel = play.getFragmentManager().findFragmentById(R.id.fragment1);
        // The first claim button opens the first ticket's claim panel, a framework Fragment.
        play.findViewById(R.id.claim1).performClick();
        claim(panel, R.id.early_five);
        assertTrue(toastShown("error: Another Player has Already Claimed"));
        claim(panel, lines[line]);
        assertTrue(toastShown("Claim Successful"));
        // A won line can no longer be tapped.
        assertFalse(panel.getView().findViewById(lines[line]).isClickable());

        // the next draw polls the winners: both claims show, early five is closed on the panel
        idle(20000);
        LinearLayout strip = (LinearLayout) play.findViewById(R.id.claim_horizontal_layout);
        // Two entries: the other player's early five and this player's line.
        assertTrue(TestSupport.waitFor(() -> strip.getChildCount() == 2));
        assertEquals("Won by Asha Rao", text(play, R.id.atp_early_five_user));
        assertFalse(panel.getView().findViewById(R.id.early_five).isClickable());
    }

    @Test
    public void falseClaimBlocksOneTicketOfTwoAndTheLastSendsThePlayerHome() throws Exception {
        // one number out: every claim is false
        startGame(89 * 20000 + 10000);
        // Two tickets, so a false claim only blocks one of them.
        TambolaPlayActivity play = join(R.id.buyTwoTickets);
        play.findViewById(R.id.claim1).performClick();
        claim(play.getFragmentManager().findFragmentById(R.id.fragment1), R.id.full_house);
        // The first false claim blocks only the first ticket, and the toast says play goes on.
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("You can still play")));
        idle(20000);
        // After the next draw the bogey mark shows on the first ticket only.
        assertEquals(View.VISIBLE, play.findViewById(R.id.firstTicketBogeyImage).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.secondTicketBogeyImage).getVisibility());

        play.findViewById(R.id.claim2).performClick();
        // A false claim on the second ticket leaves no ticket in play, so the tambola home opens.
        claim(play.getFragmentManager().findFragmentById(R.id.fragment2), R.id.full_house);
        Intent home = waitForStart(TambolaHomeActivity.class);
        // New task and clear task replace the play screen's task, so back cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(SharedPreferencesUtil.getPreferences(app, "isUserBogey", false));
        // The second ticket's crossed numbers are cleared.
        assertEquals("", pref("crossNumber1"));
        TambolaHomeActivity tambolaHome = Robolectric.buildActivity(TambolaHomeActivity.class, home).setup().get();
        assertTrue(TestSupport.waitFor(() -> text(tambolaHome, R.id.gameStatusText).equals("Your Ticket is Cancelled")));
    }

    @Test
    public void gameEndsWithTheDrawAndShowsItsWinnersUpAndBackGoHome() throws Exception {
        // 5000 ms to the end leaves all 90 numbers out, and the game ends 5 s later.
        String tambolaId = startGame(5000);
        TambolaPlayActivity play = join(R.id.buyOneTicket);
        // The other player's top line gives the winner list one row.
        otherPlayerWins(tambolaId, "top_line");
        idle(5000);
        Intent end = waitForStart(TambolaGameWinnerListActivity.class);
        assertEquals(Integer.parseInt(tambolaId), end.getIntExtra("TambolaId", 0));
        assertTrue(play.isFinishing());
        // The draw is cleared from preferences when the game ends.
        assertEquals("", pref("randomNumber"));

        TambolaGameWinnerListActivity winners = Robolectric.buildActivity(TambolaGameWinnerListActivity.class, end)
                .setup().get();
        ListView list = (ListView) winners.findViewById(R.id.listViewGameSummary);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("Tambola Game no : " + tambolaId, text(winners, R.id.tambolaGameNumberText));
        // Two players: the app's user and the other player.
        assertEquals("Number of Players : 2", text(winners, R.id.playersNumberText));
        // Both the up button and back lead to the tambola home.
        winners.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitForStart(TambolaHomeActivity.class);
        winners.onBackPressed();
        waitForStart(TambolaHomeActivity.class);
    }

    @Test
    public void gameEndsWhenAllCombinationsAreClaimed() throws Exception {
        String tambolaId = startGame(5000);
        // Every combination is claimed before the user joins, so the game ends as soon as the play
        // screen comes up.
        otherPlayerWins(tambolaId, ALL);
        join(R.id.buyOneTicket);
        assertEquals(Integer.parseInt(tambolaId), waitForStart(TambolaGameWinnerListActivity.class).getIntExtra("TambolaId", 0));
        assertEquals("All Combinations Have Been Claimed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerTimeThatFailsToComeIsSaid() throws Exception {
        startGame(2 * 20000 + 10000);
        TestSupport.switchableNetwork();
        // Requests for the current date fail, so the play screen never gets the server time.
        TestSupport.failRequests("getCurrentDate");
        TestSupport.signIn();
        home().findViewById(R.id.buyOneTicket).performClick();
        Robolectric.buildActivity(TambolaPlayActivity.class, waitForStart(TambolaPlayActivity.class)).setup();
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Your Network Connection is slow")));
    }

    @Test
    public void claimsAnsweredAfterThePlayerLeftThePlayScreen() throws Exception {
        // one number out: every claim is false
        startGame(89 * 20000 + 10000);
        // One number out, so every claim is false; the network is switchable so the test can hold
        // it below.
        TestSupport.switchableNetwork();
        TestSupport.signIn();
        home().findViewById(R.id.buyTwoTickets).performClick();
        ActivityController<TambolaPlayActivity> controller = Robolectric.buildActivity(TambolaPlayActivity.class,
                waitForStart(TambolaPlayActivity.class)).setup();
        TambolaPlayActivity play = controller.get();
        assertTrue(TestSupport.waitFor(() -> !text(play, R.id.dispalyRandamNumber).isEmpty()));
        // The hold starts only after the first number shows, so the join requests have already
        // finished and only the two claims wait.
        TestSupport.holdNetwork(true);
        play.findViewById(R.id.claim1).performClick();
        claim(play.getFragmentManager().findFragmentById(R.id.fragment1), R.id.full_house);
        play.findViewById(R.id.claim2).performClick();
        claim(play.getFragmentManager().findFragmentById(R.id.fragment2), R.id.full_house);
        // The play screen is destroyed while both claims are unanswered.
        controller.pause().stop().destroy();
        // Taken after the screen is gone, the counter counts only claim requests that end from
        // here on.
        AtomicInteger answered = TestSupport.finished("CrossTambolaCombination");
        TestSupport.holdNetwork(false);
        // Both claims still get their answers after the play screen is gone.
        assertTrue(TestSupport.waitFor(() -> answered.get() == 2));
    }
}
