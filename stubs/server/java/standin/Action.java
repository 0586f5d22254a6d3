/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

/**
 * One server action. The answer is a tree of Map (use LinkedHashMap), List, String, Number,
 * Boolean and null, written out as JSON; a byte[] answer is sent as a JPEG image instead.
 */
public interface Action {
    Object handle(Req r);
}
