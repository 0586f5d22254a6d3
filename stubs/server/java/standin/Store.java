/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state, in memory only, and the seed files it starts from. The seed folder is the
 * system property "standin.seed", by default stubs/server/seed under the working directory.
 * Read or change users only inside synchronized (Store.class), as the methods here do.
 */
public final class Store {

    /** One account. */
    public static class User {
        public final int id;
        public String firstName;
        public String lastName;
        public String email;
        public String password;
        public String contactNo;
        public int points;
        /** Profile fields by name (address, city, date of birth, ...), set by the profile screen. */
        public final Map<String, String> profile = new LinkedHashMap<String, String>();
        /** Every change of points, oldest first (see addPoints). */
        public final List<PointsEntry> history = new ArrayList<PointsEntry>();

        User(int id) {
            this.id = id;
        }
    }

    /** One change of a user's points: when, what for, and how many (negative when taken). */
    public static class PointsEntry {
        public final LocalDateTime time;
        public final String details;
        public final int points;

        public PointsEntry(LocalDateTime time, String details, int points) {
            this.time = time;
            this.details = details;
            this.points = points;
        }
    }

    private static final List<User> users = new ArrayList<User>();

    private Store() {
    }

    /**
     * Reads the seed users (users.tsv: UserFname, UserLname, UserEmail, UserPassword,
     * UserContactNo, Points).
     */
    static synchronized void load() {
        for (Map<String, String> row : table("users.tsv")) {
            User u = addUser(row.get("UserFname"), row.get("UserLname"), row.get("UserEmail"),
                    row.get("UserPassword"), row.get("UserContactNo"));
            u.points = Integer.parseInt(row.get("Points"));
        }
    }

    /**
     * A seed file: tab-separated, the first line names the columns, lines starting with # are
     * comments. Each row is a map in column order, so it can be sent as a JSON object as it is.
     */
    public static List<Map<String, String>> table(String fileName) {
        Path file = Paths.get(System.getProperty("standin.seed", "stubs/server/seed"), fileName);
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String[] columns = null;
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            if (columns == null) {
                columns = fields;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < fields.length ? fields[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Adds an account with the next id (1 up), or returns null when the email is taken.
     */
    public static synchronized User addUser(String firstName, String lastName, String email,
            String password, String contactNo) {
        if (findByEmail(email) != null) {
            return null;
        }
        User u = new User(users.size() + 1);
        u.firstName = firstName;
        u.lastName = lastName;
        u.email = email;
        u.password = password;
        u.contactNo = contactNo;
        users.add(u);
        return u;
    }

    /**
     * Adds points to the user's balance (negative points take them) and records the change in the
     * user's history, which the earnings screen lists; details is the line it shows.
     */
    public static synchronized void addPoints(User u, int points, String details) {
        u.points += points;
        u.history.add(new PointsEntry(LocalDateTime.now(), details, points));
    }

    /** The account with this email (case ignored), or null. */
    public static synchronized User findByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The account with this id as the app sends it (a UserId parameter), or null. */
    public static synchronized User user(String userId) {
        try {
            int id = Integer.parseInt(userId.trim());
            return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
