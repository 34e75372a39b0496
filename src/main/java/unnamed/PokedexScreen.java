/*
 * A singleton menu screen that shows species as a grid, filtered by a row of category chips, and
 * switches to a detail panel once selectedEntry is set. buildEntries turns either ItemTable's ids
 * or SpeciesRules into {dex number, species index} pairs and caches them per ItemTable.revision.
 * getFilteredEntries narrows that list per category and keeps a second cache. paintContent and
 * getFooterOffset use the same column formula. paintDetailPanel indexes the filtered list, so a
 * change of category or data can make the selection stale. Species info is requested through
 * PokeBallManager once per shown species, and a loading line is shown until it arrives.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pokédex: lists the known species filtered by category, with a detail panel for the
 * selected species.
 */
public final class PokedexScreen extends MenuScreen {
  /**
   * Created lazily by getInstance, and refresh also goes through it.
   */
  public static PokedexScreen instance;
  /**
   * Index into both categoryNames and categoryFilters; 0 shows the unfiltered list.
   */
  int category;
  /**
   * Index into the filtered list, not the full one; -1 means the grid is shown instead of the
   * detail panel.
   */
  int selectedEntry = -1;
  /**
   * Static, so the cache is shared by all instances. cachedVersion holds the ItemTable.revision
   * the list was built for, and its starting value of -1 forces the first build.
   */
  static Vector cachedEntries;
  static int cachedVersion = -1;

  static final String[] categoryNames =
      {"Tất cả", "Lửa", "Nước", "Cỏ", "Điện", "Khác", "Đã gặp", "Đã bắt"};
  /**
   * Positive values are type ids, matched against a species' primary or secondary type. The first
   * value is never tested because category 0 skips filtering. -2 means the primary type is none of
   * the four listed types.
   */
  static final int[] categoryFilters = {-1, 1, 2, 4, 3, -2, -3, -4}; // -3 đã gặp, -4 đã bắt

  /**
   * The filtered list is reused only while category, ItemTable.revision and the identity of the
   * source Vector all match the values stored in the next three fields.
   */
  private Vector filteredCache;

  private int cachedCategory = -1;

  private int cachedDataVersion = -1;

  private Vector cachedSource;
  /**
   * Dex number whose info was last requested. paintSpeciesDetail and paintDetailPanel share it, so
   * a species is requested once until another one is shown.
   */
  int loadedSpecies = -1;

  public static PokedexScreen getInstance() {
    if (instance == null) instance = new PokedexScreen();
    return instance;
  }

  /**
   * Dropping cachedEntries forces a rebuild even when the revision is unchanged. Clearing
   * selectedEntry returns to the grid before the sync requests go out.
   */
  public static void refresh() {
    cachedEntries = null;
    getInstance().selectedEntry = -1;
    RecordSync.sendSaveState(false);
    RecordSync.sendReset();
    getInstance().resetState();
    PokeBallManager.requestBallSync();
  }

  @Override
  protected String getTitle() {
    return "Pokédex";
  }

  static boolean isDataReady() {
    return ItemTable.hasData();
  }

  /** Entries are {dex number, index into SpeciesRules.list or -1}, sorted by dex number. */
  static Vector buildEntries() {
    // The returned Vector is the shared cache itself, so callers must not modify it.
    if (cachedEntries != null && cachedVersion == ItemTable.revision) return cachedEntries;
    // Stamped before building, so a build that throws midway still caches whatever it collected
    // for this revision.
    cachedVersion = ItemTable.revision;
    Vector entries = new Vector();
    if (isDataReady()) {
      // This branch keeps ItemTable's own order and gives every entry species index -1. Ids of
      // zero or below are skipped.
      final short[] ids = ItemTable.ids;
      for (int i = 0; i < ItemTable.count; ++i) {
        if (ids[i] <= 0) continue;
        entries.addElement(new int[] {ids[i], -1});
      }
      cachedEntries = entries;
      return entries;
    }
    // Fallback used while the table has no data. Each species with a positive dex number is
    // inserted in ascending order. Any Throwable ends the loop and leaves the partial list cached.
    try {
      final SpeciesRules[] species = SpeciesRules.list;
      for (int i = 0;
          species != null && i < species.length && i < SpeciesRules.dexNumbers.length;
          ++i) {
        final short dexNumber = SpeciesRules.dexNumbers[i];
        if (species[i] == null || dexNumber <= 0) continue;
        // insert in dex order, skipping numbers already listed
        int found = 0;
        int insertAt = entries.size();
        for (int j = 0; j < entries.size(); ++j) {
          final int existing =
              ((int[]) entries.elementAt(j))[0];
          if (existing == dexNumber) {
            found = 1;
            break;
          }
          // The insertAt == size test keeps the first larger position, while the loop runs on to
          // look for a duplicate.
          if (existing > dexNumber && insertAt == entries.size()) insertAt = j;
        }
        if (found != 0) continue;
        entries.insertElementAt(new int[] {dexNumber, i}, insertAt);
      }
    } catch (Throwable ignored) {
    }
    cachedEntries = entries;
    return entries;
  }

  Vector getFilteredEntries() {
    Vector all = buildEntries();
    // Category 0 returns the shared full list without touching the filter cache.
    if (category == 0) return all;
    if (filteredCache != null
        && cachedCategory == category
        && cachedDataVersion == ItemTable.revision
        && cachedSource == all) return filteredCache;
    Vector filtered = new Vector();
    // -3 matches every entry until the extras are loaded, and after that any entry with bit 1, 2
    // or 4 set. -4 needs bit 4 or a capture recorded by PokeBallManager.
    final int filter = categoryFilters[category];
    for (int i = 0; i < all.size(); ++i) {
      final int id =
          ((int[]) all.elementAt(i))[0];
      final boolean matches;
      if (filter == -3) matches = !ItemTable.extrasLoaded || (ItemTable.extraOf(id) & 7) != 0;
      else if (filter == -4)
        matches = (ItemTable.extraOf(id) & 4) != 0 || PokeBallManager.isCaptured(id);
      else {
        final int primary = TypeChart.primaryTypeOf(id);
        final int secondary = TypeChart.secondaryTypeOf(id);
        // For -2 only the primary type counts, and it must be none of 1, 2, 3 or 4. For positive
        // filters either type can match.
        if (filter == -2)
          matches = primary != 1 && primary != 2 && primary != 4 && primary != 3;
        else matches = primary == filter || secondary == filter;
      }
      if (!matches) continue;
      filtered.addElement(all.elementAt(i));
    }
    // Storing the source Vector lets a rebuilt list, which has a new identity, invalidate the
    // cache even when the revision number matches.
    filteredCache = filtered;
    cachedCategory = category;
    cachedDataVersion = ItemTable.revision;
    cachedSource = all;
    return filtered;
  }

  /**
   * Pads to three digits: 7 gives "#007", 42 gives "#042" and 151 gives "#151". Four-digit numbers
   * are printed unpadded.
   */
  static String formatDexNumber(int number) {
    return number < 10
        ? (new StringBuffer()).append("#00").append(number).toString()
        : number < 100
            ? (new StringBuffer()).append("#0").append(number).toString()
            : (new StringBuffer()).append("#").append(number).toString();
  }

  /** 0 = known, 1 = not seen yet, 2 = not in the game world yet. */
  static int getSpeciesStatus(int speciesId, int speciesIndex) {
    // Entries backed by SpeciesRules count as known, and so does every entry while the table has
    // no data. For table-only entries, an unflagged id gives 2; after that, a loaded extras value
    // of zero gives 1 and anything else gives 0.
    if (speciesIndex >= 0 || !isDataReady()) return 0;
    if (!ItemTable.hasFlag(speciesId)) return 2;
    if (!ItemTable.extrasLoaded || ItemTable.extraOf(speciesId) != 0) return 0;
    return 1;
  }

  static String getSpeciesName(int[] entry) {
    // entry[1] must be a valid index into SpeciesRules.list. An empty table name falls back to
    // the dex number.
    if (entry[1] >= 0) return SpeciesRules.list[entry[1]].name;
    String name = ItemTable.nameOf(entry[0]);
    return name.length() > 0 ? name : formatDexNumber(entry[0]);
  }

  @Override
  protected void onBack() {
    // The first back press leaves the detail panel; only a back press from the grid closes the
    // screen.
    if (selectedEntry >= 0) selectedEntry = -1;
    else this.close();
  }

  @Override
  protected int getFooterOffset(int width) {
    // Returns 0 while a species is open; otherwise returns the height the chip row and grid need.
    if (selectedEntry >= 0) return 0;
    final int gap = UiWidgets.spacing();
    final int cellSize = UiWidgets.largeButtonSize() + 12;
    // Uses the same formula as paintContent, with at least three columns. For example, spacing 4
    // and largeButtonSize 40 give cellSize 52, and width 300 then gives 304 / 56 = 5 columns.
    final int columns = Math.max(3, (width + gap) / (cellSize + gap));
    final int count = Math.max(1, getFilteredEntries().size());
    // Rows round up and never fall below two, so an empty or short list still reserves two rows.
    // 12 entries in 5 columns give 3 rows.
    final int rows = Math.max(2, (count + columns - 1) / columns);
    // Sums the chip row height, two gaps, and for each row the cell, 14 extra pixels and a gap,
    // plus a 4-pixel margin.
    return UiWidgets.clampToMinWidth(22) + 2 * gap + rows * (cellSize + 14 + gap) + 4;
  }

  @Override
  protected void paintContent(Graphics g, int x, int y, int width, int height) {
    final int gap = UiWidgets.spacing();
    // Fetched even when the detail panel is drawn; paintDetailPanel then calls it again and hits
    // the filter cache.
    Vector entries = getFilteredEntries();
    if (selectedEntry >= 0) {
      paintDetailPanel(g, x, y, width, height);
      return;
    }
    // One action per chip; each stores its own index and sets category when run.
    final Object[] chipActions = new Object[categoryNames.length];
    for (int i = 0; i < categoryNames.length; ++i)
      chipActions[i] = new SelectCategoryAction(this, i);
    int rowY = y + 2;
    rowY += UiWidgets.drawChipRow(g, x, rowY, width, categoryNames, category, chipActions) + gap;
    // The capture counter and the PC box button appear only once PokeBallManager has status data.
    // The total counts every entry, not just the filtered ones.
    if (PokeBallManager.hasStatus) {
      final int statusHeight = Math.max(GraphicsText.getLineHeight(3) + 4,
              UiWidgets.clampToMinWidth(22));
      final int buttonWidth =
          Math.max(UiWidgets.clampToMinWidth(70), GraphicsText.getTextWidth("Hộp PC", 1) + 24);
      GraphicsText.drawTextCentered(g,
          (new StringBuffer())
              .append("Đã bắt: ")
              .append(PokeBallManager.eventCount)
              .append(" / ")
              .append(buildEntries().size())
              .append(" loài")
              .toString(),
          x + 4, rowY, statusHeight, 3, 8017460, 0);
      UiWidgets.drawStatusItem(g, x + width - buttonWidth, rowY, buttonWidth, statusHeight, "Hộp PC", 0,
          new OpenPcBoxAction(this), "mo-hop-pc");
      rowY += statusHeight + gap;
    }
    // The last category gets its own empty message. Of the remaining categories, only 6 reaches
    // the first title of the second card, and all others get the other title.
    if (entries.size() == 0) {
      if (category == categoryNames.length - 1)
        UiWidgets.drawTitledCard(g, x, rowY, width, y + height - rowY,
            "Chưa bắt loài nào",
            "Làm Pokémon hoang dã yếu đi rồi ném Poké Ball (mua ở Y tá Chansey).");
      else
        UiWidgets.drawTitledCard(g, x, rowY, width, y + height - rowY,
            category >= 6 ? "Chưa có loài nào" : "Chưa biết loài nào",
            "Đi khám phá bản đồ: Pokémon hoang dã sẽ hiện trong Pokédex.");
      return;
    }
    // Must match getFooterOffset so the reserved height equals the drawn grid. Rows round up, so
    // 11 entries in 5 columns give 3 rows, each cellSize plus 14 pixels tall.
    final int cellSize = UiWidgets.largeButtonSize() + 12;
    final int columns = Math.max(3, (width + gap) / (cellSize + gap));
    final int rows = (entries.size() + columns - 1) / columns;
    UiWidgets.drawScrollableList(
        g,
        this.scroller,
        x,
        rowY,
        width,
        y + height - 2 - rowY,
        rows,
        cellSize + 14,
        new SlotGridPainter(this, columns, entries));
  }

  /** Draws capture status, info lines and base stats of one species. */
  void paintSpeciesDetail(final Graphics g,
      final int speciesId, final int xpos, int ypos, final int width, final int maxY) {
    // Request the species info only when the shown species changes.
    if (this.loadedSpecies != speciesId) {
      // Set before the request so that later frames showing the same species do not repeat it.
      this.loadedSpecies = speciesId;
      PokeBallManager.requestSpeciesInfo(speciesId);
    }
    final int lineHeight = GraphicsText.getLineHeight(3);
    final int iconSize = lineHeight + 2;
    // bit 1 = seen, bit 2 = caught, bit 4 = shiny caught
    final int ballStatus = PokeBallManager.hasStatus
        ? PokeBallManager.getBallStatus(speciesId) : 0;
    // A caught status wins over seen, and the shiny bit only refines the caught text.
    final String captured = (ballStatus & 2) != 0 ? ((ballStatus & 4) != 0 ? "Đã bắt (có sắc màu)" : "Đã bắt")
        : ((ballStatus & 1) != 0 ? "Đã gặp, chưa bắt" : "Chưa bắt");
    // Icon 3 marks a caught species and icon 1 any other. A shiny capture adds icon 2 to its
    // right, and textX skips past one or two icons to match.
    IconDraw.drawIcon(g, (ballStatus & 2) != 0 ? 3 : 1,
        xpos + iconSize / 2, ypos + iconSize / 2, iconSize);
    if ((ballStatus & 4) != 0) {
      IconDraw.drawIcon(g, 2, xpos + iconSize + iconSize / 2 + 4, ypos + iconSize / 2, iconSize);
    }
    int textX = xpos + ((ballStatus & 4) != 0 ? iconSize * 2 + 8 : iconSize + 6);
    // May be null until the requested info arrives. The status line then omits the encounter
    // count, and the loading text replaces everything below it.
    final SpeciesInfo info = PokeBallManager.getSpeciesInfo(speciesId);
    GraphicsText.drawTextCentered(g, GraphicsText.truncateText(
            captured + (info != null && info.encounterCount > 0
                ? " · " + info.encounterCount + " lần" : ""), 1, xpos + width - textX),
        textX, ypos, iconSize, 1, 3810322, 0);
    ypos += iconSize + 4;
    if (info == null) {
      UiWidgets.drawWrappedText(g, 3, "Đang tải thông tin loài...", xpos, ypos, width,
          false, 8017460);
      return;
    }
    // Seven slots cover the six lines at most that are added below.
    final String[] lines = new String[7];
    int lineCount = 0;
    if (info.description.length() > 0) lines[lineCount++] = info.description;
    // baseRate is printed in tenths of a percent: 125 shows "12,5%" and 120 shows "12%". A rate of
    // zero omits the part entirely.
    lines[lineCount++] = "Độ hiếm: " + info.rarity + (info.baseRate > 0
        ? " · tỉ lệ gốc " + (info.baseRate / 10) + (info.baseRate % 10 == 0 ? "" : "," + (info.baseRate % 10)) + "%" : "");
    if (info.evolvesFromId > 0 || info.evolvesToId > 0) {
      String evo = "";
      // The evolution name from the info comes first; an empty name falls back to
      // getSpeciesDisplayName.
      if (info.evolvesFromId > 0)
        evo += "Tiến hoá từ " + (info.evolvesFromName.length() > 0 ? info.evolvesFromName : getSpeciesDisplayName(info.evolvesFromId));
      if (info.evolvesToId > 0)
        evo += (evo.length() > 0 ? "; tiến hoá thành " : "Tiến hoá thành ")
            + (info.evolvesToName.length() > 0 ? info.evolvesToName : getSpeciesDisplayName(info.evolvesToId))
            + (info.evolvesByTrade ? " khi được trao đổi (hoặc cấp " + info.evolveLevel + " + Kẹo)"
                : " ở cấp " + info.evolveLevel + " + Kẹo");
      lines[lineCount++] = evo;
    }
    if (info.habitats.length > 0) {
      final StringBuffer hab = new StringBuffer("Nơi sống: ");
      for (int k = 0; k < info.habitats.length; ++k) hab.append(k > 0 ? ", " : "").append(info.habitats[k]);
      lines[lineCount++] = hab.toString();
    } else if (info.habitatsLoaded) {
      lines[lineCount++] = "Nơi sống: chưa thấy trên bản đồ hiện tại.";
    }
    if (info.defeatCount > 0) lines[lineCount++] = "Đã hạ " + info.defeatCount + " lần.";
    // The shiny hint is skipped when ballStatus already reports a shiny capture, because the
    // status line shows it.
    if (info.hasShiny && (ballStatus & 4) == 0) {
      lines[lineCount++] = info.shinyCaught ? "Đã bắt bản sắc màu."
          : "Có bản sắc màu ngoài tự nhiên (rất hiếm).";
    }
    for (int li = 0; li < lineCount; ++li) {
      // Lines stop as soon as the next one would start past maxY.
      if (ypos + lineHeight > maxY) break;
      ypos = UiWidgets.drawWrappedText(g, 3, lines[li], xpos, ypos, width, false, 8017460) + 2;
    }
    // Six base stats, in one or two columns depending on width.
    if (info.stats != null && ypos + 3 * (lineHeight + 2) <= maxY) {
      // Two columns start at a width of 280 pixels, with a 10-pixel gutter. A width of 300 gives
      // columns (300 - 10) / 2 = 145 wide.
      final int colCount = width >= 280 ? 2 : 1;
      final int colWidth = (width - (colCount - 1) * 10) / colCount;
      final int labelWidth = Math.min(colWidth / 2,
          GraphicsText.getTextWidth("Phòng thủ ĐB", 3) + 6);
      // Stats fill rows left to right, so in two columns stats 0 and 1 share row 0. The first row
      // that would pass maxY ends the loop.
      for (int si = 0; si < 6; ++si) {
        final int statX = xpos + (si % colCount) * (colWidth + 10);
        final int statY = ypos + (si / colCount) * (lineHeight + 2);
        if (statY + lineHeight > maxY) break;
        GraphicsText.drawTextCentered(g, PokeBallManager.statNames[si],
            statX, statY, lineHeight, 3, 8017460, 0);
        // Bars are scaled against 160 and leave 26 pixels on the right for the number drawn at the
        // column's end.
        UiWidgets.drawProgressBar(g, statX + labelWidth, statY + 1,
            colWidth - labelWidth - 26, lineHeight - 2, info.stats[si], 160L, 1, null);
        GraphicsText.drawTextCentered(g, String.valueOf(info.stats[si]),
            statX + colWidth, statY, lineHeight, 4, 3810322, 1);
      }
    }
  }

  /**
   * Looks up the name in order: the loaded species info name, then the name of the matching
   * buildEntries entry found by linear search, then the formatted dex number.
   */
  static String getSpeciesDisplayName(final int id) {
    final SpeciesInfo info = PokeBallManager.getSpeciesInfo(id);
    if (info != null && info.name.length() > 0) return info.name;
    final Vector entries = buildEntries();
    for (int i = 0; i < entries.size(); ++i) {
      final int[] entry = (int[]) entries.elementAt(i);
      if (entry[0] == id) return getSpeciesName(entry);
    }
    return formatDexNumber(id);
  }

  private void paintDetailPanel(
      final Graphics g, final int x, final int y, final int width, final int height) {
    final Vector entries = getFilteredEntries();
    // The filtered list can shrink after a category or data change. A stale index drops back to
    // the grid, and nothing is drawn this frame.
    if (this.selectedEntry >= entries.size()) {
      this.selectedEntry = -1;
      return;
    }
    final int[] entry = (int[]) entries.elementAt(this.selectedEntry);
    final int status = getSpeciesStatus(entry[0], entry[1]);
    final int gap = UiWidgets.spacing();
    // The sprite area takes 45% of the width, up to 260 pixels; the info panel gets the rest minus
    // one gap.
    final int spriteWidth = Math.min(width * 45 / 100, 260);
    final int accentColor = status != 0 ? 10134704 : ColorUtil.typeColor(TypeChart.primaryTypeOf(entry[0]));
    // Fits a 56 by 44 box and clamps the result to between 1.5 and 3.2. For example, spriteWidth
    // 180 and height 200 give min(3.21, 4.55) = 3.21, which is clamped to 3.2.
    final float scale = Math.max(1.5F, Math.min(3.2F, Math.min((float) spriteWidth / 56.0F, (float) height / 44.0F)));
    final int spriteX = x + spriteWidth / 2;
    final int spriteY = y + height - (int) (14.0F * scale);
    final int spriteRadius = Math.min(spriteWidth, height) / 2 - 4;
    MenuPanel.drawXpBar(g, x, y, spriteWidth, height);
    MenuPanel.drawGlow(g, spriteX, spriteY, scale);
    // With a painter, the sprite point plus the current translation is divided by scale to match
    // the scaled drawing set up by paintWithAlpha. The translation saved here is restored
    // afterwards.
    if (Painter.hasCurrent()) {
      final int translateX = g.getTranslateX();
      final int translateY = g.getTranslateY();
      Painter.current.paintWithAlpha(g, scale);
      final int scaledX = (int) ((float) (spriteX + translateX) / scale);
      final int scaledY = (int) ((float) (spriteY + translateY) / scale);
      // Unknown species get the fallback sprite.
      if (status != 0) {
        SpriteCache.drawFallbackPack(g, scaledX, scaledY, ItemRenderer.getDefaultOffset(Game.tick), Game.tick, 100);
      } else {
        SpriteCache.drawSpriteSimple(g, entry[0], false, scaledX, scaledY,
            ItemRenderer.getDefaultOffset(Game.tick), 0, Game.tick, 100);
      }
      Painter.current.paint(g);
      g.translate(translateX, translateY);
    } else if (status != 0) {
      // Without a painter, the scale is passed as a percentage size instead, so 3.2 becomes 320.
      SpriteCache.drawFallbackPack(g, spriteX, spriteY, 0, Game.tick, (int) (100.0F * scale));
    } else {
      SpriteCache.drawSpriteSimple(g, entry[0], false, spriteX, spriteY, 0, 0, Game.tick, (int) (100.0F * scale));
    }
    final int panelX = x + spriteWidth + gap;
    final int panelWidth = width - spriteWidth - gap;
    UiWidgets.drawPanel(g, panelX, y, panelWidth, height);
    final int buttonSize = UiWidgets.clampToMinWidth(26);
    UiWidgets.drawArrowButton(g, panelX + 4, y + 4, buttonSize, new ClearSelectionAction4(this));
    // Species with status 2 or 1 show a placeholder instead of their name.
    GraphicsText.drawTextCentered(
        g,
        GraphicsText.truncateText(status == 2 ? "Chưa xuất hiện" : status == 1
                ? "???"
                : getSpeciesName(entry), 0, panelWidth - buttonSize - 60),
        panelX + buttonSize + 10, y + 4, buttonSize, 0, 3810322, 0);
    GraphicsText.drawTextCentered(
        g, formatDexNumber(entry[0]), panelX + panelWidth - 10, y + 4, buttonSize, 4, 8017460, 1);
    int textY = y + 8 + buttonSize;
    final int typeX = panelX + 10;
    // Type badges appear only for known species. The second badge is drawn only when a secondary
    // type exists and differs from the primary one.
    if (status == 0) {
      final int primary = TypeChart.primaryTypeOf(entry[0]);
      final int secondary = TypeChart.secondaryTypeOf(entry[0]);
      final int secondX = typeX + ColorUtil.drawTypeBadge(g, typeX, textY, primary) + 6;
      if (secondary >= 0 && secondary != primary) ColorUtil.drawTypeBadge(g, secondX, textY, secondary);
      textY += 22;
    }
    final int lineStep = Fonts.regular.getHeight() + 4;
    // Entries backed by SpeciesRules skip the tier and generation lines and go straight to the
    // detail view.
    if (entry[1] >= 0) {
      paintSpeciesDetail(g, entry[0], panelX + 10, textY, panelWidth - 20, y + height - 6);
      return;
    }
    // A tier of 0, or one beyond the rarityNames table, shows no rarity line.
    final int tier = ItemTable.priceOf(entry[0]);
    if (tier > 0 && tier < ItemTable.rarityNames.length) {
      g.setColor(ItemTable.colorOf(tier));
      g.fillRect(panelX + 10, textY + 3, 8, 8);
      Fonts.regular.drawString(g,
          (new StringBuffer())
              .append("Bậc ")
              .append(tier)
              .append(" · ")
              .append(ItemTable.rarityNames[tier])
              .toString(),
          panelX + 22,
          textY,
          0);
      textY += lineStep;
    }
    final int generation = ItemTable.levelOf(entry[0]);
    if (generation > 0) {
      Fonts.regular.drawString(g,
          (new StringBuffer()).append("Thế hệ ").append(generation).toString(), panelX + 10, textY, 0);
      textY += lineStep;
    }
    // Unknown species get an explanation instead of the detail view. Status 2 also requests the
    // species info, with the same loadedSpecies guard, and prints its description under the note
    // once it arrives.
    if (status != 0) {
      final int noteBottom = UiWidgets.drawWrappedTextInBox(g, Fonts.regular,
          status == 2
              ? "Chưa xuất hiện trong thế giới game: loài này sẽ mở ở đợt sau."
              : "Chưa gặp: loài này sống ngoài bản đồ hoang dã theo môi trường và cấp quái.",
          panelX + 10, textY, panelWidth - 20, false) + 4;
      if (status == 2) {
        if (this.loadedSpecies != entry[0]) {
          this.loadedSpecies = entry[0];
          PokeBallManager.requestSpeciesInfo(entry[0]);
        }
        final SpeciesInfo info = PokeBallManager.getSpeciesInfo(entry[0]);
        if (info != null && info.description.length() > 0) {
          UiWidgets.drawWrappedText(g, 3, info.description,
              panelX + 10, noteBottom, panelWidth - 20, false, 8017460);
        }
      }
      return;
    }
    // Known table-only species get the tier and generation lines first, then the full detail view.
    paintSpeciesDetail(g, entry[0], panelX + 10, textY, panelWidth - 20, y + height - 6);
  }
}
