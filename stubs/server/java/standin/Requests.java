/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.util.List;
import java.util.Map;

/**
 * request.php: lists the app reads at start.
 */
final class Requests {

    private Requests() {
    }

    static void register(Map<String, Action> actions) {
        final List<Map<String, String>> ads = Store.table("ads.tsv");
        actions.put("getAllAds", new Action() {
            /**
             * 11 with data: the ad rows (BannerType, RenderURL, AdmobKey, PageAlias, AdSize).
             */
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", 11, "data", ads);
            }
        });
    }
}
