package standin;

/**
 * One server action. The answer is a tree of Map (use LinkedHashMap), List, String, Number,
 * Boolean and null, written out as JSON; a byte[] answer is sent as a JPEG image instead.
 */
public interface Action {
    Object handle(Req r);
}
