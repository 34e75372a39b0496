/*
 * Draws one match-history row from MatchState.tableData[index] as a list cell. Each row has a
 * win/loss badge, the opponent name, the point change and a replay button. result[1] == 1 marks a
 * win and result[2] is the point change. The whole row array goes to ViewReplayAction, which sends
 * result[0].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class HistoryListPainter implements ItemListRenderer {

    final ArenaScreen arena;

    HistoryListPainter(ArenaScreen arena) {
        this.arena = arena;
    }

    public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        int[] result = unnamed.MatchState.tableData[index];
        unnamed.UiWidgets.drawToggleButton(g, x, y, w, h, index, false, null, null);
        int replayWidth = Math.max(
                unnamed.UiWidgets.clampToMinWidth(80),
                GraphicsText.getTextWidth("Xem lại", 4) + 24);
        int replayHeight = Math.min(h - 8, unnamed.UiWidgets.clampToMinWidth(30));
        // Text space ends before the replay button, with a 30 px allowance for margins.
        int textWidth = w - replayWidth - 30;
        String winLoss = result[1] == 1 ? "Thắng" : "Thua";
        int badgeWidth = GraphicsText.getTextWidth("Thắng", 1) + 14;
        // The badge width is measured from the win label for both outcomes, so all badges are the
        // same size.
        PanelRenderer.drawButtonWithLabel(g, x + 8, y + (h - GraphicsText.getLineHeight(1) - 6) / 2, badgeWidth, GraphicsText.getLineHeight(1) + 6, result[1] == 1 ? 0x36962E : 0xC83220, null);
        GraphicsText.drawTextVerticallyCentered(g, winLoss, x + 8 + badgeWidth / 2, y + (h - GraphicsText.getLineHeight(1) - 6) / 2, GraphicsText.getLineHeight(1) + 6, 1, 0xFFFFFF, 0x1B0E06, 2);
        // tableNames can be shorter than tableData. A missing entry shows a blank name instead of
        // failing.
        String opponent = index < MatchState.tableNames.length
                ? MatchState.tableNames[index]
                : "";
        // Text starts at a fixed offset past the badge, so names line up on every row.
        int textX = x + 30 + GraphicsText.getTextWidth("Thắng", 1);
        // textWidth − textX + x equals the width from textX to just before the replay button.
        GraphicsText.drawText(g, GraphicsText.truncateText("Gặp " + opponent, 1, textWidth - textX + x), textX, y + 4, 1, 0x3A2412, 0);
        // Zero and positive changes get an explicit "+". Negative numbers carry their own minus.
        GraphicsText.drawText(g, "Điểm " + (result[2] >= 0 ? "+" : "") + result[2], textX, y + 6 + GraphicsText.getLineHeight(1), 3, 0x7A5634, 0);
        unnamed.UiWidgets.drawStatusItem(
                g,
                x + w - replayWidth - 6,
                y + (h - replayHeight) / 2,
                replayWidth,
                replayHeight,
                "Xem lại",
                0,
                new unnamed.ViewReplayAction(this, result),
                "dt-xem-" + index);
    }
}
