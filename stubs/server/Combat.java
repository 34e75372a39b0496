package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's answers for issue 9, world combat, PvP, arena and battle viewer, ranking. */
final class Combat {
    /** Boss messages: status text, AoE banner, mark, phase, contribution ranking. */
    static final int STATUS = -95, BANNER = -96, MARK = -97, PHASE = -98, CONTRIBUTION = -99;
    /** The boss and special monsters of map 2, by kind (see the client's GameWorld.createMonster), and their species packs. */
    static final String[] BOSSES = {"", "Onix", "Gengar", "Mewtwo", "Snorlax", "Geodude", "Gyarados", "Magikarp"};
    static final int[] BOSS_PACKS = {0, 95, 94, 150, 143, 74, 130, 129};
    /** Damage dealt to each boss by each player, for its contribution ranking. */
    static final Map<World.Mob, Map<Short, Integer>> damageTo = new HashMap<>();

    /**
     * Puts one monster of each special kind on map 2; their hit points count in percent. Kind 3's
     * class (BattleScene) draws sprite 39 whatever it is sent, so it is spawned with that one.
     */
    static void seed(World w) {
        for (int k = 1; k < BOSSES.length; k++) {
            World.Mob m = new World.Mob(1100 + k, 2, k == 3 ? 39 : 30 + k, BOSSES[k], 100 + k * 50, 140 + k % 2 * 90, 100);
            m.kind = k;
            w.mobs.add(m);
        }
    }

    /** How many hits each player has dealt; every 4th is critical, and a special monster dodges every 5th. */
    static final Map<World.Player, Integer> hits = new HashMap<>();

    /**
     * A skill hit on a monster: 8 + 2 per level + 3 per skill number; double when critical, half
     * more from skill 3 (armour piercing), none when dodged. Lowers the monster's hit points and
     * returns the hit message (64: id, hp, attacker, skill, damage, effect); a special monster also
     * shows its status, phases and the contribution ranking.
     */
    static GameServer.Msg hit(World w, GameServer.Session s, World.Mob mob, int skill) throws IOException {
        World.Player p = s.player;
        int n = hits.merge(p, 1, Integer::sum) - 1;
        int effect = mob.kind != 0 && n % 5 == 4 ? 1 : n % 4 == 3 ? 2 : skill >= 3 ? 3 : 0;
        int damage = effect == 1 ? 0 : 8 + p.level * 2 + Math.max(0, skill) * 3;
        if (effect == 2) damage *= 2;
        if (effect == 3) damage += damage / 2;
        int before = mob.hp;
        mob.hp = Math.max(0, mob.hp - damage);
        GameServer.Msg m = World.hpMsg(mob.id, mob.hp);
        m.out.writeShort(p.id);
        m.out.writeByte(skill);
        m.out.writeInt(damage);
        m.out.writeByte(effect);
        if (mob.kind != 0) bossHit(w, s, mob, before, damage, effect);
        return m;
    }

    private static void bossHit(World w, GameServer.Session s, World.Mob mob, int before, int damage, int effect) throws IOException {
        GameServer.Msg st = new GameServer.Msg(STATUS);
        st.out.writeShort(s.player.id);
        st.out.writeByte(0);
        st.out.writeShort(mob.id);
        st.out.writeByte(1);
        st.out.writeInt(damage);
        st.out.writeByte(effect == 1 ? 0x2 : effect == 2 ? 0x1 : 0);
        st.out.writeByte(mob.kind % 4);
        st.out.writeByte(0);
        toMap(w, mob.map, st);
        Map<Short, Integer> dealt = damageTo.computeIfAbsent(mob, k -> new HashMap<>());
        dealt.merge(s.player.id, damage, Integer::sum);
        // Phase 1 (rage) below two thirds, phase 2 (shield) below one third: an AoE and a mark.
        int phase = mob.hp * 3 <= mob.maxHp ? 2 : mob.hp * 3 <= mob.maxHp * 2 ? 1 : 0;
        int was = before * 3 <= mob.maxHp ? 2 : before * 3 <= mob.maxHp * 2 ? 1 : 0;
        if (phase != was && mob.hp > 0) {
            GameServer.Msg ph = new GameServer.Msg(PHASE);
            ph.out.writeShort(mob.id);
            ph.out.writeByte(phase);
            ph.out.writeByte(phase == 1 ? 1 : 3);
            ph.out.writeInt(-1);
            ph.out.writeShort(120);
            toMap(w, mob.map, ph);
            phaseShown.put(mob.map, mob);
            GameServer.Msg b = new GameServer.Msg(BANNER);
            b.out.writeShort(mob.id);
            b.out.writeShort(0);
            b.out.writeByte(mob.kind);
            b.out.writeByte(phase);
            b.out.writeShort(mob.x);
            b.out.writeShort(mob.y);
            b.out.writeShort(80);
            b.out.writeShort(360);
            b.out.writeShort(0);
            b.out.writeShort(1500);
            toMap(w, mob.map, b);
            GameServer.Msg mk = new GameServer.Msg(MARK);
            mk.out.writeShort(s.player.id);
            mk.out.writeByte(0);
            mk.out.writeByte(phase);
            mk.out.writeByte(1);
            mk.out.writeShort(3000);
            toMap(w, mob.map, mk);
        }
        // Contribution: the top five and each player's own share, in tenths of a percent.
        int total = 0;
        for (int d : dealt.values()) total += d;
        java.util.List<Map.Entry<Short, Integer>> top = new java.util.ArrayList<>(dealt.entrySet());
        top.sort((a, c) -> c.getValue() - a.getValue());
        for (GameServer.Session o : sessions(w)) {
            if (o.player == null || o.player.mapId != mob.map) continue;
            GameServer.Msg r = new GameServer.Msg(CONTRIBUTION);
            r.out.writeByte(Math.min(5, top.size()));
            for (int i = 0; i < Math.min(5, top.size()); i++) {
                r.out.writeShort(top.get(i).getKey());
                r.out.writeShort(total == 0 ? 0 : top.get(i).getValue() * 1000 / total);
            }
            r.out.writeShort(total == 0 ? 0 : dealt.getOrDefault(o.player.id, 0) * 1000 / total);
            o.send(r);
        }
        if (mob.hp == 0) damageTo.remove(mob);
        hitAt.put(mob, System.currentTimeMillis());
        // Its phase label goes with it: a phase naming no monster (id -1).
        if (mob.hp == 0 && phaseShown.remove(mob.map, mob)) {
            GameServer.Msg reset = new GameServer.Msg(PHASE);
            reset.out.writeShort(-1);
            reset.out.writeByte(0);
            reset.out.writeByte(0);
            reset.out.writeInt(-1);
            reset.out.writeShort(0);
            toMap(w, mob.map, reset);
        }
    }

    /** The special monster whose phase each map shows (-98), by map. */
    static final Map<Integer, World.Mob> phaseShown = new HashMap<>();

    static final int MOB_ATTACK = 67;
    /** The attack mode each special kind plays (its class's enterVectorBehavior); -1: none, 2 strikes one at a time. */
    static final int[] ATTACK_MODES = {-1, 0, -1, 0, 1, -1, 0, -1};
    /** When each special monster was last hit; it fights back for FIGHT_MS after. */
    static final Map<World.Mob, Long> hitAt = new HashMap<>();
    static final int FIGHT_MS = 6000;

    /**
     * Every two seconds each special monster hit in the last FIGHT_MS attacks the players of its
     * map who have hit it and still stand, for 2 + its kind: the homing-shot kind (2) one strike
     * each, the others one attack on all of them. A player it knocks out gets the revive list.
     */
    static void strike(World w, int tick) {
        if (tick % 4 != 0) return;
        long now = System.currentTimeMillis();
        try {
            for (Map.Entry<World.Mob, Map<Short, Integer>> e : damageTo.entrySet()) {
                World.Mob mob = e.getKey();
                if (mob.hp <= 0 || (mob.kind != 2 && ATTACK_MODES[mob.kind] < 0) || now - hitAt.getOrDefault(mob, 0L) > FIGHT_MS) continue;
                List<World.Player> foes = new ArrayList<>();
                for (GameServer.Session o : sessions(w))
                    if (o.player != null && o.player.mapId == mob.map && o.player.hp > 0 && e.getValue().containsKey(o.player.id)) foes.add(o.player);
                for (World.Player p : foes) {
                    p.hp = Math.max(0, p.hp - 2 - mob.kind);
                    GameServer.log(mob.name + " attacks " + p.name + ": " + p.hp + "/" + p.maxHp);
                    if (mob.kind == 2) toMap(w, mob.map, attackMsg(mob, 0, List.of(p)));
                }
                if (mob.kind != 2 && !foes.isEmpty()) toMap(w, mob.map, attackMsg(mob, 1, foes));
                // A player knocked out gets the revive list, as one who falls in a duel.
                for (GameServer.Session o : sessions(w))
                    if (o.player != null && o.player.hp == 0 && foes.contains(o.player)) Hud.fall(w, o);
            }
        } catch (IOException ignored) {
        }
    }

    /** 67/0: one strike (s monster, target, b skill 0, b level 0); 67/1: s monster, b mode, b n, the targets. A target: s id, i damage, i hp left. */
    static GameServer.Msg attackMsg(World.Mob mob, int form, List<World.Player> foes) throws IOException {
        GameServer.Msg m = new GameServer.Msg(MOB_ATTACK);
        m.out.writeByte(form);
        m.out.writeShort(mob.id);
        if (form == 1) {
            m.out.writeByte(ATTACK_MODES[mob.kind]);
            m.out.writeByte(foes.size());
        }
        for (World.Player p : foes) {
            m.out.writeShort(p.id);
            m.out.writeInt(2 + mob.kind);
            m.out.writeInt(p.hp);
        }
        if (form == 0) {
            m.out.writeByte(0);
            m.out.writeByte(0);
        }
        return m;
    }

    /** Sends m to everyone on map, the sender too. */
    static void toMap(World w, int map, GameServer.Msg m) {
        w.broadcast(null, map, m);
    }

    // ---- PvP: duels fought with aimed shots (-113) ----

    static final int SHOT = -113;
    /** The shot of each skill slot: type (0 line, 1 wide line, 2 cone, 3 circle), range, width, speed, duration / 3. */
    static final int[][] SHOT_SLOTS = {{0, 120, 16, 420, 10}, {0, 140, 20, 480, 10}, {1, 100, 24, 0, 10}, {2, 90, 32, 0, 23}};
    /** Each duelling player's opponent, both ways. */
    static final Map<World.Player, World.Player> duels = new HashMap<>();
    /** Each player's aim-assist setting, as the client last sent it. */
    static final Map<World.Player, Boolean> assist = new HashMap<>();

    private static GameServer.Session[] sessions(World w) {
        synchronized (w.server.sessions) {
            return w.server.sessions.toArray(new GameServer.Session[0]);
        }
    }

    private static GameServer.Session sessionOf(World w, World.Player p) {
        for (GameServer.Session o : sessions(w)) if (o.player == p) return o;
        return null;
    }

    /** An attack on another player of the map starts a duel with them; false when the target is no player there. */
    static boolean challenge(World w, GameServer.Session s, int target) throws IOException {
        World.Player o = w.walker.id == target ? w.walker : null;
        for (GameServer.Session x : sessions(w)) if (x.player != null && x.player.id == target) o = x.player;
        if (o == null || o == s.player || o.mapId != s.player.mapId) return false;
        if (duels.get(s.player) != o) {
            duels.put(s.player, o);
            duels.put(o, s.player);
            duelState(w, s.player, true, "Trận giữa người chơi với " + o.name + ": kéo chiêu để ngắm, thả tay để bắn.");
            duelState(w, o, true, "Trận giữa người chơi với " + s.player.name + ": kéo chiêu để ngắm, thả tay để bắn.");
            GameServer.log(s.player.name + " duels " + o.name);
        }
        return true;
    }

    private static void duelState(World w, World.Player p, boolean on, String text) throws IOException {
        GameServer.Session to = sessionOf(w, p);
        if (to == null) return;
        GameServer.Msg m = new GameServer.Msg(SHOT);
        m.out.writeByte(1);
        m.out.writeByte(on ? 1 : 0);
        m.out.writeUTF(text);
        to.send(m);
    }

    /**
     * A shot: everyone on the map sees it fly; it hits the shooter's opponent when they stand on
     * its line (within range, width and a body), for 8 + 2 per level + 3 per slot. The opponent
     * falling ends the duel: the winner is back at full hit points, a fallen player gets the revive list.
     */
    static void shoot(World w, World.Player from, int slot, int x, int y, int dx, int dy) throws IOException {
        int[] p = SHOT_SLOTS[Math.max(0, Math.min(SHOT_SLOTS.length - 1, slot))];
        GameServer.Msg m = new GameServer.Msg(SHOT);
        m.out.writeByte(0);
        m.out.writeShort(from.id);
        m.out.writeByte(slot);
        m.out.writeShort(x);
        m.out.writeShort(y);
        m.out.writeShort(dx);
        m.out.writeShort(dy);
        m.out.writeShort(p[1]);
        m.out.writeByte(p[0]);
        m.out.writeShort(p[2]);
        m.out.writeShort(p[3]);
        m.out.writeByte(p[4]);
        toMap(w, from.mapId, m);
        World.Player o = duels.get(from);
        if (o == null || o.mapId != from.mapId) return;
        long along = ((long) (o.x - x) * dx + (long) (o.y - y) * dy) / 1000;
        long across = Math.abs(((long) (o.x - x) * dy - (long) (o.y - y) * dx) / 1000);
        if (along < 0 || along > p[1] + 12 || across > p[2] / 2 + 12) return;
        int damage = 8 + from.level * 2 + slot * 3;
        o.hp = Math.max(0, o.hp - damage);
        GameServer.Msg hp = World.hpMsg(o.id, o.hp);
        hp.out.writeShort(from.id);
        hp.out.writeByte(slot);
        hp.out.writeInt(damage);
        hp.out.writeByte(0);
        toMap(w, from.mapId, hp);
        GameServer.log(from.name + " shoots " + o.name + ": " + o.hp + "/" + o.maxHp);
        if (o.hp == 0) {
            duels.remove(from);
            duels.remove(o);
            from.hp = from.maxHp;
            duelState(w, from, false, o.name + " đã gục.");
            duelState(w, o, false, "Bạn đã gục trước " + from.name + ".");
            // A player who fell stays down until revived from the list; the stand-in's own player gets up at once.
            GameServer.Session down = sessionOf(w, o);
            if (down != null) Hud.fall(w, down);
            else o.hp = o.maxHp;
        }
    }

    // ---- ranking boards: strongest (level), richest (xu) and, per class, the arena's golden board ----

    static final int REQUEST = 8, RANKING = 10;

    /**
     * A board as the reply to requestData (10: kind 3 richest, 4 strongest, flag; flag 1 opens the
     * board) or to sendRequest(-504, flag, 3 + class) (8: -504, flag): rows of name, level, class,
     * xu and arena points, best first.
     */
    static GameServer.Msg ranking(World w, int opcode, int kind, int flag) throws IOException {
        List<World.Player> all = new ArrayList<>();
        all.add(w.walker);
        for (GameServer.Account acc : w.accounts.values()) all.addAll(acc.characters);
        if (opcode == REQUEST) all.removeIf(p -> p.starter != kind - 3);
        all.sort((x, y) -> opcode == REQUEST ? arenaOf(y).points - arenaOf(x).points
                : kind == 3 ? Long.compare(y.coins, x.coins) : y.level - x.level);
        GameServer.Msg m = new GameServer.Msg(opcode);
        if (opcode == REQUEST) m.out.writeShort(-504);
        else m.out.writeByte(kind);
        m.out.writeByte(flag);
        m.out.writeByte(Math.min(10, all.size()));
        for (World.Player p : all.subList(0, Math.min(10, all.size()))) {
            m.out.writeUTF(p.name);
            m.out.writeShort(p.level);
            m.out.writeByte(p.starter);
            m.out.writeLong(p.coins);
            m.out.writeInt(arenaOf(p).points);
        }
        return m;
    }

    // ---- the arena (-109): teams from the box, opponents, 3-on-3 battles played turn by turn ----

    static final int MATCH = -109, INPUT = 12, ARENA_VIEW = 30, RANKING_VIEW = 31;
    static final String[] MOVE_OF_TYPE = {"Đột kích", "Than hồng", "Roi dây leo", "Súng nước", "Tia lửa điện", "Cầu bóng tối"};
    static final String[] RANKS = {"Đồng", "Bạc", "Vàng", "Kim cương"};

    /** A creature of an arena roster: its own id, species, name, power, types; legendaries can't enter. */
    static final class Mon {
        final int id, species, power, type1, type2;
        final String name;
        final boolean legend;

        Mon(int id, int species, String name, int power, int type1, int type2, boolean legend) {
            this.id = id;
            this.species = species;
            this.name = name;
            this.power = power;
            this.type1 = type1;
            this.type2 = type2;
            this.legend = legend;
        }

        int maxHp() {
            return 60 + power / 20;
        }

        /** Its four moves: name, type, category (0 physical, 1 special, 2 status), power, PP. */
        Object[][] moves() {
            return new Object[][] {{"Húc", 0, 0, 40, 20}, {MOVE_OF_TYPE[type1], type1, 1, 60, 10}, {"Gầm gừ", 0, 2, 0, 10},
                {MOVE_OF_TYPE[type2 < 0 ? 0 : type2], type2 < 0 ? 0 : type2, 0, 50, 15}};
        }
    }

    /** An opponent of the arena, played by the stand-in. */
    static final class Trainer {
        final int id;
        final String name;
        int points;
        final Mon[] team;

        Trainer(int id, String name, int points, Mon... team) {
            this.id = id;
            this.name = name;
            this.points = points;
            this.team = team;
        }

        int power() {
            int p = 0;
            for (Mon m : team) p += m.power;
            return p;
        }
    }

    static final Trainer[] TRAINERS = {
        new Trainer(501, "misty", 1020, new Mon(1, 120, "Staryu", 900, 3, -1, false), new Mon(2, 121, "Starmie", 1300, 3, 5, false), new Mon(3, 54, "Psyduck", 800, 3, -1, false)),
        new Trainer(502, "brock", 980, new Mon(4, 74, "Geodude", 850, 0, -1, false), new Mon(5, 95, "Onix", 1200, 0, -1, false), new Mon(6, 111, "Rhyhorn", 1000, 0, -1, false)),
        new Trainer(503, "erika", 1100, new Mon(7, 43, "Oddish", 800, 2, -1, false), new Mon(8, 114, "Tangela", 1100, 2, -1, false), new Mon(9, 45, "Vileplume", 1400, 2, 5, false)),
        new Trainer(504, "surge", 1210, new Mon(10, 25, "Pikachu", 1000, 4, -1, false), new Mon(11, 100, "Voltorb", 900, 4, -1, false), new Mon(12, 26, "Raichu", 1500, 4, -1, false)),
    };

    /** A battle: both teams, hit points, statuses and PP, the active creatures, and its turns for the replay. */
    static final class Battle {
        static int nextKey = 7001;
        final int key = nextKey++;
        final Trainer foe;
        final Mon[][] mons = new Mon[2][];
        final int[][] hp = new int[2][3], status = new int[2][3];
        final int[][][] pp = new int[2][3][4];
        final int[] active = new int[2];
        int turn, mode = 1;
        boolean auto, over, won;
        final List<List<Object[]>> turns = new ArrayList<>();
        int[] result;

        Battle(Mon[] mine, Trainer foe) {
            this.foe = foe;
            mons[0] = mine;
            mons[1] = foe.team;
            for (int s = 0; s < 2; s++)
                for (int i = 0; i < 3; i++) {
                    hp[s][i] = mons[s][i].maxHp();
                    for (int k = 0; k < 4; k++) pp[s][i][k] = (Integer) mons[s][i].moves()[k][4];
                }
        }

        boolean alive(int side) {
            for (int h : hp[side]) if (h > 0) return true;
            return false;
        }
    }

    /** A player's arena record. */
    static final class Arena {
        final List<Mon> box = new ArrayList<>();
        int[] attack = new int[0], defence = new int[0];
        int points = 1000, wins, losses, left = 5, refreshes = 3, keys, streak, week, weekWins, weekBattles;
        int[] offered = new int[0];
        final List<Battle> history = new ArrayList<>();
        Battle battle;

        Arena(World.Player p) {
            int base = p.id * 100;
            box.add(new Mon(base + 1, 4 + p.starter * 3, "Khởi đầu", 1100, 1 + p.starter % 5, -1, false));
            box.add(new Mon(base + 2, 16, "Pidgey", 700, 0, -1, false));
            box.add(new Mon(base + 3, 19, "Rattata", 650, 0, -1, false));
            box.add(new Mon(base + 4, 10, "Caterpie", 500, 2, -1, false));
            box.add(new Mon(base + 5, 25, "Pikachu", 1000, 4, -1, false));
            box.add(new Mon(base + 6, 150, "Mewtwo", 3000, 5, -1, true));
        }

        Mon find(int id) {
            for (Mon m : box) if (m.id == id) return m;
            return null;
        }
    }

    static final Map<World.Player, Arena> arenas = new HashMap<>();

    static Arena arenaOf(World.Player p) {
        return arenas.computeIfAbsent(p, Arena::new);
    }

    static void writeInts(GameServer.Msg m, int[] v) throws IOException {
        m.out.writeByte(v.length);
        for (int x : v) m.out.writeInt(x);
    }

    /** Kind 0: the player's arena profile, box and history; open makes the client show the arena. */
    static GameServer.Msg profile(Arena a, boolean open) throws IOException {
        GameServer.Msg m = new GameServer.Msg(MATCH);
        m.out.writeByte(0);
        m.out.writeByte(open ? 1 : 0);
        m.out.writeShort(3);
        m.out.writeShort(12);
        m.out.writeShort(a.points);
        m.out.writeByte(0);
        m.out.writeUTF(RANKS[Math.max(0, Math.min(3, (a.points - 900) / 100))]);
        m.out.writeInt(rankOf(a.points));
        m.out.writeShort(a.wins);
        m.out.writeShort(a.losses);
        m.out.writeByte(a.left);
        m.out.writeByte(5);
        m.out.writeShort(a.keys);
        m.out.writeShort(50);
        m.out.writeByte(a.refreshes);
        m.out.writeByte(20);
        writeInts(m, a.attack);
        writeInts(m, a.defence);
        m.out.writeInt(0);
        m.out.writeInt(0);
        m.out.writeShort(a.box.size());
        for (Mon c : a.box) {
            m.out.writeInt(c.id);
            m.out.writeShort(c.species);
            m.out.writeByte(c.legend ? 4 : c.power / 500);
            m.out.writeByte(0);
            m.out.writeByte(50 + c.power / 100);
            m.out.writeByte(c.legend ? 1 : 0);
            m.out.writeShort(c.power);
            m.out.writeByte(c.type1);
            m.out.writeByte(c.type2);
            m.out.writeByte(0);
            m.out.writeUTF(c.name);
        }
        m.out.writeUTF("Đấu trường Bảo Bối");
        m.out.writeShort(a.streak);
        m.out.writeByte(a.history.size());
        for (Battle b : a.history) {
            m.out.writeInt(b.key);
            m.out.writeUTF(b.foe.name);
            m.out.writeByte(b.won ? 1 : 0);
            m.out.writeShort(b.result[1] - b.result[0]);
        }
        return m;
    }

    /** Place by points among the arena's trainers and players (1 = first). */
    static int rankOf(int points) {
        int r = 1;
        for (Trainer t : TRAINERS) if (t.points > points) r++;
        for (Arena o : arenas.values()) if (o.points > points) r++;
        return r;
    }

    /** Kind 1: three opponents nearest the player's points; a refresh (when any is left) shifts the choice. */
    static GameServer.Msg opponents(Arena a, boolean refresh) throws IOException {
        if (refresh && a.refreshes > 0) a.refreshes--;
        int shift = 3 - a.refreshes;
        GameServer.Msg m = new GameServer.Msg(MATCH);
        m.out.writeByte(1);
        m.out.writeByte(3);
        a.offered = new int[3];
        for (int i = 0; i < 3; i++) {
            Trainer t = TRAINERS[(i + shift) % TRAINERS.length];
            a.offered[i] = t.id;
            m.out.writeInt(t.id);
            m.out.writeUTF(t.name);
            m.out.writeShort(t.points);
            m.out.writeByte(0);
            m.out.writeInt(t.power());
            m.out.writeByte(0);
            for (Mon c : t.team) {
                m.out.writeShort(c.species);
                m.out.writeByte(0);
                m.out.writeByte(c.type1);
            }
        }
        m.out.writeByte(a.refreshes);
        m.out.writeUTF("");
        return m;
    }

    static GameServer.Msg banner(String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(MATCH);
        m.out.writeByte(5);
        m.out.writeUTF(text);
        return m;
    }

    /** Kind 2: a battle starts (or its replay): both teams and the move cards, then the state. */
    static GameServer.Msg start(Battle b, boolean replay) throws IOException {
        GameServer.Msg m = new GameServer.Msg(MATCH);
        m.out.writeByte(2);
        m.out.writeInt(b.key);
        m.out.writeUTF(b.foe.name);
        m.out.writeShort(b.foe.id);
        m.out.writeByte(20);
        m.out.writeByte(50);
        m.out.writeByte(b.foe.id % 8);
        m.out.writeUTF("");
        m.out.writeByte(1);
        m.out.writeByte(10);
        m.out.writeByte(replay ? 1 : 0);
        for (int s = 0; s < 2; s++)
            for (Mon c : b.mons[s]) {
                m.out.writeShort(c.species);
                m.out.writeByte(0);
                m.out.writeUTF(c.name);
                m.out.writeByte(c.type1);
                m.out.writeByte(50);
                m.out.writeShort(c.maxHp());
            }
        for (Mon c : b.mons[0])
            for (Object[] mv : c.moves()) {
                m.out.writeUTF((String) mv[0]);
                m.out.writeByte((Integer) mv[1]);
                m.out.writeByte((Integer) mv[2]);
                m.out.writeByte((Integer) mv[3]);
                m.out.writeByte((Integer) mv[4]);
                m.out.writeByte(100);
            }
        state(m, b, replay ? null : b.hp, replay);
        return m;
    }

    /** The live state after the events: active creatures, HP and status, card PP, ended, seconds, auto. */
    static void state(GameServer.Msg m, Battle b, int[][] hp, boolean replay) throws IOException {
        for (int s = 0; s < 2; s++) {
            m.out.writeByte(hp == null ? 0 : b.active[s]);
            for (int i = 0; i < 3; i++) {
                m.out.writeShort(hp == null ? b.mons[s][i].maxHp() : hp[s][i]);
                m.out.writeByte(hp == null ? 0 : b.status[s][i]);
            }
        }
        for (int i = 0; i < 3; i++) for (int k = 0; k < 4; k++) m.out.writeByte(b.pp[0][i][k]);
        for (int i = 0; i < 12; i++) m.out.writeByte(0);
        for (int k = 0; k < 4; k++) m.out.writeByte(b.pp[0][b.active[0]][k] > 0 ? 0 : 1);
        m.out.writeByte(hp != null && b.over ? 1 : 0);
        m.out.writeByte(b.over || replay ? 0 : 20);
        m.out.writeByte(b.auto ? 1 : 0);
    }

    /** Kind 3: the events of a turn (effect, type, side, value, flags, style, 0, text) and the state. */
    static GameServer.Msg turnMsg(Battle b, List<Object[]> events, int[][] hp) throws IOException {
        GameServer.Msg m = new GameServer.Msg(MATCH);
        m.out.writeByte(3);
        m.out.writeInt(b.key);
        m.out.writeShort(b.turn);
        m.out.writeByte(events.size());
        for (Object[] e : events) {
            m.out.writeUTF((String) e[0]);
            for (int k = 1; k <= 6; k++) {
                if (k == 3) m.out.writeShort((Integer) e[k]);
                else m.out.writeByte((Integer) e[k]);
            }
            m.out.writeUTF((String) e[7]);
        }
        state(m, b, hp, false);
        return m;
    }

    static Object[] event(String effect, int type, int side, int value, int flags, int style, String text) {
        return new Object[] {effect, type, side, value, flags, style, 0, text};
    }

    /**
     * One creature's move on the other side's active one: damage half the move's power plus 5,
     * half more on every third turn (critical), double when the move's type is the one after the
     * target's (super effective); the foe misses every fourth turn; a status move paralyses.
     */
    static void useMove(Battle b, int side, int k, List<Object[]> ev) {
        int o = 1 - side, me = b.active[side];
        Mon c = b.mons[side][me], t = b.mons[o][b.active[o]];
        Object[] mv = c.moves()[k];
        b.pp[side][me][k] = Math.max(0, b.pp[side][me][k] - 1);
        int category = (Integer) mv[2], power = (Integer) mv[3];
        ev.add(event("hu_hit_neutral", 2, side, k, 0, category, c.name + " dùng " + mv[0] + "!"));
        if (side == 1 && b.turn % 4 == 3) {
            ev.add(event("", 4, o, 0, 0, 0, t.name + " né được!"));
            return;
        }
        if (category == 2) {
            b.status[o][b.active[o]] = 3;
            ev.add(event("hu_spark", 5, o, 3, 0, 0, t.name + " bị tê liệt!"));
            return;
        }
        int flags = 0, damage = power / 2 + 5;
        if (b.turn % 3 == 2) {
            flags |= 1;
            damage += damage / 2;
        }
        if ((Integer) mv[1] == (t.type1 + 1) % 6) {
            flags |= 2;
            damage *= 2;
        }
        int left = b.hp[o][b.active[o]] = Math.max(0, b.hp[o][b.active[o]] - damage);
        ev.add(event("hu_hit_neutral", 3, o, damage, flags, 0, t.name + " mất " + damage + " HP."));
        if (left > 0) return;
        ev.add(event("hu_smoke_black", 9, o, 0, 0, 0, t.name + " gục!"));
        for (int i = 0; i < 3; i++)
            if (b.hp[o][i] > 0) {
                b.active[o] = i;
                ev.add(event("", 1, o, i, 0, 0, (o == 1 ? b.foe.name + " đưa " : "Tiến lên, ") + b.mons[o][i].name + (o == 1 ? " ra!" : "!")));
                return;
            }
        b.over = true;
        b.won = o == 1;
    }

    /** The foe's move: its strongest with PP left. */
    static int foeMove(Battle b) {
        int best = 0;
        Object[][] mv = b.mons[1][b.active[1]].moves();
        for (int k = 1; k < 4; k++)
            if (b.pp[1][b.active[1]][k] > 0 && (Integer) mv[k][3] > (Integer) mv[best][3]) best = k;
        return best;
    }

    /** A turn: the player's switch (first) or move, then the foe's move; the end of the battle closes it. */
    static void playTurn(World w, GameServer.Session s, Arena a, boolean move, int index) throws IOException {
        Battle b = a.battle;
        List<Object[]> ev = new ArrayList<>();
        if (!move && index != b.active[0] && index >= 0 && index < 3 && b.hp[0][index] > 0) {
            b.active[0] = index;
            ev.add(event("", 1, 0, index, 2, 0, "Tiến lên, " + b.mons[0][index].name + "!"));
        } else if (move && index >= 0 && index < 4 && b.pp[0][b.active[0]][index] > 0) {
            useMove(b, 0, index, ev);
        } else {
            s.send(banner("Không dùng được chiêu này."));
            return;
        }
        if (!b.over) useMove(b, 1, foeMove(b), ev);
        b.turn++;
        b.turns.add(ev);
        s.send(turnMsg(b, ev, b.hp));
        if (b.over || b.turn >= 50) finish(w, s, a, false);
    }

    /** The result (kind 4): points +20 for a win (+5 keys), -15 for a loss; then the updated profile. */
    static void finish(World w, GameServer.Session s, Arena a, boolean surrender) throws IOException {
        Battle b = a.battle;
        a.battle = null;
        b.over = true;
        int before = a.points;
        a.points = Math.max(0, a.points + (b.won ? 20 : -15));
        a.keys += b.won ? 5 : 0;
        a.left = Math.max(0, a.left - 1);
        a.week += a.points - before;
        a.weekBattles++;
        if (b.won) {
            a.wins++;
            a.weekWins++;
            a.streak++;
        } else {
            a.losses++;
            a.streak = 0;
        }
        b.result = new int[] {before, a.points};
        a.history.add(0, b);
        while (a.history.size() > 5) a.history.remove(5);
        s.send(resultMsg(b, surrender, a));
        s.send(profile(a, false));
        GameServer.log(s.player.name + (b.won ? " wins" : " loses") + " against " + b.foe.name + ": " + a.points);
    }

    static GameServer.Msg resultMsg(Battle b, boolean surrender, Arena a) throws IOException {
        GameServer.Msg m = new GameServer.Msg(MATCH);
        m.out.writeByte(4);
        m.out.writeInt(b.key);
        m.out.writeByte(surrender ? 1 : 0);
        m.out.writeShort(b.result[0]);
        m.out.writeShort(b.result[1]);
        m.out.writeShort(b.won ? 5 : 0);
        m.out.writeShort(b.won ? 1 : 0);
        m.out.writeShort(rankOf(b.result[1]));
        m.out.writeByte(a.left);
        m.out.writeUTF(b.won ? "Chuỗi thắng " + a.streak + "." : surrender ? "Bạn đã đầu hàng." : "Hãy xếp lại đội hình.");
        return m;
    }

    /** Kind 6: this week's table by points won, and the player's own line. */
    static GameServer.Msg weekly(World.Player p) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<World.Player, Arena> e : arenas.entrySet())
            if (e.getValue().weekBattles > 0) rows.add(new Object[] {e.getKey().name, e.getValue()});
        rows.sort((x, y) -> ((Arena) y[1]).week - ((Arena) x[1]).week);
        GameServer.Msg m = new GameServer.Msg(MATCH);
        m.out.writeByte(6);
        m.out.writeByte(rows.size());
        int mine = 0;
        for (int i = 0; i < rows.size(); i++) {
            Arena a = (Arena) rows.get(i)[1];
            if (rows.get(i)[0].equals(p.name)) mine = i + 1;
            m.out.writeShort(i + 1);
            m.out.writeUTF((String) rows.get(i)[0]);
            m.out.writeShort(a.week);
            m.out.writeShort(a.weekWins);
            m.out.writeShort(a.weekBattles);
        }
        Arena a = arenaOf(p);
        m.out.writeShort(mine);
        m.out.writeUTF("");
        m.out.writeShort(a.week);
        m.out.writeShort(a.weekWins);
        m.out.writeShort(a.weekBattles);
        return m;
    }

    /** The arena's requests (-109): 0 surrender, 1 team, 2 find, 3 challenge, 4 play, 5 speed / auto, 6 leave, 8 replay, 9 weekly. */
    static void match(World w, GameServer.Session s, DataInputStream in) throws IOException {
        Arena a = arenaOf(s.player);
        int cmd = in.readByte();
        switch (cmd) {
            case 1: {
                int team = in.readByte(), n = in.readByte();
                int[] ids = new int[Math.max(0, n)];
                for (int i = 0; i < ids.length; i++) ids[i] = in.readInt();
                String why = ids.length != 3 ? "Đội cần đủ 3 Pokémon." : null;
                for (int i = 0; i < ids.length && why == null; i++) {
                    Mon c = a.find(ids[i]);
                    if (c == null) why = "Pokémon không có trong hộp.";
                    else if (c.legend) why = c.name + " là Huyền thoại, không vào Đấu trường được.";
                    for (int k = 0; k < i && why == null; k++) if (ids[k] == ids[i] || a.find(ids[k]).species == c.species) why = "Không xếp trùng loài.";
                }
                if (why != null) {
                    s.send(banner(why));
                    return;
                }
                if (team == 0) a.attack = ids;
                else a.defence = ids;
                s.send(profile(a, false));
                s.send(banner(team == 0 ? "Đã lưu đội tấn công." : "Đã lưu đội phòng thủ."));
                return;
            }
            case 2:
                s.send(opponents(a, in.readByte() != 0));
                return;
            case 3: {
                int id = in.readInt();
                boolean autoPick = in.readByte() == 0;
                Trainer foe = null;
                for (Trainer t : TRAINERS) if (t.id == id) foe = t;
                String why = a.attack.length != 3 ? "Chưa có đội tấn công." : a.left <= 0 ? "Hết lượt đấu hôm nay." : foe == null ? "Không tìm thấy đối thủ." : a.battle != null ? "Bạn đang trong trận." : null;
                if (why != null) {
                    s.send(banner(why));
                    return;
                }
                Mon[] mine = new Mon[3];
                for (int i = 0; i < 3; i++) mine[i] = a.find(a.attack[i]);
                a.battle = new Battle(mine, foe);
                a.battle.auto = autoPick;
                s.send(start(a.battle, false));
                GameServer.log(s.player.name + " challenges " + foe.name);
                if (autoPick) autoPlay(w, s, a);
                return;
            }
            case 4: {
                int key = in.readInt(), move = in.readByte(), index = in.readByte();
                if (a.battle != null && a.battle.key == key && !a.battle.auto) playTurn(w, s, a, move == 1, index);
                return;
            }
            case 5: {
                int key = in.readInt(), on = in.readByte();
                if (a.battle == null || a.battle.key != key) return;
                if (in.available() > 0) {
                    a.battle.mode = in.readByte();
                    return;
                }
                a.battle.auto = on == 1;
                if (a.battle.auto) autoPlay(w, s, a);
                return;
            }
            case 0:
            case 6:
                if (a.battle != null) finish(w, s, a, true);
                return;
            case 8: {
                int id = in.readInt();
                for (Battle b : a.history) {
                    if (b.key != id) continue;
                    s.send(start(b, true));
                    int[][] hp = new int[2][3];
                    for (int t = 0; t < b.turns.size(); t++) {
                        for (int side = 0; side < 2; side++) for (int i = 0; i < 3; i++) hp[side][i] = t == b.turns.size() - 1 ? b.hp[side][i] : b.mons[side][i].maxHp();
                        s.send(turnMsg(b, b.turns.get(t), hp));
                    }
                    s.send(resultMsg(b, false, a));
                }
                return;
            }
            case 9:
                s.send(weekly(s.player));
                return;
        }
    }

    /** Auto: the player's side uses its strongest move each turn until the battle ends. */
    static void autoPlay(World w, GameServer.Session s, Arena a) throws IOException {
        for (int guard = 0; a.battle != null; guard++) {
            if (guard > 60) {
                finish(w, s, a, false);
                return;
            }
            Battle b = a.battle;
            int best = 0;
            Object[][] mv = b.mons[0][b.active[0]].moves();
            for (int k = 1; k < 4; k++) if (b.pp[0][b.active[0]][k] > 0 && (Integer) mv[k][3] > (Integer) mv[best][3]) best = k;
            playTurn(w, s, a, true, best);
        }
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        if (s.player == null) return false;
        if (type == MATCH) {
            match(w, s, in);
            return true;
        }
        if (type == INPUT) {
            in.mark(0);
            int id = in.readShort();
            if (id == ARENA_VIEW) {
                s.send(profile(arenaOf(s.player), true));
                return true;
            }
            if (id == RANKING_VIEW) {
                s.send(ranking(w, RANKING, 4, 1));
                return true;
            }
            in.reset();
        }
        if (type == RANKING) {
            s.send(ranking(w, RANKING, in.readByte(), in.readByte()));
            return true;
        }
        if (type == REQUEST) {
            in.mark(0);
            if (in.readShort() == -504) {
                int flag = in.available() > 0 ? in.readByte() : 0;
                s.send(ranking(w, REQUEST, in.available() >= 4 ? in.readInt() : 3, flag));
                return true;
            }
            in.reset();
        }
        if (type == SHOT) {
            int kind = in.readByte();
            if (kind == 1) assist.put(s.player, in.readByte() == 1);
            if (kind != 0) return true;
            shoot(w, s.player, in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort());
            // The stand-in's own player shoots back with its basic shot.
            World.Player o = duels.get(s.player);
            if (o == w.walker) {
                int dx = s.player.x - o.x, dy = s.player.y - o.y, len = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
                shoot(w, o, 0, o.x, o.y, dx * 1000 / len, dy * 1000 / len);
            }
            return true;
        }
        return false;
    }

    /** What a player entering a map is sent for this topic: how its special monsters look (-125: species pack, scale 150). */
    static void arrive(World w, GameServer.Session s) throws IOException {
        java.util.List<World.Mob> bosses = new java.util.ArrayList<>();
        for (World.Mob m : w.mobs) if (m.map == s.player.mapId && m.kind != 0) bosses.add(m);
        GameServer.Msg look = new GameServer.Msg(-125);
        look.out.writeByte(bosses.size());
        for (World.Mob m : bosses) {
            look.out.writeShort(m.id);
            look.out.writeShort(BOSS_PACKS[m.kind]);
            look.out.writeByte(0);
            look.out.writeByte(150);
        }
        if (bosses.size() > 0) s.send(look);
        // The shot of each slot, for aiming in duels.
        GameServer.Msg slots = new GameServer.Msg(SHOT);
        slots.out.writeByte(2);
        slots.out.writeByte(SHOT_SLOTS.length);
        for (int i = 0; i < SHOT_SLOTS.length; i++) {
            slots.out.writeByte(i);
            slots.out.writeByte(SHOT_SLOTS[i][0]);
            for (int k = 1; k < 4; k++) slots.out.writeShort(SHOT_SLOTS[i][k]);
            slots.out.writeByte(SHOT_SLOTS[i][4]);
            slots.out.writeByte(0);
        }
        s.send(slots);
        // A duel ends when one of them leaves the map.
        World.Player o = duels.remove(s.player);
        if (o != null) {
            duels.remove(o);
            duelState(w, o, false, s.player.name + " đã rời đi.");
            duelState(w, s.player, false, "Bạn đã rời trận.");
        }
    }
}
