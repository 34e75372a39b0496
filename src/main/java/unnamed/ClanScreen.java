package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player's team card: its name and slogan, and the member list on request. Its menu
 * (ClanMenuAction) sets the slogan or asks for the members; closing (ResetClanAction) goes back
 * to the screen it was opened from.
 */
public final class ClanScreen extends BaseMenuScreen implements SkillPainter {
    static ClanScreen instance;
    /** The screen to go back to. */
    BaseScreen menu;
    /** Members as Friend rows (id, name, level), their rank in rank (0 = leader). */
    final Vector list = new Vector();
    int clanId;
    /** 0: the own team, whose menu offers the slogan and the member list. */
    int mode;
    String name = "", slogan = "";
    /** 1 while the server's answer is awaited. */
    int state;
    /** 0 the member list, 1 the team card. */
    int view = 1;

    static int getClanId(ClanScreen s) { return s.clanId; }
    static int getMode(ClanScreen s) { return s.mode; }
    static BaseScreen getMenu(ClanScreen s) { return s.menu; }
    static void setMenu(ClanScreen s, BaseScreen menu) { s.menu = menu; }
    static Vector getList(ClanScreen s) { return s.list; }
    static void setInstance(ClanScreen s) { instance = s; }
    static void setSlogan(ClanScreen s, String slogan) { s.slogan = slogan; }

    /** Shows the team card of the player's team, asking the server for it. */
    public static void open(BaseScreen from) {
        if (Game.world == null) return;
        if (instance == null) instance = new ClanScreen();
        instance.menu = from;
        instance.clanId = Game.world.player.clanId;
        instance.name = ChatManager.groupName;
        instance.view = 1;
        instance.state = 1;
        GameClient.getInstance().requestClanMembers(instance.clanId, (byte) 1);
        instance.reset();
    }

    /**
     * The team (GameClient.CLAN): the request's flag (0 = member list), team id, name, slogan and
     * the members (id, name, level, rank); the player's own rank is taken from it.
     */
    static boolean readClan(CacheEntry2 m) {
        try {
            DataInputStream in = m.getInput();
            int flag = in.readByte();
            PlayerState p = Game.world.player;
            p.clanId = (short) in.readInt();
            String name = in.readUTF(), slogan = in.readUTF();
            Vector rows = new Vector();
            for (int n = in.readByte(); n > 0; n--) {
                Friend f = new Friend(in.readShort(), in.readUTF(), in.readShort(), 0);
                f.rank = in.readByte();
                if (f.id == p.id) p.clanRank = f.rank;
                rows.addElement(f);
            }
            ClanScreen s = instance;
            if (s == null) return true;
            s.clanId = p.clanId;
            s.name = name;
            s.slogan = slogan;
            s.list.removeAllElements();
            for (int i = 0; i < rows.size(); i++) s.list.addElement(rows.elementAt(i));
            s.state = 0;
            if (flag == 0) s.view = 0;
        } catch (IOException e) {
        }
        return true;
    }

    protected String getTitle() {
        return "Đội " + name;
    }

    public void exitToMenu() {
        new ResetClanAction(this).run();
    }

    protected void drawContent(Graphics g, int x, int y, int w, int h) {
        int gap = WidgetDraw.gapSize();
        int rowH = WidgetDraw.minTileSize();
        int bodyH = h - rowH - gap;
        if (state == 1) {
            WidgetDraw.drawEmptyState(g, x, y, w, bodyH, "Đang tải...", null);
        } else if (view == 0) {
            WidgetDraw.drawScrollList(g, scroller, x, y + 2, w, bodyH - 2, list.size(), rowH, this);
        } else {
            WidgetDraw.drawEmptyState(g, x, y, w, bodyH, slogan.length() == 0 ? "Chưa có slogan" : "\u201c" + slogan + "\u201d",
                    ChatManager.groupLevel + "/" + ChatManager.groupCapacity + " thành viên trực tuyến");
        }
        WidgetDraw.drawLabeledItem(g, x + w / 6, y + h - rowH, w * 2 / 3, rowH, "Tuỳ chọn", 1, new ClanMenuAction(this), "doi-tuy-chon");
    }

    /** One member row: name, level and rank. */
    public void paintCell(Graphics g, int i, int x, int y, int w, int h) {
        Friend f = (Friend) list.elementAt(i);
        UiWidgets.drawToggleButton(g, x, y, w, h, i, false, null, "doi-tv-" + i);
        FriendsScreen.drawRowText(g, x, y, w, h, 0, f.name, "Lv." + f.level, f.rank == 0 ? "Đội trưởng" : "Thành viên");
    }
}
