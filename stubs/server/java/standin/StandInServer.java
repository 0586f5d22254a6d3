package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain stand-in for the app's game/reward servers, not the real one. It answers the app's
 * {@code /API/<file>.php?action=X} calls on 127.0.0.1 port 80 (http) and 443 (https) from memory
 * and from the seed files, and serves solid-colour PNGs under {@code /images/}. The app reaches it
 * through a hosts file that points every server name at this machine.
 * <p>
 * Run: {@code java -cp <classes> standin.StandInServer <keyStore.p12> <keyStorePassword>}. It prints
 * "stand-in server ready" once both ports listen and exits when its standard input reaches EOF.
 */
public class StandInServer implements HttpHandler {

    /** Actions by name; an action two files share is keyed "file?action=name" instead. */
    private final Map<String, Action> actions = new HashMap<String, Action>();

    public StandInServer() {
        // Each area of the app registers its actions here.
        Users.register(actions);
        Requests.register(actions);
        Tambola.register(actions);
        HomePage.register(actions);
        Courier.register(actions);
        Earnings.register(actions);
        News.register(actions);
        Quiz.register(actions);
        Profiles.register(actions);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Store.load();
        StandInServer handler = new StandInServer();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[0], args[1].toCharArray())));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());

        http.start();
        https.start();

        // Dies with the process that started it: that process holds the other end of stdin.
        Thread stdinWatch = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = System.in;
                    while (in.read() != -1) {
                        // input is ignored
                    }
                } catch (IOException e) {
                    // a broken stdin ends the server too
                }
                System.exit(0);
            }
        });
        stdinWatch.start();

        System.out.println("stand-in server ready");
        System.out.flush();
    }

    private static SSLContext sslContext(String keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path.substring(8, path.length() - 4)));
                return;
            }
            Req r = new Req(exchange);
            String action = r.get("action");
            Action a = actions.get(r.file + "?action=" + action);
            if (a == null) {
                a = actions.get(action);
            }
            if (a == null) {
                sendJson(exchange, 404, Json.obj("StatusCode", 0));
            } else {
                Object answer = a.handle(r);
                if (answer instanceof byte[]) {
                    // an uploaded photo, served back as it came (the app uploads JPEG)
                    send(exchange, 200, "image/jpeg", (byte[]) answer);
                } else {
                    sendJson(exchange, 200, answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, Json.obj("StatusCode", 47));
        }
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8",
                Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A 300x100 PNG of one colour, picked from the name's hash, so each image name keeps its colour.
     */
    private static byte[] image(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.5f, 0.85f);
        BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
