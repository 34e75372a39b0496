/*
 * Answers the game's forge, gem-socket, crafting, gift-code, help, history, top-up and asset
 * requests, with handle choosing a branch by opcode and sub-byte. When a branch does not apply, it
 * rewinds the marked input and returns false so another handler can read it. Each player's session
 * data sits in a State that of() creates on first use and keeps in a static map. openForge must
 * run before the forge commands: it sets the mode and fee they rely on, clears the placed item and
 * units, and puts the starting materials into the bag once per State. While mode is still 0,
 * fits() rejects every unit.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The stand-in's answers for issue 11: the forge (refine, inlay, blend), gem sockets, crafting,
 * the gift code, help, the update check, top-up (billing answers unpaid: nothing is credited),
 * history and icons. Items and money live in Items' bags and World.Player; the rest per player here.
 */
final class Misc {
    static final int REQUEST = 8, COMMAND = 9, INPUT = 12, TOPUP = 13, ASSET = 14, FORGE = 36;
    static final int NOTICE = -104, UPDATE = -115, ENHANCE = -120;
    /** NPC options (World.NPC_TALK views): the forge's menu and modes, crafting and gem sockets. */
    static final int REFINE = 21, CRAFT = 22, SOCKETS = 23, FORGE_MENU = 24, INLAY = 25, BLEND = 26;
    /** Forge materials: unit id (named in Items.UNITS), the forge modes it goes in. Below 5 insurance, 5-7 luck. */
    static final Object[][] FORGE_UNITS = {
        {4, new int[] {REFINE, INLAY}},
        {5, new int[] {REFINE, INLAY}},
        {8, new int[] {REFINE}},
        {20, new int[] {INLAY, BLEND}},
        {21, new int[] {INLAY, BLEND}},
        {30, new int[] {INLAY}},
    };
    /** The forge materials each character starts with: unit, count. */
    static final int[][] FORGE_SEED = {{8, 3}, {4, 1}, {5, 1}, {20, 3}, {21, 2}};
    static final String[] RARITY = {"Thường", "Hiếm", "Quý", "Sử thi", "Huyền thoại"};
    static final String[] ELEMENTS = {"Thường", "Lửa", "Nước", "Điện", "Cỏ", "Băng", "Giác đấu", "Độc", "Đất",
        "Bay", "Siêu linh", "Bọ", "Đá", "Ma", "Rồng", "Bóng tối", "Thép", "Tiên"};
    /** Recipes: id, item template, rank, level, stones, Items unit needed and count, price, cores, element choice. */
    static final int[][] RECIPES = {
        {1, 1, 1, 1, 2, 1, 1, 300, 0, 0},
        {2, 6, 2, 1, 4, 1, 2, 800, 0, 1},
        {3, 5, 3, 10, 8, 1, 3, 2000, 1, 1},
    };
    static final int EPIC_EVERY = 10, GEM_MAX = 10, REMOVE_COST = 300, POLISH_COST = 1000, MAX_UPGRADE = 15;
    /** Gift codes: code, xu it gives (once per character). */
    static final Object[][] GIFT_CODES = {{"TANTHU", 500}, {"CHAOBAN", 200}};

    /** The client release the stand-in publishes: a client with an older build is told (-115). */
    static int latestBuild = 907;
    static boolean updateRequired;
    static String changelog = "- Sửa lỗi lò rèn\n- Thêm ngọc hệ";

    /** One character's forge session, upgrade stones, gem bag and sockets, crafts and history. */
    static final class State {
        int mode, fee;
        short item = -1;
        final List<Integer> placed = new ArrayList<>();
        int stones = 20, crafted;
        /** Gem bag: element, level, polished (1), count. */
        final List<int[]> gems = new ArrayList<>();
        /** Per item id: per socket {element (-1 empty), level, polished}. */
        final Map<Short, int[][]> sockets = new HashMap<>();
        /** Per item id: its forge results, rank and text. */
        final Map<Short, List<Object[]>> lines = new HashMap<>();
        final Set<String> codes = new HashSet<>();
        final List<String> history = new ArrayList<>();
        boolean seeded;

        State() {
            gems.add(new int[] {1, 2, 0, 1});
            gems.add(new int[] {2, 1, 0, 2});
        }
    }

    static final Map<World.Player, State> states = new HashMap<>();

    static State of(World.Player p) {
        return states.computeIfAbsent(p, k -> new State());
    }

    /** The rest of the hello (after World's three strings): the client's build decides the update message. */
    static void hello(GameServer.Session s, DataInputStream in) throws IOException {
        in.readUTF();
        in.readUTF();
        int build;
        try {
            build = Integer.parseInt(in.readUTF().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (build >= latestBuild) return;
        GameServer.Msg m = new GameServer.Msg(UPDATE);
        m.out.writeByte(updateRequired ? 2 : 1);
        m.out.writeInt(latestBuild);
        m.out.writeUTF(String.valueOf(latestBuild));
        m.out.writeUTF("http://127.0.0.1/tai/" + latestBuild + ".jar");
        m.out.writeUTF("");
        m.out.writeUTF((100 + latestBuild % 50) / 100 + "," + latestBuild % 10 + " MB");
        m.out.writeUTF(changelog);
        m.out.writeUTF("http://127.0.0.1/tai");
        m.out.writeInt(0);
        m.out.writeInt(build);
        s.send(m);
        GameServer.log("update offered: build " + build + " -> " + latestBuild + (updateRequired ? " (required)" : ""));
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        World.Player p = s.player;
        if (p == null) return false;
        State st = of(p);
        in.mark(1 << 16);
        switch (type) {
            case INPUT: {
                int id = in.readShort(), kind = in.readByte();
                String text = in.readUTF();
                int mode = in.readByte();
                if (kind == 7 && mode == 0) giftCode(s, st, text.trim().toUpperCase());
                else if (mode != 1) break;
                else if (id == REFINE || id == INLAY || id == BLEND) openForge(s, st, id, "");
                else if (id == FORGE_MENU) s.send(forgeMenuMsg(kind));
                else if (id == CRAFT) s.send(recipesMsg(p, st));
                else if (id == SOCKETS) s.send(socketsMsg(p, st));
                else break;
                return true;
            }
            case FORGE:
                forge(w, s, st, in.readByte(), in);
                return true;
            case ENHANCE: {
                int sub = in.readByte();
                if (sub == 1) craft(w, s, st, in.readShort(), in.readByte(), in.readByte());
                else if (sub >= 3 && sub <= 7) sockets(s, st, sub, in);
                else break;
                return true;
            }
            case REQUEST: {
                if (in.readShort() != 0) break;
                GameServer.Msg m = new GameServer.Msg(REQUEST);
                m.out.writeShort(0);
                m.out.writeByte(0);
                m.out.writeUTF(helpText(p));
                s.send(m);
                return true;
            }
            case TOPUP:
                topUp(s, st, in.readByte(), in.readUTF());
                return true;
            case COMMAND: {
                if (!in.readUTF().equals("hst")) break;
                List<String> h = st.history;
                if (h.isEmpty()) s.send(notice(5, "Lịch sử: chưa có giao dịch nào."));
                for (int i = Math.max(0, h.size() - 10); i < h.size(); i++) s.send(notice(5, "Lịch sử: " + h.get(i)));
                return true;
            }
            case ASSET: {
                int sub = in.readByte();
                if (sub == 0) {
                    in.readByte();
                    s.send(spriteEntry(w, in.readShort()));
                    return true;
                }
                // A tree image (TreeInfo.requestImage): no art ships, so nothing answers it.
                if (sub == 1) return true;
                if (sub != 2) break;
                short key = in.readShort();
                GameServer.Msg m = new GameServer.Msg(ASSET);
                m.out.writeByte(2);
                m.out.writeShort(key);
                byte[] png = icon(key);
                m.out.writeInt(png.length);
                m.out.write(png);
                s.send(m);
                return true;
            }
        }
        in.reset();
        return false;
    }

    /**
     * A monster sprite's entry (14/0): the species name of the monsters drawn with it, plain
     * 32 px frames standing on their feet, step 1, no art.
     */
    static GameServer.Msg spriteEntry(World w, short id) throws IOException {
        String name = "";
        for (World.Mob mob : w.mobs) if (mob.sprite == id) name = mob.name;
        GameServer.Msg m = new GameServer.Msg(ASSET);
        m.out.writeByte(0);
        m.out.writeShort(id);
        m.out.writeUTF(name);
        m.out.write(new byte[] {0, 1, 32, 32, 32, 16, 32, 0, 0});
        return m;
    }

    /** What a player entering a map is sent for this topic: nothing; the screens open on request. */
    static void arrive(World w, GameServer.Session s) throws IOException {
    }

    static GameServer.Msg notice(int kind, String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(NOTICE);
        m.out.writeByte(kind);
        m.out.writeUTF(text);
        return m;
    }

    static void giftCode(GameServer.Session s, State st, String code) throws IOException {
        World.Player p = s.player;
        Integer xu = null;
        for (Object[] g : GIFT_CODES) if (g[0].equals(code)) xu = (Integer) g[1];
        String text;
        if (xu == null) text = "Giftcode " + code + " không đúng.";
        else if (!st.codes.add(code)) text = "Giftcode " + code + " đã được dùng.";
        else {
            p.coins += xu;
            text = "Đổi giftcode " + code + " thành công: +" + xu + " xu.";
            st.history.add(text);
            Items.sendSave(s);
        }
        GameServer.log(p.name + ": " + text);
        s.send(notice(0, text));
    }

    static String helpText(World.Player p) {
        StringBuilder b = new StringBuilder("x0 Hướng dẫn cho " + p.name + "\n");
        b.append("x1 Chạm bản đồ để đi, chạm NPC để nói chuyện. Bạn đang có ").append(p.coins).append(" xu và ")
                .append(p.gems).append(" lượng.\n");
        b.append("x0 Ai làm gì\n");
        for (String[] t : World.NPC_TALK) {
            if (t.length <= 2) continue;
            b.append("x1 NPC ").append(t[0]).append(":");
            for (int i = 2; i < t.length; i += 2) b.append(i > 2 ? ", " : " ").append(t[i]);
            b.append(".\n");
        }
        for (Object[] u : FORGE_UNITS) b.append("x1 ").append(Items.unit((Integer) u[0])[1]).append(": dùng ở lò rèn.\n");
        return b.toString();
    }

    // ---- forge ----

    /** The forge's own options, as the NPC's talk (World's NPC message) offers them. */
    static GameServer.Msg forgeMenuMsg(int npc) throws IOException {
        GameServer.Msg m = new GameServer.Msg(World.NPC);
        m.out.writeShort(npc);
        m.out.writeUTF("Luyện đồ, khảm ngọc hay hợp ngọc?");
        m.out.writeByte(3);
        for (Object[] o : new Object[][] {{"Luyện đồ", REFINE}, {"Khảm", INLAY}, {"Hợp thành", BLEND}}) {
            m.out.writeUTF((String) o[0]);
            m.out.writeByte((Integer) o[1]);
        }
        return m;
    }

    static Object[] forgeUnit(int id) {
        for (Object[] u : FORGE_UNITS) if ((Integer) u[0] == id) return u;
        return null;
    }

    static boolean fits(int unit, int mode) {
        Object[] u = forgeUnit(unit);
        if (u != null) for (int m : (int[]) u[1]) if (m == mode) return true;
        return false;
    }

    static int fee(int mode) {
        return mode == REFINE ? 1000 : mode == INLAY ? 800 : 1500;
    }

    /** Opens (or reopens after a forge) the forge: the mode, fee, xu, result and the units that fit. */
    static void openForge(GameServer.Session s, State st, int mode, String result) throws IOException {
        Items.Bag b = Items.bagOf(s.player);
        if (!st.seeded) {
            st.seeded = true;
            for (int i = 0; i < FORGE_SEED.length; i++) b.materials.add(new int[] {FORGE_SEED[i][0], 601 + i, FORGE_SEED[i][1], 0});
        }
        st.mode = mode;
        st.fee = fee(mode);
        st.item = -1;
        st.placed.clear();
        Items.sendBag(s);
        GameServer.Msg m = new GameServer.Msg(FORGE);
        m.out.writeByte(mode);
        m.out.writeInt(st.fee);
        m.out.writeLong(s.player.coins);
        m.out.writeUTF(result);
        List<Integer> units = new ArrayList<>();
        for (Object[] u : FORGE_UNITS) if (fits((Integer) u[0], mode)) units.add((Integer) u[0]);
        m.out.writeByte(units.size());
        for (int u : units) m.out.writeShort(u);
        s.send(m);
    }

    static int[] stack(Items.Bag b, int serial) {
        for (int[] x : b.materials) if (x[1] == serial && x[3] == 0) return x;
        return null;
    }

    /** Per placed serial one unit; stacks that run out leave the bag. */
    static void consume(Items.Bag b, List<Integer> serials) {
        for (int serial : serials) {
            int[] x = stack(b, serial);
            if (x != null && --x[2] <= 0) b.materials.remove(x);
        }
    }

    static int countPlaced(Items.Bag b, State st, int unit) {
        int n = 0;
        for (int serial : st.placed) {
            int[] x = stack(b, serial);
            if (x != null && x[0] == unit) n++;
        }
        return n;
    }

    static int successRate(Items.Item it, Items.Bag b, State st) {
        return Math.max(10, 100 - 8 * it.upgrade) + 10 * countPlaced(b, st, 5);
    }

    static void forge(World w, GameServer.Session s, State st, int sub, DataInputStream in) throws IOException {
        World.Player p = s.player;
        Items.Bag b = Items.bagOf(p);
        switch (sub) {
            case 0: {
                short id = in.readShort();
                Items.Item it = b.find(b.items, id);
                if (st.item == id || it == null) {
                    st.item = -1;
                    return;
                }
                st.item = id;
                s.send(trackMsg(it, b, st));
                return;
            }
            case 1: {
                int serial = in.readInt();
                if (in.readByte() == 1) st.placed.remove((Integer) serial);
                else {
                    int[] x = stack(b, serial);
                    int used = 0;
                    for (int k : st.placed) if (k == serial) used++;
                    if (x != null && fits(x[0], st.mode) && used < x[2]) st.placed.add(serial);
                }
                // Luck stones and insurance change what the placed item's forge looks like.
                Items.Item it = b.find(b.items, st.item);
                if (it != null) s.send(trackMsg(it, b, st));
                return;
            }
            case 2:
            case 3: {
                if (in.readByte() != 1) {
                    st.item = -1;
                    st.placed.clear();
                    return;
                }
                Items.Item it = b.find(b.items, st.item);
                int main = sub == 2 ? countPlaced(b, st, 8) : countPlaced(b, st, 20) + countPlaced(b, st, 21) + countPlaced(b, st, 30);
                String result;
                if (it == null) result = "Chưa đặt trang bị.";
                else if (sub == 2 && it.upgrade >= MAX_UPGRADE) result = "Đã đạt +" + MAX_UPGRADE + ".";
                else if (main == 0) result = sub == 2 ? "Chưa đặt luyện kim dược." : "Chưa đặt ngọc.";
                else if (p.coins < st.fee) result = "Không đủ xu.";
                else {
                    p.coins -= st.fee;
                    boolean insured = countPlaced(b, st, 4) > 0;
                    boolean ok = w.random.nextInt(100) < (sub == 2 ? successRate(it, b, st) : 80 + 10 * countPlaced(b, st, 5));
                    String name = (String) Items.template(it.template)[1];
                    if (sub == 2 && ok) it.upgrade++;
                    else if (sub == 2 && it.upgrade >= 7 && !insured) it.upgrade--;
                    if (sub == 2) result = ok ? "Luyện " + name + " lên +" + it.upgrade + " thành công." : "Luyện " + name + " thất bại, còn +" + it.upgrade + ".";
                    else result = ok ? "Khảm ngọc vào " + name + " thành công." : "Khảm ngọc vào " + name + " thất bại" + (insured ? ", bùa bảo hiểm giữ lại ngọc." : ".");
                    List<Integer> used = new ArrayList<>(st.placed);
                    // A failed inlay with insurance uses up the insurance only.
                    if (sub == 3 && !ok && insured) used.removeIf(serial -> stack(b, serial) == null || stack(b, serial)[0] != 4);
                    consume(b, used);
                    st.history.add(result);
                    st.lines.computeIfAbsent(it.id, k -> new ArrayList<>()).add(new Object[] {ok ? 1 : 5, result});
                    s.send(linesMsg(it.id, st.lines.get(it.id)));
                    Items.sendSave(s);
                }
                GameServer.log(p.name + " forge: " + result);
                openForge(s, st, st.mode, result);
                return;
            }
            case 4: {
                in.readByte();
                List<Integer> serials = new ArrayList<>();
                for (int n = in.readByte(); n > 0; n--) serials.add(in.readInt());
                boolean fit = serials.size() >= 3;
                Map<Integer, Integer> need = new HashMap<>();
                for (int serial : serials) need.merge(serial, 1, Integer::sum);
                for (Map.Entry<Integer, Integer> e : need.entrySet()) {
                    int[] x = stack(b, e.getKey());
                    if (x == null || !fits(x[0], BLEND) || x[2] < e.getValue()) fit = false;
                }
                String result;
                if (!fit) result = "Đặt ít nhất 3 viên ngọc hợp được.";
                else if (p.coins < st.fee) result = "Không đủ xu.";
                else {
                    p.coins -= st.fee;
                    consume(b, serials);
                    int[] made = null;
                    for (int[] x : b.materials) if (x[0] == 30 && x[3] == 0) made = x;
                    if (made == null) b.materials.add(made = new int[] {30, 700 + b.materials.size(), 0, 0});
                    made[2]++;
                    result = "Hợp " + serials.size() + " viên thành 1 Ngọc tinh luyện.";
                    st.history.add(result);
                    Items.sendSave(s);
                }
                GameServer.log(p.name + " blend: " + result);
                openForge(s, st, BLEND, result);
                return;
            }
        }
    }

    /** -120/1: the enhancement state of the placed item. */
    static GameServer.Msg trackMsg(Items.Item it, Items.Bag b, State st) throws IOException {
        GameServer.Msg m = new GameServer.Msg(ENHANCE);
        m.out.writeByte(1);
        m.out.writeShort(it.id);
        m.out.writeByte(it.upgrade >= MAX_UPGRADE ? 0 : it.upgrade + 1);
        m.out.writeByte(Math.min(100, successRate(it, b, st)));
        m.out.writeByte(0);
        m.out.writeByte(countPlaced(b, st, 4) > 0 ? it.upgrade : 0);
        m.out.writeInt(st.fee);
        m.out.writeByte(st.stones);
        return m;
    }

    /** -120/0: an item's forge results so far (rank 1 success, 5 failure). */
    static GameServer.Msg linesMsg(short item, List<Object[]> lines) throws IOException {
        GameServer.Msg m = new GameServer.Msg(ENHANCE);
        m.out.writeByte(0);
        m.out.writeShort(item);
        m.out.writeByte(lines.size());
        for (Object[] l : lines) {
            m.out.writeByte((Integer) l[0]);
            m.out.writeUTF((String) l[1]);
        }
        return m;
    }

    // ---- crafting ----

    static int held(Items.Bag b, int unit) {
        int n = 0;
        for (int[] x : b.materials) if (x[0] == unit && x[3] == 0) n += x[2];
        return n;
    }

    static String lockReason(World.Player p, int[] r) {
        return p.level < r[3] ? "Cần cấp " + r[3] + "." : "";
    }

    /** -120/2: the element pool, progress toward a Sử thi, stones, then the recipes as this player sees them. */
    static GameServer.Msg recipesMsg(World.Player p, State st) throws IOException {
        Items.Bag b = Items.bagOf(p);
        GameServer.Msg m = new GameServer.Msg(ENHANCE);
        m.out.writeByte(2);
        m.out.writeByte(ELEMENTS.length);
        for (int i = 0; i < ELEMENTS.length; i++) {
            m.out.writeByte(i);
            m.out.writeUTF(ELEMENTS[i]);
            m.out.writeByte(i);
            m.out.writeShort(1000 / ELEMENTS.length);
            m.out.writeByte(0);
        }
        m.out.writeByte(st.crafted);
        m.out.writeByte(EPIC_EVERY);
        m.out.writeInt(st.stones);
        m.out.writeByte(RECIPES.length);
        for (int[] r : RECIPES) {
            Object[] t = Items.template(r[1]);
            m.out.writeShort(r[0]);
            m.out.writeShort((Integer) t[3]);
            m.out.writeUTF((String) t[1]);
            m.out.writeByte(r[2]);
            m.out.writeByte(r[3]);
            m.out.writeByte(r[4]);
            m.out.writeUTF((String) Items.unit(r[5])[1]);
            m.out.writeByte(r[6]);
            m.out.writeShort(held(b, r[5]));
            m.out.writeInt(r[7]);
            m.out.writeByte(r[8]);
            m.out.writeByte(r[9]);
            m.out.writeUTF(lockReason(p, r));
        }
        return m;
    }

    static void craft(World w, GameServer.Session s, State st, int id, int element, int mode) throws IOException {
        World.Player p = s.player;
        Items.Bag b = Items.bagOf(p);
        int[] r = null;
        for (int[] x : RECIPES) if (x[0] == id) r = x;
        String why = r == null ? "Không có công thức này." : lockReason(p, r);
        if (why.isEmpty() && r[9] == 1 && (element < 0 || element >= ELEMENTS.length)) why = "Chọn một hệ trước.";
        else if (why.isEmpty() && st.stones < r[4]) why = "Không đủ đá nâng cấp (cần " + r[4] + ").";
        else if (why.isEmpty() && held(b, r[5]) < r[6]) why = "Không đủ " + Items.unit(r[5])[1] + " (cần " + r[6] + ").";
        else if (why.isEmpty() && p.coins < r[7]) why = "Không đủ xu.";
        if (!why.isEmpty()) {
            s.send(ackMsg(why));
            s.send(notice(1, why));
            return;
        }
        st.stones -= r[4];
        p.coins -= r[7];
        for (int n = r[6]; n > 0; ) {
            int[] x = null;
            for (int[] y : b.materials) if (y[0] == r[5] && y[3] == 0) x = y;
            int take = Math.min(n, x[2]);
            x[2] -= take;
            n -= take;
            if (x[2] == 0) b.materials.remove(x);
        }
        st.crafted++;
        int rarity = st.crafted >= EPIC_EVERY ? 3 : Math.min(r[2], w.random.nextInt(3));
        if (rarity == 3) st.crafted = 0;
        Items.Item made = new Items.Item(r[1], rarity, 0, 0);
        b.items.add(made);
        String name = (String) Items.template(r[1])[1];
        st.history.add("Chế tạo " + name + " (" + RARITY[rarity] + ")" + (r[9] == 1 ? ", " + (mode == 0 ? "+5% sát thương hệ " : "-5% sát thương nhận từ hệ ") + ELEMENTS[element] : "") + ".");
        GameServer.log(p.name + " crafts " + name + " (" + RARITY[rarity] + ")");
        Items.sendBag(s);
        Items.sendSave(s);
        GameServer.Msg m = new GameServer.Msg(ENHANCE);
        m.out.writeByte(3);
        m.out.writeByte(0);
        m.out.writeShort(made.id);
        m.out.writeShort(r[1]);
        m.out.writeUTF(name);
        m.out.writeByte(rarity);
        m.out.writeUTF(RARITY[rarity]);
        m.out.writeByte(r[9] == 1 ? element : -1);
        s.send(m);
        s.send(recipesMsg(p, st));
    }

    static GameServer.Msg ackMsg(String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(ENHANCE);
        m.out.writeByte(5);
        m.out.writeByte(0);
        m.out.writeUTF(text);
        return m;
    }

    // ---- gem sockets ----

    static int gemCost(int level) {
        return 200 * level * level;
    }

    static int[][] socketsOf(State st, Items.Item it) {
        return st.sockets.computeIfAbsent(it.id, k -> {
            int[][] x = new int[it.rarity <= 1 ? 1 : it.rarity <= 3 ? 2 : 3][];
            for (int i = 0; i < x.length; i++) x[i] = new int[] {-1, 0, 0};
            return x;
        });
    }

    /** The player's equipment (bag and worn) that can hold gems. */
    static List<Items.Item> gear(Items.Bag b) {
        List<Items.Item> list = new ArrayList<>();
        for (Items.Item it : b.worn) list.add(it);
        for (Items.Item it : b.items) if ((Integer) Items.template(it.template)[2] != 30) list.add(it);
        return list;
    }

    /** -120/4: socketed equipment, the gem bag, the costs and which resistance each element lowers. */
    static GameServer.Msg socketsMsg(World.Player p, State st) throws IOException {
        Items.Bag b = Items.bagOf(p);
        List<Items.Item> gear = gear(b);
        GameServer.Msg m = new GameServer.Msg(ENHANCE);
        m.out.writeByte(4);
        m.out.writeByte(gear.size());
        for (Items.Item it : gear) {
            Object[] t = Items.template(it.template);
            m.out.writeShort(it.id);
            m.out.writeShort(1);
            m.out.writeShort((Integer) t[3]);
            m.out.writeUTF((String) t[1]);
            m.out.writeByte(it.rarity);
            m.out.writeByte(it.upgrade);
            m.out.writeByte(b.worn.contains(it) ? 1 : 0);
            int[][] x = socketsOf(st, it);
            m.out.writeByte(x.length);
            for (int[] k : x) {
                m.out.writeByte(k[0]);
                m.out.writeByte(k[1]);
                m.out.writeByte(k[2]);
            }
        }
        m.out.writeByte(st.gems.size());
        for (int[] g : st.gems) {
            m.out.writeByte(g[0]);
            m.out.writeByte(g[1]);
            m.out.writeByte(g[2]);
            m.out.writeShort(g[3]);
        }
        m.out.writeByte(GEM_MAX);
        for (int l = 1; l <= GEM_MAX; l++) m.out.writeInt(gemCost(l));
        m.out.writeInt(REMOVE_COST);
        m.out.writeInt(POLISH_COST);
        m.out.writeByte(ELEMENTS.length);
        for (int e = 0; e < ELEMENTS.length; e++) m.out.writeByte((e + 1) % ELEMENTS.length);
        return m;
    }

    static int[] bagGem(State st, int element, int level, int polished) {
        for (int[] g : st.gems) if (g[0] == element && g[1] == level && g[2] == polished) return g;
        return null;
    }

    /** 3 inlay, 4 upgrade, 5 remove, 6 polish (item, socket …), 7 decompose a bag gem into stones. */
    static void sockets(GameServer.Session s, State st, int sub, DataInputStream in) throws IOException {
        World.Player p = s.player;
        Items.Bag b = Items.bagOf(p);
        String done, why = "";
        if (sub == 7) {
            int[] g = bagGem(st, in.readByte(), in.readByte(), in.readByte());
            if (g == null) why = "Không có viên ngọc này.";
            else {
                if (--g[3] == 0) st.gems.remove(g);
                st.stones += g[1];
            }
            done = g == null ? "" : "Phân rã Ngọc " + ELEMENTS[g[0]] + " " + g[1] + ": +" + g[1] + " đá.";
        } else {
            short id = in.readShort();
            int socket = in.readByte();
            Items.Item it = null;
            for (Items.Item x : gear(b)) if (x.id == id) it = x;
            int[][] x = it == null ? null : socketsOf(st, it);
            int[] k = x == null || socket < 0 || socket >= x.length ? null : x[socket];
            int cost = 0;
            done = "";
            if (k == null) why = "Không có lỗ ngọc này.";
            else if (sub == 3) {
                int element = in.readByte(), level = in.readByte(), polished = in.readByte();
                int[] g = level > 0 ? bagGem(st, element, level, polished) : null;
                cost = level > 0 ? 0 : gemCost(1);
                if (k[0] >= 0) why = "Lỗ đã có ngọc.";
                else if (level > 0 && g == null) why = "Túi ngọc không có viên này.";
                else if (element < 0 || element >= ELEMENTS.length) why = "Chưa chọn hệ.";
                else if (p.coins < cost) why = "Không đủ xu.";
                else {
                    if (g != null && --g[3] == 0) st.gems.remove(g);
                    k[0] = element;
                    k[1] = Math.max(1, level);
                    k[2] = polished;
                    done = "Khảm Ngọc " + ELEMENTS[element] + " " + k[1] + " vào lỗ " + (socket + 1) + ".";
                }
            } else if (k[0] < 0) why = "Lỗ trống.";
            else if (sub == 4) {
                cost = gemCost(k[1] + 1);
                if (k[1] >= GEM_MAX) why = "Ngọc đã đạt cấp tối đa.";
                else if (p.coins < cost) why = "Không đủ xu.";
                else done = "Nâng Ngọc " + ELEMENTS[k[0]] + " lên " + ++k[1] + ".";
            } else if (sub == 5) {
                cost = REMOVE_COST;
                if (p.coins < cost) why = "Không đủ xu.";
                else {
                    int[] g = bagGem(st, k[0], k[1], k[2]);
                    if (g == null) st.gems.add(g = new int[] {k[0], k[1], k[2], 0});
                    g[3]++;
                    done = "Tháo Ngọc " + ELEMENTS[k[0]] + " " + k[1] + " vào túi ngọc.";
                    k[0] = -1;
                    k[1] = k[2] = 0;
                }
            } else {
                cost = POLISH_COST;
                if (k[2] == 1) why = "Ngọc đã mài.";
                else if (p.coins < cost) why = "Không đủ xu.";
                else {
                    k[2] = 1;
                    done = "Mài Ngọc " + ELEMENTS[k[0]] + " " + k[1] + ".";
                }
            }
            if (why.isEmpty()) p.coins -= cost;
        }
        if (!why.isEmpty()) {
            s.send(ackMsg(why));
            s.send(notice(1, why));
            return;
        }
        st.history.add(done);
        GameServer.log(p.name + " gems: " + done);
        Items.sendSave(s);
        s.send(socketsMsg(p, st));
        s.send(notice(0, done));
    }

    // ---- top-up ----

    /** The ways to pay; the SMS goes to billing, which answers unpaid here: nothing is ever credited. */
    static void topUp(GameServer.Session s, State st, int kind, String name) throws IOException {
        String what = kind == 0 ? "lượng" : "xu";
        GameServer.Msg m = new GameServer.Msg(TOPUP);
        m.out.writeUTF(kind == 0 ? "NẠP LƯỢNG" : "NẠP XU");
        m.out.writeUTF("Nạp " + what + " cho " + name + " bằng tin nhắn. Bạn đang có " + (kind == 0 ? s.player.gems : s.player.coins)
                + " " + what + ".");
        int[] prices = {10, 20, 50};
        m.out.writeByte(prices.length);
        for (int k : prices) {
            m.out.writeUTF(k + ".000đ");
            m.out.writeUTF("sms://80" + (k == 10 ? 1 : k == 20 ? 2 : 5) + "9");
            m.out.writeUTF("NAP " + (kind == 0 ? "L " : "X ") + name);
        }
        s.send(m);
        st.history.add("Yêu cầu nạp " + what + ": chưa thanh toán.");
        GameServer.log(s.player.name + " asks to top up " + what + " (unpaid, nothing credited)");
    }

    // ---- icons ----

    /** A placeholder icon for a key the client lacks: a 16x16 square coloured by the key. */
    static byte[] icon(short key) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        int k = key & 0xFFFF;
        g.setColor(new Color(0x40 + k * 37 % 0xC0, 0x40 + k * 59 % 0xC0, 0x40 + k * 83 % 0xC0));
        g.fillRoundRect(1, 1, 14, 14, 4, 4);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
