/*
 * Draws one cell of a quest list. The toggle button highlights when its quest is the screen's
 * selection, selects that quest when pressed, and is keyed "nv-" plus the row index. The quest row
 * is then drawn over it with the given statusMode. Every element of items must be a QuestDialog,
 * since each one is cast.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class ItemRowPainter implements ItemListRenderer {
   final Vector items;
   final int statusMode;
   final QuestScreen screen;

   ItemRowPainter(QuestScreen screen, Vector items, int statusMode) {
      this.screen = screen;
      this.items = items;
      this.statusMode = statusMode;
   }

   public void drawCell(Graphics g, int index, int x, int y, int width, int height) {
      QuestDialog quest = (QuestDialog)this.items.elementAt(index);
      UiWidgets.drawToggleButton(g, x, y, width, height, index, quest == this.screen.selected, new SelectItemAction(this, quest), (new StringBuffer()).append("nv-").append(index).toString());
      QuestScreen.drawQuestRow(g, quest, this.statusMode, x, y, width, height);
   }
}
