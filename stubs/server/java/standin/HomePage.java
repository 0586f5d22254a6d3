/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen: request.php texts, banners and app version (from the seed files texts.tsv,
 * banners.tsv and version.tsv) and user.api.php SaveDailyLoginPoints.
 */
final class HomePage {

    /** Points for the first login of a day (the FAQ's "every unique login daily"). */
    static final int DAILY_LOGIN_POINTS = 20;

    /** The day each user (by id) was last credited. */
    private static final Map<Integer, LocalDate> lastCredit = new HashMap<Integer, LocalDate>();

    private HomePage() {
    }

    static void register(Map<String, Action> actions) {
        final Map<String, Object> texts = Json.obj();
        for (Map<String, String> row : Store.table("texts.tsv")) {
            texts.put(row.get("Key"), row.get("Value"));
        }
        final List<Map<String, String>> banners = Store.table("banners.tsv");
        final Map<String, String> version = Store.table("version.tsv").get(0);

        actions.put("getAllText", new Action() {
            /**
             * 11 with data: one object of the home texts by key (TAMBOLA_HOME_TEXT, ...).
             */
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", 11, "data", texts);
            }
        });
        actions.put("getAllBanner", new Action() {
            /**
             * 11 with data: the slider's banners, each {"BannerImage": url}.
             */
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", 11, "data", banners);
            }
        });
        actions.put("getVersion", new Action() {
            /**
             * 11 with data: Version (the newest app versionName), VersionText, IsUpdateMandatory.
             */
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", 11, "data", version);
            }
        });
        actions.put("SaveDailyLoginPoints", new Action() {
            /**
             * POST UserId. 40 when the day's points are credited, 41 when they already were
             * today, 33 for an unknown user, 21 when UserId is missing.
             */
            @Override
            public Object handle(Req r) {
                if (r.get("UserId").isEmpty()) {
                    return Json.obj("StatusCode", 21);
                }
                Store.User u = Store.user(r.get("UserId"));
                if (u == null) {
                    return Json.obj("StatusCode", 33);
                }
                LocalDate today = LocalDate.now();
                synchronized (Store.class) {
                    if (today.equals(lastCredit.get(u.id))) {
                        return Json.obj("StatusCode", 41);
                    }
                    lastCredit.put(u.id, today);
                    Store.addPoints(u, DAILY_LOGIN_POINTS, "Daily login points");
                }
                return Json.obj("StatusCode", 40);
            }
        });
    }
}
