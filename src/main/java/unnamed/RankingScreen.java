package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a three-tab leaderboard whose rows come from the server. Tab data lives in static arrays,
 * so it outlives the screen. Selecting a tab sends a request only when that tab has no data and
 * none is pending. handleRanking and readRows parse replies into Friend rows, and onDataReceived
 * stores them only while this screen is the current one. Drawing an empty tab checks for an
 * 8-second timeout and shows either a loading or a no-data message.
 */
public final class RankingScreen extends BaseMenuScreen {
    public static RankingScreen instance;
    /**
     * Server kinds for tabs 0–2. Kind 7 is fetched with a -504 request instead of requestData.
     */
    static final int[] tabKinds = {4, 3, 7};
    static final Vector[] tabData = new Vector[3];
    static boolean[] tabLoading = new boolean[3];
    static final long[] tabRequestTimes = new long[3];
    public static RankingScreen getInstance() {
        if (instance == null) instance = new RankingScreen();
        return instance;
    }
    public static void reset3() {
        // Without a world and player, nothing is cleared.
        if (Game.world == null || Game.world.player == null) return;
        for (int i = 0; i < tabData.length; i++) { tabData[i] = null; tabLoading[i] = false; }
        getInstance().reset();
        // Re-selecting tab 0 after clearing sends a fresh request for it.
        getInstance().setSelectedIndex(0);
    }
    public static boolean onDataReceived(int id, Vector data) {
        for (int i = 0; i < tabKinds.length; i++) {
            // Replies arriving while another screen is shown are not stored, and false is
            // returned.
            if (tabKinds[i] == id && instance != null && Game.currentScreen == instance) {
                tabData[i] = data;
                tabLoading[i] = false;
                return true;
            }
        }
        return false;
    }
    protected void setSelectedIndex(int idx) {
        super.setSelectedIndex(idx);
        // A second select of a loading or filled tab sends nothing.
        if (tabData[idx] == null && !tabLoading[idx]) {
            tabLoading[idx] = true;
            tabRequestTimes[idx] = System.currentTimeMillis();
            try {
                // The -504 request carries 3 plus the player's class index, so class 2 sends 5.
                if (tabKinds[idx] == 7) GameClient.getInstance().sendRequest(-504, (byte) 0, 3 + getPlayerClassIndex());
                else GameClient.getInstance().requestData(tabKinds[idx], 0);
            } catch (Throwable e) { tabLoading[idx] = false; }
        }
    }
    static int getPlayerClassIndex() {
        byte ci = -1;
        try { ci = Game.world.player.classId; } catch (Throwable ignored) {}
        // Any class outside the five starters 0–4, or a failed lookup, counts as 0.
        return ci >= 0 && ci < 5 ? ci : 0;
    }

    /** A board from the server (GameClient.RANKING: kind, flag, rows). */
    public static boolean handleRanking(CacheEntry2 m) {
        try {
            DataInputStream in = m.getInput();
            int kind = in.readByte();
            // IOExceptions are swallowed, and the method returns true whether or not parsing
            // succeeded.
            readRows(kind, in.readByte(), in);
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * The rows of a board (also the -504 reply, kind 7): name, level, class, xu and arena points,
     * best first. Flag 1 opens the ranking on its first tab.
     */
    public static boolean readRows(int kind, int flag, DataInputStream in) throws IOException {
        Vector rows = new Vector();
        // The row count is an unsigned byte, so a board holds 0–255 rows.
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            Friend f = new Friend(0, in.readUTF(), in.readShort(), 0);
            f.rank = in.readByte();
            f.price = in.readLong();
            f.count = in.readInt();
            rows.addElement(f);
        }
        // Flag 1 while the screen is not shown clears all tabs and re-selects tab 0 before the
        // rows are handed on.
        if (flag == 1 && Game.currentScreen != instance) reset3();
        return onDataReceived(kind, rows);
    }
    static boolean isRequestTimedOut(int idx, long now) {
        // A request sent at t and checked at t + 8001 ms clears its flag and returns true, so the
        // empty state switches to "no data".
        if (tabLoading[idx] && now - tabRequestTimes[idx] > 8000L) {
            tabLoading[idx] = false;
            return true;
        }
        return false;
    }
    protected String getTitle() { return "Xếp hạng"; }
    protected String[] getOptions() { return new String[] {"Sức mạnh", "Đại gia", "Bảng vàng"}; }
    protected int getHeaderHeight() { return UiHelper.isLargeScreen() ? 470 : 420; }
    protected int getContentHeight(int width) {
        Vector data = tabData[selectedIndex];
        // The list is always sized for at least four rows.
        return Math.max(4, data == null ? 0 : data.size()) * (WidgetDraw.minTileSize() + WidgetDraw.gapSize()) + 4;
    }
    protected void drawContent(Graphics gc, int x, int y, int w, int h) {
        Vector data = tabData[selectedIndex];
        if (data == null || data.size() == 0) {
            isRequestTimedOut(selectedIndex, System.currentTimeMillis());
            WidgetDraw.drawEmptyState(gc, x, y, w, h, tabLoading[selectedIndex] ? "Đang tải bảng xếp hạng..." : "Chưa có dữ liệu", null);
            return;
        }
        int tab = selectedIndex;
        WidgetDraw.drawScrollList(gc, scroller, x, y + 2, w, h - 2, data.size(), WidgetDraw.minTileSize(), new RankingRowRenderer(this, data, tab));
    }
}
