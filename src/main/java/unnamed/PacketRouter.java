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
                    // The server placing the player (sent home, say) ends its own walk.
                    if (o != null && o == Game.world.player) Game.world.cancelAttack();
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
                case GameClient.MOB_ATTACK:
                    readMobAttack(in);
                    break;
                case GameClient.OPEN:
                    ShopScreen.readView(in);
                    break;
                case GameClient.GROUND:
                    readGround(in);
                    break;
                case GameClient.QUESTS:
                    QuestScreen.readQuests(in);
                    break;
                case GameClient.SERVERS:
                    Game.world.showServerList(in);
                    break;
                case GameClient.ITEMS:
                    GameData.readCatalog(in);
                    break;
                case GameClient.BAG:
                    BagPanel.readBag(in);
                    break;
                case GameClient.ITEM_INFO:
                    ItemActionPanel.readDetails(in);
                    break;
                case GameClient.GEAR:
                    EquipmentScreen.readGear(in);
                    break;
                case GameClient.RIDE:
                    MenuPanel.readMount(in);
                    break;
                case GameClient.REQUEST:
                    readReply(in);
                    break;
                case GameClient.FORGE:
                    ForgeScreen.readOpen(in);
                    break;
                case GameClient.TOPUP:
                    GameWorld.showPayment(in);
                    break;
                case GameClient.ASSET: {
                    int sub = in.readByte();
                    // Sub 0: the entry of a sprite asked for by GameClient.requestSprite.
                    if (sub == 0) readSpriteEntry(in);
                    // Sub 2: an icon the client reported missing (s key, i length, PNG bytes).
                    if (sub == 2) {
                        short key = in.readShort();
                        byte[] png = new byte[in.readInt()];
                        in.readFully(png);
                        IconCache.saveIcon(key, png);
                    }
                    break;
                }
                default:
                    route(msg);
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
        // Pack loads asked for on an earlier connection never finish: the new session asks again.
        RecordSync.reset();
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
        // A monster is type 1; the auto fight names its target by uid.
        m.type = 1;
        m.uid = id;
        m.x = d.startX;
        m.y = d.startY;
        m.setSpriteId(d.spriteId);
        m.init(d);
        m.label = in.readUTF();
        // What the catch checks (PokeBallManager.isCatchable): species, stars, status.
        m.speciesId = in.readShort();
        m.starValue = in.readByte();
        m.statusKind = in.readByte();
        Game.world.actors.addElement(m);
    }

    /**
     * A sprite entry (ASSET sub 0): s id, u label (the name over its monsters), then b variant,
     * scale, pad, width, height, anchorX, anchorY, cropX, cropY, for SpriteEntry2.configure.
     */
    private static void readSpriteEntry(DataInputStream in) throws Exception {
        short id = in.readShort();
        String label = in.readUTF();
        byte[] g = new byte[9];
        in.readFully(g);
        SpriteEntry2 e = Assets.spriteEntries[id];
        if (e == null) Assets.spriteEntries[id] = e = new SpriteEntry2();
        e.configure(id, label, label, g[0], g[1], g[2], g[3], g[4], g[5], g[6], g[7], g[8]);
    }

    /**
     * Hit points of a monster or player after a hit: the attacker's skill plays when the message
     * names it (PacketHandlers.playHit), else the loss floats over it.
     */
    private static void readHp(DataInputStream in) throws Exception {
        Sprite3 o = Game.world.findObject(in.readShort());
        int hp = in.readInt();
        if (o == null) return;
        if (!PacketHandlers.playHit(o, in) && hp < o.hp) Game.world.showText("-" + (o.hp - hp), 0xFF3030, o.x, o.y - 30, 1, -2);
        if (o instanceof Monster) {
            // A monster takes the loss through its hurt timer, and dies when it runs out at 0.
            ((Monster) o).lastHitTick = Game.tick;
            ((Monster) o).setFacing(hp);
        } else {
            o.hp = hp;
        }
    }

    /**
     * A monster attacks players: /0 one strike (Monster.enterBehavior), /1 an attack on several
     * (Monster.enterVectorBehavior, the boss classes' volleys, shots and missiles).
     */
    private static void readMobAttack(DataInputStream in) throws Exception {
        int form = in.readByte();
        Sprite3 m = Game.world.findObject(in.readShort(), 1);
        if (form == 0) {
            Actor t = readTarget(in);
            byte skill = in.readByte(), level = in.readByte();
            if (m instanceof Monster && t != null) ((Monster) m).enterBehavior(t, t.spawnX, skill, level);
            return;
        }
        byte mode = in.readByte();
        java.util.Vector targets = new java.util.Vector();
        for (int n = in.readByte(); n > 0; n--) {
            Actor t = readTarget(in);
            if (t != null) targets.addElement(t);
        }
        if (m instanceof Monster && targets.size() > 0) ((Monster) m).enterVectorBehavior(targets, mode);
    }

    /** A target of a monster's attack: s id, i damage, i hit points left; null when it is not on the map. */
    private static Actor readTarget(DataInputStream in) throws Exception {
        Sprite3 t = Game.world.findObject(in.readShort(), 0);
        int damage = in.readInt(), hp = in.readInt();
        if (!(t instanceof Actor)) return null;
        // The monster classes read the damage a target takes from its spawnX.
        ((Actor) t).spawnX = damage;
        t.hp = hp;
        return (Actor) t;
    }

    /**
     * An item on the ground (sub 0: slot, x, y), a sparkle the player collects by walking over it
     * (AnimatedSprite2 sends GameClient.sendCollect), or gone (sub 1: slot).
     */
    private static void readGround(DataInputStream in) throws Exception {
        int op = in.readByte();
        short slot = in.readShort();
        if (op != 0) {
            NetUtil.clearTarget(slot);
            return;
        }
        EffectList.addBgItem(new AnimatedSprite2(in.readShort(), in.readShort(), slot, (byte) 1, true));
        Game.world.pendingIndex = slot;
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
            // View 1 is the village tip, shown here; other views are server menu commands, and the
            // server answers with what they open.
            actions[i] = view == 6 ? new OpenShopAction(Game.world) : view == 1 ? new ShowHelpMessage(Game.world)
                    : view > 0 ? new ServerActionRequest(new MenuContext(type), view, (byte) type, labels[i]) : null;
        }
        labels[n] = "Tạm biệt";
        styles[n] = 4;
        MessageDialog.showDialog(Npc.names[type], text, 0, labels, styles, actions, null);
    }

    /** The answer to GameClient.sendRequest: its id and flag, then what that id carries. */
    private static void readReply(DataInputStream in) throws java.io.IOException {
        short id = in.readShort();
        byte flag = in.readByte();
        if (id == -528) {
            String[] items = new String[in.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) items[i] = in.readUTF();
            if (BagScreen.isValid(id, flag, items)) BagScreen.getInstance().setItems(id, flag, items);
        } else if (id == -504) {
            RankingScreen.readRows(7, flag, in);
        } else if (id == 0) {
            HelpScreen.receive(in.readUTF());
        }
    }

    /** The handlers that read the server's feature messages (the protocol's table). */
    private static boolean route(CacheEntry2 m) {
        switch (m.type) {
            case -90: case -91: case -92: case -93: case -94:
            case -95: case -96: case -97: case -98: case -99: case -102:
                return PacketDispatcher.handlePacket(m);
            case -100: return AutoBattle.handleMessage(m);
            case -101: return PopupMenu2.handlePacket(m);
            case -103: return SlotLoadout.handleSync(m);
            case -104: return NoticeHud.handlePacket(m);
            case -105: return SaveState.tryHandlePacket(m);
            case -108: return MapInfo.load(m);
            case -110: return InventoryCache.handlePacket(m);
            case -112: return StatusHud.loadFromStream(m);
            case -109: return MatchState.handleMatchPacket(m);
            case -113: return PvpShotController.handleNetMessage(m);
            case -115: return AppUpdate.readFromMessage(m);
            case -116: return DecorManager.handlePacket(m);
            case -118: return WeatherHud.handleWeatherPacket(m);
            case -120: return EnhanceStatus.handlePacket(m);
            case -119: return PetStorage.handlePacket(m);
            case -121: return PokeBallManager.handlePacket(m);
            case GameClient.RANKING: return RankingScreen.handleRanking(m);
            case GameClient.SKILL_POINT: return SkillData.handleLearned(m);
            case GameClient.ALLOCATE: return PotentialPanel.handleStats(m);
            case -122: return SkillData.handleResponse(m);
            case -124: return ChatManager.handleServerPacket(m);
            case GameClient.PARTY: return FriendsScreen.readParty(m);
            case GameClient.CLAN: return ClanScreen.readClan(m);
            case GameClient.FRIENDS: return FriendsScreen.readFriends(m);
            case GameClient.PARTY_INVITE: return Game.world.showPartyInvite(m);
            case -125: case -126: return RecordSync.handleMessage(m);
        }
        return false;
    }
}
