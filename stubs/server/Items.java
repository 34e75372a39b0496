package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's answers for issue 6: the item catalog, each character's bag, worn items, bag
 * size, outfit mask, wardrobe and titles, kept per character and changed by the requests.
 * Other topics that change the bag use bagOf, sendBag and sendSave.
 */
final class Items {
    static final int REQUEST = 8, INPUT = 12, RIDE = 27, USE = 30, SELL = 32, DISCARD = 33, ITEM_INFO = 34, BAG_EXPAND = 35, PET = 50;
    static final int ITEMS = 70, BAG = 71, GEAR = 72, NOTICE = -104, SAVE = -105, OUTFIT = -103, TITLES = -110, TITLE_REQ = -111, WARDROBE = -116;

    /** Consumables: id, name, icon, price, cooldown ms. Ids 14-18 are PK scarves. */
    static final Object[][] POTIONS = {
        {1, "Thuốc hồi HP", 1, 50, 3000}, {4, "Thuốc hồi PP", 4, 60, 3000}, {14, "Khăn PK", 14, 0, 0}, {30, "Bùa may mắn", 30, 300, 0},
    };
    /** ItemDatabase lines: id, name, description, usable from the bag (0 = no), hint. */
    static final String RECORDS = "1\tThuốc hồi HP\tHồi 50 HP.\t1\t\n4\tThuốc hồi PP\tHồi 20 PP.\t1\t\n"
            + "14\tKhăn PK\tĐeo để bật PK.\t1\t\n30\tBùa may mắn\tTăng may mắn khi câu cá.\t0\tMang theo khi câu cá.\n";
    /** Equipment templates: id, name, type, icon, level, rank, price, then stat id / value pairs. */
    static final Object[][] TEMPLATES = {
        {1, "Đai da", 1, 19, 1, 0, 500, new int[] {1, 5}},
        {2, "Khăn quàng đỏ", 0, 25, 1, 1, 2000, new int[] {0, 8, 3, 2}},
        {3, "Khăn quàng xanh", 0, 25, 1, 0, 1000, new int[] {0, 5}},
        {4, "Găng đấm", 11, 20, 1, 0, 800, new int[] {0, 4}},
        {5, "Vòng cổ may mắn", 9, 16, 10, 0, 3000, new int[] {4, 3}},
        {6, "Đồ cầm tay lửa", 4, 22, 1, 0, 1500, new int[] {0, 10}},
        {7, "Huy hiệu Đá", 8, 24, 1, 0, 1000, new int[] {1, 3}},
        {8, "Rương quà", 30, 52, 1, 0, 0, new int[0]},
    };
    /** Material units: id, name, description, icon, score (price), sellable, state (4 = usable). */
    static final Object[][] UNITS = {
        {1, "Đá tiến hoá", "Nguyên liệu tiến hoá và chế tạo.", 1, 500, true, 0},
        {2, "Vé mở rộng hành trang", "Mở thêm ô hành trang.", 2, 800, true, 0},
        {3, "Túi xu nhỏ", "Mở ra được 100 xu.", 3, 120, true, 4},
        {4, "Bùa bảo hiểm", "Luyện đồ thất bại không tụt cấp; khảm thất bại giữ lại ngọc.", 4, 1000, true, 0},
        {5, "Đá may mắn", "Tăng 10% tỉ lệ luyện đồ và khảm ngọc.", 5, 800, true, 0},
        {8, "Luyện kim dược", "Nguyên liệu chính để luyện đồ.", 8, 300, true, 0},
        {20, "Ngọc Lửa", "Khảm vào trang bị; ba viên ngọc hợp thành Ngọc tinh luyện.", 20, 500, true, 0},
        {21, "Ngọc Nước", "Khảm vào trang bị; ba viên ngọc hợp thành Ngọc tinh luyện.", 21, 500, true, 0},
        {30, "Ngọc tinh luyện", "Ngọc khảm mạnh, hợp từ ba viên ngọc.", 30, 2000, true, 0},
    };
    static final int TICKET = 2;
    /** The NPC option (server menu command) that opens the eco bag. */
    static final int ECO_VIEW = 28;
    static final String[] STATS = {"Tấn công", "Phòng thủ", "HP", "Tốc độ", "Chí mạng"};
    /** The eco bag's kinds: name and tier; Bag.eco holds the counts. */
    static final Object[][] ECO = {{"Oran berry", 1}, {"Đá cuội", 2}, {"Hoá thạch vỏ", 3}};

    /** One item a character holds. */
    static final class Item {
        static int nextId = 1000;
        final short id = (short) nextId++;
        final int template;
        int rarity, upgrade, lock, isNew;

        Item(int template, int rarity, int upgrade, int lock) {
            this.template = template;
            this.rarity = rarity;
            this.upgrade = upgrade;
            this.lock = lock;
        }
    }

    /** A wardrobe entry: id, category, style, name, state (0 none, 1 claimable, 2 owned, 3 worn), how it is got (1 claim, 2 craft, 3 buy), cost text. */
    static final class Decor {
        final String id, name, cost;
        final int category, style, obtain;
        int state;

        Decor(String id, int category, int style, String name, int state, int obtain, String cost) {
            this.id = id;
            this.category = category;
            this.style = style;
            this.name = name;
            this.state = state;
            this.obtain = obtain;
            this.cost = cost;
        }
    }

    /** A title: id, name, stat text, tier, kind (0 locked, 1 owned, 2 worn), hidden, progress, minutes left. */
    static final class Title {
        final int id, tier, progressMax, minutes;
        final String name, stat, hint;
        final boolean hidden;
        int kind, progress;
        boolean isNew;

        Title(int id, String name, String stat, int tier, int kind, boolean hidden, String hint, int progress, int progressMax, int minutes, boolean isNew) {
            this.id = id;
            this.name = name;
            this.stat = stat;
            this.tier = tier;
            this.kind = kind;
            this.hidden = hidden;
            this.hint = hint;
            this.progress = progress;
            this.progressMax = progressMax;
            this.minutes = minutes;
            this.isNew = isNew;
        }
    }

    /** What one character holds. */
    static final class Bag {
        final int[] counts = new int[40];
        final List<Item> items = new ArrayList<>(), worn = new ArrayList<>();
        /** Material stacks: type, serial, quantity, locked (1). */
        final List<int[]> materials = new ArrayList<>();
        final int[] quest = {2};
        final int[] eco = {6, 3, 1};
        int pk, capacity = 30, maxCapacity = 50, step = 10, price = 2000, outfitMask, mount = -1;
        final List<Decor> decor = new ArrayList<>();
        final int[] tierLines = new int[4];
        final List<Title> titles = new ArrayList<>();

        Bag() {
            counts[1] = 5;
            counts[4] = 3;
            counts[14] = 1;
            counts[30] = 2;
            worn.add(new Item(1, 0, 0, 0));
            items.add(new Item(2, 2, 1, 0));
            items.add(new Item(3, 0, 0, 0));
            items.add(new Item(4, 1, 0, 0));
            items.add(new Item(5, 1, 0, 0));
            items.add(new Item(6, 0, 0, 0));
            items.add(new Item(7, 0, 0, 1));
            items.add(new Item(8, 0, 0, 0));
            items.get(1).isNew = 1;
            materials.add(new int[] {1, 501, 12, 0});
            materials.add(new int[] {TICKET, 502, 1, 0});
            materials.add(new int[] {3, 503, 2, 0});
            decor.add(new Decor("ao-thuy-thu", 0, 1, "Áo thuỷ thủ", 3, 1, ""));
            decor.add(new Decor("ao-mua-he", 0, 2, "Áo mùa hè", 2, 1, ""));
            decor.add(new Decor("ao-ninja", 0, 3, "Áo ninja", 1, 1, ""));
            decor.add(new Decor("ao-rong", 0, 4, "Áo rồng", 0, 2, "5 Đá tiến hoá"));
            decor.add(new Decor("hao-quang-lua", 1, 1, "Hào quang lửa", 0, 3, "20 lượng"));
            decor.add(new Decor("the-pikachu", 3, 1, "Thẻ Pikachu", 1, 1, ""));
            titles.add(new Title(1, "Tân binh", "+1% tấn công", 1, 2, false, "", 0, 0, 0, false));
            titles.add(new Title(2, "Ngư dân", "+2% may mắn câu cá", 2, 1, false, "", 0, 0, 4320, true));
            titles.add(new Title(3, "Thợ săn", "+3% sát thương", 2, 0, false, "Hạ 10 Pokémon hoang dã.", 3, 10, 0, false));
            titles.add(new Title(4, "Bóng ma", "", 3, 0, true, "Đi dạo lúc nửa đêm.", 0, 0, 0, false));
        }

        Item find(List<Item> list, int id) {
            for (Item it : list) if (it.id == id) return it;
            return null;
        }

        int[] material(int type, int locked) {
            for (int[] m : materials) if (m[0] == type && m[3] == locked) return m;
            return null;
        }

        int cells() {
            int n = items.size() + materials.size();
            for (int c : counts) if (c > 0) n++;
            return n;
        }
    }

    static final Map<World.Player, Bag> bags = new HashMap<>();

    static Bag bagOf(World.Player p) {
        return bags.computeIfAbsent(p, k -> new Bag());
    }

    static Object[] template(int id) {
        for (Object[] t : TEMPLATES) if ((Integer) t[0] == id) return t;
        return null;
    }

    static Object[] unit(int id) {
        for (Object[] u : UNITS) if ((Integer) u[0] == id) return u;
        return null;
    }

    /** The equipment slot group an item type goes in (MenuPanel's categoryTypes), -1 for none. */
    static int slotOf(int type) {
        int[][] groups = {{3, 4, 5, 6, 7}, {0}, {2}, {1}, {9}, {8}, {8}, {11}, {10}, {12}, {19}};
        for (int i = 0; i < groups.length; i++) for (int t : groups[i]) if (t == type) return i == 6 ? 5 : i;
        return -1;
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        World.Player p = s.player;
        if (p == null) return false;
        Bag b = bagOf(p);
        in.mark(0);
        switch (type) {
            case USE: {
                int sub = in.readByte();
                if (sub == 0) use(s, b, in.readShort());
                else if (sub == 2) useUnit(s, b, in.readInt(), in.readByte());
                else return true;
                sendBag(s);
                sendSave(s);
                return true;
            }
            case SELL: {
                long before = p.coins;
                if (in.readByte() == 0) {
                    int serial = in.readInt();
                    in.readByte();
                    int n = in.readShort();
                    for (int[] m : b.materials) {
                        if (m[1] != serial || m[0] == TICKET || !(Boolean) unit(m[0])[5]) continue;
                        int count = n <= 0 || n > m[2] ? m[2] : n;
                        p.coins += (long) (Integer) unit(m[0])[4] / 5 / (m[3] == 1 ? 4 : 1) * count;
                        m[2] -= count;
                    }
                    b.materials.removeIf(m -> m[2] <= 0);
                } else {
                    Item it = b.find(b.items, in.readShort());
                    if (it != null) {
                        Object[] t = template(it.template);
                        p.coins += ((Integer) t[6] / 5 + (Integer) t[5] * 1000) / (it.lock == 1 ? 4 : 1);
                        b.items.remove(it);
                    }
                }
                GameServer.log(p.name + " sells for " + (p.coins - before) + " xu");
                sendBag(s);
                sendSave(s);
                return true;
            }
            case DISCARD: {
                int sub = in.readByte();
                if (sub == 0) {
                    int id = in.readShort(), n = in.readShort();
                    if (id > 0 && id < b.counts.length) b.counts[id] = n <= 0 ? 0 : Math.max(0, b.counts[id] - n);
                } else if (sub == 1) {
                    int id = in.readInt();
                    in.readByte();
                    int[] m = b.material(id, in.readByte());
                    int n = in.readShort();
                    if (m != null) m[2] = n <= 0 ? 0 : m[2] - n;
                    b.materials.removeIf(x -> x[2] <= 0);
                } else {
                    b.items.remove(b.find(b.items, in.readShort()));
                }
                sendBag(s);
                return true;
            }
            case ITEM_INFO: {
                int id = in.readShort();
                in.readInt();
                for (Bag o : bags.values()) {
                    Item it = o.find(o.items, id);
                    if (it == null) it = o.find(o.worn, id);
                    if (it == null) continue;
                    int[] stats = (int[]) template(it.template)[7];
                    GameServer.Msg m = new GameServer.Msg(ITEM_INFO);
                    m.out.writeShort(id);
                    m.out.writeByte(stats.length / 2);
                    for (int i = 0; i < stats.length; i += 2) {
                        m.out.writeByte(stats[i]);
                        m.out.writeInt(stats[i + 1] + it.upgrade * 2);
                    }
                    s.send(m);
                }
                return true;
            }
            case BAG_EXPAND: {
                int kind = in.readByte();
                int[] ticket = b.material(TICKET, 0);
                if (b.capacity >= b.maxCapacity) notice(s, 1, "Hành trang đã mở rộng tối đa.");
                else if (kind == 1 && ticket != null) {
                    ticket[2]--;
                    b.materials.removeIf(x -> x[2] <= 0);
                    b.capacity = Math.min(b.maxCapacity, b.capacity + b.step);
                } else if (kind == 2 && p.coins >= b.price) {
                    p.coins -= b.price;
                    b.price *= 2;
                    b.capacity = Math.min(b.maxCapacity, b.capacity + b.step);
                } else notice(s, 1, kind == 1 ? "Không còn vé mở rộng." : "Không đủ xu (cần " + b.price + ").");
                GameServer.log(p.name + " bag capacity " + b.capacity);
                sendBag(s);
                sendSave(s);
                return true;
            }
            case REQUEST: {
                int id = in.readShort();
                if (id != -528) break;
                int flag = in.available() > 0 ? in.readByte() : 0;
                int arg = in.available() >= 4 ? in.readInt() : 0;
                if (flag == 2 && arg >= 0 && arg < ECO.length && b.eco[arg] > 0) {
                    b.eco[arg]--;
                    notice(s, 0, "Đã dùng 1 " + ECO[arg][0] + ".");
                    return true;
                }
                s.send(ecoMsg(b));
                return true;
            }
            case INPUT:
                if (in.readShort() != ECO_VIEW) break;
                s.send(ecoMsg(b));
                return true;
            case OUTFIT:
                if (in.readByte() != 0) break;
                b.outfitMask = in.readByte() & 0xFF;
                GameServer.log(p.name + " outfit mask " + b.outfitMask);
                return true;
            case TITLE_REQ:
                titles(w, s, b, in.readByte(), in);
                return true;
            case WARDROBE:
                wardrobe(s, b, in.readByte(), in);
                return true;
            case RIDE:
            case PET: {
                Creatures.Pet mount = null;
                if (type == PET) {
                    int id = in.readShort();
                    if (in.readByte() != 0) break;
                    for (Creatures.Pet x : Creatures.of(p).pets) if (x.kind == 0 && x.frame == id) mount = x;
                    if (mount == null) return true;
                }
                b.mount = mount == null ? -1 : mount.frame;
                GameServer.Msg m = mountMsg(p, mount);
                s.send(m);
                s.send(Creatures.petsMsg(Creatures.of(p)));
                w.broadcast(s, p.mapId, m);
                GameServer.log(p.name + (mount == null ? " gets off the mount" : " rides " + mount.tooltip));
                return true;
            }
            default:
                return false;
        }
        in.reset();
        return false;
    }

    /** The eco bag as the answer to request -528 (flag 2): "name (bậc N xQ)" per kind. */
    static GameServer.Msg ecoMsg(Bag b) throws IOException {
        GameServer.Msg m = new GameServer.Msg(REQUEST);
        m.out.writeShort(-528);
        m.out.writeByte(2);
        m.out.writeByte(ECO.length);
        for (int i = 0; i < ECO.length; i++) m.out.writeUTF(ECO[i][0] + " (bậc " + ECO[i][1] + " x" + b.eco[i] + ")");
        return m;
    }

    /** A bag item id equips or takes off that item (or opens it); another id uses that consumable. */
    static void use(GameServer.Session s, Bag b, int id) throws IOException {
        World.Player p = s.player;
        Item worn = b.find(b.worn, id), it = b.find(b.items, id);
        if (worn != null) {
            b.worn.remove(worn);
            b.items.add(worn);
        } else if (it != null) {
            Object[] t = template(it.template);
            int slot = slotOf((Integer) t[2]);
            if (slot < 0) {
                b.items.remove(it);
                p.coins += 300;
                notice(s, 0, "Mở " + t[1] + ": nhận 300 xu.");
                return;
            }
            if ((Integer) t[4] > p.level) {
                notice(s, 1, "Cần cấp " + t[4] + ".");
                return;
            }
            for (Item o : new ArrayList<>(b.worn)) {
                if (slotOf((Integer) template(o.template)[2]) == slot) {
                    b.worn.remove(o);
                    b.items.add(o);
                }
            }
            b.items.remove(it);
            it.isNew = 0;
            b.worn.add(it);
        } else if (id > 0 && id < b.counts.length && b.counts[id] > 0) {
            if (id >= 14 && id <= 18) {
                b.pk = b.pk == 0 ? id : 0;
                notice(s, 0, b.pk != 0 ? "Đã bật PK." : "Đã tắt PK.");
            } else {
                b.counts[id]--;
                p.hp = Math.min(p.maxHp, p.hp + 50);
                s.send(World.hpMsg(p.id, p.hp));
            }
        }
    }

    /** A usable material (state 4) is opened: the small coin bag gives 100 xu. */
    static void useUnit(GameServer.Session s, Bag b, int type, int primary) throws IOException {
        int[] m = b.material(type, primary);
        if (m == null || (Integer) unit(type)[6] != 4) return;
        m[2]--;
        b.materials.removeIf(x -> x[2] <= 0);
        s.player.coins += 100;
        notice(s, 0, "Nhận 100 xu.");
    }

    /** Wears t (null: none) in place of the worn title; the player and their map see it (-110/1). */
    static void wear(World w, GameServer.Session s, Bag b, Title t) throws IOException {
        for (Title o : b.titles) if (o.kind == 2) o.kind = 1;
        if (t != null) t.kind = 2;
        GameServer.Msg m = titleMsg(s.player, t);
        s.send(m);
        w.broadcast(s, s.player.mapId, m);
    }

    /** -111: 0 the list, 1 wear a title, 2 take it off, 3 the new ones are seen. */
    static void titles(World w, GameServer.Session s, Bag b, int op, DataInputStream in) throws IOException {
        if (op == 1 || op == 2) {
            int id = op == 1 ? in.readShort() : -1;
            Title wear = null;
            for (Title t : b.titles) {
                if (t.id == id && t.kind != 0) wear = t;
            }
            if (op == 1 && wear == null) return;
            wear(w, s, b, wear);
        } else if (op == 3) {
            for (Title t : b.titles) t.isNew = false;
            GameServer.Msg m = new GameServer.Msg(TITLES);
            m.out.writeByte(2);
            m.out.writeShort(0);
            s.send(m);
            return;
        }
        GameServer.Msg m = new GameServer.Msg(TITLES);
        m.out.writeByte(0);
        m.out.writeByte(0);
        Title worn = null;
        for (Title t : b.titles) if (t.kind == 2) worn = t;
        m.out.writeShort(worn == null ? -1 : worn.id);
        String[] tiers = {"", "Thường", "Hiếm", "Sử thi"};
        m.out.writeByte(tiers.length);
        for (String t : tiers) m.out.writeUTF(t);
        m.out.writeShort(b.titles.size());
        for (Title t : b.titles) {
            m.out.writeShort(t.id);
            m.out.writeUTF(t.hidden ? "???" : t.name);
            m.out.writeUTF(t.stat);
            m.out.writeUTF(t.hidden ? "" : "Danh hiệu " + t.name + ".");
            m.out.writeByte(t.kind);
            m.out.writeUTF(t.hint);
            m.out.writeByte(t.tier);
            m.out.writeByte(t.hidden ? 1 : 0);
            m.out.writeInt(t.progress);
            m.out.writeInt(t.progressMax);
            m.out.writeInt(t.minutes);
            m.out.writeUTF(t.hidden ? "" : "sao");
            m.out.writeUTF("");
            m.out.writeByte(t.isNew ? 1 : 0);
        }
        s.send(m);
    }

    /** -110/1: the title a player wears (none: code -1). */
    static GameServer.Msg titleMsg(World.Player p, Title t) throws IOException {
        GameServer.Msg m = new GameServer.Msg(TITLES);
        m.out.writeByte(1);
        m.out.writeShort(p.id);
        m.out.writeShort(t == null ? -1 : t.id);
        m.out.writeUTF(t == null ? "" : t.name);
        m.out.writeByte(t == null ? 0 : t.tier);
        return m;
    }

    /** -116: 0 catalog, 1 wear (tier, id; empty takes off), 2 tier line (tier, line), 3 claim, 4 craft, 5 buy (id). */
    static void wardrobe(GameServer.Session s, Bag b, int op, DataInputStream in) throws IOException {
        String text = null;
        boolean error = false;
        if (op == 1) {
            int category = in.readByte();
            String id = in.readUTF();
            for (Decor d : b.decor) if (d.category == category && d.state == 3) d.state = 2;
            for (Decor d : b.decor) {
                if (d.id.equals(id) && d.state >= 2) {
                    d.state = 3;
                    text = "Đã mặc " + d.name + ".";
                }
            }
            if (text == null) text = "Đã tháo.";
        } else if (op == 2) {
            int tier = in.readByte(), line = in.readByte();
            if (tier >= 0 && tier < b.tierLines.length) b.tierLines[tier] = line;
            text = "Đã đổi dòng.";
        } else if (op >= 3) {
            String id = in.readUTF();
            for (Decor d : b.decor) {
                if (!d.id.equals(id) || d.state >= 2) continue;
                int[] stone = b.material(1, 0);
                if (op == 3 && d.state == 1) {
                    d.state = 2;
                    text = "Đã nhận " + d.name + ".";
                } else if (op == 4 && d.obtain == 2 && stone != null && stone[2] >= 5) {
                    stone[2] -= 5;
                    d.state = 2;
                    text = "Đã chế tạo " + d.name + ".";
                    sendBag(s);
                } else if (op == 5 && d.obtain == 3 && s.player.gems >= 20) {
                    s.player.gems -= 20;
                    d.state = 2;
                    text = "Đã mua " + d.name + ".";
                    sendSave(s);
                } else {
                    error = true;
                    text = op == 4 ? "Không đủ nguyên liệu." : op == 5 ? "Không đủ lượng." : "Chưa nhận được.";
                }
            }
        }
        if (text != null) {
            GameServer.Msg m = new GameServer.Msg(WARDROBE);
            m.out.writeByte(1);
            m.out.writeByte(error ? 1 : 0);
            m.out.writeUTF(text);
            s.send(m);
        }
        String[] tierNames = {"Trang phục", "Hào quang", "Skin", "Thẻ"};
        GameServer.Msg m = new GameServer.Msg(WARDROBE);
        m.out.writeByte(0);
        m.out.writeByte(tierNames.length);
        int owned = 0;
        for (Decor d : b.decor) if (d.state >= 2) owned++;
        for (int i = 0; i < tierNames.length; i++) {
            m.out.writeUTF("tier" + i);
            m.out.writeUTF(tierNames[i]);
            m.out.writeShort(10 * owned);
            m.out.writeShort(10 * owned);
            m.out.writeByte(2);
            m.out.writeUTF("atk");
            m.out.writeUTF("tấn công");
            m.out.writeUTF("def");
            m.out.writeUTF("phòng thủ");
            m.out.writeByte(b.tierLines[i]);
            m.out.writeUTF("Cộng thêm khi có đồ " + tierNames[i].toLowerCase() + ".");
            m.out.writeInt(0);
        }
        m.out.writeShort(10 * owned);
        m.out.writeShort(500);
        m.out.writeShort(0);
        m.out.writeShort(b.decor.size());
        for (Decor d : b.decor) {
            m.out.writeUTF(d.id);
            m.out.writeByte(d.category);
            m.out.writeByte(d.style);
            m.out.writeUTF(d.name);
            m.out.writeByte(0);
            m.out.writeShort(100 + d.style);
            m.out.writeByte(d.state);
            m.out.writeUTF(d.obtain == 1 ? "Quà tân thủ" : "");
            m.out.writeUTF(d.cost);
            m.out.writeByte(d.obtain);
            m.out.writeUTF("");
        }
        s.send(m);
    }

    /** Sprites of the mounts by their look (Creatures.Pet.xOffset). */
    static final int[] MOUNT_SPRITES = {78, 59, 128, 262};

    /** Who rides what (RIDE, MenuPanel.readMount): player, mount slot (-1 none), sprite, shiny, icon, description. */
    static GameServer.Msg mountMsg(World.Player p, Creatures.Pet mount) throws IOException {
        GameServer.Msg m = new GameServer.Msg(RIDE);
        m.out.writeShort(p.id);
        m.out.writeByte(mount == null ? -1 : mount.frame);
        m.out.writeShort(mount == null ? 0 : MOUNT_SPRITES[Math.min(mount.xOffset, MOUNT_SPRITES.length - 1)]);
        m.out.writeBoolean(false);
        m.out.writeShort(mount == null ? 0 : mount.xOffset);
        m.out.writeUTF(mount == null ? "" : mount.tooltip);
        return m;
    }

    /** A player's worn items, or its pet's, for another player to look at. */
    static GameServer.Msg gearMsg(World.Player p, boolean pet) throws IOException {
        GameServer.Msg m = new GameServer.Msg(GEAR);
        m.out.writeShort(p.id);
        m.out.writeUTF(p.name);
        m.out.writeShort(p.level);
        m.out.writeBoolean(pet);
        writeItems(m, pet ? new ArrayList<>() : bagOf(p).worn);
        return m;
    }

    static void notice(GameServer.Session s, int kind, String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(NOTICE);
        m.out.writeByte(kind);
        m.out.writeUTF(text);
        s.send(m);
    }

    static void writeItems(GameServer.Msg m, List<Item> items) throws IOException {
        m.out.writeByte(items.size());
        for (Item it : items) {
            m.out.writeShort(it.id);
            m.out.writeShort(it.template);
            m.out.writeByte(it.rarity);
            m.out.writeByte(it.upgrade);
            m.out.writeShort(1);
            m.out.writeByte(it.lock);
            m.out.writeByte(it.isNew);
            m.out.writeByte(0);
        }
    }

    /** The player's bag (GameClient.BAG), as BagPanel.readBag reads it. */
    static void sendBag(GameServer.Session s) throws IOException {
        Bag b = bagOf(s.player);
        GameServer.Msg m = new GameServer.Msg(BAG);
        m.out.writeByte(b.counts.length);
        for (int c : b.counts) m.out.writeShort(c);
        writeItems(m, b.items);
        writeItems(m, b.worn);
        m.out.writeByte(b.materials.size());
        for (int[] x : b.materials) {
            m.out.writeShort(x[0]);
            m.out.writeInt(x[1]);
            m.out.writeShort(x[2]);
            m.out.writeBoolean(x[3] == 1);
        }
        m.out.writeByte(b.quest.length);
        for (int q : b.quest) m.out.writeShort(q);
        m.out.writeShort(b.pk);
        s.send(m);
    }

    /**
     * Experience, money and bag size (-105, SaveState.readSaveData): the progress to the next level
     * out of 1000, then capacity, its cap, the step, the price in xu, tickets held.
     */
    static void sendSave(GameServer.Session s) throws IOException {
        World.Player p = s.player;
        Bag b = bagOf(p);
        int[] ticket = b.material(TICKET, 0);
        GameServer.Msg m = new GameServer.Msg(SAVE);
        m.out.writeByte(0);
        m.out.writeByte(1);
        m.out.writeInt(Creatures.of(p).exp * 1000 / Creatures.expToNext(p));
        m.out.writeInt(0);
        m.out.writeInt(0);
        m.out.writeInt(0);
        m.out.writeLong(p.coins);
        m.out.writeInt(p.gems);
        m.out.writeInt(-1);
        m.out.writeShort(0);
        m.out.writeLong(System.currentTimeMillis());
        m.out.writeByte(0);
        m.out.writeShort(b.cells());
        m.out.writeShort(0);
        m.out.writeShort(b.capacity);
        m.out.writeShort(b.maxCapacity);
        m.out.writeByte(b.step);
        m.out.writeInt(b.price);
        m.out.writeInt(ticket == null ? 0 : ticket[2]);
        m.out.writeShort(TICKET);
        m.out.writeByte(0);
        s.send(m);
    }

    /** The catalog (GameClient.ITEMS), as GameData.readCatalog reads it. */
    static GameServer.Msg catalogMsg() throws IOException {
        GameServer.Msg m = new GameServer.Msg(ITEMS);
        m.out.writeByte(POTIONS.length);
        for (Object[] d : POTIONS) {
            m.out.writeByte((Integer) d[0]);
            m.out.writeUTF((String) d[1]);
            m.out.writeShort((Integer) d[2]);
            m.out.writeInt((Integer) d[3]);
            m.out.writeInt((Integer) d[4]);
        }
        m.out.writeUTF(RECORDS);
        m.out.writeShort(TEMPLATES.length);
        for (Object[] t : TEMPLATES) {
            m.out.writeShort((Integer) t[0]);
            m.out.writeUTF((String) t[1]);
            m.out.writeByte((Integer) t[2]);
            m.out.writeShort((Integer) t[3]);
            m.out.writeByte((Integer) t[4]);
            m.out.writeByte(0);
            m.out.writeByte(0);
            m.out.writeByte((Integer) t[5]);
            m.out.writeInt((Integer) t[6]);
        }
        m.out.writeByte(UNITS.length);
        for (Object[] u : UNITS) {
            m.out.writeShort((Integer) u[0]);
            m.out.writeUTF((String) u[1]);
            m.out.writeUTF((String) u[2]);
            m.out.writeShort((Integer) u[3]);
            m.out.writeInt((Integer) u[4]);
            m.out.writeBoolean((Boolean) u[5]);
            m.out.writeByte((Integer) u[6]);
        }
        m.out.writeByte(1);
        m.out.writeUTF("Lông Pidgey");
        m.out.writeShort(1);
        m.out.writeByte(STATS.length);
        for (String l : STATS) m.out.writeUTF(l);
        return m;
    }

    /** What a player entering a map is sent for this topic. */
    static void arrive(World w, GameServer.Session s) throws IOException {
        s.send(catalogMsg());
        sendBag(s);
        sendSave(s);
        Bag b = bagOf(s.player);
        Title worn = null;
        int fresh = 0;
        for (Title t : b.titles) {
            if (t.kind == 2) worn = t;
            if (t.isNew) fresh++;
        }
        s.send(titleMsg(s.player, worn));
        for (Creatures.Pet x : Creatures.of(s.player).pets) {
            if (x.kind != 0 || x.frame != b.mount) continue;
            GameServer.Msg r = mountMsg(s.player, x);
            s.send(r);
            w.broadcast(s, s.player.mapId, r);
        }
        GameServer.Msg m = new GameServer.Msg(TITLES);
        m.out.writeByte(2);
        m.out.writeShort(fresh);
        s.send(m);
    }
}
