package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The stand-in's answers for issue 4, the world's extras: other players' flags and equipment,
 * map flags, object states and sprite packs, weather, notices, the private-room card, the revive
 * list and ground pickups (the bag and save state are Items'); the server news on world entry, the
 * race on map 18 and the treasure detector on the home map, told in notices FishingEffects reads.
 */
final class Hud {
    static final int COLLECT = 24, GROUND = 65;
    /** Per map id: name, why it allows no auto-fight ("" = it does), minutes a stay lasts (0 = not a private room). */
    static final String[] MAP_NAMES = {"", "Dao Châu", "Tiên Du"};
    static final String[] NO_AUTO = {"", "", "phòng riêng, hãy tự tay luyện tập"};
    static final int[] ROOM_MINUTES = {0, 0, 10};
    /** Going home: once a minute, and from a fall only after FALL_WAIT_S seconds. */
    static final int HOME_MAP = 1, HOME_X = 120, HOME_Y = 200, HOME_WAIT_S = 60, FALL_WAIT_S = 10;
    /** The species pack each wild monster draws with. */
    static final Map<String, Integer> SPECIES = Map.of("Rattata", 19, "Pidgey", 16, "Caterpie", 10);
    /** What monsters drop: consumables of the item catalog (Items.POTIONS). */
    static final int[] DROPS = {1, 4, 30};
    static final String[] WEATHER = {"Quang đãng", "Nắng gắt", "Mưa", "Tuyết", "Bão cát", "Sương mù", "Gió mạnh"};
    static final String[] WEATHER_NOTES = {"Trời đẹp, dễ gặp Pokémon hệ Thường.", "Pokémon hệ Lửa xuất hiện nhiều hơn.",
        "Pokémon hệ Nước xuất hiện nhiều hơn.", "Pokémon hệ Băng xuất hiện nhiều hơn.", "Pokémon hệ Đất xuất hiện nhiều hơn.",
        "Pokémon hệ Ma xuất hiện nhiều hơn.", "Pokémon hệ Bay xuất hiện nhiều hơn."};
    static final String[] SEASONS = {"", "Xuân", "Hạ", "Thu", "Đông"};
    static final int WEATHER_MS = 180000, GROUND_MS = 60000;
    /** The race track (a copy of map 2), reached from the village chief's "Đua Pokémon" (INPUT view RACE_VIEW), and its marks (tiles). */
    static final int RACE_MAP = 18, RACE_VIEW = 33, INPUT = 12;
    static final int[][] RACE_MARKS = {{13, 4}, {18, 14}, {26, 8}};
    /** Where a treasure can lie on the home map (open tiles at its top and bottom edge), and what digging it up gives. */
    static final int[][] TREASURE_SPOTS = {{3, 1}, {14, 1}, {26, 1}, {5, 19}, {12, 19}};
    static final int TREASURE_XU = 100, DETECTOR_MS = 6000;

    /** An item lying on a map until someone walks over it or it fades. */
    static final class Drop {
        int slot, map, x, y, item;
        long until;
    }

    private static final Map<World, Hud> states = new HashMap<>();
    final World w;
    final long seed = new Random().nextLong();
    final List<Drop> ground = new ArrayList<>();
    final Map<World.Player, Long> roomSince = new HashMap<>(), homeUsed = new HashMap<>(), downSince = new HashMap<>();
    final Map<Integer, byte[]> packs = new HashMap<>();
    int nextSlot, lastForecast = -1, walkerMap;
    /** Per player: the session given the server news, the next race mark and the race start, the hidden treasure {x, y, last tile, last ring ms}. */
    final Map<World.Player, GameServer.Session> greeted = new HashMap<>();
    final Map<World.Player, long[]> racing = new HashMap<>(), treasure = new HashMap<>();

    private Hud(World w) {
        this.w = w;
    }

    static Hud of(World w) {
        synchronized (states) {
            return states.computeIfAbsent(w, Hud::new);
        }
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        Hud h = of(w);
        switch (type) {
            case -126:
                // Only pack requests (sub 0) are this topic's; the dex table subs go on to the next handler.
                in.mark(8);
                if (in.readByte() != 0) {
                    in.reset();
                    return false;
                }
                h.sendPack(s, in.readShort(), in.readByte() != 0);
                return true;
            case -112:
                in.readByte();
                if (s.player != null) s.send(h.statusMsg(s.player));
                return true;
            case -101:
                if (s.player == null) return true;
                if (in.readByte() == 0) s.send(h.reviveMsg(s.player));
                else h.revive(s, in.readByte());
                return true;
            case COLLECT:
                h.collect(s, in.readShort(), in.readShort(), in.readByte());
                return true;
            case INPUT:
                in.mark(1 << 16);
                if (in.readShort() != RACE_VIEW || s.player == null) {
                    in.reset();
                    return false;
                }
                w.changeMap(s, RACE_MAP, 0);
                return true;
        }
        return false;
    }

    /** What a player entering a map is sent for this topic. */
    static void arrive(World w, GameServer.Session s) throws IOException {
        Hud h = of(w);
        World.Player p = s.player;
        int map = p.mapId;
        if (room(map)) h.roomSince.putIfAbsent(p, System.currentTimeMillis());
        else h.roomSince.remove(p);
        List<World.Player> here = h.playersOn(map);
        for (World.Player o : here) for (GameServer.Msg m : h.playerFlags(o)) s.send(m);
        for (GameServer.Msg m : h.playerFlags(p)) w.broadcast(s, map, m);
        s.send(mapFlags());
        s.send(h.objectStates(map));
        s.send(h.forecast(p));
        s.send(h.statusMsg(p));
        for (Drop d : h.ground) if (d.map == map) s.send(groundMsg(d));
        s.send(notice(0, "Đã tới " + mapName(map) + " · " + here.size() + " người chơi trên bản đồ."));
        w.broadcast(s, map, notice(0, p.name + " đã tới " + mapName(map) + "."));
        // Once a session: the server news, long enough that the toast offers "Xem".
        if (h.greeted.put(p, s) != s)
            s.send(notice(2, "Tin máy chủ: Đua Pokémon đang mở ở " + mapName(RACE_MAP) + ", đăng ký với Trưởng làng Xatu. Máy dò kho báu rung ở "
                    + mapName(HOME_MAP) + ", đi theo mũi tên mà đào. Đang trực tuyến: " + h.sessions().size() + " người."));
        h.racing.remove(p);
        if (map == RACE_MAP) {
            h.racing.put(p, new long[] {0, System.currentTimeMillis()});
            StringBuilder marks = new StringBuilder();
            for (int[] m : RACE_MARKS) marks.append(" (").append(m[0]).append(',').append(m[1]).append(')');
            s.send(notice(0, "Đua Pokémon: XUẤT PHÁT! Mốc:" + marks + ", chạm từng mốc theo thứ tự."));
        }
        if (map == HOME_MAP) {
            int[] spot = TREASURE_SPOTS[w.random.nextInt(TREASURE_SPOTS.length)];
            // The detector rings once the player walks off the arrival tile.
            h.treasure.computeIfAbsent(p, k -> new long[] {spot[0], spot[1], 0, 0})[2] = p.x / 16 * 1000 + p.y / 16;
        }
    }

    /** The player's race and treasure hunt, from where the stand-in last saw them (MOVE). */
    void progress(GameServer.Session s, World.Player p) throws IOException {
        long[] r = racing.get(p);
        if (r != null && p.mapId == RACE_MAP) {
            int[] m = RACE_MARKS[(int) r[0]];
            if (Math.abs(p.x / 16 - m[0]) <= 1 && Math.abs(p.y / 16 - m[1]) <= 1) {
                r[0]++;
                if (r[0] < RACE_MARKS.length) s.send(notice(0, "Qua mốc " + r[0] + "/" + RACE_MARKS.length + "."));
                else {
                    racing.remove(p);
                    s.send(notice(0, "Về đích! Hoàn thành đường đua trong " + (System.currentTimeMillis() - r[1]) / 1000 + " giây."));
                }
            }
        }
        if (p.mapId == HOME_MAP) detect(s, p);
    }

    /** The detector rings with the treasure's rough distance and direction when the player moved (at most every DETECTOR_MS); on it, it is dug up. */
    void detect(GameServer.Session s, World.Player p) throws IOException {
        long[] t = treasure.get(p);
        if (t == null) return;
        int dx = (int) t[0] - p.x / 16, dy = (int) t[1] - p.y / 16;
        long tile = p.x / 16 * 1000 + p.y / 16, now = System.currentTimeMillis();
        if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
            treasure.remove(p);
            p.coins += TREASURE_XU;
            Items.sendSave(s);
            s.send(notice(0, "Đào được kho báu: " + TREASURE_XU + " xu."));
            return;
        }
        if (tile == t[2] || now - t[3] < DETECTOR_MS) return;
        t[2] = tile;
        t[3] = now;
        boolean ew = dx != 0 && Math.abs(dx) * 2 >= Math.abs(dy), ns = dy != 0 && Math.abs(dy) * 2 >= Math.abs(dx);
        String way = (ew ? (dx > 0 ? "Đông" : "Tây") : "") + (ew && ns ? " " : "") + (ns ? (dy > 0 ? "Nam" : "Bắc") : "");
        s.send(notice(0, "Máy dò rung: kho báu ở khoảng " + ((ew ? Math.abs(dx) : 0) + (ns ? Math.abs(dy) : 0)) + " ô về phía " + way + "."));
    }

    /** A monster died at the hands of s's player: everyone on the map hears of it, and it drops an item if the ground there is clear. */
    static void killed(World w, GameServer.Session s, World.Mob mob) throws IOException {
        Hud h = of(w);
        Drop d = null;
        for (Drop o : h.ground) if (o.map == mob.map) d = o;
        String what = "";
        if (d == null) {
            d = new Drop();
            d.slot = h.nextSlot % 127 + 1;
            h.nextSlot++;
            d.map = mob.map;
            d.x = mob.x;
            d.y = mob.y;
            d.item = DROPS[w.random.nextInt(DROPS.length)];
            d.until = System.currentTimeMillis() + GROUND_MS;
            h.ground.add(d);
            w.broadcast(null, mob.map, groundMsg(d));
            what = ", rơi ra " + itemName(d.item);
        }
        s.send(notice(0, "Bạn đã hạ gục " + mob.name + what + "."));
        w.broadcast(s, mob.map, notice(0, s.player.name + " đã hạ gục " + mob.name + "."));
    }

    /** Every half second: a new forecast when the weather or the golden hour turns, the walker's flags where it went, and items that faded leave the ground. */
    static void tick(World w) {
        Hud h = of(w);
        long now = System.currentTimeMillis();
        int key = (int) (now / WEATHER_MS) * 3 + festival(now);
        try {
            if (h.lastForecast >= 0 && key != h.lastForecast)
                for (GameServer.Session o : h.sessions()) if (o.player != null) o.send(h.forecast(o.player));
            h.lastForecast = key;
            // The walker came onto another map: its flags and equipment go to the players there.
            if (w.walker.mapId != h.walkerMap) for (GameServer.Msg m : h.playerFlags(w.walker)) w.broadcast(null, w.walker.mapId, m);
            h.walkerMap = w.walker.mapId;
            for (GameServer.Session o : h.sessions()) if (o.player != null) h.progress(o, o.player);
            for (int i = h.ground.size() - 1; i >= 0; i--) {
                Drop d = h.ground.get(i);
                if (d.until > now) continue;
                h.ground.remove(i);
                w.broadcast(null, d.map, goneMsg(d.slot));
            }
        } catch (IOException ignored) {
        }
    }

    // ---- players ----

    List<GameServer.Session> sessions() {
        synchronized (w.server.sessions) {
            return new ArrayList<>(w.server.sessions);
        }
    }

    List<World.Player> playersOn(int map) {
        List<World.Player> list = new ArrayList<>();
        if (w.walker.mapId == map) list.add(w.walker);
        for (GameServer.Session o : sessions()) if (o.player != null && o.player.mapId == map) list.add(o.player);
        return list;
    }

    /** 1 for the highest level among all characters. */
    int rank(World.Player p) {
        int r = 1 + (w.walker.level > p.level ? 1 : 0);
        for (GameServer.Account a : w.accounts.values()) for (World.Player o : a.characters) if (o.level > p.level) r++;
        return r;
    }

    static String itemName(int id) {
        for (Object[] d : Items.POTIONS) if ((Integer) d[0] == id) return (String) d[1];
        return "";
    }

    static String mapName(int map) {
        if (map == RACE_MAP) return "trường đua";
        return map < MAP_NAMES.length ? MAP_NAMES[map] : "bản đồ " + map;
    }

    static boolean room(int map) {
        return map < ROOM_MINUTES.length && ROOM_MINUTES[map] > 0;
    }

    /** Level and online (-94), rank and shown (-93), max HP and knocked out (-90), equipment (-102). */
    List<GameServer.Msg> playerFlags(World.Player p) throws IOException {
        List<GameServer.Msg> list = new ArrayList<>();
        GameServer.Msg m = new GameServer.Msg(-94);
        m.out.writeShort(p.id);
        m.out.writeShort(p.level);
        m.out.writeByte(1);
        list.add(m);
        m = new GameServer.Msg(-93);
        m.out.writeShort(p.id);
        m.out.writeShort(rank(p));
        m.out.writeByte(p.hp > 0 ? 1 : 0);
        list.add(m);
        m = new GameServer.Msg(-90);
        m.out.writeShort(p.id);
        m.out.writeShort(p.maxHp);
        m.out.writeByte(p.hp > 0 ? 0 : 1);
        list.add(m);
        // Worn clothes are the shirt and trousers picked at creation (the walker: its starter's).
        int[] look = null;
        for (GameServer.Session o : sessions()) if (o.player == p) look = o.appearance;
        int shirt = look != null ? look[1] : p.starter + 1, pants = look != null ? look[2] : p.starter + 1;
        m = new GameServer.Msg(-102);
        m.out.writeShort(p.id);
        m.out.writeByte(0);
        m.out.writeByte(3);
        for (int id : new int[] {shirt, pants}) {
            m.out.writeByte(id);
            m.out.writeByte(Math.min(15, p.level / 10) << 4);
            m.out.writeByte(p.level);
        }
        m.out.writeByte(0xFF);
        m.out.writeByte(rank(p));
        m.out.writeByte(0);
        m.out.writeByte(0);
        m.out.writeByte(0);
        list.add(m);
        return list;
    }

    // ---- map ----

    /** Map flags (-108): one group per map, flag 2 and its note where auto-fight is barred; no map is locked. */
    static GameServer.Msg mapFlags() throws IOException {
        GameServer.Msg m = new GameServer.Msg(-108);
        m.out.writeByte(0);
        m.out.writeShort(MAP_NAMES.length - 1);
        for (int map = 1; map < MAP_NAMES.length; map++) {
            m.out.writeByte(NO_AUTO[map].length() > 0 ? 2 : 0);
            m.out.writeUTF("");
            m.out.writeUTF(NO_AUTO[map]);
            m.out.writeShort(1);
            m.out.writeShort(map);
        }
        return m;
    }

    /** Object states (-125): each live monster of the map draws with its species' pack, at scale 100. */
    GameServer.Msg objectStates(int map) throws IOException {
        List<World.Mob> list = new ArrayList<>();
        for (World.Mob mob : w.mobs) if (mob.map == map && SPECIES.containsKey(mob.name)) list.add(mob);
        GameServer.Msg m = new GameServer.Msg(-125);
        m.out.writeByte(list.size());
        for (World.Mob mob : list) {
            m.out.writeShort(mob.id);
            m.out.writeShort(SPECIES.get(mob.name));
            m.out.writeByte(0);
            m.out.writeByte(100);
        }
        return m;
    }

    /** A sprite pack (-126/0) in chunks of at most 4 KB: total size, offset, length, bytes. */
    void sendPack(GameServer.Session s, int id, boolean variant) throws IOException {
        byte[] data = packs.get(variant ? -id : id);
        if (data == null) packs.put(variant ? -id : id, data = pack(id, variant));
        for (int off = 0; off < data.length; off += 4096) {
            int len = Math.min(4096, data.length - off);
            GameServer.Msg m = new GameServer.Msg(-126);
            m.out.writeByte(0);
            m.out.writeShort(id);
            m.out.writeByte(variant ? 1 : 0);
            m.out.writeInt(data.length);
            m.out.writeInt(off);
            m.out.writeShort(len);
            m.out.write(data, off, len);
            s.send(m);
        }
    }

    /**
     * The stand-in's art for a species: a pack ("HTPK", format 1, id, version 1 for the variant,
     * entries) with one two-frame 32x32 sequence (the .dl) and its sheet, a round body tinted by
     * the id, one row per facing.
     */
    static byte[] pack(int id, boolean variant) throws IOException {
        String name = String.format("%04d", id) + (variant ? "s" : "");
        BufferedImage img = new BufferedImage(64, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color body = Color.getHSBColor((id * 47 % 360) / 360f, variant ? 0.9f : 0.55f, 0.95f);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 2; col++) {
                int x = col * 32, y = row * 32 + 6 + col;
                g.setColor(body);
                g.fillOval(x + 5, y, 22, 24);
                g.setColor(body.darker().darker());
                g.drawOval(x + 5, y, 22, 24);
                int eye = row == 1 ? -4 : row == 2 ? 4 : 0;
                if (row != 3) {
                    g.fillOval(x + 11 + eye, y + 8, 3, 4);
                    g.fillOval(x + 18 + eye, y + 8, 3, 4);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream dl = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(dl);
        d.writeByte(1);
        d.writeByte(1);
        d.writeShort(32);
        d.writeShort(32);
        d.writeByte(2);
        d.writeByte(8);
        d.writeByte(8);
        d.writeShort(0);
        d.write(new byte[] {0, 0, 0, 0, 16, 16, 16, 16});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.writeBytes("HTPK");
        o.writeByte(1);
        o.writeShort(id);
        o.writeByte(variant ? 1 : 0);
        o.writeByte(2);
        o.writeUTF(name + ".dl");
        o.writeInt(dl.size());
        o.write(dl.toByteArray());
        o.writeUTF(name + "_0.png");
        o.writeInt(png.size());
        o.write(png.toByteArray());
        return out.toByteArray();
    }

    // ---- weather, status card ----

    /** The weather of a 3-minute period, drawn from the stand-in's seed. */
    int weather(long period) {
        return new Random(seed + period).nextInt(WEATHER.length);
    }

    /** Community day: the golden hour is the first 10 minutes of each hour (2), else it is coming (1). */
    static int festival(long now) {
        return now / 60000 % 60 < 10 ? 2 : 1;
    }

    /** The forecast (-118) for p: weather and time left, the next one, the season, the golden hour and its species. */
    GameServer.Msg forecast(World.Player p) throws IOException {
        long now = System.currentTimeMillis(), period = now / WEATHER_MS;
        int weather = weather(period), fest = festival(now);
        int month = java.time.LocalDate.now().getMonthValue();
        long hour = now / 3600000;
        String line = w.mobs.get((int) (hour % w.mobs.size())).name;
        boolean nearby = false;
        for (World.Mob mob : w.mobs) if (mob.map == p.mapId && mob.name.equals(line)) nearby = true;
        GameServer.Msg m = new GameServer.Msg(-118);
        m.out.writeByte(1);
        m.out.writeByte(weather);
        m.out.writeUTF(WEATHER[weather]);
        m.out.writeUTF(WEATHER_NOTES[weather]);
        m.out.writeInt((int) ((period + 1) * WEATHER_MS - now) / 1000);
        m.out.writeByte(weather(period + 1));
        m.out.writeByte(1 + (month - 1) / 3);
        m.out.writeUTF(SEASONS[1 + (month - 1) / 3]);
        m.out.writeByte(fest);
        m.out.writeUTF(line);
        m.out.writeInt((int) (fest == 2 ? 600000 - now % 3600000 : 3600000 - now % 3600000) / 1000);
        m.out.writeByte(nearby ? 1 : 0);
        m.out.writeUTF("Giờ vàng: gặp " + line + " nhiều gấp đôi.");
        return m;
    }

    /** The private-room card (-112): time left of the stay and who is in; state 0 hides it outside rooms. */
    GameServer.Msg statusMsg(World.Player p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(-112);
        Long since = roomSince.get(p);
        if (since == null || !room(p.mapId)) {
            m.out.writeByte(0);
            m.out.writeUTF("");
            m.out.writeUTF("");
            m.out.writeUTF("");
            m.out.writeShort(-1);
            m.out.writeByte(-1);
            return m;
        }
        int total = ROOM_MINUTES[p.mapId] * 60;
        int left = (int) Math.max(0, total - (System.currentTimeMillis() - since) / 1000);
        m.out.writeByte(1);
        m.out.writeUTF("Phòng riêng · " + mapName(p.mapId));
        m.out.writeUTF(playersOn(p.mapId).size() + " người trong phòng");
        m.out.writeUTF("Chạm để cập nhật");
        m.out.writeShort(left);
        m.out.writeByte(left * 100 / total);
        return m;
    }

    // ---- revive list ----

    /** A player knocked out (by a monster or in a duel) stays down and is sent the revive list. */
    static void fall(World w, GameServer.Session s) throws IOException {
        Hud h = of(w);
        s.player.hp = 0;
        h.downSince.put(s.player, System.currentTimeMillis());
        s.send(h.reviveMsg(s.player));
    }

    /** The revive list (-101/0): revive here for 1 gem while knocked out; go home, once a minute and not at once after a fall. */
    GameServer.Msg reviveMsg(World.Player p) throws IOException {
        boolean down = p.hp <= 0;
        Long used = homeUsed.get(p), fell = down ? downSince.get(p) : null;
        long now = System.currentTimeMillis();
        int wait = used == null ? 0 : (int) Math.max(0, HOME_WAIT_S - (now - used) / 1000);
        if (fell != null) wait = (int) Math.max(wait, FALL_WAIT_S - (now - fell) / 1000);
        GameServer.Msg m = new GameServer.Msg(-101);
        m.out.writeByte(0);
        m.out.writeUTF(down ? "Hồi sinh" : "Dịch chuyển");
        m.out.writeUTF(down ? "Pokémon của bạn đã gục." : "Pokémon của bạn vẫn khoẻ.");
        m.out.writeByte(2);
        m.out.writeByte(0);
        m.out.writeUTF("Hồi sinh tại chỗ");
        m.out.writeUTF("Tốn 1 lượng, hồi đầy máu");
        m.out.writeByte(down && p.gems > 0 ? 1 : 0);
        m.out.writeUTF(down ? "Không đủ lượng." : "Pokémon chưa gục.");
        m.out.writeShort(0);
        m.out.writeByte(1);
        m.out.writeUTF("Về làng " + mapName(HOME_MAP));
        m.out.writeUTF("Hồi đầy máu ở điểm xuất phát");
        m.out.writeByte(1);
        m.out.writeUTF("");
        m.out.writeShort(wait);
        m.out.writeShort(0);
        return m;
    }

    /** An entry of the revive list picked: 0 revives in place for a gem, 1 sends the player home healed. */
    void revive(GameServer.Session s, int type) throws IOException {
        World.Player p = s.player;
        long now = System.currentTimeMillis();
        Long used = homeUsed.get(p);
        if (type == 0 && p.hp <= 0 && p.gems > 0) {
            p.gems--;
        } else if (type == 1 && (used == null || now - used >= HOME_WAIT_S * 1000L)
                && (p.hp > 0 || now - downSince.getOrDefault(p, 0L) >= FALL_WAIT_S * 1000L)) {
            homeUsed.put(p, now);
            p.x = HOME_X;
            p.y = HOME_Y;
            if (p.mapId != HOME_MAP) w.changeMap(s, HOME_MAP, -1);
            s.send(World.moveMsg(p));
            w.broadcast(s, p.mapId, World.moveMsg(p));
            s.send(notice(0, "Đã về làng " + mapName(HOME_MAP) + "."));
        } else {
            s.send(reviveMsg(p));
            return;
        }
        p.hp = p.maxHp;
        s.send(World.hpMsg(p.id, p.hp));
        w.broadcast(s, p.mapId, World.hpMsg(p.id, p.hp));
        Items.sendSave(s);
        GameServer.Msg close = new GameServer.Msg(-101);
        close.out.writeByte(1);
        s.send(close);
    }

    // ---- ground items ----

    static GameServer.Msg groundMsg(Drop d) throws IOException {
        GameServer.Msg m = new GameServer.Msg(GROUND);
        m.out.writeByte(0);
        m.out.writeShort(d.slot);
        m.out.writeShort(d.x);
        m.out.writeShort(d.y);
        return m;
    }

    static GameServer.Msg goneMsg(int slot) throws IOException {
        GameServer.Msg m = new GameServer.Msg(GROUND);
        m.out.writeByte(1);
        m.out.writeShort(slot);
        return m;
    }

    /** The player walked over the item of slot at x, y: it goes to the bag (Items) unless that is full, and leaves the ground for everyone. */
    void collect(GameServer.Session s, int x, int y, int slot) throws IOException {
        World.Player p = s.player;
        if (p == null) return;
        for (Drop d : ground) {
            if (d.slot != slot || d.map != p.mapId || Math.abs(d.x - x) > 16 || Math.abs(d.y - y) > 16) continue;
            Items.Bag bag = Items.bagOf(p);
            if (bag.counts[d.item] == 0 && bag.cells() >= bag.capacity) {
                s.send(notice(1, "Hành trang đã đầy (" + bag.cells() + "/" + bag.capacity + ")."));
                return;
            }
            ground.remove(d);
            bag.counts[d.item]++;
            GameServer.log(p.name + " picks up " + itemName(d.item));
            w.broadcast(null, d.map, goneMsg(d.slot));
            Items.sendBag(s);
            Items.sendSave(s);
            s.send(notice(0, "Nhặt được " + itemName(d.item) + " (có " + bag.counts[d.item] + ")."));
            return;
        }
    }

    /** A toast (-104): kind 0 info, 1 warning, 2 server news, then the text. */
    static GameServer.Msg notice(int kind, String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(-104);
        m.out.writeByte(kind);
        m.out.writeUTF(text);
        return m;
    }
}
