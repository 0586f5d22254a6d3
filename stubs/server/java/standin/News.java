/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * user.api.php: news and notifications (seed news.tsv). Each user gets each row once: a global row
 * until the app reports it with SaveAdminNotification, a user row only the first time it is sent.
 */
final class News {

    /** Ids each user (by id) has had: reported global rows and sent user rows. */
    private static final Map<Integer, Set<String>> delivered = new HashMap<Integer, Set<String>>();

    private News() {
    }

    static void register(Map<String, Action> actions) {
        final List<Map<String, String>> news = Store.table("news.tsv");
        actions.put("getBothNotification", new Action() {
            /**
             * POST UserId. 2 with data: the global and user rows the user has not had yet; 20 when
             * there is none, 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                return send(news, r.get("UserId"), true);
            }
        });
        actions.put("GetNotificationForUser", new Action() {
            /**
             * POST UserId. 5 with data: the user rows not sent yet; 20 when there is none, 33 for an
             * unknown user.
             */
            @Override
            public Object handle(Req r) {
                return send(news, r.get("UserId"), false);
            }
        });
        actions.put("SaveAdminNotification", new Action() {
            /**
             * POST UserId, NotifyId: the global ids the app showed, comma-separated (":" for
             * none). 11, or 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                Store.User u = Store.user(r.get("UserId"));
                if (u == null) {
                    return Json.obj("StatusCode", 33);
                }
                synchronized (delivered) {
                    Set<String> had = had(u);
                    for (String id : r.get("NotifyId").split(",")) {
                        for (Map<String, String> row : news) {
                            if (row.get("NotifyId").equals(id.trim()) && row.get("NotifyType").equals("global")) {
                                had.add(row.get("NotifyId"));
                            }
                        }
                    }
                }
                return Json.obj("StatusCode", 11);
            }
        });
    }

    /**
     * The rows the user has not had (global ones only when withGlobal); the user rows among them
     * count as had from now on.
     */
    private static Map<String, Object> send(List<Map<String, String>> news, String userId, boolean withGlobal) {
        Store.User u = Store.user(userId);
        if (u == null) {
            return Json.obj("StatusCode", 33);
        }
        List<Object> data = new ArrayList<Object>();
        synchronized (delivered) {
            Set<String> had = had(u);
            for (Map<String, String> row : news) {
                boolean global = row.get("NotifyType").equals("global");
                if (had.contains(row.get("NotifyId")) || (global && !withGlobal)) {
                    continue;
                }
                if (!global) {
                    had.add(row.get("NotifyId"));
                }
                String image = row.get("NotifyImage");
                data.add(Json.obj("NotifyId", row.get("NotifyId"), "NotifyType", row.get("NotifyType"),
                        "NotifyImage", image.isEmpty() ? null : image, "NotifyText", row.get("NotifyText"),
                        "MobilePageId", row.get("MobilePageId")));
            }
        }
        if (data.isEmpty()) {
            return Json.obj("StatusCode", 20);
        }
        return Json.obj("StatusCode", withGlobal ? 2 : 5, "data", data);
    }

    private static Set<String> had(Store.User u) {
        Set<String> had = delivered.get(u.id);
        if (had == null) {
            had = new HashSet<String>();
            delivered.put(u.id, had);
        }
        return had;
    }
}
