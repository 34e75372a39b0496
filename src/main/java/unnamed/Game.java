package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The main canvas: its loop thread updates and paints the current screen, the open dialog and
 * the overlays about 30 times a second, and it turns key and pointer events into the state the
 * screens read.
 */
public class Game extends Canvas implements Runnable {
    public static Game canvas;

    public static int screenWidth, screenHeight, centerX, centerY;
    /** Height the login and logo layouts fit into: the screen above the soft-key bar. */
    public static int visibleHeight;
    public static int topOffset;
    /** World-object culling distance (px). */
    public static final int CULL_FAR = 200;
    /** Frames since start. */
    public static int tick;
    public static boolean touchEnabled;
    public static final Random random = new Random();

    public static BaseScreen currentScreen;
    /** The one open dialog or overlay; it takes the keys before the screen. */
    public static BaseScreen2 dialog;
    public static PopupMenu menu;
    public static AmountDialog prompt;
    public static LoginScreen loginScreen;
    /** The one world scene (map, actors, effects, HUD). */
    public static GameWorld world;

    /** Key state by keypad number: 0-9, 10 '*', 11 '#', 2/4/6/8 directions, 5 fire, 12/13 soft keys. */
    public static final boolean[] keyPressed = new boolean[14];
    public static final boolean[] keyHeld = new boolean[14];

    /** Events that arrived since the last tick: a tick sees each of them exactly once. */
    private static final boolean[] keyArrived = new boolean[14];
    private static boolean pressArrived, releaseArrived;

    /** The player is walking to a tapped tile (tileX, tileY) by hand; AutoBattle backs off meanwhile. */
    public static boolean followMode;
    public static int tileX, tileY;

    public static int pointerX, pointerY, pressX, pressY;
    /** A press, a release (tap) not yet consumed; held while down; dragged since the press. */
    public static boolean pointerPressed, pointerReleased, pointerHeld, pointerDragged;
    /** HUD slots by keypad key 0-9 (see GameWorld.slotIds): tapped this frame, held down, released after aiming. */
    public static final boolean[] slotPressed = new boolean[10], slotReady = new boolean[10], slotUsed = new boolean[10];
    /** While blocked, screens ignore their own input. */
    public static final InputState inputState = new InputState();

    public static final class InputState {
        public boolean blocked;
    }

    private boolean running;

    public void init() {
        canvas = this;
        setFullScreenMode(true);
        touchEnabled = hasPointerEvents();
        HitRegions.minRegion = TouchRegions.minTouchSize = touchEnabled ? 28 : 0;
        layout(getWidth(), getHeight());
        StartupMonitor.setStatus("man hinh dang nhap");
        try {
            menu = new PopupMenu();
            prompt = new AmountDialog();
            loginScreen = new LoginScreen();
            loginScreen.show();
        } catch (Throwable t) {
            // The loop still runs, so the diagnostics strip shows the error.
            StartupMonitor.logError("khoi tao", t);
        }
        FrameTimer.targetFps = 50;
        running = true;
        new Thread(this).start();
        StartupMonitor.startWatchdog(this);
        StartupMonitor.done = true;
    }

    private static void layout(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        centerX = w / 2;
        centerY = h / 2;
        visibleHeight = h - BaseScreen.bottomBarHeight;
    }

    protected void sizeChanged(int w, int h) {
        if (w > 0 && h > 0) layout(w, h);
        else layout(getWidth(), getHeight());
    }

    /** Logic runs on a 40 ms tick; frames are painted at FrameTimer's rate, smoothed between ticks. */
    public void run() {
        long nextTick = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            if (now >= nextTick) {
                try {
                    // Inside the try: the reader thread may change the world's lists meanwhile.
                    FrameTimer.beginFrame(now);
                    update();
                } catch (Throwable t) {
                    Watchdog.logError("update", t);
                }
                Watchdog.checkStuckState();
                nextTick = Math.max(nextTick + TICK_MS, now - TICK_MS);
            }
            long nextFrame = FrameTimer.paceFrame(this, System.currentTimeMillis());
            long wait = Math.min(nextTick, nextFrame) - System.currentTimeMillis();
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static final int TICK_MS = 40;

    private static void update() {
        tick++;
        for (int i = 0; i < keyArrived.length; i++) {
            if (keyArrived[i]) {
                keyArrived[i] = false;
                keyPressed[i] = true;
            }
        }
        if (pressArrived) {
            pressArrived = false;
            pointerPressed = true;
        }
        if (releaseArrived) {
            releaseArrived = false;
            pointerReleased = true;
        }
        ReconnectManager.processReconnect();
        LoadingOverlay.checkStall();
        AppUpdate.tick();
        if (pointerReleased && !HitRegions.dispatchAt()) TouchRegions.dispatchTouch();
        if (dialog != null) dialog.update();
        else if (menu.visible) menu.update();
        else if (currentScreen != null) currentScreen.update();
        // Events not consumed this frame are dropped.
        for (int i = 0; i < keyPressed.length; i++) keyPressed[i] = false;
        pointerPressed = false;
        pointerReleased = false;
    }

    /** A new frame's tap regions: the ones drawn before go. */
    private static void clearRegions() {
        HitRegions.resetBuffers();
        TouchRegions.clearActive();
        HitRegions.setFrameId(tick);
        TouchRegions.setFrame(tick);
    }

    protected void paint(Graphics g) {
        clearRegions();
        try {
            resetGraphics(g);
            FrameTimer.smoothFrame();
            try {
                if (currentScreen != null) currentScreen.paint(g);
            } finally {
                FrameTimer.restoreFrame();
            }
            // Toasts show over every screen (anchored at the bottom); the world draws its own.
            if (currentScreen != world) {
                resetGraphics(g);
                NoticeHud.paint(g);
            }
            if (menu.visible || dialog != null) {
                // A tap on an open menu or dialog reaches it alone: the screen's tap regions go.
                clearRegions();
            }
            if (menu.visible) {
                resetGraphics(g);
                menu.paint(g);
            }
            if (dialog != null) {
                resetGraphics(g);
                dialog.paint(g);
                // A dialog that keeps being drawn is not stuck (Watchdog.checkStuckState).
                Watchdog.setCurrentScreen(dialog);
            }
            // The tooltip of a tapped xu / lượng badge (EventAction), over screen and dialog.
            CurrencyHelper.drawEventBanner(g);
        } catch (Throwable t) {
            Watchdog.logError("paint", t);
        }
        HitRegions.swapBuffers();
        TouchRegions.swapBuffers();
        resetGraphics(g);
        StartupMonitor.drawOverlay(g, screenWidth, screenHeight);
    }

    /** Keypad number for a key code, -1 for keys outside the table. */
    private int keyIndex(int code) {
        if (code >= KEY_NUM0 && code <= KEY_NUM9) return code - KEY_NUM0;
        if (code == KEY_STAR) return 10;
        if (code == KEY_POUND) return 11;
        if (code == -6) return 12;
        if (code == -7) return 13;
        int action;
        try {
            action = getGameAction(code);
        } catch (Exception e) {
            return -1;
        }
        switch (action) {
            case UP: return 2;
            case DOWN: return 8;
            case LEFT: return 4;
            case RIGHT: return 6;
            case FIRE: return 5;
        }
        return code == 10 || code == 13 ? 5 : -1;
    }

    public void keyPressed(int code) {
        Watchdog.recordInput();
        int k = keyIndex(code);
        if (k >= 0) {
            keyArrived[k] = true;
            keyHeld[k] = true;
        }
        if (dialog != null) dialog.keyPressed(code);
        else if (menu.visible) {
            if (!menu.handleKey(code)) BaseScreen.runSoftKey(code, menu.leftCommand, menu.centerCommand, menu.rightCommand);
        } else if (currentScreen != null) {
            // A key the screen took (a digit typed into a field) is no direction or fire press.
            if (currentScreen.handleKey(code)) {
                if (k >= 0) keyArrived[k] = false;
            } else {
                BaseScreen.runSoftKey(code, currentScreen.leftCommand, currentScreen.centerCommand, currentScreen.rightCommand);
            }
        }
    }

    public void keyReleased(int code) {
        int k = keyIndex(code);
        if (k >= 0) keyHeld[k] = false;
    }

    protected void pointerPressed(int x, int y) {
        Watchdog.recordInput();
        pointerX = pressX = x;
        pointerY = pressY = y;
        pressArrived = true;
        pointerHeld = true;
        pointerDragged = false;
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDragged = true;
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerHeld = false;
        releaseArrived = true;
    }

    public static boolean isKeyPressed(int k) {
        return keyPressed[k];
    }

    public static boolean isKeyHeld(int k) {
        return keyHeld[k];
    }

    public static boolean isPointerInRect(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    /** 0, 1 or 2 for the soft-key third of the bottom bar under the pointer, -1 elsewhere. */
    public static int getPointerCommand() {
        if (pointerY < screenHeight - BaseScreen.bottomBarHeight) return -1;
        return pointerX * 3 / screenWidth;
    }

    /** Clears every key and pointer event, so the same press doesn't act twice. */
    public static void resetInput() {
        for (int i = 0; i < keyPressed.length; i++) keyPressed[i] = keyHeld[i] = keyArrived[i] = false;
        pointerPressed = pointerReleased = pointerDragged = pressArrived = releaseArrived = false;
    }

    /** Puts g back to the whole screen. */
    public static void resetGraphics(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static int randomBetween(int lo, int hi) {
        return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    public static void showMessage(String msg) {
        MessageDialog.show(null, msg);
    }

    /** A message whose one button runs then. */
    public static void showMessage(String msg, Action then) {
        MessageDialog.showDialog(null, msg, 0, new String[] {"OK"}, new int[] {2}, new Action[] {then}, then);
    }

    public static void closeDialog() {
        if (dialog != null) dialog.close();
        dialog = null;
        onDialogClosed();
    }

    /** After a dialog left the slot: the press that closed it doesn't reach the screen. */
    public static void onDialogClosed() {
        resetInput();
    }

    public static void closeMenu() {
        menu.visible = false;
    }

    /** Yes/no question (DialogScreen2); cancelling only closes it. */
    public static void confirm(String msg, Action onYes) {
        confirm(msg, onYes, null);
    }

    public static void confirm(String msg, Action onYes, Action onNo) {
        DialogScreen2.show(null, msg, null, onYes, onNo);
    }

    /** The loading overlay until the reply arrives; only a cancelable one offers "Huỷ". */
    public static void showLoading(String text, boolean cancelable) {
        LoadingOverlay.startLoading(0, text);
        LoadingOverlay.screen.cancelable = cancelable;
    }

    public static void showLoading() {
        showLoading(null, false);
    }

    public static void hideLoading() {
        LoadingOverlay.stopLoading();
    }

    /** After a request sent from a menu or confirm: the menu closes and stale input is dropped. */
    public static void refreshState() {
        closeMenu();
        resetInput();
    }

    /** Opens the connection to the chosen server unless it is open; the router hears the outcome. */
    public static void connect() {
        NetworkSession s = NetworkSession.getInstance();
        s.setListener(PacketRouter.instance);
        if (s.connected || s.connecting) return;
        Background.getInstance();
        // A new server list (ApplyUpdateAction) may be shorter than the chosen index.
        int i = Background.backgroundId < Background.labels.length ? Background.backgroundId : 0;
        s.address = Background.labels[i] + ":" + (Background.sizes[i] & 0xFFFF);
        s.connect("socket://" + s.address);
    }

    public static void login(String user, String pass) {
        ReconnectManager.setCredentials(user, pass);
        PacketRouter.loginUser = user;
        PacketRouter.loginPass = pass;
        LoadingOverlay.startLoading(1, "Đang kết nối máy chủ");
        if (NetworkSession.getInstance().connected) {
            LoadingOverlay.advanceStage(2);
            GameClient.getInstance().login(user, pass);
        } else {
            connect();
        }
    }
}
