/*
 * Drives the app's opening screens through Robolectric against a test server that setUp starts and
 * tearDown's queue stop follows. The splash tests check that every ad display flag is reset, that
 * ads land in the local database and that login opens, either once the splash finishes or after a
 * fixed delay when offline. The login tests type into the two fields through the login helper and
 * click the button, then check toasts, dialogs, stored preferences and the next started activity.
 * The last test checks the home screen's toolbar, drawer and first fragment.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvarix.Home.HomeActivity;
import com.ralvarix.Home.HomeActivityFragment;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.user.LoginActivity;
import com.ralvarix.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Splash, Login and Home, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Context shared by the preference and database helpers; tests read and write preferences
     * through it to set up and check the activities' stored state.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so any request an activity makes here has a server to answer it.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Stops the request queue after each test so work left from one test does not finish
        // during the next.
        TestSupport.stopQueue();
    }

    @Test
    public void splashResetsAdFlagsStoresAdsAndOpensLogin() {
        // All fifteen flags are stored as true first, so the check after the splash can only pass
        // if the splash itself wrote false for each one.
        String[] flags = {"isHomeAdsDisplay", "isTambolaAdsDisplay", "isTambolaJoinNowAdsDisplay",
            "isTambolaLastGameWinnersAdsDisplay", "isTambolaClosedGameAdsDisplay", "isTambolaClosedGameWinnersAdsDisplay",
            "isTambolaTop5AdsDisplay", "isQuizHomeAdsDisplay", "isQuizJoinNowAdsDisplay", "isQuizLastGameWinnersAdsDisplay",
            "isQuizClosedGameAdsDisplay", "isQuizClosedGameWinnersAdsDisplay", "isQuizTop5AdsDisplay", "isEarningAdsDisplay",
            "isDetailAdsDisplay"};
        for (String flag : flags) {
            SharedPreferencesUtil.savePreferences(app, flag, true);
        }
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        for (String flag : flags) {
            // The default passed is true, so a false result proves a false value was stored; the
            // flag name is the failure message.
            assertFalse(flag, SharedPreferencesUtil.getPreferences(app, flag, true));
        }
        // The splash finishes only after its work, so the database and started-activity checks
        // below come after it.
        assertTrue(TestSupport.waitFor(splash::isFinishing));
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // Reading the tambola home page's interstitial ad back from the local database shows the
        // splash stored what the server sent.
        assertEquals("custom", new DataBaseFunctions(app).getAdFromPageAlias("tambola_homepage", "interstitial").getBannerType());
    }

    @Test
    public void splashOfflineOpensLoginAfterThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline to the splash.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // After 2900 ms of main looper time nothing has started yet, so the splash has not moved
        // on early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(TestSupport.nextStarted());
        // Another 100 ms makes 3000 ms in total, when login starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Sets up LoginActivity, types the email and password into its two fields and clicks login;
     * returns the activity so tests can check whether it finished.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.UserEmail)).setText(email);
        ((EditText) login.findViewById(R.id.UserPassword)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginRefusesMalformedEmailBeforeAnyRequest() {
        // The email is not in email form, so validation refuses it with a toast before any
        // request.
        LoginActivity login = login("not-an-email", "secret1");
        assertEquals("Please Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        // A condition that never holds just lets time pass so that any request would have had its
        // chance; its result is ignored.
        TestSupport.waitFor(() -> false);
        // An empty dialog text shows no server answer produced a dialog.
        assertEquals("", TestSupport.dialogText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithWrongPasswordShowsMessage4() throws Exception {
        String email = TestSupport.newUser();
        // The account from newUser signs in with secret1 in the test below, so this password must
        // be refused.
        login(email, "wrong-password");
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Invalid Email ID or Password")));
        assertFalse(SharedPreferencesUtil.getPreferences(app, "isLogin", false));
    }

    @Test
    public void loginStoresUserAndOpensHome() throws Exception {
        String email = TestSupport.newUser();
        // A previous account's tambola id and drawn numbers are stored first, so the test can see
        // that a fresh login clears them.
        SharedPreferencesUtil.savePreferences(app, "tambolaId", "7");
        new DataBaseFunctions(app).insertRandomNumbers("4,8");
        LoginActivity login = login(email, "secret1");
        assertTrue(TestSupport.waitFor(login::isFinishing));
        // the previous account's preferences and tables are gone
        assertEquals("", SharedPreferencesUtil.getPreferences(app, "tambolaId", ""));
        assertEquals(0, new DataBaseFunctions(app).countRandomNumbersSize());
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(SharedPreferencesUtil.getPreferences(app, "isLogin", false));
        assertEquals(email, SharedPreferencesUtil.getPreferences(app, "UserEmail", ""));
        assertEquals("Asha Rao", SharedPreferencesUtil.getPreferences(app, "UserName", ""));
        assertEquals("app", SharedPreferencesUtil.getPreferences(app, "UserLoginType", ""));
        // The user id comes from the server, so only that something was stored is checked.
        assertFalse(SharedPreferencesUtil.getPreferences(app, "UserId", "").isEmpty());
    }

    @Test
    public void storedLoginGoesStraightToHome() {
        // With isLogin already true, LoginActivity finishes during setup and opens home without
        // any typing.
        SharedPreferencesUtil.savePreferences(app, "isLogin", true);
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeShowsToolbarDrawerAndHomePage() {
        SharedPreferencesUtil.savePreferences(app, "UserId", "1");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals("ralvaRix", ((Toolbar) home.findViewById(R.id.main_toolbar)).getTitle().toString());
        assertNotNull(home.getSupportActionBar());
        // The drawer list holds six entries.
        assertEquals(6, ((ListView) home.findViewById(R.id.main_lv_drawer)).getAdapter().getCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeActivityFragment);
    }
}
