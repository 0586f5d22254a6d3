/*
 * Checks the screens that show finished tambola games. Tests follow the tambola home's buttons to
 * the last game's winners, today's top five and how-to-play, or open the closed games list, page
 * through it to game 3 and open its tab screen of participants, winners and bogey claims. Helpers
 * count a list's rows, find a tab's list among the fragment manager's fragments and build the tab
 * screen for a game id. The last test destroys the tab screen while its requests are held and then
 * checks all three still reach their end.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvarix.tombola.ClosedGameActivity;
import com.ralvarix.tombola.TambolaBogeyFragment;
import com.ralvarix.tombola.TambolaClosedGameResultsTabActivity;
import com.ralvarix.tombola.TambolaHomeActivity;
import com.ralvarix.tombola.TambolaHowToPlayActivity;
import com.ralvarix.tombola.TambolaNumber;
import com.ralvarix.tombola.TambolaParticipantsFragment;
import com.ralvarix.tombola.TambolaTop5WinnersActivity;
import com.ralvarix.tombola.TambolaUserTicketActivity;
import com.ralvarix.tombola.TambolaWinnerFragment;
import com.ralvarix.tombola.TambolaWinnersActivity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tambola results: the last game's winners, today's top 5, how to play, the closed games with
 * their participants, winners and bogey claims, and a player's ticket; the closed games are the
 * stand-in's seed games (tambola_games.tsv, tambola_tickets.tsv) and games the tests finished.
 */
@RunWith(RobolectricTestRunner.class)
public class TambolaResultsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopQueue();
    }

    /**
     * A list with no adapter yet counts as empty, so waits can poll before data arrives without a
     * NullPointerException.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The list of the tab's fragment of this class, once it shows. */
    private static ListView tab(TambolaClosedGameResultsTabActivity tabs, Class<? extends Fragment> type) {
        // A ViewPager only builds fragments for pages near the current one, so a tab's list may
        // not exist until the pager moves there; null is returned then.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Each tab's fragment shows its rows in a ListView with id listView; getView is
                // only non-null once the fragment's view is created.
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    private static TambolaClosedGameResultsTabActivity closedGame(int tambolaId) {
        // The game id goes in as an int extra under "TambolaId"; setup runs create, start and
        // resume before the activity is returned.
        Intent intent = new Intent().putExtra("TambolaId", tambolaId);
        return Robolectric.buildActivity(TambolaClosedGameResultsTabActivity.class, intent).setup().get();
    }

    @Test
    public void homeOpensLastGamesWinnersTodaysTopFiveAndHowToPlay() throws Exception {
        // Starts a game 5 s from its end, lets another player win all ten combinations, then moves
        // the server clock 5000 ms so that game ends and becomes the last game.
        String tambolaId = TambolaTest.startGame(5000);
        TambolaTest.otherPlayerWins(tambolaId, TambolaTest.ALL);
        TestSupport.post(TambolaTest.API + "standin.php?action=passTambolaTime", "Millis", "5000");
        TestSupport.signIn();
        TambolaHomeActivity home = TambolaTest.home();

        home.findViewById(R.id.lastGameWinners).performClick();
        Intent last = TambolaTest.waitForStart(TambolaWinnersActivity.class);
        // The last game's id reaches the winners screen as an int extra.
        assertEquals(Integer.parseInt(tambolaId), last.getExtras().getInt("TambolaId"));
        TambolaWinnersActivity winners = Robolectric.buildActivity(TambolaWinnersActivity.class, last).setup().get();
        ListView winnerList = (ListView) winners.findViewById(R.id.listViewGameSummary);
        // Ten rows, one per combination the other player won.
        assertTrue(TestSupport.waitFor(() -> count(winnerList) == 10));
        assertEquals("List of Winners #" + tambolaId, winners.getSupportActionBar().getTitle());

        home.findViewById(R.id.topFiveToday).performClick();
        TambolaTop5WinnersActivity top = Robolectric.buildActivity(TambolaTop5WinnersActivity.class,
                TambolaTest.waitForStart(TambolaTop5WinnersActivity.class)).setup().get();
        ListView topList = (ListView) top.findViewById(R.id.listViewGameSummary);
        assertTrue(TestSupport.waitFor(() -> count(topList) > 0));
        // The top list shows at most five players.
        assertTrue(count(topList) <= 5);
        // all ten combinations: 50 + 3 x 100 + 3 x 150 + 2 x 200 + 500 points, the most anybody won today
        assertTrue(TestSupport.texts(topList.getAdapter().getView(0, null, topList)).contains("1700"));

        home.findViewById(R.id.howToPlay).performClick();
        // Only the start of the how-to-play screen is checked.
        TambolaTest.waitForStart(TambolaHowToPlayActivity.class);
    }

    @Test
    public void closedGameOpensItsParticipantsWinnersAndBogeyClaimsInTabs() throws Exception {
        TambolaHomeActivity home = Robolectric.setupActivity(TambolaHomeActivity.class);
        home.findViewById(R.id.closedGames).performClick();
        ClosedGameActivity closed = Robolectric.buildActivity(ClosedGameActivity.class,
                TambolaTest.waitForStart(ClosedGameActivity.class)).setup().get();
        ListView games = (ListView) closed.findViewById(R.id.listViewGameSummary);
        // At least three closed games must load before the search for game 3 begins.
        assertTrue(TestSupport.waitFor(() -> count(games) >= 3));
        int row = 0;
        // Walks the loaded rows, each a HashMap, until the one whose id is "3".
        while (!"3".equals(((HashMap<?, ?>) games.getAdapter().getItem(row)).get("TAMOLA_ID"))) {
            row++;
            // Copied into a local that is never reassigned so the lambda below can read it.
            int shown = row;
            // When the walk runs past the loaded rows, selecting the last one makes the list fetch
            // its next page; the wait fails the test if the count never grows, which stops the
            // loop.
            if (shown == count(games)) {
                // the games the tests finished come first: the list loads its next page at its end
                games.setSelection(shown - 1);
                assertTrue(TestSupport.waitFor(() -> count(games) > shown));
            }
        }
        games.performItemClick(games.getAdapter().getView(row, null, games), row, row);
        TambolaClosedGameResultsTabActivity tabs = Robolectric.buildActivity(TambolaClosedGameResultsTabActivity.class,
                TambolaTest.waitForStart(TambolaClosedGameResultsTabActivity.class)).setup().get();
        // The tab activity holds the game id in a static String field.
        assertEquals("3", TambolaClosedGameResultsTabActivity.tambolaId);

        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        assertEquals("Participants", pager.getAdapter().getPageTitle(0));
        // Game 3 has five participants, seven winners and one bogey claim.
        assertTrue(TestSupport.waitFor(() -> tab(tabs, TambolaParticipantsFragment.class) != null
                && count(tab(tabs, TambolaParticipantsFragment.class)) == 5));
        // The winners tab is the page next to the first, so the pager has built it already; count
        // would throw on a null list otherwise.
        assertTrue(TestSupport.waitFor(() -> count(tab(tabs, TambolaWinnerFragment.class)) == 7));
        // Moving to the third page makes the pager build the bogey claims fragment.
        pager.setCurrentItem(2);
        assertEquals("Bogey Claims", pager.getAdapter().getPageTitle(2));
        assertTrue(TestSupport.waitFor(() -> tab(tabs, TambolaBogeyFragment.class) != null
                && count(tab(tabs, TambolaBogeyFragment.class)) == 1));
        ListView bogeys = tab(tabs, TambolaBogeyFragment.class);
        assertTrue(TestSupport.texts(bogeys.getAdapter().getView(0, null, bogeys)).contains("Middle Line"));
    }

    @Test
    public void winnersTicketIconShowsThePlayersTicketWithCrossesAndClaims() throws Exception {
        // Opens game 3's tab screen directly, without the closed games list.
        TambolaClosedGameResultsTabActivity tabs = closedGame(3);
        assertTrue(TestSupport.waitFor(() -> tab(tabs, TambolaWinnerFragment.class) != null
                && count(tab(tabs, TambolaWinnerFragment.class)) == 7));
        ListView winners = tab(tabs, TambolaWinnerFragment.class);
        View row = null;
        // row starts null so the first pass always builds row 0; rows are built one by one until
        // one names the full house winner.
        for (int i = 0; row == null || !TestSupport.texts(row).contains("First Full House"); i++) {
            row = winners.getAdapter().getView(i, null, winners);
        }
        assertTrue(TestSupport.texts(row).contains("Demo Player"));
        // The ticket icon starts the ticket screen with the user and game ids as String extras.
        row.findViewById(R.id.viewTicketImage).performClick();
        Intent intent = TambolaTest.waitForStart(TambolaUserTicketActivity.class);
        assertEquals("1", intent.getStringExtra("UserId"));
        assertEquals("3", intent.getStringExtra("TambolaId"));

        Robolectric.buildActivity(TambolaUserTicketActivity.class, intent).setup();
        // The ticket screen shows the ticket in a dialog, taken here as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's main layout turns visible once the ticket has loaded.
        assertTrue(TestSupport.waitFor(() -> dialog.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE));
        GridView ticket = (GridView) dialog.findViewById(R.id.gridView_ticket_number);
        int crossed = 0;
        for (int i = 0; i < ticket.getAdapter().getCount(); i++) {
            // A populated TambolaNumber is a crossed cell.
            crossed += ((TambolaNumber) ticket.getAdapter().getItem(i)).isPopulated() ? 1 : 0;
        }
        // middle line, all even numbers and full house: all 15 numbers crossed, three claims won
        assertEquals(15, crossed);
        // One child row per claim won: three.
        assertEquals(3, ((LinearLayout) dialog.findViewById(R.id.userDetailsLayoutFirstTicket)).getChildCount());
        assertTrue(TestSupport.texts(dialog.findViewById(R.id.userDetailsLayoutFirstTicket)).contains("First Full House"));
    }

    @Test
    public void leavingAClosedGameBeforeItsListsFailToLoad() throws Exception {
        // The network is made switchable and held, so the requests the tabs send while the screen
        // is built get no answer yet.
        TestSupport.switchableNetwork();
        TestSupport.holdNetwork(true);
        ActivityController<TambolaClosedGameResultsTabActivity> tabs = Robolectric.buildActivity(
                TambolaClosedGameResultsTabActivity.class, new Intent().putExtra("TambolaId", 3)).setup();
        // the participants, winners and bogey claims tabs have asked for their lists
        ((ViewPager) tabs.get().findViewById(R.id.pager)).setCurrentItem(2);
        // The screen is paused, stopped and destroyed while its requests are still held.
        tabs.pause().stop().destroy();
        // The counter is taken after the screen is gone, so it counts only requests that end from
        // here on.
        AtomicInteger failed = TestSupport.finished("tambola.api.php");
        // The requests are set to fail before the hold is lifted, so they end with errors after
        // the screen is gone.
        TestSupport.failRequests("");
        TestSupport.holdNetwork(false);
        // All three of the tabs' requests must reach their end even though the screen no longer
        // exists.
        assertTrue(TestSupport.waitFor(() -> failed.get() == 3));
    }
}
