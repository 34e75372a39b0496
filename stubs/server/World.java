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

    final Map<String, GameServer.Account> accounts = new HashMap<>();
    final Random random = new Random();

    /** A character: the player's creature-trainer on the map. */
    static final class Player {
        final String name;
        int level = 1, starter, region, mapId, x, y;

        Player(String name, int starter, int region) {
            this.name = name;
            this.starter = starter;
            this.region = region;
        }
    }

    World() {
        GameServer.Account demo = new GameServer.Account("demo", "123456");
        demo.characters.add(new Player("ashdemo", 0, 0));
        accounts.put(demo.name, demo);
        accounts.put("newbie", new GameServer.Account("newbie", "123456"));
    }

    synchronized void handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
        switch (type) {
            case HELLO:
                GameServer.log("hello from " + in.readUTF() + " (" + in.readUTF() + ", " + in.readUTF() + ")");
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
            default:
                GameServer.log("unhandled message " + type);
        }
    }

    void leave(GameServer.Session s) {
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
            String why = s.account == null ? "Chưa đăng nhập." : !name.matches("[a-z0-9]{4,15}")
                    ? "Tên chỉ gồm a-z và 0-9, dài 4-15 ký tự." : nameTaken(name) ? "Tên này đã có người dùng." : null;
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

    private void enter(GameServer.Session s, int slot) {
        if (s.account == null || slot < 0 || slot >= s.account.characters.size()) return;
        s.player = s.account.characters.get(slot);
        GameServer.log("world entry: " + s.player.name + " (slot " + slot + ")");
    }
}
