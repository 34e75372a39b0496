package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's in-memory state, seeded at start, and its answers: each reply is computed from
 * the request and this state.
 */
final class World {
    static final int HELLO = 1, KEEP_ALIVE = 11, LOG = -123;
    static final int LOGIN = 2, REGISTER = 3, CREATE = 4, ENTER = 5, APPEARANCE = 6;
    static final int MOVE = 20, MAP = 21, NPC = 22, ATTACK = 25, MONSTER = 26;
    static final int PLAYER = 60, PLAYER_MOVE = 61, REMOVE = 62, HP = 64;
    static final int SERVERS = 85;

    final Map<String, GameServer.Account> accounts = new HashMap<>();
    GameServer server;
    final Random random = new Random();

    /** A character: the player's creature-trainer on the map. */
    static final class Player {
        static int nextId = 1;
        final short id = (short) nextId++;
        final String name;
        int level = 1, starter, region, mapId = 1, x = 120, y = 200, hp = 100, maxHp = 100, pp = 30, maxPp = 30;
        long coins = 1000;
        int gems;

        Player(String name, int starter, int region) {
            this.name = name;
            this.starter = starter;
            this.region = region;
        }
    }

    /** A wild monster: where it spawned, its hit points and when it comes back after dying. */
    static final class Mob {
        final short id, sprite;
        /** The monster class the client makes for it (GameWorld.createMonster); 0 plain. */
        int kind;
        final int map, x, y, maxHp;
        final String name;
        int hp;

        Mob(int id, int map, int sprite, String name, int x, int y, int maxHp) {
            this.id = (short) id;
            this.map = map;
            this.sprite = (short) sprite;
            this.name = name;
            this.x = x;
            this.y = y;
            this.hp = this.maxHp = maxHp;
        }
    }

    static final int RESPAWN_MS = 3000;
    final java.util.List<Mob> mobs = new java.util.ArrayList<>();
    /** The second character the stand-in plays: it walks to and fro on map 1. */
    final Player walker = new Player("misty", 3, 1), visitor = new Player("brock", 1, 0);
    /** Per map: the door index on it and the map and door it leads to. */
    static final int[][] DOORS = {{1, 0, 2, 0}, {2, 0, 1, 0}, {43, 0, 1, 0}, {18, 0, 1, 0}};
    /** The maps the client has (src/main/resources): a travel goes only to one of them. */
    static final int[] MAPS = {1, 2, 43, 18};
    static final String[][] NPC_TALK = {
        {"0", "Pokémon của bạn cần nghỉ ngơi? Ta sẽ chăm sóc chúng.", "Kho đồ", "8"},
        {"1", "Kecleon có đủ thuốc, bóng và đồ dùng. Bạn cần gì?", "Mua bán", "6", "Đồ dùng", "61", "Cửa hàng đặc biệt", "62", "Vật phẩm", "63"},
        {"2", "Mang đồ tới đây, ta rèn cho.", "Mua nguyên liệu", "64", "Lò rèn", "24", "Chế tạo", "22", "Ngọc hệ", "23"},
        {"5", "Chào mừng tới làng, nhà huấn luyện trẻ.", "Học chiêu thức", "1", "Túi sinh thái", "28", "Đấu trường", "30", "Xếp hạng", "31", "Đua Pokémon", "33"},
    };

    World() {
        mobs.add(new Mob(1001, 1, 1, "Rattata", 200, 250, 40));
        mobs.add(new Mob(1002, 1, 2, "Pidgey", 320, 180, 40));
        mobs.add(new Mob(1003, 2, 3, "Caterpie", 250, 220, 30));
        Combat.seed(this);

        GameServer.Account demo = new GameServer.Account("demo", "123456");
        demo.characters.add(new Player("ashdemo", 0, 0));
        accounts.put(demo.name, demo);
        accounts.put("newbie", new GameServer.Account("newbie", "123456"));
    }

    synchronized void handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
        switch (type) {
            case HELLO:
                GameServer.log("hello from " + in.readUTF() + " (" + in.readUTF() + ", " + in.readUTF() + ")");
                Misc.hello(s, in);
                break;
            case KEEP_ALIVE:
                break;
            case LOG:
                GameServer.log("client error log: " + in.readUTF());
                break;
            case LOGIN:
                login(s, in.readUTF(), in.readUTF());
                break;
            case REGISTER:
                register(s, in);
                break;
            case APPEARANCE:
                s.appearance = new int[] {in.readByte(), in.readShort(), in.readShort(), in.readShort()};
                break;
            case CREATE:
                create(s, in.readUTF(), in.readByte(), in.readByte(), in.readByte(), in.readByte());
                break;
            case ENTER:
                enter(s, in.readByte());
                break;
            case MOVE:
                move(s, in.readShort(), in.readShort());
                break;
            case MAP:
                changeMap(s, in.readShort(), in.readByte());
                break;
            case NPC:
                talk(s, in.readShort());
                break;
            case ATTACK:
                int skill = in.readByte();
                in.readByte();
                attack(s, skill, in.readShort());
                break;
            case MONSTER: {
                short id = in.readShort();
                for (Mob m : mobs) if (m.id == id && m.hp > 0) s.send(mobMsg(m));
                break;
            }
            default:
                if (!(Hud.handle(this, s, type, in) || Social.handle(this, s, type, in) || Items.handle(this, s, type, in)
                        || Trade.handle(this, s, type, in) || Creatures.handle(this, s, type, in)
                        || Combat.handle(this, s, type, in) || Quests.handle(this, s, type, in) || Misc.handle(this, s, type, in)))
                    GameServer.log("unhandled message " + type);
        }
    }

    void leave(GameServer.Session s) {
        try {
            if (s.player != null) broadcast(s, s.player.mapId, removeMsg(s.player.id));
        } catch (IOException ignored) {
        }
    }

    private void login(GameServer.Session s, String user, String pass) {
        GameServer.Account a = accounts.get(user);
        GameServer.Msg m = new GameServer.Msg(LOGIN);
        try {
            if (a == null || !a.password.equals(pass)) {
                GameServer.log("login refused: " + user);
                m.out.writeByte(1);
                m.out.writeUTF("Sai tên tài khoản hoặc mật khẩu.");
            } else {
                GameServer.log("login: " + user + ", " + a.characters.size() + " character(s)");
                s.account = a;
                m.out.writeByte(0);
                writeSlots(m, a);
            }
        } catch (IOException ignored) {
        }
        s.send(m);
    }

    private static void writeSlots(GameServer.Msg m, GameServer.Account a) throws IOException {
        m.out.writeByte(a.characters.size());
        for (Player p : a.characters) {
            m.out.writeUTF(p.name);
            m.out.writeShort(p.level);
        }
    }

    /** Sub 0 asks for a challenge (a sum to answer); sub 1 submits the form with the answer. */
    private void register(GameServer.Session s, DataInputStream in) throws IOException {
        GameServer.Msg m = new GameServer.Msg(REGISTER);
        if (in.readByte() == 0) {
            in.readUTF();
            m.out.writeByte(0);
            m.out.writeUTF(newChallenge(s));
            s.send(m);
            return;
        }
        String user = in.readUTF(), pass = in.readUTF(), pass2 = in.readUTF(), email = in.readUTF(), answer = in.readUTF();
        in.readUTF();
        Map<String, String> errors = new java.util.LinkedHashMap<>();
        if (!user.matches("[a-z0-9]{4,20}")) errors.put("tenSai", "Tên tài khoản gồm 4-20 chữ thường không dấu hoặc số.");
        else if (accounts.containsKey(user)) errors.put("trungTen", "Tên tài khoản đã có người dùng.");
        if (pass.length() < 6) errors.put("matKhauSai", "Mật khẩu cần ít nhất 6 ký tự.");
        else if (!pass.equals(pass2)) errors.put("matKhauKhongKhop", "Mật khẩu nhập lại không khớp.");
        if (email.length() > 0 && email.indexOf('@') < 1) errors.put("emailSai", "Email không hợp lệ.");
        if (errors.isEmpty() && !answer.trim().matches("0*" + s.challengeAnswer)) errors.put("traLoi", "Trả lời sai, hãy thử câu mới.");
        if (errors.isEmpty()) {
            accounts.put(user, new GameServer.Account(user, pass));
            GameServer.log("registered: " + user);
            m.out.writeByte(1);
            m.out.writeUTF(user);
            m.out.writeUTF("Hãy đăng nhập để tạo Pokémon đầu tiên.");
            m.out.writeBoolean(email.length() > 0);
        } else {
            GameServer.log("registration refused: " + errors.keySet());
            m.out.writeByte(2);
            m.out.writeByte(errors.size());
            for (Map.Entry<String, String> e : errors.entrySet()) {
                m.out.writeUTF(e.getKey());
                m.out.writeUTF(e.getValue());
            }
            m.out.writeUTF(errors.containsKey("traLoi") ? newChallenge(s) : "");
        }
        s.send(m);
    }

    private String newChallenge(GameServer.Session s) {
        int a = 2 + random.nextInt(40), b = 2 + random.nextInt(40);
        s.challengeAnswer = a + b;
        return a + " + " + b + " = ?";
    }

    private void create(GameServer.Session s, String name, int starter, int x, int y, int region) {
        GameServer.Msg m = new GameServer.Msg(CREATE);
        try {
            String why = s.account == null ? "Chưa đăng nhập." : !name.matches("[a-zA-Z0-9]{4,15}")
                    ? "Tên chỉ gồm a-z, A-Z và 0-9, dài 4-15 ký tự." : nameTaken(name) ? "Tên này đã có người dùng." : null;
            if (why != null) {
                m.out.writeByte(1);
                m.out.writeUTF(why);
            } else {
                s.account.characters.add(new Player(name, starter, region));
                GameServer.log("created character " + name + " (starter " + starter + ", region " + region + ")");
                m.out.writeByte(0);
                writeSlots(m, s.account);
                m.out.writeByte(s.account.characters.size() - 1);
            }
        } catch (IOException ignored) {
        }
        s.send(m);
    }

    private boolean nameTaken(String name) {
        for (GameServer.Account a : accounts.values())
            for (Player p : a.characters) if (p.name.equals(name)) return true;
        return false;
    }

    private void enter(GameServer.Session s, int slot) throws IOException {
        if (s.account == null || slot < 0 || slot >= s.account.characters.size()) return;
        Player p = s.account.characters.get(slot);
        s.player = p;
        GameServer.log("world entry: " + p.name + " (slot " + slot + ") on map " + p.mapId);
        GameServer.Msg m = new GameServer.Msg(ENTER);
        m.out.writeShort(p.id);
        m.out.writeUTF(p.name);
        m.out.writeShort(p.level);
        m.out.writeByte(p.starter);
        m.out.writeShort(p.mapId);
        m.out.writeShort(p.x);
        m.out.writeShort(p.y);
        m.out.writeInt(p.hp);
        m.out.writeInt(p.maxHp);
        m.out.writeInt(p.pp);
        m.out.writeInt(p.maxPp);
        m.out.writeLong(p.coins);
        m.out.writeInt(p.gems);
        s.send(m);
        arrive(s);
        sendServers(s);
    }

    /** The server list of the start setting (entries "name:host:port"), or null; each account gets it once. */
    static String[] servers;
    private final java.util.Set<String> serversSent = new java.util.HashSet<>();

    /** SERVERS: b n, n x (u name, s port, u host), as the client stores it in RMS nqshIP. */
    private void sendServers(GameServer.Session s) throws IOException {
        if (servers == null || !serversSent.add(s.account.name)) return;
        GameServer.Msg m = new GameServer.Msg(SERVERS);
        m.out.writeByte(servers.length);
        for (String e : servers) {
            int a = e.indexOf(':'), b = e.lastIndexOf(':');
            m.out.writeUTF(e.substring(0, a));
            m.out.writeShort(Integer.parseInt(e.substring(b + 1).trim()));
            m.out.writeUTF(e.substring(a + 1, b));
        }
        s.send(m);
        GameServer.log("server list sent to " + s.account.name + ": " + String.join(";", servers));
    }

    /** After entering a map: who and what is on it, and the others see the newcomer. */
    private void arrive(GameServer.Session s) throws IOException {
        Player p = s.player;
        for (Player o : playersOn(p.mapId)) if (o != p) s.send(playerMsg(o));
        for (Mob m : mobs) if (m.map == p.mapId && m.hp > 0) s.send(mobMsg(m));
        broadcast(s, p.mapId, playerMsg(p));
        Hud.arrive(this, s);
        Social.arrive(this, s);
        Items.arrive(this, s);
        Trade.arrive(this, s);
        Creatures.arrive(this, s);
        Combat.arrive(this, s);
        Quests.arrive(this, s);
        Misc.arrive(this, s);
    }

    private java.util.List<Player> playersOn(int map) {
        java.util.List<Player> list = new java.util.ArrayList<>();
        if (walker.mapId == map) list.add(walker);
        if (visitor.mapId == map) list.add(visitor);
        for (GameServer.Session o : sessions()) if (o.player != null && o.player.mapId == map) list.add(o.player);
        return list;
    }

    private java.util.List<GameServer.Session> sessions() {
        synchronized (server.sessions) {
            return new java.util.ArrayList<>(server.sessions);
        }
    }

    /** Sends m to every other player on map. */
    void broadcast(GameServer.Session from, int map, GameServer.Msg m) {
        for (GameServer.Session o : sessions()) if (o != from && o.player != null && o.player.mapId == map) o.send(m);
    }

    static GameServer.Msg playerMsg(Player p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(PLAYER);
        m.out.writeShort(p.id);
        m.out.writeUTF(p.name);
        m.out.writeShort(p.level);
        m.out.writeByte(p.starter);
        m.out.writeShort(p.x);
        m.out.writeShort(p.y);
        return m;
    }

    static GameServer.Msg moveMsg(Player p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(PLAYER_MOVE);
        m.out.writeShort(p.id);
        m.out.writeShort(p.x);
        m.out.writeShort(p.y);
        return m;
    }

    static GameServer.Msg removeMsg(short id) throws IOException {
        GameServer.Msg m = new GameServer.Msg(REMOVE);
        m.out.writeShort(id);
        return m;
    }

    static GameServer.Msg mobMsg(Mob mob) throws IOException {
        GameServer.Msg m = new GameServer.Msg(MONSTER);
        m.out.writeShort(mob.id);
        m.out.writeShort(mob.kind);
        m.out.writeShort(mob.sprite);
        m.out.writeShort(mob.x);
        m.out.writeShort(mob.y);
        m.out.writeInt(mob.hp);
        m.out.writeInt(mob.maxHp);
        m.out.writeInt(RESPAWN_MS);
        m.out.writeUTF(mob.name);
        // For the catch: species, stars, status (-1 wild).
        m.out.writeShort(Creatures.speciesOf(mob));
        m.out.writeByte(Creatures.starsOf(mob));
        m.out.writeByte(-1);
        return m;
    }

    static GameServer.Msg hpMsg(short id, int hp) throws IOException {
        GameServer.Msg m = new GameServer.Msg(HP);
        m.out.writeShort(id);
        m.out.writeInt(hp);
        return m;
    }

    private void move(GameServer.Session s, int x, int y) throws IOException {
        if (s.player == null) return;
        if (x == -500) {
            // The client reloads its map by itself (ReloadMapAction): only what stands on it again.
            GameServer.log(s.player.name + " reloads map " + s.player.mapId);
            arrive(s);
            return;
        }
        s.player.x = x;
        s.player.y = y;
        broadcast(s, s.player.mapId, moveMsg(s.player));
    }

    /** Through a door, a travel, or -1: the same map again: the map, the door to stand at, its contents. */
    void changeMap(GameServer.Session s, int map, int door) throws IOException {
        Player p = s.player;
        if (p == null) return;
        int arrive = -1;
        for (int[] d : DOORS) if (d[0] == p.mapId && d[1] == door && d[2] == map) arrive = d[3];
        // Not through a door of this map: a travel (world map) to the entry cell of a known map.
        if (door >= 0 && arrive < 0) {
            if (map == p.mapId || java.util.Arrays.stream(MAPS).noneMatch(k -> k == map)) return;
            arrive = door;
        }
        broadcast(s, p.mapId, removeMsg(p.id));
        GameServer.log(p.name + " goes to map " + map);
        p.mapId = map;
        GameServer.Msg m = new GameServer.Msg(MAP);
        m.out.writeShort(map);
        m.out.writeByte(arrive);
        s.send(m);
        arrive(s);
    }

    private void talk(GameServer.Session s, int type) throws IOException {
        for (String[] t : NPC_TALK) {
            if (Integer.parseInt(t[0]) != type) continue;
            GameServer.Msg m = new GameServer.Msg(NPC);
            m.out.writeShort(type);
            m.out.writeUTF(t[1]);
            m.out.writeByte((t.length - 2) / 2);
            for (int i = 2; i < t.length; i += 2) {
                m.out.writeUTF(t[i]);
                m.out.writeByte(Integer.parseInt(t[i + 1]));
            }
            s.send(m);
        }
    }

    /**
     * A hit of a skill (Combat.hit) on a monster of the player's map; at 0 it dies and comes back
     * later. A fallen player can't fight: they get the revive list again.
     */
    private void attack(GameServer.Session s, int skill, int target) throws IOException {
        if (s.player != null && s.player.hp <= 0) s.send(Hud.of(this).reviveMsg(s.player));
        if (s.player == null || s.player.hp <= 0 || Combat.challenge(this, s, target)) return;
        for (Mob mob : mobs) {
            if (mob.id != target || mob.map != s.player.mapId || mob.hp <= 0) continue;
            GameServer.Msg m = Combat.hit(this, s, mob, skill);
            GameServer.log(s.player.name + " hits " + mob.name + ": " + mob.hp + "/" + mob.maxHp);
            s.send(m);
            broadcast(s, mob.map, m);
            if (mob.hp == 0) {
                Hud.killed(this, s, mob);
                Quests.killed(this, s, mob);
                Creatures.killed(this, s, mob);
                new java.util.Timer(true).schedule(new java.util.TimerTask() {
                    public void run() {
                        synchronized (World.this) {
                            mob.hp = mob.maxHp;
                            try {
                                broadcast(null, mob.map, mobMsg(mob));
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }, RESPAWN_MS);
            }
        }
    }

    /** The walker paces along a row of map 1; a visitor, "brock", comes onto map 1 for 20 steps in 40. */
    synchronized void walk(int tick) {
        try {
            walker.x = 160 + Math.abs(tick % 40 - 20) * 8;
            walker.y = 260;
            broadcast(null, walker.mapId, moveMsg(walker));
            int map = tick % 40 < 20 ? 1 : 0;
            if (map != visitor.mapId) {
                broadcast(null, visitor.mapId, removeMsg(visitor.id));
                visitor.mapId = map;
                broadcast(null, map, playerMsg(visitor));
            }
            visitor.x = 300 - tick % 20 * 6;
            visitor.y = 120;
            broadcast(null, map, moveMsg(visitor));
        } catch (IOException ignored) {
        }
        Hud.tick(this);
        Trade.walk(this);
        Combat.strike(this, tick);
    }
}
