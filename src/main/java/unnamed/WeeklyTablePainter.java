package unnamed;

import javax.microedition.lcdui.Graphics;

/** One row of the arena's weekly table: place and name, points and wins this week. */
class WeeklyTablePainter implements ItemListRenderer {

    final ArenaScreen arena;

    WeeklyTablePainter(ArenaScreen arena) {
        this.arena = arena;
    }

    public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        // Each row: [0] the place, [1] the signed points, [2] wins of [3] battles.
        int[] row = MatchState.tableExtra[index];
        String name = index < MatchState.tableExtraNames.length ? MatchState.tableExtraNames[index] : "";
        unnamed.UiWidgets.drawToggleButton(g, x, y, w, h, index, false, null, null);
        String score = (row[1] >= 0 ? "+" : "") + row[1] + " điểm · thắng " + row[2] + "/" + row[3];
        int scoreW = GraphicsText.getTextWidth(score, 3);
        GraphicsText.drawTextVerticallyCentered(g, GraphicsText.truncateText(row[0] + ". " + name, 1, w - scoreW - 24), x + 8, y, h, 1, 0x3A2412, 0x1B0E06, 0);
        GraphicsText.drawTextVerticallyCentered(g, score, x + w - 8, y, h, 3, 0x7A5634, 0x1B0E06, 1);
    }
}
