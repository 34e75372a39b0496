/*
 * Renders the rows of a QuestScreen's quest list. Each row is a toggle that makes its quest the
 * screen's selection when tapped, and the selected quest is drawn highlighted. The screen's
 * current tab decides what the subtitle line shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Paints one quest row with its category tile, active marker and progress. */
class QuestListPainter implements SkillPainter {
   final Vector quests;
   final QuestScreen screen;

   QuestListPainter(QuestScreen screen, Vector quests) {
      this.screen = screen;
      this.quests = quests;
   }

   public void paintCell(Graphics g, int row, int x, int y, int width, int height) {
      // The row number indexes the vector directly, so the list must not ask for more rows than
      // the vector holds.
      QuestDialog quest = (QuestDialog)this.quests.elementAt(row);
      UiWidgets.drawToggleButton(g, x, y, width, height, row, quest == this.screen.selected, new SelectQuestAction(this, quest), new StringBuffer().append("nv-").append(row).toString());
      int iconSize = height - 6;
      QuestScreen.drawQuestItem(g, quest, x + 3, y + 3, iconSize);
      // A dot on the icon's corner marks quests that PendingCounter reports for the current tab.
      if (PendingCounter.isPendingFor(this.screen.tab, quest)) {
         UiHelper.drawDotMarker(g, x + 3 + iconSize - 2, y + 5);
      }

      int[] progress = QuestScreen.progressCounts(quest);
      // A complete quest shows "Xong". Otherwise the status is progress as done/total, such as
      // 2/5, or nothing when progressCounts returns null.
      String status = QuestScreen.isComplete(quest) ? "Xong" : (progress != null ? new StringBuffer().append(progress[0]).append("/").append(progress[1]).toString() : null);
      // Tab 0 shows the quest kind, plus the NPC to return to once the quest is complete. Other
      // tabs show the required level (only when above zero) and then the NPC that gives the quest.
      String subtitle = this.screen.tab == 0 ? new StringBuffer().append(QuestScreen.questKind(quest)).append(QuestScreen.isComplete(quest) ? new StringBuffer().append(" · trả ở ").append(QuestScreen.npcLabel(quest.endNpc)).toString() : "").toString() : new StringBuffer().append(quest.requiredLevel > 0 ? new StringBuffer().append("Cần cấp ").append(quest.requiredLevel).append(" · ").toString() : "").append("Nhận ở ").append(QuestScreen.npcLabel(quest.startNpc)).toString();
      FriendsScreen.drawRowText(g, x, y, width, height, iconSize, quest.title, status, subtitle);
   }
}
