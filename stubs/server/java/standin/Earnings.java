/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * user.api.php getMyEarning and getEarningDetails: the user's points history (Store.addPoints) by
 * day; redeem.api.php: the balance, the mobile operators, and redeeming points by cheque or by
 * mobile recharge, which takes them from the balance.
 */
final class Earnings {

    /** A day as the earnings screen shows it (Utils.getDateFormat reads it back). */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private Earnings() {
    }

    static void register(Map<String, Action> actions) {
        loadHistory();
        final List<Map<String, String>> operators = Store.table("mobile_operators.tsv");
        actions.put("getUsersAvailablePoint", new Action() {
            /**
             * POST UserId, UserEmail. 11 with data {AvailablePoints}; 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                Store.User u = Store.user(r.get("UserId"));
                if (u == null) {
                    return refusal(33, "User ID Does not Exist.");
                }
                synchronized (Store.class) {
                    return Json.obj("StatusCode", 11, "data", Json.obj("AvailablePoints", u.points));
                }
            }
        });
        actions.put("getMyEarning", new Action() {
            /**
             * POST EarningDate (yyyy-MM-dd), TotalDayToShow, UserId. 11 with data: that day and
             * the TotalDayToShow days before it, newest first, each {ACTIVITY_DATE,
             * TOTAL_EARNED_POINTS} (the day's points, redeems taken off); 31 for a bad date or
             * count, 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                Store.User u = Store.user(r.get("UserId"));
                if (u == null) {
                    return refusal(33, "User ID Does not Exist.");
                }
                LocalDate last;
                int days;
                try {
                    last = LocalDate.parse(r.get("EarningDate"));
                    days = Integer.parseInt(r.get("TotalDayToShow").trim());
                } catch (DateTimeParseException | NumberFormatException e) {
                    return refusal(31, "Invalid Data");
                }
                List<Object> rows = new ArrayList<Object>();
                synchronized (Store.class) {
                    for (int i = 0; i <= days; i++) {
                        LocalDate day = last.minusDays(i);
                        int total = 0;
                        for (Store.PointsEntry e : u.history) {
                            if (e.time.toLocalDate().equals(day)) {
                                total += e.points;
                            }
                        }
                        rows.add(Json.obj("ACTIVITY_DATE", DAY.format(day),
                                "TOTAL_EARNED_POINTS", String.valueOf(total)));
                    }
                }
                return Json.obj("StatusCode", 11, "data", rows);
            }
        });
        actions.put("getEarningDetails", new Action() {
            /**
             * POST EarningDate (yyyy-MM-dd), UserId. 11 with data: the day's changes of points
             * keyed "0", "1", ... ({TRANSACTION_TIME, TRANSACTION_DETAILS, POINTS, STATUS: green
             * for points earned, red for points taken}) plus TOTAL_EARNED_POINTS; 31 for a bad
             * date, 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                Store.User u = Store.user(r.get("UserId"));
                if (u == null) {
                    return refusal(33, "User ID Does not Exist.");
                }
                LocalDate day;
                try {
                    day = LocalDate.parse(r.get("EarningDate"));
                } catch (DateTimeParseException e) {
                    return refusal(31, "Invalid Data");
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                int total = 0;
                synchronized (Store.class) {
                    for (Store.PointsEntry e : u.history) {
                        if (e.time.toLocalDate().equals(day)) {
                            data.put(String.valueOf(data.size()), Json.obj(
                                    "TRANSACTION_TIME", TIME.format(e.time),
                                    "TRANSACTION_DETAILS", e.details,
                                    "POINTS", String.valueOf(e.points),
                                    "STATUS", e.points < 0 ? "red" : "green"));
                            total += e.points;
                        }
                    }
                }
                data.put("TOTAL_EARNED_POINTS", String.valueOf(total));
                return Json.obj("StatusCode", 11, "data", data);
            }
        });
        actions.put("getMobileOperatorList", new Action() {
            /**
             * GET. 11 with data: the operators ({OperatorID, OperatorName}).
             */
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", 11, "data", operators);
            }
        });
        actions.put("RedeemChequeRequest", new Action() {
            /**
             * POST UserNameOnCheque, WithdrawPoints, UserId, UserEmail. As redeem() answers; 21
             * when the name or the points are missing, 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                String name = r.get("UserNameOnCheque").trim();
                if (name.isEmpty() || r.get("WithdrawPoints").trim().isEmpty()) {
                    return refusal(21, "Post Data is Empty");
                }
                Store.User u = Store.user(r.get("UserId"));
                if (u == null) {
                    return refusal(33, "User ID Does not Exist.");
                }
                return redeem(u, r.get("WithdrawPoints"), "Redeemed by cheque to " + name);
            }
        });
        actions.put("RedeemRechargeRequest", new Action() {
            /**
             * POST OperatorId, RechargePoints, UserId, UserEmail. As redeem() answers; 21 when
             * the points are missing, 33 for an unknown user, 31 when no listed operator is
             * chosen (the app sends "0" for its "Select Operator" row).
             */
            @Override
            public Object handle(Req r) {
                if (r.get("RechargePoints").trim().isEmpty()) {
                    return refusal(21, "Post Data is Empty");
                }
                Store.User u = Store.user(r.get("UserId"));
                if (u == null) {
                    return refusal(33, "User ID Does not Exist.");
                }
                for (Map<String, String> operator : operators) {
                    if (operator.get("OperatorID").equals(r.get("OperatorId"))) {
                        return redeem(u, r.get("RechargePoints"), "Redeemed by mobile recharge ("
                                + operator.get("OperatorName") + " " + u.contactNo + ")");
                    }
                }
                return refusal(31, "Please Select a Mobile Operator");
            }
        });
    }

    /**
     * Takes the points from the user's balance: 11 with data {AvailablePoints} (what is left);
     * 31 when points is not a whole number from 1 up, 10 when the balance is smaller.
     */
    private static Map<String, Object> redeem(Store.User u, String points, String details) {
        int n;
        try {
            n = Integer.parseInt(points.trim());
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1) {
            return refusal(31, "Please Enter Valid Points");
        }
        synchronized (Store.class) {
            if (n > u.points) {
                return refusal(10, "Sorry, You have Insufficient Points. Available Points: " + u.points);
            }
            Store.addPoints(u, -n, details);
            return Json.obj("StatusCode", 11, "data", Json.obj("AvailablePoints", u.points));
        }
    }

    /** An error answer as the earnings screens read it: the message at data[0]. */
    private static Map<String, Object> refusal(int code, String message) {
        return Json.obj("StatusCode", code, "data", Collections.singletonList(message));
    }

    /**
     * Adds the seed users' earlier points (points_history.tsv) to their history; their balances
     * stay as users.tsv gives them.
     */
    private static void loadHistory() {
        for (Map<String, String> row : Store.table("points_history.tsv")) {
            Store.User u = Store.findByEmail(row.get("UserEmail"));
            synchronized (Store.class) {
                u.history.add(new Store.PointsEntry(
                        LocalDate.now().minusDays(Long.parseLong(row.get("DaysAgo")))
                                .atTime(LocalTime.parse(row.get("Time"))),
                        row.get("Details"), Integer.parseInt(row.get("Points"))));
            }
        }
    }
}
