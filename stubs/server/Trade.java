package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's answers for issue 7: the shops, the item storage, the creature market and the
 * creature trade with misty (World.walker). Money is World.Player.coins (xu) and gems (lượng); the
 * bag is Items.bagOf; the creatures are the PC boxes of Creatures.of.
 */
final class Trade {
    static final int OPEN = 7, INPUT = 12, BUY = 31, STORAGE = 37, BALLS = -121;
    /** NPC commands (GameClient.sendActionRequest ids): the storage, and 61-64 the shop of mode id - 60. */
    static final int CMD_STORAGE = 8, CMD_SHOP = 60;
    /** Goods per shop mode: template (potion type, item template or unit id), rarity, price in lượng, pack size. */
    static final int[][][] GOODS = {
        {{1, 0, 0, 1}, {4, 0, 0, 1}, {30, 0, 0, 1}},
        {{1, 0, 0, 1}, {3, 0, 0, 1}, {4, 0, 0, 1}, {6, 0, 0, 1}, {7, 0, 0, 1}},
        {},
        {{8, 0, 5, 1}, {5, 1, 20, 1}, {3, 2, 8, 2}},
        {{1, 0, 0, 1}},
    };
    static final int POTION_BUY_MAX = 120, POTION_MAX = 999, MATERIAL_MAX = 300, STORAGE_MAX = 30;
    /** Market rules: own listings, buys a day, tax and posting fee in percent. */
    static final int LISTING_MAX = 3, BUY_MAX = 5, TAX = 5, FEE = 2;
    static final int TRADE_FEE = 200, ASK_RANGE = 24;
    static int nextSerial = 900;

    /** A creature's market value, of level, stars, rarity and colour; the price range is half to three times it. */
    static int value(Creatures.Mon c) {
        return 200 + c.level * 20 + c.stars * 150 + Creatures.rarity(c.species) * 400 + (c.shiny ? 2000 : 0);
    }

    static int low(Creatures.Mon c) {
        return value(c) / 2;
    }

    static int high(Creatures.Mon c) {
        return value(c) * 3;
    }

    static Creatures.Mon mon(int species, int level, int stars, boolean shiny) {
        Creatures.Mon c = new Creatures.Mon();
        c.species = species;
        c.level = level;
        c.stars = stars;
        c.chance = 40 + stars * 20;
        c.shiny = shiny;
        return c;
    }

    /** A running trade between a player and misty: what each gives and each side's state (0 picking, 1 locked, 2 confirmed). */
    static final class Deal {
        final List<Creatures.Mon> give = new ArrayList<>(), get = new ArrayList<>();
        int mine, hers;
    }

    /** A creature on the market. */
    static final class Listing {
        static long nextId = 5001;
        final long id = nextId++;
        final Creatures.Mon mon;
        final int price;
        final World.Player seller;

        Listing(Creatures.Mon mon, int price, World.Player seller) {
            this.mon = mon;
            this.price = price;
            this.seller = seller;
        }
    }

    static final Map<World.Player, List<Items.Item>> storages = new HashMap<>();
    /** Creatures got in a trade or at the market: they are not traded or sold again. */
    static final Set<Creatures.Mon> traded = new HashSet<>();
    static final Map<World.Player, Deal> deals = new HashMap<>();
    /** Players misty asked since they came to the map: she asks each once a visit. */
    static final Map<World.Player, Boolean> asked = new HashMap<>();
    static final Map<World.Player, Integer> bought = new HashMap<>();
    static final Map<World.Player, int[]> lastPlace = new HashMap<>();
    static final List<Listing> listings = new ArrayList<>();
    static World seeded;
    static Creatures.Trainer mistyBox;

    /** The items a player keeps in storage; a new one starts with a scarf in it. */
    static List<Items.Item> storageOf(World.Player p) {
        return storages.computeIfAbsent(p, k -> {
            List<Items.Item> l = new ArrayList<>();
            l.add(new Items.Item(3, 1, 0, 0));
            return l;
        });
    }

    static List<Creatures.Mon> box(World.Player p) {
        return Creatures.of(p).box;
    }

    /** Puts a creature in a trainer's box under a uid of that box, and marks it caught in the dex. */
    static void receive(World.Player p, Creatures.Mon c) {
        Creatures.Trainer t = Creatures.of(p);
        c.uid = t.nextUid++;
        t.box.add(c);
        t.dex.merge(c.species, c.shiny ? 7 : 3, (a, b) -> a | b);
    }

    /** Whether a creature can go to a trade or the market: not following, not got by trade or purchase. */
    static boolean free(World.Player p, Creatures.Mon c) {
        return c != null && Creatures.of(p).follow != c.uid && !traded.contains(c);
    }

    /** misty's listings, set up once per world, and the creatures of her box, once per box. */
    static void seed(World w) {
        if (Creatures.of(w.walker) != mistyBox) {
            mistyBox = Creatures.of(w.walker);
            mistyBox.box.clear();
            receive(w.walker, mon(7, 12, 2, false));
            receive(w.walker, mon(8, 18, 1, false));
            receive(w.walker, mon(4, 9, 1, false));
            receive(w.walker, mon(17, 20, 0, false));
        }
        if (seeded == w) return;
        seeded = w;
        listings.clear();
        listings.add(new Listing(mon(1, 5, 0, false), 300, w.walker));
        listings.add(new Listing(mon(2, 18, 1, false), 1200, w.walker));
        listings.add(new Listing(mon(6, 40, 3, false), 9000, w.walker));
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        World.Player p = s.player;
        if (p == null) return false;
        seed(w);
        in.mark(0);
        switch (type) {
            case OPEN:
                if (in.readByte() != 6) break;
                shop(s, 0, 1);
                return true;
            case INPUT: {
                int id = in.readShort(), npc = in.readByte();
                if (id == CMD_STORAGE) {
                    GameServer.Msg m = new GameServer.Msg(OPEN);
                    m.out.writeByte(8);
                    Items.writeItems(m, storageOf(p));
                    s.send(m);
                } else if (id > CMD_SHOP && id < CMD_SHOP + GOODS.length) {
                    shop(s, id - CMD_SHOP, npc);
                } else {
                    break;
                }
                return true;
            }
            case BUY:
                buy(s, in);
                return true;
            case STORAGE:
                store(s, in);
                return true;
            case BALLS: {
                int sub = in.readByte();
                if (sub == 6) trade(w, s, in.readByte(), in);
                else if (sub == 7) market(w, s, in.readByte(), in);
                else break;
                return true;
            }
        }
        in.reset();
        return false;
    }

    /** The shop of a mode (GameClient.OPEN view 6): mode, titles, the id it opened for, the goods with their stats. */
    static void shop(GameServer.Session s, int mode, int npc) throws IOException {
        GameServer.Msg m = new GameServer.Msg(OPEN);
        m.out.writeByte(6);
        m.out.writeByte(mode);
        m.out.writeUTF(mode == 3 ? "Mua" : "");
        m.out.writeUTF(mode == 3 ? "Quầy đổi thưởng" : "");
        m.out.writeShort(npc);
        m.out.writeByte(GOODS[mode].length);
        for (int[] g : GOODS[mode]) {
            m.out.writeShort(g[0]);
            m.out.writeShort(g[0]);
            m.out.writeByte(g[1]);
            m.out.writeInt(g[2]);
            m.out.writeShort(g[3]);
            // The item's stats as the item card reads them: b n, n × (b stat, i value).
            int[] stats = mode == 1 || mode == 3 ? (int[]) Items.template(g[0])[7] : new int[0];
            m.out.writeByte(stats.length / 2);
            for (int i = 0; i < stats.length; i += 2) {
                m.out.writeByte(stats[i]);
                m.out.writeInt(stats[i + 1]);
            }
        }
        s.send(m);
        GameServer.log(s.player.name + " opens shop mode " + mode);
    }

    static int[] good(int mode, int template) {
        for (int[] g : GOODS[mode]) if (g[0] == template) return g;
        return null;
    }

    /** A purchase (GameClient.BUY): each entry is paid and put in the bag, or the first refusal is told. */
    static void buy(GameServer.Session s, DataInputStream in) throws IOException {
        World.Player p = s.player;
        Items.Bag b = Items.bagOf(p);
        int sub = in.readByte();
        int n = sub == 0 || sub == 1 || sub == 4 ? in.readByte() : 1;
        String why = null;
        StringBuilder done = new StringBuilder();
        for (int k = 0; k < n && why == null; k++) {
            if (sub == 0) {
                int t = in.readByte(), count = in.readShort();
                Object[] d = null;
                for (Object[] x : Items.POTIONS) if ((Integer) x[0] == t) d = x;
                long cost = d == null ? 0 : (long) (Integer) d[3] * count;
                if (d == null || good(0, t) == null) why = "Cửa hàng không bán thứ này.";
                else if (count < 1 || count > POTION_BUY_MAX) why = "Mỗi lần mua 1-" + POTION_BUY_MAX + " bình.";
                else if (b.counts[t] + count > POTION_MAX) why = "Không mua thêm được (tối đa " + POTION_MAX + " bình).";
                else if (p.coins < cost) why = "Không đủ xu.";
                else {
                    p.coins -= cost;
                    b.counts[t] += count;
                    (done.length() > 0 ? done.append(", ") : done).append(count).append(' ').append(d[1]);
                }
            } else if (sub == 1 || sub == 2) {
                int id = in.readShort();
                Object[] t = sub == 1 ? Items.template(id) : Items.unit(id);
                long cost = t == null ? 0 : (Integer) t[sub == 1 ? 6 : 4];
                if (t == null || sub == 1 && good(1, id) == null || sub == 2 && (!(Boolean) t[5] || cost <= 0)) why = "Cửa hàng không bán thứ này.";
                else if (b.cells() >= b.capacity) why = "Hành trang đã đầy.";
                else if (p.coins < cost) why = "Không đủ xu.";
                else {
                    p.coins -= cost;
                    if (sub == 1) b.items.add(new Items.Item(id, 0, 0, 0));
                    else addMaterial(b, id, 1);
                    (done.length() > 0 ? done.append(", ") : done).append(t[1]);
                }
            } else if (sub == 3) {
                int slot = in.readByte();
                in.readShort();
                int[] g = slot >= 0 && slot < GOODS[3].length ? GOODS[3][slot] : null;
                if (g == null) why = "Vật phẩm không còn trong danh sách.";
                else if (b.cells() + g[3] > b.capacity) why = "Hành trang đã đầy.";
                else if (p.gems < g[2]) why = "Không đủ lượng.";
                else {
                    p.gems -= g[2];
                    for (int i = 0; i < g[3]; i++) b.items.add(new Items.Item(g[0], g[1], 0, 0));
                    (done.length() > 0 ? done.append(", ") : done).append(Items.template(g[0])[1]);
                }
            } else if (sub == 4) {
                int id = in.readShort(), count = in.readShort();
                Object[] u = Items.unit(id);
                int[] have = b.material(id, 0);
                long cost = u == null ? 0 : (long) (Integer) u[4] * count;
                if (u == null || good(4, id) == null) why = "Cửa hàng không bán thứ này.";
                else if (count < 1 || (have == null ? 0 : have[2]) + count > MATERIAL_MAX) why = "Đã có tối đa " + MATERIAL_MAX + " chiếc.";
                else if (p.coins < cost) why = "Không đủ xu.";
                else {
                    p.coins -= cost;
                    addMaterial(b, id, count);
                    (done.length() > 0 ? done.append(", ") : done).append(count).append(' ').append(u[1]);
                }
            } else {
                return;
            }
        }
        if (done.length() > 0) {
            GameServer.log(p.name + " buys " + done + ": " + p.coins + " xu, " + p.gems + " lượng left");
            Items.sendBag(s);
            Items.sendSave(s);
            if (why == null) Items.notice(s, 0, "Đã mua " + done + ".");
        }
        if (why != null) Items.notice(s, 1, why);
    }

    static void addMaterial(Items.Bag b, int type, int count) {
        int[] m = b.material(type, 0);
        if (m == null) b.materials.add(new int[] {type, nextSerial++, count, 0});
        else m[2] += count;
    }

    /** Storage moves (GameClient.STORAGE: b n, n × (s item, z deposit)): each is made if there is room. */
    static void store(GameServer.Session s, DataInputStream in) throws IOException {
        World.Player p = s.player;
        Items.Bag b = Items.bagOf(p);
        List<Items.Item> kept = storageOf(p);
        String why = null;
        for (int n = in.readByte(); n > 0; n--) {
            int id = in.readShort();
            boolean deposit = in.readBoolean();
            Items.Item it = b.find(deposit ? b.items : kept, id);
            if (it == null) continue;
            if (deposit ? kept.size() >= STORAGE_MAX : b.cells() >= b.capacity) {
                why = deposit ? "Kho đồ đã đầy." : "Hành trang đã đầy.";
                continue;
            }
            (deposit ? b.items : kept).remove(it);
            (deposit ? kept : b.items).add(it);
        }
        GameServer.log(p.name + " storage: " + kept.size() + " kept, " + b.items.size() + " in the bag");
        Items.sendBag(s);
        Items.sendSave(s);
        if (why != null) Items.notice(s, 1, why);
    }

    /** Creatures as PokeBallManager.readPokemonList reads them; offered ones carry the flag. */
    /** A creature as both the trade and the market lists show it: species, level, form, stars, power, rarity. */
    static void writeSummary(GameServer.Msg m, Creatures.Mon c) throws IOException {
        m.out.writeShort(c.species);
        m.out.writeByte(c.level);
        m.out.writeBoolean(c.shiny);
        m.out.writeByte(c.stars);
        m.out.writeByte(c.chance);
        m.out.writeShort(c.level * 10 + c.stars * 20);
        m.out.writeByte(Creatures.rarity(c.species));
    }

    static void writeMons(GameServer.Msg m, List<Creatures.Mon> list, boolean offered) throws IOException {
        m.out.writeByte(list.size());
        for (Creatures.Mon c : list) {
            m.out.writeInt(c.uid);
            writeSummary(m, c);
            m.out.writeBoolean(offered);
            m.out.writeUTF(Creatures.name(c.species));
        }
    }

    static Creatures.Mon find(List<Creatures.Mon> list, int uid) {
        for (Creatures.Mon c : list) if (c.uid == uid) return c;
        return null;
    }

    static void sendBox(GameServer.Session s) throws IOException {
        s.send(Creatures.boxMsg(Creatures.of(s.player)));
    }

    static GameServer.Session sessionOf(World w, World.Player p) {
        synchronized (w.server.sessions) {
            for (GameServer.Session o : w.server.sessions) if (o.player == p) return o;
        }
        return null;
    }

    /**
     * Each half-second step of misty's walk: a player who stands still within reach of her on her
     * map is asked for a trade (-121/6/1), once each time the player comes to a map.
     */
    static void walk(World w) {
        World.Player misty = w.walker;
        synchronized (w.server.sessions) {
            for (GameServer.Session s : w.server.sessions) {
                World.Player p = s.player;
                if (p == null) continue;
                int[] last = lastPlace.put(p, new int[] {p.mapId, p.x, p.y});
                boolean still = last != null && last[0] == p.mapId && last[1] == p.x && last[2] == p.y;
                if (!still || p.mapId != misty.mapId || asked.containsKey(p) || deals.containsKey(p)
                        || Math.abs(p.x - misty.x) > ASK_RANGE || Math.abs(p.y - misty.y) > ASK_RANGE) continue;
                asked.put(p, true);
                try {
                    GameServer.Msg m = new GameServer.Msg(BALLS);
                    m.out.writeByte(6);
                    m.out.writeByte(1);
                    m.out.writeShort(misty.id);
                    m.out.writeUTF(misty.name);
                    m.out.writeByte(misty.level);
                    s.send(m);
                    GameServer.log("misty asks " + p.name + " for a trade");
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The trade with misty (-121/6): 1 answer to her request, 2 pick, 3 lock, 4 execute, 5 cancel. */
    static void trade(World w, GameServer.Session s, int sub, DataInputStream in) throws IOException {
        World.Player p = s.player, misty = w.walker;
        Deal d = deals.get(p);
        if (sub == 1) {
            boolean yes = in.readByte() == 1;
            if (!asked.containsKey(p) || d != null) return;
            GameServer.log(p.name + (yes ? " accepts" : " declines") + " misty's trade");
            if (!yes) return;
            deals.put(p, new Deal());
            s.send(dealMsg(misty, deals.get(p), ""));
            sendBox(s);
            return;
        }
        if (d == null) return;
        String info = "";
        if (sub == 2) {
            d.give.clear();
            for (int n = in.readByte(); n > 0; n--) {
                Creatures.Mon c = find(box(p), in.readInt());
                if (free(p, c) && d.give.size() < 3 && !d.give.contains(c)) d.give.add(c);
            }
            // misty answers with as many of hers as she is given, and locks at once.
            d.get.clear();
            for (Creatures.Mon c : box(misty)) if (d.get.size() < d.give.size() && free(misty, c)) d.get.add(c);
            d.mine = 0;
            d.hers = d.get.isEmpty() ? 0 : 1;
        } else if (sub == 3) {
            if (!d.give.isEmpty()) d.mine = 1;
        } else if (sub == 4) {
            if (d.mine != 1 || d.hers < 1) return;
            int fee = TRADE_FEE * d.get.size();
            if (p.coins < fee) {
                d.mine = 0;
                info = "Không đủ xu trả phí trao đổi.";
            } else {
                p.coins -= fee;
                box(p).removeAll(d.give);
                box(misty).removeAll(d.get);
                for (Creatures.Mon c : d.get) receive(p, c);
                for (Creatures.Mon c : d.give) receive(misty, c);
                traded.addAll(d.get);
                traded.addAll(d.give);
                deals.remove(p);
                GameServer.log(p.name + " trades " + d.give.size() + " for " + d.get.size() + " with misty, fee " + fee);
                GameServer.Msg m = new GameServer.Msg(BALLS);
                m.out.writeByte(6);
                m.out.writeByte(3);
                m.out.writeUTF("Trao đổi với " + misty.name + " xong. Bạn nhận:");
                writeMons(m, d.get, false);
                s.send(m);
                sendBox(s);
                Items.sendSave(s);
                return;
            }
        } else if (sub == 5) {
            deals.remove(p);
            GameServer.Msg m = new GameServer.Msg(BALLS);
            m.out.writeByte(6);
            m.out.writeByte(0);
            m.out.writeUTF("Đã huỷ trao đổi với " + misty.name + ".");
            s.send(m);
            return;
        }
        s.send(dealMsg(misty, d, info));
    }

    /** A trade's state (-121/6/2): partner, both states, what each gives, the player's fee, a note. */
    static GameServer.Msg dealMsg(World.Player misty, Deal d, String info) throws IOException {
        GameServer.Msg m = new GameServer.Msg(BALLS);
        m.out.writeByte(6);
        m.out.writeByte(2);
        m.out.writeUTF(misty.name);
        m.out.writeByte(d.mine);
        m.out.writeByte(d.hers);
        writeMons(m, d.give, true);
        writeMons(m, d.get, false);
        m.out.writeInt(TRADE_FEE * d.get.size());
        m.out.writeUTF(info);
        return m;
    }

    /** The market (-121/7): 0 list a tab, 1 price range for a creature, 2 post, 3 buy, 4 cancel. */
    static void market(World w, GameServer.Session s, int sub, DataInputStream in) throws IOException {
        World.Player p = s.player;
        if (sub == 0) {
            s.send(listMsg(p, in.readByte()));
        } else if (sub == 1) {
            s.send(formMsg(p, find(box(p), in.readInt())));
        } else if (sub == 2) {
            Creatures.Mon c = find(box(p), in.readInt());
            int price = in.readInt();
            String why = refusal(p, c);
            int fee = Math.max(1, price * FEE / 100);
            if (why == null && (price < low(c) || price > high(c))) why = "Giá phải trong khung máy chủ.";
            if (why == null && p.coins < fee) why = "Không đủ xu trả phí đăng.";
            GameServer.Msg m = new GameServer.Msg(BALLS);
            m.out.writeByte(7);
            m.out.writeByte(2);
            m.out.writeBoolean(why == null);
            m.out.writeUTF(why == null ? "Đã đăng bán " + Creatures.name(c.species) + "." : why);
            s.send(m);
            if (why != null) {
                Items.notice(s, 1, why);
                return;
            }
            p.coins -= fee;
            box(p).remove(c);
            Listing l = new Listing(c, price, p);
            listings.add(l);
            GameServer.log(p.name + " lists " + Creatures.name(c.species) + " for " + price + " (fee " + fee + ")");
            s.send(listMsg(p, 1));
            sendBox(s);
            Items.sendSave(s);
            // A bargain (at most the middle of the range) is bought by misty a moment later.
            if (price <= (low(c) + high(c)) / 2) {
                new java.util.Timer(true).schedule(new java.util.TimerTask() {
                    public void run() {
                        synchronized (w) {
                            sold(w, l);
                        }
                    }
                }, 1500);
            }
        } else if (sub == 3 || sub == 4) {
            long id = in.readLong();
            Listing l = null;
            for (Listing x : listings) if (x.id == id) l = x;
            int today = bought.getOrDefault(p, 0);
            String why = l == null ? "Tin này không còn." : sub == 4 ? (l.seller != p ? "Không phải tin của bạn." : null)
                    : l.seller == p ? "Đây là tin của bạn." : p.coins < l.price ? "Không đủ xu."
                    : today >= BUY_MAX ? "Hôm nay đã mua đủ " + BUY_MAX + " con." : null;
            if (why != null) {
                Items.notice(s, 1, why);
                return;
            }
            listings.remove(l);
            if (sub == 3) {
                p.coins -= l.price;
                l.seller.coins += l.price - l.price * TAX / 100;
                traded.add(l.mon);
                bought.put(p, today + 1);
            }
            receive(p, l.mon);
            String name = Creatures.name(l.mon.species);
            GameServer.log(p.name + (sub == 3 ? " buys " : " takes back ") + name + " (" + l.price + ")");
            s.send(listMsg(p, sub == 3 ? 0 : 1));
            sendBox(s);
            Items.sendSave(s);
            Items.notice(s, 0, sub == 3 ? "Đã mua " + name + " với " + l.price + " xu." : name + " đã về Hộp PC.");
        }
    }

    /** Why a creature can't be listed; null when it can. */
    static String refusal(World.Player p, Creatures.Mon c) {
        int own = 0;
        for (Listing l : listings) if (l.seller == p) own++;
        return c == null ? "Không tìm thấy Pokémon này trong Hộp PC." : !free(p, c) ? Creatures.name(c.species) + " chưa bán được."
                : own >= LISTING_MAX ? "Bạn đã đăng đủ " + LISTING_MAX + " tin." : null;
    }

    /** misty buys a listing still on the market; its seller gets the price less the tax and their listings left. */
    static void sold(World w, Listing l) {
        if (!listings.remove(l)) return;
        int tax = l.price * TAX / 100;
        l.seller.coins += l.price - tax;
        receive(w.walker, l.mon);
        String name = Creatures.name(l.mon.species);
        GameServer.log("misty buys " + name + " from " + l.seller.name);
        GameServer.Session s = sessionOf(w, l.seller);
        if (s == null) return;
        try {
            Items.notice(s, 0, w.walker.name + " đã mua " + name + " của bạn: nhận " + (l.price - tax) + " xu (thuế " + tax + ").");
            Items.sendSave(s);
            s.send(listMsg(l.seller, 1));
        } catch (IOException ignored) {
        }
    }

    /** A market tab (-121/7/0): 0 others' listings, 1 one's own; then the counts and rates. */
    static GameServer.Msg listMsg(World.Player p, int tab) throws IOException {
        List<Listing> shown = new ArrayList<>();
        int own = 0;
        for (Listing l : listings) {
            if (l.seller == p) own++;
            if ((l.seller == p) == (tab == 1)) shown.add(l);
        }
        GameServer.Msg m = new GameServer.Msg(BALLS);
        m.out.writeByte(7);
        m.out.writeByte(0);
        m.out.writeByte(tab);
        m.out.writeShort(shown.size());
        for (Listing l : shown) {
            Creatures.Mon c = l.mon;
            m.out.writeLong(l.id);
            writeSummary(m, c);
            m.out.writeInt(l.price);
            m.out.writeUTF(l.seller.name);
            m.out.writeShort(1);
            m.out.writeBoolean(l.seller == p);
            m.out.writeUTF(Creatures.name(c.species));
        }
        m.out.writeByte(own);
        m.out.writeByte(LISTING_MAX);
        m.out.writeByte(TAX);
        m.out.writeByte(bought.getOrDefault(p, 0));
        m.out.writeByte(BUY_MAX);
        return m;
    }

    /** The sell form (-121/7/1) for a creature: its data, the price range, fee and tax, or why not. */
    static GameServer.Msg formMsg(World.Player p, Creatures.Mon c) throws IOException {
        String why = refusal(p, c);
        GameServer.Msg m = new GameServer.Msg(BALLS);
        m.out.writeByte(7);
        m.out.writeByte(1);
        m.out.writeInt(c == null ? 0 : c.uid);
        m.out.writeUTF(c == null ? "" : Creatures.name(c.species));
        m.out.writeShort(c == null ? 0 : c.species);
        m.out.writeByte(c == null ? 0 : c.level);
        m.out.writeBoolean(c != null && c.shiny);
        m.out.writeByte(c == null ? 0 : c.stars);
        m.out.writeInt(c == null ? 0 : low(c));
        m.out.writeInt(c == null ? 0 : high(c));
        m.out.writeByte(FEE);
        m.out.writeByte(TAX);
        m.out.writeUTF(why == null ? "" : why);
        return m;
    }

    /** What a player entering a map is sent for this topic: nothing; a trade with misty ends there. */
    static void arrive(World w, GameServer.Session s) throws IOException {
        asked.remove(s.player);
        deals.remove(s.player);
    }
}
