/*
 * Robolectric tests that drive each quiz screen against the server TestSupport starts before every
 * test. Each test builds an activity, uses TestSupport.waitFor to poll until the asynchronously
 * filled list or layout reaches the expected state, and then checks adapter items, the next
 * started intent or view visibility. The paging tests scroll to the last row with setSelection to
 * request the next page. The failure test fails one named request only after the first page has
 * arrived, then clears the failure and scrolls again.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvarix.Home.HomeActivity;
import com.ralvarix.quiz.Participant;
import com.ralvarix.quiz.Quiz;
import com.ralvarix.quiz.QuizClosedResultsActivity;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.quiz.QuizHowToPlayActivity;
import com.ralvarix.quiz.QuizTopFivePlayerActivity;
import com.ralvarix.quiz.QuizWinnersActivity;
import com.ralvarix.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The quiz screens: quiz home, closed quizzes, a quiz's results, today's top 5 and how to play, against the
 * stand-in server's seed quizzes (quizzes.tsv, quiz_players.tsv, quiz_scores.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Pairs with startServer in setUp, so each test begins and ends the TestSupport lifecycle
        // on its own.
        TestSupport.stopQueue();
    }

    private static void assertStarted(Class<?> activity) {
        // Only the component class name is compared, so extras go unchecked. Each call consumes
        // one intent from TestSupport, so calls must follow the order of the clicks.
        assertEquals(activity.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    private static ListView list(android.app.Activity a) {
        // The closed-quiz, results and top-five screens all look up their list by this one id.
        return (ListView) a.findViewById(R.id.listViewGameSummary);
    }

    private static int count(ListView list) {
        // The adapter is null until the first page has been handled, so this returns 0 and the
        // waitFor lambdas can poll without a NullPointerException.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void homeTileOpensQuizHomeWhoseLinksOpenTheQuizScreens() throws Exception {
        SharedPreferencesUtil.savePreferences(RuntimeEnvironment.getApplication(), "UserId", "1");
        Robolectric.setupActivity(HomeActivity.class).findViewById(R.id.quizImage).performClick();
        // The intent the tile started is passed to buildActivity, so QuizHomeActivity receives
        // exactly what the home screen sent.
        Intent quizHome = TestSupport.nextStarted();
        QuizHomeActivity home = Robolectric.buildActivity(QuizHomeActivity.class, quizHome).setup().get();
        assertEquals("Quiz", home.getSupportActionBar().getTitle());
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.adsLayout)).getChildCount());

        home.findViewById(R.id.howToPlayButton).performClick();
        assertStarted(QuizHowToPlayActivity.class);
        home.findViewById(R.id.closedQuizResultsButton).performClick();
        assertStarted(QuizClosedResultsActivity.class);
        home.findViewById(R.id.topFivePlayersButton).performClick();
        assertStarted(QuizTopFivePlayerActivity.class);

        // A RoboMenuItem with android.R.id.home stands for the Up arrow, and handling it must
        // finish the activity.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void closedQuizzesListLatestFirstAndRowOpensItsResults() {
        QuizClosedResultsActivity closed = Robolectric.setupActivity(QuizClosedResultsActivity.class);
        ListView list = list(closed);
        // The list fills after the network answers, so the test polls rather than reading the
        // adapter right after setup.
        assertTrue(TestSupport.waitFor(() -> count(list) > 0));
        Quiz latest = (Quiz) list.getAdapter().getItem(0);
        assertEquals("114", latest.getQuizId());
        assertEquals("General Knowledge", latest.getQuizCategory());

        // Position 2 is the third row. Row 0 is quiz 114 and row 2 is 112, which shows the order
        // is newest first. The QuizId extra is read as an int with default 0, so a missing extra
        // fails the check.
        list.performItemClick(null, 2, 2);
        Intent results = TestSupport.nextStarted();
        assertEquals(QuizWinnersActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(112, results.getIntExtra("QuizId", 0));
    }

    @Test
    public void closedQuizzesLoadTheSecondPageAtTheEndOfTheList() {
        QuizClosedResultsActivity closed = Robolectric.setupActivity(QuizClosedResultsActivity.class);
        ListView list = list(closed);
        // The first page has at least 10 rows. Selecting the last row makes the list ask for the
        // next page.
        assertTrue(TestSupport.waitFor(() -> count(list) >= 10));
        list.setSelection(count(list) - 1);
        // 14 rows in total: ids counting down from 114 to 101 give 114 - 101 + 1 = 14, so row 13
        // is "101".
        assertTrue(TestSupport.waitFor(() -> count(list) == 14));
        assertEquals("101", ((Quiz) list.getAdapter().getItem(13)).getQuizId());
    }

    @Test
    public void quizResultsListTheirPlayersAcrossPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizWinnersActivity.class).putExtra("QuizId", 114);
        QuizWinnersActivity results = Robolectric.buildActivity(QuizWinnersActivity.class, intent).setup().get();
        assertEquals("Quiz Result #114", results.getSupportActionBar().getTitle());
        ListView list = list(results);
        assertTrue(TestSupport.waitFor(() -> count(list) >= 10));
        // Ranks follow list position plus one: row 2 has rank 3, and after the second page row 11
        // has rank 12.
        assertEquals(3, ((Participant) list.getAdapter().getItem(2)).getUserQuizRank());
        list.setSelection(count(list) - 1);
        assertTrue(TestSupport.waitFor(() -> count(list) == 12));
        assertEquals(12, ((Participant) list.getAdapter().getItem(11)).getUserQuizRank());
    }

    @Test
    public void quizWithoutPlayersShowsNoRecordFound() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizWinnersActivity.class).putExtra("QuizId", 110);
        QuizWinnersActivity results = Robolectric.buildActivity(QuizWinnersActivity.class, intent).setup().get();
        View noContent = results.findViewById(R.id.noContentLayout);
        assertTrue(TestSupport.waitFor(() -> noContent.getVisibility() == View.VISIBLE));
        // TestSupport.texts ends each text with a newline, so the single label reads "No Record
        // Found\n".
        assertEquals("No Record Found\n", TestSupport.texts(noContent));
        assertEquals(View.GONE, list(results).getVisibility());
    }

    @Test
    public void topFiveListsTodaysBestPlayers() {
        QuizTopFivePlayerActivity top = Robolectric.setupActivity(QuizTopFivePlayerActivity.class);
        ListView list = list(top);
        assertTrue(TestSupport.waitFor(() -> count(list) > 0));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            Participant p = (Participant) list.getAdapter().getItem(i);
            names.append(p.getUserName()).append('=').append(p.getUserEarnedPoints()).append(' ');
        }
        // Exactly five players are expected, ordered by earned points from highest to lowest, each
        // formatted as name=points.
        assertEquals("Karan Mehta=135 Rahul Verma=120 Ravi Kumar=110 Divya Menon=105 Meera Iyer=95 ", names.toString());
        assertEquals(View.GONE, top.findViewById(R.id.noContentLayout).getVisibility());
    }

    @Test
    public void howToPlayShowsTheRulesAndGoesUp() {
        QuizHowToPlayActivity howTo = Robolectric.setupActivity(QuizHowToPlayActivity.class);
        assertEquals("How To Play", howTo.getSupportActionBar().getTitle());
        assertTrue(TestSupport.texts(howTo.findViewById(android.R.id.content)).contains("A correct answer earns the points"));
        howTo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void aFailedSecondPageOfClosedQuizzesIsAskedForAgainAtTheNextScroll() throws Exception {
        // The switchable network is set up before the activity is created. The failure is switched
        // on only after the first page loads, so only the second page's getClosedQuiz request
        // fails.
        TestSupport.switchableNetwork();
        QuizClosedResultsActivity closed = Robolectric.setupActivity(QuizClosedResultsActivity.class);
        ListView list = list(closed);
        assertTrue(TestSupport.waitFor(() -> count(list) >= 10));
        TestSupport.failRequests("getClosedQuiz");
        list.setSelection(count(list) - 1);
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("connection is slow")));
        // The error dialog is dismissed before the retry, so the later dialogText checks do not
        // read a stale dialog.
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.failRequests(null);
        // The second scroll to the same last row must send the request again, so a failed page
        // must not count as loaded; the count then reaches 14.
        list.setSelection(count(list) - 1);
        assertTrue(TestSupport.waitFor(() -> count(list) == 14));
    }
}
