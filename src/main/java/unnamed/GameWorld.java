package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world scene (Game.world): the loaded map, the objects on it, the camera, the effect lists
 * and the HUD drawn over them. The statics are the camera and the map-wide state that effects,
 * labels and panels read without an instance.
 */
public class GameWorld extends BaseScreen {

    // ---- camera and view ----

    /** World pixel at the top-left corner of the screen. */
    public static int cameraX, cameraY;
    /** Screen position of world pixel 0,0: minus the camera, plus the shake of a hit-stop. */
    public static int offsetX, offsetY;
    /** Size the world is laid out for; it is drawn 1:1, so this is the screen size. */
    public static int logicalWidth, logicalHeight;
    /** Tiles the screen shows (one more for partly shown ones): the size of tileMarks. */
    public static int screenTilesX, screenTilesY;
    /** Tap marks on the visible tiles, counted down each frame; TileMap allocates them per map. */
    public static byte[][] tileMarks;
    /** Minimap card: its size (one pixel per tile) and the map pixel at its top-left. */
    public static int viewWidth, viewHeight, scrollX, scrollY;
    public static String mapTitle = "";
    /** Bottom of the top HUD panels; hints are placed below it. */
    public static int topBound = 34;
    /** Map labels are not collected while set (the world is drawn behind another screen). */
    public static boolean hideOverlays;
    /** Drops "type 3" notices from the notice feed while set. */
    public static boolean suppressNotices;

    // ---- play state ----

    /** Which actors a tap may select: 0 any, 1 PK players, 2 all, 3 other teams, 4 other clans. */
    public static int combatMode;
    /** Quick-slot page shown on the HUD and in the skill menus. */
    public static int activeTeam;
    /** Non-zero once the second slot page is in use. */
    public static int battleState;
    public static boolean paused, dialogOpen;
    /** Cleared when auto battle starts; set by whoever must hold it back. */
    public static boolean autoPaused, autoMoveBlocked, autoInputBlocked;
    public static final int playScreenState = 0;
    public static int screenState;
    /** Auto-task grid, one byte per map tile; taskState 1 = tip shown, 2 = grid ready. */
    public static byte[][] taskGrid;
    public static int taskState;
    /** NPC the quest navigation leads to; TileMap updates its position on each map. */
    public static Npc npcTarget;
    public static final String[] regionNames = {"Miền Bắc", "Miền Nam"};

    // ---- quests ----

    public static QuestDialog mainQuest, sideQuest, teamQuest, activeQuest;
    /** The NPC conversation open in the world, if any. */
    public static QuestDialog questDialog;
    /** Quests taken, and quests that can be taken. */
    public static Vector quests = new Vector(), pendingQuests = new Vector();
    /** The "my quests" board (gate, daily, weekly) can be opened. */
    public static boolean boardEnabled;

    // ---- shared lists ----

    /** Map effects and other timed world objects; each removes itself when done. */
    public static Vector effects = new Vector();
    /** Missiles in flight. */
    public static Vector missiles = new Vector();
    /** Effect spawners (SpawnerDef), ticked every frame. */
    public static Vector spawners = new Vector();

    public static Image[] barImages;
    public static Image worldImage;

    // ---- the scene ----

    /** The local trainer. */
    public PlayerState player;
    /** The local character on the map. */
    public Friend hero;
    /** The selected object: target of attacks, taps and the command menu. */
    public Sprite3 selected;
    /** Everything on the map: the player, characters, monsters, NPCs, ground items. */
    public Vector actors = new Vector();
    /** Followers and other bodies drawn with the actors. */
    public Vector secondaryActors = new Vector();
    /** The actors that move (interpolated between ticks by FrameTimer). */
    public Vector sprites = new Vector();
    /** The object the camera follows (the player); FrameTimer smooths frames only while set. */
    public Sprite3 renderTarget;
    /** Landed missiles lingering on the ground. */
    public Vector timedSprites = new Vector();
    public Vector bubbles = new Vector();
    /** Chat lines (GameMessage) shown on the HUD. */
    public Vector messages = new Vector();
    public final Party party = new Party();
    /** Quest board entries; null until the server sends them. */
    public Vector questBoard;

    public int mapId = -1;
    /** 2 while the map changes: tags, slot taps and hints are off. */
    public int state;
    /** HUD mode: 2 hides the slots and the minimap. */
    public int mode;
    public boolean busy, inCutscene;
    /** Frames of hit-stop left; the camera shakes meanwhile. */
    public int hitStop;
    /** Drop slot the player is collecting, -1 for none. */
    public int pendingIndex = -1;
    /** The HUD slot action waiting to run. */
    public LineupSlot pendingAction;
    /**
     * Lineup index behind each keypad key of the HUD: the skill sectors 1, 3, 7, 9 hold lineup 0, 1,
     * 3, 4 and the attack 5 lineup 2, where PartySlots.fillSlots puts the basic attack.
     */
    public int[] slotIds = {0, 0, 0, 1, 0, 2, 0, 3, 0, 4};
    /** Entry cell to put the player on after a reload, -1 for none. */
    public int savedIndex = -1, savedSubIndex = -1;
    public int inviteTarget;
    public int viewStartX, viewStartY, viewEndX, viewEndY;

    private int goalX, goalY;
    boolean walking;
    private long nextMoveSend;
    private int lastSentX, lastSentY;
    private String bubbleText;
    private long bubbleTime;
    private Sprite3[] drawOrder = new Sprite3[64];

    /** Party the player is in: its id, the member id given to the player and the members. */
    public static final class Party {
        public final Vector members = new Vector();
        public short memberId, partyId;

        public void addMember(Friend member) {
            members.addElement(member);
        }
    }

    public GameWorld() {
        logicalWidth = Game.screenWidth;
        logicalHeight = Game.screenHeight;
        screenTilesX = Game.screenWidth / 16 + 1;
        screenTilesY = Game.screenHeight / 16 + 1;
        customLayout = GameHud.isTouchHudEnabled();
    }

    // ---- statics reached without an instance ----

    /** Paints the world as the backdrop of a screen over it (black without a world). */
    public static void paintBackground(Graphics g) {
        GameWorld w = Game.world;
        Game.resetGraphics(g);
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        if (w == null || w.player == null || TileMap.tileIds == null) return;
        hideOverlays = true;
        try {
            w.paintView(g);
        } finally {
            hideOverlays = false;
            Game.resetGraphics(g);
        }
    }

    /** HUD button 25: the next skill page, saved and sent to the server, as ResetAndStartAction. */
    public static void resetView() {
        new ResetAndStartAction(null).run();
    }

    /** "My quests" board: back to the world, and asks the server for the board. */
    public static void exit() {
        GameWorld w = Game.world;
        if (w == null) return;
        w.show();
        GameClient.getInstance().open(QUEST_BOARD_VIEW);
    }

    static final int QUEST_BOARD_VIEW = 7;

    /** A line of text above an object, as for an evolution. */
    public static void showNotice(Sprite3 who, String text, int height) {
        FloatTextManager.showMessage(text, 0, who.x, who.y - height);
    }

    /**
     * The monster for a spawn: plain (kind 0), or the boss or special kind its spawn names:
     * 1 volley boss, 2 homing-shot boss, 3 sprite-39 boss, 4 missile boss, 5 bobbing monster,
     * 6 and 7 the staged-attack and cycling monsters.
     */
    public static Monster createMonster(SpawnData d) {
        Monster m;
        switch (d.kind) {
            case 1: m = new AttackSprite(); break;
            case 2: m = new BattleEffectSprite(); break;
            case 3: m = new BattleScene(); break;
            case 4: m = new BossMonsterB(); break;
            case 5: m = new ShakeSprite(); break;
            case 6: case 7: m = new Effects(d.kind - 6); break;
            default: m = new Monster();
        }
        m.type = 1;
        return m;
    }

    /** Shop icon drawn over an NPC of this type; Assets.emptyIcon when it has none. */
    public static Image getNpcIcon(int type) {
        Image icon = Assets.load("/npc/icon" + type + ".png");
        return icon != null ? icon : Assets.emptyIcon;
    }

    static {
        // Timer bar strips: [0] the fill at rows 7-13, [1] the frame at rows 9-17.
        barImages = new Image[2];
        try {
            barImages[0] = Image.createImage(62, 14);
            Graphics g = barImages[0].getGraphics();
            g.setColor(0x48D058);
            g.fillRect(0, 7, 62, 7);
            barImages[1] = Image.createImage(62, 18);
            g = barImages[1].getGraphics();
            g.setColor(0x26323C);
            g.fillRect(0, 9, 62, 9);
            g.setColor(0xF6E6C0);
            g.drawRect(0, 9, 61, 8);
        } catch (Throwable e) {
            // no display: the bars are not drawn
        }
        worldImage = Assets.load("/img/world.png");
        if (worldImage == null) worldImage = Assets.emptyIcon;
    }

    // ---- screen ----

    public void onShow() {
        Game.canvas.setFullScreenMode(true);
        GameHud.resetSelection();
        customLayout = GameHud.isTouchHudEnabled();
        updateCamera(true);
    }

    public boolean handleKey(int key) {
        if (Game.dialog != null || Game.menu.visible) return false;
        if (QuickMenu.handleKey(key) || WorldMapScene.handleKey(key)) return true;
        if (key == -6) {
            AutoTarget.triggerSecondaryAction();
            return true;
        }
        if (key == -7) {
            ChatScreen.reopen();
            return true;
        }
        return false;
    }

    public void onUpdate() {
        dialogOpen = Game.dialog != null;
        if (player == null) return;
        if (hitStop > 0) hitStop--;
        stepPlayer();
        AutoTarget.updateMoveTarget(this);
        if (!paused && !busy && Game.currentScreen == this && Game.dialog == null && !Game.menu.visible) {
            handleInput();
        }
        updateList(actors);
        collectSprites();
        updateList(secondaryActors);
        updateList(effects);
        updateList(missiles);
        updateList(timedSprites);
        updateList(bubbles);
        for (int i = spawners.size() - 1; i >= 0; i--) ((SpawnerDef) spawners.elementAt(i)).tick();
        for (int i = TileMap.treeList.size() - 1; i >= 0; i--) ((Sprite3) TileMap.treeList.elementAt(i)).update();
        for (int i = TileMap.labelList.size() - 1; i >= 0; i--) ((SpeechBubble) TileMap.labelList.elementAt(i)).tick2();
        EffectList.bgList.tickAll();
        EffectList.fgList.tickAll();
        BattleEffects.update();
        FloatTextManager.updateEffects();
        PvpShotController.update();
        NetUtil.tickOverlay();
        if (selected != null && (selected.finished || !actors.contains(selected))) selected = null;
        updateCamera(false);
    }

    /** Taps go to the HUD first, then to the object under them, else the player walks there. */
    private void handleInput() {
        // The quick menu and the auto fight panel take the pointer while open.
        if (QuickMenu.menuOpen || AutoFightPanel.autoFighting) {
            QuickMenu.handleTouch();
            return;
        }
        if (WorldMapScene.open) {
            WorldMapScene.handleTouch();
            return;
        }
        // While a shot is being aimed, its release (even over the button) is the aim's, not a HUD tap.
        if (PvpShotController.isAiming() && PvpShotController.handleAimInput(this)) return;
        if (GameHud.isTouchHudEnabled() && GameHud.handleTouch(this)) return;
        if (PvpShotController.handleAimInput(this)) return;
        if (Game.pointerReleased && !Game.pointerDragged) {
            Game.pointerReleased = false;
            int wx = Game.pointerX - offsetX, wy = Game.pointerY - offsetY;
            if (!AutoTarget.selectTargetAt(this, wx, wy)) {
                moveTo(wx, wy);
                Game.followMode = true;
                Game.tileX = wx >> 4;
                Game.tileY = wy >> 4;
                AutoTarget.setMarker(wx, wy);
                markTile(wx, wy);
            }
        }
        int dx = (Game.keyHeld[6] ? 1 : 0) - (Game.keyHeld[4] ? 1 : 0);
        int dy = (Game.keyHeld[8] ? 1 : 0) - (Game.keyHeld[2] ? 1 : 0);
        if (dx != 0 || dy != 0) {
            walking = false;
            step(dx * WALK_SPEED, dy * WALK_SPEED);
        }
        if (Game.keyPressed[5]) {
            Game.keyPressed[5] = false;
            actOnSelected();
        }
        useSlots();
    }

    /** Runs the HUD slots tapped, or released after aiming, this frame: a skill or an item. */
    private void useSlots() {
        for (int i = 0; i < Game.slotPressed.length; i++) {
            if (!Game.slotPressed[i] && !Game.slotUsed[i]) continue;
            Game.slotPressed[i] = Game.slotUsed[i] = false;
            LineupSlot s = PlayerState.quickSlots == null ? null : PlayerState.quickSlots[activeTeam][slotIds[i]];
            if (s != null && s.type == 2) useSlot(s.itemId);
            else if (s != null && s.type == 1 && !PvpShotController.tryAutoShot(this, i, s.skillId, true, false)) useSkill(s.skillId);
        }
    }

    static final int WALK_SPEED = 3;

    /** Fire on the selection: pick up an item, talk to an NPC, offer a player menu or attack. */
    private void actOnSelected() {
        Sprite3 s = selected;
        if (s == null) {
            AutoTarget.selectFarTarget(this);
            return;
        }
        if (s.isItem()) {
            GameClient.getInstance().sendPickup(s.type, s.uid);
        } else if (s instanceof Npc) {
            GameClient.getInstance().talkToNpc(((Npc) s).typeIndex);
        } else if (s.type == 0 && s instanceof GroupState) {
            openPlayerMenu();
        } else if (s.isHostile()) {
            useSkill((byte) 0);
        }
    }

    /** The chat user menu (whisper, party, friend, info, block) for the selected player. */
    public void openPlayerMenu() {
        if (selected instanceof GroupState) {
            GroupState other = (GroupState) selected;
            ChatScreen.getInstance().showUserMenu(other.name, other.level);
        }
    }

    private void markTile(int wx, int wy) {
        int tx = (wx >> 4) - viewStartX, ty = (wy >> 4) - viewStartY;
        if (tileMarks != null && tx >= 0 && ty >= 0 && tx < tileMarks.length && ty < tileMarks[tx].length) {
            tileMarks[tx][ty] = 8;
        }
    }

    /** Walks the player toward the goal, stepping onto an entry cell changes the map. */
    private void stepPlayer() {
        if (!walking) Game.followMode = false;
        if (walking) {
            int dx = goalX - player.x, dy = goalY - player.y;
            int dist = MathUtil.abs(dx) + MathUtil.abs(dy);
            if (dist <= WALK_SPEED) {
                walking = false;
                step(dx, dy);
            } else if (!step(dx * WALK_SPEED / dist, dy * WALK_SPEED / dist)) {
                walking = false;
            }
        }
        long now = System.currentTimeMillis();
        if ((player.x != lastSentX || player.y != lastSentY) && now >= nextMoveSend) {
            lastSentX = player.x;
            lastSentY = player.y;
            nextMoveSend = now + 200;
            GameClient.getInstance().sendMove(player.x, player.y, walking ? 1 : 0);
        }
        for (int y = 0; y < tileMarksHeight(); y++) {
            for (int x = 0; x < tileMarks.length; x++) if (tileMarks[x][y] > 0) tileMarks[x][y]--;
        }
    }

    private static int tileMarksHeight() {
        return tileMarks == null || tileMarks.length == 0 ? 0 : tileMarks[0].length;
    }

    /** Moves the player unless the cell is blocked; false when it could not move. */
    private boolean step(int dx, int dy) {
        if (TileMap.tileFlags == null || (dx == 0 && dy == 0)) return false;
        int nx = player.x + dx, ny = player.y + dy;
        if (nx < 0 || ny < 0 || nx >= TileMap.mapWidth << 4 || ny >= TileMap.mapHeight << 4) return false;
        TileEntry door = TileMap.getTileEntry(nx, ny);
        if (door != null) {
            walking = false;
            changeMap(door.id, TileMap.tileEntries.indexOf(door));
            return false;
        }
        if (TileMap.hasFlag(nx, ny, 2)) return false;
        player.x = (short) nx;
        player.y = (short) ny;
        return true;
    }

    /** Asks for the map behind a door (entry = the door's index); state 2 until it is loaded. */
    public void changeMap(int map, int entry) {
        if (state == 2) return;
        state = 2;
        busy = true;
        GameClient.getInstance().requestMapChange(map, entry);
    }

    /** Walks the player to a world point. */
    public void moveTo(int x, int y) {
        goalX = x;
        goalY = y;
        walking = true;
    }

    public void cancelAttack() {
        walking = false;
        pendingAction = null;
    }

    /**
     * Attacks the selected object with a skill, unless the skill cools down or PP is short; the
     * server's hit message plays it (PacketHandlers.playHit).
     */
    public void useSkill(byte skill) {
        Sprite3 s = selected;
        if (s == null || s.dead || player == null || skill < 0 || skill >= player.cooldownStart.length) return;
        long now = System.currentTimeMillis();
        if (now - player.cooldownStart[skill] <= player.cooldownDuration[skill]) return;
        int level = skill < GroupState.skillLevels.length ? GroupState.skillLevels[skill] : 0;
        if (ShotCalc.getPpCost(skill, level, player.classId) > player.pp) {
            NoticeClassifier.showNotice("Không đủ PP", 1, 0, 0);
            return;
        }
        player.cooldownStart[skill] = now;
        player.cooldownDuration[skill] = ShotCalc.getCooldown(skill, player.classId, level);
        GameClient.getInstance().sendAttack(skill, s.type, s.id);
    }

    /** Uses an item by id (potions, balls). */
    public void useSlot(int itemId) {
        GameClient.getInstance().sendUseItem(itemId);
    }

    /** Wears or takes off the PK scarf: using the scarf item toggles PK mode. */
    public void setPkMode(int scarfItemId) {
        GameClient.getInstance().sendUseItem(scarfItemId);
    }

    /** Asks for monster data the map has no record of yet. */
    public void requestSync(short id) {
        GameClient.getInstance().requestMonster(id);
    }

    /**
     * A party invite (GameClient.PARTY_INVITE): party id, leader id, name and level are read
     * here; JoinPartyAction reads the rest on joining, LeavePartyAction declines.
     */
    public boolean showPartyInvite(CacheEntry2 m2) {
        try {
            java.io.DataInputStream in = m2.getInput();
            short partyId = in.readShort(), leaderId = in.readShort();
            String name = in.readUTF();
            int level = in.readByte();
            CacheEntry2 m = new CacheEntry2(GameClient.PARTY_INVITE);
            DialogScreen2.show("Mời vào nhóm", name + " (Lv." + level + ") mời bạn vào nhóm.", "Tham gia",
                    new JoinPartyAction(this, m, leaderId, name, level, m2, partyId), new LeavePartyAction(this, m, leaderId));
        } catch (java.io.IOException e) {
        }
        return true;
    }

    /**
     * A new server list (GameClient.SERVERS) ahead of a server update: either way the connection
     * closes; "Cập nhật" first stores the list (ApplyUpdateAction), "Huỷ" keeps the old one.
     */
    public void showServerList(java.io.DataInputStream in) throws java.io.IOException {
        int n = in.readByte();
        String[] names = new String[n], hosts = new String[n];
        short[] ports = new short[n];
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < n; i++) {
            names[i] = in.readUTF();
            ports[i] = in.readShort();
            hosts[i] = in.readUTF();
            list.append(i == 0 ? "" : ", ").append(names[i]);
        }
        DialogScreen2.show("Cập nhật máy chủ", "Máy chủ chuẩn bị cập nhật, kết nối sẽ đóng. Danh sách máy chủ mới: " + list
                + ".", "Cập nhật", new ApplyUpdateAction(this, names, ports, hosts), new ResetMapTask(this));
    }

    /** Map chat: sent to the map and shown over the player for a few seconds. */
    public void showBubble(String text) {
        GameClient.getInstance().sendMapChat(text);
        bubbleText = text;
        bubbleTime = System.currentTimeMillis();
    }

    /** A short toast over the world (AutoTarget.drawMessages): the record's text. */
    public void showRecord(ItemRecord record) {
        AutoTarget.addMessage(record.key);
    }

    /** A chat or system line for the HUD, unless the chat keeps it to itself. */
    public void showMessage(GameMessage message) {
        Object last = messages.isEmpty() ? null : messages.lastElement();
        // A system line comes back through the chat's mirror (ChatManager.notifyMessage), listed.
        if (!ChatManager.handleGameMessage(message) || !messages.isEmpty() && messages.lastElement() != last) return;
        messages.addElement(message);
        if (messages.size() > 20) messages.removeElementAt(0);
    }

    /** Text input whose text goes to the server as action id with this type (gift codes: 7). */
    public void showInput(final int id, final byte type, String title, final int mode) {
        Game.prompt.ask(title, new Action() {
            public void run() {
                String text = Game.prompt.input.getText().trim();
                Game.closeDialog();
                if (text.length() > 0) GameClient.getInstance().sendActionRequest(id, type, text, mode);
            }
        }, 0, 30, true);
        Game.prompt.show();
    }

    /** Top-up for the premium currency (0) or xu (1): the server answers with the ways to pay. */
    public void showTopUp(int kind, String playerName, String title) {
        Game.closeDialog();
        Game.showLoading(title, true);
        GameClient.getInstance().requestTopUp(kind, playerName);
    }

    /**
     * The server's answer to a top-up (GameClient.TOPUP): u title, u text, b n, n x (u label,
     * u SMS address, u SMS text). Each way to pay is a button that sends its SMS (SmsSender).
     */
    public static void showPayment(java.io.DataInputStream in) throws java.io.IOException {
        Game.hideLoading();
        String title = in.readUTF(), text = in.readUTF();
        int n = in.readByte();
        String[] labels = new String[n + 1];
        int[] styles = new int[n + 1];
        Action[] actions = new Action[n + 1];
        for (int i = 0; i < n; i++) {
            labels[i] = in.readUTF();
            styles[i] = 2;
            final String address = in.readUTF(), body = in.readUTF();
            actions[i] = new Action() {
                public void run() {
                    new Thread(new SmsSender(address, body, new Action() {
                        public void run() { NoticeHud.showInfo("Đã gửi tin nhắn nạp."); }
                    }, new Action() {
                        public void run() { NoticeHud.showWarning("Không gửi được tin nhắn."); }
                    })).start();
                }
            };
        }
        labels[n] = "Đóng";
        styles[n] = 4;
        MessageDialog.showDialog(title, text, 0, labels, styles, actions, null);
    }

    /** Floating combat text (damage numbers, MISS, effect names) at a world point. */
    public void showText(String text, int color, int x, int y, int speed, int dy) {
        FloatTextManager.showCommand(text, color, x, y);
    }

    /** Dust puff where something landed, died or respawned. */
    public void showImpact(int x, int y) {
        EffectList.addFg(x, y, 28);
    }

    /**
     * A skill shot of this kind from one actor to another, showing the damage (or MISS) and the
     * effect name on arrival; between objects that are not actors only the text shows.
     */
    public void spawn(int kind, Sprite3 from, Sprite3 to, int x, int y, int damage, int effect) {
        if (from == null || to == null) return;
        String hit = damage > 0 ? "-" + damage : "MISS";
        String note = effect > 0 && effect < CombatEffect.EFFECT_NAMES.length ? CombatEffect.EFFECT_NAMES[effect] : null;
        if (from instanceof Actor && to instanceof Actor) {
            Projectile2 shot = new Projectile2(x, y, (Actor) from, (Actor) to, (byte) kind);
            shot.labels[0] = hit;
            shot.labels[1] = note;
            EffectList.bgList.addElement(shot);
        } else {
            showText(hit, 0, to.x, to.y - 15, 1, -2);
            if (note != null) showText(note, 0, to.x, to.y - 15, 2, -2);
        }
    }

    /** Same, for callers that pass one more value (the shot's angle or variant). */
    public void spawn(int kind, Sprite3 from, Sprite3 to, int x, int y, int damage, int effect, int variant) {
        spawn(kind, from, to, x, y, damage, effect);
    }

    /** A boss strike landing on a target from an offset of the boss. */
    public void launchAttack(Sprite3 from, Sprite3 to, int offsetX, int offsetY, int size, int damage, int kind) {
        if (from == null || to == null) return;
        EffectList.addBg(from.x + offsetX, from.y + offsetY, 11);
        applyHit(from, to, 28);
        if (damage != 0) showText("-" + damage, 0, to.x, to.y - 15, 1, -2);
    }

    /** Hit effect of this kind on the target. */
    public void applyHit(Sprite3 from, Sprite3 to, int kind) {
        if (to != null) EffectList.addFg(to.x, to.y - 15, kind);
    }

    // ---- lookups ----

    public Sprite3 findObject(short id) {
        return findObject(id, -1);
    }

    /** The object with this id and type (any type for -1); the hero and player are included. */
    public Sprite3 findObject(short id, int type) {
        for (int i = actors.size() - 1; i >= 0; i--) {
            Sprite3 s = (Sprite3) actors.elementAt(i);
            if (s.id == id && (type < 0 || s.type == type)) return s;
        }
        for (int i = secondaryActors.size() - 1; i >= 0; i--) {
            Sprite3 s = (Sprite3) secondaryActors.elementAt(i);
            if (s.id == id && (type < 0 || s.type == type)) return s;
        }
        return null;
    }

    /** sprites = the actors that move. */
    private void collectSprites() {
        sprites.removeAllElements();
        for (int i = 0; i < actors.size(); i++) {
            if (actors.elementAt(i) instanceof Actor) sprites.addElement(actors.elementAt(i));
        }
    }

    /** Top-left of the minimap card: at the right edge, under the map title. */
    public Coord minimapInfo() {
        minimapOrigin.x = Game.screenWidth - viewWidth - 4;
        minimapOrigin.y = 45;
        return minimapOrigin;
    }

    private final Coord minimapOrigin = new Coord(0, 0);

    public boolean isWaiting() {
        return LoadingOverlay.loading;
    }

    // ---- map ----

    /**
     * Reads the map's tiles from the jar ("/<mapId>") and loads them, with its NPCs; state 2 until
     * loaded. A frame being painted is finished first, as the load clears the map it draws.
     */
    public synchronized void loadMapData() throws Exception {
        state = 2;
        busy = true;
        TileMap.reset();
        InputStream in = getClass().getResourceAsStream("/" + mapId);
        if (in == null) throw new Exception("no map " + mapId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        TileMap.loadMap(mapId, out.toByteArray());
    }

    /** Starts the new map: clears what belonged to the old one and centres the camera. */
    public void initMapObjects() {
        effects.removeAllElements();
        missiles.removeAllElements();
        timedSprites.removeAllElements();
        bubbles.removeAllElements();
        EffectList.bgList.removeAllElements();
        EffectList.fgList.removeAllElements();
        collectSprites();
        selected = null;
        walking = false;
        updateCamera(true);
    }

    /** Called by TileMap when a map has loaded. */
    public void onMapLoaded() {
        mapId = TileMap.mapId;
        mapTitle = TileMap.mapName;
        viewWidth = Math.min(132, TileMap.mapWidth);
        viewHeight = Math.min(82, TileMap.mapHeight);
        if (savedIndex >= 0) applySavedIndex(savedIndex);
        savedIndex = savedSubIndex = -1;
        state = 0;
        busy = false;
        initMapObjects();
    }

    /** Puts the player on the entry cell with this index. */
    public void applySavedIndex(int index) {
        if (player == null || TileMap.tileFlags == null) return;
        for (int i = 0; i < TileMap.tileFlags.length; i++) {
            if (TileMap.tileFlags[i] == 2000000000 + index) {
                player.x = (short) ((i % TileMap.mapWidth << 4) + 8);
                player.y = (short) ((i / TileMap.mapWidth << 4) + 24);
                return;
            }
        }
    }

    /** Centres the camera on the player, inside the map; the minimap scrolls with it. */
    void updateCamera(boolean jump) {
        if (player == null) return;
        int mapW = TileMap.mapWidth << 4, mapH = TileMap.mapHeight << 4;
        int x = clamp(player.x - Game.screenWidth / 2, mapW - Game.screenWidth);
        int y = clamp(player.y - Game.screenHeight / 2, mapH - Game.screenHeight);
        cameraX = jump ? x : cameraX + (x - cameraX) / 2;
        cameraY = jump ? y : cameraY + (y - cameraY) / 2;
        int shake = hitStop > 0 ? (hitStop & 2) - 1 : 0;
        offsetX = -cameraX + shake;
        offsetY = -cameraY;
        viewStartX = Math.max(0, cameraX >> 4);
        viewStartY = Math.max(0, cameraY >> 4);
        viewEndX = Math.min(TileMap.mapWidth, ((cameraX + Game.screenWidth) >> 4) + 1);
        viewEndY = Math.min(TileMap.mapHeight, ((cameraY + Game.screenHeight) >> 4) + 1);
        scrollX = clamp((player.x >> 4) - viewWidth / 2, TileMap.mapWidth - viewWidth);
        scrollY = clamp((player.y >> 4) - viewHeight / 2, TileMap.mapHeight - viewHeight);
        renderTarget = player;
    }

    private static int clamp(int v, int max) {
        return v > max ? Math.max(0, max) : Math.max(0, v);
    }

    // ---- lists ----

    /** Updates each object of a list and drops the ones that are done. */
    private static void updateList(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i >= list.size()) continue;
            Object o = list.elementAt(i);
            if (o instanceof Sprite3) {
                Sprite3 s = (Sprite3) o;
                s.update();
                if (s.finished) list.removeElement(s);
            } else if (o instanceof Actor3) {
                Actor3 a = (Actor3) o;
                a.tick();
                if (a.done) list.removeElement(a);
            } else if (o instanceof Effect) {
                Effect e = (Effect) o;
                e.tick();
                if (e.finished) list.removeElement(e);
            }
        }
    }

    private static void paintList(Graphics g, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            Object o = list.elementAt(i);
            if (o instanceof Sprite3) ((Sprite3) o).paint(g);
            else if (o instanceof Actor3) ((Actor3) o).paint(g);
            else if (o instanceof Effect) ((Effect) o).paint(g);
        }
    }

    // ---- painting ----

    public synchronized void paintScreen(Graphics g) {
        Game.resetGraphics(g);
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        if (player == null || TileMap.tileIds == null || state == 2) {
            g.setColor(0xFFFFFF);
            Fonts.light.drawString(g, "Đang tải bản đồ...", Game.centerX, Game.centerY, 2);
            super.paintScreen(g);
            return;
        }
        paintView(g);
        FishingEffects.drawWorldEffects(g);
        Game.resetGraphics(g);
        PokeBallManager.drawEffects(g);
        FishingEffects.drawNightOverlay(g);
        Game.resetGraphics(g);
        WeatherRenderer.render(g);
        MapLabels.render(g);
        PvpShotController.render(g, this);
        if (GameHud.isTouchHudEnabled() && !inCutscene) GameHud.drawMinimap(g, this, minimapInfo());
        GameHud.drawHud(g, this);
        NavHintOverlay.drawHud(g, this);
        NetUtil.paintOverlay(g);
        Game.resetGraphics(g);
        WeatherHud.drawWeatherHud(g);
        StatusHud.render(g);
        NoticeHud.paint(g);
        Hint.paint(g);
        QuickMenu.paintMenu(g);
        WorldMapScene.paint(g);
        Game.resetGraphics(g);
        super.paintScreen(g);
    }

    /** The map and everything on it, in world coordinates; leaves g reset. */
    void paintView(Graphics g) {
        Game.resetGraphics(g);
        g.translate(offsetX, offsetY);
        TileMap.drawTiles(g);
        TileMap.drawTileObjects(g);
        paintTileMarks(g);
        EffectList.bgList.paintAll(g);
        AutoTarget.drawMarker(g);
        if (selected != null) GameHud.drawPlayerMarker(g, selected);
        int n = sortForDrawing();
        for (int i = 0; i < n; i++) drawOrder[i].paint(g);
        paintList(g, effects);
        paintList(g, missiles);
        paintList(g, timedSprites);
        paintList(g, bubbles);
        EffectList.fgList.paintAll(g);
        for (int i = 0; i < n; i++) {
            drawOrder[i].paintOverlay(g);
            drawOrder[i] = null;
        }
        for (int i = 0; i < TileMap.labelList.size(); i++) ((SpeechBubble) TileMap.labelList.elementAt(i)).draw(g);
        paintBubble(g);
        BattleEffects.draw(g);
        Game.resetGraphics(g);
    }

    /** Actors, followers and trees, ordered by their feet so nearer ones cover farther ones. */
    private int sortForDrawing() {
        int total = actors.size() + secondaryActors.size() + TileMap.treeList.size();
        if (drawOrder.length < total) drawOrder = new Sprite3[total + 16];
        int n = 0;
        Vector[] lists = {actors, secondaryActors, TileMap.treeList};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                Sprite3 s = (Sprite3) lists[l].elementAt(i);
                if (s.x < cameraX - 80 || s.x > cameraX + Game.screenWidth + 80
                        || s.y < cameraY - 20 || s.y > cameraY + Game.screenHeight + 120) continue;
                int j = n++;
                while (j > 0 && drawOrder[j - 1].y > s.y) {
                    drawOrder[j] = drawOrder[j - 1];
                    j--;
                }
                drawOrder[j] = s;
            }
        }
        return n;
    }

    private void paintTileMarks(Graphics g) {
        if (tileMarks == null) return;
        g.setColor(0xFFFFFF);
        for (int x = 0; x < tileMarks.length; x++) {
            for (int y = 0; y < tileMarks[x].length; y++) {
                int age = tileMarks[x][y];
                if (age > 0) {
                    int r = 9 - age;
                    g.drawArc(((viewStartX + x) << 4) + 8 - r, ((viewStartY + y) << 4) + 8 - r / 2, r * 2, r, 0, 360);
                }
            }
        }
    }

    private void paintBubble(Graphics g) {
        if (bubbleText == null) return;
        if (System.currentTimeMillis() - bubbleTime > 4000) {
            bubbleText = null;
            return;
        }
        MapLabels.drawCenteredLabel(g, bubbleText, 0x202020, player.x, player.y - 60);
    }

    /**
     * Minimap layer, drawn in map tiles (one pixel each) over the minimap image: the walk goal
     * and the NPC the quest navigation leads to.
     */
    public void paintWorld(Graphics g) {
        if (walking) {
            g.setColor(0xFFFFFF);
            g.drawRect((goalX >> 4) - 1, (goalY >> 4) - 1, 2, 2);
        }
        if (npcTarget != null && (Game.tick & 8) == 0) {
            g.setColor(0xFFC824);
            g.fillRect((npcTarget.x >> 4) - 1, (npcTarget.y >> 4) - 1, 3, 3);
        }
    }
}
