/*
 * Logs messages and errors and clears interface state that seems stuck. handleFrameError hides the
 * dialog and menu when frame errors keep coming for over 2000 ms. checkStuckState drops a dialog
 * that has stayed for over 2000 ms while input keeps arriving, and hides a visible empty menu. It
 * also closes a quest dialog once that dialog has stayed open, with the world in front and nothing
 * over it, for over 2000 ms. restartCount counts each of these interventions.
 */
package unnamed;

public final class Watchdog {
    private static Object lastScreen;
    private static long screenSince;
    private static long lastInputTime;
    private static long dialogSince;
    public static int restartCount;
    public static String lastMessage;
    public static int errorCount;
    private static long stallSince;

    /**
     * Writes the same lastScreen and screenSince that checkStuckState uses to time dialogs.
     */
    public static void setCurrentScreen(Object o) {
        lastScreen = o;
        screenSince = System.currentTimeMillis();
    }

    public static void recordInput() {
        lastInputTime = System.currentTimeMillis();
    }

    public static void logMessage(String msg) {
        lastMessage = msg;
        System.out.println("[GiamSat] " + msg);
    }

    /**
     * Every error is counted, but only the first 20 and then every 200th are logged, and only the
     * first 20 print a stack trace. For example, errors 21 to 199 are counted without any output.
     */
    public static void logError(String context, Throwable t) {
        errorCount++;
        lastMessage = "loi " + context + ": " + t;
        if (errorCount <= 20 || errorCount % 200 == 0) {
            // Before the world is first entered, an error is also a start error (StartupMonitor's strip and report).
            if (Game.world == null) StartupMonitor.logError(context, t);
            logMessage(lastMessage + " (lan " + errorCount + ")");
            if (errorCount <= 20) {
                t.printStackTrace();
            }
        }
    }

    public static void resetStall() {
        stallSince = 0L;
    }

    /**
     * stallSince marks the first error of a run, with 0 meaning no run. An error arriving more
     * than 2000 ms after that start clears the dialog and menu and starts afresh, and resetStall
     * ends a run early.
     */
    public static void handleFrameError(Throwable t) {
        logError("nhip game", t);
        long now = System.currentTimeMillis();
        if (stallSince == 0L) {
            stallSince = now;
        } else if (now - stallSince > 2000L) {
            logMessage("nhip loi lien tuc " + (now - stallSince) + " ms: go hop thoai " + className(Game.dialog) + " / menu");
            restartCount++;
            Game.dialog = null;
            if (Game.menu != null) {
                Game.menu.visible = false;
            }

            stallSince = 0L;
        }
    }

    static String className(Object o) {
        return o == null ? "-" : o.getClass().getName();
    }

    public static void checkStuckState() {
        long now = System.currentTimeMillis();
        // Input counts as recent only within 500 ms; without it, this check never drops a dialog,
        // however long the dialog stays.
        boolean hasInput = lastInputTime > 0L && now - lastInputTime < 500L;
        BaseScreen2 cur = Game.dialog;
        if (cur == null) {
            lastScreen = null;
        } else if (cur != lastScreen) {
            lastScreen = cur;
            screenSince = now;
        } else if (hasInput && now - screenSince > 2000L) {
            logMessage("go hop thoai khong ai ve duoc 2000 ms: " + className(cur));
            restartCount++;
            if (Game.dialog == cur) {
                Game.dialog = null;
            }

            lastScreen = null;
        }

        if (Game.menu != null && Game.menu.visible && (Game.menu.items == null || Game.menu.items.size() == 0)) {
            logMessage("tat menu rong");
            restartCount++;
            Game.menu.visible = false;
        }

        QuestDialog dialog = GameWorld.questDialog;
        boolean questAlive = dialog != null && dialog.open
                && Game.currentScreen == Game.world
                && Game.dialog == null
                && (Game.menu == null || !Game.menu.visible)
                && !LoadingOverlay.loading;
        // dialogSince is 0 while no timing runs, so the 2000 ms must pass with every condition
        // holding throughout.
        if (!questAlive) {
            dialogSince = 0L;
        } else if (dialogSince == 0L) {
            dialogSince = now;
        } else if (now - dialogSince > 2000L) {
            logMessage("dong hoi thoai nhiem vu khong con hien: " + dialog.title);
            restartCount++;
            dialog.close();
            dialogSince = 0L;
        }
    }
}
