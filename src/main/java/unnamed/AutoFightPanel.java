/*
 * Runs the auto-battle settings panel: start() loads the saved configuration and opens the panel,
 * paint() draws it, and handlePointer() and handleKey() turn input into changes of AutoBattle's
 * settings. paint() draws one of two layouts: a compact grid of eleven cells when
 * TextBackend.instance is null, or a larger dialog with skill circles, sliders and touch regions
 * otherwise. Both layouts and activateRow() use the same row numbering: 0 is start/stop, 1-4 are
 * the skill slots and 5-10 are the options. activateRow() changes the chosen setting and saves the
 * configuration. The cursor, scroll offset and key-input flag are static state shared by painting
 * and input handling, so the panel works as a single instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class AutoFightPanel {
   /**
    * True while the panel is open; start() sets it, and closing by key or tap clears it, as does a
    * start/stop toggle that leaves a start pending.
    */
   static boolean autoFighting;
   /**
    * Selected row in the 0-10 numbering; the modular arithmetic in handleKey keeps it in that
    * range.
    */
   private static int cursor;
   /**
    * Number of grid lines, not rows, scrolled out of view above; it is compared with getRowIndex
    * values.
    */
   private static int scrollOffset;
   /**
    * True when the last input was a key; it controls whether the cursor highlight and the select
    * soft-key label are drawn.
    */
   private static boolean keyHeld;
   /**
    * Cycle of HP-potion thresholds in percent; nextValue steps through it and wraps from 70 back
    * to 0, which means off.
    */
   private static final int[] hpSteps = new int[]{0, 30, 50, 70};
   private static final int[] mpSteps = new int[]{0, 20, 30, 50};
   /**
    * Each paint rewrites these with the x, y, width and height of the matching slider in the large
    * layout.
    */
   private static final int[] hpBounds = new int[4];
   private static final int[] ppBounds = new int[4];
   private static final int[] areaBounds = new int[4];

   static void start() {
      // The configuration is loaded before AutoBattle.start() so that the run and the panel labels
      // see the saved settings.
      AutoBattle.loadConfig();
      QuickMenu.menuOpen = false;
      autoFighting = true;
      cursor = 0;
      scrollOffset = 0;
      // On touch devices the cursor highlight stays hidden until a key is pressed.
      keyHeld = !Game.touchEnabled;
      AutoBattle.start();
      EnvironmentController.fireFx(3);
   }

   /**
    * Returns null when no world is loaded, and the callers check for that.
    */
   private static PlayerState getCharData() {
      return Game.world == null ? null : Game.world.player;
   }

   /**
    * A negative order marks an empty slot and gets a fixed label; otherwise the class-specific
    * name is used, and if none is found it falls back to a 1-based number, so order 2 becomes
    * "chiêu 3".
    */
   private static String getSkillName(int order) {
      PlayerState info = getCharData();
      if (order < 0) {
         return "Tự chọn";
      } else {
         String name = info == null ? null : FallbackLookup.nameOf(info.classId, order);
         return name == null ? new StringBuffer().append("chiêu ").append(order + 1).toString() : name;
      }
   }

   // Rows: 0 is start/stop, 1-4 are the skill slots, 5-10 are the options.
   private static String getRowLabel(int row) {
      String label;
      switch(row) {
      case 0:
         // Both a running battle and a pending start show the stop label, so a second press
         // cancels either one.
         label = AutoBattle.running || AutoBattle.pendingStart ? "Dừng tự động" : "Bắt đầu";
         return label;
      case 5:
         // If the server does not allow healing, the threshold value is hidden and a server-off
         // label is shown instead.
         if (!AutoBattle.hasHealFlag()) {
            return "Thuốc: máy chủ tắt";
         }

         label = AutoBattle.hpThreshold <= 0 ? "Thuốc HP: tắt" : new StringBuffer().append("Thuốc HP < ").append(AutoBattle.hpThreshold).append("%").toString();
         return label;
      case 6:
         if (!AutoBattle.hasHealFlag()) {
            return "Thuốc MP: máy chủ tắt";
         } else {
            label = AutoBattle.ppThreshold <= 0 ? "Thuốc MP: tắt" : new StringBuffer().append("Thuốc MP < ").append(AutoBattle.ppThreshold).append("%").toString();
            return label;
         }
      case 7:
         return new StringBuffer().append("Nhặt: ").append(AutoBattle.pickupModeLabels[AutoBattle.catchLevel]).toString();
      case 8:
         label = AutoBattle.healEnabled ? "Về hồi phục: bật" : "Về hồi phục: tắt";
         return label;
      case 9:
         // calcRange() is divided by 16 to show tiles, so a result of 80 is shown as "5 ô".
         return new StringBuffer().append("Vùng: ").append(AutoBattle.calcRange() / 16).append(" ô").toString();
      case 10:
         return !AutoBattle.autoRevive ? "Tự hồi sinh: tắt" : (AutoBattle.pickupEnabled ? "Tự hồi sinh: cả đồ lượng" : "Tự hồi sinh: thuốc thường");
      default:
         // Rows 1-4 index slotOrder at row-1, and the leading number equals the row itself, so row
         // 3 shows "3." followed by the skill in slot 2.
         return new StringBuffer().append(row - 1 + 1).append(". ").append(getSkillName(AutoBattle.slotOrder[row - 1])).toString();
      }
   }

   /**
    * Returns 1 for on, 0 for off, -2 for a running or pending battle on row 0, and -1 for a
    * neutral row; paint maps these codes to cell colors and fonts.
    */
   private static int getRowStatus(int row) {
      switch(row) {
      case 0:
         return AutoBattle.running || AutoBattle.pendingStart ? -2 : 1;
      case 5:
         return AutoBattle.hasHealFlag() && AutoBattle.hpThreshold > 0 ? 1 : 0;
      case 6:
         return AutoBattle.hasHealFlag() && AutoBattle.ppThreshold > 0 ? 1 : 0;
      case 7:
         return AutoBattle.catchLevel > 0 ? 1 : 0;
      case 8:
         return AutoBattle.healEnabled ? 1 : 0;
      case 9:
         return -1;
      case 10:
         return AutoBattle.autoRevive ? 1 : 0;
      default:
         return -1;
      }
   }

   /**
    * Returns the entry after the first match and wraps around, so 70 in hpSteps gives 0; a value
    * that is not in the array restarts at values[0].
    */
   private static int nextValue(int[] values, int current) {
      for(int i = 0; i < values.length; ++i) {
         if (values[i] == current) {
            return values[(i + 1) % values.length];
         }
      }

      return values[0];
   }

   /**
    * Moves a slot to the next default skill that no other slot holds, and to empty (-1) after the
    * last one. If the default skills are 3, 5, 7 and another slot holds 5, a slot holding 3 moves
    * to 7, and from 7 it becomes empty.
    */
   private static void assignNextSkill(int slot) {
      byte[] active = AutoBattle.getDefaultSkills(getCharData());
      byte current = AutoBattle.slotOrder[slot];
      int pos = -1;

      // Keeps the last match; an empty or unknown current value leaves pos at -1, so the scan
      // starts from the first skill.
      for(int i = 0; i < active.length; ++i) {
         if (active[i] == current) {
            pos = i;
         }
      }

      for(int i = pos + 1; i <= active.length; ++i) {
         // Reaching the end of the list means every later skill is taken, so the slot is cleared
         // and the cycle starts again.
         if (i == active.length) {
            AutoBattle.slotOrder[slot] = -1;
            return;
         }

         boolean used = false;

         for(int j = 0; j < AutoBattle.slotOrder.length; ++j) {
            // The slot being changed is skipped, so its own current skill does not count as used.
            used |= j != slot && AutoBattle.slotOrder[j] == active[i];
         }

         if (!used) {
            AutoBattle.slotOrder[slot] = active[i];
            return;
         }
      }

      AutoBattle.slotOrder[slot] = -1;
   }

   static void activateRow(int row) {
      // The effect plays before the switch, so every activation, including a start/stop toggle,
      // gives feedback.
      EnvironmentController.fireFx(1);
      switch(row) {
      case 0:
         AutoBattle.toggle();
         // Row 0 returns before saveConfig. If the toggle queued a start, the panel closes so the
         // battle can begin.
         if (AutoBattle.pendingStart) {
            autoFighting = false;
         }

         return;
      case 5:
         // Without the server's heal flag the threshold stays the same, but the configuration is
         // still saved below.
         if (AutoBattle.hasHealFlag()) {
            AutoBattle.hpThreshold = nextValue(hpSteps, AutoBattle.hpThreshold);
         }
         break;
      case 6:
         if (AutoBattle.hasHealFlag()) {
            AutoBattle.ppThreshold = nextValue(mpSteps, AutoBattle.ppThreshold);
         }
         break;
      case 7:
         AutoBattle.catchLevel = (AutoBattle.catchLevel + 1) % AutoBattle.pickupModeLabels.length;
         break;
      case 8:
         AutoBattle.healEnabled = !AutoBattle.healEnabled;
         break;
      case 9:
         // The cap is in tiles, maxRange/16, or 99 when maxRange is not set. A next option above
         // the cap wraps back to the first option, so with maxRange 96 (cap 6) an option of 8
         // would be replaced by rangeOptions[0].
         int cap = AutoBattle.maxRange > 0 ? AutoBattle.maxRange / 16 : 99;
         int next = nextValue(AutoBattle.rangeOptions, AutoBattle.rangeTiles);
         if (next > cap) {
            next = AutoBattle.rangeOptions[0];
         }

         AutoBattle.rangeTiles = next;
         break;
      case 10:
         // Three-state cycle: off, then on with ordinary revive, then on with pickup enabled, then
         // off again.
         if (!AutoBattle.autoRevive) {
            AutoBattle.autoRevive = true;
            AutoBattle.pickupEnabled = false;
         } else if (!AutoBattle.pickupEnabled) {
            AutoBattle.pickupEnabled = true;
         } else {
            AutoBattle.autoRevive = false;
            AutoBattle.pickupEnabled = false;
         }
         break;
      default:
         // Rows 1-4 map to slots 0-3.
         assignNextSkill(row - 1);
      }

      AutoBattle.saveConfig();
   }

   private static int getColumnCount() {
      // Narrow screens use a single column, so the options stack one per line.
      return Game.screenWidth >= 200 ? 2 : 1;
   }

   private static boolean isLargeLayout() {
      return TextBackend.instance != null;
   }

   private static int getGap() {
      // The large layout widens the gap to the touch slop so that neighbouring cells are hard to
      // hit by mistake.
      return isLargeLayout() ? Math.max(4, TouchRegions.touchSlop) : 3;
   }

   private static int getPanelWidth() {
      int width = Game.screenWidth - 12;
      int max = isLargeLayout() ? 340 : 260;
      return width > max ? max : width;
   }

   private static int getCellWidth() {
      int cols = getColumnCount();
      // Panel width minus 12 px of padding and the gaps between columns, split evenly. On a 240 px
      // screen with the compact layout the panel is 228, the gap max(4,3) is 4, and each cell is
      // (228-12-4)/2 = 106.
      return (getPanelWidth() - 12 - (cols - 1) * Math.max(4, getGap())) / cols;
   }

   private static int getRowHeight() {
      int rowH = Fonts.small.getHeight() + 5;
      // Rows grow to the minimum touch size only in the large layout.
      return isLargeLayout() && TouchRegions.minTouchSize > rowH ? TouchRegions.minTouchSize : rowH;
   }

   private static int getLabelHeight() {
      return Fonts.light.getHeight() + 1;
   }

   private static int getRowIndex(int row) {
      return row == 0 ? 0 : 1 + (row - 1) / getColumnCount();
   }

   private static int getMaxRows() {
      // Row 10 is the last row, so this is the line count: 6 with two columns and 11 with one.
      return getRowIndex(10) + 1;
   }

   private static int getHeaderHeight() {
      return (isLargeLayout() ? UiHelper.getLineHeight() + 4 : 24) + 2 * getLabelHeight() + 4;
   }

   private static int getVisibleRows() {
      // Height left above the bottom bar after the header and margins, divided by the pitch of one
      // line, then clamped to between 2 and the total line count.
      int avail = Game.screenHeight - GameScreen.defaultHeight - 8 - getHeaderHeight() - 6;
      int rows = avail / (getRowHeight() + getGap());
      if (rows < 2) {
         rows = 2;
      }

      if (rows > getMaxRows()) {
         rows = getMaxRows();
      }

      return rows;
   }

   private static int getPanelHeight() {
      return getHeaderHeight() + getVisibleRows() * (getRowHeight() + getGap()) + 4;
   }

   private static int getPanelX() {
      return (Game.screenWidth - getPanelWidth()) / 2;
   }

   private static int getPanelY() {
      // Centred in the area above the bottom bar, but kept at least 2 px from the top when the
      // panel is too tall.
      int y = (Game.screenHeight - GameScreen.defaultHeight - getPanelHeight()) / 2;
      if (y < 2) {
         y = 2;
      }

      return y;
   }

   private static int getCellX(int row) {
      // Row 0 spans the full inner width; other rows take their column from (row-1) % cols.
      return row == 0 ? getPanelX() + 6 : getPanelX() + 6 + (row - 1) % getColumnCount() * (getCellWidth() + Math.max(4, getGap()));
   }

   private static int getCellWidthAt(int row) {
      return row == 0 ? getPanelWidth() - 12 : getCellWidth();
   }

   private static int getCellY(int row) {
      // Lines above the scroll offset get negative positions; isRowVisible keeps them from being
      // drawn.
      return getPanelY() + getHeaderHeight() + (getRowIndex(row) - scrollOffset) * (getRowHeight() + getGap());
   }

   private static boolean isRowVisible(int row) {
      int index = getRowIndex(row) - scrollOffset;
      return index >= 0 && index < getVisibleRows();
   }

   private static void ensureRowVisible(int row) {
      // Scrolls by the smallest amount that brings the row's line into view, either making it the
      // top line or making it the bottom line.
      int target = getRowIndex(row);
      if (target < scrollOffset) {
         scrollOffset = target;
      }

      if (target >= scrollOffset + getVisibleRows()) {
         scrollOffset = target - getVisibleRows() + 1;
      }

   }

   private static boolean inRect(int px, int py, int x, int y, int w, int h) {
      // Half-open bounds: a point on the right or bottom edge is outside.
      return px >= x && px < x + w && py >= y && py < y + h;
   }

   static void paint(Graphics g) {
      Game.resetGraphics(g);
      // The large layout draws everything itself, touch regions included; the rest of this method
      // is the compact grid.
      if (isLargeLayout()) {
         paintLargeLayout(g);
      } else {
         int x = getPanelX();
         int y = getPanelY();
         int width = getPanelWidth();
         int height = getPanelHeight();
         UiDrawing.drawAltPanel(g, x, y, width, height);
         UiDrawing.drawTitleBar(g, x + 4, y + 4, width - 8, 17, "Tự động đánh");
         // Close button in the top-right corner, a cross drawn as two pairs of diagonal lines one
         // pixel apart.
         int bx = x + width - 20;
         UiDrawing.fillRoundRect(g, bx, y + 6, 13, 13, 6, 2503228);
         UiDrawing.fillRoundRect(g, bx + 1, y + 7, 11, 11, 5, 16777215);
         g.setColor(15216939);
         g.drawLine(bx + 4, y + 10, bx + 8, y + 14);
         g.drawLine(bx + 8, y + 10, bx + 4, y + 14);
         g.drawLine(bx + 5, y + 10, bx + 9, y + 14);
         g.drawLine(bx + 9, y + 10, bx + 5, y + 14);
         String line1;
         if (!AutoBattle.hasStatus) {
            // Before any status has arrived, "loading" is shown for five seconds after the last
            // request, and after that a message that the server lacks support.
            line1 = System.currentTimeMillis() - AutoBattle.lastSentTime > 5000L ? "Máy chủ chưa hỗ trợ Tự động đánh" : "Đang tải...";
         } else if ((AutoBattle.options & 1) == 0) {
            line1 = "Máy chủ đang tạm khoá";
         } else {
            line1 = new StringBuffer().append("Hôm nay còn ").append(AutoBattle.formatTime(AutoBattle.remainingSeconds())).append(" / ").append(AutoBattle.formatTime(AutoBattle.maxTime)).toString();
         }

         String line2 = AutoBattle.running ? new StringBuffer().append("Đang chạy: ").append(AutoBattle.statusLabel).toString() : AutoBattle.statusMessage;
         if (line2 == null || line2.length() == 0) {
            line2 = "Chỉ khi online - EXP theo năng lượng";
         }

         int titleY = y + 24;
         Fonts.light.drawString(g, UiDrawing.truncateText(Fonts.light, line1, width - 12), x + width / 2, titleY, 2);
         Fonts.small.drawString(g, UiDrawing.truncateText(Fonts.small, line2, width - 12), x + width / 2, titleY + getLabelHeight(), 2);
         int h = getRowHeight();

         for(int row = 0; row < 11; ++row) {
            if (isRowVisible(row)) {
               int state = getRowStatus(row);
               int cx = getCellX(row);
               int cy = getCellY(row);
               int cw = getCellWidthAt(row);
               // The highlight is a larger rounded rectangle drawn first so the cell covers its
               // centre and leaves a border.
               if (row == cursor && (keyHeld || !Game.touchEnabled)) {
                  UiDrawing.fillRoundRect(g, cx - 2, cy - 2, cw + 4, h + 4, h / 2 + 2, 16762916);
               }

               int edgeColor = state == 1 ? 4098608 : (state == 0 ? 14212840 : (state == -2 ? 15216939 : 2078120));
               int fillColor = state == 1 ? 7915600 : (state == 0 ? 16777215 : (state == -2 ? 16738893 : 3132862));
               if (row == 0 && state == 1) {
                  edgeColor = 4098608;
                  fillColor = 7915600;
               }

               UiDrawing.fillRoundRect(g, cx, cy, cw, h, h / 2, 2503228);
               UiDrawing.fillGradientRoundRect(g, cx + 1, cy + 1, cw - 2, h - 2, h / 2 - 1, fillColor, edgeColor);
               Fonts font = state == 0 ? Fonts.small : Fonts.light;
               int iconGap = 0;
               if (row >= 1 && row < 5 && AutoBattle.slotOrder[row - 1] >= 0 && getCharData() != null && TextBackend.instance != null) {
                  int itemSize = h - 4;
                  ColorUtil.drawSkillIcon(g, cx + h / 2 - 2, cy + 2, itemSize, itemSize, getCharData().classId, AutoBattle.slotOrder[row - 1], false);
                  iconGap = itemSize + 2;
               }

               // The label is truncated to fit the width left after the icon and is centred in
               // that width.
               font.drawString(g, UiDrawing.truncateText(font, getRowLabel(row), cw - 10 - iconGap), cx + iconGap + (cw - iconGap) / 2, cy + (h - font.getHeight()) / 2 + 1, 2);
            }
         }

         // Arrows are drawn only in the directions where more lines exist; handlePointer tests for
         // taps near the same spots.
         if (scrollOffset > 0 || scrollOffset + getVisibleRows() < getMaxRows()) {
            g.setColor(2503228);
            int sx = x + width - 10;
            if (scrollOffset > 0) {
               g.fillTriangle(sx, y + getHeaderHeight() - 6, sx - 4, y + getHeaderHeight() - 1, sx + 4, y + getHeaderHeight() - 1);
            }

            if (scrollOffset + getVisibleRows() < getMaxRows()) {
               g.fillTriangle(sx, y + height - 1, sx - 4, y + height - 6, sx + 4, y + height - 6);
            }
         }

         Game.resetGraphics(g);
         // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT.
         g.drawImage(Assets.softKeyBar, 0, Game.screenHeight + 3, 36);
         // The select soft-key label is shown only when keys are in use, since touch users tap the
         // cells directly.
         if (keyHeld || !Game.touchEnabled) {
            Fonts.light.drawString(g, "Chọn", 5, Game.screenHeight - GameScreen.defaultHeight, 0);
         }

         Fonts.light.drawString(g, "Đóng", Game.screenWidth - 5, Game.screenHeight - GameScreen.defaultHeight, 1);
      }
   }

   static String formatTime(int sec) {
      // Seconds are dropped: 3725 gives hours 1 and minutes 2, shown as "1:02", while 125 gives "2
      // phút".
      int hours = sec / 3600;
      int minutes = sec % 3600 / 60;
      return hours > 0 ? new StringBuffer().append(hours).append(':').append(minutes < 10 ? "0" : "").append(minutes).toString() : new StringBuffer().append(minutes).append(" phút").toString();
   }

   static String getStatusText() {
      if (AutoBattle.running) {
         return AutoBattle.hasStatus ? new StringBuffer().append("Đang đánh · ").append(formatTime(AutoBattle.remainingSeconds())).toString() : "Đang đánh";
      } else {
         return AutoBattle.pendingStart ? "Đang bật..." : "Chưa bật";
      }
   }

   private static int[] computeLayout() {
      // When getSideOffset is positive, the options column sits beside the info and skill blocks
      // and the content height is the taller of the two; otherwise the column stacks below them.
      int gap = WidgetDraw.gapSize();
      int side = getSideOffset();
      int mainH = getInfoBlockHeight() + gap + getSkillBlockHeight();
      // Six option tiles with gaps only between them, matching the six rows drawn in
      // paintLargeLayout.
      int sideH = 6 * (WidgetDraw.minTileSize() + gap) - gap;
      int contentH = side > 0 ? Math.max(mainH, sideH) : mainH + gap + sideH;
      return WidgetDraw.computePanelBounds(0, WidgetDraw.dialogHeight(false) + contentH + 2);
   }

   private static int getInfoBlockHeight() {
      return 8 + UiHelper.getFontHeight(0) + UiHelper.getFontHeight(3) + 10 + WidgetDraw.widthAtLeast(26) + 8;
   }

   private static int getSlotSize() {
      // The slot size is used as a radius, so each skill circle is at least minTouchSize + 2 px
      // across.
      return Math.max(TouchRegions.minTouchSize / 2 + 1, UiHelper.isLargeScreen() ? 21 : 17);
   }

   private static int getSkillBlockHeight() {
      return UiHelper.getFontHeight(1) + 8 + 2 * getSlotSize() + 6 + UiHelper.getFontHeight(3) + 8;
   }

   private static int getSideOffset() {
      // The side column appears only when the inner width is at least 360 px, and it takes half
      // the width after one gap; 0 means the blocks stack.
      int width = WidgetDraw.panelWidth() - 16;
      return width >= 360 ? (width - WidgetDraw.gapSize()) / 2 : 0;
   }

   private static void paintLargeLayout(Graphics g) {
      int gap = WidgetDraw.gapSize();
      ColorUtil.fillTranslucentRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 1930434600);
      // A full-screen region is added first and the panel region after it, so taps can be told
      // apart by whether they fall outside or on the panel.
      TouchRegions.addRegionTranslated(g, 0, 0, Game.screenWidth, Game.screenHeight, new OuterAreaTap(), "nen-ngoai");
      int[] layout = computeLayout();
      TouchRegions.addRegionTranslated(g, layout[0], layout[1], layout[2], layout[3], new CenterAreaTap(), "nen-tam");
      int[] inner = UiWidgets.layoutDialogAt(g, layout[2], layout[3], "Tự động đánh", (String[])null, 0, (Object[])null, new DialogCallback());
      int x = inner[0];
      int y = inner[1];
      int width = inner[2];
      int side = getSideOffset();
      int mainW = side > 0 ? width - side - gap : width;
      int top = y;
      int infoH = getInfoBlockHeight();
      WidgetDraw.drawPastelLabel(g, x, y, mainW, infoH);
      // 0 means idle, and 1 means running or about to start.
      int state = !AutoBattle.running && !AutoBattle.pendingStart ? 0 : 1;
      int infoFont = 0;
      int statusY = y + 6;
      UiHelper.drawText(g, UiHelper.truncateText(getStatusText(), infoFont, mainW - 20), x + mainW / 2, statusY, infoFont, AutoBattle.running ? 1281154 : 2372159, 2);
      statusY += UiHelper.getFontHeight(infoFont) + 1;
      int statusH = UiHelper.getFontHeight(3) + 6;
      if (!AutoBattle.hasStatus) {
         if (System.currentTimeMillis() - AutoBattle.lastSentTime > 5000L) {
            UiHelper.drawTextCentered(g, UiHelper.truncateText("Máy chủ chưa hỗ trợ Tự động đánh", 3, mainW - 16), x + mainW / 2, statusY, statusH, 3, 6846599, 2);
         } else {
            WidgetDraw.drawLoadingRow(g, x + mainW / 2, statusY, "Đang tải");
         }
      } else {
         String status;
         if ((AutoBattle.options & 1) == 0) {
            status = "Máy chủ đang tạm khoá";
         } else if (AutoBattle.running && AutoBattle.statusLabel != null && AutoBattle.statusLabel.length() > 0) {
            status = AutoBattle.statusLabel;
         } else if (AutoBattle.statusMessage != null && AutoBattle.statusMessage.length() > 0) {
            status = AutoBattle.statusMessage;
         } else {
            status = new StringBuffer().append("Hôm nay còn ").append(formatTime(AutoBattle.remainingSeconds())).append(" / ").append(formatTime(AutoBattle.maxTime)).append(" · chỉ khi online").toString();
         }

         UiHelper.drawTextCentered(g, UiHelper.truncateText(status, 3, mainW - 16), x + mainW / 2, statusY, statusH, 3, 6846599, 2);
      }

      int buttonH = WidgetDraw.widthAtLeast(26);
      int buttonW = Math.min(mainW - 24, UiHelper.isLargeScreen() ? 240 : 200);
      // Callback ids follow the row numbering of activateRow: 0 is start/stop, 1-4 are the slots,
      // and 7, 8 and 10 are options.
      WidgetDraw.drawLabeledItem(g, x + (mainW - buttonW) / 2, y + infoH - buttonH - 8, buttonW, buttonH, state != 0 ? "Dừng" : "Bắt đầu", state != 0 ? 5 : 1, createCallback(0), "td-bat");
      y += infoH + gap;
      int skillH = getSkillBlockHeight();
      WidgetDraw.drawPastelLabel(g, x, y, mainW, skillH);
      UiHelper.drawText(g, "Thứ tự chiêu", x + 10, y + 4, 1, 2372159, 0);
      int slotSize = getSlotSize();
      int slotW = (mainW - 20) / 4;
      int slotCy = y + 8 + UiHelper.getFontHeight(1) + slotSize;
      PlayerState info = getCharData();

      for(int slot = 0; slot < 4; ++slot) {
         int scx = x + 10 + slotW * slot + slotW / 2;
         byte order = AutoBattle.slotOrder[slot];
         boolean hovered = WidgetDraw.isPointerInRound(g, scx, slotCy, slotSize);
         // A hovered slot shrinks by 1/25, so a radius of 21 becomes 20, which gives press
         // feedback.
         int r = hovered ? slotSize * 24 / 25 : slotSize;
         if (order >= 0 && info != null) {
            int fill = ColorUtil.typeColor(FallbackLookup.getSkillType(info.classId, order));
            UiDrawing.fillRoundRect(g, scx - r - 2, slotCy - r - 1, 2 * r + 4, 2 * r + 4, r + 2, 659244);
            UiDrawing.fillRoundRect(g, scx - r - 2, slotCy - r - 2, 2 * r + 4, 2 * r + 4, r + 2, 16777215);
            int index = LevelIndexTable.flatIndex(info.classId, order);
            // When the flat index is invalid or the special draw fails, a type-coloured circle
            // with the class skill icon is drawn instead.
            if (index < 0 || TextBackend.instance == null || !TextBackend.instance.tryDrawSpecial(g, index, true, scx - r, slotCy - r, 2 * r, false)) {
               UiDrawing.fillRoundRect(g, scx - r, slotCy - r, 2 * r, 2 * r, r, fill);
               ColorUtil.drawSkillIcon(g, scx - r * 7 / 10, slotCy - r * 7 / 10, r * 7 / 5, r * 7 / 5, info.classId, order, false);
            }
         } else {
            // Empty slots show a ring with a plus sign, drawn as two 1 px bars when the backend
            // cannot draw the cross.
            WidgetDraw.drawRingButton(g, scx, slotCy, r, hovered);
            TextBackend tb = TextBackend.instance;
            if (tb == null || !tb.tryDrawCross(g, scx, slotCy, r / 3, 6846599, 2)) {
               g.setColor(6846599);
               g.fillRect(scx - r / 3, slotCy, 2 * (r / 3), 1);
               g.fillRect(scx, slotCy - r / 3, 1, 2 * (r / 3));
            }
         }

         int bubble = UiHelper.isLargeScreen() ? 7 : 6;
         // Numbered badge at the circle's upper right, placed at 0.7 of the radius on each axis.
         UiDrawing.fillRoundRect(g, scx + r * 7 / 10 - bubble, slotCy - r * 7 / 10 - bubble, 2 * bubble, 2 * bubble, bubble, 16777215);
         UiDrawing.fillRoundRect(g, scx + r * 7 / 10 - bubble + 1, slotCy - r * 7 / 10 - bubble + 1, 2 * bubble - 2, 2 * bubble - 2, bubble - 1, 2078120);
         UiHelper.drawTextCentered(g, String.valueOf(slot + 1), scx + r * 7 / 10, slotCy - r * 7 / 10 - bubble, 2 * bubble, 5, 16777215, 2);
         UiHelper.drawText(g, UiHelper.truncateText(getSkillName(order), 3, slotW - 4), scx, slotCy + slotSize + 4, 3, order >= 0 ? 2372159 : 6846599, 2);
         // The touch area covers the slot's column less half a gap on each side, from the circle's
         // top down through the name text.
         TouchRegions.addRegionTranslated(g, scx - slotW / 2 + gap / 2, slotCy - slotSize, slotW - gap, slotSize * 2 + 4 + UiHelper.getFontHeight(3), createCallback(1 + slot), new StringBuffer().append("td-chieu-").append(slot).toString());
      }

      // Beside the main column when there is a side width, otherwise below the skill block at full
      // width.
      int rightX = side > 0 ? x + mainW + gap : x;
      int rightW = side > 0 ? side : width;
      y = side > 0 ? top : y + skillH + gap;
      int rowH = WidgetDraw.minTileSize();
      boolean healServer = AutoBattle.hasHealFlag();
      drawPotionRow(g, rightX, y, rightW, rowH, "Thuốc HP", 0, healServer);
      y += rowH + gap;
      drawPotionRow(g, rightX, y, rightW, rowH, "Thuốc PP", 1, healServer);
      y += rowH + gap;
      drawPotionRow(g, rightX, y, rightW, rowH, "Vùng đánh", 2, true);
      y += rowH + gap;
      UiWidgets.drawToggleButton(g, rightX, y, rightW, rowH, 0, false, (Action)null, (String)null);
      WidgetDraw.drawRowItem(g, rightX, y, rightW, rowH, "Về hồi phục khi hết thuốc", (String)null, AutoBattle.healEnabled, false, createCallback(8), "td-hoi");
      y += rowH + gap;
      UiWidgets.drawToggleButton(g, rightX, y, rightW, rowH, 0, false, (Action)null, (String)null);
      WidgetDraw.drawRowItem(g, rightX, y, rightW, rowH, "Tự hồi sinh", !AutoBattle.autoRevive ? null : (AutoBattle.pickupEnabled ? "Dùng cả vật phẩm lượng" : "Thuốc hồi sinh thường"), AutoBattle.autoRevive, false, createCallback(10), "td-hoi-sinh");
      y += rowH + gap;
      // Only the pickup row passes a callback to its toggle button; the other rows get their
      // action from drawRowItem or the slider.
      UiWidgets.drawToggleButton(g, rightX, y, rightW, rowH, 0, false, createCallback(7), "td-nhat");
      UiHelper.drawTextCentered(g, "Nhặt đồ", rightX + 8, y, rowH, 1, 2372159, 0);
      String catchLabel = AutoBattle.pickupModeLabels[AutoBattle.catchLevel];
      int catchW = UiHelper.measureText(catchLabel, 1) + 18;
      int catchH = Math.min(rowH - 8, WidgetDraw.widthAtLeast(18));
      int catchX = rightX + rightW - 8 - catchW;
      // The pill widens with the mode label and changes colour when pickup is on.
      UiDrawing.fillRoundRect(g, catchX, y + (rowH - catchH) / 2, catchW, catchH, catchH / 2, AutoBattle.catchLevel > 0 ? 14874355 : 15660022);
      UiHelper.drawTextCentered(g, catchLabel, catchX + catchW / 2, y + (rowH - catchH) / 2, catchH, 1, AutoBattle.catchLevel > 0 ? 1281154 : 6846599, 2);
   }

   private static int getCurrentLevelIndex() {
      // Returns 1 plus the last index i (from 1) whose range option fits within the tile cap, and
      // at least 1. drawPotionRow uses it minus 1 as the slider maximum. With options 3, 5, 8 and
      // a cap of 6, the result is 2, so the slider runs 0-1.
      int cap = AutoBattle.maxRange > 0 ? AutoBattle.maxRange / 16 : 99;
      int index = 1;

      for(int i = 1; i < AutoBattle.rangeOptions.length; ++i) {
         if (AutoBattle.rangeOptions[i] <= cap) {
            index = i + 1;
         }
      }

      return index;
   }

   private static int getMaxLevelIndex() {
      // Slider position for the current range: its index in rangeOptions, limited to the slider
      // maximum, or 0 when rangeTiles is not in the list.
      for(int i = 0; i < AutoBattle.rangeOptions.length; ++i) {
         if (AutoBattle.rangeOptions[i] == AutoBattle.rangeTiles) {
            return Math.min(i, getCurrentLevelIndex() - 1);
         }
      }

      return 0;
   }

   private static void drawPotionRow(Graphics g, int x, int y, int width, int height, String label, int idx, boolean enabled) {
      UiWidgets.drawToggleButton(g, x, y, width, height, 0, false, (Action)null, (String)null);
      // The label column is sized by the wider of the range label and this row's label, so all
      // three sliders start at the same x.
      int labelW = Math.max(UiHelper.measureText("Vùng đánh", 1), UiHelper.measureText(label, 1)) + 14;
      int boardW = UiHelper.measureText("Máy chủ tắt", 4) + 12;
      UiHelper.drawTextCentered(g, label, x + 8, y, height, 1, enabled ? 2372159 : 10727096, 0);
      int[] rect = idx == 0 ? hpBounds : (idx == 1 ? ppBounds : areaBounds);
      rect[0] = x + labelW;
      rect[1] = y + 2;
      rect[2] = width - labelW - boardW;
      rect[3] = height - 4;
      // Thresholds run from 0 to 90 % in steps of 10; the range slider moves over option indexes
      // one at a time.
      int max = idx == 2 ? getCurrentLevelIndex() - 1 : 90;
      int step = idx == 2 ? 1 : 10;
      int current = idx == 0 ? AutoBattle.hpThreshold : (idx == 1 ? AutoBattle.ppThreshold : getMaxLevelIndex());
      int value = WidgetDraw.drawSlider(g, rect[0], rect[1], rect[2], rect[3], current, 0, max, step, !enabled, new SliderCallback(idx), idx == 0 ? "td-thuoc-hp" : (idx == 1 ? "td-thuoc-pp" : "td-vung"));
      // The range index is clamped to the array bounds before the lookup; a threshold of 0 shows
      // as off.
      String text = !enabled ? "Máy chủ tắt" : (idx == 2 ? new StringBuffer().append(AutoBattle.rangeOptions[Math.max(0, Math.min(AutoBattle.rangeOptions.length - 1, value))]).append(" ô").toString() : (value <= 0 ? "Tắt" : new StringBuffer().append("< ").append(value).append("%").toString()));
      UiHelper.drawTextCentered(g, text, x + width - 8, y, height, 4, enabled && (idx == 2 || value > 0) ? 1281154 : 6846599, 1);
   }

   private static Action createCallback(int opId) {
      return new RowCallback(opId);
   }

   static void handlePointer() {
      // The release flag is read before both flags are cleared, so each tap is handled once per
      // frame.
      boolean pressed = Game.pointerReleased;
      if (pressed || Game.pointerPressed) {
         keyHeld = false;
      }

      // In the large layout, taps are handled through the registered touch regions, so only the
      // flags are cleared here.
      if (isLargeLayout()) {
         Game.pointerPressed = false;
         Game.pointerReleased = false;
      } else {
         Game.pointerPressed = false;
         Game.pointerReleased = false;
         if (pressed) {
            int x = getPanelX();
            int y = getPanelY();
            int width = getPanelWidth();
            int height = getPanelHeight();
            int buttonSize = isLargeLayout() ? UiHelper.getLineHeight() + 2 : 24;
            // A tap outside the panel, or inside the top-right square that holds the close cross,
            // closes the panel.
            if (!inRect(Game.pointerX, Game.pointerY, x, y, width, height) || inRect(Game.pointerX, Game.pointerY, x + width - buttonSize, y, buttonSize, buttonSize)) {
               autoFighting = false;
            } else if (scrollOffset > 0 && inRect(Game.pointerX, Game.pointerY, x + width - 18, y + getHeaderHeight() - 10, 18, 12)) {
               --scrollOffset;
            } else if (scrollOffset + getVisibleRows() < getMaxRows() && inRect(Game.pointerX, Game.pointerY, x + width - 18, y + height - 10, 18, 10)) {
               ++scrollOffset;
            } else {
               for(int row = 0; row < 11; ++row) {
                  if (isRowVisible(row)) {
                     int cx = getCellX(row);
                     int cy = getCellY(row);
                     // Both the release point and the press point, with 4 px of slack, must lie on
                     // the same cell, so a drag that starts elsewhere does not activate it.
                     if (inRect(Game.pointerX, Game.pointerY, cx, cy, getCellWidthAt(row), getRowHeight()) && inRect(Game.pressX, Game.pressY, cx - 4, cy - 4, getCellWidthAt(row) + 8, getRowHeight() + 8)) {
                        cursor = row;
                        activateRow(row);
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   static boolean handleKey(int keyCode) {
      keyHeld = true;
      // These codes close the panel and the next group activates the cursor row; every other key
      // goes to navigation.
      if (keyCode != -7 && keyCode != -22 && keyCode != '#' && keyCode != '*') {
         if (keyCode != -5 && keyCode != '5' && keyCode != 10 && keyCode != -6 && keyCode != -21) {
            int act = 0;

            try {
               // getGameAction throws for codes that have no mapping, and act then stays 0 so only
               // digit keys navigate.
               act = Game.canvas.getGameAction(keyCode);
            } catch (Throwable ignored) {
            }

            int cols = getColumnCount();
            if (keyCode != '2' && act != 1) {
               if (keyCode != '8' && act != 6) {
                  if (keyCode != '4' && act != 2) {
                     if (keyCode != '6' && act != 5) {
                        if (act == 8) {
                           activateRow(cursor);
                        }
                     } else {
                        // Left and right (Canvas LEFT 2, RIGHT 5) step through all eleven rows and
                        // wrap in both directions.
                        cursor = (cursor + 1) % 11;
                     }
                  } else {
                     cursor = (cursor - 1 + 11) % 11;
                  }
               } else {
                  // Down (Canvas DOWN 6) moves one grid line, and from row 0 goes to row 1;
                  // stepping past row 10 wraps to 0. With 2 columns, row 9 + 2 = 11, so the cursor
                  // goes to 0.
                  cursor = cursor == 0 ? 1 : (cursor + cols >= 11 ? 0 : cursor + cols);
               }
            } else {
               // Up (Canvas UP 1) from row 0 wraps to row 10, and a step that lands above row 1
               // goes to 0. With 2 columns, row 2 goes to row 0.
               cursor = cursor == 0 ? 10 : (cursor - cols < 1 ? 0 : cursor - cols);
            }

            // Scrolls to keep the cursor on screen after every navigation key; the key is always
            // reported as handled.
            ensureRowVisible(cursor);
            return true;
         } else {
            activateRow(cursor);
            return true;
         }
      } else {
         autoFighting = false;
         return true;
      }
   }

   /**
    * Returns the row so callers can use the assignment inline; the value is not range-checked.
    */
   static int setCursor(int row) {
      cursor = row;
      return row;
   }

   static void performAction(int id) {
      activateRow(id);
   }
}
