/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The rules of Tambola (housie) the stand-in plays by: the tickets it deals and what each claimed
 * combination needs.
 * <p>
 * A ticket has 3 rows of 9 cells; each row holds 5 numbers, each column at least one, column c
 * the numbers 10c..10c+9 (1..9 in the first, 80..90 in the last), sorted top to bottom.
 */
final class TambolaRules {

    /** The combinations by the CombinationType the app sends, with their names in the winner list. */
    static final Map<String, String> NAMES = new LinkedHashMap<String, String>();
    /** The points a valid claim wins, by CombinationType. */
    static final Map<String, Integer> POINTS = new LinkedHashMap<String, Integer>();

    static {
        add("early_five", "Early Five", 50);
        add("top_line", "Top Line", 100);
        add("middle_line", "Middle Line", 100);
        add("bottom_line", "Bottom Line", 100);
        add("left_half_house", "Left Half House", 150);
        add("right_half_house", "Right Half House", 150);
        add("six_corners", "Six Corners", 150);
        add("all_even_number", "All Even Numbers", 200);
        add("all_odd_number", "All Odd Numbers", 200);
        add("full_house", "First Full House", 500);
    }

    private TambolaRules() {
    }

    private static void add(String type, String name, int points) {
        NAMES.put(type, name);
        POINTS.put(type, points);
    }

    /**
     * A new ticket: cells[row][column], 0 for a blank cell.
     */
    static int[][] ticket(Random random) {
        boolean[][] used;
        int[] perColumn;
        do {
            used = new boolean[3][9];
            perColumn = new int[9];
            for (int row = 0; row < 3; row++) {
                List<Integer> columns = new ArrayList<Integer>();
                for (int c = 0; c < 9; c++) {
                    columns.add(c);
                }
                Collections.shuffle(columns, random);
                for (int c : columns.subList(0, 5)) {
                    used[row][c] = true;
                    perColumn[c]++;
                }
            }
        } while (!allColumnsUsed(perColumn));
        int[][] cells = new int[3][9];
        for (int c = 0; c < 9; c++) {
            int low = c == 0 ? 1 : 10 * c;
            int high = c == 8 ? 90 : 10 * c + 9;
            List<Integer> range = new ArrayList<Integer>();
            for (int n = low; n <= high; n++) {
                range.add(n);
            }
            Collections.shuffle(range, random);
            List<Integer> picked = new ArrayList<Integer>(range.subList(0, perColumn[c]));
            Collections.sort(picked);
            int next = 0;
            for (int row = 0; row < 3; row++) {
                if (used[row][c]) {
                    cells[row][c] = picked.get(next++);
                }
            }
        }
        return cells;
    }

    private static boolean allColumnsUsed(int[] perColumn) {
        for (int count : perColumn) {
            if (count == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ticket's numbers a combination needs, in ticket order (early five: all 15, of which any
     * five will do). The halves are the five left and the five right columns (the middle column
     * belongs to both); the six corners are the first and the last number of each row.
     */
    static List<Integer> needed(int[][] cells, String type) {
        List<Integer> numbers = new ArrayList<Integer>();
        for (int row = 0; row < 3; row++) {
            int first = -1;
            int last = -1;
            for (int c = 0; c < 9; c++) {
                int n = cells[row][c];
                if (n == 0) {
                    continue;
                }
                if (first < 0) {
                    first = n;
                }
                last = n;
                boolean take;
                if (type.equals("top_line")) {
                    take = row == 0;
                } else if (type.equals("middle_line")) {
                    take = row == 1;
                } else if (type.equals("bottom_line")) {
                    take = row == 2;
                } else if (type.equals("left_half_house")) {
                    take = c <= 4;
                } else if (type.equals("right_half_house")) {
                    take = c >= 4;
                } else if (type.equals("all_even_number")) {
                    take = n % 2 == 0;
                } else if (type.equals("all_odd_number")) {
                    take = n % 2 == 1;
                } else {
                    take = type.equals("early_five") || type.equals("full_house");
                }
                if (take) {
                    numbers.add(n);
                }
            }
            if (type.equals("six_corners")) {
                numbers.add(first);
                numbers.add(last);
            }
        }
        return numbers;
    }

    /**
     * Whether the numbers complete the combination: early five needs any five of the ticket's
     * numbers among them, every other combination all the numbers it needs (at least one).
     */
    static boolean complete(int[][] cells, String type, Collection<Integer> numbers) {
        List<Integer> needed = needed(cells, type);
        if (type.equals("early_five")) {
            int count = 0;
            for (int n : needed) {
                if (numbers.contains(n)) {
                    count++;
                }
            }
            return count >= 5;
        }
        return !needed.isEmpty() && numbers.containsAll(needed);
    }

    /**
     * The ticket as the app's grids read it: the 27 cells row by row, comma-separated, a blank
     * cell as a space (an empty piece would be lost at the end and would match an empty list of
     * crossed numbers).
     */
    static String cells(int[][] cells) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < 3; row++) {
            for (int c = 0; c < 9; c++) {
                sb.append(sb.length() == 0 ? "" : ",").append(cells[row][c] == 0 ? " " : String.valueOf(cells[row][c]));
            }
        }
        return sb.toString();
    }
}
