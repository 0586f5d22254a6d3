/*
 * Drives the account screens through Robolectric by clicking real views, then reads what the app
 * shows: toasts, dialog text, started intents and saved preferences. setUp starts the server
 * before every test and tearDown stops the queue after it, so each test works against a server
 * that is already running. Helpers type into fields, log in through the real login screen, and
 * click drawer rows on a freshly built home screen. openFromDrawer then starts whatever intent
 * that click left behind, so tests follow the same chain of intents a user would. Waiting goes
 * through TestSupport.waitFor, and its result is asserted, so a condition that never comes true
 * fails the test instead of passing silently.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralvarix.Home.HomeActivity;
import com.ralvarix.user.ChangePasswordActivity;
import com.ralvarix.user.ForgotPasswordActivity;
import com.ralvarix.user.LoginActivity;
import com.ralvarix.user.RegistrationActivity;
import com.ralvarix.user.UpdateProfileActivity;
import com.ralvarix.utils.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens: sign-up, forgot password, change password, edit profile, logout and Up, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Application context used for every preference read and write here, so assertions on isLogin,
     * UserName and UserEmail see the same store the activities wrote to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each screen's first request finds the server up.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopQueue();
    }

    /**
     * Replaces the field's whole text; the cast throws ClassCastException if the id names a view
     * that is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Gives the field's current text as a plain String, which makes the joined comparisons below
     * possible.
     */
    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Logs the user in through the login screen, which stores the user as the app does. */
    private void loginAs(String email, String password) {
        // setupActivity takes the screen through create, start and resume, so its views exist
        // before anything is typed.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.UserEmail, email);
        type(login, R.id.UserPassword, password);
        login.findViewById(R.id.login).performClick();
        // Asserting that the login screen finishes makes a refused password fail the test right
        // here, not at some later step.
        assertTrue(TestSupport.waitFor(login::isFinishing));
        // Reads off the intent the finished login screen started, so the caller's own next
        // nextStarted call is not handed that intent.
        TestSupport.nextStarted();
    }

    /** Clicks the drawer row on a new home screen; returns the home screen. */
    private HomeActivity clickDrawerRow(int row) {
        // A fresh home screen for every click, with the drawer list looked up by its id.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView lv = (ListView) home.findViewById(R.id.main_lv_drawer);
        // The row view comes straight from the adapter with a null convertView, so the click does
        // not depend on the list having been laid out; in these tests row 1 opens the profile, row
        // 2 change password and row 5 logout.
        lv.getAdapter().getView(row, null, lv).performClick();
        return home;
    }

    /** Opens the screen that the drawer row starts. */
    private <T extends Activity> T openFromDrawer(int row, Class<T> screen) {
        clickDrawerRow(row);
        // The intent the drawer click started; the class-name check fails first if the row opens
        // some other screen.
        Intent started = TestSupport.nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Builds the screen from that exact intent, so any extras the home screen put on it reach
        // the new activity.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Fills all five sign-up fields and clicks register, but does not wait; callers check the
     * toast, the dialog or finishing themselves.
     */
    private RegistrationActivity signUpForm(String first, String last, String email, String password, String phone) {
        RegistrationActivity reg = Robolectric.setupActivity(RegistrationActivity.class);
        type(reg, R.id.UserFname, first);
        type(reg, R.id.UserLname, last);
        type(reg, R.id.UserEmail, email);
        type(reg, R.id.UserPassword, password);
        type(reg, R.id.UserContactNo, phone);
        reg.findViewById(R.id.register).performClick();
        return reg;
    }

    @Test
    public void signUpStoresUserAndOpensHomeWithCongratulation() {
        // Follows the sign-up link on the login screen and checks that it leads to the
        // registration screen.
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.signUp).performClick();
        assertEquals(RegistrationActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // nanoTime makes the address unique within the run, so the server cannot already know it
        // and answer with the existing-email refusal.
        String email = "new" + System.nanoTime() + "@test.example";
        RegistrationActivity reg = signUpForm("Meera", "Iyer", email, "secret1", "9000000001");
        assertTrue(TestSupport.waitFor(reg::isFinishing));
        Intent home = TestSupport.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // IS_NEW_USER is set on the home intent; building home from that same intent below is what
        // makes it show the greeting.
        assertTrue(home.getBooleanExtra("IS_NEW_USER", false));
        assertTrue(SharedPreferencesUtil.getPreferences(app, "isLogin", false));
        // The stored user name is first and last name joined by one space.
        assertEquals("Meera Iyer", SharedPreferencesUtil.getPreferences(app, "UserName", ""));
        assertEquals(email, SharedPreferencesUtil.getPreferences(app, "UserEmail", ""));
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // The greeting uses only the first name.
        assertTrue(TestSupport.dialogText().contains("Congratulations Meera!"));
    }

    @Test
    public void signUpChecksFieldsInOrderThenLoginLinkGoesBack() {
        // Each row holds first name, last name, email, password, phone and the toast it should
        // give. Each row has exactly one bad field, with every field before it valid, so the table
        // pins the order of the checks. For example "a@b" fails the email check like an empty
        // email does, a 5-character password gets the six-character toast, and a 9-digit phone
        // gets the 10-digit toast rather than the empty-phone one.
        String[][] cases = {
                {"", "Iyer", "a@b.example", "secret1", "9000000001", "Please Enter First Name"},
                {"Meera", "", "a@b.example", "secret1", "9000000001", "Please Enter Last Name"},
                {"Meera", "Iyer", "", "secret1", "9000000001", "Please Enter Valid Email Address"},
                {"Meera", "Iyer", "a@b", "secret1", "9000000001", "Please Enter Valid Email Address"},
                {"Meera", "Iyer", "a@b.example", "", "9000000001", "Please Enter Valid Password"},
                {"Meera", "Iyer", "a@b.example", "secr1", "9000000001", "Password should be of minimum 6 characters"},
                {"Meera", "Iyer", "a@b.example", "secret1", "", "Please Enter Correct Phone Number (10 digits)"},
                {"Meera", "Iyer", "a@b.example", "secret1", "900000001", "Mobile Number should be 10 digits"}};
        RegistrationActivity reg = null;
        for (String[] c : cases) {
            reg = signUpForm(c[0], c[1], c[2], c[3], c[4]);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // No dialog text, so a bad field is answered by the toast alone and no dialog was
            // opened.
            assertEquals("", TestSupport.dialogText());
        }
        // The login link on the last form opens the login screen and finishes the registration
        // screen.
        reg.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void signUpWithExistingEmailShowsMessage1() throws Exception {
        // newUser gives an email the server already has, so registering it a second time is
        // refused.
        RegistrationActivity reg = signUpForm("Meera", "Iyer", TestSupport.newUser(), "secret1", "9000000001");
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Email ID Already Exists")));
        // After the refusal the form stays open and no login flag is stored.
        assertFalse(reg.isFinishing());
        assertFalse(SharedPreferencesUtil.getPreferences(app, "isLogin", false));
    }

    /**
     * Types the email and clicks submit without waiting; callers decide what to wait for.
     */
    private ForgotPasswordActivity forgotPassword(String email) {
        ForgotPasswordActivity fpa = Robolectric.setupActivity(ForgotPasswordActivity.class);
        type(fpa, R.id.emailEdit, email);
        fpa.findViewById(R.id.submitButton).performClick();
        return fpa;
    }

    @Test
    public void forgotPasswordMailsKnownEmailAndCloses() throws Exception {
        // Follows the forgot-password link on the login screen.
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.forgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        ForgotPasswordActivity fpa = forgotPassword(TestSupport.newUser());
        // The screen closes only after the known address is accepted; the toast read after that is
        // the confirmation.
        assertTrue(TestSupport.waitFor(fpa::isFinishing));
        assertEquals("E-mail with Password has been sent to Your Email Address.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordRefusesInvalidAndUnknownEmail() {
        // An address without @ fails the format check at once, so the toast is there without any
        // waiting.
        ForgotPasswordActivity fpa = forgotPassword("not-an-email");
        assertEquals("Please Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        // A well-formed address that nobody registered gets the server's refusal as a dialog, and
        // the screen stays open.
        fpa = forgotPassword("nobody" + System.nanoTime() + "@test.example");
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Email Address does not Exist")));
        assertFalse(fpa.isFinishing());
    }

    /**
     * Types the old, new and confirm fields in that order, then submits without waiting.
     */
    private static void changePassword(Activity cpa, String old, String fresh, String confirm) {
        type(cpa, R.id.oldPassword, old);
        type(cpa, R.id.newPassword, fresh);
        type(cpa, R.id.confirmPassword, confirm);
        cpa.findViewById(R.id.submitButton).performClick();
    }

    @Test
    public void changePasswordChangesItAndLoginTakesTheNewOne() throws Exception {
        String email = TestSupport.newUser();
        loginAs(email, "secret1");
        // Row 2 of the drawer opens change password.
        ChangePasswordActivity cpa = openFromDrawer(2, ChangePasswordActivity.class);
        changePassword(cpa, "secret1", "better2", "better2");
        assertTrue(TestSupport.waitFor(cpa::isFinishing));
        assertEquals("Password Changed Successfully!", ShadowToast.getTextOfLatestToast());
        // isLogin is cleared so the next login goes through the form as a logged-out user. loginAs
        // asserts that the login screen finishes, so this is the check that the new password is
        // accepted.
        SharedPreferencesUtil.savePreferences(app, "isLogin", false);
        loginAs(email, "better2");
    }

    @Test
    public void changePasswordChecksFieldsThenRefusesWrongOldPassword() throws Exception {
        loginAs(TestSupport.newUser(), "secret1");
        // Opened directly rather than from the drawer, since only the form's checks matter here.
        ChangePasswordActivity cpa = Robolectric.setupActivity(ChangePasswordActivity.class);
        // Rows are new password, confirm and expected toast, all with the correct old password.
        // "bett2" is five characters, one short of six, and the last pair differs only in its
        // final digit.
        String[][] cases = {
                {"", "better2", "Please Enter New Password"},
                {"better2", "", "Please Enter Confirm Password"},
                {"bett2", "bett2", "Password should of minimum 6 characters"},
                {"better2", "better3", "Passwords Do Not Match. Please Try Again"}};
        for (String[] c : cases) {
            changePassword(cpa, "secret1", c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With every field valid but a wrong old password, the refusal comes from the server as a
        // dialog, and the screen stays open.
        changePassword(cpa, "wrong-old", "better2", "better2");
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Your Old Password is Incorrect")));
        assertFalse(cpa.isFinishing());
    }

    private static Spinner spinner(Activity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    /**
     * Picks the row with this name. Robolectric's one-argument setSelection also calls the listener
     * itself, which a device does not, so the listener would run twice; the two-argument one does not.
     */
    private static void select(Activity a, int id, String name) {
        Spinner s = spinner(a, id);
        for (int i = 0; i < s.getCount(); i++) {
            // Matches on each item's toString, which is the text the spinner row shows.
            if (s.getItemAtPosition(i).toString().equals(name)) {
                s.setSelection(i, false);
                // The condition is already true; the call is made for the waiting waitFor does
                // around it, before the caller reads spinners that depend on this one.
                TestSupport.waitFor(() -> true);
                return;
            }
        }
        // A name missing from the list fails the test and names the missing entry, instead of
        // leaving the old selection in place.
        throw new AssertionError(name + " is not in the list");
    }

    /**
     * Clicks the views in the order given, each one as a separate click.
     */
    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void editProfileSavesFormAndPhotoAndReopensWithThem() throws Exception {
        loginAs(TestSupport.newUser(), "secret1");
        UpdateProfileActivity up = openFromDrawer(1, UpdateProfileActivity.class);
        // The occupation spinner growing past its first row is the sign that the form has finished
        // loading.
        assertTrue(TestSupport.waitFor(() -> spinner(up, R.id.spinnerOccupation).getCount() > 1));
        type(up, R.id.firstNameEdit, "Asha K Rao");
        type(up, R.id.mobileNumberEdit, "9123456780");
        type(up, R.id.addressEdit, "12 Lake Road");
        type(up, R.id.pinEdit, "570001");
        click(up, R.id.dateOfBirthEdit);
        // Clicking the date field opens a date picker dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May; that is why the field later reads
        // 1990-05-12.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        select(up, R.id.spinnerCountry, "India");
        // Choosing the state loads its cities, so the city list is waited for before one is
        // picked.
        select(up, R.id.spinnerState, "Karnataka");
        assertTrue(TestSupport.waitFor(() -> spinner(up, R.id.spinnerCity).getCount() > 1));
        select(up, R.id.spinnerCity, "Mysuru");
        select(up, R.id.spinnermarital, "Married");
        select(up, R.id.spinnerOccupation, "Salaried");
        // profileImage is clicked last because it opens the photo-source dialog that the next line
        // answers.
        click(up, R.id.radio_female, R.id.internet_radio_yes, R.id.ticket_radio_yes, R.id.movieTicketCheckBox,
                R.id.flightTicketCheckBox, R.id.email_check_radio_no, R.id.profileImage);
        // Item 0 of that dialog is the camera; the test device has none, so the screen answers
        // with a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Device doesn't support camera", ShadowToast.getTextOfLatestToast());
        click(up, R.id.profileImage);
        // Item 1 opens the picker instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File picked = new File(app.getCacheDir(), "picked.png");
        // An 800 by 480 PNG written to the cache stands as the chosen picture.
        ImageIO.write(new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB), "png", picked);
        // Hands the file's Uri back as the OK result of the activity the picker choice started, as
        // a real picker would.
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The update menu item sends the whole form; the success toast marks the end of the save.
        shadowOf(up).clickMenuItem(R.id.update_id);
        assertTrue(TestSupport.waitFor(() -> "Your Profile has been Updated.".equals(ShadowToast.getTextOfLatestToast())));

        // A new screen loads the profile from the server again, so what it shows proves the save,
        // not the old screen's state.
        UpdateProfileActivity again = Robolectric.setupActivity(UpdateProfileActivity.class);
        ImageView photo = (ImageView) again.findViewById(R.id.profileImage);
        // Also waits for the photo to arrive as a BitmapDrawable 200 pixels wide, not the 800
        // written, so the stored picture came back resized.
        assertTrue(TestSupport.waitFor(() -> {
            // Picasso hands its results over in batches, 200 ms apart on the app's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return spinner(again, R.id.spinnerCity).getCount() > 1 && spinner(again, R.id.spinnerOccupation).getCount() > 1
                && photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 200;
        }));
        // Joining with | checks all five fields in one assertion and shows all of them when it
        // fails.
        assertEquals("Asha K Rao|9123456780|12 Lake Road|570001|1990-05-12", text(again, R.id.firstNameEdit) + "|"
                + text(again, R.id.mobileNumberEdit) + "|" + text(again, R.id.addressEdit) + "|"
                + text(again, R.id.pinEdit) + "|" + text(again, R.id.dateOfBirthEdit));
        StringBuilder picks = new StringBuilder();
        for (int id : new int[] {R.id.spinnerCountry, R.id.spinnerState, R.id.spinnerCity, R.id.spinnermarital,
                R.id.spinnerOccupation}) {
            // Each selected item is followed by |, hence the trailing bar in the expected text.
            picks.append(spinner(again, id).getSelectedItem()).append('|');
        }
        assertEquals("India|Karnataka|Mysuru|Married|Salaried|", picks.toString());
        for (int id : new int[] {R.id.radio_female, R.id.internet_radio_yes, R.id.ticket_radio_yes,
                R.id.movieTicketCheckBox, R.id.flightTicketCheckBox, R.id.email_check_radio_no}) {
            assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
        }
        // The train box was never clicked and stays clear, so check boxes are saved one by one
        // rather than all together.
        assertFalse(((CompoundButton) again.findViewById(R.id.trainCheckBox)).isChecked());
    }

    @Test
    public void editProfileKeepsLoadedNameAndRefusesEmptyName() throws Exception {
        loginAs(TestSupport.newUser(), "secret1");
        UpdateProfileActivity up = Robolectric.setupActivity(UpdateProfileActivity.class);
        assertTrue(TestSupport.waitFor(() -> spinner(up, R.id.spinnerOccupation).getCount() > 1));
        // Loading the profile writes the server's name and phone into preferences.
        assertEquals("Asha Rao", SharedPreferencesUtil.getPreferences(app, "UserName", ""));
        assertEquals("9876543210", SharedPreferencesUtil.getPreferences(app, "UserContactNo", ""));
        // Clearing the name field makes the update stop with a toast.
        type(up, R.id.firstNameEdit, "");
        shadowOf(up).clickMenuItem(R.id.update_id);
        assertEquals("Please Enter First & Last Name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileRefusesPlaceholdersAndSaysWhenTheServerRefusesTheUpdate() throws Exception {
        loginAs(TestSupport.newUser(), "secret1");
        UpdateProfileActivity up = Robolectric.setupActivity(UpdateProfileActivity.class);
        assertTrue(TestSupport.waitFor(() -> spinner(up, R.id.spinnerOccupation).getCount() > 1));
        type(up, R.id.addressEdit, "12 Lake Road");
        type(up, R.id.pinEdit, "570001");
        type(up, R.id.dateOfBirthEdit, "1990-05-12");
        select(up, R.id.spinnerState, "Karnataka");
        assertTrue(TestSupport.waitFor(() -> spinner(up, R.id.spinnerCity).getCount() > 1));
        select(up, R.id.spinnerCity, "Mysuru");
        // Country and marital status are both still on their placeholder rows; the country toast
        // comes first, which fixes the order of these two checks.
        shadowOf(up).clickMenuItem(R.id.update_id);
        assertEquals("Please Select Country", ShadowToast.getTextOfLatestToast());
        select(up, R.id.spinnerCountry, "India");
        shadowOf(up).clickMenuItem(R.id.update_id);
        assertEquals("Please Select Marital Status", ShadowToast.getTextOfLatestToast());
        select(up, R.id.spinnermarital, "Married");
        // the account is gone from the server meanwhile
        SharedPreferencesUtil.savePreferences(app, "UserId", "0");
        shadowOf(up).clickMenuItem(R.id.update_id);
        assertTrue(TestSupport.waitFor(() -> "Your Profile could not be Updated.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void editProfileOpensAProfileWithoutCountry() throws Exception {
        // The profile is saved straight through the API with an empty CountryId, so the screen has
        // to open a profile that has no country.
        String userId = TestSupport.signIn();
        TestSupport.post("https://www.rewards-portal.example/API/user.api.php?action=UserProfileUpdate", "UserId", userId,
                "UserName", "Asha Rao", "PhoneNo", "9876543210", "CountryId", "");
        UpdateProfileActivity up = Robolectric.setupActivity(UpdateProfileActivity.class);
        assertTrue(TestSupport.waitFor(() -> spinner(up, R.id.spinnerOccupation).getCount() > 1));
        // The name still loads and the country spinner stays on its placeholder row.
        assertEquals("Asha Rao|Select Country", text(up, R.id.firstNameEdit) + "|"
                + spinner(up, R.id.spinnerCountry).getSelectedItem());
    }

    @Test
    public void backLeavesTheLoadingDialogShowing() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.UserEmail, "demo@rewardsapp.example");
        type(login, R.id.UserPassword, "demo123");
        login.findViewById(R.id.login).performClick();
        // The loading dialog that the login click opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Back is sent while the request runs; the dialog stays up.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loading.isShowing());
        assertTrue(TestSupport.waitFor(login::isFinishing));
        // It closes once the login finishes.
        assertFalse(loading.isShowing());
    }

    @Test
    public void logoutAsksThenNoKeepsHomeAndYesOpensTheLoginForm() {
        // These preferences are written directly so the home screen treats the user as logged in,
        // with no login screen in between.
        SharedPreferencesUtil.savePreferences(app, "isLogin", true);
        SharedPreferencesUtil.savePreferences(app, "UserId", "1");
        // Row 5 asks to log out.
        HomeActivity home = clickDrawerRow(5);
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Do you want to Logout")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No keeps the home screen open and the login flag set.
        assertFalse(home.isFinishing());
        assertTrue(SharedPreferencesUtil.getPreferences(app, "isLogin", false));
        ((ListView) home.findViewById(R.id.main_lv_drawer)).getAdapter().getView(5, null, null).performClick();
        // A second click on the same home screen asks again.
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("Do you want to Logout")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes finishes home, clears isLogin and starts the login screen.
        assertTrue(TestSupport.waitFor(home::isFinishing));
        assertFalse(SharedPreferencesUtil.getPreferences(app, "isLogin", true));
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // With isLogin false, a new login screen stays open and shows its form.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.UserEmail));
    }

    @Test
    public void upArrowGoesBackOnAccountScreens() {
        SharedPreferencesUtil.savePreferences(app, "UserId", "1");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ChangePasswordActivity.class,
                ForgotPasswordActivity.class, UpdateProfileActivity.class)) {
            Activity a = Robolectric.setupActivity(screen);
            // clickMenuItem returns true when the activity handled the item; android.R.id.home is
            // the Up arrow.
            assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
            // The screen's simple name is the assertion message, so a failure says which screen
            // did not close.
            assertTrue(screen.getSimpleName(), a.isFinishing());
        }
    }
}
