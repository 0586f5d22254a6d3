/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * quiz.api.php: closed quizzes, one quiz's results and today's top 5 players, worked out from
 * quizzes.tsv, quiz_players.tsv and quiz_scores.tsv.
 */
final class Quiz {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private Quiz() {
    }

    static void register(Map<String, Action> actions) {
        final List<Map<String, String>> quizzes = Store.table("quizzes.tsv");
        final Map<String, Map<String, String>> players = new HashMap<String, Map<String, String>>();
        for (Map<String, String> p : Store.table("quiz_players.tsv")) {
            players.put(p.get("PLAYER"), p);
        }
        final List<Map<String, String>> scores = Store.table("quiz_scores.tsv");

        actions.put("getClosedQuiz", new Action() {
            /**
             * POST PageNumber. The quizzes, latest first, paged (see page).
             */
            @Override
            public Object handle(Req r) {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (int i = quizzes.size() - 1; i >= 0; i--) {
                    Map<String, String> q = quizzes.get(i);
                    rows.add(Json.obj("QUIZ_ID", q.get("QUIZ_ID"), "QUIZ_START_DATE", date(q),
                            "QUIZ_START_TIME", q.get("QUIZ_START_TIME"),
                            "QUIZ_CATEGORY_NAME", q.get("QUIZ_CATEGORY_NAME")));
                }
                return Json.page(rows, r.get("PageNumber"));
            }
        });
        actions.put("getListOfParticipant", new Action() {
            /**
             * POST PageNumber, QuizId. The quiz's players ranked by score, then by time taken
             * (less first), paged; 31 for a quiz that does not exist.
             */
            @Override
            public Object handle(Req r) {
                String quizId = r.get("QuizId").trim();
                if (quiz(quizzes, quizId) == null) {
                    return Json.obj("StatusCode", 31);
                }
                List<Map<String, String>> played = new ArrayList<Map<String, String>>();
                for (Map<String, String> s : scores) {
                    if (s.get("QUIZ_ID").equals(quizId)) {
                        played.add(s);
                    }
                }
                Collections.sort(played, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        int byScore = Integer.compare(num(b, "USER_QUIZ_SCORE"), num(a, "USER_QUIZ_SCORE"));
                        return byScore != 0 ? byScore
                                : Integer.compare(num(a, "USER_QUIZ_TIME_TAKEN"), num(b, "USER_QUIZ_TIME_TAKEN"));
                    }
                });
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, String> s : played) {
                    Map<String, String> p = players.get(s.get("PLAYER"));
                    rows.add(Json.obj("USER_NAME", p.get("USER_NAME"), "USER_QUIZ_RANK", rows.size() + 1,
                            "USER_AGE", p.get("USER_AGE"), "USER_CORRECT_ANSWER", s.get("USER_CORRECT_ANSWER"),
                            "USER_GENDER", p.get("USER_GENDER"),
                            "USER_QUIZ_TIME_TAKEN", s.get("USER_QUIZ_TIME_TAKEN") + " sec",
                            "USER_CITY", p.get("USER_CITY"), "USER_QUIZ_SCORE", s.get("USER_QUIZ_SCORE"),
                            "USER_IMAGE", p.get("USER_IMAGE")));
                }
                return Json.page(rows, r.get("PageNumber"));
            }
        });
        actions.put("getQuizTodaysTopFiveList", new Action() {
            /**
             * The 5 players with the most points from today's quizzes (their scores added up), as
             * one page.
             */
            @Override
            public Object handle(Req r) {
                final Map<String, Integer> points = new LinkedHashMap<String, Integer>();
                for (Map<String, String> s : scores) {
                    if (date(quiz(quizzes, s.get("QUIZ_ID"))).equals(LocalDate.now().format(DATE))) {
                        Integer before = points.get(s.get("PLAYER"));
                        points.put(s.get("PLAYER"), (before == null ? 0 : before) + num(s, "USER_QUIZ_SCORE"));
                    }
                }
                List<String> ranked = new ArrayList<String>(points.keySet());
                Collections.sort(ranked, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return points.get(b) - points.get(a);
                    }
                });
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (String player : ranked.subList(0, Math.min(5, ranked.size()))) {
                    Map<String, String> p = players.get(player);
                    rows.add(Json.obj("USER_NAME", p.get("USER_NAME"), "USER_CITY", p.get("USER_CITY"),
                            "USER_AGE", p.get("USER_AGE"), "USER_STATE", p.get("USER_STATE"),
                            "USER_IMAGE", p.get("USER_IMAGE"), "QUIZ_EARNED_POINTS", String.valueOf(points.get(player))));
                }
                return Json.page(rows, "1");
            }
        });
    }

    /** The quiz with this id, or null. */
    private static Map<String, String> quiz(List<Map<String, String>> quizzes, String quizId) {
        for (Map<String, String> q : quizzes) {
            if (q.get("QUIZ_ID").equals(quizId)) {
                return q;
            }
        }
        return null;
    }

    /** The day the quiz was held, DAYS_AGO days before today. */
    private static String date(Map<String, String> quiz) {
        return LocalDate.now().minusDays(num(quiz, "DAYS_AGO")).format(DATE);
    }

    private static int num(Map<String, String> row, String column) {
        return Integer.parseInt(row.get(column));
    }
}
