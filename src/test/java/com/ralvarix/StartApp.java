package com.ralvarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app with Robolectric as the device against the stand-in server. It starts
 * the launcher activity, performs the actions of -Dactions (comma-separated, a comma in typed text written \,),
 * follows every activity started, prints the visible texts after each step and writes a PNG of each into -Dshot.
 * Actions act on the view with that id that shows (in the dialog that shows, else on the screen, scrolled to as a
 * user would); one that doesn't show can't be tapped and stops the run. Actions:
 * {@code id} clicks the view (a name that is no id: the view showing that text; a DrawerLayout opens or closes its
 * drawer; else the menu item is selected),
 * {@code id=text} types text, {@code id:n} picks row n of a list or spinner, or shows page n of a ViewPager,
 * {@code swipe:id:n} swipes row n of the list to the right, {@code back} presses back (closing the dialog that
 * shows first), {@code wait:n} lets n seconds pass on the app's clock and the stand-in's.
 * Not a test of its own: the name does not match surefire's *Test pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the app's classes instrumented: its System.currentTimeMillis() reads the device's clock, which the driver moves
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.ralvarix")
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) {
            // the driver's own refusals (AssertionError) are said in a line, the app's faults with their trace
            System.err.println(f.getException() instanceof AssertionError ? "stopped: " + f.getMessage() : f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Moves the stand-in's Tambola clock; with Millis 0 it stands still, to move with the app's from then on. */
    private static final String TIME = "http://www.games-portal.example/API/standin.php?action=passTambolaTime";

    private final List<Activity> activities = new ArrayList<>();
    private int step;
    /** The toast shown last, printed once. */
    private Toast toast;
    /** The app's time the stand-in's clock was last moved to. */
    private long synced;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The stand-in's clock stands still from here, the device's starts at the same time (the midst of the
        // request, the connection warmed up first), and both move with the actions.
        TestSupport.post("http://www.games-portal.example/API/request.php?action=getCurrentDate");
        long before = Instant.now().toEpochMilli();
        TestSupport.post(TIME, "Millis", "0");
        SystemClock.setCurrentTimeMillis((before + Instant.now().toEpochMilli()) / 2);
        synced = SystemClock.uptimeMillis();
        ShadowAlarmManager.setAutoSchedule(true);
        // as on a device, no warnings about resources the app leaves open
        CloseGuard.setEnabled(false);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        settle(2000);
        show("start");
        for (String action : System.getProperty("actions", "").split("(?<!\\\\),")) {
            action = action.trim().replace("\\,", ",");
            if (!action.isEmpty()) {
                perform(current(), action);
                settle(1500);
                show(action);
            }
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("   -> starts " + cls.getName());
        activities.add(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /**
     * Runs a started IntentService's work, as the device would.
     */
    private static void runService(Intent intent) throws Exception {
        System.out.println("   -> runs " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
        Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
    }

    private Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing() || activities.get(i).isDestroyed()) {
                activities.remove(i);
            } else {
                break;
            }
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * Lets the app work for a while, its clock going with real time (network answers) in tenths of a second.
     */
    private void settle(long millis) throws Exception {
        for (long done = 0; done < millis; done += 100) {
            advance(100);
            for (int i = 0; i < 10; i++) {
                follow();
                Thread.sleep(10);
            }
        }
    }

    /**
     * Lets n seconds pass a second at a time, each once the app's requests of the last have been answered.
     */
    private void pass(long seconds) throws Exception {
        for (long s = 0; s < seconds; s++) {
            advance(1000);
            for (int i = 0; i < 2000 && inFlight() > 0; i++) {
                follow();
                Thread.sleep(5);
            }
            follow();
        }
    }

    /**
     * Moves the app's clock (what falls due runs, alarms fire), the stand-in's first to the same time: by as much,
     * and by what else the app's clock moved since.
     */
    private void advance(long millis) throws Exception {
        long to = SystemClock.uptimeMillis() + millis;
        TestSupport.post(TIME, "Millis", String.valueOf(to - synced));
        synced = to;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs what is due now, starting each activity and running each service the app started.
     */
    private void follow() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                start(next);
            }
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            runService(service);
        }
    }

    /** The app's Volley requests not yet answered (counted by a filter that cancels none). */
    private static int inFlight() {
        int[] count = {0};
        AppController.getInstance().getRequestQueue().cancelAll(request -> ++count[0] < 0);
        return count[0];
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void perform(Activity activity, String action) throws Exception {
        Dialog dialog = shownDialog();
        if (action.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
            return;
        }
        if (action.startsWith("wait:")) {
            pass(Long.parseLong(action.substring(5)));
            return;
        }
        boolean swipe = action.startsWith("swipe:");
        if (swipe) {
            action = action.substring(6);
        }
        String name = action.split("[:=]")[0];
        Resources res = activity.getResources();
        int id = res.getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = res.getIdentifier(name, "id", "android");
        }
        List<View> found = new ArrayList<>();
        if (dialog != null) {
            find(dialog.getWindow().getDecorView(), id, name, found);
        }
        if (found.isEmpty()) {
            find(activity.getWindow().getDecorView(), id, name, found);
        }
        View v = null;
        for (View candidate : found) {
            if (v == null && shows(candidate)) {
                v = candidate;
            }
        }
        if (v == null && !found.isEmpty()) {
            throw new AssertionError(name + " does not show (gone, invisible, hidden or off-screen): it can't be tapped");
        }
        if (v == null) {
            // no such view here: the menu item, for a click
            if (!action.equals(name) || id == 0 || !shadowOf(activity).clickMenuItem(id)) {
                throw new AssertionError("nothing named " + name + " here for " + action);
            }
        } else if (action.startsWith(name + "=")) {
            ((TextView) v).setText(action.substring(name.length() + 1));
        } else if (swipe) {
            swipe((AbsListView) v, row((AdapterView<?>) v, Integer.parseInt(action.substring(name.length() + 1))));
        } else if (action.startsWith(name + ":")) {
            int position = Integer.parseInt(action.substring(name.length() + 1));
            if (v instanceof ViewPager) {
                ((ViewPager) v).setCurrentItem(position, false);
            } else if (v instanceof AbsSpinner) {
                ((AbsSpinner) v).setSelection(position);
            } else {
                AdapterView<?> list = (AdapterView<?>) v;
                View row = row(list, position);
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
        } else if (v instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) v;
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START, false);
            } else {
                drawer.openDrawer(GravityCompat.START, false);
            }
        } else {
            v.performClick();
        }
    }

    /** Collects the views under v with the id, or (for a name that is no id) showing the name as their text. */
    private static void find(View v, int id, String name, List<View> found) {
        if (id != 0 ? v.getId() == id : v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), id, name, found);
        }
    }

    /** Whether the view shows: it and its parents are visible, and once scrolled to, it is in the window. */
    private static boolean shows(View v) {
        if (!v.isShown()) {
            return false;
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return v.getGlobalVisibleRect(new Rect());
    }

    /** Row n of the list, scrolled to when it is not on the screen. */
    private static View row(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("the list has no row " + position);
        }
        return row;
    }

    /** A finger's swipe across the row from its left edge to its right, given to the list's own touch handling. */
    private static void swipe(AbsListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {10, list.getWidth() / 4f, list.getWidth() / 2f, list.getWidth() - 10};
        for (int i = 0; i < xs.length; i++) {
            int type = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, type, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void show(String what) throws Exception {
        step++;
        Activity activity = current();
        System.out.println();
        System.out.println("=== [" + step + "] " + what + ": " + activity.getClass().getName() + "  title=\"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        dump(root, activity.getResources(), "");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("   dialog:");
            dump(dialog.getWindow().getDecorView(), activity.getResources(), "  ");
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            // the dialog over the dimmed screen, centred as its window is
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File dir = new File(System.getProperty("shot", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, Resources res, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // generated id
            }
        }
        boolean offScreen = v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && !v.getGlobalVisibleRect(new Rect());
        if (v.getVisibility() == View.INVISIBLE) {
            line.append(" (hidden)");
        } else if (offScreen) {
            line.append(" (off-screen)");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            if (a != null) {
                line.append(" rows=").append(a.getCount());
            }
        }
        boolean interesting = v.getId() != View.NO_ID || v instanceof TextView || v instanceof AdapterView;
        String childIndent = indent;
        if (interesting) {
            System.out.println("   " + line);
            childIndent = indent + "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), res, childIndent);
            }
        }
    }
}
