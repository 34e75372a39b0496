package unnamed;

import java.io.DataInputStream;

/**
 * The packet router, set on NetworkSession: it hands each message to the handler that reads it,
 * and turns connection events into login, loading and reconnect steps.
 */
public final class PacketRouter implements StoreListener {
    public static final PacketRouter instance = new PacketRouter();
    /** The account to log in with once the connection is up; null to only connect. */
    static String loginUser, loginPass;

    public void onOpen() {
        NetworkSession s = NetworkSession.getInstance();
        NetUtil.sendReport(s.address, "hello", loginUser == null ? "" : loginUser);
        if (loginUser != null) {
            LoadingOverlay.advanceStage(2);
            GameClient.getInstance().login(loginUser, loginPass);
        }
    }

    /** The connection dropped after it was up. */
    public void onClose() {
        if (RegisterScreen.onDisconnect()) return;
        lost("Mất kết nối với máy chủ.");
    }

    /** The connection could not be made. */
    public void onError() {
        if (RegisterScreen.onDisconnect()) return;
        lost("Không kết nối được máy chủ.");
    }

    private static void lost(String message) {
        String u = ReconnectManager.getAccountName(null), p = ReconnectManager.getPassword(null);
        if (ReconnectManager.reconnecting || Game.currentScreen != Game.loginScreen) {
            if (ReconnectManager.scheduleReconnect(u, p, new ReloginTask(u, p))) return;
        }
        if (LoadingOverlay.loading) LoadingOverlay.showError(message);
        else {
            Game.loginScreen.show();
            Game.showMessage(message);
        }
    }

    public void accept(CacheEntry2 msg) {
        DataInputStream in = msg.getInput();
        try {
            switch (msg.type) {
                case GameClient.LOGIN:
                    readLogin(in);
                    break;
                case GameClient.REGISTER:
                    LoadingOverlay.stopLoading();
                    RegisterScreen.handleResponse(in);
                    break;
                case GameClient.CREATE:
                    readCreate(in);
                    break;
                default:
                    Log.print("goi chua xu ly " + msg.type);
            }
        } catch (Exception e) {
            Watchdog.logError("goi " + msg.type, e);
        }
    }

    /** 0 and the character list, or 1 and the refusal text. */
    private static void readLogin(DataInputStream in) throws java.io.IOException {
        LoadingOverlay.stopLoading();
        if (in.readByte() != 0) {
            ReconnectManager.stopReconnect();
            String why = in.readUTF();
            Game.loginScreen.show();
            Game.showMessage(why);
            return;
        }
        // A drop within 5 s of this login is not retried (ReconnectManager.scheduleReconnect).
        ReconnectManager.markAttemptTime();
        SlotSelectScreen slots = SlotSelectScreen.getInstance();
        slots.setSlots(in);
        // While reconnecting, ReconnectManager.processReconnect enters the last slot again.
        if (slots.names.length == 0) CreateCharacterScreen.getInstance().show();
        else slots.show();
    }

    /** 0, the new character list and the new slot, which is entered; or 1 and the refusal. */
    private static void readCreate(DataInputStream in) throws java.io.IOException {
        LoadingOverlay.stopLoading();
        if (in.readByte() != 0) {
            Game.showMessage(in.readUTF());
            return;
        }
        SlotSelectScreen slots = SlotSelectScreen.getInstance();
        slots.setSlots(in);
        CreateCharacterScreen.instance = null;
        slots.show();
        slots.enterSlot(in.readByte());
    }
}
