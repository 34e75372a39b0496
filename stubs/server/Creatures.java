package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's answers for issue 8: per character the PC box, the dex record, the balls, the
 * pets, the skills, the training and potential points and the skill pages (a Trainer), and the
 * answers computed from it. Bodies (b byte, s short, i int, l long, u UTF):
 * -121 from the client: /0 ball list, /1 s monster b ball (throw), /2 dex record, /3 box, /4 b action
 * i uid (0 follow, 1 candy training, 2 evolve, 3 release, 4 convert), /5 s species (dex detail);
 * /6 and /7 are the trade's. Answers as PokeBallManager.handlePacket reads them; -91 maps monster
 * sprites to species. -126 /1 the species table, /3 seen (1) and caught (4) marks (ItemTable).
 * -119 /1 b n n×(b kind, s frame) release, /2 b kind s frame b keep (lock), /3 use a slot ticket,
 * /4 buy one; answered by -119 (PetStorage.handlePacket). 8 REQUEST s 4: the pets again.
 * 51 LEARN s class b row, 52 SKILL_POINT b skill: answered by 52 (SkillData.handleLearned);
 * 53 ALLOCATE b stat s n: answered by 53 (PotentialPanel.handleStats); 54 SKILL_PAGE b page and
 * -103 /2: answered by -103/1 (also sent once, on world entry); -103/1 from the client saves the
 * pages. -122 /0 learn table and training, /1 b n n×(b slot, s points), /2 reset. levelUp is a
 * level gained in a fight (killed).
 */
public final class Creatures {
    static final int LEARN = 51, SKILLS = 52, POTENTIAL = 53, PAGE = 54, REQUEST = 8;
    static final String[] NAMES = {"", "Bulbasaur", "Ivysaur", "Venusaur", "Charmander", "Charmeleon", "Charizard",
        "Squirtle", "Wartortle", "Blastoise", "Caterpie", "Metapod", "Butterfree", "Weedle", "Kakuna", "Beedrill",
        "Pidgey", "Pidgeotto", "Pidgeot", "Rattata", "Raticate"};
    /** Level at which species i evolves into i + 1; 0 for a last stage. */
    static final int[] EVOLVE_AT = {0, 16, 32, 0, 16, 36, 0, 16, 36, 0, 7, 10, 0, 7, 10, 0, 18, 36, 0, 20, 0};
    static final String[] NATURES = {"Dũng cảm", "Nhút nhát", "Điềm tĩnh", "Hiếu động", "Nghiêm túc"};
    static final String[] BALLS = {"Poké Ball", "Great Ball", "Ultra Ball"};
    static final int HP_THRESHOLD = 50, KEEP = 3, BOX_SIZE = 60, PET_MAX = 10, TICKET_PRICE = 20, PAGE_PRICE = 300;
    /** The trainer's own line: {species, level, next}. */
    static final int[][] TRAINER_EVOLVE = {{4, 16, 5}, {5, 36, 6}, {1, 16, 2}, {2, 32, 3}, {7, 16, 8}, {8, 36, 9},
        {172, 10, 25}, {25, 30, 26}};
    static final int[] STARTERS = {4, 1, 133, 7, 172}, SKILL_COUNT = {9, 9, 11, 10, 9};
    /** The level each skill needs: a new trainer knows four (0, 1, 3, 4). */
    static final int[] SKILL_LEVEL = {1, 1, 1, 1, 1, 5, 9, 12, 10, 15, 20};
    /** Skills an NPC teaches, and their price in xu; the others come by themselves at their level. */
    static final int[] NPC_SKILLS = {2, 5, 8}, NPC_PRICE = {100, 300, 800};
    static final String[] TRAINING = {"Sức tấn công", "Phòng thủ", "Máu tối đa", "Tốc độ"};
    static final String[] TRAINING_TAGS = {"mọi đòn", "giảm sát thương", "HP", "di chuyển"};
    static final int TRAINING_LEVEL = 5, TRAINING_CAP = 20, TABLE_VERSION = 2;

    static final class Mon {
        int uid, species, level, stars, chance;
        boolean shiny;
    }

    static final class Pet {
        int kind, frame, xOffset, level, flags, xu, species;
        String tooltip;
    }

    static final class Trainer {
        final List<Mon> box = new ArrayList<>();
        /** Candies by the first species of a line; dex marks by species (1 seen, 2 caught, 4 shiny caught). */
        final Map<Integer, Integer> candies = new HashMap<>(), dex = new HashMap<>();
        int nextUid = 1, follow = -1, species;
        final int[] balls = {10, 5, 3};
        final List<Pet> pets = new ArrayList<>();
        int petSlots = 6, petTickets = 1, petXuToday = 400;
        byte[] skills;
        int skillPoints = 2, potentialPoints = 5;
        final int[] potential = {5, 5, 5, 5, 5};
        int pages = 2, page;
        final long[] layouts = new long[3];
        /** The session the layouts went to on its world entry; a map change doesn't send them again. */
        GameServer.Session pagesSentTo;
        final int[] training = new int[TRAINING.length];
        int trainingUsed;
        long resetPrice, resetAt;
        int exp;
    }

    static final Map<World.Player, Trainer> trainers = new HashMap<>();

    static Trainer of(World.Player p) {
        Trainer t = trainers.get(p);
        if (t != null) return t;
        t = new Trainer();
        t.species = STARTERS[Math.max(0, Math.min(4, p.starter))];
        add(t, 19, 20, 2, 64, false);
        add(t, 19, 3, 1, 31, false);
        add(t, 16, 5, 3, 80, true);
        t.candies.put(19, 12);
        t.candies.put(16, 3);
        int[][] pets = {{0, 1, 1, 12, 200, 77}, {0, 2, 1, 8, 150, 77}, {1, 3, 0, 5, 0, 172}, {1, 4, 0, 9, 300, 35}};
        String[] tips = {"Ponyta cấp 12", "Ponyta cấp 8", "Pichu cấp 5\nhh: 3 ngày", "Clefairy cấp 9"};
        for (int i = 0; i < pets.length; i++) {
            Pet pet = new Pet();
            pet.kind = pets[i][0];
            pet.frame = pets[i][1];
            pet.xOffset = pets[i][2];
            pet.level = pets[i][3];
            pet.xu = pets[i][4];
            pet.species = pets[i][5];
            pet.tooltip = tips[i];
            t.pets.add(pet);
        }
        int n = SKILL_COUNT[Math.max(0, Math.min(4, p.starter))];
        t.skills = new byte[n];
        for (int i = 0; i < n; i++) t.skills[i] = (byte) (npcPrice(i) > 0 ? -1 : p.level >= SKILL_LEVEL[i] ? 1 : 0);
        trainers.put(p, t);
        return t;
    }

    static Mon add(Trainer t, int species, int level, int stars, int chance, boolean shiny) {
        Mon m = new Mon();
        m.uid = t.nextUid++;
        m.species = species;
        m.level = level;
        m.stars = stars;
        m.chance = chance;
        m.shiny = shiny;
        t.box.add(m);
        t.dex.merge(species, shiny ? 7 : 3, (a, b) -> a | b);
        return m;
    }

    static int base(int species) {
        while (species > 1 && EVOLVE_AT[species - 1] > 0) species--;
        return species;
    }

    static String name(int species) {
        return species > 0 && species < NAMES.length ? NAMES[species] : "#" + species;
    }

    /** Species and stars of a wild monster, for its message: by its name, stars 1-3 by its id. */
    static int speciesOf(World.Mob mob) {
        for (int i = 1; i < NAMES.length; i++) if (NAMES[i].equals(mob.name)) return i;
        return 0;
    }

    static int starsOf(World.Mob mob) {
        return 1 + mob.id % 3;
    }

    static int npcPrice(int skill) {
        for (int i = 0; i < NPC_SKILLS.length; i++) if (NPC_SKILLS[i] == skill) return NPC_PRICE[i];
        return 0;
    }

    static GameServer.Msg msg(int type, int sub) throws IOException {
        GameServer.Msg m = new GameServer.Msg(type);
        if (sub >= 0) m.out.writeByte(sub);
        return m;
    }

    static void notice(GameServer.Session s, String text) throws IOException {
        GameServer.Msg m = msg(-104, 0);
        m.out.writeUTF(text);
        s.send(m);
    }

    /** Reads the sub byte of a shared opcode; puts it back and returns -1 when it is not one of subs. */
    static int sub(DataInputStream in, int... subs) throws IOException {
        in.mark(8);
        int sub = in.readByte();
        for (int x : subs) if (x == sub) return sub;
        in.reset();
        return -1;
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        if (s.player == null) return false;
        Trainer t = of(s.player);
        switch (type) {
            case -121:
                switch (sub(in, 0, 1, 2, 3, 4, 5)) {
                    case 0: s.send(ballsMsg(t)); return true;
                    case 1: throwBall(w, s, t, in.readShort(), in.readByte()); return true;
                    case 2: s.send(dexMsg(t)); return true;
                    case 3: s.send(boxMsg(t)); return true;
                    case 4: boxAction(w, s, t, in.readByte(), in.readInt()); return true;
                    case 5: s.send(speciesMsg(w, t, in.readShort())); return true;
                    default: return false;
                }
            case -126:
                switch (sub(in, 1, 3)) {
                    case 1: if (in.readInt() != TABLE_VERSION) s.send(tableMsg()); return true;
                    case 3: s.send(extrasMsg(t)); return true;
                    default: return false;
                }
            case -119:
                pets(w, s, t, in.readByte(), in);
                return true;
            case REQUEST:
                in.mark(8);
                if (in.readShort() != 4) {
                    in.reset();
                    return false;
                }
                s.send(petsMsg(t));
                return true;
            case LEARN:
                in.readShort();
                learn(s, t, in.readByte());
                return true;
            case SKILLS: {
                int i = in.readByte();
                if (i < 0 || i >= t.skills.length || t.skills[i] < 1 || t.skills[i] >= 9) notice(s, "Chiêu này chưa cộng điểm được.");
                else if (t.skillPoints <= 0) notice(s, "Hết điểm kỹ năng.");
                else {
                    t.skills[i]++;
                    t.skillPoints--;
                }
                s.send(skillsMsg(s.player, t));
                return true;
            }
            case POTENTIAL: {
                int stat = in.readByte(), n = in.readShort();
                if (stat >= 0 && stat < 5 && n > 0 && n <= t.potentialPoints) {
                    t.potential[stat] += n;
                    t.potentialPoints -= n;
                }
                s.send(potentialMsg(t));
                return true;
            }
            case PAGE:
                if (in.readByte() == 3 && t.pages < 3) {
                    if (s.player.coins < PAGE_PRICE) notice(s, "Không đủ xu: mở trang 3 cần " + PAGE_PRICE + " xu.");
                    else {
                        s.player.coins -= PAGE_PRICE;
                        t.pages = 3;
                        Items.sendSave(s);
                        notice(s, "Đã mở trang chiêu 3 (-" + PAGE_PRICE + " xu).");
                    }
                }
                s.send(pagesMsg(t));
                return true;
            case -103:
                switch (sub(in, 1, 2)) {
                    case 1:
                        t.page = in.readByte();
                        for (int i = 0; i < 3; i++) t.layouts[i] = in.readLong();
                        return true;
                    case 2: s.send(pagesMsg(t)); return true;
                    default: return false;
                }
            case -122:
                training(s, t, in.readByte(), in);
                return true;
        }
        return false;
    }

    /** What a player entering a map is sent for this topic. */
    static void arrive(World w, GameServer.Session s) throws IOException {
        Trainer t = of(s.player);
        GameServer.Msg sprites = msg(-91, -1);
        sprites.out.writeByte(w.mobs.size());
        for (World.Mob mob : w.mobs) {
            sprites.out.writeByte(mob.sprite);
            sprites.out.writeShort(speciesOf(mob));
            sprites.out.writeByte(0);
            sprites.out.writeByte(100);
            if (mob.map == s.player.mapId) t.dex.merge(speciesOf(mob), 1, (a, b) -> a | b);
        }
        s.send(sprites);
        s.send(ballsMsg(t));
        s.send(petsMsg(t));
        s.send(skillsMsg(s.player, t));
        s.send(potentialMsg(t));
        if (t.pagesSentTo != s) s.send(pagesMsg(t));
        t.pagesSentTo = s;
        s.send(learnTableMsg(s.player, t));
        s.send(trainingMsg(s.player, t));
        GameServer.Msg f = followMsg(s.player, t);
        s.send(f);
        w.broadcast(s, s.player.mapId, f);
    }

    // ---- balls, throws and the dex ----

    static GameServer.Msg ballsMsg(Trainer t) throws IOException {
        GameServer.Msg m = msg(-121, 0);
        m.out.writeByte(HP_THRESHOLD);
        m.out.writeByte(BALLS.length);
        for (int i = 0; i < BALLS.length; i++) {
            m.out.writeByte(i + 1);
            m.out.writeUTF(BALLS[i]);
            m.out.writeShort(t.balls[i]);
            m.out.writeShort(0);
        }
        for (int i = 0; i < 4; i++) m.out.writeShort(0);
        return m;
    }

    /**
     * A ball at a wild monster of the player's map at or under HP_THRESHOLD percent: the ball is
     * used, and the catch chance is 40 per ball grade plus 2 per percent under the threshold.
     * State 1 caught, 2 broke free, 3 not thrown.
     */
    static void throwBall(World w, GameServer.Session s, Trainer t, int target, int ball) throws IOException {
        World.Mob mob = null;
        for (World.Mob m : w.mobs) if (m.id == target && m.map == s.player.mapId && m.hp > 0) mob = m;
        int species = mob == null ? 0 : speciesOf(mob), state = 3, shakes = 0;
        boolean shiny = false;
        String text;
        if (mob == null) text = "Không thấy Pokémon này.";
        else if (ball < 1 || ball > BALLS.length || t.balls[ball - 1] <= 0) text = "Hết bóng.";
        else if (mob.hp * 100 > mob.maxHp * HP_THRESHOLD) text = name(species) + " còn quá khoẻ.";
        else {
            t.balls[ball - 1]--;
            int chance = 40 * ball + 2 * (HP_THRESHOLD - mob.hp * 100 / mob.maxHp);
            if (w.random.nextInt(100) < chance) {
                state = 1;
                shakes = 3;
                shiny = w.random.nextInt(64) == 0;
                Mon caught = add(t, species, 2 + mob.id % 4, starsOf(mob), w.random.nextInt(101), shiny);
                text = "Bắt được " + name(species) + " cấp " + caught.level + "!";
                mob.hp = 0;
                World.Mob gone = mob;
                w.broadcast(null, mob.map, World.removeMsg(mob.id));
                new java.util.Timer(true).schedule(new java.util.TimerTask() {
                    public void run() {
                        synchronized (w) {
                            gone.hp = gone.maxHp;
                            try {
                                w.broadcast(null, gone.map, World.mobMsg(gone));
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }, World.RESPAWN_MS);
            } else {
                state = 2;
                shakes = 1 + w.random.nextInt(2);
                text = name(species) + " đã thoát ra!";
            }
        }
        GameServer.log(s.player.name + " throws ball " + ball + " at " + target + ": " + text);
        GameServer.Msg m = msg(-121, 1);
        m.out.writeShort(s.player.id);
        m.out.writeShort(target);
        m.out.writeByte(ball);
        m.out.writeByte(state);
        m.out.writeByte(shakes);
        m.out.writeShort(state == 1 ? species : 0);
        m.out.writeByte(shiny ? 1 : 0);
        m.out.writeShort(0);
        m.out.writeUTF(text);
        s.send(m);
        w.broadcast(s, s.player.mapId, m);
        s.send(ballsMsg(t));
        notice(s, text);
    }

    static GameServer.Msg dexMsg(Trainer t) throws IOException {
        GameServer.Msg m = msg(-121, 2);
        m.out.writeShort(t.dex.size());
        int caught = 0;
        for (Map.Entry<Integer, Integer> e : t.dex.entrySet()) {
            m.out.writeShort(e.getKey());
            m.out.writeByte(e.getValue());
            if ((e.getValue() & 2) != 0) caught++;
        }
        m.out.writeShort(caught);
        return m;
    }

    static int rarity(int species) {
        return Math.min(3, species - base(species) + (species <= 9 ? 1 : 0));
    }

    static int stat(int species, int k) {
        return 30 + (species * 7 + k * 13) % 70;
    }

    static GameServer.Msg speciesMsg(World w, Trainer t, int id) throws IOException {
        GameServer.Msg m = msg(-121, 5);
        int mark = t.dex.getOrDefault(id, 0), from = base(id) == id ? 0 : id - 1, to = id < EVOLVE_AT.length && EVOLVE_AT[id] > 0 ? id + 1 : 0;
        List<String> maps = new ArrayList<>();
        for (World.Mob mob : w.mobs) if (speciesOf(mob) == id && !maps.contains("Bản đồ " + mob.map)) maps.add("Bản đồ " + mob.map);
        m.out.writeShort(id);
        m.out.writeUTF(name(id));
        m.out.writeByte(1);
        m.out.writeByte(rarity(id));
        m.out.writeUTF(name(id) + " sống ở đồng cỏ và ven rừng.");
        m.out.writeShort((mark & 1) != 0 ? 1 : 0);
        m.out.writeShort(0);
        m.out.writeShort(450 - 100 * rarity(id));
        m.out.writeByte(to > 0 ? EVOLVE_AT[id] : 0);
        m.out.writeByte(0);
        m.out.writeUTF(from > 0 ? name(from) : "");
        m.out.writeUTF(to > 0 ? name(to) : "");
        m.out.writeShort(from);
        m.out.writeShort(to);
        m.out.writeByte(maps.size());
        for (String map : maps) m.out.writeUTF(map);
        m.out.writeByte(6);
        for (int k = 0; k < 6; k++) m.out.writeByte(stat(id, k));
        m.out.writeByte(((mark & 4) != 0 ? 1 : 0) | 2);
        return m;
    }

    /**
     * The species table: its version, then id, name, rarity, category, tier, generation, flag 1 (in
     * the world; the starters' last stages are not yet).
     */
    static GameServer.Msg tableMsg() throws IOException {
        GameServer.Msg m = msg(-126, 1);
        m.out.writeInt(TABLE_VERSION);
        m.out.writeShort(NAMES.length - 1);
        for (int id = 1; id < NAMES.length; id++) {
            m.out.writeShort(id);
            m.out.writeUTF(NAMES[id]);
            m.out.writeByte(rarity(id));
            m.out.writeByte(0);
            m.out.writeByte(rarity(id) + 1);
            m.out.writeByte(1);
            m.out.writeByte(id <= 9 && EVOLVE_AT[id] == 0 ? 0 : 1);
        }
        return m;
    }

    static GameServer.Msg extrasMsg(Trainer t) throws IOException {
        GameServer.Msg m = msg(-126, 3);
        m.out.writeShort(t.dex.size());
        for (Map.Entry<Integer, Integer> e : t.dex.entrySet()) {
            m.out.writeShort(e.getKey());
            m.out.writeByte((e.getValue() & 1) | ((e.getValue() & 2) != 0 ? 4 : 0));
        }
        return m;
    }

    // ---- the PC box ----

    static int trainingCost(Mon p) {
        return p.level >= 30 ? 0 : 1 + p.level / 10;
    }

    static int evolveCost(Mon p) {
        return EVOLVE_AT[p.species] == 0 ? 0 : p.species == base(p.species) ? 10 : 25;
    }

    /** A plain one of a species with a better plain one of the same species in the box. */
    static boolean duplicate(Trainer t, Mon p) {
        if (p.shiny) return false;
        for (Mon o : t.box)
            if (o != p && !o.shiny && o.species == p.species && (o.chance > p.chance || o.chance == p.chance && o.uid < p.uid)) return true;
        return false;
    }

    static GameServer.Msg boxMsg(Trainer t) throws IOException {
        GameServer.Msg m = msg(-121, 4);
        m.out.writeShort(t.box.size());
        m.out.writeShort(BOX_SIZE);
        m.out.writeInt(0);
        m.out.writeShort(KEEP);
        m.out.writeShort(t.box.size());
        for (Mon p : t.box) {
            int line = base(p.species), sum = 0;
            m.out.writeInt(p.uid);
            m.out.writeShort(p.species);
            m.out.writeByte(p.level);
            m.out.writeByte(p.shiny ? 1 : 0);
            m.out.writeByte(p.stars);
            m.out.writeByte(p.chance);
            for (int k = 0; k < 6; k++) sum += (p.uid * 11 + k * 7) % 32;
            m.out.writeShort(p.level * 10 + sum / 6);
            m.out.writeByte(p.uid % 2);
            m.out.writeByte(rarity(p.species));
            m.out.writeShort(t.candies.getOrDefault(line, 0));
            m.out.writeShort(trainingCost(p));
            m.out.writeShort(evolveCost(p));
            m.out.writeByte(EVOLVE_AT[p.species]);
            m.out.writeShort(evolveCost(p));
            m.out.writeByte((t.follow == p.uid ? 1 : 0) | (Trade.traded.contains(p) ? 2 : 0) | (duplicate(t, p) ? 4 : 0));
            for (int k = 0; k < 6; k++) m.out.writeByte((p.uid * 11 + k * 7) % 32);
            m.out.writeUTF(name(p.species));
            m.out.writeUTF(NATURES[p.uid % NATURES.length]);
            m.out.writeUTF(name(line));
            m.out.writeUTF("nhận " + (1 + p.stars) + " Kẹo " + name(line));
        }
        return m;
    }

    static GameServer.Msg followMsg(World.Player pl, Trainer t) throws IOException {
        GameServer.Msg m = msg(-121, 3);
        Mon f = null;
        for (Mon p : t.box) if (p.uid == t.follow) f = p;
        m.out.writeShort(pl.id);
        m.out.writeShort(f == null ? 0 : f.species);
        m.out.writeByte(f != null && f.shiny ? 1 : 0);
        return m;
    }

    static void boxAction(World w, GameServer.Session s, Trainer t, int action, int uid) throws IOException {
        Mon p = null;
        for (Mon o : t.box) if (o.uid == uid) p = o;
        if (p == null) {
            s.send(boxMsg(t));
            return;
        }
        int line = base(p.species), candy = t.candies.getOrDefault(line, 0);
        String text = null;
        if (action == 0) {
            t.follow = t.follow == uid ? -1 : uid;
            GameServer.Msg f = followMsg(s.player, t);
            s.send(f);
            w.broadcast(s, s.player.mapId, f);
        } else if (action == 1) {
            int cost = trainingCost(p);
            if (cost == 0) text = name(p.species) + " đã đạt cấp tối đa.";
            else if (candy < cost) text = "Không đủ Kẹo " + name(line) + " (cần " + cost + ").";
            else {
                t.candies.put(line, candy - cost);
                p.level++;
                text = name(p.species) + " lên cấp " + p.level + ".";
            }
        } else if (action == 2) {
            int cost = evolveCost(p);
            if (cost == 0 || p.level < EVOLVE_AT[p.species]) text = name(p.species) + " chưa tiến hoá được.";
            else if (candy < cost) text = "Không đủ Kẹo " + name(line) + " (cần " + cost + ").";
            else {
                t.candies.put(line, candy - cost);
                text = name(p.species) + " tiến hoá thành " + name(p.species + 1) + "!";
                p.species++;
                t.dex.merge(p.species, p.shiny ? 7 : 3, (a, b) -> a | b);
                if (t.follow == uid) {
                    GameServer.Msg f = followMsg(s.player, t);
                    s.send(f);
                    w.broadcast(s, s.player.mapId, f);
                }
            }
        } else if ((action == 3 || action == 4 && duplicate(t, p)) && t.follow != uid) {
            t.box.remove(p);
            int got = action == 3 ? 1 : 1 + p.stars;
            t.candies.put(line, candy + got);
            text = (action == 3 ? "Đã thả " : "Đã chuyển đổi ") + name(p.species) + ": nhận " + got + " Kẹo " + name(line) + ".";
        }
        s.send(boxMsg(t));
        if (text != null) notice(s, text);
    }

    // ---- pets ----

    /** The pets (-119 /-1); the mount being ridden is out of the box: MenuPanel shows it on its own row. */
    static GameServer.Msg petsMsg(Trainer t) throws IOException {
        List<Pet> pets = new ArrayList<>(t.pets);
        trainers.forEach((pl, x) -> {
            if (x == t) pets.removeIf(q -> q.kind == 0 && q.frame == Items.bagOf(pl).mount);
        });
        GameServer.Msg m = msg(-119, -1);
        m.out.writeByte(pets.size());
        for (Pet p : pets) {
            m.out.writeByte(p.kind);
            m.out.writeShort(p.frame);
            m.out.writeByte(p.xOffset);
            m.out.writeByte(0);
            m.out.writeByte(0);
            m.out.writeByte(p.level);
            m.out.writeUTF(p.tooltip);
            m.out.writeUTF("");
            m.out.writeInt(0);
        }
        m.out.writeByte(0);
        m.out.writeShort(t.pets.size());
        m.out.writeShort(t.petSlots);
        m.out.writeShort(PET_MAX);
        m.out.writeShort(t.petTickets);
        m.out.writeShort(300);
        m.out.writeInt(77);
        m.out.writeInt(t.petXuToday);
        m.out.writeByte(pets.size());
        for (Pet p : pets) {
            m.out.writeByte(p.flags);
            m.out.writeInt(p.species);
            m.out.writeShort(p.level);
            m.out.writeInt(p.xu);
            m.out.writeUTF("");
        }
        return m;
    }

    static Pet pet(Trainer t, int kind, int frame) {
        for (Pet p : t.pets) if ((p.kind == 0 ? 0 : 1) == kind && p.frame == frame) return p;
        return null;
    }

    /** 1 release (not locked ones; xu up to what is left of today's cap), 2 lock, 3 use a ticket, 4 buy one. */
    static void pets(World w, GameServer.Session s, Trainer t, int sub, DataInputStream in) throws IOException {
        String text = null;
        if (sub == 1) {
            int n = in.readByte(), count = 0, xu = 0;
            for (int i = 0; i < n; i++) {
                Pet p = pet(t, in.readByte(), in.readShort());
                if (p == null || (p.flags & 3) != 0) continue;
                int got = Math.min(p.xu, t.petXuToday);
                t.petXuToday -= got;
                xu += got;
                count++;
                t.pets.remove(p);
            }
            s.player.coins += xu;
            if (xu > 0) Items.sendSave(s);
            text = "Đã thả " + count + " thú" + (xu > 0 ? ", nhận " + xu + " xu." : ".");
        } else if (sub == 2) {
            Pet p = pet(t, in.readByte(), in.readShort());
            boolean keep = in.readByte() != 0;
            if (p != null) p.flags = keep ? p.flags | 1 : p.flags & ~1;
        } else if (sub == 3) {
            if (t.petTickets <= 0 || t.petSlots >= PET_MAX) text = "Không dùng được vé mở ô thú.";
            else {
                t.petTickets--;
                t.petSlots++;
                text = "Đã mở thêm 1 ô thú (" + t.petSlots + " ô).";
            }
        } else if (sub == 4) {
            if (s.player.gems < TICKET_PRICE) text = "Không đủ lượng: Vé mở ô thú giá " + TICKET_PRICE + " lượng.";
            else {
                s.player.gems -= TICKET_PRICE;
                t.petTickets++;
                text = "Đã mua 1 Vé mở ô thú.";
            }
        }
        s.send(petsMsg(t));
        if (text != null) notice(s, text);
    }

    // ---- skills, potential, pages, training ----

    static GameServer.Msg skillsMsg(World.Player pl, Trainer t) throws IOException {
        GameServer.Msg m = msg(SKILLS, -1);
        m.out.writeByte(t.skills.length);
        m.out.write(t.skills);
        m.out.writeShort(t.skillPoints);
        int n = 0;
        for (int skill : NPC_SKILLS) if (skill < t.skills.length) n++;
        m.out.writeByte(n);
        for (int i = 0; i < NPC_SKILLS.length; i++) {
            if (NPC_SKILLS[i] >= t.skills.length) continue;
            m.out.writeByte(NPC_SKILLS[i]);
            m.out.writeUTF("");
            m.out.writeInt(NPC_PRICE[i]);
            m.out.writeUTF("Huấn luyện viên dạy ở làng.");
            m.out.writeShort(1);
        }
        return m;
    }

    /** The NPC skill at row of the list skillsMsg sent: needs its level and its price in xu. */
    static void learn(GameServer.Session s, Trainer t, int row) throws IOException {
        int skill = row >= 0 && row < NPC_SKILLS.length ? NPC_SKILLS[row] : -1;
        if (skill < 0 || skill >= t.skills.length || t.skills[skill] >= 1) notice(s, "Không học được chiêu này.");
        else if (s.player.level < SKILL_LEVEL[skill]) notice(s, "Cần cấp " + SKILL_LEVEL[skill] + ".");
        else if (s.player.coins < NPC_PRICE[row]) notice(s, "Không đủ xu (cần " + NPC_PRICE[row] + ").");
        else {
            s.player.coins -= NPC_PRICE[row];
            t.skills[skill] = 1;
            Items.sendSave(s);
            notice(s, "Đã học chiêu mới (-" + NPC_PRICE[row] + " xu).");
        }
        s.send(skillsMsg(s.player, t));
    }

    static GameServer.Msg potentialMsg(Trainer t) throws IOException {
        GameServer.Msg m = msg(POTENTIAL, -1);
        for (int v : t.potential) m.out.writeShort(v);
        m.out.writeShort(t.potentialPoints);
        return m;
    }

    static GameServer.Msg pagesMsg(Trainer t) throws IOException {
        GameServer.Msg m = msg(-103, 1);
        m.out.writeByte(t.pages);
        m.out.writeByte(t.page);
        for (long l : t.layouts) m.out.writeLong(l);
        m.out.writeLong(0);
        return m;
    }

    static int waitSeconds(Trainer t) {
        return (int) Math.max(0, (t.resetAt - System.currentTimeMillis() + 999) / 1000);
    }

    /** Scope 0: the skills of the trainer's species with their levels; scope 1: the training points (2 a level from TRAINING_LEVEL). */
    static void training(GameServer.Session s, Trainer t, int sub, DataInputStream in) throws IOException {
        World.Player p = s.player;
        int total = 2 * p.level;
        if (sub == 0) {
            s.send(learnTableMsg(p, t));
        } else if (sub == 1) {
            int n = in.readByte(), sum = 0;
            int[] add = new int[t.training.length];
            boolean ok = true;
            for (int i = 0; i < n; i++) {
                int slot = in.readByte(), k = in.readShort();
                if (slot < 0 || slot >= add.length || k <= 0) ok = false;
                else add[slot] += k;
                sum += k;
            }
            for (int i = 0; i < add.length; i++) ok &= t.training[i] + add[i] <= TRAINING_CAP;
            if (!ok || p.level < TRAINING_LEVEL || sum > total - t.trainingUsed) notice(s, "Không đủ điểm huấn luyện.");
            else {
                for (int i = 0; i < add.length; i++) t.training[i] += add[i];
                t.trainingUsed += sum;
            }
        } else if (sub == 2) {
            if (t.trainingUsed == 0) notice(s, "Chưa phân bổ điểm nào để tẩy.");
            else if (waitSeconds(t) > 0) notice(s, "Chưa tẩy điểm lại được.");
            else if (p.coins < t.resetPrice) notice(s, "Không đủ xu (cần " + t.resetPrice + ").");
            else {
                p.coins -= t.resetPrice;
                if (t.resetPrice > 0) Items.sendSave(s);
                java.util.Arrays.fill(t.training, 0);
                t.trainingUsed = 0;
                t.resetPrice = 1000;
                t.resetAt = System.currentTimeMillis() + 2 * 3600 * 1000L;
                notice(s, "Đã tẩy điểm huấn luyện.");
            }
        }
        s.send(trainingMsg(p, t));
    }

    static GameServer.Msg learnTableMsg(World.Player p, Trainer t) throws IOException {
        GameServer.Msg m = msg(-122, 0);
        int learned = 0;
        for (byte b : t.skills) if (b >= 1) learned++;
        m.out.writeShort(t.species);
        m.out.writeByte(p.starter);
        m.out.writeByte(learned);
        m.out.writeByte(t.skills.length);
        for (int i = 0; i < t.skills.length; i++) {
            m.out.writeByte(i);
            m.out.writeShort(t.species);
            m.out.writeUTF("");
            m.out.writeUTF("");
            m.out.writeByte(0);
            m.out.writeByte(npcPrice(i) > 0 ? 1 : 0);
            m.out.writeByte(SKILL_LEVEL[i]);
            m.out.writeInt(npcPrice(i));
        }
        return m;
    }

    static GameServer.Msg trainingMsg(World.Player p, Trainer t) throws IOException {
        int total = 2 * p.level;
        GameServer.Msg m = msg(-122, 1);
        boolean on = p.level >= TRAINING_LEVEL;
        m.out.writeByte(on ? 1 : 0);
        if (on) {
            m.out.writeShort(total);
            m.out.writeShort(t.trainingUsed);
            m.out.writeByte(t.training.length);
            for (int i = 0; i < t.training.length; i++) {
                m.out.writeByte(i);
                m.out.writeUTF(TRAINING[i]);
                m.out.writeUTF(TRAINING_TAGS[i]);
                m.out.writeShort(t.training[i]);
                m.out.writeShort(TRAINING_CAP);
                m.out.writeShort(10);
                m.out.writeShort(10);
                m.out.writeShort(5);
            }
            m.out.writeLong(t.resetPrice);
            m.out.writeInt(waitSeconds(t));
            m.out.writeByte(1);
            m.out.writeByte(2);
            m.out.writeByte(0);
            m.out.writeByte(0);
        }
        return m;
    }

    /** The experience that makes the next level: 10 per level reached. */
    static int expToNext(World.Player p) {
        return 10 * p.level;
    }

    /** Experience for a kill, the monster's max hit points; expToNext of it makes a level. The EXP bar follows (-105). */
    static void killed(World w, GameServer.Session s, World.Mob mob) throws IOException {
        Trainer t = of(s.player);
        t.exp += mob.maxHp;
        while (t.exp >= expToNext(s.player)) {
            t.exp -= expToNext(s.player);
            levelUp(s.server, s.player.name);
        }
        Items.sendSave(s);
    }

    /**
     * A level gained (in a fight): skill and potential points, the skills that come at that
     * level, and the trainer's evolution at its line's level (-94 level, -92 evolution to the map).
     */
    public static void levelUp(GameServer server, String player) throws IOException {
        World w = server.world;
        synchronized (w) {
            GameServer.Session s = null;
            synchronized (server.sessions) {
                for (GameServer.Session o : server.sessions) if (o.player != null && o.player.name.equals(player)) s = o;
            }
            if (s == null) return;
            World.Player p = s.player;
            Trainer t = of(p);
            p.level++;
            t.skillPoints++;
            t.potentialPoints += 2;
            for (int i = 0; i < t.skills.length; i++) if (t.skills[i] == 0 && p.level >= SKILL_LEVEL[i]) t.skills[i] = 1;
            GameServer.Msg m = msg(-94, -1);
            m.out.writeShort(p.id);
            m.out.writeShort(p.level);
            m.out.writeByte(1);
            s.send(m);
            w.broadcast(s, p.mapId, m);
            for (int[] e : TRAINER_EVOLVE) {
                if (e[0] != t.species || e[1] != p.level) continue;
                t.species = e[2];
                m = msg(-92, -1);
                m.out.writeShort(p.id);
                m.out.writeShort(e[2] == e[0] + 1 ? 1 : 2);
                m.out.writeShort(e[2]);
                s.send(m);
                w.broadcast(s, p.mapId, m);
                break;
            }
            s.send(skillsMsg(p, t));
            s.send(potentialMsg(t));
            s.send(trainingMsg(p, t));
        }
    }
}
