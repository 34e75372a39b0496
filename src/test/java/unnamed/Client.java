package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import server.GameServer;

/** Test helper: one headless MicroEmulator with the MIDlet, and the server stand-in, per test JVM. */
final class Client {
    static GameServer server;
    static ServerSocket listen;
    static int port;

    static synchronized void start() throws Exception {
        if (Game.canvas != null) return;
        startServer(0);
        File jad = File.createTempFile("game", ".jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: Game, , game.GameMidlet\nMIDlet-Name: Game\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\n"
                    + "HTBB-Phien-Ban: 1.0.0\nHTBB-May-Chu: Test:127.0.0.1:" + port + "\n");
        }
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "640", "360",
                "--propertiesjad", jad.getPath(), "game.GameMidlet"});
        waitFor(() -> Game.currentScreen != null && Game.currentScreen == Game.loginScreen, 20000);
        firstScreen = Game.currentScreen;
    }

    /** The screen the MIDlet showed first. */
    static BaseScreen firstScreen;

    /** Starts the stand-in on port (0: any free one). */
    static void startServer(int p) throws Exception {
        server = new GameServer();
        listen = new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
        port = listen.getLocalPort();
        Thread t = new Thread(() -> {
            try {
                server.serve(listen);
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Back to the login screen with no connection, dialog or retry pending. */
    static void toLogin() throws Exception {
        ReconnectManager.stopReconnect();
        ReconnectManager.setPendingTask(null);
        ReconnectManager.resumeSlot = -1;
        LoadingOverlay.stopLoading();
        LoadingOverlay.errorText = null;
        NetworkSession.getInstance().disconnect();
        waitFor(() -> !NetworkSession.getInstance().connected && !NetworkSession.getInstance().connecting, 2000);
        // The dropped connection's reader and writer threads finish before the next test connects.
        Thread.sleep(300);
        Game.closeDialog();
        Game.loginScreen.show();
        if (listen.isClosed()) startServer(port);
    }

    static void stopServer() throws Exception {
        listen.close();
        server.stop();
    }

    /** Logs in as demo (password 123456) and enters the world with its character. */
    static GameWorld enterWorld() throws Exception {
        toLogin();
        Game.loginScreen.usernameField.setText("demo");
        Game.loginScreen.passwordField.setText("123456");
        Game.loginScreen.login();
        waitFor(() -> Game.currentScreen == SlotSelectScreen.instance, 10000);
        SlotSelectScreen.instance.enterSlot(0);
        waitFor(() -> Game.currentScreen == Game.world && Game.world.player != null && Game.dialog == null, 10000);
        // The map's monsters come a little after the entry.
        waitFor(() -> {
            for (int i = 0; i < Game.world.actors.size(); i++) if (Game.world.actors.elementAt(i) instanceof Monster) return true;
            return false;
        }, 5000);
        return Game.world;
    }

    /** How many messages with this opcode the stand-in has received. */
    static int count(int opcode) {
        Integer n = server.received.get(opcode);
        return n == null ? 0 : n;
    }

    static boolean waitFor(BooleanSupplier c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return c.getAsBoolean();
    }

    /** Types text as key presses, as the emulator's keyboard does. */
    static void type(String s) throws InterruptedException {
        for (char c : s.toCharArray()) key(c);
    }

    static void key(int code) throws InterruptedException {
        int tick = Game.tick;
        Game.canvas.keyPressed(code);
        Game.canvas.keyReleased(code);
        tickDone(tick);
    }

    /** Waits until the tick that takes input sent since this tick has run: a loaded machine's game may be behind. */
    private static void tickDone(int tick) throws InterruptedException {
        waitFor(() -> Game.tick >= tick + 2, 1000);
    }

    static void tap(int x, int y) throws InterruptedException {
        int pressed = Game.tick;
        Game.canvas.pointerPressed(x, y);
        Thread.sleep(60);
        // The press and the release each get a tick of their own.
        tickDone(pressed);
        int released = Game.tick;
        Game.canvas.pointerReleased(x, y);
        Thread.sleep(120);
        tickDone(released);
    }

    /** A private or package field read by reflection, for what the game keeps out of sight. */
    static <T> T field(Class<?> c, String name, Object of, Class<T> type) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(of));
    }

    /** The rectangle of the tap region drawn under key in the last frame, or null. */
    static int[] region(String key) throws Exception {
        for (int i = 0; i < HitRegions.getRegionCount(); i++)
            if (key.equals(HitRegions.getRegionText(i))) return HitRegions.getRegionRect(i);
        Object buf = field(TouchRegions.class, "pendingBuffer", null, Object.class);
        int n = field(buf.getClass(), "count", buf, Integer.class);
        String[] names = field(buf.getClass(), "names", buf, String[].class);
        for (int i = 0; i < n; i++) {
            if (key.equals(names[i])) {
                return new int[] {field(buf.getClass(), "xs", buf, int[].class)[i], field(buf.getClass(), "ys", buf, int[].class)[i],
                    field(buf.getClass(), "widths", buf, int[].class)[i], field(buf.getClass(), "heights", buf, int[].class)[i]};
            }
        }
        return null;
    }

    /** The screen's pixels (0xRRGGBB) in a rectangle, as the game loop last painted them. */
    static int[] screen(int x, int y, int w, int h) {
        int[] px = new int[w * h];
        ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage().getRGB(px, 0, w, x, y, w, h);
        for (int i = 0; i < px.length; i++) px[i] &= 0xFFFFFF;
        return px;
    }

    /** Taps the HUD button with the given id. */
    static void hud(int id) throws Exception {
        int[] at = new int[2];
        if (!waitFor(() -> {
            try {
                for (int y = 0; y < Game.screenHeight; y += 3)
                    for (int x = 0; x < Game.screenWidth; x += 3)
                        if (GameHud.hitTestHud(Game.world, x, y) == id) {
                            at[0] = x;
                            at[1] = y;
                            return true;
                        }
            } catch (RuntimeException e) {
                // the HUD is still being laid out
            }
            return false;
        }, 3000)) throw new AssertionError("no HUD button " + id);
        tap(at[0], at[1]);
    }
}
