/*
 * Drives the client end to end through login, registration, character creation, lost and refused
 * connections, server-list storage and logout. Each test starts from a fresh client on the login
 * screen. It fills screen fields directly and runs their actions, then polls shared static state
 * such as Game.currentScreen, Game.dialog and NetworkSession with Client.waitFor under a timeout.
 * Counters from Client.count are read before an action and compared after it, so assertions hold
 * whatever earlier tests sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Connection, login, registration and character creation against the server stand-in. */
public class ConnectionTest {
    /**
     * Runs before every test so each one begins at the login screen; start has to come before
     * toLogin.
     */
    @Before
    public void toLogin() throws Exception {
        Client.start();
        Client.toLogin();
    }

    /**
     * Both fields are written before login is called, since login reads them at that moment.
     */
    private static void login(String user, String pass) {
        Game.loginScreen.usernameField.setText(user);
        Game.loginScreen.passwordField.setText(pass);
        Game.loginScreen.login();
    }

    /**
     * Polls for up to 10 s until the message dialog is the open dialog and part appears anywhere
     * in its text.
     */
    private static boolean messageShown(String part) throws InterruptedException {
        return Client.waitFor(() -> Game.dialog == MessageDialog.instance && MessageDialog.instance.message.indexOf(part) >= 0, 10000);
    }

    @Test
    public void connectsWithKeyExchangeHelloKeepAliveAndErrorLog() throws Exception {
        // These baselines let the later asserts compare against earlier values instead of absolute
        // counts.
        int hellos = Client.count(1), keepAlives = Client.count(11), logs = Client.count(-123);
        login("demo", "123456");
        assertTrue(Client.waitFor(() -> Game.currentScreen == SlotSelectScreen.instance, 10000));
        // A non-null cipherKey once slot select is reached shows that the key exchange finished
        // during login.
        assertTrue(NetworkSession.getInstance().cipherKey != null);
        assertEquals(hellos + 1, Client.count(1));
        // At 100 ms a keep-alive falls due well inside the 3 s wait. The static interval is set
        // back to 30000 straight after, because it outlives this test.
        NetworkSession.keepAliveInterval = 100;
        assertTrue(Client.waitFor(() -> Client.count(11) > keepAlives, 3000));
        NetworkSession.keepAliveInterval = 30000;
        NetworkSession.sendLog("test");
        assertTrue(Client.waitFor(() -> Client.count(-123) > logs, 3000));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndRightOneListsTheCharacters() throws Exception {
        // After a refused password the dialog is closed and the same client logs in with the right
        // one, so a refusal must leave login usable.
        login("demo", "nope99");
        assertTrue(messageShown("Sai tên tài khoản"));
        Game.closeDialog();
        login("demo", "123456");
        assertTrue(Client.waitFor(() -> Game.currentScreen == SlotSelectScreen.instance, 10000));
        assertEquals("ashdemo", SlotSelectScreen.instance.names[0]);
    }

    @Test
    public void registerChecksFieldsAnswersTheChallengeAndCreatesACharacter() throws Exception {
        // After a login and a logout, registering only connects: demo is not logged in again.
        login("demo", "123456");
        assertTrue(Client.waitFor(() -> Game.currentScreen == SlotSelectScreen.instance, 10000));
        // The left command is the logout that the comment above refers to.
        SlotSelectScreen.instance.leftCommand.action.run();
        // The later assertEquals expects this count unchanged, which shows that registering does
        // not log in again.
        int logins = Client.count(2);
        RegisterScreen.loadUsername();
        // The first submit has f[1] and f[2] differ and must stop at the mismatch message. Once
        // f[2] matches, the submit goes on to the challenge prompt.
        Field[] f = RegisterScreen.getInputFieldsOf(RegisterScreen.getInstance());
        f[0].setText("misty01");
        f[1].setText("water12");
        f[2].setText("water13");
        RegisterScreen.getInstance().submit();
        assertTrue(messageShown("Mật khẩu nhập lại không khớp."));
        Game.closeDialog();
        f[2].setText("water12");
        RegisterScreen.getInstance().submit();
        assertTrue(Client.waitFor(() -> Game.dialog == Game.prompt, 10000));
        // Removing " = ?" and splitting on " + " leaves the two operands: "3 + 4 = ?" gives {"3",
        // "4"}, and 7 is typed.
        String[] sum = Game.prompt.text.replace(" = ?", "").split(" \\+ ");
        // The answer is typed as it stands, then confirmed with the dialog's button.
        Client.type("" + (Integer.parseInt(sum[0]) + Integer.parseInt(sum[1])));
        // region gives {x, y, width, height}, and the tap goes to its centre: {10, 20, 40, 16}
        // taps (30, 28).
        int[] ok = Client.region("so-ok");
        Client.tap(ok[0] + ok[2] / 2, ok[1] + ok[3] / 2);
        assertEquals(logins, Client.count(2));
        assertTrue(messageShown("Đăng ký thành công tài khoản misty01"));
        // The success dialog's last button action leads on to character creation.
        MessageDialog.instance.buttonActions[MessageDialog.instance.buttonActions.length - 1].run();
        assertTrue(Client.waitFor(() -> Game.currentScreen == CreateCharacterScreen.instance, 10000));

        CreateCharacterScreen create = CreateCharacterScreen.instance;
        // A three-letter name is refused with a length message, and the dialog is closed before a
        // valid name is tried.
        create.nameField.setText("abc");
        create.rightCommand.action.run();
        assertTrue(messageShown("4 đến 15"));
        Game.closeDialog();
        create.nameField.setText("Starmie1");
        // Entering the world after creation shows as a rise in count(5). The new character must
        // then head the slot list.
        int enters = Client.count(5);
        create.rightCommand.action.run();
        assertTrue(Client.waitFor(() -> Client.count(5) > enters, 10000));
        assertEquals("Starmie1", SlotSelectScreen.instance.names[0]);
    }

    @Test
    public void unreachableServerShowsTheLoadErrorAndRetryLogsIn() throws Exception {
        // With the server stopped, login fails and shows the load-error dialog. After the server
        // restarts on the same port, the dialog's second handler retries, and count(2) rising
        // above zero shows a login went through.
        Client.stopServer();
        login("demo", "123456");
        assertTrue(messageShown("Kiểm tra mạng"));
        assertEquals("Không tải được dữ liệu", MessageDialog.instance.title);
        Client.startServer(Client.port);
        MessageDialog.instance.buttonHandlers[1].run();
        assertTrue(Client.waitFor(() -> Client.count(2) > 0, 8000));
    }

    @Test
    public void lostConnectionRetriesAndComesBack() throws Exception {
        login("demo", "123456");
        assertTrue(Client.waitFor(() -> Game.currentScreen == SlotSelectScreen.instance, 10000));
        // The slot is entered so that the drop happens inside the world, which the final wait
        // checks through Game.world.
        SlotSelectScreen.instance.enterSlot(0);
        // A drop within 5 s of a login is not retried.
        Thread.sleep(5200);
        // Stopping the server after the 5 s window must put the retry status in LoadingOverlay;
        // restarting it lets the retry reach the world again.
        Client.stopServer();
        assertTrue(Client.waitFor(() -> LoadingOverlay.statusText != null
                && LoadingOverlay.statusText.startsWith("Mất kết nối · đang thử lại"), 10000));
        Client.startServer(Client.port);
        assertTrue(Client.waitFor(() -> Game.currentScreen == Game.world && Client.count(5) > 0, 12000));
    }

    @Test
    public void aServerListFromTheServerIsStoredAndListedAtTheNextStart() throws Exception {
        // Each entry is a name followed by ":host:port", and entries are joined with ';'. Both
        // point at this test's server.
        String p = ":127.0.0.1:" + Client.port;
        System.setProperty("standin.servers", "May chu 1" + p + ";May chu 2" + p);
        // readSettings is called again so the server takes up the property. The finally block
        // clears it and reads again, so later tests see the default list.
        server.GameServer.readSettings();
        try {
            Client.enterWorld();
            assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 5000));
            assertTrue(DialogScreen2.getInstance().message.endsWith("Danh sách máy chủ mới: May chu 1, May chu 2."));
            // Answering the dialog with key -5 must disconnect and return to the login screen.
            Client.key(-5);
            assertTrue(Client.waitFor(() -> Game.currentScreen == Game.loginScreen, 2000));
            assertTrue(!NetworkSession.getInstance().connected);
            // Clearing names and resetting makes Background read the list again from what was
            // stored, the same list the next start would see.
            Background.names = null;
            Background.getInstance().reset();
            assertEquals("May chu 2", Background.names[1]);
            // After key -4 the chosen background has to be index 1.
            Client.key(-4);
            assertTrue(Client.waitFor(() -> Background.backgroundId == 1, 2000));
        } finally {
            System.clearProperty("standin.servers");
            server.GameServer.readSettings();
            // Deleting the stored record and resetting Background to 0 keeps the list and the
            // choice from carrying over into other tests.
            javax.microedition.rms.RecordStore.deleteRecordStore("nqshIP");
            Background.backgroundId = 0;
            Background.getInstance().reset();
        }
    }

    @Test
    public void loggingOutFromTheWorldDropsTheConnection() throws Exception {
        Client.enterWorld();
        // HUD button 33 opens the menu. Selecting its last item, checked to be the logout entry,
        // and running the left command must drop the connection at once, before the screen switch
        // is awaited.
        Client.hud(33);
        assertTrue(Client.waitFor(() -> Game.menu.visible, 2000));
        Game.menu.selected = Game.menu.items.size() - 1;
        assertEquals("Đăng xuất", ((MenuItem) Game.menu.items.lastElement()).label);
        Game.menu.leftCommand.action.run();
        assertTrue(!NetworkSession.getInstance().connected);
        assertTrue(Client.waitFor(() -> Game.currentScreen == Game.loginScreen, 3000));
    }
}
