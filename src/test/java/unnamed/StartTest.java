/*
 * Drives the client through start-up in a JUnit run: a class-level hook starts it once through
 * Client.start, and the tests then check the first screen, typing into the login form, and the
 * path from an unreadable reply to the start-up overlay and error reporting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class, so every test shares one started client and its static Game
        // state.
        Client.start();
    }

    @Test
    public void midletStartsOnTheLoginScreen() {
        assertSame(Game.loginScreen, Client.firstScreen);
        assertEquals(640, Game.screenWidth);
        assertTrue(Game.touchEnabled);
    }

    @Test
    public void typedTextGoesToTheFocusedFieldAndRegisterComesBack() throws Exception {
        Client.toLogin();
        // Both fields are emptied first because the shared client may still hold text from an
        // earlier test.
        Game.loginScreen.usernameField.setText("");
        Game.loginScreen.passwordField.setText("");
        Client.type("ash1");
        assertEquals("ash1", Game.loginScreen.usernameField.getText());
        Client.key(-2);
        Client.type("pw");
        assertEquals("pw", Game.loginScreen.passwordField.getText());
        Client.key(-6);
        assertTrue(Client.waitFor(() -> Game.currentScreen instanceof RegisterScreen, 2000));
        Client.key(-6);
        assertTrue(Client.waitFor(() -> Game.currentScreen == Game.loginScreen, 2000));
    }

    @Test
    public void anErrorBeforeTheWorldShowsTheStartStripAndIsReportedOnConnecting() throws Exception {
        Client.toLogin();
        int logs = Client.count(-123);
        // A reply the router can't read (an empty login answer) before the world was ever entered.
        PacketRouter.instance.accept(new CacheEntry2(GameClient.LOGIN));
        assertTrue(StartupMonitor.shouldShowOverlay());
        assertTrue(StartupMonitor.summary(), StartupMonitor.summary().contains("goi 2: "));
        // An error raised every frame is handed on within the watchdog's limit: the first 20, then every 200th.
        int errors = StartupMonitor.errorCount;
        // With 400 calls, the first 20 are passed on, and then the 200th and the 400th, so at most
        // 22 are added.
        for (int i = 0; i < 400; i++) Watchdog.logError("paint", new NullPointerException());
        assertTrue(StartupMonitor.errorCount - errors <= 22);
        PacketRouter.loginUser = null;
        Game.connect();
        // Success is a rise in the -123 count over the value read before the unreadable reply was
        // sent.
        assertTrue(Client.waitFor(() -> Client.count(-123) > logs, 5000));
    }
}
