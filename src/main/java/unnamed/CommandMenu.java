/*
 * Builds and draws a shared pop-up list of MenuItem commands over the game screen. The show,
 * showItems and showWithText entry points pass items to setItems. setItems drops repeated actions
 * and resets paging, and for a selected non-monster target in the world it takes the target's
 * name, icon and screen position; then it calls open(). paint tries page sizes from 6 down to 2,
 * in one or two columns, and uses findBestPlace to choose a vertical spot that overlaps the touch
 * HUD least. It records the panel in bounds and draws the header, the rows and an arrow toward the
 * target. Taps (MenuSelectAction) and keys (handleKey) both end in select, which releases focus,
 * carries an explicit header forward for 6 seconds and runs the item's action.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CommandMenu extends BaseScreen2 {
   /**
    * Created lazily by getInstance; every static entry point configures this one shared object
    * rather than a new menu.
    */
   static CommandMenu instance;
   /**
    * Deduplicated list from filterDuplicates; paint treats null as closed and releases focus,
    * while itemLabel and select cast elements to MenuItem.
    */
   java.util.Vector items;
   /**
    * Zero-based page, used only when the items exceed the page limit; choosing the "Thêm" entry
    * advances it modulo pageCount, so the last page wraps to 0.
    */
   int pageIndex;
   /**
    * Position in display order (an index into visibleIndices), not into items; handleKey and paint
    * map it through the visible array.
    */
   int selectedIndex;
   String text;
   // Toạ độ màn hình của mục tiêu đang chọn (-1 = không có), dùng để vẽ mũi tên chỉ.
   int pointerX = -1; int pointerY = -1;
   // Id ảnh vẽ ở đầu khung; -1 = không có.
   int iconId = -1;
   // Dấu đánh theo chỉ số item (cùng chỉ số với `items`); null = không có dấu.
   public boolean[] marked;
   // Chữ chờ cho lần mở menu kế tiếp, hết hạn sau 6 giây.
   static String pendingText;
   /**
    * Absolute System.currentTimeMillis deadline; takePendingText returns the text only while the
    * current time is not past it.
    */
   static long pendingExpiry;
   /**
    * True only when the header came from a caller (showWithText or a pending text), not from the
    * target; select forwards the header to the next menu only in that case.
    */
   boolean hasText;
   /**
    * Page-size limit read by pageCount and visibleIndices, which clamp it to 2..6; paint
    * overwrites it with the size of the layout it picks.
    */
   int maxVisible = 6;
   // Khung menu vẽ ở lần gần nhất (x, y, w, h).
   public static final int[] bounds = new int[4];

   public static CommandMenu getInstance() {
      if(instance == null) {
         instance = new CommandMenu();
      }

      return instance;
   }

   public static boolean isPointerSupported() {
      // Without a canvas this is false, and showPending then does nothing.
      return Game.canvas != null && Game.canvas.hasPointerEvents();
   }

   // Mở menu đang chờ nếu có, chỉ khi đang ở màn trận và không có menu khác mở.
   public static void showPending() {
      if(!isPointerSupported()) {
         return;
      } else if(Game.menu == null || !Game.menu.pending) {
         return;
      } else if(Game.currentScreen != Game.world) {
         return;
      } else if(Game.dialog != null && Game.dialog != instance) {
         return;
      } else {
         java.util.Vector items = Game.menu.items;
         if(items == null || items.size() == 0) {
            return;
         }
         // The flag is cleared before showing, so the same pending menu is not reopened on the
         // next call.
         Game.menu.pending = false;
         CommandMenu.show(items);
      }
   }

   public static void show(java.util.Vector items) {
      // Passes true, so the target's name, icon and position are used unless a pending text
      // overrides them.
      CommandMenu.showItems(items, true);
   }

   // Giữ MenuItem đầu tiên theo `action`, bỏ các item trùng sau và giữ thứ tự;
   // phần tử không phải MenuItem được giữ nguyên.
   public static java.util.Vector filterDuplicates(java.util.Vector items) {
      if(items == null) {
         return null;
      }
      java.util.Vector filtered = new java.util.Vector();
      for(int i = 0; i < items.size(); ++i) {
         Object element = items.elementAt(i);
         boolean duplicate = false;
         if(element instanceof MenuItem) {
            MenuItem current = (MenuItem)element;
            for(int j = 0; j < filtered.size() && !duplicate; ++j) {
               Object kept = filtered.elementAt(j);
               if(kept instanceof MenuItem) {
                  MenuItem keptItem = (MenuItem)kept;
                  // Items are compared by Action reference identity; items with a null action are
                  // never treated as duplicates. Example: A(x), B(y), C(x) gives A, B.
                  duplicate = current.action != null && current.action == keptItem.action;
               }
            }
         }
         if(!duplicate) {
            filtered.addElement(element);
         }
      }
      return filtered;
   }

   // Đặt chữ chờ cho lần mở menu kế tiếp (hạn 6 giây).
   public static void setPendingText(String text) {
      pendingText = text;
      // Example: a call at time T makes the text usable until T + 6000 ms.
      pendingExpiry = System.currentTimeMillis() + 6000L;
   }

   public static void clearPendingText() {
      pendingText = null;
   }

   static String takePendingText() {
      String text = pendingText;
      // The field is cleared before the expiry check, so an expired text is discarded instead of
      // kept for later.
      pendingText = null;
      return text != null && System.currentTimeMillis() <= pendingExpiry ? text : null;
   }

   public static void showItems(java.util.Vector items, boolean runTalkEvent) {
      String pending = CommandMenu.takePendingText();
      // A pending text disables the target lookup, and it is applied after setItems because
      // setItems clears text and hasText.
      CommandMenu.setItems(items, pending == null && runTalkEvent);
      if(pending != null) {
         CommandMenu.getInstance().text = pending;
         CommandMenu.getInstance().hasText = true;
      }
   }

   // Nạp item và, khi được phép, lấy chữ, ảnh và vị trí từ mục tiêu đang chọn trong trận.
   static void setItems(java.util.Vector items, boolean runTalkEvent) {
      CommandMenu menu = CommandMenu.getInstance();
      menu.items = CommandMenu.filterDuplicates(items);
      // Each new item list starts on the first page with the first entry selected and the default
      // limit of 6.
      menu.pageIndex = 0;
      menu.selectedIndex = 0;
      menu.maxVisible = 6;
      GameWorld bs = Game.world;
      // Only when the world is the current screen and the caller allows it; a Monster target is
      // then dropped, so monsters give no name, icon or arrow.
      Sprite3 focus = bs != null && runTalkEvent && Game.currentScreen == bs ? bs.selected : null;
      if(focus instanceof Monster) {
         focus = null;
      }
      menu.text = null;
      menu.hasText = false;
      // marked is reset on every load, so callers must set it after showing.
      menu.marked = null;
      // pointerX = -1 alone marks "no target"; paint and findBestPlace both test pointerX >= 0
      // first, so a stale pointerY is ignored.
      menu.pointerX = -1;
      menu.iconId = -1;
      if(focus instanceof IconProvider) {
         // If getIconId or getName throws, the menu falls back to no icon or no text instead of
         // failing to open.
         try {
            menu.iconId = ((IconProvider)focus).getIconId();
         } catch(Throwable ex) {
            menu.iconId = -1;
         }
      }
      if(focus != null) {
         try {
            menu.text = focus.getName();
         } catch(Throwable ex) {
            menu.text = null;
         }
         // Maps world coordinates to screen pixels. Example: logicalWidth 240 and Game.screenWidth 480
         // give scale 2; focus.x 130 with cameraX 100 gives pointerX 60. A non-positive
         // logicalWidth uses scale 1.
         float cameraScale = GameWorld.logicalWidth > 0 ? (float)Game.screenWidth / (float)GameWorld.logicalWidth : 1.0F;
         menu.pointerX = (int)((float)(focus.x - GameWorld.cameraX) * cameraScale);
         menu.pointerY = (int)((float)(focus.y - GameWorld.cameraY) * cameraScale);
      }
      // open() runs only after items, header and pointer are all set.
      menu.open();
      EnvironmentController.fireFx(3);
   }

   // Như show(items) nhưng hiện chữ kèm, không lấy chữ từ mục tiêu.
   public static void showWithText(java.util.Vector items, String text) {
      // Drops any text carried over from a previous select, so it cannot override the header given
      // here.
      CommandMenu.clearPendingText();
      CommandMenu.setItems(items, false);
      CommandMenu.getInstance().text = text;
      // An empty string counts as no header, so select will not carry it forward.
      CommandMenu.getInstance().hasText = text != null && text.length() > 0;
   }

   void releaseFocus() {
      if(Game.dialog == this) {
         Game.dialog = null;
      }
   }

   /**
    * The argument is an index into items; out-of-range values or null items do nothing.
    */
   void select(int menu) {
      if(this.items != null && menu >= 0 && menu < this.items.size()) {
         MenuItem item = (MenuItem)this.items.elementAt(menu);
         // Header state is read before releaseFocus and before the action runs, because the action
         // may open another menu that resets it.
         boolean keepText = this.hasText;
         String savedText = this.text;

         this.releaseFocus();
         if(keepText) {
            // Re-queues the header so a menu opened within 6 seconds, for example by the action
            // itself, shows the same text.
            CommandMenu.setPendingText(savedText);
         }
         Game.resetInput();
         EnvironmentController.fireFx(1);
         if(item.action != null) {
            item.action.run();
         }

      }
   }

   /**
    * Example: with 8 items and a limit of 6, each page holds 5 items plus the "Thêm" slot, so (8 +
    * 4) / 5 = 2 pages. A count at or below the limit, including 0, gives 1 page.
    */
   int pageCount() {
      int itemCount = this.items == null ? 0 : this.items.size();
      int limit = this.maxVisible < 2 ? 2 : this.maxVisible;
      if(limit > 6) {
         limit = 6;
      }
      if(itemCount <= limit) {
         return 1;
      } else {
         int itemsPerPage = limit - 1;
         return (itemCount + itemsPerPage - 1) / itemsPerPage;
      }
   }

   /**
    * Requires items to be non-null. Example: with 8 items, a limit of 6 and page 1, start is 5 and
    * end is min(5, 3) = 3, giving {5, 6, 7, -1}. Every paged view ends with -1, including the last
    * page.
    */
   int[] visibleIndices() {
      int itemCount = this.items.size();
      int limit = this.maxVisible < 2 ? 2 : this.maxVisible;
      if(limit > 6) {
         limit = 6;
      }
      if(itemCount <= limit) {
         int[] indices = new int[itemCount];

         for(int i = 0; i < itemCount; ++i) {
            indices[i] = i;
         }

         return indices;
      } else {
         // Mỗi trang chứa limit - 1 item, ô cuối (-1) là nút "Thêm" sang trang.
         int itemsPerPage = limit - 1;
         int start = this.pageIndex * itemsPerPage;
         int end = Math.min(itemsPerPage, itemCount - start);
         int[] indices = new int[end + 1];

         int i = 0;
         while(i < end) {
            indices[i] = start + i++;
         }

         indices[end] = -1;
         return indices;
      }
   }

   public void paint(Graphics g) {
      if(this.items == null) {
         // With no items nothing is drawn, and the menu drops its dialog focus.
         this.releaseFocus();
      } else {
         Game.resetGraphics(g);
         ColorUtil.fillTranslucentRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 1074923524);
         // The full-screen backdrop region is registered before the buttons, so a tap outside the
         // buttons runs MenuCloseAction.
         HitRegions.addRegionTranslated(g, 0, 0, Game.screenWidth, Game.screenHeight, new MenuCloseAction(this), "nen-ngoai");
         int gap = UiWidgets.spacing();
         int rowHeight = UiWidgets.smallButtonSize();
         int bong = rowHeight - 10;
         int left = UiWidgets.getContentLeft();
         int top = UiWidgets.getContentTop();
         int right = UiWidgets.getContentRight();
         int bottom = UiWidgets.getContentBottom();
         String headerText = this.text != null && this.text.length() > 0 ? this.text : null;
         boolean showIcon = this.iconId > 0 && headerText != null;
         int iconSize = GraphicsText.isLargeScreen() ? 44 : 38;
         int headerHeight = GraphicsText.getLineHeight(0) + 6;
         // Rows start below the icon (iconSize + 10), below a text-only header (line height + 16),
         // or 6 px from the panel top when there is no header.
         int headerTop = showIcon ? iconSize + 10 : headerText != null ? headerHeight + 10 : 6;
         int[] bestIndices = null;
         int columnWidth = 0;
         int columns = 1;
         int rowsPerColumn = 0;
         int panelW = 0;
         int panelH = 0;
         int panelX = 0;
         int panelY = 0;
         int maxVisible = 6;
         int bestHidden = Integer.MAX_VALUE;
         // The page and selection are saved because the trial loop below changes maxVisible and
         // pageIndex for each candidate size.
         int savedPage = this.pageIndex;
         int savedSelection = this.selectedIndex;
         // Thử số dòng mỗi trang từ lớn đến nhỏ, giữ cách xếp ít đè lên HUD nhất.
         for(int itemCount = this.items.size(), pageLimit = Math.min(6, Math.max(2, itemCount)); pageLimit >= 2; --pageLimit) {
            this.maxVisible = pageLimit;
            // A smaller page limit can raise the page count, so the saved page is clamped to the
            // last valid page for each trial.
            this.pageIndex = Math.min(savedPage, this.pageCount() - 1);
            int[] candidate = this.visibleIndices();
            int labelWidth = 0;

            for(int candidateI = 0; candidateI < candidate.length; ++candidateI) {
               int candidateWidth = GraphicsText.getTextWidth(candidate[candidateI] < 0 ? "Thêm" : this.itemLabel(candidate[candidateI]), 1);
               if(candidateWidth > labelWidth) {
                  labelWidth = candidateWidth;
               }
            }

            // Column width is the label width plus the icon area plus 30, clamped. Example: on a
            // small screen, a label of 100 px and a row height of 40 give 100 + 30 + 30 = 160,
            // which lies within 140..220.
            int candidateColumnWidth = Math.max(GraphicsText.isLargeScreen() ? 170 : 140, Math.min(GraphicsText.isLargeScreen() ? 260 : 220, labelWidth + bong + 30));
            if(headerText != null) {
               candidateColumnWidth = Math.max(candidateColumnWidth, Math.min(GraphicsText.isLargeScreen() ? 300 : 260, GraphicsText.getTextWidth(headerText, 0) + (showIcon ? iconSize + 30 : 36)));
            }
            int candidateColumns = 1;
            int candidateRows = candidate.length;
            // Switches to two columns when one column would not fit the content height, splitting
            // the rows as (n + 1) / 2.
            if(headerTop + candidateRows * (rowHeight + gap) + 6 > bottom - top - 4 && candidate.length > 1) {
               candidateColumns = 2;
               candidateRows = (candidate.length + 1) / 2;
            }
            int candidateW = candidateColumns * candidateColumnWidth + (candidateColumns - 1) * gap + 12;
            int candidateH = headerTop + candidateRows * (rowHeight + gap) - gap + 8;
            int[] place = this.findBestPlace(candidateW, candidateH, left, top, right, bottom);
            // Even when one column fits, a panel that overlaps the HUD also tries two columns and
            // keeps them only when the overlap is strictly smaller.
            if(place[3] > 0 && candidateColumns == 1 && candidate.length > 1) {
               int splitRows = (candidate.length + 1) / 2;
               int splitW = 2 * candidateColumnWidth + gap + 12;
               int splitH = headerTop + splitRows * (rowHeight + gap) - gap + 8;
               int[] splitPlace = this.findBestPlace(splitW, splitH, left, top, right, bottom);
               if(splitPlace[3] < place[3]) {
                  candidateColumns = 2;
                  candidateRows = splitRows;
                  candidateW = splitW;
                  candidateH = splitH;
                  place = splitPlace;
               }
            }
            // Strict less-than keeps the earliest, largest page size when overlaps tie.
            if(place[3] < bestHidden) {
               bestHidden = place[3];
               maxVisible = pageLimit;
               bestIndices = candidate;
               columnWidth = candidateColumnWidth;
               rowsPerColumn = candidateRows;
               panelW = candidateW;
               panelH = candidateH;
               columns = candidateColumns;
               panelX = place[0];
               panelY = place[1];
            }
            if(place[3] == 0 || itemCount <= 1) {
               break;
            }
         }
         // The winning limit is applied for real, and the page and selection are clamped to its
         // layout.
         this.maxVisible = maxVisible;
         this.pageIndex = Math.min(savedPage, this.pageCount() - 1);
         this.selectedIndex = Math.min(savedSelection, Math.max(0, bestIndices.length - 1));
         int[] visibleIndices = bestIndices;
         CommandMenu.bounds[0] = panelX;
         bounds[1] = panelY;
         bounds[2] = panelW;
         bounds[3] = panelH;
         // The arrow is drawn only when the target lies to the left or right of the panel; its y
         // stays 14 px inside the panel's top and bottom edges.
         if(this.pointerX >= 0 && (this.pointerX < panelX || this.pointerX > panelX + panelW)) {
            int arrowY = Math.max(panelY + 14, Math.min(panelY + panelH - 14, this.pointerY));
            g.setColor(1773062);
            if(this.pointerX < panelX) {
               g.fillTriangle(panelX - 8, arrowY, panelX + 2, arrowY - 8, panelX + 2, arrowY + 8);
               g.setColor(15910222);
               g.fillTriangle(panelX - 5, arrowY, panelX + 2, arrowY - 5, panelX + 2, arrowY + 5);
            } else {
               g.fillTriangle(panelX + panelW + 8, arrowY, panelX + panelW - 2, arrowY - 8, panelX + panelW - 2, arrowY + 8);
               g.setColor(15910222);
               g.fillTriangle(panelX + panelW + 5, arrowY, panelX + panelW - 2, arrowY - 5, panelX + panelW - 2, arrowY + 5);
            }
         }
         UiDraw.drawBorderShadow(g, panelX, panelY, panelW, panelH);
         // Falls back to two rounded rectangles when the panel image cannot be drawn.
         if(!UiDraw.drawPanel(g, 2, panelX, panelY, panelW, panelH)) {
            PanelRenderer.fillRoundRect(g, panelX, panelY, panelW, panelH, 4, 1773062);
            PanelRenderer.fillRoundRect(g, panelX + 2, panelY + 2, panelW - 4, panelH - 4, 3, 15917236);
         }
         Fonts.panelDrawn = true;
         if(showIcon) {
            int iconLeft = panelX + 7;
            int iconTop = panelY + 6;
            if(!UiDraw.drawPanel(g, 27, iconLeft, iconTop, iconSize, iconSize)) {
               PanelRenderer.fillRoundRect(g, iconLeft, iconTop, iconSize, iconSize, 3, 15910222);
            }
            // The clip is saved, narrowed to the icon box inset by 4 px so the icon cannot spill
            // out, then restored.
            int previousClipX = g.getClipX();
            int previousClipY = g.getClipY();
            int previousClipWidth = g.getClipWidth();
            int previousClipHeight = g.getClipHeight();
            g.clipRect(iconLeft + 4, iconTop + 4, iconSize - 8, iconSize - 8);
            SpriteCache.drawIcon(g, this.iconId, false, iconLeft + iconSize / 2, iconTop + iconSize / 2 + 1, iconSize - 8);
            Game.resetGraphics(g);
            g.setClip(previousClipX, previousClipY, previousClipWidth, previousClipHeight);
            int textLeft = iconLeft + iconSize + 6;
            int textWidth = panelX + panelW - 8 - textLeft;
            int boxTop = iconTop + (iconSize - headerHeight) / 2;
            GraphicsText.drawBorderedBox(g, textLeft, boxTop, textWidth, headerHeight);
            // The header is truncated so that 24 px of the box width remain as padding.
            GraphicsText.drawTextVerticallyCentered(g, GraphicsText.truncateText(headerText, 0, textWidth - 24), textLeft + textWidth / 2, boxTop, headerHeight, 0, 16777215, 1773062, 2);
         } else if(headerText != null) {
            int headerWidth = Math.min(panelW - 16, GraphicsText.getTextWidth(headerText, 0) + 40);
            int boxLeft = panelX + (panelW - headerWidth) / 2;
            int boxTop = panelY + 6;
            GraphicsText.drawBorderedBox(g, boxLeft, boxTop, headerWidth, headerHeight);
            GraphicsText.drawTextVerticallyCentered(g, GraphicsText.truncateText(headerText, 0, headerWidth - 24), panelX + panelW / 2, panelY + 6, headerHeight, 0, 16777215, 1773062, 2);
         }

         for(int displayOrder = 0; displayOrder < visibleIndices.length; ++displayOrder) {
            int itemIndex = visibleIndices[displayOrder];
            // Columns fill top to bottom. Example: 5 entries with rowsPerColumn 3 put entries 0–2
            // in column 0 and 3–4 in column 1.
            int columnIndex = displayOrder / rowsPerColumn;
            int rowIndex = displayOrder % rowsPerColumn;
            int x = panelX + 6 + columnIndex * (columnWidth + gap);
            int y = panelY + headerTop + rowIndex * (rowHeight + gap);
            String label = itemIndex < 0 ? "Thêm" : this.itemLabel(itemIndex);
            // The highlight compares display order with selectedIndex, while the tap action
            // receives the item index, which is -1 for "Thêm".
            CommandMenu.paintItem(g, x, y, columnWidth, rowHeight, label, displayOrder == this.selectedIndex, new MenuSelectAction(this, itemIndex), displayOrder);
            // marked is indexed by item index, and bounds are checked, so a short array simply
            // leaves the later items unmarked.
            if(this.marked != null && itemIndex >= 0 && itemIndex < this.marked.length && this.marked[itemIndex]) {
               GraphicsText.drawPointMarker(g, x + columnWidth - 10, y + rowHeight / 2);
            }
         }

      }
   }

   // Chọn vị trí dọc ít đè lên HUD nhất và không che mục tiêu; trả về {x, y, chỉ số ứng viên, diện tích đè}.
   int[] findBestPlace(int w, int h, int left, int top, int right, int bottom) {
      Object[][] hudRects = null;
      // HUD rectangles are used only with the touch HUD; any exception while building them counts
      // as no HUD, which gives zero overlap everywhere.
      try {
         if(GameHud.isTouchHudEnabled() && Game.world != null) {
            hudRects = GameHud.buildHudLayout(Game.world);
         }
      } catch(Throwable ex) {
         hudRects = null;
      }
      // A target position outside the screen is treated as no target, so the default position is
      // used and no penalty applies.
      boolean hasPointer = this.pointerX >= 0 && this.pointerX < Game.screenWidth && this.pointerY >= 0 && this.pointerY < Game.screenHeight;
      int targetX = hasPointer ? this.pointerX : Game.centerX;
      int targetY = hasPointer ? this.pointerY : bottom - h / 2;
      // x is always the horizontally centred position clamped to the content area; only y varies
      // between candidates.
      int panelX = Math.max(left + 2, Math.min(right - 2 - w, (Game.screenWidth - w) / 2));
      int rowCenteredY = (top + bottom - h) / 2;
      // Seven candidates: centred, a third of the panel height up or down, above or below the
      // target, and flush with the top or bottom.
      int[] candidateY = new int[]{rowCenteredY, rowCenteredY - h / 3, rowCenteredY + h / 3, targetY - 30 - h, targetY + 20, top + 2, bottom - 2 - h};
      int bestIndex = -1;
      long bestScore = Long.MAX_VALUE;
      int bestX = panelX;
      int bestY = 0;
      long bestArea = 0L;
      for(int candidateIndex = 0; candidateIndex < candidateY.length; ++candidateIndex) {
         // Each candidate is clamped so the panel stays 2 px inside the content area.
         int y = Math.max(top + 2, Math.min(bottom - 2 - h, candidateY[candidateIndex]));
         long area = 0L;
         for(int hudI = 0; hudRects != null && hudI < hudRects.length; ++hudI) {
            String hudId = (String)hudRects[hudI][0];
            // These two HUD ids are excluded from the overlap, so covering them costs nothing.
            if(!"ten_chieu".equals(hudId) && !"muc_tieu".equals(hudId)) {
               int[] hudRect = (int[])hudRects[hudI][1];
               int intersectsW = Math.min(panelX + w, hudRect[0] + hudRect[2]) - Math.max(panelX, hudRect[0]);
               int intersectsH = Math.min(y + h, hudRect[1] + hudRect[3]) - Math.max(y, hudRect[1]);
               if(intersectsW > 0 && intersectsH > 0) {
                  area += (long)intersectsW * (long)intersectsH;
               }
            }
         }
         // Adds a 400 penalty when the target falls within the panel grown by 8 px on each side.
         long penalty = hasPointer && targetX >= panelX - 8 && targetX <= panelX + w + 8 && targetY >= y - 8 && targetY <= y + h + 8 ? 400L : 0L;
         // Overlap dominates because it is multiplied by 1000; distance from the centre breaks
         // ties, then candidate order. Example: area 0 at distance 50 scores 50, which beats area
         // 1 at distance 0 (1000).
         long score = (area + penalty) * 1000L + (long)Math.abs(y - rowCenteredY) + (long)candidateIndex;
         if(score < bestScore) {
            bestScore = score;
            bestArea = area;
            bestIndex = candidateIndex;
            bestY = y;
         }
      }
      // The overlap is capped to the int range; callers compare this value, with 0 meaning no
      // overlap.
      return new int[]{bestX, bestY, bestIndex, (int)Math.min(2147483647L, bestArea)};
   }

   String itemLabel(int index) {
      MenuItem item = (MenuItem)this.items.elementAt(index);
      // A null label shows as an empty string.
      return item.label == null ? "" : DiacriticMatcher.translate(item.label);
   }

   // Chọn {icon, màu} theo từ khoá dài nhất có trong nhãn.
   static int[] keywordStyle(String label) {
      String lower = DiacriticMatcher.toLowerString(label == null ? "" : label);
      String[] keywords = {
         "nói chuyện", "trò chuyện", "hỏi", "nhắn", "chat",
         "mua", "bán", "cửa hàng",
         "nhiệm vụ", "giao dịch", "đổi", "đội", "nhóm",
         "bạn", "thêm", "thông tin", "xem", "pk", "đấu", "thách",
         "hồi", "dịch chuyển", "đi tới", "bản đồ", "nhận", "quà", "học", "chiêu", "gửi",
         "thoát", "huỷ", "hủy", "hộp thư", "giftcode"
      };
      // Index i here styles keywords[i], so both arrays must keep the same length and order.
      int[][] styles = {
         {13, 3106500}, {13, 3106500}, {13, 3106500}, {13, 3106500}, {13, 3106500},
         {8, 15238686}, {8, 15238686}, {8, 15238686},
         {2, 15910222}, {46, 15238686}, {46, 15238686}, {5, 3577390}, {5, 3577390},
         {5, 15690387}, {12, 8750478}, {47, 3106500}, {47, 3106500}, {6, 13120032}, {6, 13120032}, {6, 13120032},
         {14, 3577390}, {3, 15238686}, {3, 15238686}, {3, 15238686}, {27, 9067026}, {27, 9067026}, {26, 9333736}, {26, 9333736}, {9, 3106500},
         {50, 8750478}, {50, 8750478}, {50, 8750478}, {9, 3106500}, {27, 9067026}
      };
      // A locked-prefix label takes this fixed style before any keyword is checked; paintItem also
      // recolours text for icon 55.
      if(MapInfo.hasLockedPrefix(label)) return new int[]{55, 8750478};
      int bestLen = 0;
      int[] best = {0, 13120032};
      // The longest matching keyword wins, and equal lengths keep the first. Example: "thêm bạn"
      // matches "thêm" (4) and "bạn" (3), so "thêm" is used. With no match the default style
      // remains.
      for(int i = 0; i < keywords.length; i++)
         if(keywords[i].length() > bestLen && lower.indexOf(keywords[i]) >= 0) { best = styles[i]; bestLen = keywords[i].length(); }
      return best;
   }

   // Vẽ một nút lệnh: nền, icon theo từ khoá của nhãn, chữ và vùng chạm.
   static void paintItem(Graphics g, int x, int y, int w, int h, String label, boolean selected, Object region, int index) {
      boolean hot = region != null && UiWidgets.isPointerInRect(g, x, y, w, h);
      // The frame is 19 when hovered, 6 when selected with the keyboard and not hovered, and 18
      // otherwise.
      int baseFrame = selected && !hot ? 6 : (hot ? 19 : 18);
      if(!hot) UiDraw.drawBorderShadow(g, x, y, w, h);
      if(!UiDraw.drawPanel(g, baseFrame, x, y, w, h)) {
         PanelRenderer.fillRoundRect(g, x, y, w, h, 3, selected ? 15910222 : 1773062);
         PanelRenderer.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 2, hot ? 14862740 : 15917236);
      }
      int nudge = hot ? 1 : 0;
      int icon = Math.min(h - 6, 16);
      int[] sty = keywordStyle(label);
      int cx = x + 8 + icon / 2, cy = y + h / 2 + nudge;
      // Không có ảnh icon thì vẽ badge màu thay thế.
      if(!UiDraw.drawIconCentered(g, sty[0], cx, cy, 1, -1))
         VectorIcons.drawIcon(g, sty[0], cx - icon / 2, cy - icon / 2, icon, sty[1], 15917236);
      int textX = x + 8 + icon + 8;
      int textW = w - icon - 26;
      GraphicsText.drawTextCentered(g, GraphicsText.truncateText(label, 1, textW), textX, y + nudge, h, 1, sty[0] == 55 ? 11045478 : 3810322, 0);
      // Each button registers its own tap region with an id built from its display position.
      HitRegions.addRegionTranslated(g, x, y, w, h, region, "lenh-" + index);
   }

   // Phím: lên/xuống đổi lựa chọn, chọn mở item hoặc sang trang, thoát đóng menu.
   public void handleKey(int key) {
      // With null items the empty array keeps every key harmless: up and down stay at 0 through
      // Math.max(1, 0), and select is skipped.
      int[] indices = this.items == null ? new int[0] : this.visibleIndices();
      if(key == -1 || key == 50) {  // lên
         // Example: with 4 entries, pressing up at 0 gives (0 + 3) % 4 = 3, wrapping to the
         // bottom.
         this.selectedIndex = (this.selectedIndex + indices.length - 1) % Math.max(1, indices.length);
      } else if(key == -2 || key == 56) { // xuống
         this.selectedIndex = (this.selectedIndex + 1) % Math.max(1, indices.length);
      } else if(key == -5 || key == 53 || key == 10 || key == 13) { // chọn
         if(this.selectedIndex < indices.length) {
            if(indices[this.selectedIndex] < 0) {
               // Same wrap as MenuSelectAction: the last page moves to page 0 and the selection
               // resets.
               this.pageIndex = (this.pageIndex + 1) % this.pageCount();
               this.selectedIndex = 0;
            } else {
               this.select(indices[this.selectedIndex]);
            }
         }
      } else if(key == -7 || key == -6 || key == 27) { // đóng
         this.releaseFocus();
      }
   }

   public void onClose() {
   }
}
