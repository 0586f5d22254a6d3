/*
 * Robolectric tests drive HomeActivity and the screens it opens against a local server started
 * before each test. They check texts, the banner pager, preferences, started intents, toasts,
 * dialogs and the notification badge. setUp adds a listener to the app's shared request queue that
 * records every finished request URL, and count turns that log into per-action answer counts.
 * Because answers arrive on other threads, most tests build the activity and then poll with
 * TestSupport.waitFor until the expected counts or views appear. Ad tests first run the splash
 * through loadAds so the server's ad settings are stored before Home is built.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ralvarix.Home.FAQActivity;
import com.ralvarix.Home.HomeActivity;
import com.ralvarix.Home.HomeActivityFragment;
import com.ralvarix.ads.CustomInterstitialAdsActivity;
import com.ralvarix.earning.EarningHomeActivity;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.newsNotification.NewsNotificationActivity;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.reward.RewardsHomeActivity;
import com.ralvarix.tombola.TambolaHomeActivity;
import com.ralvarix.user.ChangePasswordActivity;
import com.ralvarix.user.UpdateProfileActivity;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: its texts, banner slider, daily login points, update check, tiles, drawer, notification badge,
 * ads and FAQ, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String API = "https://www.rewards-backend.example/API/";
    /**
     * Application context used for preferences and system services; it is shared by the app under
     * test, so preferences written here are the ones the activities read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** URLs of the app's requests that have been answered. */
    private final List<String> answered = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started before the listener is attached and before any activity is built,
        // so the first Home's requests already have something to answer them.
        TestSupport.startServer();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getUrl()));
    }

    @After
    public void tearDown() {
        // Stops the shared request queue after each test so requests from one test do not finish
        // into the next test's log.
        TestSupport.stopQueue();
    }

    /**
     * Matches only URLs that end with "action=" plus the name. For example, count("getAllText")
     * counts ".../x.php?action=getAllText" but not a URL that carries further parameters after the
     * action.
     */
    private long count(String action) {
        return answered.stream().filter(u -> u.endsWith("action=" + action)).count();
    }

    /**
     * Fails with a NullPointerException if nothing was started, because TestSupport.nextStarted
     * returns null in that case (see the offline test).
     */
    private String started() {
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    private String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Reads a boolean preference with false as the default, so a key the app never wrote reads as
     * false.
     */
    private boolean pref(String key) {
        return SharedPreferencesUtil.getPreferences(app, key, false);
    }

    private void offline() {
        // A null active network makes the app's connectivity checks report no connection; call it
        // before building an activity that checks at startup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Asks the server directly for the user's AvailablePoints under data, bypassing the app, so
     * the value reflects what the server has credited.
     */
    private int points(String userId) throws Exception {
        return new JSONObject(TestSupport.post("https://www.rewardsapp.example/API/redeem.api.php?action=getUsersAvailablePoint",
                "UserId", userId)).getJSONObject("data").getInt("AvailablePoints");
    }

    /** Runs the splash, which stores the server's ads. */
    private void loadAds() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Waits until the splash finishes on its own, which is how the test knows it has done its
        // work before Home is built.
        assertTrue(TestSupport.waitFor(splash::isFinishing));
    }

    /** Waits for Picasso to show an image; it hands images over after a delay on the app's clock. */
    private boolean imageShown(ImageView view) {
        return TestSupport.waitFor(() -> {
            // Each poll advances the main looper clock by 50 ms, so Picasso's delayed handoff to
            // the view gets a chance to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return view.getDrawable() != null;
        });
    }

    private void drawerRow(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.main_lv_drawer)).getChildAt(position).performClick();
        // getChildAt counts visible rows, so position 0 is the first visible drawer row; idle runs
        // whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTextsFromTheServerDescribeTheTiles() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The descriptions are filled from the getAllText answer, so the texts are read only after
        // exactly one such answer has finished.
        assertTrue(TestSupport.waitFor(() -> count("getAllText") == 1));
        assertEquals("Buy a ticket, cross the numbers as they are drawn and claim prizes live.",
                text(home, R.id.tambolaDescriptionText));
        assertEquals("Answer the daily quiz against the clock and climb the leader board.", text(home, R.id.quizDescriptionText));
        assertEquals("See the points you have earned and redeem them for cheques or recharges.",
                text(home, R.id.earningDescriptionText));
        assertEquals("See the daily winners and the cheques, recharges and gifts sent to players.",
                text(home, R.id.rewardsDescriptionText));
    }

    @Test
    public void bannerSliderMovesEveryFiveSecondsStartsOverAndResumesAfterComingBack() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the test can pause and resume it later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        // Waits until the server's three banners are in the adapter; until then the adapter may be
        // null.
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        // The first banner image must be showing before the slide timing is observed.
        assertTrue(imageShown((ImageView) pager.getChildAt(0)));
        assertTrue(TestSupport.waitFor(() -> pager.getCurrentItem() == 1));
        assertTrue(TestSupport.waitFor(() -> pager.getCurrentItem() == 2));
        // Taken once the pager reaches the last banner, so the gap measured below is the time the
        // slider stays on item 2 before wrapping to item 0.
        long lastShown = System.currentTimeMillis();
        assertTrue(TestSupport.waitFor(() -> pager.getCurrentItem() == 0));
        // The wrap back to the first banner must come within 7500 ms of reaching the last one, not
        // after a longer pause.
        assertTrue(System.currentTimeMillis() - lastShown < 7500);
        // Going through pause and resume and then seeing item 1 shows that the slider moves again
        // after the activity comes back.
        controller.pause().resume();
        assertTrue(TestSupport.waitFor(() -> pager.getCurrentItem() == 1));
        controller.pause();
    }

    @Test
    public void dailyLoginPointsAreCreditedOnceADay() throws Exception {
        String id = TestSupport.signIn();
        // Read from the server before Home is shown, so the credit can be checked as a difference.
        int before = points(id);
        Robolectric.setupActivity(HomeActivity.class);
        // Once the flag is set, the preference date is today and the server total has grown by
        // exactly 20.
        assertTrue(TestSupport.waitFor(() -> pref("UpdateDailyPoints")));
        assertEquals(Utils.currentDateFormat(), SharedPreferencesUtil.getPreferences(app, "previousLoginDate", ""));
        assertEquals(before + 20, points(id));

        // The same day, from a device last used yesterday: the server answers 41 and nothing changes.
        SharedPreferencesUtil.savePreferences(app, "UpdateDailyPoints", false);
        // Moving the saved date back one day makes the app treat this as a new day and ask the
        // server again.
        SharedPreferencesUtil.savePreferences(app, "previousLoginDate", Utils.dayPreviousDateFormat());
        Robolectric.setupActivity(HomeActivity.class);
        // The second Home's SaveDailyLoginPoints is the second one answered overall.
        assertTrue(TestSupport.waitFor(() -> count("SaveDailyLoginPoints") == 2));
        // After that answer the flag stays false, the saved date stays at yesterday, and the
        // server total is unchanged at before + 20.
        assertFalse(pref("UpdateDailyPoints"));
        assertEquals(Utils.dayPreviousDateFormat(), SharedPreferencesUtil.getPreferences(app, "previousLoginDate", ""));
        assertEquals(before + 20, points(id));
    }

    @Test
    public void olderBuildShowsTheUpdateDialogOnce() {
        // Changing the installed versionName so it differs from the server's version makes Home
        // treat this build as older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Robolectric.setupActivity(HomeActivity.class);
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("A new version of ralvaRix is out")));
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // The update dialog also writes isUpdateDisplay, which is what suppresses it on the next
        // Home.
        assertTrue(pref("isUpdateDisplay"));
        ShadowDialog.getLatestDialog().dismiss();

        Robolectric.setupActivity(HomeActivity.class);
        // The second Home's banner answer is used as the sign that its startup requests have gone
        // out. The version is still asked only once, and no dialog follows.
        assertTrue(TestSupport.waitFor(() -> count("getAllBanner") == 2));
        assertEquals(1, count("getVersion"));
        assertEquals("", TestSupport.dialogText());
    }

    @Test
    public void sameVersionNameShowsNoUpdateDialog() {
        // With the package's own versionName the check runs once, shows nothing and leaves
        // isUpdateDisplay unset.
        Robolectric.setupActivity(HomeActivity.class);
        assertTrue(TestSupport.waitFor(() -> count("getVersion") == 1));
        assertEquals("", TestSupport.dialogText());
        assertFalse(pref("isUpdateDisplay"));
    }

    @Test
    public void tilesOpenTheirScreensThroughTheirInterstitials() {
        // Without stored ads, the Tambola tile would not go through its interstitial.
        loadAds();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.tambolaImage).performClick();
        // The Tambola tile opens CustomInterstitialAdsActivity, which carries in
        // SharedPreferenceKey the preference it will set.
        Intent ad = TestSupport.nextStarted();
        assertEquals(CustomInterstitialAdsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("isTambolaAdsDisplay", ad.getStringExtra("SharedPreferenceKey"));
        // The title text, description text and image of the other tiles are clickable too, and
        // each of them opens its screen directly here.
        home.findViewById(R.id.quizTitleText).performClick();
        assertEquals(QuizHomeActivity.class.getName(), started());
        home.findViewById(R.id.earningDescriptionText).performClick();
        assertEquals(EarningHomeActivity.class.getName(), started());
        home.findViewById(R.id.rewardsImage).performClick();
        assertEquals(RewardsHomeActivity.class.getName(), started());
    }

    @Test
    public void offlineTilesAndEditProfileShowTheNetworkToastAndInviteSharesTheDefaultText() {
        // The network is cut before Home is built, so every tile and edit-profile tap meets the
        // no-connection check.
        offline();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        for (int id : new int[] {R.id.tambolaImage, R.id.quizImage, R.id.earningImage, R.id.rewardsImage}) {
            home.findViewById(id).performClick();
        }
        drawerRow(home, 1);
        // The count is 5: four tile taps plus drawer row 1 (edit profile), each showing the same
        // network toast. Nothing is started.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("No internet connection. Please check your network and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());
        // Invite (row 3) still shares while offline, but with this default text instead of the one
        // checked in the online drawer test.
        drawerRow(home, 3);
        assertEquals("Download RalvaRix App", TestSupport.nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerRowsReloadHomeAndOpenTheirScreens() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // the first home page's answers all come in before it is replaced
        assertTrue(TestSupport.waitFor(() -> count("getAllText") == 1 && count("getAllBanner") == 1
                && count("getVersion") == 1 && count("SaveDailyLoginPoints") == 1));
        // The fragment is kept to compare identity after row 0 reloads the home page.
        Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.container);
        drawerRow(home, 0);
        Fragment reloaded = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(reloaded instanceof HomeActivityFragment);
        // Row 0 puts a new HomeActivityFragment into the container rather than keeping the current
        // one.
        assertNotSame(first, reloaded);
        drawerRow(home, 1);
        assertEquals(UpdateProfileActivity.class.getName(), started());
        drawerRow(home, 2);
        assertEquals(ChangePasswordActivity.class.getName(), started());
        drawerRow(home, 3);
        // Row 3 sends a plain-text ACTION_SEND intent whose text is checked below.
        Intent share = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Play Tambola and Quiz with me on ralvaRix and earn rewards: http://www.rewardsapp.example/app",
                share.getStringExtra(Intent.EXTRA_TEXT));
        drawerRow(home, 4);
        assertEquals(FAQActivity.class.getName(), started());
    }

    @Test
    public void faqShowsItsAnswersAndUpGoesBack() {
        FAQActivity faq = Robolectric.setupActivity(FAQActivity.class);
        // The FAQ body is one TextView whose text starts with the first question.
        assertTrue(((TextView) faq.findViewById(R.id.textView)).getText().toString().startsWith("How does this App work?"));
        assertEquals("FAQ", faq.getSupportActionBar().getTitle().toString());
        // Pressing the action bar's home (up) item finishes the FAQ screen.
        shadowOf(faq).clickMenuItem(android.R.id.home);
        assertTrue(faq.isFinishing());
    }

    /** The count the badge draws on the notification icon, or "" when it draws none. */
    private String badge(HomeActivity home) {
        Drawable icon = ((Toolbar) home.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.notification_id).getIcon();
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        icon.setBounds(0, 0, 48, 48);
        icon.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(0).text;
    }

    @Test
    public void badgeCountsUnreadNewsOnTheBroadcastAndOpensTheNewsList() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // With no stored news the badge draws no text, and tapping the icon starts nothing.
        assertEquals("", badge(home));
        shadowOf(home).clickMenuItem(R.id.notification_id);
        assertNull(TestSupport.nextStarted());

        String news = "{\"NotifyText\":\"New quiz at 8 pm\",\"MobilePageId\":\"2\",\"NotifyImage\":\"\",\"NotifyType\":\"text\"}";
        // Two identical unread rows are stored directly, then the same broadcast the news poll
        // sends ("global_notification" with "notification_message") makes Home redraw the badge.
        new DataBaseFunctions(app).insertNotificationData(new JSONArray("[" + news + "," + news + "]"));
        app.sendBroadcast(new Intent("global_notification").putExtra("message", "notification_message"));
        shadowOf(Looper.getMainLooper()).idle();
        // The badge now reads 2, and tapping the icon opens the news list.
        assertEquals("2", badge(home));
        shadowOf(home).clickMenuItem(R.id.notification_id);
        assertEquals(NewsNotificationActivity.class.getName(), started());
    }

    @Test
    public void homeBannerAdIsTheCustomPageOrAnAdMobViewWithoutARow() {
        HomeActivity withoutAds = Robolectric.setupActivity(HomeActivity.class);
        // Before any ads are stored, the first child of adsLayout is an AdMob AdView.
        assertTrue(((LinearLayout) withoutAds.findViewById(R.id.adsLayout)).getChildAt(0) instanceof AdView);
        loadAds();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Once the splash has stored the ads, the first child is a WebView that loads the custom
        // banner image.
        WebView banner = (WebView) ((LinearLayout) home.findViewById(R.id.adsLayout)).getChildAt(0);
        assertEquals("http://www.rewardsapp.example/images/home_ad_banner.png", shadowOf(banner).getLastLoadedUrl());
    }

    private CustomInterstitialAdsActivity tambolaAd(HomeActivity home) {
        home.findViewById(R.id.tambolaImage).performClick();
        // The interstitial is built from the very intent the tile started, so it receives that
        // intent's extras, including SharedPreferenceKey.
        return Robolectric.buildActivity(CustomInterstitialAdsActivity.class, TestSupport.nextStarted()).setup().get();
    }

    @Test
    public void customInterstitialShowsItsImageAndOnceClosedIsNotShownAgain() {
        loadAds();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        CustomInterstitialAdsActivity ad = tambolaAd(home);
        assertTrue(imageShown((ImageView) ad.findViewById(R.id.imageView)));
        // Closing finishes the ad, sets isTambolaAdsDisplay and opens Tambola. With the flag set,
        // a second tile tap goes straight to Tambola.
        ad.findViewById(R.id.close_image).performClick();
        assertTrue(ad.isFinishing());
        assertTrue(pref("isTambolaAdsDisplay"));
        assertEquals(TambolaHomeActivity.class.getName(), started());
        home.findViewById(R.id.tambolaImage).performClick();
        assertEquals(TambolaHomeActivity.class.getName(), started());
    }

    @Test
    public void backOnACustomInterstitialSavesItsFlagAndOpensTheGame() {
        loadAds();
        CustomInterstitialAdsActivity ad = tambolaAd(Robolectric.setupActivity(HomeActivity.class));
        // The back key takes the same path as the close button: the ad finishes, the flag is saved
        // and Tambola is started.
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertTrue(pref("isTambolaAdsDisplay"));
        assertEquals(TambolaHomeActivity.class.getName(), started());
    }

    @Test
    public void answersArrivingAfterTheUserLeftHome() throws Exception {
        TestSupport.switchableNetwork();
        // Holding the network keeps Home's requests unanswered until after the activity has been
        // paused, stopped and destroyed.
        TestSupport.holdNetwork(true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.pause().stop().destroy();
        // This local counter hides the answered field. It counts finishes of "action=get" requests
        // that happen after the activity is gone.
        AtomicInteger answered = TestSupport.finished("action=get");
        TestSupport.holdNetwork(false);
        // the version and the texts
        assertTrue(TestSupport.waitFor(() -> answered.get() >= 2));
    }
}
