/*
 * Drives automatic re-login after a lost connection. scheduleReconnect counts up to three
 * attempts, shows a loading notice and starts a ReconnectTask thread, which waits that attempt's
 * delay and hands the login runnable back through setPendingTask. processReconnect runs that
 * runnable on its caller's thread. While reconnecting, it then asks the slot selection screen to
 * re-enter resumeSlot, and it ends the cycle with stopReconnect once the world has a connected
 * player with an account name.
 */
package unnamed;

public final class ReconnectManager {

    static String accountName = "", passwordValue = "";
    public static int resumeSlot = -1;
    /**
     * Delay per attempt index: 2 s, 5 s, then 10 s; the retryCount limit of 3 keeps the index in
     * range.
     */
    static final long[] retryDelaysMs = {2000, 5000, 10000};
    public static int retryCount;

    /**
     * Volatile because the retry thread and the calling thread both touch these fields.
     */
    public static volatile boolean reconnecting;
    public static boolean disabled;

    private static volatile Runnable pendingTask;
    private static boolean attemptInFlight;
    private static long lastAttemptTime;

    // Schedules a delayed login retry; at most 3 retries, and not within 5 seconds of the last notice.
    public static boolean scheduleReconnect(final String u, final String p, final Runnable doLogin) {
        // A refusal also comes within 5000 ms of the last markAttemptTime. Any refusal resets
        // retryCount to 0 and clears reconnecting, so the next accepted call starts again at the
        // first delay.
        if (disabled || doLogin == null || u == null || u.length() == 0 || p == null || p.length() == 0
                || System.currentTimeMillis() - lastAttemptTime < 5000 || retryCount >= 3) {
            Watchdog.logMessage("khong tu ket noi lai: lan=" + retryCount
                    + " tk=" + (u == null ? 0 : u.length()) + " mk=" + (p == null ? 0 : p.length())
                    + " thong bao cach " + (System.currentTimeMillis() - lastAttemptTime) + " ms");
            retryCount = 0;
            reconnecting = false;
            return false;
        }
        // Post-increment: the first accepted call uses index 0 (2000 ms) and leaves retryCount at
        // 1.
        final int idx = retryCount++;
        reconnecting = true;
        Watchdog.logMessage("tu ket noi lai lan " + (idx + 1) + "/" + 3 + " sau " + retryDelaysMs[idx] + " ms");
        LoadingOverlay.startLoading(1, "Mất kết nối · đang thử lại " + (idx + 1) + "/" + 3);
        new Thread(new ReconnectTask(idx, doLogin)).start();
        return true;
    }

    static Runnable setPendingTask(Runnable r) {
        pendingTask = r;
        return r;
    }

    public static void setCredentials(String u, String p) {
        accountName = u == null ? "" : u;
        passwordValue = p == null ? "" : p;
    }

    /**
     * A null or empty argument falls back to the stored value; getPassword does the same.
     */
    public static String getAccountName(String u) {
        return u != null && u.length() > 0 ? u : accountName;
    }

    public static String getPassword(String p) {
        return p != null && p.length() > 0 ? p : passwordValue;
    }

    public static void setResumeSlot(int next) {
        resumeSlot = next;
    }

    public static void startReconnect() {
        // A count of 3 makes scheduleReconnect refuse until the count is reset. Clearing
        // attemptInFlight lets processReconnect try entering the slot.
        retryCount = 3;
        reconnecting = true;
        attemptInFlight = false;
    }

    public static void stopReconnect() {
        retryCount = 0;
        reconnecting = false;
    }

    /** Runs a task handed over by the retry timer, then tracks whether the game has been re-entered. */
    public static void processReconnect() {
        Runnable task = pendingTask;
        if (task != null) {
            // Cleared before running, so the task runs once even if it throws. attemptInFlight is
            // reset so that slot entry can be attempted after the login.
            pendingTask = null;
            attemptInFlight = false;
            try {
                task.run();
            } catch (Throwable e) {
                Watchdog.logError("tu ket noi lai", e);
            }
            return;
        }
        if (!reconnecting) {
            return;
        }
        BaseScreen current = Game.currentScreen;
        if (!attemptInFlight && current instanceof SlotSelectScreen && SlotSelectScreen.instance == current
                && resumeSlot >= 0) {
            // enterSlot's result blocks repeat entries until a new task arrives or startReconnect
            // runs.
            attemptInFlight = ((SlotSelectScreen) current).enterSlot(resumeSlot);
            if (attemptInFlight) {
                Watchdog.logMessage("tu ket noi lai: vao lai Pokemon " + resumeSlot);
            }
        } else if (current == Game.world && current != null && NetworkSession.getInstance().connected
                && !GameWorld.paused && Game.world.player != null && Game.world.player.accountName != null
                && Game.world.player.accountName.length() > 0) {
            Watchdog.logMessage("tu ket noi lai: da vao lai game");
            stopReconnect();
        }
    }

    public static void markAttemptTime() {
        lastAttemptTime = System.currentTimeMillis();
    }

}
