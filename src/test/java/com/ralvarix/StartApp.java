package com.ralvarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app with Robolectric as the device against the stand-in server. It starts
 * the launcher activity, performs the actions of -Dactions (comma-separated), follows every activity started,
 * prints the visible texts after each step and writes a PNG of each into -Dshot. Actions:
 * {@code id} clicks the view (in the dialog that shows, else on the screen; a DrawerLayout opens or closes its drawer;
 * else the menu item is selected),
 * {@code id=text} types text, {@code id:n} picks row n of a list, {@code back} presses back,
 * {@code wait:n} lets n seconds pass.
 * Not a test of its own: the name does not match surefire's *Test pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<Activity> activities = new ArrayList<>();
    private int step;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        settle(2000);
        show("start");
        for (String action : System.getProperty("actions", "").split(",")) {
            action = action.trim();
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
     * Lets the app work for a while, its clock going with real time (network answers), starting each activity and
     * running each service it starts.
     */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                runService(service);
            }
            Thread.sleep(10);
        }
    }

    private static void perform(Activity activity, String action) {
        if (action.equals("back")) {
            activity.onBackPressed();
            return;
        }
        if (action.startsWith("wait:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(action.substring(5))));
            return;
        }
        Resources res = activity.getResources();
        String name = action.split("[:=]")[0];
        int id = res.getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = res.getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + name);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog.findViewById(id) : activity.findViewById(id);
        if (action.startsWith(name + "=")) {
            ((TextView) v).setText(action.substring(name.length() + 1));
        } else if (action.startsWith(name + ":")) {
            int position = Integer.parseInt(action.substring(name.length() + 1));
            AdapterView<?> list = (AdapterView<?>) v;
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row.hasOnClickListeners()) {
                row.performClick();
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else if (v instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) v;
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START, false);
            } else {
                drawer.openDrawer(GravityCompat.START, false);
            }
        } else if (v != null) {
            v.performClick();
        } else if (!shadowOf(activity).clickMenuItem(id)) {
            throw new IllegalArgumentException("nothing to click for " + action);
        }
    }

    private void show(String what) throws Exception {
        step++;
        Activity activity = current();
        System.out.println();
        System.out.println("=== [" + step + "] " + what + ": " + activity.getClass().getName() + "  title=\"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        dump(root, activity.getResources(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            dump(dialog.getWindow().getDecorView(), activity.getResources(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
        if (v.getVisibility() == View.INVISIBLE) {
            line.append(" (hidden)");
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
