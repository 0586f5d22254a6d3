/*
 * Robolectric tests cover the news path against a local server. NewsBackgroundService polls,
 * stores rows through DataBaseFunctions, posts status-bar notifications and broadcasts
 * "global_notification". NewsNotificationActivity and the notification overlay fragment in other
 * screens read those rows back. Rows come either from a full poll (poll) or straight from store,
 * and list tests tap every row against PAGES, the map from page id to screen. Other tests cover
 * what schedules or starts the poll: Home's alarm, the boot and connectivity broadcasts, and
 * Home's start of NotificationFetcherService. The Tambola test reuses the game setup in
 * TambolaTest.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.Home.HomeActivity;
import com.ralvarix.component.TouchImageView;
import com.ralvarix.earning.EarningHomeActivity;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.newsNotification.NewsBackgroundService;
import com.ralvarix.newsNotification.NewsNotificationActivity;
import com.ralvarix.notification.NotificationData;
import com.ralvarix.notification.NotificationFetcherService;
import com.ralvarix.quiz.QuizClosedResultsActivity;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.quiz.QuizTopFivePlayerActivity;
import com.ralvarix.reward.RewardsHomeActivity;
import com.ralvarix.tombola.ClosedGameActivity;
import com.ralvarix.tombola.TambolaHomeActivity;
import com.ralvarix.tombola.TambolaPlayActivity;
import com.ralvarix.tombola.TambolaTop5WinnersActivity;
import com.ralvarix.user.UpdateProfileActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * News and notifications against the stand-in server: the background poll and what starts it, the
 * status-bar notifications, the news list (swipe, undo), the fetcher started at Home, the overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The screen each mobile page id opens. */
    private static final Map<String, Class<?>> PAGES = Map.of("tambola_index", TambolaHomeActivity.class,
            "quiz_index", QuizHomeActivity.class, "edit_profile", UpdateProfileActivity.class,
            "view_quiz_results", QuizClosedResultsActivity.class, "view_tambola_results", ClosedGameActivity.class,
            "my_earnings", EarningHomeActivity.class, "quiz_top_players", QuizTopFivePlayerActivity.class,
            "tambola_top_players", TambolaTop5WinnersActivity.class, "reward_proof", RewardsHomeActivity.class);

    /**
     * Rows written through db land in the same database the app's screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records posted notifications, which poll and the notification
     * tests count and read.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final DataBaseFunctions db = new DataBaseFunctions(app);
    /** URLs of the app's finished requests. */
    private final List<String> finished = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Each finished request URL is recorded so tests can wait for a given action to be
        // answered a given number of times.
        AppController.getInstance().getRequestQueue()
                .addRequestFinishedListener(r -> finished.add(r.getUrl()));
    }

    @After
    public void tearDown() {
        // Stops the shared request queue after each test so no request finishes into the next
        // test's log.
        TestSupport.stopQueue();
    }

    /**
     * Matches only URLs ending in "action=" plus the name. This overload shares its name with the
     * field of URLs it filters.
     */
    private long finished(String action) {
        return finished.stream().filter(url -> url.endsWith("action=" + action)).count();
    }

    /** Runs the service the app started last, as the system would. */
    private void runStartedService(Class<? extends Service> type) {
        // Takes the next started-service intent, checks its class, then runs onCreate and
        // onStartCommand with flags 0 and startId 1 on that intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** One poll of the news service; waits for its two status-bar notifications. */
    private void poll() {
        app.startService(new Intent(app, NewsBackgroundService.class));
        runStartedService(NewsBackgroundService.class);
        // A poll of the signed-in user's data ends with exactly two posted notifications, which is
        // what is waited for.
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).size() == 2));
    }

    /** Stores a notification per page id, the last one with an image, as the app stores them. */
    private void store(String... pageIds) throws Exception {
        // Each page id gives one row titled "News <id>" with type global and a JSON null image.
        // For example, store("quiz_index") writes one row, and that row gets the image because it
        // is last.
        JSONArray rows = new JSONArray();
        for (String page : pageIds) {
            rows.put(new JSONObject().put("NotifyText", "News " + page).put("MobilePageId", page)
                    .put("NotifyType", "global").put("NotifyImage", JSONObject.NULL));
        }
        rows.getJSONObject(rows.length() - 1).put("NotifyImage", "http://www.news-api.example/images/news_quiz.png");
        db.insertNotificationData(rows);
    }

    /** Taps each row; a known page id opens its screen, another opens nothing. */
    private void assertOpensPages(AdapterView<?> list) {
        // PAGES has 9 entries and allPages adds "" and "unknown_page", so the list must hold 11
        // rows.
        assertEquals(PAGES.size() + 2, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // For "" or an unknown id the lookup is null, so no activity may be started for that
            // row.
            Class<?> page = PAGES.get(((NotificationData) list.getAdapter().getItem(i)).getMobilePageId());
            list.performItemClick(null, i, 0);
            Intent started = shadowOf(app).getNextStartedActivity();
            // Class names are compared, with null on both sides meaning nothing was expected and
            // nothing was started.
            assertEquals(page == null ? null : page.getName(), started == null ? null : started.getComponent().getClassName());
        }
    }

    private String[] allPages() {
        // The order of Map.of keys is unspecified, so only the last of these ids is fixed in
        // position and carries the image.
        List<String> pages = new ArrayList<>(PAGES.keySet());
        pages.add("");
        pages.add("unknown_page");
        return pages.toArray(new String[0]);
    }

    private static View withText(View v, String text) {
        // Depth-first search that returns the first TextView whose text equals the given string,
        // or null. contentEquals compares characters, so styled text also matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Swipes the first row of the news list to the right. */
    private NewsNotificationActivity newsListSwipedOnce() throws Exception {
        TestSupport.signIn();
        poll();
        NewsNotificationActivity news = Robolectric.setupActivity(NewsNotificationActivity.class);
        ListView list = (ListView) news.findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        // The touch points are at half the height of the first row: down at x 10, move to half the
        // width, up 5 px from the right edge, at 0, 10 and 20 ms.
        float y = list.getChildAt(0).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The poll stored three rows, so one swipe leaves 2 in the adapter and shows the "
        // Deleted" bar, whose text has a leading space.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(withText(news.getWindow().getDecorView(), " Deleted"));
        return news;
    }

    @Test
    public void homeAlarmBootAndNetworkChangesStartThePoll() {
        Robolectric.setupActivity(HomeActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Home schedules the poll to repeat every 7200000 ms (two hours).
        assertEquals(7200000, alarms.peekNextScheduledAlarm().interval);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // the boot alarm replaces Home's: same service, same request code
        assertEquals(1, alarms.getScheduledAlarms().size());
        // After boot only one alarm remains, and it repeats every 30000 ms (30 seconds).
        assertEquals(30000, alarms.peekNextScheduledAlarm().interval);
        // Clearing the started services makes the next check see only the service the alarm firing
        // started.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertEquals(NewsBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A connectivity change while the network is up starts the poll service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewsBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the same broadcast stop the service and start none.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewsBackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pollStoresNewsPostsTheGlobalOnesAndTellsHome() throws Exception {
        TestSupport.signIn();
        poll();
        // Notifications use ids 101 and 102. The plain one has the app title, the text from the
        // server and auto-cancel; 102 carries a big picture.
        Notification plain = shadowOf(manager).getNotification(101);
        assertEquals("ralvaRix", shadowOf(plain).getContentTitle());
        assertEquals("Tambola tonight at 8 PM: buy your ticket now", shadowOf(plain).getContentText());
        assertTrue((plain.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(shadowOf(shadowOf(manager).getNotification(102)).getBigPicture());
        // the user notice is stored with the news but not posted
        assertEquals(3, db.countNotification());
        // The first broadcast after the poll is the "global_notification" that Home listens for to
        // redraw its badge.
        assertEquals("global_notification", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("notification_message", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("message"));
    }

    @Test
    public void pollAfterTheReportBringsNothingNew() throws Exception {
        TestSupport.signIn();
        poll();
        // The second poll is run only after SaveAdminNotification has been answered once.
        assertTrue(TestSupport.waitFor(() -> finished("SaveAdminNotification") == 1));
        // Cancelling first means any notification counted below was posted by the second poll.
        manager.cancelAll();
        app.startService(new Intent(app, NewsBackgroundService.class));
        runStartedService(NewsBackgroundService.class);
        // The second poll asks the server again (a second getBothNotification) but posts nothing,
        // and the stored rows stay at 3.
        assertTrue(TestSupport.waitFor(() -> finished("getBothNotification") == 2));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(3, db.checkNotificationExists());
    }

    @Test
    public void tappingANotificationOpensTheNewsList() throws Exception {
        TestSupport.signIn();
        poll();
        Intent started = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Every posted notification's content intent opens the news list. The last started
            // intent is then used to build the list.
            n.contentIntent.send();
            started = shadowOf(app).getNextStartedActivity();
            assertEquals(NewsNotificationActivity.class.getName(), started.getComponent().getClassName());
        }
        NewsNotificationActivity news = Robolectric.buildActivity(NewsNotificationActivity.class, started).setup().get();
        assertEquals(3, ((ListView) news.findViewById(R.id.listView)).getAdapter().getCount());
        // After the list opens it shows all three stored rows, and no notifications remain posted.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newsListShowsStoredNewsMarksThemReadZoomsImagesAndOpensPages() throws Exception {
        NewsNotificationActivity empty = Robolectric.setupActivity(NewsNotificationActivity.class);
        // With no stored rows the list shows its empty-state text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noNotificationText).getVisibility());

        store(allPages());
        NewsNotificationActivity news = Robolectric.setupActivity(NewsNotificationActivity.class);
        ListView list = (ListView) news.findViewById(R.id.listView);
        // countNotification drops to 0 once the list has shown the rows, while
        // checkNotificationExists keeps counting them, as the swipe tests show.
        assertEquals(0, db.countNotification());
        assertOpensPages(list);
        // newest first: the row with the image
        View image = list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Tapping the row image opens a dialog with a TouchImageView. Its close image dismisses
        // the dialog, and rows without an image hide their image view.
        image.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(zoom.findViewById(R.id.imageView1) instanceof TouchImageView);
        zoom.findViewById(R.id.close_image).performClick();
        assertFalse(zoom.isShowing());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void swipedRowIsDeletedAfterTheUndoTime() throws Exception {
        NewsNotificationActivity news = newsListSwipedOnce();
        // During the undo period the swiped row is still in the database. Advancing the clock 5
        // seconds deletes it and removes the " Deleted" bar.
        assertEquals(3, db.checkNotificationExists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, db.checkNotificationExists());
        assertNull(withText(news.getWindow().getDecorView(), " Deleted"));
    }

    @Test
    public void swipeUndoneBringsTheRowBack() throws Exception {
        NewsNotificationActivity news = newsListSwipedOnce();
        // Undo before the time runs out puts the row back. Six seconds later it is still in both
        // the list and the database.
        withText(news.getWindow().getDecorView(), "Undo").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(3, ((ListView) news.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(3, db.checkNotificationExists());
    }

    @Test
    public void homeOnlineStartsTheFetcherThatStoresTheUsersNotices() throws Exception {
        TestSupport.signIn();
        Robolectric.setupActivity(HomeActivity.class);
        // The signed-in Home starts the fetcher; running it stores one notice, whose page id is
        // edit_profile.
        runStartedService(NotificationFetcherService.class);
        assertTrue(TestSupport.waitFor(() -> db.checkNotificationExists() == 1));
        assertEquals("edit_profile", db.getAllNotificationData().get(0).getMobilePageId());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network, a new Home starts no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.setupActivity(HomeActivity.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void earningsMenuTogglesTheOverlayThatListsNewsAndOpensPages() throws Exception {
        TestSupport.signIn();
        store(allPages());
        EarningHomeActivity earnings = Robolectric.setupActivity(EarningHomeActivity.class);
        Fragment overlay = earnings.getFragmentManager().findFragmentById(R.id.fragmentNotification);
        // The overlay fragment starts hidden. The notification menu item shows it, and a second
        // tap hides it again.
        assertTrue(overlay.isHidden());
        shadowOf(earnings).clickMenuItem(R.id.notification_id);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isVisible());
        // The overlay's list follows the same page-id rules as the news list.
        assertOpensPages((AdapterView<?>) overlay.getView().findViewById(R.id.listView));
        shadowOf(earnings).clickMenuItem(R.id.notification_id);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isHidden());
    }

    @Test
    public void tambolaPlayMenuTogglesTheOverlay() throws Exception {
        store("quiz_index");
        // The game is set up through TambolaTest's helpers, which open TambolaPlayActivity after
        // buying one ticket.
        TambolaTest.startGame(600000);
        TambolaPlayActivity play = TambolaTest.join(R.id.buyOneTicket);
        Fragment overlay = play.getFragmentManager().findFragmentById(R.id.fragmentNotification);
        assertTrue(overlay.isHidden());
        shadowOf(play).clickMenuItem(R.id.notification_id);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isVisible());
        // The overlay lists the single stored row.
        assertEquals(1, ((AdapterView<?>) overlay.getView().findViewById(R.id.listView)).getAdapter().getCount());
    }
}
