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
        // The session is reset after this returns; until then it must not look connected.
        NetworkSession.getInstance().connected = false;
        String u = ReconnectManager.getAccountName(null), p = ReconnectManager.getPassword(null);
        if (ReconnectManager.reconnecting || Game.currentScreen != Game.loginScreen) {
            // The retries wait on the login screen; entering the world again ends them.
            Game.loginScreen.show();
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
                case GameClient.ENTER:
                    enterWorld(in);
                    break;
                case GameClient.MAP:
                    Game.world.actors.removeAllElements();
                    Game.world.actors.addElement(Game.world.player);
                    loadMap(Game.world, in.readShort(), in.readByte());
                    break;
                case GameClient.NPC:
                    readNpcTalk(in);
                    break;
                case GameClient.PLAYER:
                    readPlayer(in);
                    break;
                case GameClient.PLAYER_MOVE: {
                    Sprite3 o = Game.world.findObject(in.readShort());
                    if (o != null) o.setPosition(in.readShort(), in.readShort());
                    break;
                }
                case GameClient.REMOVE:
                    Game.world.actors.removeElement(Game.world.findObject(in.readShort()));
                    break;
                case GameClient.MONSTER:
                    readMonster(in);
                    break;
                case GameClient.HP:
                    readHp(in);
                    break;
                default:
                    if (!route(msg)) Log.print("goi chua xu ly " + msg.type);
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

    /**
     * World entry: the character (id, name, level, class), its map and place, HP/PP and money.
     * The world scene is made once and reused after a reconnect.
     */
    private static void enterWorld(DataInputStream in) throws Exception {
        GameWorld w = Game.world;
        if (w == null) Game.world = w = new GameWorld();
        PlayerState p = new PlayerState();
        p.id = in.readShort();
        p.name = in.readUTF();
        p.level = in.readShort();
        p.classId = in.readByte();
        int map = in.readShort();
        p.x = in.readShort();
        p.y = in.readShort();
        p.hp = in.readInt();
        p.maxHp = in.readInt();
        p.pp = in.readInt();
        p.maxPp = in.readInt();
        p.coins = in.readLong();
        p.gems = in.readInt();
        p.accountName = ReconnectManager.getAccountName(null);
        w.player = p;
        w.hero = p;
        w.actors.removeAllElements();
        w.actors.addElement(p);
        loadMap(w, map, -1);
        LoadingOverlay.stopLoading();
        w.show();
    }

    /** Loads a map from the jar and puts the player on its entry cell (-1: where it stands). */
    private static void loadMap(GameWorld w, int map, int entry) throws Exception {
        w.mapId = map;
        w.savedIndex = entry;
        w.loadMapData();
    }

    /** Another player on the map: id, name, level, class and place; an update when known. */
    private static void readPlayer(DataInputStream in) throws Exception {
        short id = in.readShort();
        Sprite3 known = Game.world.findObject(id);
        GroupState p = known instanceof GroupState ? (GroupState) known : new GroupState();
        p.id = id;
        p.type = 0;
        p.name = in.readUTF();
        p.level = in.readShort();
        p.species = in.readByte();
        p.setPosition(in.readShort(), in.readShort());
        if (known == null) Game.world.actors.addElement(p);
    }

    /** A wild monster appears: its id, then what Monster.init reads, and its name. */
    private static void readMonster(DataInputStream in) throws Exception {
        short id = in.readShort();
        SpawnData d = new SpawnData();
        d.kind = in.readShort();
        d.spriteId = in.readShort();
        d.startX = in.readShort();
        d.startY = in.readShort();
        d.hp = in.readInt();
        d.maxHp = in.readInt();
        d.respawnDelay = in.readInt();
        Game.world.actors.removeElement(Game.world.findObject(id));
        Monster m = GameWorld.createMonster(d);
        m.id = id;
        m.x = d.startX;
        m.y = d.startY;
        m.setSpriteId(d.spriteId);
        m.init(d);
        m.label = in.readUTF();
        Game.world.actors.addElement(m);
    }

    /** Hit points of a monster or player after a hit: the loss floats over it. */
    private static void readHp(DataInputStream in) throws Exception {
        Sprite3 o = Game.world.findObject(in.readShort());
        int hp = in.readInt();
        if (o == null) return;
        if (hp < o.hp) Game.world.showText("-" + (o.hp - hp), 0xFF3030, o.x, o.y - 30, 1, -2);
        if (o instanceof Monster) ((Monster) o).lastHitTick = Game.tick;
        o.hp = hp;
    }

    /** An NPC's answer to a talk: its type, the text and its options (label and view to open). */
    private static void readNpcTalk(DataInputStream in) throws Exception {
        int type = in.readShort();
        String text = in.readUTF();
        int n = in.readByte();
        String[] labels = new String[n + 1];
        int[] styles = new int[n + 1];
        Action[] actions = new Action[n + 1];
        for (int i = 0; i < n; i++) {
            labels[i] = in.readUTF();
            styles[i] = 2;
            int view = in.readByte();
            actions[i] = view == 6 ? new OpenShopAction(Game.world) : null;
        }
        labels[n] = "Tạm biệt";
        styles[n] = 4;
        MessageDialog.showDialog(Npc.names[type], text, 0, labels, styles, actions, null);
    }

    /** The handlers that read the server's feature messages (shared/map/JOBS.md's table). */
    private static boolean route(CacheEntry2 m) {
        switch (m.type) {
            case -90: case -91: case -92: case -93: case -94:
            case -95: case -96: case -97: case -98: case -99: case -102:
                return PacketDispatcher.handlePacket(m);
            case -100: return AutoBattle.handleMessage(m);
            case -103: return SlotLoadout.handleSync(m);
            case -104: return NoticeHud.handlePacket(m);
            case -105: return SaveState.tryHandlePacket(m);
            case -108: return MapInfo.load(m);
            case -110: return InventoryCache.handlePacket(m);
            case -112: return StatusHud.loadFromStream(m);
            case -113: return PvpShotController.handleNetMessage(m);
            case -115: return AppUpdate.readFromMessage(m);
            case -116: return DecorManager.handlePacket(m);
            case -118: return WeatherHud.handleWeatherPacket(m);
            case -120: return EnhanceStatus.handlePacket(m);
            case -121: return PokeBallManager.handlePacket(m);
            case -122: return SkillData.handleResponse(m);
            case -124: return ChatManager.handleServerPacket(m);
            case -125: case -126: return RecordSync.handleMessage(m);
        }
        return false;
    }
}
