/*
 * Counts recorded messages and keeps the latest one in static fields.
 */
package unnamed;

public final class MessageCounter {

    public static int count;
    
    public static String lastMessage;
    
    public static void record(String message) {
        count++;
        lastMessage = message;
    }

}
