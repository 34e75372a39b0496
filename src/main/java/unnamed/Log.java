package unnamed;

// Nhật ký gỡ lỗi: in qua Watchdog, đếm lỗi và bật chế độ tiết kiệm bộ nhớ khi hụt bộ nhớ.
public final class Log {
    /** Messages logged since start; sent with the -123 error report. */
    public static int count;
    /** Set after an allocation ran out of memory. */
    public static boolean lowMemory;
    public static int lowMemoryCount;

    public static void print(String msg) {
        count++;
        Watchdog.logMessage(msg);
    }

    /** Called after an OutOfMemoryError: the game switches to its saving mode. */
    public static void log(String msg) {
        lowMemory = true;
        lowMemoryCount++;
        print(msg);
        System.gc();
    }

    /** Called before a buffer of size bytes is allocated: collects first when it won't fit. */
    public static void log(int size) {
        if (Runtime.getRuntime().freeMemory() < size) System.gc();
    }

    /** Loading finished: its garbage is collected. */
    public static void flush() {
        System.gc();
    }
}
