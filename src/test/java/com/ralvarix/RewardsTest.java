/*
 * Robolectric tests of the rewards screen, which holds six pager tabs, each a fragment with a
 * paged list. open() builds the activity without extras. tab() switches the pager, finds that
 * tab's fragment by its class in TABS and waits until its list has rows. Further tests cover
 * per-tab contents, loading the second page, retrying a failed page, the detail dialogs (including
 * zooming the cheque image) and answers that arrive after the activity has been destroyed.
 */
package com.ralvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvarix.component.TouchImageView;
import com.ralvarix.reward.ChequeOutFragment;
import com.ralvarix.reward.CricketContestFragment;
import com.ralvarix.reward.DailyQuizWinnersFragment;
import com.ralvarix.reward.DailyTambolaWinnersFragment;
import com.ralvarix.reward.GiftRedeemFragment;
import com.ralvarix.reward.MobileRechargeFragment;
import com.ralvarix.reward.Reward;
import com.ralvarix.reward.RewardsHomeActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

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

/**
 * Proof of rewards: the six tabs of RewardsHomeActivity, each a paged courier.api.php list from the stand-in's
 * seed files (reward_*.tsv), and their detail dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * The order must match the pager adapter's tab order, because tab() uses one index both for
     * setCurrentItem and to pick the fragment class.
     */
    private static final Class<?>[] TABS = {DailyTambolaWinnersFragment.class, DailyQuizWinnersFragment.class,
            ChequeOutFragment.class, MobileRechargeFragment.class, GiftRedeemFragment.class, CricketContestFragment.class};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopQueue();
    }

    /** Opens the screen as the home tile and the notifications do: no extras. */
    private static RewardsHomeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardsHomeActivity.class);
        return Robolectric.buildActivity(RewardsHomeActivity.class, intent).setup().get();
    }

    /** Swipes to the tab and returns its list once its first page has arrived. */
    private static ListView tab(RewardsHomeActivity rewards, int position) {
        ((ViewPager) rewards.findViewById(R.id.pager)).setCurrentItem(position, false);
        // Running the main looper lets the pager attach the fragment for the new position and
        // create its view before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // The fragment manager also holds the neighbouring pages, so the fragment is chosen by
        // class rather than by position.
        for (Fragment f : rewards.getSupportFragmentManager().getFragments()) {
            if (TABS[position].isInstance(f)) {
                list = (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        // The list is copied into a local that is never reassigned so the lambda below can capture
        // it.
        ListView found = list;
        // Laid-out children are required as well as an adapter, because the dialog tests call
        // getChildAt on the returned list.
        assertTrue(TestSupport.waitFor(() -> found.getAdapter() != null && found.getChildCount() > 0));
        return list;
    }

    private static Reward row(ListView list, int position) {
        // Every tab's adapter holds Reward items, so one cast serves all six lists.
        return (Reward) list.getAdapter().getItem(position);
    }

    @Test
    public void sixTitledTabsInTheAdaptersOrderAndUpGoesBack() {
        RewardsHomeActivity rewards = open();
        assertEquals("Rewards", rewards.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) rewards.findViewById(R.id.pager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        assertEquals("Tambola Winners|Quiz Winners|Cheques|Mobile Recharges|Gifts|Cricket Contests|", titles.toString());
        // The tab strip is the pager's first child. At tab 0 its text ends with the first two
        // titles, the current tab and its right-hand neighbour.
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        assertTrue(TestSupport.texts(strip).endsWith("Tambola Winners\nQuiz Winners\n"));
        rewards.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(rewards.isFinishing());
    }

    @Test
    public void eachTabListsItsOwnServerList() {
        RewardsHomeActivity rewards = open();
        // Each entry reads "name Rs.amount count" for row 0 of that tab. The tambola count of 10
        // is one full first page; the next test pages it up to 12.
        String[] expected = {"Ravi Kumar Rs.50 10", "Priya Nair Rs.100 4", "Vikram Singh Rs.450 3", "Sneha Patil Rs.50 4",
                "Arjun Mehta Rs.700 3", "Ravi Kumar Rs.1000 2"};
        for (int i = 0; i < TABS.length; i++) {
            ListView list = tab(rewards, i);
            assertEquals(expected[i], row(list, 0).getNameOnCheque() + " Rs." + row(list, 0).getTotalAmount() + " "
                    + list.getAdapter().getCount());
        }
    }

    @Test
    public void tambolaWinnersLoadTheirSecondPageAtTheEndOfTheList() {
        ListView list = tab(open(), 0);
        // Row 9 is the last of the 10 first-page rows, so selecting it requests page two, which
        // brings the count to 12.
        list.setSelection(9);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 12));
        assertEquals("Pooja Shah", row(list, 11).getNameOnCheque());
        assertEquals("Corners", row(list, 11).getClaimType());
    }

    @Test
    public void chequeRowOpensItsDetailDialogWhoseImageZooms() {
        ListView list = tab(open(), 2);
        // The button inside row 0, not the row itself, opens the detail dialog.
        list.getChildAt(0).findViewById(R.id.showChequeImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.dialogText().contains("Vikram Singh\nMale - 42  (Jaipur)\n"));
        assertTrue(TestSupport.dialogText().contains("310450\n"));
        assertTrue(TestSupport.dialogText().contains("Rs. 450\n"));
        assertTrue(TestSupport.dialogText().contains("DK006300\n"));
        TouchImageView image = (TouchImageView) dialog.findViewById(R.id.imageView);
        // Picasso's dispatcher hands its results over after 200 ms of the app's clock.
        assertTrue(TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 200 ms of the app's clock, so Picasso's
            // delayed hand-off can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        }));

        float before = scale(image);
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point 100 ms apart, each lasting 50 ms, form a double tap. That
        // must multiply the image's x scale by 2.5, checked to within 0.01.
        for (long at : new long[] {t, t + 100}) {
            image.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(2.5f * before, scale(image), 0.01f);

        dialog.findViewById(R.id.closeImage).performClick();
        assertFalse(dialog.isShowing());
    }

    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // getValues fills the 3x3 matrix in row order, and MSCALE_X picks the horizontal scale
        // factor.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void quizWinnerDialogShowsCourierAndDocketForGiftsOnly() {
        ListView list = tab(open(), 1);
        list.getChildAt(0).findViewById(R.id.showChequeImage).performClick();
        Dialog recharge = ShadowDialog.getLatestDialog();
        // Row 0 is a mobile recharge, whose dialog hides both the courier block and the image. Row
        // 1 is a gift, where both show along with the docket and courier name.
        assertEquals(View.GONE, recharge.findViewById(R.id.courierLayout).getVisibility());
        assertEquals(View.GONE, recharge.findViewById(R.id.imageView).getVisibility());
        assertTrue(TestSupport.dialogText().contains("Mobile Recharge\n"));
        recharge.dismiss();

        list.getChildAt(1).findViewById(R.id.showChequeImage).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, gift.findViewById(R.id.courierLayout).getVisibility());
        assertEquals(View.VISIBLE, gift.findViewById(R.id.imageView).getVisibility());
        assertTrue(TestSupport.dialogText().contains("Gift Voucher\n"));
        assertTrue(TestSupport.dialogText().contains("DK005201\n"));
        assertTrue(TestSupport.dialogText().contains("Blue Courier\n"));
    }

    @Test
    public void aFailedSecondPageIsAskedForAgainAtTheNextScroll() throws Exception {
        TestSupport.switchableNetwork();
        ListView list = tab(open(), 0);
        // Only the tambola list request fails, and only after its first page arrived, so the first
        // scroll to row 9 gets the slow-connection dialog.
        TestSupport.failRequests("getTambolaWinnerList");
        list.setSelection(9);
        assertTrue(TestSupport.waitFor(() -> TestSupport.dialogText().contains("connection is slow")));
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.failRequests(null);
        // Scrolling to row 9 again must send the second page's request once more and bring the
        // count to 12.
        list.setSelection(9);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 12));
    }

    @Test
    public void listsAnsweredAfterTheUserLeft() throws Exception {
        TestSupport.switchableNetwork();
        // The network is held before setup, so every list request is still pending when the
        // activity is destroyed.
        TestSupport.holdNetwork(true);
        ActivityController<RewardsHomeActivity> rewards = Robolectric.buildActivity(RewardsHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardsHomeActivity.class)).setup();
        // each tab has asked for its list
        for (int i = 2; i < TABS.length; i++) {
            ((ViewPager) rewards.get().findViewById(R.id.pager)).setCurrentItem(i, false);
            // Tabs 0 and 1 exist from setup, since ViewPager keeps one page on each side by
            // default. Stepping from tab 2 to tab 5 creates the rest, so all six have asked for
            // their lists.
            shadowOf(Looper.getMainLooper()).idle();
        }
        rewards.pause().stop().destroy();
        // The counter for courier.api.php is taken before the network is released, so no answer is
        // missed. It must reach six, one for each tab.
        AtomicInteger answered = TestSupport.finished("courier.api.php");
        TestSupport.holdNetwork(false);
        assertTrue(TestSupport.waitFor(() -> answered.get() == TABS.length));
    }
}
