/*
 * Tabbed menu screen for the player's party and friends, kept as one lazily created instance.
 * open() asks the server for both lists and picks the tab. readParty and readFriends later fill
 * Game.world.party and the static friends vector from the replies. drawContent draws one of those
 * lists, or an empty-state message, with MemberRow or FriendRow painting each row, and drawRowText
 * laying out a row's text. On the party tab a leave or disband button sits under the list. Tapping
 * a friend can open showFriendMenu's popup of friend actions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tab 0 lists Game.world.party.members and tab 1 lists friends.
 */
public final class FriendsScreen extends BaseMenuScreen {
    /**
     * Created on first use by getInstance and reused after that, so the tab and scroll state carry
     * over between openings.
     */
    public static FriendsScreen instance;
    /** The friend list (Friend rows: id, name, level, tier). */
    public static final Vector friends = new Vector();

    public static FriendsScreen getInstance() {
        if (instance == null) {
            instance = new FriendsScreen();
        }
        return instance;
    }

    /**
     * Does nothing before a world exists, since every other part of the screen reads Game.world.
     */
    public static void open(int tab) {
        if (Game.world == null) {
            return;
        }
        // Asks for the party and friend lists; any failure sending is swallowed, so the tab is
        // still set and reset.
        try {
            GameClient.getInstance().requestFriends();
        } catch (Throwable e) {
        }
        // Tab 0 is the party and tab 1 is the friends list.
        getInstance().selectedIndex = tab;
        getInstance().reset();
    }

    protected String getTitle() {
        return "Đội và bạn bè";
    }

    protected String[] getOptions() {
        // The party label carries the live member count, for example "Đội (3)" with three members.
        return new String[]{new StringBuffer().append("Đội (").append(Game.world.party.members.size()).append(")").toString(), "Bạn bè"};
    }

    static PlayerState getPlayer() {
        return Game.world.player;
    }

    protected int getHeaderHeight() {
        return UiHelper.isLargeScreen() ? 470 : 420;
    }

    /**
     * The height keeps room for at least three party rows plus one extra row for the leave button,
     * or at least four friend rows. For example, with rowH 40 and gap 4, a two-member party gives
     * 8 + 3*44 + 44 = 184.
     */
    protected int getContentHeight(int contentWidth) {
        int gap = WidgetDraw.gapSize();
        int rowH = WidgetDraw.minTileSize();
        if (selectedIndex == 0) {
            return 8 + (Math.max(3, Game.world.party.members.size()) * (rowH + gap)) + rowH + gap;
        }
        return 8 + (Math.max(4, friends == null ? 0 : friends.size()) * (rowH + gap));
    }

    protected void drawContent(Graphics g, int x, int y, int w, int h) {
        int gap = WidgetDraw.gapSize();
        int rowH = WidgetDraw.minTileSize();
        if (selectedIndex == 0) {
            Vector party = Game.world.party.members;
            // When members exist, one row plus a gap is kept free at the bottom for the button
            // drawn below the list.
            int listH = (h - 8) - (party.size() > 0 ? rowH + gap : 0);
            if (party.size() == 0) {
                WidgetDraw.drawEmptyState(g, x, y, w, h, "Chưa vào đội", "Chạm một người chơi ngoài bản đồ rồi chọn Mời vào đội.");
                return;
            }
            WidgetDraw.drawScrollList(g, scroller, x, y + 2, w, listH, party.size(), rowH, new MemberRow(this, party));
            // The player leads when leaderId equals their own id. The button then reads as disband
            // rather than leave, but both labels run DisbandAction.
            boolean leader = getPlayer().leaderId == getPlayer().id;
            // The button is two thirds of the width, centred, and sits 2 px above the bottom. With
            // w = 600 it starts at x + 100 and is 400 wide.
            WidgetDraw.drawLabeledItem(g, x + (w / 6), (y + h) - 2 - rowH, (w * 2) / 3, rowH, leader ? "Giải tán đội" : "Rời đội", 5, new DisbandAction(this), "roi-doi");
            return;
        }
        if (friends == null || friends.size() == 0) {
            WidgetDraw.drawEmptyState(g, x, y, w, h, "Chưa có bạn", "Chạm một người chơi ngoài bản đồ rồi chọn Kết bạn.");
        } else {
            // The list is inset 2 px top and bottom, hence h - 4.
            WidgetDraw.drawScrollList(g, scroller, x, y + 2, w, h - 4, friends.size(), rowH, new FriendRow(this, friends));
        }
    }

    /** Row text right of the icon: name, the amount at the right edge, a small line below. */
    static void drawRowText(Graphics g, int x, int y, int w, int h, int iconSize, String name, String amount, String description) {
        // Text starts 9 px past the icon. When an amount is given, its width plus 10 is kept free
        // so the truncated name cannot run into it.
        int textX = x + iconSize + 9;
        int labelRight = amount == null ? 0 : Fonts.regular.width(amount) + 10;
        Fonts.regular.draw(g, UiDrawing.truncateText(Fonts.regular, name, w - iconSize - 16 - labelRight), textX, y + 2, 0);
        if (amount != null) Fonts.regular.draw(g, amount, x + w - 8, y + 2, 1);
        // The description goes just under the name, one regular line height down, in the small
        // font and truncated to the row's width.
        if (description != null) Fonts.small.draw(g, UiDrawing.truncateText(Fonts.small, description, w - iconSize - 14), textX, y + 3 + Fonts.regular.height(), 0);
    }

    /** Party state (GameClient.PARTY): party id, leader id, then the members; none when empty. */
    static boolean readParty(CacheEntry2 m) {
        // partyId and leaderId are stored before the rows are read. If reading the rows throws,
        // the old member list stays in place with the new ids. Errors are swallowed and true is
        // returned either way.
        try {
            DataInputStream in = m.getInput();
            GameWorld.Party party = Game.world.party;
            party.partyId = in.readShort();
            getPlayer().leaderId = in.readShort();
            Vector members = readRows(in);
            // The member list is cleared only after all rows have been read.
            party.members.removeAllElements();
            for (int i = 0; i < members.size(); i++) party.addMember((Friend) members.elementAt(i));
        } catch (IOException e) {
        }
        return true;
    }

    /** The friend list (GameClient.FRIENDS), replacing the one shown. */
    static boolean readFriends(CacheEntry2 m) {
        try {
            // Rows are read in full before the shown list is cleared, so a failed read leaves the
            // previous friends in place.
            Vector rows = readRows(m.getInput());
            friends.removeAllElements();
            for (int i = 0; i < rows.size(); i++) friends.addElement(rows.elementAt(i));
        } catch (IOException e) {
        }
        return true;
    }

    /** A count, then rows of id, name, level and tier. */
    static Vector readRows(DataInputStream in) throws IOException {
        Vector rows = new Vector();
        // The count is a signed byte, so a value of zero or below gives an empty list, and at most
        // 127 rows can be read. Each row is read as a short id, a UTF name, a short level and a
        // byte tier, in that order.
        for (int n = in.readByte(); n > 0; n--) rows.addElement(new Friend(in.readShort(), in.readUTF(), in.readShort(), in.readByte()));
        return rows;
    }

    /**
     * Builds a popup with two entries, message and remove, each bound to the given friend.
     */
    void showFriendMenu(Friend friend) {
        Vector menu = new Vector();
        menu.addElement(new MenuItem("Nhắn tin", new MessageFriendAction(this, friend)));
        menu.addElement(new MenuItem("Xoá bạn", new RemoveFriendAction(this, friend)));
        ActionMenu.showMenu(menu, false);
    }
}
