package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's answers for issue 10, auto battle, fishing and quests: the auto fight played from
 * the world's state (-100), fishing by the water of map 1 ("cauca2", "keocan"), and each
 * character's quests with their progress.
 */
final class Quests {
    static final int OPEN = 7, COMMAND = 9, EVENT = 29, QUESTS = 80, AUTO = -100, NOTICE = -104;
    /** The auto fight's daily time, its range cap and its option bits: 1 may start, 2 potions, 16 server actions, 32 moving stops it. */
    static final int AUTO_SECONDS = 3600, AUTO_RANGE = 240, AUTO_OPTIONS = 1 | 2 | 16 | 32;
    /** HP potion ids the client tries first to last. */
    static final int[] HP_POTIONS = {94, 93, 22, 21, 3, 2, 1};
    /** Water is tile 8 on maps below 110 (the client's low water table). */
    static final int WATER = 8;
    static final String[] FISH = {"Cá chép", "Cá rô", "Magikarp", "Cá vàng"};
    static final int STAMINA = 10;
    /** The catches that earn the fishing hobby title, and its id (the client's titles from 9600; 4 is "Ngư phủ bậc thầy"). */
    static final int FISH_TITLE_AT = 3, FISH_TITLE = 9604;

    /** A quest of one character: monsters of one species to defeat. */
    static final class Quest {
        final int id, track, level, startNpc, endNpc, species, required;
        final String title, report, rewards, monster;
        int state, current;

        Quest(int id, int track, String title, int state, int level, int startNpc, int endNpc, int species, String monster,
                int required, String report, String rewards) {
            this.id = id;
            this.track = track;
            this.title = title;
            this.state = state;
            this.level = level;
            this.startNpc = startNpc;
            this.endNpc = endNpc;
            this.species = species;
            this.monster = monster;
            this.required = required;
            this.report = report;
            this.rewards = rewards;
        }
    }

    /** What the stand-in keeps per character: quests, the auto fight, the line in the water. */
    static final class State {
        final List<Quest> quests = new ArrayList<>();
        boolean auto;
        long autoSince, autoUsedMs;
        int homeX, homeY, range, hpPercent, catchLevel;
        boolean heal;
        long biteAt;
        int stamina = STAMINA, catches;

        State() {
            quests.add(new Quest(1, 0, "Dẹp loạn Rattata", 2, 1, 5, 5, 1, "Rattata", 3,
                    "Hạ 3 Rattata quanh làng rồi báo lại Trưởng làng.", "Phần thưởng: 500 Xu, 200 Kinh nghiệm"));
            quests.add(new Quest(2, 1, "Săn Pidgey", 2, 1, 0, 0, 2, "Pidgey", 2,
                    "Hạ 2 Pidgey cho Y tá Chansey.", "Phần thưởng: 300 Xu, 100 Kinh nghiệm"));
            quests.add(new Quest(3, 1, "Sâu ở bìa rừng", 0, 2, 0, 0, 3, "Caterpie", 2,
                    "Hạ 2 Caterpie ở Tiên Du.", "Phần thưởng: 5 Lượng"));
        }
    }

    static final Map<World.Player, State> states = new HashMap<>();
    static final Map<Integer, byte[]> maps = new HashMap<>();

    static State of(World.Player p) {
        return states.computeIfAbsent(p, k -> new State());
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        if (s.player == null) return false;
        State st = of(s.player);
        in.mark(1 << 16);
        switch (type) {
            case AUTO:
                auto(w, s, st, in);
                return true;
            case COMMAND: {
                String text = in.readUTF();
                if (text.equals("cauca2")) cast(w, s, st);
                else if (text.equals("keocan")) reel(w, s, st);
                else break;
                return true;
            }
            case EVENT:
                if (in.readByte() != 2) break;
                abandon(s, st, in.readShort(), in.readByte());
                return true;
            case OPEN:
                if (in.readByte() != 7) break;
                int board = 0;
                for (Quest q : st.quests) if (q.track == 3 && q.state != 0) board++;
                s.send(notice(2, board == 0 ? "Nhiệm vụ của tôi: chưa có cửa ải, nhiệm vụ ngày hay tuần nào."
                        : "Nhiệm vụ của tôi: " + board + " nhiệm vụ cửa ải."));
                return true;
        }
        in.reset();
        return false;
    }

    /** What a player entering a map is sent for this topic: the quest lists. */
    static void arrive(World w, GameServer.Session s) throws IOException {
        s.send(questsMsg(of(s.player)));
    }

    // ---- quests ----

    static GameServer.Msg questsMsg(State st) throws IOException {
        GameServer.Msg m = new GameServer.Msg(QUESTS);
        m.out.writeBoolean(true);
        m.out.writeByte(st.quests.size());
        for (Quest q : st.quests) {
            m.out.writeShort(q.id);
            m.out.writeByte(q.track);
            m.out.writeUTF(q.title);
            m.out.writeByte(q.state);
            m.out.writeByte(2);
            m.out.writeByte(q.level);
            m.out.writeShort(q.startNpc);
            m.out.writeShort(q.endNpc);
            m.out.writeUTF("");
            m.out.writeUTF(q.report);
            m.out.writeUTF("");
            m.out.writeUTF(q.rewards);
            m.out.writeByte(1);
            m.out.writeShort(q.species);
            m.out.writeUTF(q.monster);
            m.out.writeInt(q.current);
            m.out.writeInt(q.required);
        }
        return m;
    }

    /** A monster died at the hands of s's player: taken quests on its species count it. */
    static void killed(World w, GameServer.Session s, World.Mob mob) throws IOException {
        State st = of(s.player);
        boolean changed = false;
        for (Quest q : st.quests) {
            if (q.state != 2 || q.species != mob.sprite || q.current >= q.required) continue;
            q.current++;
            changed = true;
            if (q.current == q.required) s.send(notice(0, "Xong nhiệm vụ " + q.title + "! Về trả ở NPC."));
        }
        if (changed) s.send(questsMsg(st));
    }

    /** Event 2: the taken quest goes back to the ones that can be taken, its progress lost. */
    static void abandon(GameServer.Session s, State st, int id, int track) throws IOException {
        for (Quest q : st.quests) {
            if (q.id != id || q.track != track || q.state == 0) continue;
            q.state = 0;
            q.current = 0;
            GameServer.log(s.player.name + " abandons quest " + q.title);
        }
        s.send(questsMsg(st));
    }

    // ---- auto fight ----

    /** Sub 0 query, 1 start with its settings, 2 stop, 3 keep-alive, 4 ask for the next action. */
    static void auto(World w, GameServer.Session s, State st, DataInputStream in) throws IOException {
        World.Player p = s.player;
        int sub = in.readByte();
        long now = System.currentTimeMillis();
        if (st.auto && left(st, now) <= 0) {
            stopAuto(st, now);
            s.send(status(st, now, "Hết giờ Tự động đánh hôm nay."));
            return;
        }
        switch (sub) {
            case 0:
                s.send(status(st, now, ""));
                break;
            case 1: {
                st.range = Math.min(AUTO_RANGE, in.readShort());
                in.readByte();
                in.readByte();
                st.hpPercent = in.readByte();
                in.readByte();
                st.catchLevel = in.readByte();
                st.heal = in.readByte() != 0;
                if (p.hp <= 0) {
                    s.send(status(st, now, "Pokémon đang gục, hồi sinh rồi bật lại."));
                    break;
                }
                if (left(st, now) <= 0) {
                    s.send(status(st, now, "Hết giờ Tự động đánh hôm nay."));
                    break;
                }
                st.auto = true;
                st.autoSince = now;
                st.homeX = p.x;
                st.homeY = p.y;
                GameServer.log(p.name + " starts the auto fight, range " + st.range);
                s.send(status(st, now, ""));
                break;
            }
            case 2: {
                int reason = in.available() > 0 ? in.readByte() : 0;
                boolean was = st.auto;
                stopAuto(st, now);
                if (was) GameServer.log(p.name + " stops the auto fight" + (reason == 13 ? " (moved)" : ""));
                s.send(status(st, now, reason == 13 ? "Tự động đánh dừng vì bạn tự di chuyển." : "Đã tắt Tự động đánh."));
                break;
            }
            case 3:
                s.send(status(st, now, ""));
                break;
            case 4:
                if (st.auto) s.send(action(w, p, st));
                else s.send(status(st, now, ""));
                break;
        }
    }

    static long left(State st, long now) {
        return AUTO_SECONDS * 1000L - st.autoUsedMs - (st.auto ? now - st.autoSince : 0);
    }

    static void stopAuto(State st, long now) {
        if (st.auto) st.autoUsedMs += now - st.autoSince;
        st.auto = false;
    }

    static GameServer.Msg status(State st, long now, String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(AUTO);
        m.out.writeByte(0);
        m.out.writeBoolean(st.auto);
        m.out.writeInt((int) Math.max(0, left(st, now) / 1000));
        m.out.writeInt(AUTO_SECONDS);
        m.out.writeShort(AUTO_RANGE);
        m.out.writeByte(AUTO_OPTIONS);
        m.out.writeUTF(text);
        return m;
    }

    /**
     * The next order, from the world: heal (a potion the bag holds, or back to the start spot when
     * HP is low and none is left), pick up a drop in range, hit the nearest monster in range of
     * the start spot (walking up to it first), or wait at the start spot.
     */
    static GameServer.Msg action(World w, World.Player p, State st) throws IOException {
        if (st.heal && p.maxHp > 0 && p.hp * 100 < p.maxHp * st.hpPercent) {
            int[] counts = Items.bagOf(p).counts;
            for (int id : HP_POTIONS)
                if (id < counts.length && counts[id] > 0) return actionMsg(2, 0, id, p.x, p.y, "uống thuốc");
            if (p.hp * 100 < p.maxHp * 40) return actionMsg(4, 0, 0, st.homeX, st.homeY, "về hồi phục");
        }
        if (st.catchLevel > 0) {
            for (Hud.Drop d : Hud.of(w).ground) {
                if (d.map != p.mapId || dist(st.homeX, st.homeY, d.x, d.y) > st.range) continue;
                // A drop is collected by walking within 17 px of it, and the client stops 20 px
                // short of the spot: from close by, the spot is set 16 px past the drop.
                int x = d.x, y = d.y, near = dist(p.x, p.y, d.x, d.y);
                if (near > 0 && near <= 20) {
                    x += (d.x - p.x) * 16 / near;
                    y += (d.y - p.y) * 16 / near;
                }
                return actionMsg(4, 0, 0, x, y, "đi nhặt");
            }
        }
        World.Mob best = null;
        for (World.Mob m : w.mobs) {
            if (m.map != p.mapId || m.hp <= 0 || dist(st.homeX, st.homeY, m.x, m.y) > st.range) continue;
            if (best == null || dist(p.x, p.y, m.x, m.y) < dist(p.x, p.y, best.x, best.y)) best = m;
        }
        if (best == null) return actionMsg(4, 0, 0, st.homeX, st.homeY, "chờ Pokémon hoang dã");
        // The client's monster wanders up to 60 px from its spawn and the client walks to 48 px of
        // it, so past 112 px from the spawn it is "walk up to it" (-1), nearer it is "hit" (skill 0).
        return actionMsg(1, best.id, dist(p.x, p.y, best.x, best.y) > 112 ? -1 : 0, best.x, best.y, "đánh " + best.name);
    }

    static GameServer.Msg actionMsg(int type, int target, int arg, int x, int y, String hint) throws IOException {
        GameServer.Msg m = new GameServer.Msg(AUTO);
        m.out.writeByte(1);
        m.out.writeByte(type);
        m.out.writeShort(target);
        m.out.writeShort(arg);
        m.out.writeShort(x);
        m.out.writeShort(y);
        m.out.writeUTF(hint);
        return m;
    }

    static int dist(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
    }

    // ---- fishing ----

    /** "cauca2": by the water a fish bites 1 to 3 s later; elsewhere the cast is refused. */
    static void cast(World w, GameServer.Session s, State st) throws IOException {
        long now = System.currentTimeMillis();
        if (st.biteAt > 0 && now - st.biteAt <= 6000) return;
        if (!nearWater(s.player)) {
            s.send(notice(2, "Chỉ có thể câu ở mép nước."));
            return;
        }
        if (st.stamina <= 0) {
            s.send(notice(2, "Không đủ thể lực để câu, hãy nghỉ ngơi ở nơi khác rồi quay lại."));
            return;
        }
        long bite = now + 1000 + w.random.nextInt(2000);
        st.biteAt = bite;
        GameServer.log(s.player.name + " casts a line");
        new java.util.Timer(true).schedule(new java.util.TimerTask() {
            public void run() {
                synchronized (w) {
                    if (st.biteAt == bite) s.send(notice(2, "Cá cắn câu! Kéo cần ngay."));
                }
            }
        }, bite - now);
    }

    /** "keocan": within 6 s of the bite a catch is rolled; too early or too late the fish is gone. */
    static void reel(World w, GameServer.Session s, State st) throws IOException {
        long now = System.currentTimeMillis();
        long bite = st.biteAt;
        st.biteAt = 0;
        if (bite == 0 || now < bite || now - bite > 6000) {
            GameServer.log(s.player.name + " reels " + (bite == 0 ? "with no line out" : (now - bite) + " ms from the bite") + ": the fish got away");
            s.send(notice(2, "Cá đã thoát mất."));
            return;
        }
        java.util.Random r = new java.util.Random();
        String fish = FISH[r.nextInt(FISH.length)];
        int count = 1 + r.nextInt(3), tier = 1 + r.nextInt(3);
        st.stamina--;
        GameServer.log(s.player.name + " catches " + count + " " + fish);
        s.send(notice(0, "Câu được: " + count + " " + fish + " (bậc " + tier + "). Thể lực còn " + st.stamina + "."));
        if (++st.catches == FISH_TITLE_AT) fishTitle(w, s);
    }

    /** Grants the fishing hobby title and wears it, so the map sees it by the name (-110/1); then the title list. */
    static void fishTitle(World w, GameServer.Session s) throws IOException {
        Items.Bag b = Items.bagOf(s.player);
        for (Items.Title t : b.titles) if (t.id == FISH_TITLE) return;
        Items.Title t = new Items.Title(FISH_TITLE, "Ngư phủ bậc thầy", "+5% may mắn câu cá", 3, 1, false,
                "Câu được " + FISH_TITLE_AT + " lần.", FISH_TITLE_AT, FISH_TITLE_AT, 0, true);
        b.titles.add(t);
        GameServer.log(s.player.name + " earns the title " + t.name);
        Items.wear(w, s, b, t);
        Items.titles(w, s, b, 0, null);
        s.send(notice(0, "Đạt danh hiệu " + t.name + "!"));
    }

    /** A water tile within 2 tiles of the player. */
    static boolean nearWater(World.Player p) {
        byte[] map = map(p.mapId);
        if (map == null) return false;
        int w = map[0] & 0xFF, h = map[1] & 0xFF, tx = p.x / 16, ty = p.y / 16;
        for (int y = ty - 2; y <= ty + 2; y++)
            for (int x = tx - 2; x <= tx + 2; x++)
                if (x >= 0 && y >= 0 && x < w && y < h && (map[2 + y * w + x] & 0xFF) == WATER) return true;
        return false;
    }

    /** The map file the client reads ("/<id>": width, height, then a tile id per cell). */
    static byte[] map(int id) {
        return maps.computeIfAbsent(id, k -> {
            try (InputStream in = Quests.class.getResourceAsStream("/" + k)) {
                return in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
        });
    }

    static GameServer.Msg notice(int kind, String text) {
        GameServer.Msg m = new GameServer.Msg(NOTICE);
        try {
            m.out.writeByte(kind);
            m.out.writeUTF(text);
        } catch (IOException ignored) {
        }
        return m;
    }
}
