package com.ralvarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ralvarix.utils.SharedPreferencesUtil;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests and the start command share: the stand-in server (stubs/server) in a JVM of its own, and waiting
 * for the app's network answers, which Volley posts to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in server unless it already listens (it is started once for the whole run and ends with it:
     * it stops when its standard input closes).
     */
    public static synchronized void startServer() throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("server.classes"), "standin.StandInServer",
                System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"));
        File log = new File("target", "stand-in.log");
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        Process server = pb.start();
        // real time: under the start command System.currentTimeMillis() reads the device's clock, which stands still here
        Instant deadline = Instant.now().plusSeconds(30);
        while (!listening()) {
            if (!server.isAlive() || Instant.now().isAfter(deadline)) {
                throw new IllegalStateException("the stand-in server did not start, see " + log.getAbsolutePath());
            }
            Thread.sleep(50);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static final Object NETWORK = new Object();
    private static boolean held;
    private static String failing;

    /**
     * Gives the app a request queue whose requests the test holds back ({@link #holdNetwork}) or fails as with no
     * connection ({@link #failRequests}); until then they go through to the stand-in server.
     */
    public static void switchableNetwork() throws ReflectiveOperationException {
        holdNetwork(false);
        failRequests(null);
        HurlStack stack = new HurlStack() {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
                    throws IOException, AuthFailureError {
                synchronized (NETWORK) {
                    while (held) {
                        try {
                            NETWORK.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    if (failing != null && request.getUrl().contains(failing)) {
                        throw new IOException("no connection");
                    }
                }
                return super.performRequest(request, headers);
            }
        };
        Field queue = AppController.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        // a queue made before (a test's setUp may have asked for it) stops, as stopQueue stops only the new one
        if (queue.get(AppController.getInstance()) != null) {
            ((RequestQueue) queue.get(AppController.getInstance())).stop();
        }
        queue.set(AppController.getInstance(), Volley.newRequestQueue(RuntimeEnvironment.getApplication(), stack));
    }

    /** Counts the app's requests, whose URL holds the text, that are answered or fail from now on. */
    public static AtomicInteger finished(String urlPart) {
        AtomicInteger n = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains(urlPart)) {
                n.incrementAndGet();
            }
        });
        return n;
    }

    /** Holds the app's requests back until called with false. */
    public static void holdNetwork(boolean hold) {
        synchronized (NETWORK) {
            held = hold;
            NETWORK.notifyAll();
        }
    }

    /** Fails the app's requests whose URL holds the text (all with "", none with null). */
    public static void failRequests(String urlPart) {
        synchronized (NETWORK) {
            failing = urlPart;
        }
    }

    /**
     * Runs the main looper until the condition holds or ten seconds pass; returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Stops the app's Volley queue, whose threads outlive the test's application otherwise.
     */
    public static void stopQueue() {
        AppController.getInstance().getRequestQueue().stop();
    }

    /**
     * The texts of the dialog shown last, or "" when none shows.
     */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /**
     * The texts of the visible text views under the view, one a line.
     */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Posts form parameters (name, value, ...) to the stand-in server as the app does; returns the answer's body.
     */
    public static String post(String url, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Signs a new user up on the stand-in server, with the password "secret1"; returns the user's email.
     */
    public static String newUser() throws IOException {
        String email = "user" + System.nanoTime() + "@test.example";
        post("https://www.rewards-backend.example/API/user.api.php?action=UserSignUp", "UserFname", "Asha", "UserLname", "Rao",
                "UserEmail", email, "UserPassword", "secret1", "UserContactNo", "9876543210");
        return email;
    }

    /**
     * Signs a new user up and logs in on the stand-in server; returns the user's id.
     */
    public static String newUserId() throws IOException, JSONException {
        String answer = post("https://www.rewards-backend.example/API/user.api.php?action=UserLogin", "UserEmail", newUser(),
                "UserPassword", "secret1");
        return new JSONObject(answer).getJSONObject("data").getString("UserId");
    }

    /**
     * A new user (newUserId) whose UserId is stored as the app's user; returns the id.
     */
    public static String signIn() throws IOException, JSONException {
        String userId = newUserId();
        SharedPreferencesUtil.savePreferences(RuntimeEnvironment.getApplication(), "UserId", userId);
        return userId;
    }

    /**
     * The activity the app started last, or null.
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
