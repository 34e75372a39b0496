/*
 * Singleton menu screen that paints the player's PC box from PokeBallManager.partyList.
 * paintContent chooses one of three views: a loading card until partyLoaded, a full-page action
 * view for the Pokémon whose uid is in selectedUid, or filter chips above a scrollable card grid
 * drawn by PokemonGridRenderer. Small Action objects carry taps back to it. Filter tabs set
 * filterMode, and grid cards either set selectedUid or, in trade mode, toggle uids in tradeList.
 * Action buttons route through performAction, which sends commands to PokeBallManager, asks
 * MarketScreen, or opens a confirm dialog.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Màn hình Hộp PC — xem/huấn luyện, tiến hoá, và (khi mở từ Giao dịch) chọn Pokémon trao đổi;
 *  tab lọc + lưới thẻ Pokémon. */
public final class PcBoxScreen extends MenuScreen {
  public static PcBoxScreen instance;
  public static PcBoxScreen getInstance() { if (instance == null) instance = new PcBoxScreen(); return instance; }

  /**
   * Entering with trade true preloads tradeList with the uids of PokeBallManager.partnerParty;
   * with false the list stays empty. A party reload is requested only when partyLoaded is false,
   * and paintContent shows the loading card until it becomes true.
   */
  public static void open(boolean trade) {
    PcBoxScreen s = getInstance();
    s.tradeMode = trade;
    s.selectedUid = -1;
    // Clearing before the refill keeps uids from an earlier trade session out of the new one.
    s.tradeList.removeAllElements();
    if (trade) {
      for (int i = 0; i < PokeBallManager.partnerParty.size(); i++) {
        s.tradeList.addElement(new Integer(((Pokemon) PokeBallManager.partnerParty.elementAt(i)).uid));
      }
    }
    s.resetState();
    if (!PokeBallManager.partyLoaded) PokeBallManager.requestBallReset();
  }

  /**
   * -1 means nothing is selected. Any value of 0 or more makes paintContent try to draw the action
   * page for that uid.
   */
  int selectedUid = -1;  // Pokemon.uid được chọn hiện tại trong Kho
  /**
   * 0 shows the whole party unfiltered; the other tabs are applied by getVisibleList.
   */
  int filterMode;           // index vào FILTER_NAMES
  public boolean tradeMode;
  /**
   * Integer uids picked for trade. toggleSelection refuses to add past 3, and getTitle and the
   * bottom button both show its size.
   */
  Vector tradeList = new Vector();

  static final String[] FILTER_NAMES = {"Tất cả", "Trùng loài", "Sắc màu", "3 sao"};

  /**
   * In trade mode the title shows the pick count out of 3; otherwise it shows partyZone and
   * partyArea separated by a slash.
   */
  protected String getTitle() {
    if (tradeMode) return "Chọn Pokémon trao đổi (" + tradeList.size() + "/3)";
    return "Hộp PC " + PokeBallManager.partyZone + "/" + PokeBallManager.partyArea;
  }

  /**
   * Filter 0 returns PokeBallManager.partyList itself, not a copy. Other filters build a new
   * Vector. Any value above 2 keeps 3-star Pokémon.
   */
  Vector getVisibleList() {
    Vector src = PokeBallManager.partyList;
    if (filterMode == 0) return src;
    Vector out = new Vector();
    for (int i = 0; i < src.size(); i++) {
      Pokemon p = (Pokemon) src.elementAt(i);
      // Tab 1 keeps duplicates, tab 2 keeps shiny ones, and any other non-zero tab keeps Pokémon
      // with at least 3 stars.
      boolean keep = filterMode == 1 ? p.isDuplicate()
          : filterMode == 2 ? p.shiny
          : p.stars >= 3;
      if (keep) out.addElement(p);
    }
    return out;
  }

  /**
   * Back unwinds one layer per press. It first leaves the action page, then leaves trade mode back
   * to TradeScreen, and only after that closes the screen.
   */
  protected void onBack() {
    if (selectedUid >= 0) { selectedUid = -1; return; }
    if (tradeMode) { tradeMode = false; TradeScreen.open(); return; }
    close();
  }

  /**
   * Linear scan comparing the unboxed uids in tradeList; the grid uses it to draw picked cards as
   * toggled.
   */
  boolean isSelected(int uid) {
    for (int i = 0; i < tradeList.size(); i++) {
      if (((Integer) tradeList.elementAt(i)).intValue() == uid) return true;
    }
    return false;
  }

  /**
   * A tap on an already picked uid removes it before any check, so a pick can always be undone. A
   * new pick is refused with a notice when the Pokémon follows the player, was received in a
   * trade, or three are already picked. The checks run in that order, so a following Pokémon gets
   * the following notice even when the list is full.
   */
  void toggleSelection(Pokemon p) {
    for (int i = 0; i < tradeList.size(); i++) {
      if (((Integer) tradeList.elementAt(i)).intValue() == p.uid) { tradeList.removeElementAt(i); return; }
    }
    if (p.isFollowing()) {
      NoticeHud.showNotice(p.nickname + " đang đi theo bạn: chọn Thôi đi theo trước.", 1);
      return;
    }
    if (p.isReceivedInTrade()) {
      NoticeHud.showNotice(p.nickname + " vừa nhận qua trao đổi, chưa trao đổi tiếp được.", 1);
      return;
    }
    if (tradeList.size() >= 3) {
      NoticeHud.showNotice("Mỗi lần tối đa 3 Pokémon.", 1);
      return;
    }
    tradeList.addElement(new Integer(p.uid));
  }

  /**
   * Copies tradeList into an int array for sendPartyCommand, then leaves trade mode and reopens
   * TradeScreen. tradeList itself is not cleared here; open clears it on the next entry.
   */
  void submitTrade() {
    int[] uids = new int[tradeList.size()];
    for (int i = 0; i < uids.length; i++) uids[i] = ((Integer) tradeList.elementAt(i)).intValue();
    PokeBallManager.sendPartyCommand(2, uids); // 2 = trao đổi
    tradeMode = false;
    TradeScreen.open();
  }

  protected void paintContent(Graphics g, int cx, int cy, int cw, int ch) {
    // Nothing else is drawn until the party has loaded, not even the action page.
    if (!PokeBallManager.partyLoaded) {
      UiWidgets.drawTitledCard(g, cx, cy, cw, ch, "Đang mở Hộp PC...", null);
      return;
    }
    Vector list = getVisibleList();

    // Mode hành động (chọn 1 Pokémon → màn hành động toàn trang), chỉ khi không trao đổi.
    if (selectedUid >= 0 && !tradeMode) {
      // When findPartyPokemon gives null, the code falls through to the reset below, which drops
      // the stale selection so the grid is shown instead.
      Pokemon sel = PokeBallManager.findPartyPokemon(selectedUid);
      if (sel != null) { drawActions(g, cx, cy, cw, ch, sel); return; }
    }
    // Also reached in trade mode, so a selection made before trade mode does not survive the first
    // paint.
    selectedUid = -1;

    int gap = UiWidgets.spacing();
    int y1 = cy + 2;

    // --- Tab lọc ---
    Object[] filterActions = new Object[FILTER_NAMES.length];
    // Fresh action objects are built every frame, each one carrying its own tab index.
    for (int i = 0; i < FILTER_NAMES.length; i++) filterActions[i] = new BoxFilterAction(this, i);
    // drawChipRow's return value is used as the row height, moving y1 below the chips plus one
    // gap.
    y1 += UiWidgets.drawChipRow(g, cx, y1, cw, FILTER_NAMES, filterMode, filterActions) + gap;

    // --- Nút trao đổi ở đáy, hoặc ghi chú + nút Chợ Pokémon ---
    int bottomH = 0;
    if (tradeMode) {
      // Trade mode reserves a strip at the bottom for the submit button, and the grid height later
      // subtracts it. For example, if clampToMinWidth(28) returns 28 and gap is 4, bottomH is 32
      // and the button is 28 tall.
      bottomH = UiWidgets.clampToMinWidth(28) + gap;
      String label = tradeList.size() == 0 ? "Chưa chọn Pokémon nào" : "Đưa vào trao đổi (" + tradeList.size() + ")";
      // Style 3 is used while nothing is picked; TradeSubmitAction also ignores taps while the
      // list is empty.
      UiWidgets.drawStatusItem(g, cx, cy + ch - bottomH + gap, cw, bottomH - gap, label,
          tradeList.size() == 0 ? 3 : 1, new TradeSubmitAction(this), "dua-trao-doi");
    } else {
      // Outside trade mode the note and market button sit in the flow above the grid rather than
      // at the bottom, so bottomH stays 0.
      int btnH = Math.max(GraphicsText.getLineHeight(3) + 4, UiWidgets.clampToMinWidth(22));
      int btnW = Math.max(UiWidgets.clampToMinWidth(70), GraphicsText.getTextWidth("Chợ Pokémon", 1) + 24);
      String note = "Giữ tối đa " + PokeBallManager.partyMax + " con thường mỗi loài, con thừa tự chuyển thành Kẹo.";
      // The note is truncated to leave room for the button plus 12 px.
      GraphicsText.drawTextCentered(g, GraphicsText.truncateText(note, 3, cw - btnW - 12),
          cx + 4, y1, btnH, 3, 0x7A5634, 0);
      UiWidgets.drawStatusItem(g, cx + cw - btnW, y1, btnW, btnH, "Chợ Pokémon", 0,
          new OpenMarketAction(this), "mo-cho");
      y1 += btnH + gap;
    }

    // --- Lưới thẻ Pokémon ---
    if (list.size() == 0) {
      // Filter 0 reports an empty box; the other filters report that nothing matches.
      UiWidgets.drawTitledCard(g, cx, y1, cw, cy + ch - bottomH - y1,
          filterMode == 0 ? "Hộp PC đang trống" : "Không có Pokémon nào ở mục này",
          "Làm Pokémon hoang dã yếu đi rồi ném Poké Ball (mua ở Y tá Chansey).");
      return;
    }
    int cardW = UiWidgets.largeButtonSize() + 12;
    // Columns is how many cardW-wide cards fit with gaps between them, never fewer than 3. With
    // gap 4 and cardW 60, cw 400 gives 404/64 = 6 columns, while cw 150 gives 2, which is raised
    // to 3.
    int renderColumns = Math.max(3, (cw + gap) / (cardW + gap));
    // Ceiling division, so 7 Pokémon in 3 columns give 3 rows.
    int renderRows = (list.size() + renderColumns - 1) / renderColumns;
    int rowH = cardW + GraphicsText.getLineHeight(3) + 16;
    // The grid fills from y1 down to the bottom strip, leaving a 2 px margin.
    int scrollH = cy + ch - bottomH - 2 - y1;
    UiWidgets.drawScrollableList(g, scroller, cx, y1, cw, scrollH, renderRows, rowH,
        new PokemonGridRenderer(this, renderColumns, list));
  }

  /** Thẻ cỡ sprite + tên + cấp + sao + icon sắc màu/trao đổi/đi theo, dùng ở grid PC. */
  static void drawDetail(Graphics g, Pokemon p, int x, int y, int w, int h) {
    int lh = GraphicsText.getLineHeight(1);
    int nameH = GraphicsText.getLineHeight(3);
    // Star size scales with card width and is clamped to 12..18; for example, w 90 gives 15.
    int starRow = Math.max(12, Math.min(18, w / 6));
    // footH reserves the name line, the level line, the star row and 10 px of padding below the
    // sprite.
    int footH = lh + nameH + starRow + 10;
    // spriteSize is used as a radius: half the smaller of the width and the space above the
    // footer, minus 2, with a floor of 8. For example, w 90, h 150 and footH 60 give min(90, 90)/2
    // - 2 = 43.
    int spriteSize = Math.max(8, Math.min(w, h - footH) / 2 - 2);
    int type = TypeChart.primaryTypeOf(p.speciesId);
    int ty = y + 4 + (h - footH) / 2;
    PanelRenderer.fillRoundRect(g, x + w / 2 - spriteSize, ty - spriteSize,
        2 * spriteSize, 2 * spriteSize, spriteSize, PanelRenderer.blendColor(ColorUtil.typeColor(type), 0xFFFFFF, 4, 5));
    SpriteCache.drawIcon(g, p.speciesId, p.shiny, x + w / 2, ty, 2 * spriteSize);
    int ny = y + 4 + (h - footH);
    GraphicsText.drawText(g, GraphicsText.truncateText(p.nickname, 1, w - 6), x + w / 2, ny, 1, 0x3A2412, 2);
    GraphicsText.drawText(g, "cấp " + p.level + " · " + p.catchChance + "%", x + w / 2, ny + lh, 3, 0x7A5634, 2);
    // rowW is three stars plus two gaps of starRow/8 (at least 1), so the star row can be centred
    // in the card.
    int rowW = 3 * starRow + 2 * Math.max(1, starRow / 8);
    IconDraw.drawStars(g, p.stars, x + (w - rowW) / 2, ny + lh + nameH + starRow / 2 + 2, starRow);
    int iconSize = Math.max(12, starRow);
    // The shiny badge goes top-left. The top-right corner shows the traded badge or else the
    // following badge, never both.
    if (p.shiny) IconDraw.drawIcon(g, 2, x + iconSize / 2 + 3, y + iconSize / 2 + 3, iconSize);
    if (p.isReceivedInTrade()) IconDraw.drawIcon(g, 8, x + w - iconSize / 2 - 3, y + iconSize / 2 + 3, iconSize);
    else if (p.isFollowing()) IconDraw.drawIcon(g, 3, x + w - iconSize / 2 - 3, y + iconSize / 2 + 3, iconSize);
  }

  // Mode hành động — toàn trang cho 1 Pokémon đã chọn.
  void drawActions(Graphics g, int cx, int cy, int cw, int ch, Pokemon p) {
    int gap = UiWidgets.spacing();
    int actH = UiWidgets.clampToMinWidth(26);
    int cols = 6;
    // Six equal buttons across the bottom. For example, cw 300 and gap 4 give (300 - 20)/6 = 46 px
    // each.
    int bw = (cw - (cols - 1) * gap) / cols;
    int actY = cy + ch - actH;
    String[] labels = new String[cols];
    int[] styles = new int[cols];
    // performAction receives the value from modes, not the button index. Button 3 sends 4
    // (convert) and button 4 sends 3 (release).
    int[] modes = {0, 1, 2, 4, 3, 99}; // mã lệnh cho từng nút; 99 = bán
    labels[0] = p.isFollowing() ? "Thôi theo" : "Đi theo";
    styles[0] = 0;
    labels[1] = p.trainingCandies <= 0 ? "Cấp tối đa" : "Luyện " + p.trainingCandies + " kẹo";
    // Each button given style 3 below matches a case in which performAction drops the tap, so that
    // style always marks a tap that sends nothing.
    styles[1] = p.trainingCandies <= 0 ? 3 : 1;
    // Evolve label: with no evolve candies it reads as finished, while the level is short it shows
    // the required level, and otherwise it shows the candy cost.
    labels[2] = p.evolveCandies <= 0 ? "Hết tiến hoá"
        : (p.level < p.evolveLevel ? "Tiến hoá cấp " + p.evolveLevel : "Tiến hoá " + p.evolveCandyNeeded + " kẹo");
    styles[2] = (p.evolveCandies > 0 && p.level >= p.evolveLevel) ? 1 : 3;
    labels[3] = "Chuyển đổi";
    styles[3] = (p.isDuplicate() && !p.isFollowing()) ? 0 : 3;
    labels[4] = "Thả";
    styles[4] = p.isFollowing() ? 3 : 5;
    labels[5] = "Bán";
    styles[5] = (p.isFollowing() || p.isReceivedInTrade()) ? 3 : 0;
    for (int i = 0; i < cols; i++) {
      int mode = modes[i];
      UiWidgets.drawStatusItem(g, cx + i * (bw + gap), actY, bw, actH,
          GraphicsText.truncateText(labels[i], 1, bw - 8), styles[i],
          new PokemonCommandAction(this, p, mode), "hd-" + i);
    }

    // hgt leaves room for the action row and one gap below the content.
    int top = cy, hgt = ch - (actH + gap);
    // sprite to, bên trái; thông tin + thống kê bên phải.
    int fxSize = Math.min((cw * 36) / 100, 240);
    int fairycx = cx + fxSize / 2;
    int typeColor = ColorUtil.typeColor(TypeChart.primaryTypeOf(p.speciesId));
    // Scale is the smaller of width/56 and height/44, clamped to 1.2..3.2. For example, fxSize 180
    // and hgt 200 give min(3.21, 4.55), which is clamped to 3.2.
    float scl = Math.max(1.2f, Math.min(3.2f, Math.min(fxSize / 56.0f, hgt / 44.0f)));
    // The sprite is placed 12*scl px above the bottom of the area, so larger scales lift it
    // further.
    int fairycy = top + hgt - (int) (12.0f * scl);
    // Radius of the backdrop circle, which is centred vertically in the area.
    int fr = Math.min(fxSize, hgt) / 2 - 4;
    PanelRenderer.fillRoundRectGradient(g, fairycx - fr, top + hgt / 2 - fr, 2 * fr, 2 * fr, fr,
        PanelRenderer.blendColor(typeColor, 0xFFFFFF, 5, 6), PanelRenderer.blendColor(typeColor, 0xFFFFFF, 2, 4));
    MenuPanel.drawGlow(g, fairycx, fairycy, scl);
    SpriteCache.drawSpriteSimple(g, p.speciesId, p.shiny, fairycx, fairycy, 0, 0, Game.tick, (int) (100 * scl));
    if (p.shiny) IconDraw.drawIcon(g, 2, cx + 14, cy + 14, Math.min(UiWidgets.clampToMinWidth(20), 28));

    // The info panel takes the width left over to the right of the sprite column and gap.
    int px = cx + fxSize + gap, pw = cw - fxSize - gap;
    UiWidgets.drawPanel(g, px, cy, pw, hgt);
    int xs = UiWidgets.clampToMinWidth(26);
    // This arrow clears the selection, so the next paint returns to the grid.
    UiWidgets.drawArrowButton(g, px + 4, cy + 4, xs, new ResetSelectionAction(this));
    GraphicsText.drawTextCentered(g,
        GraphicsText.truncateText(p.nickname + (p.shiny ? " (sắc màu)" : ""), 0, pw - xs - 70),
        px + xs + 10, cy + 4, xs, 0, 0x3A2412, 0);
    GraphicsText.drawTextCentered(g, "cấp " + p.level, px + pw - 10, cy + 4, xs, 4, 0x7A5634, 1);
    int bottom = cy + hgt - 4;
    int yy = cy + 6 + xs;
    int ix = px + 10;
    int iw = pw - 20;
    int line = GraphicsText.getLineHeight(3);
    int starsSize = Math.max(line, Math.min(UiWidgets.clampToMinWidth(16), 24));
    int drawnW = IconDraw.drawStars(g, p.stars, ix, yy + starsSize / 2, starsSize);
    GraphicsText.drawTextCentered(g,
        GraphicsText.truncateText("Cá thể " + p.catchChance + "% · Sức mạnh " + p.power, 1, iw - drawnW - 8),
        ix + drawnW + 8, yy, starsSize, 1, 0x3A2412, 0);
    yy += starsSize + 3;
    GraphicsText.drawText(g, GraphicsText.truncateText("Tính cách: " + p.nature, 3, iw), ix, yy, 3, 0x7A5634, 0);
    yy += line + 3;
    // The candy line is drawn only if it fits above bottom; otherwise the stats start directly
    // below the nature line.
    if (yy + starsSize <= bottom) {
      IconDraw.drawIcon(g, 6, ix + starsSize / 2, yy + starsSize / 2, starsSize);
      GraphicsText.drawTextCentered(g,
          GraphicsText.truncateText("Kẹo " + p.candyName + ": " + p.candyCount
              + (p.isTradeEvolve() && p.evolveCandies > 0 ? " · tiến hoá khi được trao đổi" : ""), 3, iw - starsSize - 6),
          ix + starsSize + 6, yy, starsSize, 3, 0x3A2412, 0);
      yy += starsSize + 3;
    }
    int boxH = line;
    // Stats use two columns when the inner width is at least 280 and one otherwise, so the six
    // stats take 3 or 6 rows.
    int colCount = iw >= 280 ? 2 : 1;
    int colW = (iw - (colCount - 1) * 10) / colCount;
    // Label width fits the widest label plus 6, capped at half a column.
    int labelW = Math.min(colW / 2, GraphicsText.getTextWidth("Phòng thủ ĐB", 3) + 6);
    for (int i = 0; i < 6; i++) {
      int ccx = ix + (i % colCount) * (colW + 10);
      int ccy = yy + (i / colCount) * (boxH + 2);
      // Rows that would pass bottom are skipped, so a short panel shows only the first stats.
      if (ccy + boxH > bottom) break;
      GraphicsText.drawTextCentered(g, PokeBallManager.statNames[i], ccx, ccy, boxH, 3, 0x7A5634, 0);
      UiWidgets.drawProgressBar(g, ccx + labelW, ccy + 2, colW - labelW - 22, Math.max(4, boxH - 4),
          p.stats[i], 31L, p.stats[i] >= 31 ? 2 : 1, null);
      GraphicsText.drawTextCentered(g, String.valueOf(p.stats[i]), ccx + colW, ccy, boxH, 4, 0x3A2412, 1);
    }
  }

  /**
   * Every action-page button lands here, and the rules behind the button styles are checked again.
   * Sell goes to MarketScreen, while release and convert open a DialogScreen2 whose confirm action
   * sends the command and clears the selection. Modes 0, 1 and 2 are sent at once when allowed,
   * and mode 0 is never blocked.
   */
  void performAction(Pokemon p, int mode) {
    if (mode == 99) {
      if (!p.isFollowing() && !p.isReceivedInTrade()) MarketScreen.requestMarket(p.uid);
      return;
    }
    if (mode == 3) { // Thả
      if (p.isFollowing()) return;
      DialogScreen2.show("Thả " + p.nickname, "Thả " + p.nickname + " cấp " + p.level + " ("
          + p.catchChance + "%) về tự nhiên? Nhận 1 Kẹo " + p.candyName + ".", "Thả", new ReleaseConfirmAction(this, mode, p));
      return;
    }
    if (mode == 4) { // Chuyển đổi
      if (!p.isDuplicate() || p.isFollowing()) return;
      DialogScreen2.show("Chuyển đổi " + p.nickname, "Chuyển đổi " + p.nickname + " cấp " + p.level + " ("
          + p.catchChance + "%): " + p.evolveText + ".", "Chuyển đổi", new EvolveConfirmAction(this, mode, p));
      return;
    }
    if (mode == 1 && p.trainingCandies <= 0) return;
    if (mode == 2 && (p.evolveCandies <= 0 || p.level < p.evolveLevel)) return;
    PokeBallManager.sendPokemonAction(mode, p.uid);
  }
}
