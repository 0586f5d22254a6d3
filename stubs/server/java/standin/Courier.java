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

    /** Rows a page. */
    static final int PAGE_SIZE = 10;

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
     * POST PageNumber (1 up). 11 with data: the page's rows keyed "0", "1", ... plus
     * TOTAL_NUMBER_OF_PAGES and PAGE_NUMBER (no rows past the last page); 31 when PageNumber is
     * not a number from 1 up.
     */
    private static Action list(final List<? extends Map<String, ?>> rows) {
        return new Action() {
            @Override
            public Object handle(Req r) {
                int page;
                try {
                    page = Integer.parseInt(r.get("PageNumber").trim());
                } catch (NumberFormatException e) {
                    page = 0;
                }
                if (page < 1) {
                    return Json.obj("StatusCode", 31);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                int from = (page - 1) * PAGE_SIZE;
                for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
                    data.put(String.valueOf(i - from), rows.get(i));
                }
                data.put("TOTAL_NUMBER_OF_PAGES", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                data.put("PAGE_NUMBER", page);
                return Json.obj("StatusCode", 11, "data", data);
            }
        };
    }
}
