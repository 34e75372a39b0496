package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The stand-in's answers for issue 5: the chat channels (-124 and the older 40 calls) relayed
 * between players, friends, parties and the one team, and the replies of "misty" (World.walker).
 */
public final class Social {
    static final int CHAT_CHANNEL = -124, NOTICE = -104, CHAT = 40, INVITE = 41, UNFRIEND = 42, PARTY = 43, CLAN = 44,
            FRIENDS = 45, PARTY_INVITE = 46;
    static final String[] CHANNELS = {"Bản đồ", "Thế giới", "Đội", "Nhóm", "Bạn bè", "Hệ thống"};
    /** Seconds between two world-channel messages of one player; the team's size. */
    static final int WORLD_COOLDOWN = 5, CLAN_SIZE = 20;

    /** A party; its leader is the first member. */
    static final class Party {
        static short nextId = 1;
        final short id = nextId++;
        final List<World.Player> members = new ArrayList<>();
    }

    private static final Map<World, Social> states = new WeakHashMap<>();
    final World w;
    /** Friends and ignored names per player name (lower case). */
    final Map<String, Set<String>> friends = new HashMap<>(), ignored = new HashMap<>();
    final Map<World.Player, Party> parties = new HashMap<>();
    final Map<World.Player, Long> lastWorldChat = new HashMap<>();
    /** Players misty invited and who declined: she doesn't ask them again. */
    final Set<World.Player> declined = new HashSet<>();
    /** The one team: ashdemo leads it, misty is in it. */
    final int clanId = 7;
    final String clanName = "Indigo";
    String slogan = "";
    final List<World.Player> clan = new ArrayList<>();

    private Social(World w) {
        this.w = w;
        World.Player demo = character("ashdemo");
        if (demo != null) clan.add(demo);
        clan.add(w.walker);
    }

    static Social of(World w) {
        synchronized (states) {
            return states.computeIfAbsent(w, Social::new);
        }
    }

    /** Forgets friends, parties, blocks and the slogan (tests start from the seeded state). */
    public static void reset(GameServer s) {
        synchronized (states) {
            states.remove(s.world);
        }
    }

    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        Social o = of(w);
        if (s.player == null) return false;
        switch (type) {
            case CHAT_CHANNEL:
                switch (in.readByte()) {
                    case 1: o.say(s.player, in.readByte(), in.readUTF(), in.readUTF()); break;
                    case 2: o.block(s, in.readByte() != 0, in.readUTF()); break;
                    case 3: s.send(o.ignoreListMsg(s.player)); break;
                    case 6: o.lookUp(s, in.readByte(), in.readUTF()); break;
                }
                return true;
            case CHAT: {
                int sub = in.readByte();
                String target = sub == 2 ? in.readUTF() : "";
                o.say(s.player, sub == 0 ? 0 : sub == 1 ? 2 : 4, target, in.readUTF());
                return true;
            }
            case INVITE: {
                int kind = in.readByte();
                World.Player to = o.find(in.readShort());
                if (to != null) o.invite(s, kind, to);
                return true;
            }
            case UNFRIEND: {
                World.Player to = o.character(in.readUTF());
                if (to != null) o.unfriend(s.player, to);
                return true;
            }
            case PARTY:
                o.partyAction(s.player, in.readShort(), in.readByte());
                return true;
            case CLAN:
                if (in.readByte() == 0) {
                    in.readInt();
                    s.send(o.clanMsg(s.player, in.readByte()));
                } else if (o.clan.indexOf(s.player) == 0) {
                    o.slogan = in.readUTF();
                    s.send(o.clanMsg(s.player, 1));
                } else {
                    s.send(notice("Chỉ đội trưởng đặt được slogan."));
                }
                return true;
            case FRIENDS:
                s.send(o.partyMsg(s.player));
                s.send(o.friendsMsg(s.player));
                return true;
            case PARTY_INVITE: {
                boolean join = in.readByte() == 1;
                World.Player leader = o.find(in.readShort());
                Party p = leader == null ? null : o.parties.get(leader);
                if (p == null || o.parties.get(s.player) != null) return true;
                if (!join) {
                    o.declined.add(s.player);
                    if (p.members.size() == 1) o.parties.remove(leader);
                    return true;
                }
                p.members.add(s.player);
                o.parties.put(s.player, p);
                o.sendParty(p);
                return true;
            }
        }
        return false;
    }

    /** What a player entering a map is sent for this topic. */
    static void arrive(World w, GameServer.Session s) throws IOException {
        Social o = of(w);
        s.send(o.configMsg());
        s.send(o.conversationsMsg(s.player));
        s.send(o.clanInfoMsg(s.player));
        if (o.clan.contains(s.player)) s.send(o.clanMsg(s.player, 1));
        s.send(o.partyMsg(s.player));
    }

    // ---- chat ----

    /** A message on a channel: to whom it goes, the sender's copy, and misty's answer. */
    void say(World.Player from, int channel, String target, String text) throws IOException {
        if (channel < 0 || channel > 4) return;
        if (channel == 1) {
            long now = System.currentTimeMillis(), last = lastWorldChat.getOrDefault(from, 0L);
            int left = (int) ((last + WORLD_COOLDOWN * 1000L - now + 999) / 1000);
            if (left > 0) {
                send(from, cooldownMsg(1, left, "Chờ " + left + " giây nữa."));
                return;
            }
            lastWorldChat.put(from, now);
        }
        List<World.Player> to = new ArrayList<>();
        if (channel == 0) for (World.Player p : online()) if (p.mapId == from.mapId) to.add(p);
        if (channel == 1) to.addAll(online());
        if (channel == 2) to.addAll(clan);
        if (channel == 3 && parties.get(from) != null) to.addAll(parties.get(from).members);
        if (channel == 4) {
            World.Player p = character(target);
            if (p == null || !online().contains(p)) {
                send(from, cooldownMsg(0, 0, target + " không trực tuyến."));
                return;
            }
            to.add(p);
        }
        if (to.isEmpty() || (channel == 2 && !clan.contains(from))) {
            send(from, cooldownMsg(0, 0, channel == 2 ? "Bạn chưa vào đội." : "Bạn chưa vào nhóm."));
            return;
        }
        GameServer.log(from.name + " [" + CHANNELS[channel] + "] " + (channel == 4 ? "-> " + target + ": " : "") + text);
        send(from, chatMsg(channel, 1, from, channel == 4 ? target : "", text));
        for (World.Player p : to) {
            if (p == from || isIgnoring(p, from)) continue;
            send(p, chatMsg(channel, 0, from, "", text));
        }
        if (to.contains(w.walker) && from != w.walker) mistyAnswers(from, channel);
    }

    /** misty answers on the channel she heard, with where she is; a stranger with no party she invites into hers. */
    void mistyAnswers(World.Player from, int channel) throws IOException {
        World.Player m = w.walker;
        boolean friend = friendsOf(m).contains(from.name.toLowerCase());
        String text = "Chào " + from.name + ", mình đang ở bản đồ " + m.mapId + (friend ? "." : ". Kết bạn nhé!");
        if (channel == 4) {
            send(from, chatMsg(4, 0, m, "", text));
            if (parties.get(from) == null && parties.get(m) == null && !declined.contains(from)) {
                Party p = new Party();
                p.members.add(m);
                parties.put(m, p);
                send(from, inviteMsg(p));
            }
        } else {
            say(m, channel, "", text);
        }
    }

    void block(GameServer.Session s, boolean on, String name) throws IOException {
        Set<String> set = ignored.computeIfAbsent(s.player.name.toLowerCase(), k -> new HashSet<>());
        if (on) set.add(name.toLowerCase());
        else set.remove(name.toLowerCase());
        s.send(ignoreListMsg(s.player));
    }

    boolean isIgnoring(World.Player p, World.Player from) {
        Set<String> set = ignored.get(p.name.toLowerCase());
        return set != null && set.contains(from.name.toLowerCase());
    }

    /** The chat's invite step: the player's id (-1 offline) and whether they share the map. */
    void lookUp(GameServer.Session s, int kind, String name) throws IOException {
        World.Player p = character(name);
        boolean on = p != null && online().contains(p);
        GameServer.Msg m = new GameServer.Msg(CHAT_CHANNEL);
        m.out.writeByte(6);
        m.out.writeByte(kind);
        m.out.writeUTF(name);
        m.out.writeShort(on ? p.id : -1);
        m.out.writeByte(on && p.mapId == s.player.mapId ? 1 : 0);
        s.send(m);
    }

    // ---- invites, friends, party ----

    /** 0 into the party (the inviter leads a new one), 1 as friends (accepted at once), 2 the player's info. */
    void invite(GameServer.Session s, int kind, World.Player to) throws IOException {
        World.Player from = s.player;
        if (kind == 1) {
            friendsOf(from).add(to.name.toLowerCase());
            friendsOf(to).add(from.name.toLowerCase());
            for (World.Player p : new World.Player[] {from, to}) {
                send(p, conversationsMsg(p));
                send(p, friendsMsg(p));
            }
            s.send(notice(to.name + " đã đồng ý kết bạn."));
        } else if (kind == 2) {
            s.send(Items.gearMsg(to, false));
            Party p = parties.get(to);
            s.send(notice(to.name + " · cấp " + to.level + " · bản đồ " + to.mapId
                    + (clan.contains(to) ? " · đội " + clanName : "") + (p == null ? "" : " · nhóm của " + p.members.get(0).name)));
        } else if (parties.get(to) != null) {
            Party p = parties.get(to);
            if (to == w.walker && p.members.get(0) == to && parties.get(from) == null) send(from, inviteMsg(p));
            else s.send(notice(to.name + " đã ở trong một nhóm."));
        } else {
            Party p = parties.get(from);
            if (p != null && p.members.get(0) != from) {
                s.send(notice("Chỉ trưởng nhóm mời được."));
                return;
            }
            if (p == null) {
                p = new Party();
                p.members.add(from);
                parties.put(from, p);
            }
            if (to == w.walker) {
                p.members.add(to);
                parties.put(to, p);
                sendParty(p);
                s.send(notice(to.name + " đã vào nhóm."));
            } else {
                send(to, inviteMsg(p));
            }
        }
    }

    void unfriend(World.Player from, World.Player to) throws IOException {
        friendsOf(from).remove(to.name.toLowerCase());
        friendsOf(to).remove(from.name.toLowerCase());
        for (World.Player p : new World.Player[] {from, to}) {
            send(p, conversationsMsg(p));
            send(p, friendsMsg(p));
        }
    }

    /** 0 kicks member id (leader only), 1 disbands (leader only), 2 leaves; a party of one ends. */
    void partyAction(World.Player from, int id, int action) throws IOException {
        Party p = parties.get(from);
        if (p == null) return;
        boolean leader = p.members.get(0) == from;
        List<World.Player> out = new ArrayList<>();
        if (action == 1 && leader) out.addAll(p.members);
        else if (action == 0 && leader && find(id) != from && p.members.contains(find(id))) out.add(find(id));
        else if (action == 2) out.add(from);
        p.members.removeAll(out);
        if (p.members.size() < 2) {
            out.addAll(p.members);
            p.members.clear();
        }
        for (World.Player o : out) {
            parties.remove(o);
            send(o, partyMsg(o));
        }
        sendParty(p);
    }

    void sendParty(Party p) throws IOException {
        for (World.Player o : p.members) send(o, partyMsg(o));
    }

    Set<String> friendsOf(World.Player p) {
        return friends.computeIfAbsent(p.name.toLowerCase(), k -> new HashSet<>());
    }

    // ---- lookups ----

    /** Players in the world now: misty and every entered session. */
    List<World.Player> online() {
        List<World.Player> list = new ArrayList<>();
        list.add(w.walker);
        synchronized (w.server.sessions) {
            for (GameServer.Session o : w.server.sessions) if (o.player != null) list.add(o.player);
        }
        return list;
    }

    /** Any character by name, online or not. */
    World.Player character(String name) {
        if (w.walker.name.equalsIgnoreCase(name)) return w.walker;
        for (GameServer.Account a : w.accounts.values())
            for (World.Player p : a.characters) if (p.name.equalsIgnoreCase(name)) return p;
        return null;
    }

    World.Player find(int id) {
        for (World.Player p : online()) if (p.id == id) return p;
        return null;
    }

    /** Sends m to the player's session, if it is online (misty has none). */
    void send(World.Player p, GameServer.Msg m) {
        synchronized (w.server.sessions) {
            for (GameServer.Session o : w.server.sessions) if (o.player == p) o.send(m);
        }
    }

    // ---- messages ----

    GameServer.Msg configMsg() throws IOException {
        GameServer.Msg m = new GameServer.Msg(CHAT_CHANNEL);
        m.out.writeByte(0);
        m.out.writeByte(0);
        m.out.writeByte(CHANNELS.length);
        for (int i = 0; i < CHANNELS.length; i++) {
            m.out.writeByte(i);
            m.out.writeUTF(CHANNELS[i]);
            m.out.writeByte(i == 1 || i == 3 || i == 5 ? 0 : 1);
            m.out.writeShort(0);
            m.out.writeInt(0);
            m.out.writeShort(i == 1 ? WORLD_COOLDOWN : 0);
        }
        m.out.writeShort(80);
        return m;
    }

    static GameServer.Msg chatMsg(int channel, int flags, World.Player from, String target, String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(CHAT_CHANNEL);
        m.out.writeByte(1);
        m.out.writeByte(channel);
        m.out.writeByte(flags);
        m.out.writeLong(System.currentTimeMillis());
        m.out.writeShort(from.level);
        m.out.writeUTF(from.name);
        m.out.writeUTF(target);
        m.out.writeUTF(text);
        m.out.writeUTF("");
        return m;
    }

    /** The friends with their online flag and level (the chat's conversation list). */
    GameServer.Msg conversationsMsg(World.Player p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(CHAT_CHANNEL);
        m.out.writeByte(2);
        List<World.Player> list = friendList(p);
        m.out.writeShort(list.size());
        for (World.Player f : list) {
            m.out.writeUTF(f.name);
            m.out.writeByte(online().contains(f) ? 1 : 0);
            m.out.writeShort(f.level);
        }
        return m;
    }

    GameServer.Msg ignoreListMsg(World.Player p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(CHAT_CHANNEL);
        m.out.writeByte(3);
        Set<String> set = ignored.getOrDefault(p.name.toLowerCase(), new HashSet<>());
        m.out.writeShort(set.size());
        for (String n : set) m.out.writeUTF(n);
        return m;
    }

    static GameServer.Msg cooldownMsg(int mode, int seconds, String warning) throws IOException {
        GameServer.Msg m = new GameServer.Msg(CHAT_CHANNEL);
        m.out.writeByte(4);
        m.out.writeByte(mode);
        m.out.writeByte(seconds > 0 ? 2 : 1);
        m.out.writeShort(seconds);
        m.out.writeUTF(warning);
        return m;
    }

    /** The team line of the chat: its name ("" = none), members online and its size. */
    GameServer.Msg clanInfoMsg(World.Player p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(CHAT_CHANNEL);
        m.out.writeByte(7);
        boolean in = clan.contains(p);
        int on = 0;
        for (World.Player o : clan) if (online().contains(o)) on++;
        m.out.writeUTF(in ? clanName : "");
        m.out.writeShort(in ? on : 0);
        m.out.writeShort(in ? CLAN_SIZE : 0);
        return m;
    }

    GameServer.Msg clanMsg(World.Player p, int flag) throws IOException {
        GameServer.Msg m = new GameServer.Msg(CLAN);
        boolean in = clan.contains(p);
        m.out.writeByte(flag);
        m.out.writeInt(in ? clanId : 0);
        m.out.writeUTF(in ? clanName : "");
        m.out.writeUTF(in ? slogan : "");
        m.out.writeByte(in ? clan.size() : 0);
        for (int i = 0; in && i < clan.size(); i++) {
            World.Player o = clan.get(i);
            m.out.writeShort(o.id);
            m.out.writeUTF(o.name);
            m.out.writeShort(o.level);
            m.out.writeByte(i == 0 ? 0 : 2);
        }
        return m;
    }

    GameServer.Msg partyMsg(World.Player p) throws IOException {
        Party party = parties.get(p);
        List<World.Player> list = party == null ? new ArrayList<>() : party.members;
        GameServer.Msg m = new GameServer.Msg(PARTY);
        m.out.writeShort(party == null ? 0 : party.id);
        m.out.writeShort(list.isEmpty() ? -1 : list.get(0).id);
        writeRows(m, list);
        return m;
    }

    GameServer.Msg friendsMsg(World.Player p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(FRIENDS);
        writeRows(m, friendList(p));
        return m;
    }

    static void writeRows(GameServer.Msg m, List<World.Player> list) throws IOException {
        m.out.writeByte(list.size());
        for (World.Player o : list) {
            m.out.writeShort(o.id);
            m.out.writeUTF(o.name);
            m.out.writeShort(o.level);
            m.out.writeByte(o.starter);
        }
    }

    /** An invite into party p: its id, the leader, then its other members. */
    static GameServer.Msg inviteMsg(Party p) throws IOException {
        GameServer.Msg m = new GameServer.Msg(PARTY_INVITE);
        World.Player leader = p.members.get(0);
        m.out.writeShort(p.id);
        m.out.writeShort(leader.id);
        m.out.writeUTF(leader.name);
        m.out.writeByte(leader.level);
        m.out.writeByte(leader.starter);
        for (World.Player o : p.members.subList(1, p.members.size())) {
            m.out.writeShort(o.id);
            m.out.writeUTF(o.name);
            m.out.writeByte(o.level);
            m.out.writeByte(o.starter);
        }
        return m;
    }

    List<World.Player> friendList(World.Player p) {
        List<World.Player> list = new ArrayList<>();
        for (String n : friendsOf(p)) if (character(n) != null) list.add(character(n));
        return list;
    }

    static GameServer.Msg notice(String text) throws IOException {
        GameServer.Msg m = new GameServer.Msg(NOTICE);
        m.out.writeByte(0);
        m.out.writeUTF(text);
        return m;
    }
}
