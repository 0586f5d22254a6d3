/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * tambola.api.php and request.php?action=getCurrentDate: the Tambola (housie) games.
 * <p>
 * Games follow a fixed schedule from the server's start: each sells tickets for 5 minutes, then
 * draws its 90 numbers (in an order shuffled per game) one every 20 s, the first at once, so the
 * draw lasts 30 minutes as the app's play screen counts it back from the end; the next game's sale
 * opens at that end. The seed games (tambola_games.tsv, tambola_tickets.tsv, with the players of
 * tambola_players.tsv) ended before the server started. Dates are "yyyy-MM-dd HH:mm:ss".
 * <p>
 * For tests, standin.php?action=startTambolaGame sets the server's clock into the next game, which
 * nobody has joined yet, MillisToEnd before its end, and passTambolaTime moves it on, as the test
 * (or the start command, which stands it still with Millis 0 first) moves the app's clock; it
 * stands still in between.
 */
final class Tambola {

    static final long DRAW_EVERY = 20000;
    static final long DRAW_MILLIS = 90 * DRAW_EVERY;
    static final long SALE_MILLIS = 5 * 60000;
    static final long PERIOD = SALE_MILLIS + DRAW_MILLIS;
    /** Points one ticket costs. */
    static final int TICKET_PRICE = 50;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);

    /** One game: its draw order, the tickets sold and the claims made, valid or false. */
    static final class Game {
        final int id;
        final long start;
        final long end;
        final List<Integer> draw = new ArrayList<Integer>();
        final List<Ticket> tickets = new ArrayList<Ticket>();
        final List<Claim> claims = new ArrayList<Claim>();

        Game(int id, long end) {
            this.id = id;
            this.end = end;
            this.start = end - DRAW_MILLIS;
            for (int n = 1; n <= 90; n++) {
                draw.add(n);
            }
            Collections.shuffle(draw, new Random(id));
        }

        /** The numbers drawn by time t, in draw order. */
        List<Integer> drawn(long t) {
            return t < start ? Collections.<Integer>emptyList()
                    : draw.subList(0, (int) Math.min(90, (t - start) / DRAW_EVERY + 1));
        }
    }

    /** One ticket (one purchase): its cells, the numbers its player crossed, blocked by a false claim. */
    static final class Ticket {
        final int purchasedId;
        final int number;
        final Store.User user;
        final int[][] cells;
        final Set<Integer> crossed = new LinkedHashSet<Integer>();
        boolean blocked;

        Ticket(int purchasedId, int number, Store.User user, int[][] cells) {
            this.purchasedId = purchasedId;
            this.number = number;
            this.user = user;
            this.cells = cells;
        }
    }

    /** One claim of a combination; a valid one won TambolaRules.POINTS of its type. */
    static final class Claim {
        final Ticket ticket;
        final String type;
        final long time;
        final boolean valid;

        Claim(Ticket ticket, String type, long time, boolean valid) {
            this.ticket = ticket;
            this.type = type;
            this.time = time;
            this.valid = valid;
        }

        int points() {
            return valid ? TambolaRules.POINTS.get(type) : 0;
        }
    }

    // All state below is guarded by Tambola.class (taken before Store.class, never after).
    /** Where a test set the clock (it then stands still until moved), or null for real time. */
    private static Long testClock;
    /** When the first scheduled game's sale opened. */
    private static long origin;
    /** The first scheduled game's id (after the seed games). */
    private static int firstId;
    private static final Map<Integer, Game> games = new TreeMap<Integer, Game>();
    private static int purchases;
    private static final Random random = new Random();

    private Tambola() {
    }

    /** The server's clock. */
    static synchronized long now() {
        return testClock != null ? testClock : System.currentTimeMillis();
    }

    static void register(Map<String, Action> actions) {
        load();
        actions.put("request.php?action=getCurrentDate", new Action() {
            /**
             * GET. 0 with data.CurrentDate, the server's date-time.
             */
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", 0, "data", Json.obj("CurrentDate", format(now())));
            }
        });
        actions.put("standin.php?action=startTambolaGame", new Action() {
            /**
             * For tests, POST MillisToEnd (1 to 1800000): sets the clock to that long before the
             * end of the next game, where it stands still until moved. 11 with its TambolaId.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    long toEnd = Long.parseLong(r.get("MillisToEnd"));
                    if (toEnd < 1 || toEnd > DRAW_MILLIS) {
                        return Json.obj("StatusCode", 31);
                    }
                    Game g = scheduled((now() - origin) / PERIOD + 1);
                    testClock = g.end - toEnd;
                    return Json.obj("StatusCode", 11, "data", Json.obj("TambolaId", g.id));
                }
            }
        });
        actions.put("standin.php?action=passTambolaTime", new Action() {
            /**
             * For tests and the start command, POST Millis: stands the clock still, moved that far
             * forward, as the app's clock was moved. 11.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    testClock = now() + Math.max(0, Long.parseLong(r.get("Millis")));
                    return Json.obj("StatusCode", 11);
                }
            }
        });
        actions.put("getCurrentTambolaGame", new Action() {
            /**
             * POST UserId. 11 with the current game (on sale or drawing), see gameData; 33 for an
             * unknown user.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Store.User u = Store.user(r.get("UserId"));
                    return u == null ? Json.obj("StatusCode", 33) : Json.obj("StatusCode", 11, "data", gameData(current(), u));
                }
            }
        });
        actions.put("BuyTambolaTicket", new Action() {
            /**
             * POST UserId, TambolaId, NumberOfTicket (1 or 2): buys that many tickets of the
             * current game for TICKET_PRICE points each. 11 with the game as getCurrentTambolaGame
             * gives it; 9 when the user has tickets of this game, 10 when the points don't
             * suffice, 13 when TambolaId isn't the current game, 31 for another number of
             * tickets, 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Store.User u = Store.user(r.get("UserId"));
                    Game g = current();
                    String count = r.get("NumberOfTicket");
                    if (u == null) {
                        return Json.obj("StatusCode", 33);
                    }
                    if (!String.valueOf(g.id).equals(r.get("TambolaId"))) {
                        return Json.obj("StatusCode", 13);
                    }
                    if (!count.equals("1") && !count.equals("2")) {
                        return Json.obj("StatusCode", 31);
                    }
                    if (!tickets(g, u).isEmpty()) {
                        return Json.obj("StatusCode", 9);
                    }
                    int n = Integer.parseInt(count);
                    synchronized (Store.class) {
                        if (u.points < n * TICKET_PRICE) {
                            return Json.obj("StatusCode", 10);
                        }
                        Store.addPoints(u, -n * TICKET_PRICE, "Tambola game #" + g.id + ": " + n + " ticket(s)");
                    }
                    for (int i = 0; i < n; i++) {
                        sell(g, u);
                    }
                    return Json.obj("StatusCode", 11, "data", gameData(g, u));
                }
            }
        });
        actions.put("getNumberOfParticipantsAndTickets", new Action() {
            /**
             * POST TambolaId. 11 with data TotalTickets, TotalParticipants; 13 for an unknown game.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    return g == null ? Json.obj("StatusCode", 13) : Json.obj("StatusCode", 11, "data",
                            Json.obj("TotalTickets", g.tickets.size(), "TotalParticipants", players(g).size()));
                }
            }
        });
        actions.put("CrossTambolaTicketNumber", new Action() {
            /**
             * POST UserId, TambolaId, PurchasedId, Number (the ticket's numbers, comma-separated,
             * as the app's cross table holds them): keeps those on the ticket and drawn by now as
             * crossed. 11; 13 unknown or finished game, 24 not this user's ticket of the game, 25
             * ticket blocked.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    long now = now();
                    if (g == null || now >= g.end) {
                        return Json.obj("StatusCode", 13);
                    }
                    Ticket t = ticket(g, r.get("UserId"), r.get("PurchasedId"));
                    if (t == null) {
                        return Json.obj("StatusCode", 24);
                    }
                    if (t.blocked) {
                        return Json.obj("StatusCode", 25);
                    }
                    List<Integer> onTicket = TambolaRules.needed(t.cells, "full_house");
                    for (String number : r.get("Number").split(",")) {
                        Integer n = toInt(number.trim());
                        if (onTicket.contains(n) && g.drawn(now).contains(n)) {
                            t.crossed.add(n);
                        }
                    }
                    return Json.obj("StatusCode", 11);
                }
            }
        });
        actions.put("CrossTambolaCombination", new Action() {
            /**
             * POST TambolaId, UserId, CombinationType, PurchasedId: claims the combination for
             * that ticket. 11 when the numbers drawn so far complete it on the ticket (the claim
             * wins its points); 17 when they don't (a bogey: the ticket is blocked); 16 when
             * somebody won it already; 13 unknown or finished game, 24 not this user's ticket, 25 ticket blocked,
             * 18 unknown combination.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    long now = now();
                    String type = r.get("CombinationType");
                    if (g == null || now < g.start || now >= g.end) {
                        return Json.obj("StatusCode", 13);
                    }
                    Ticket t = ticket(g, r.get("UserId"), r.get("PurchasedId"));
                    if (t == null) {
                        return Json.obj("StatusCode", 24);
                    }
                    if (t.blocked) {
                        return Json.obj("StatusCode", 25);
                    }
                    if (!TambolaRules.NAMES.containsKey(type)) {
                        return Json.obj("StatusCode", 18);
                    }
                    if (winner(g, type) != null) {
                        return Json.obj("StatusCode", 16);
                    }
                    boolean valid = TambolaRules.complete(t.cells, type, g.drawn(now));
                    Claim c = new Claim(t, type, now, valid);
                    g.claims.add(c);
                    if (!valid) {
                        t.blocked = true;
                        return Json.obj("StatusCode", 17);
                    }
                    Store.addPoints(t.user, c.points(), "Tambola game #" + g.id + ": " + TambolaRules.NAMES.get(type));
                    return Json.obj("StatusCode", 11);
                }
            }
        });
        actions.put("isAllCombinationClaimed", new Action() {
            /**
             * POST TambolaId. 26 when all ten combinations are won, else 27; 13 unknown game.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    if (g == null) {
                        return Json.obj("StatusCode", 13);
                    }
                    return Json.obj("StatusCode", winners(g).size() == TambolaRules.NAMES.size() ? 26 : 27);
                }
            }
        });
        actions.put("tambola.api.php?action=getTambolaWinnerList", new Action() {
            /**
             * POST TambolaId. 11 with the winners in claim order as data "0".."n-1" and four more
             * keys (the play screen reads n+1 rows unless there are 14 keys, and stops at the
             * missing one; the winner screens read n); 45 unknown game.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    if (g == null) {
                        return Json.obj("StatusCode", 45);
                    }
                    Map<String, Object> data = new LinkedHashMap<String, Object>();
                    List<Claim> winners = winners(g);
                    for (int i = 0; i < winners.size(); i++) {
                        Claim c = winners.get(i);
                        Map<String, Object> row = Json.obj("TAMOLA_WINNING_COMBINATION_NAME", TambolaRules.NAMES.get(c.type),
                                "TOTAL_EARNED_POINTS", c.points(), "TIME_OF_CLAIM", time(c.time));
                        row.putAll(person(c.ticket.user));
                        data.put(String.valueOf(i), row);
                    }
                    data.put("TAMBOLA_ID", g.id);
                    data.put("TOTAL_WINNERS", winners.size());
                    data.put("START_DATE_TIME", format(g.start));
                    data.put("END_DATE_TIME", format(g.end));
                    return Json.obj("StatusCode", 11, "data", data);
                }
            }
        });
        actions.put("getTambolaLastClaimDetails", new Action() {
            /**
             * GET. 11 with the last finished game that sold tickets (GameNumber, TambolaDate,
             * TambolaStartTime, NumberOfPlayer, NumberOfTicket, WinnerList of UserName,
             * CombinationName, Points); 44 when nobody won anything in it, 45 when there is none.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    List<Game> closed = closed();
                    if (closed.isEmpty()) {
                        return Json.obj("StatusCode", 45);
                    }
                    Game g = closed.get(0);
                    List<Object> winners = new ArrayList<Object>();
                    for (Claim c : winners(g)) {
                        winners.add(Json.obj("UserName", name(c.ticket.user),
                                "CombinationName", TambolaRules.NAMES.get(c.type), "Points", c.points()));
                    }
                    if (winners.isEmpty()) {
                        return Json.obj("StatusCode", 44);
                    }
                    return Json.obj("StatusCode", 11, "data", Json.obj("GameNumber", g.id,
                            "TambolaDate", dateTime(g.start).format(DATE), "TambolaStartTime", time(g.start),
                            "NumberOfPlayer", players(g).size(), "NumberOfTicket", g.tickets.size(),
                            "WinnerList", winners));
                }
            }
        });
        actions.put("getTambolaTodaysTopFiveList", new Action() {
            /**
             * GET. 11 with the five players who won the most points in today's games, most first,
             * as data "0".."n-1" plus TODAY and TOTAL_WINNERS (all of today's winning players).
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    LocalDate today = dateTime(now()).toLocalDate();
                    final Map<Store.User, Integer> won = new LinkedHashMap<Store.User, Integer>();
                    for (Game g : games.values()) {
                        for (Claim c : winners(g)) {
                            if (dateTime(c.time).toLocalDate().equals(today)) {
                                Integer sum = won.get(c.ticket.user);
                                won.put(c.ticket.user, (sum == null ? 0 : sum) + c.points());
                            }
                        }
                    }
                    List<Store.User> users = new ArrayList<Store.User>(won.keySet());
                    Collections.sort(users, new Comparator<Store.User>() {
                        @Override
                        public int compare(Store.User a, Store.User b) {
                            return won.get(b) - won.get(a);
                        }
                    });
                    Map<String, Object> data = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < Math.min(5, users.size()); i++) {
                        Map<String, Object> row = person(users.get(i));
                        row.put("TAMBOLA_EARNED_POINTS", won.get(users.get(i)));
                        data.put(String.valueOf(i), row);
                    }
                    data.put("TODAY", today.format(DATE));
                    data.put("TOTAL_WINNERS", users.size());
                    return Json.obj("StatusCode", 11, "data", data);
                }
            }
        });
        actions.put("getClosedTambolaGame", new Action() {
            /**
             * POST PageNumber. The finished games that sold tickets, newest first, as a page (see
             * page) of TAMOLA_ID, TAMOLA_START_DATE, TAMOLA_END_DATE.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                    for (Game g : closed()) {
                        rows.add(Json.obj("TAMOLA_ID", g.id, "TAMOLA_START_DATE", format(g.start),
                                "TAMOLA_END_DATE", format(g.end)));
                    }
                    return Json.page(rows, r.get("PageNumber"));
                }
            }
        });
        actions.put("getTambolaListOfParticipant", new Action() {
            /**
             * POST TambolaId, PageNumber. The game's players in the order they bought, as a page
             * (see page) with five more keys; each with the points won in this game. 45 unknown
             * game.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    if (g == null) {
                        return Json.obj("StatusCode", 45);
                    }
                    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                    for (Store.User u : players(g)) {
                        int won = 0;
                        for (Claim c : winners(g)) {
                            won += c.ticket.user == u ? c.points() : 0;
                        }
                        Map<String, Object> row = person(u);
                        row.put("UserId", row.remove("USER_ID"));
                        row.put("TotalEarnedPts", won);
                        rows.add(row);
                    }
                    return Json.page(rows, r.get("PageNumber"), "TAMBOLA_ID", g.id, "TOTAL_TICKETS", g.tickets.size(),
                            "TOTAL_WINNERS", winners(g).size(), "START_DATE_TIME", format(g.start),
                            "END_DATE_TIME", format(g.end));
                }
            }
        });
        actions.put("getTambolaBogeyList", new Action() {
            /**
             * POST TambolaId, PageNumber. The game's false claims in claim order, as a page (see
             * page) with three more keys. 45 unknown game.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    if (g == null) {
                        return Json.obj("StatusCode", 45);
                    }
                    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                    for (Claim c : g.claims) {
                        if (!c.valid) {
                            Map<String, Object> row = person(c.ticket.user);
                            row.put("FALSE_CLAIM_NAME", TambolaRules.NAMES.get(c.type));
                            row.put("FALSE_CLAIM_TIME", time(c.time));
                            rows.add(row);
                        }
                    }
                    return Json.page(rows, r.get("PageNumber"), "TAMBOLA_ID", g.id, "START_DATE_TIME", format(g.start),
                            "END_DATE_TIME", format(g.end));
                }
            }
        });
        actions.put("getTambolaViewTicketDetails", new Action() {
            /**
             * POST TambolaId, UserId. 11 with the player (UserName, UserGender, UserAge, UserImage)
             * and TicketDetails: per ticket TicketNumber, IsTicketBlocked (0/1), TambolaBoadNumber
             * (the cells), UserCrossedNumber, UserFalseClaim and UserSuccessClaims (null or lists
             * of ClaimTime, ClaimType). 45 unknown game, 33 unknown user, 42 no ticket in it.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Tambola.class) {
                    Game g = game(r.get("TambolaId"));
                    Store.User u = Store.user(r.get("UserId"));
                    if (g == null) {
                        return Json.obj("StatusCode", 45);
                    }
                    if (u == null) {
                        return Json.obj("StatusCode", 33);
                    }
                    List<Object> details = new ArrayList<Object>();
                    for (Ticket t : tickets(g, u)) {
                        List<Object> valid = new ArrayList<Object>();
                        List<Object> bogey = new ArrayList<Object>();
                        for (Claim c : g.claims) {
                            if (c.ticket == t) {
                                (c.valid ? valid : bogey).add(Json.obj("ClaimTime", time(c.time),
                                        "ClaimType", TambolaRules.NAMES.get(c.type)));
                            }
                        }
                        details.add(Json.obj("TicketNumber", t.purchasedId, "IsTicketBlocked", t.blocked ? 1 : 0,
                                "TambolaBoadNumber", TambolaRules.cells(t.cells), "UserCrossedNumber", join(t.crossed),
                                "UserFalseClaim", bogey.isEmpty() ? null : bogey,
                                "UserSuccessClaims", valid.isEmpty() ? null : valid));
                    }
                    if (details.isEmpty()) {
                        return Json.obj("StatusCode", 42);
                    }
                    Map<String, Object> p = person(u);
                    return Json.obj("StatusCode", 11, "data", Json.obj("UserName", p.get("USER_NAME"),
                            "UserGender", p.get("USER_GENDER"), "UserAge", p.get("USER_AGE"),
                            "UserImage", p.get("USER_IMAGE"), "TicketDetails", details));
                }
            }
        });
    }

    /**
     * The game as the home screen reads it: TambolaId, StartDateTime (the first number),
     * EndDateTime, CurrentDate, LastTambolaId (the last finished game that sold tickets, or ""),
     * TicketPrice, and the user's Tickets (PurchasedId, TicketId, TicketNumbers as the grids read
     * them, IsTicketBlocked) with RandomNumber, the whole draw order, once the user has tickets
     * (else an empty list and "").
     */
    private static Map<String, Object> gameData(Game g, Store.User u) {
        List<Object> tickets = new ArrayList<Object>();
        for (Ticket t : tickets(g, u)) {
            tickets.add(Json.obj("PurchasedId", t.purchasedId, "TicketId", t.number,
                    "TicketNumbers", TambolaRules.cells(t.cells), "IsTicketBlocked", t.blocked ? 1 : 0));
        }
        List<Game> closed = closed();
        return Json.obj("TambolaId", g.id, "StartDateTime", format(g.start), "EndDateTime", format(g.end),
                "CurrentDate", format(now()), "LastTambolaId", closed.isEmpty() ? "" : String.valueOf(closed.get(0).id),
                "TicketPrice", TICKET_PRICE, "Tickets", tickets, "RandomNumber", tickets.isEmpty() ? "" : join(g.draw));
    }

    /** Sells one ticket of the game to the user. */
    private static Ticket sell(Game g, Store.User u) {
        Ticket t = new Ticket(++purchases, g.tickets.size() + 1, u, TambolaRules.ticket(random));
        g.tickets.add(t);
        return t;
    }

    /** The game whose sale or draw runs now (it is made on first use). */
    private static Game current() {
        return scheduled((now() - origin) / PERIOD);
    }

    /** The scheduled game number k (from 0). */
    private static Game scheduled(long k) {
        int id = firstId + (int) k;
        Game g = games.get(id);
        if (g == null) {
            g = new Game(id, origin + (k + 1) * PERIOD);
            games.put(id, g);
        }
        return g;
    }

    /** The game with this id as the app sends it, or null. */
    private static Game game(String tambolaId) {
        Integer id = toInt(tambolaId.trim());
        return id == null ? null : games.get(id);
    }

    /** The finished games that sold tickets, the last one first. */
    private static List<Game> closed() {
        List<Game> closed = new ArrayList<Game>();
        for (Game g : games.values()) {
            if (g.end <= now() && !g.tickets.isEmpty()) {
                closed.add(0, g);
            }
        }
        return closed;
    }

    private static List<Ticket> tickets(Game g, Store.User u) {
        List<Ticket> tickets = new ArrayList<Ticket>();
        for (Ticket t : g.tickets) {
            if (t.user == u) {
                tickets.add(t);
            }
        }
        return tickets;
    }

    /** The user's ticket of the game with this purchase id, or null. */
    private static Ticket ticket(Game g, String userId, String purchasedId) {
        Store.User u = Store.user(userId);
        for (Ticket t : g.tickets) {
            if (t.user == u && String.valueOf(t.purchasedId).equals(purchasedId.trim())) {
                return t;
            }
        }
        return null;
    }

    /** The players of the game, in the order they bought. */
    private static Set<Store.User> players(Game g) {
        Set<Store.User> players = new LinkedHashSet<Store.User>();
        for (Ticket t : g.tickets) {
            players.add(t.user);
        }
        return players;
    }

    private static List<Claim> winners(Game g) {
        List<Claim> winners = new ArrayList<Claim>();
        for (Claim c : g.claims) {
            if (c.valid) {
                winners.add(c);
            }
        }
        return winners;
    }

    private static Claim winner(Game g, String type) {
        for (Claim c : winners(g)) {
            if (c.type.equals(type)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The player as the lists show one: USER_ID, USER_NAME, USER_AGE, USER_GENDER, USER_CITY,
     * USER_STATE, USER_IMAGE, from the profile ("" for what is not set).
     */
    private static Map<String, Object> person(Store.User u) {
        LocalDate today = dateTime(now()).toLocalDate();
        synchronized (Store.class) {
            String age = "";
            try {
                age = String.valueOf(Period.between(LocalDate.parse(profile(u, "UserDOB")), today).getYears());
            } catch (RuntimeException e) {
                // no date of birth
            }
            String state = "";
            for (Map<String, String> row : Store.table("states.tsv")) {
                if (row.get("STATE_ID").equals(profile(u, "UserStateId"))) {
                    state = row.get("STATE_NAME");
                }
            }
            String gender = profile(u, "UserGender");
            return Json.obj("USER_ID", String.valueOf(u.id), "USER_NAME", name(u), "USER_AGE", age,
                    "USER_GENDER", gender.equals("none") ? "" : gender, "USER_CITY", profile(u, "UserCity"),
                    "USER_STATE", state, "USER_IMAGE", profile(u, "UserPhotoURL"));
        }
    }

    private static String name(Store.User u) {
        synchronized (Store.class) {
            return (u.firstName + " " + u.lastName).trim();
        }
    }

    private static String profile(Store.User u, String key) {
        String value = u.profile.get(key);
        return value == null ? "" : value;
    }

    /**
     * Reads the seed: players (accounts with a profile), games that ended EndedMinutesAgo before
     * the start, and their tickets with the claims made on them: a valid one when its last number
     * was drawn (its numbers crossed), a false one (marked "!") 20 s after the claim before it.
     */
    private static synchronized void load() {
        for (Map<String, String> row : Store.table("tambola_players.tsv")) {
            Store.User u = Store.addUser(row.get("UserFname"), row.get("UserLname"), row.get("UserEmail"),
                    row.get("UserPassword"), row.get("UserContactNo"));
            if (u != null) {
                synchronized (Store.class) {
                    u.points = Integer.parseInt(row.get("Points"));
                    for (String key : new String[] {"UserCity", "UserStateId", "UserDOB", "UserGender", "UserPhotoURL"}) {
                        u.profile.put(key, row.get(key));
                    }
                }
            }
        }
        long start = System.currentTimeMillis() / 60000 * 60000;
        for (Map<String, String> row : Store.table("tambola_games.tsv")) {
            int id = Integer.parseInt(row.get("TambolaId"));
            games.put(id, new Game(id, start - Long.parseLong(row.get("EndedMinutesAgo")) * 60000));
            firstId = Math.max(firstId, id);
        }
        firstId++;
        origin = start;
        for (Map<String, String> row : Store.table("tambola_tickets.tsv")) {
            Game g = games.get(Integer.parseInt(row.get("TambolaId")));
            Ticket t = sell(g, Store.findByEmail(row.get("UserEmail")));
            long time = g.start;
            for (String claim : row.get("Claims").split(",")) {
                List<Integer> inDrawOrder = new ArrayList<Integer>(g.draw);
                inDrawOrder.retainAll(TambolaRules.needed(t.cells, claim.replace("!", "")));
                if (claim.startsWith("!")) {
                    time += DRAW_EVERY;
                    g.claims.add(new Claim(t, claim.substring(1), time, false));
                    t.blocked = true;
                } else if (!inDrawOrder.isEmpty()) {
                    if (claim.equals("early_five")) {
                        inDrawOrder = inDrawOrder.subList(0, 5);
                    }
                    t.crossed.addAll(inDrawOrder);
                    time = Math.max(time, g.start + g.draw.indexOf(inDrawOrder.get(inDrawOrder.size() - 1)) * DRAW_EVERY);
                    g.claims.add(new Claim(t, claim, time, true));
                }
            }
        }
        for (Game g : games.values()) {
            Collections.sort(g.claims, new Comparator<Claim>() {
                @Override
                public int compare(Claim a, Claim b) {
                    return Long.compare(a.time, b.time);
                }
            });
        }
    }

    private static Integer toInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String join(Iterable<Integer> numbers) {
        StringBuilder sb = new StringBuilder();
        for (int n : numbers) {
            sb.append(sb.length() == 0 ? "" : ",").append(n);
        }
        return sb.toString();
    }

    private static LocalDateTime dateTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    private static String format(long millis) {
        return dateTime(millis).format(DATE_TIME);
    }

    private static String time(long millis) {
        return dateTime(millis).format(TIME);
    }
}
