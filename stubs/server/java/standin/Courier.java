/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * courier.api.php: the proof-of-rewards lists (winners, cheques, recharges, gifts, cricket
 * contests), read from the seed files and served a page at a time.
 */
final class Courier {

    private Courier() {
    }

    static void register(Map<String, Action> actions) {
        // tambola.api.php has a getTambolaWinnerList of its own
        actions.put("courier.api.php?action=getTambolaWinnerList",
                list(Store.table("reward_tambola_winners.tsv")));
        actions.put("getQuizWinnerList", list(Store.table("reward_quiz_winners.tsv")));
        actions.put("getChequeList", list(Store.table("reward_cheques.tsv")));
        actions.put("getRechargeList", list(Store.table("reward_recharges.tsv")));
        actions.put("getCricketContestList", list(Store.table("reward_cricket_contests.tsv")));
        List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
        for (Map<String, String> row : Store.table("reward_gifts.tsv")) {
            Map<String, Object> gift = new LinkedHashMap<String, Object>(row);
            gift.put("ProductDetail",
                    Collections.singletonList(Json.obj("ProductName", gift.remove("ProductName"))));
            gifts.add(gift);
        }
        actions.put("getRewardList", list(gifts));
    }

    /**
     * POST PageNumber: the page of the rows (Json.page).
     */
    private static Action list(final List<? extends Map<String, ?>> rows) {
        return new Action() {
            @Override
            public Object handle(Req r) {
                return Json.page(rows, r.get("PageNumber"));
            }
        };
    }
}
