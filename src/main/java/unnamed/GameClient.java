package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The one request sender: each request method writes one CacheEntry2 and hands it to the
 * connection. Requests whose opcode the client code shows (-100 … -126) are built by their own
 * classes and sent through connection.offer; the protocol's table below gives the numbers the code
 * doesn't show. 1 = hello and 11 = keep-alive are taken. Bodies in order
 * (b byte, s short, i int, z boolean, u UTF; "/n" = sub-byte n first):
 *
 *  2 LOGIN        login: u user, u pass
 *  3 REGISTER     /0 requestChallenge: u device; /1 register: u user, u pass, u pass2, u email, u answer, u device
 *  4 CREATE       sendCreate: u name, b starter, b a, b b, b region
 *  5 ENTER        enterSlot: b slot
 *  6 APPEARANCE   sendAppearance: b kind, s shirt, s pants, s colors
 *  7 OPEN         open: b view (6 shop, 7 quest board; an NPC option with view 1 is the village tip)
 *  8 REQUEST      sendRequest: s id [, b flag [, i arg]] (0 help, 4 pet data, -504 class ranking, -528 eco bag)
 *  9 COMMAND      sendCommand: u text ("hst", "cauca2", "keocan")
 * 10 RANKING      requestData: b kind, b flag (3 richest, 4 strongest)
 * 12 INPUT        sendActionRequest: s id, b type, u text, b mode (gift code: id 7; NPC commands
 *                 from ServerActionRequest: b NPC type, 8 storage, 61-64 the shop of mode id - 60)
 * 13 TOPUP        requestTopUp: b kind (0 premium, 1 xu), u player name
 * 14 ASSET        /0 requestSprite: b kind, s id; /1 requestImage: s id, b a, b b; /2 reportFailure: s icon key
 * 20 MOVE         sendMove: s x, s y, b dir (x -500 = reload map)
 * 21 MAP          requestMapChange: s map, b entry
 * 22 NPC          talkToNpc: s npc id
 * 23 PICKUP       sendPickup: b type, s uid
 * 24 COLLECT      sendCollect: s x, s y, b slot
 * 25 ATTACK       sendAttack: b skill, b target type, s target id
 * 26 MONSTER      requestMonster: s id
 * 27 RIDE         sendRideState: b state (0 dismount)
 * 28 SLOT         changeSlot: s slot, b delta
 * 29 EVENT        sendEvent: b kind (2 abandon quest), s id, b track
 * 30 USE          /0 sendUseItem: s item; /1 sendUseSpecial: i serial; /2 sendUseGem: i type, b primary
 * 31 BUY          /0 sendBuyPotion: b n, n×(b type, s count); /1 sendBuyBagItem: b n, n×s id;
 *                 /2 sendBuyUnit: s id; /3 sendBuyProduct: b slot, s item; /4 sendBuyUnits: b n, n×(s id, s count)
 * 32 SELL         /0 sendSellGem: i serial, b primary, s count (0 all); /1 sendSellBag: s id
 * 33 DISCARD      /0 sendBuy: s item, s count (0 all); /1 sendGemTransaction: i type, b special, b primary, s count;
 *                 /2 sendBagAction: s id, z destroy (locked item)
 * 34 ITEM_INFO    requestItemDetails: s item, i owner
 * 35 BAG_EXPAND   sendAction: b kind (1 ticket, 2 xu)
 * 36 FORGE        /0 toggleForgeItem: s item; /1 toggleForgeMaterial: i serial, b (0 add, 1 remove);
 *                 /2 refine: b (1 go, -1 cancel); /3 inlay: b (1, -1); /4 blend: b go, b n, n×i serial
 * 37 STORAGE      sendStorageMoves: b n, n×(s item, z deposit) (false = take out)
 * 40 CHAT         /0 sendMapChat: u text; /1 sendTeam: u text; /2 sendWhisper: u name, u text
 * 41 INVITE       /0 sendGroupInvite, /1 sendFriendInvite, /2 sendAcceptInvite: s player id, b flag
 * 42 UNFRIEND     sendRemoveFriend: u name
 * 43 PARTY        sendPartyAction: s id, b action (0 kick, 1 disband, 2 leave)
 * 44 CLAN         /0 requestClanMembers: i clan, b flag; /1 setSlogan: u text
 * 45 FRIENDS      requestFriends: (no body)
 * 46 PARTY_INVITE the answer to a party invite (GameWorld.showPartyInvite): b 1 join / 2 decline, s leader id
 * 50 PET          usePet: s id, b type (0 mount)
 * 51 LEARN        learnSkill: s species, b index
 * 52 SKILL_POINT  sendUseSkill: b index
 * 53 ALLOCATE     sendAllocation: b stat, s points
 * 54 SKILL_PAGE   openPage: b page
 * Replies and pushes from the server use the request's number where there is one (2-4; 5 enter:
 * s id, u name, s level, b class, s map, s x, s y, i hp, i maxHp, i pp, i maxPp, l xu, i luong; 21 map:
 * s map, b entry; 22 npc: s type, u text, b n, n×(u label, b view); 26 monster: s id, s kind,
 * s sprite, s x, s y, i hp, i maxHp, i respawn ms, u name, s species, b stars, b status -1), and these:
 * 60 PLAYER      s id, u name, s level, b class, s x, s y     61 PLAYER_MOVE s id, s x, s y
 * 62 REMOVE      s id
 * 64 HP          s id, i hp [, s attacker, b skill, i damage, b effect]
 * 10 RANKING     reply: b kind, b flag, b n, n×(u name, s level, b class, l xu, i points); REQUEST -504 reply:
 *                s -504, b flag, rows as RANKING (the -109 arena formats are MatchState's readers)
 * 52 SKILL_POINT b n, n×b skill level, s skill points, b m, m×(b skill, u name, i xu, u text, s map): the
 *                learnt skills and the NPC-taught ones (SkillData.handleLearned); also the answer to 51
 * 53 ALLOCATE    5×s potential stat, s points left (PotentialPanel.handleStats)
 * 43 PARTY       s party id, s leader id, b n, n×(s id, u name, s level, b tier); n 0 = no party
 * 44 CLAN        b flag of the request, i clan, u name, u slogan, b n, n×(s id, u name, s level, b rank)
 * 45 FRIENDS     b n, n×(s id, u name, s level, b tier)
 * 46 PARTY_INVITE s party id, s leader id, u leader name, b level, b tier, then n×(s id, u name, b level, b tier)
 * 14 ASSET      /0 a sprite entry (PacketRouter.readSpriteEntry): s id, u label, b variant, b scale, b pad,
 *                b width, b height, b anchorX, b anchorY, b cropX, b cropY; /2 s icon key, i length, PNG bytes
 * 67 MOB_ATTACK  a monster's attack on players: /0 one strike (Monster.enterBehavior): s monster, s target,
 *                i damage, i hp left, b skill, b level; /1 on several (Monster.enterVectorBehavior): s monster,
 *                b mode, b n, n×(s target, i damage, i hp left)
 * 65 GROUND      /0 an item on the ground, collected by walking over it: s slot, s x, s y; /1 gone: s slot
 *  7 (open)      b view, read by ShopScreen.readView: 6 the shop (b mode, then what ShopData.load
 *                reads), 8 the storage (its items as BagPanel.readItems reads them)
 * 70 ITEMS       the item catalog, read by GameData.readCatalog
 * 71 BAG         the player's holdings, read by BagPanel.readBag
 * 72 GEAR        another player's worn items, read by EquipmentScreen.readGear
 * 27 (ride)      a player's mount: s id, b slot (-1 none), s pack, z shiny, s icon, u description
 * 80 QUESTS      the quest lists, read by QuestScreen.readQuests
 * 85 SERVERS     a new server list, b n, n×(u name, s port, u host), read by GameWorld.showServerList
 * 34 (item info) s item, b n, n×(b stat, i value)       8 (request reply) s id, b flag, then by id
 *                (-528 eco bag: b n, n×u "name (bậc L xQ)")
 */
public final class GameClient {
    public static final byte LOGIN = 2, REGISTER = 3, CREATE = 4, ENTER = 5, APPEARANCE = 6;
    public static final byte OPEN = 7, REQUEST = 8, COMMAND = 9, RANKING = 10, INPUT = 12, TOPUP = 13, ASSET = 14;
    /** Server to client only: other players on the map, an object leaving, hit points. */
    public static final byte PLAYER = 60, PLAYER_MOVE = 61, REMOVE = 62, HP = 64;
    /** Server to client only: an item on the ground appears or goes (PacketRouter.readGround). */
    public static final byte GROUND = 65;
    /** Server to client only: a monster attacks players (PacketRouter.readMobAttack). */
    public static final byte MOB_ATTACK = 67;
    /** Server to client only: the item catalog, the player's bag, another player's gear. */
    public static final byte ITEMS = 70, BAG = 71, GEAR = 72;
    /** Server to client only: the quest lists, read by QuestScreen.readQuests. */
    public static final byte QUESTS = 80;
    /** Server to client only: a new server list (GameWorld.showServerList). */
    public static final byte SERVERS = 85;
    public static final byte MOVE = 20, MAP = 21, NPC = 22, PICKUP = 23, COLLECT = 24, ATTACK = 25,
            MONSTER = 26, RIDE = 27, SLOT = 28, EVENT = 29;
    public static final byte USE = 30, BUY = 31, SELL = 32, DISCARD = 33, ITEM_INFO = 34, BAG_EXPAND = 35, FORGE = 36, STORAGE = 37;
    public static final byte CHAT = 40, INVITE = 41, UNFRIEND = 42, PARTY = 43, CLAN = 44, FRIENDS = 45, PARTY_INVITE = 46;
    public static final byte PET = 50, LEARN = 51, SKILL_POINT = 52, ALLOCATE = 53, SKILL_PAGE = 54;

    private static GameClient instance;
    public final NetworkSession connection = NetworkSession.getInstance();

    public static GameClient getInstance() {
        if (instance == null) instance = new GameClient();
        return instance;
    }

    /** One outgoing message; the writes can't fail on the byte-array stream, so they swallow. */
    private static final class Msg {
        final CacheEntry2 m;
        final DataOutputStream out;

        Msg(int opcode) {
            m = new CacheEntry2((byte) opcode);
            out = m.getOutput();
        }

        Msg b(int v) {
            try { out.writeByte(v); } catch (IOException e) { }
            return this;
        }

        Msg s(int v) {
            try { out.writeShort(v); } catch (IOException e) { }
            return this;
        }

        Msg i(int v) {
            try { out.writeInt(v); } catch (IOException e) { }
            return this;
        }

        Msg z(boolean v) {
            try { out.writeBoolean(v); } catch (IOException e) { }
            return this;
        }

        Msg u(String v) {
            try { out.writeUTF(v == null ? "" : v); } catch (IOException e) { }
            return this;
        }

        void send() {
            getInstance().connection.offer(m);
        }
    }

    private static Msg msg(int opcode) {
        return new Msg(opcode);
    }

    /** The setting byte the hello reports for the chosen server: its index in the list. */
    public int getSetting(int server) {
        return server;
    }

    public void disconnect() {
        connection.disconnect();
    }

    /** Chat text as sent: trimmed; null when nothing is left. */
    public static String filter(String text) {
        if (text == null) return null;
        text = text.trim();
        return text.length() == 0 ? null : text;
    }

    // ---- account and world entry ----

    public void login(String user, String pass) {
        msg(LOGIN).u(user).u(pass).send();
    }

    /** Asks for a registration challenge; the reply goes to RegisterScreen.handleResponse. */
    public void requestChallenge(String deviceId) {
        msg(REGISTER).b(0).u(deviceId).send();
    }

    public void register(String user, String pass, String pass2, String email, String answer, String deviceId) {
        msg(REGISTER).b(1).u(user).u(pass).u(pass2).u(email).u(answer).u(deviceId).send();
    }

    /** Creates the account's character: name, starter line, two reserved values, home region. */
    public void sendCreate(String name, int starter, int a, int b, int region) {
        msg(CREATE).u(name).b(starter).b(a).b(b).b(region).send();
    }

    /** The appearance being previewed on the creation screen. */
    public void sendAppearance(int kind, int shirt, int pants, int colors) {
        msg(APPEARANCE).b(kind).s(shirt).s(pants).s(colors).send();
    }

    /** World entry with the character in slot. */
    public void enterSlot(int slot) {
        msg(ENTER).b(slot).send();
    }

    // ---- generic ----

    /** Opens a server view: 6 the NPC shop, 7 the quest board. */
    public void open(int view) {
        msg(OPEN).b(view).send();
    }

    /** Generic request by id (0 help text, 4 pet data, -504 class ranking, -528 eco bag). */
    public void sendRequest(int id) {
        msg(REQUEST).s(id).send();
    }

    public void sendRequest(int id, int flag) {
        msg(REQUEST).s(id).b(flag).send();
    }

    public void sendRequest(int id, byte flag, int arg) {
        msg(REQUEST).s(id).b(flag).i(arg).send();
    }

    /** A text command ("hst" history, "cauca2" cast the rod, "keocan" reel in). */
    public void sendCommand(String text) {
        msg(COMMAND).u(text).send();
    }

    /** Ranking table of a kind; the reply feeds RankingScreen.onDataReceived. */
    public void requestData(int kind, int flag) {
        msg(RANKING).b(kind).b(flag).send();
    }

    /** Text typed into a server prompt (gift code: id 7). */
    public void sendActionRequest(int id, byte type, String text, int mode) {
        msg(INPUT).s(id).b(type).u(text).b(mode).send();
    }

    /** Top-up for the premium currency (0) or xu (1); the server answers with the ways to pay. */
    public void requestTopUp(int kind, String playerName) {
        msg(TOPUP).b(kind).u(playerName).send();
    }

    public void requestSprite(int kind, short id) {
        msg(ASSET).b(0).b(kind).s(id).send();
    }

    public void requestImage(short id, int a, int b) {
        msg(ASSET).b(1).s(id).b(a).b(b).send();
    }

    /** An icon missing from the RMS cache: asks the server for it. */
    public void reportFailure(short key) {
        msg(ASSET).b(2).s(key).send();
    }

    // ---- world ----

    public void sendMove(int x, int y, int dir) {
        msg(MOVE).s(x).s(y).b(dir).send();
    }

    /** Asks for the map behind a door (entry = the door's index). */
    public void requestMapChange(int map, int entry) {
        msg(MAP).s(map).b(entry).send();
    }

    public void talkToNpc(int npcId) {
        msg(NPC).s(npcId).send();
    }

    public void sendPickup(byte type, short uid) {
        msg(PICKUP).b(type).s(uid).send();
    }

    /** Collects the map sparkle of effect slot at x, y. */
    public void sendCollect(int x, int y, int slot) {
        msg(COLLECT).s(x).s(y).b(slot).send();
    }

    public void sendAttack(int skill, int type, int id) {
        msg(ATTACK).b(skill).b(type).s(id).send();
    }

    /** Asks for monster data the map has no record of. */
    public void requestMonster(short id) {
        msg(MONSTER).s(id).send();
    }

    /** 0 = get off the mount. */
    public void sendRideState(byte state) {
        msg(RIDE).b(state).send();
    }

    public void changeSlot(short slot, int delta) {
        msg(SLOT).s(slot).b(delta).send();
    }

    /** Quest event (2 = abandon quest id on track). */
    public void sendEvent(int kind, short id, byte track) {
        msg(EVENT).b(kind).s(id).b(track).send();
    }

    // ---- items ----

    public void sendUseItem(int itemId) {
        msg(USE).b(0).s(itemId).send();
    }

    public void sendUseSpecial(int serial) {
        msg(USE).b(1).i(serial).send();
    }

    public void sendUseGem(int typeId, byte primary) {
        msg(USE).b(2).i(typeId).b(primary).send();
    }

    /** Potions: BagItems carrying typeId and count. */
    public void sendBuyPotion(Vector items) {
        Msg m = msg(BUY).b(0).b(items.size());
        for (int k = 0; k < items.size(); k++) {
            BagItem it = (BagItem) items.elementAt(k);
            m.b(it.typeId).s(it.count);
        }
        m.send();
    }

    public void sendBuyBagItem(Vector items) {
        Msg m = msg(BUY).b(1).b(items.size());
        for (int k = 0; k < items.size(); k++) m.s(((BagItem) items.elementAt(k)).id);
        m.send();
    }

    public void sendBuyUnit(int id) {
        msg(BUY).b(2).s(id).send();
    }

    public void sendBuyProduct(byte slot, short itemId) {
        msg(BUY).b(3).b(slot).s(itemId).send();
    }

    /** Products: UnitInfos carrying the id in width and the count in posY. */
    public void sendBuyUnits(Vector items) {
        Msg m = msg(BUY).b(4).b(items.size());
        for (int k = 0; k < items.size(); k++) {
            UnitInfo u = (UnitInfo) items.elementAt(k);
            m.s(u.width).s(u.posY);
        }
        m.send();
    }

    /** count 0 = the whole stack. */
    public void sendSellGem(int serial, byte primary, int count) {
        msg(SELL).b(0).i(serial).b(primary).s(count).send();
    }

    public void sendSellBag(short id) {
        msg(SELL).b(1).s(id).send();
    }

    /** Discards count of a stackable item (0 = the whole stack). */
    public void sendBuy(int itemId, int count) {
        msg(DISCARD).b(0).s(itemId).s(count).send();
    }

    /** Discards count of a gem stack (0 = all). */
    public void sendGemTransaction(int typeId, int special, byte primary, int count) {
        msg(DISCARD).b(1).i(typeId).b(special).b(primary).s(count).send();
    }

    /** Drops a bag item, or destroys it when it is locked. */
    public void sendBagAction(short id, boolean destroy) {
        msg(DISCARD).b(2).s(id).z(destroy).send();
    }

    /** Stats of an item owned by a player or trainer. */
    public void requestItemDetails(int itemId, int ownerId) {
        msg(ITEM_INFO).s(itemId).i(ownerId).send();
    }

    /** Bag expansion: 1 with a ticket, 2 paid in xu. */
    public void sendAction(int kind) {
        msg(BAG_EXPAND).b(kind).send();
    }

    public void toggleForgeItem(short itemId) {
        msg(FORGE).b(0).s(itemId).send();
    }

    /** 0 adds the material, 1 takes it back. */
    public void toggleForgeMaterial(int serial, byte remove) {
        msg(FORGE).b(1).i(serial).b(remove).send();
    }

    /** 1 starts, -1 cancels. */
    public void refine(int go) {
        msg(FORGE).b(2).b(go).send();
    }

    public void inlay(int go) {
        msg(FORGE).b(3).b(go).send();
    }

    /** Blends the materials (ItemInstances) in one go. */
    public void blend(int go, Vector materials) {
        Msg m = msg(FORGE).b(4).b(go).b(materials.size());
        for (int k = 0; k < materials.size(); k++) m.i(((ItemInstance) materials.elementAt(k)).serial);
        m.send();
    }

    /** Storage moves ({item id, 1 deposit / 0 withdraw} each) made since the last send. */
    public void sendStorageMoves(Vector moves) {
        Msg m = msg(STORAGE).b(moves.size());
        for (int k = 0; k < moves.size(); k++) {
            int[] move = (int[]) moves.elementAt(k);
            m.s(move[0]).z(move[1] != 0);
        }
        m.send();
    }

    // ---- chat and social ----

    public void sendMapChat(String text) {
        msg(CHAT).b(0).u(text).send();
    }

    public void sendTeam(String text) {
        msg(CHAT).b(1).u(text).send();
    }

    public void sendWhisper(String name, String text) {
        msg(CHAT).b(2).u(name).u(text).send();
    }

    public void sendGroupInvite(short playerId, int flag) {
        msg(INVITE).b(0).s(playerId).b(flag).send();
    }

    public void sendFriendInvite(short playerId, int flag) {
        msg(INVITE).b(1).s(playerId).b(flag).send();
    }

    public void sendAcceptInvite(short playerId, byte flag) {
        msg(INVITE).b(2).s(playerId).b(flag).send();
    }

    public void sendRemoveFriend(String name) {
        msg(UNFRIEND).u(name).send();
    }

    /** action 0 kicks member id, 1 disbands (id 0), 2 leaves (own id). */
    public void sendPartyAction(int id, byte action) {
        msg(PARTY).s(id).b(action).send();
    }

    public void requestClanMembers(int clanId, byte flag) {
        msg(CLAN).b(0).i(clanId).b(flag).send();
    }

    public void setSlogan(String text) {
        msg(CLAN).b(1).u(text).send();
    }

    /** The party and friend lists; the answers are GameClient.PARTY and FRIENDS. */
    public void requestFriends() {
        msg(FRIENDS).send();
    }

    // ---- pets and skills ----

    /** Rides (type 0) or calls the pet. */
    public void usePet(int id, int type) {
        msg(PET).s(id).b(type).send();
    }

    public void learnSkill(int species, int index) {
        msg(LEARN).s(species).b(index).send();
    }

    /** Spends a skill point on skill index. */
    public void sendUseSkill(int index) {
        msg(SKILL_POINT).b(index).send();
    }

    /** Adds points to potential stat (0-4). */
    public void sendAllocation(int stat, int points) {
        msg(ALLOCATE).b(stat).s(points).send();
    }

    /** Unlocks skill page pageId for xu. */
    public void openPage(int pageId) {
        msg(SKILL_PAGE).b(pageId).send();
    }
}
