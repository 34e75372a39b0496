/*
 * Keeps one shared list picker filled from server packets of type -101 and sends the player's
 * choices back. handlePacket reads the title, header text and per-entry arrays, then opens the
 * instance. requestRefresh and activate both write requests through sendAction, and each is
 * limited to one send per 1.5 seconds. paint and update derive the same panel layout from
 * panelWidth, visibleRows and the wrapped header, so the rows tapped in update match the rows
 * drawn in paint. Entry timers count down from the list's arrival time, so they need no per-frame
 * bookkeeping.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Server-driven list picker (packet -101). Each entry shows a name and a detail line;
 * disabled entries show their reason and entries still waiting show the seconds left.
 * A disabled entry still answers a tap with the reason.
 */
public final class PopupMenu2 extends BaseScreen2 {
    /**
     * Set by any -101 packet, close packets included, and never cleared here; reopen relies on it.
     */
    public static boolean active = false;
    /**
     * Created by the first list packet and reused for every later one.
     */
    private static PopupMenu2 instance = null;
    /**
     * Time of the last list request, shared by requestRefresh and reopen.
     */
    private static long lastActionTime = 0;

    /** Sends a -101 request: 0 asks for the list, 1 activates the entry with the given id. */
    private static void sendAction(final int action, final int idx) {
        // Any failure while building or sending is swallowed, so callers never see an error.
        try {
            final CacheEntry2 p = new CacheEntry2(-101);
            p.getOutput().writeByte(action);
            // Only activation carries a second byte; a list request is the action byte alone.
            if (action == 1) p.getOutput().writeByte(idx);
            GameClient.getInstance().connection.offer(p);
            p.close();
        } catch (final Throwable e) {}
    }

    /** Asks the server for the list again, at most once every 1.5 seconds. */
    public static void requestRefresh() {
        final long now = System.currentTimeMillis();
        // Example: a call 900 ms after the previous one is dropped, while one at 1600 ms goes out.
        if (now - lastActionTime < 1500L) return;
        lastActionTime = now;
        sendAction(0, 0);
    }

    /**
     * Shows the last received list again and asks the server for a fresh one.
     * Returns false when no list was ever received.
     */
    public static boolean reopen() {
        if (!active) return false;
        // Shows the old list only if entries remain; after hideList sets count to 0, only the
        // refresh goes out.
        if (instance != null && instance.count > 0) instance.open();
        // Request the current list right away, bypassing the rate limit.
        lastActionTime = 0;
        requestRefresh();
        return true;
    }

    /** Handles a -101 packet by showing or closing the list; returns false for other packets. */
    public static boolean handlePacket(final CacheEntry2 msg) {
        if (msg == null || msg.type != -101) return false;
        try {
            final DataInputStream d = msg.getInput();
            // Any nonzero op closes the list; op 0 is followed by the full list.
            final int op = d.readByte();
            active = true;
            if (op != 0) {
                hideList();
                return true;
            }
            if (PopupMenu2.instance == null) PopupMenu2.instance = new PopupMenu2();
            final PopupMenu2 m = PopupMenu2.instance;
            m.title = d.readUTF();
            final String header = d.readUTF();
            final int n = d.readUnsignedByte();
            // count stays 0 until every entry is read, so a packet that fails partway leaves an
            // empty list that update closes.
            m.count = 0;
            m.types = new byte[n];
            m.names = new String[n];
            m.details = new String[n];
            m.ok = new boolean[n];
            m.reason = new String[n];
            m.secs = new int[n];
            for (int i = 0; i < n; i++) {
                m.types[i] = d.readByte();
                m.names[i] = d.readUTF();
                m.details[i] = d.readUTF();
                m.ok[i] = d.readByte() != 0;
                m.reason[i] = d.readUTF();
                m.secs[i] = d.readShort();
            }
            m.groupSecs = d.readShort();
            m.count = n;
            // Every countdown, per entry and group, is measured from this arrival time.
            m.since = System.currentTimeMillis();
            m.lastActivation = 0;
            // The wrapped header's line count sets where the list starts in both paint and update.
            m.body = Fonts.regular.wrapText(header, panelWidth() - 20);
            // Keeps the old selection if it is still in range and usable; otherwise it falls back
            // to firstUsable.
            if (m.selected >= n || !m.usable(m.selected)) m.selected = m.firstUsable();
            m.open();
            return true;
        } catch (final Throwable e) {
            return true;
        }
    }

    /** Empties the list and hides it if it is showing. */
    public static void hideList() {
        if (instance != null) {
            instance.count = 0;
            // Closes the dialog only when this picker is the one showing.
            if (Game.dialog == instance) Game.closeDialog();
        }
    }

    private String title = "";
    private String[] body = new String[0];
    /**
     * Number of valid entries; zero means no list. handlePacket sizes the per-entry arrays below
     * to match.
     */
    private int count = 0;
    private byte[] types = new byte[0];
    private String[] names = new String[0];
    private String[] details = new String[0];
    private boolean[] ok = new boolean[0];
    private String[] reason = new String[0];
    /**
     * Wait per entry in seconds, as of the arrival time; see remaining.
     */
    private int[] secs = new int[0];
    /**
     * Shared wait shown on entries of type 6, also counted from since.
     */
    private int groupSecs = 0;
    private long since = 0;
    /**
     * Index of the highlighted entry; update wraps it around at both ends.
     */
    private int selected = 0;
    /**
     * First visible row; paint adjusts it so the selection stays in view.
     */
    private int scroll = 0;
    /**
     * Limits activation sends to one per 1.5 s; it is reset for each new list.
     */
    private long lastActivation = 0;

    private PopupMenu2() {
        // The left command activates the current selection through ConfirmListener2; the right one
        // only closes the dialog and keeps the entries.
        leftCommand = new MenuItem("Chọn", new ConfirmListener2(this));
        rightCommand = new MenuItem("Đóng", new CloseListener4(this));
    }

    private int remaining(final int i) {
        // Example: secs 10 with 4.5 s elapsed gives 10 - 4 = 6, because elapsed time is truncated
        // to whole seconds; a negative result becomes 0.
        int r = secs[i] - (int)((System.currentTimeMillis() - since) / 1000L);
        if (r < 0) r = 0;
        return r;
    }

    /**
     * An entry is usable only when it is in range, enabled and has no wait left.
     */
    private boolean usable(final int i) {
        return i >= 0 && i < count && ok[i] && remaining(i) <= 0;
    }

    private int firstUsable() {
        // Picks the first enabled entry even if it is still waiting; when none is enabled, index
        // 0.
        for (int i = 0; i < count; i++) if (ok[i]) return i;
        return 0;
    }

    private void activate(final int i) {
        if (i < 0 || i >= count) return;
        // Disabled or waiting entries answer with a message and send nothing.
        if (!ok[i]) {
            Game.world.showRecord(new ItemRecord("", reason[i], 0));
            return;
        }
        final int r = remaining(i);
        if (r > 0) {
            Game.world.showRecord(new ItemRecord("", "Chờ " + r + " giây nữa.", 0));
            return;
        }
        final long now = System.currentTimeMillis();
        if (now - lastActivation < 1500L) return;
        lastActivation = now;
        // Sends the entry's type byte as the id, not its list index.
        sendAction(1, types[i]);
    }

    private static int panelWidth() {
        // Up to 300 px wide, leaving 6 px on each side of narrow screens.
        return Math.min(300, Game.screenWidth - 12);
    }

    private int visibleRows() {
        // Matches bodyTop in paint: a 22 px title, 13 px per header line and a 4 px gap.
        final int bodyTop = 22 + body.length * 13 + 4;
        final int avail = (Game.screenHeight - 40) - 16 - bodyTop - 10;
        // Example: a screen 320 px high with 2 header lines gives bodyTop 52 and avail
        // 280-16-52-10 = 202, so 7 rows, then capped by count; there is always at least one row.
        final int rows = Math.max(1, avail / 28);
        return Math.min(rows, count);
    }

    public void paint(final Graphics g) {
        Game.resetGraphics(g);
        if (count <= 0) {
            super.paint(g);
            return;
        }
        final int w = panelWidth();
        final int x = (Game.screenWidth - w) / 2;
        final int rows = visibleRows();
        final int bodyTop = 22 + body.length * 13 + 4;
        final int h = bodyTop + rows * 28 + 10;
        // Centered above a 40 px bottom strip, but never closer than 4 px to the top.
        int y = (Game.screenHeight - 40 - h) / 2;
        if (y < 4) y = 4;
        UiDrawing.drawPanel(g, x, y, w, h);
        // Title banner.
        UiDrawing.fillGradientRoundRect(g, x + 4, y + 4, w - 8, 18, 3, 0xff6a4d, 0xe8312b);
        UiDrawing.drawCompass(g, x + 14, y + 13, 6, 0);
        Fonts.light.drawString(g, title, x + w / 2 + 6, y + 6, 2);

        int ty = y + 24;
        for (int i = 0; i < body.length; i++) {
            Fonts.regular.drawString(g, body[i], x + w / 2, ty + i * 13, 2);
        }
        final int listTop = y + 22 + body.length * 13 + 4;
        // Scrolls just enough to keep the selection visible; with 4 rows, selected 6 and scroll 0,
        // scroll becomes 3 and rows 3 to 6 show.
        if (selected < scroll) scroll = selected;
        if (selected >= scroll + rows) scroll = selected - rows + 1;
        for (int row = 0; row < rows; row++) {
            final int i = scroll + row;
            if (i >= count) break;
            final int ry = listTop + row * 28;
            final boolean usable = usable(i);
            final boolean pick = (i == selected);
            if (pick) {
                UiDrawing.drawSmallInsetPanel(g, x + 6, ry, w - 12, 26);
                UiDrawing.drawPointer(g, x + 9, ry + 4, 8);
            } else if (!ok[i]) {
                UiDrawing.fillRoundRect(g, x + 6, ry, w - 12, 26, 3, 0xd9f1ee);
            }
            final String kind = names[i];
            String status;
            // Status priority: the disabled reason first, then the remaining wait, then the plain
            // detail.
            if (!ok[i]) status = "Khoá: " + reason[i];
            else if (!usable) status = details[i] + " · chờ " + remaining(i) + "s";
            else status = details[i];
            // For type 6, a running group wait replaces the status; once it reaches 0, the normal
            // status shows.
            if (types[i] == 6 && groupSecs > 0) {
                final int g2 = groupSecs - (int)((System.currentTimeMillis() - since) / 1000L);
                if (g2 > 0) status = "Đang chờ đồng đội: " + g2 + "s";
            }
            Fonts f = ok[i] ? Fonts.bold : Fonts.regular;
            f.drawString(g, UiDrawing.truncateText(f, kind, w - 34), x + 20, ry + 1, 0);
            Fonts.regular.drawString(g, UiDrawing.truncateText(Fonts.regular, status, w - 34), x + 20, ry + 14, 0);
        }
        // The up and down markers appear only when rows are hidden above or below.
        if (scroll > 0) UiDrawing.fillPointer(g, x + w - 14, listTop - 6, 5, 0x26323C);
        if (scroll + rows < count) UiDrawing.drawDownMarker(g, x + w - 12, listTop + rows * 28);
        super.paint(g);
    }

    public void update() {
        // Close the list once the player is alive and not in state 3, after 3 seconds.
        if (count <= 0) {
            // An emptied list closes itself on the next update.
            Game.closeDialog();
            return;
        }
        final GameWorld world = Game.world;
        if (world != null && world.player != null && world.player.hp > 0
                && world.player.state != 3 && System.currentTimeMillis() - since > 3000L) {
            hideList();
            return;
        }
        // Keys 2 and 4 move up, keys 8 and 6 move down, both wrapping at the ends, and key 5
        // activates; flags are cleared so each press acts once.
        if (Game.keyPressed[2] || Game.keyPressed[4]) {
            Game.keyPressed[2] = false;
            Game.keyPressed[4] = false;
            selected = (selected > 0) ? selected - 1 : count - 1;
        } else if (Game.keyPressed[8] || Game.keyPressed[6]) {
            Game.keyPressed[8] = false;
            Game.keyPressed[6] = false;
            selected = (selected < count - 1) ? selected + 1 : 0;
        } else if (Game.keyPressed[5]) {
            Game.keyPressed[5] = false;
            activate(selected);
            return;
        }
        if (Game.pointerPressed) {
            final int w = panelWidth();
            // Repeats the layout from paint; both must change together or taps land on the wrong
            // row.
            final int x = (Game.screenWidth - w) / 2;
            final int rows = visibleRows();
            final int bodyTop = 22 + body.length * 13 + 4;
            final int h = bodyTop + rows * 28 + 10;
            int y = (Game.screenHeight - 40 - h) / 2;
            if (y < 4) y = 4;
            final int listTop = y + 22 + body.length * 13 + 4;
            for (int row = 0; row < rows && scroll + row < count; row++) {
                if (Game.isPointerInRect(x + 6, listTop + row * 28, w - 12, 26)) {
                    Game.pointerPressed = false;
                    final int idx = scroll + row;
                    // The first tap on a row selects it; a second tap on the same row activates
                    // it.
                    if (idx == selected) activate(idx);
                    else selected = idx;
                    return;
                }
            }
        }
        // Reached only when no key press or tap was consumed above.
        super.update();
    }

    /**
     * Accessors for the listener classes, which cannot reach these private members directly.
     */
    static int getSelected(final PopupMenu2 menu) {
        return menu.selected;
    }

    static void activateItem(final PopupMenu2 menu, final int i) {
        menu.activate(i);
    }
}
