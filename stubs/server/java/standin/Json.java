/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tiny JSON writer: Map to an object (in the map's order), Collection to an array, and
 * String, Number, Boolean and null as themselves. Anything else is written as its toString().
 */
public final class Json {

    /** Rows in one page of a paged list. */
    static final int PAGE_SIZE = 10;

    private Json() {
    }

    /**
     * An object from name/value pairs in order: obj("StatusCode", 11, "data", rows).
     */
    public static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Page pageNumber (from 1, PAGE_SIZE rows) of the rows as the app's paged lists read it: 11 with
     * data holding the entries "0".."n-1", TOTAL_NUMBER_OF_PAGES, TOTAL_NUMBER_OF_RECORDS and the
     * extra name/value pairs; 20 (No More Records) past the last page (page 1 of no rows is an empty
     * page), 31 for a page number that is not one.
     */
    static Map<String, Object> page(List<? extends Map<String, ?>> rows, String pageNumber, Object... extra) {
        int pageNo;
        try {
            pageNo = Integer.parseInt(pageNumber.trim());
        } catch (NumberFormatException e) {
            return obj("StatusCode", 31);
        }
        int pages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pageNo < 1) {
            return obj("StatusCode", 31);
        }
        if (pageNo > Math.max(pages, 1)) {
            return obj("StatusCode", 20);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        int from = (pageNo - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, rows.size()); i++) {
            data.put(String.valueOf(i - from), rows.get(i));
        }
        data.put("TOTAL_NUMBER_OF_PAGES", pages);
        data.put("TOTAL_NUMBER_OF_RECORDS", rows.size());
        data.putAll(obj(extra));
        return obj("StatusCode", 11, "data", data);
    }

    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            string(sb, value.toString());
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
