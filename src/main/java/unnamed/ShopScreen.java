/*
 * Runs the shop screen. readView or enter loads the goods into ShopData and resets the per-visit
 * state. update and handleKey process input each frame, and paint draws either the buy list or the
 * sell grid. A pressed row sets selection, and paint then calls openSelection, which picks a
 * purchase panel and a ChoiceListener check by mode and item type. Those check classes send the
 * purchases through GameClient, while getVisibleItems caches the filtered list under a hash key of
 * its inputs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One shared instance, created by getInstance, is what every static entry point acts on.
 */
public final class ShopScreen extends BaseScreen {
  /**
   * Modes seen in the code: 0 prices each entry through getItemPrice and getMaxAffordable, 1
   * filters BagItems by type chips, 2 lists GameData.units by tier, 3 is the server list with no
   * sell tab, and 4 lists material units.
   */
  private static final int MODE_SPECIAL_SHOP = 2;
  private static final int MODE_ITEMS = 3;
  private static final int MODE_MATERIAL_SHOP = 4;

  public static ShopScreen instance;

  public ShopScreen() {
  }

  /**
   * Creates the instance lazily on first use; later calls return the same object.
   */
  public static ShopScreen getInstance() {
    if (instance == null) {
      instance = new ShopScreen();
    }

    return instance;
  }

  /**
   * The server's answer to GameClient.open: b view, then for the shop (6) b mode and the goods
   * (ShopData.load), for the storage (8) what StorageScreen.read takes.
   */
  public static void readView(DataInputStream in) throws IOException {
    // A view byte of 8 hands the rest of the stream to StorageScreen. Any other value is treated
    // as the shop, and the mode byte follows.
    if (in.readByte() == 8) {
      StorageScreen.read(in);
      return;
    }
    int mode = in.readByte();
    // Whatever available() reports as remaining is copied as the goods payload and kept on the
    // screen.
    byte[] data = new byte[in.available()];
    in.readFully(data);
    enter(mode, data);
  }

  /**
   * Resets every per-visit field so the tab, selection, scroll or art from the previous shop
   * cannot carry over. The input busy flag is cleared before `show` so the new screen accepts
   * input at once. New goods (data) replace the shop's; null keeps them.
   */
  public static void enter(int mode, byte[] data) {
    ShopScreen screen = getInstance();
    screen.mode = mode;
    screen.data = data;
    // With null data ShopData keeps its previous goods, which is how refresh re-enters items mode
    // without new data.
    if (data != null) {
      ShopData.load(mode, data);
    }
    screen.tab = 0;
    screen.selectedIndex = 0;
    screen.selection = null;
    screen.lastSelection = null;
    screen.quantity = 1;
    screen.scroll.setPos(0);
    Game.inputState.blocked = false;
    Game.resetInput();
    screen.show();
    // Effect 3 fires on entry, and closeMenu fires effect 1 on exit.
    EnvironmentController.fireFx(3);
  }

  /**
   * If the shop is not on screen in items mode, re-enters that mode keeping ShopData's goods.
   * Otherwise it clears the selection and the cached list, so the next getVisibleItems call
   * rebuilds from current data.
   */
  public static void refresh() {
    ShopScreen screen = getInstance();
    if (Game.currentScreen != screen || screen.mode != MODE_ITEMS) {
      enter(MODE_ITEMS, null);
      return;
    }
    screen.selection = null;
    // Clearing lastSelection lets openSelection open a panel again for the same item.
    screen.lastSelection = null;
    screen.cachedItems = null;
  }

  /**
   * Returns the trimmed shop title with its first character upper-cased, or a fixed fallback when
   * the title is null or blank. Example: "  mua " becomes "Mua".
   */
  static String getDisplayName() {
    String title = ShopData.shopTitle;
    if (title == null || title.trim().length() == 0) {
      return "Chọn";
    }
    title = title.trim();
    return DiacriticMatcher.toUpperChar(title.charAt(0)) + title.substring(1);
  }

  /**
   * Compares the lower-cased display name with ACTION_BUY. The blank-title fallback never matches,
   * so a missing title counts as not buying, which zeroes prices in items mode.
   */
  static boolean isBuyMode() {
    return ACTION_BUY.equals(DiacriticMatcher.toLowerString(getDisplayName()));
  }

  /**
   * Set by enter; it selects the title, the list source, the tab labels and the purchase panel.
   */
  int mode;
  byte[] data;
  /**
   * 0 is the buy list and 1 the sell grid of GameData.bagItems; paint forces 0 in items mode.
   */
  int tab;
  /**
   * Chip index in the buy list, or category slot in the sell grid; 0 means all in the special-shop
   * and mode 1 chip rows.
   */
  int selectedIndex;
  /**
   * Row the player pressed; openSelection turns it into a panel.
   */
  Object selection;
  /**
   * Starting quantity for mode 0 panels, clamped to the affordable range; ShopSelectItemAction
   * resets it to 1.
   */
  int quantity = 1;
  final Scroller scroll = new Scroller();

  /**
   * Maps a special-shop chip to a Pricing.tierOf value. Chip 0 is never looked up because it shows
   * everything, and chips 1 to 3 match tiers 2, 1 and 0, the same order in which getTabLabels
   * titles currencies.
   */
  static final int[] categoryMap = new int[] {
      -1, 2, 1, 0
  };
  /**
   * Result of buildItemList, valid while cacheKey matches the key from getVisibleItems; refresh
   * nulls it to force a rebuild.
   */
  private Vector cachedItems;
  /**
   * A computed key that happens to equal the initial 1 still rebuilds, because cachedItems starts
   * null.
   */
  private int cacheKey = 1;

  static final String ACTION_BUY = "mua";
  private static final String TITLE_POKEMON_MART = "Pok\u00E9 Mart";
  private static final String TITLE_SPECIAL_SHOP = "C\u1EEDa h\u00E0ng \u0111\u1EB7c bi\u1EC7t";
  private static final String TITLE_MATERIAL_SHOP = "C\u1EEDa h\u00E0ng nguy\u00EAn li\u1EC7u";
  private static final String TITLE_ITEM_SHOP = "C\u1EEDa h\u00E0ng";
  private static final String ITEM_SHOP_DEFAULT_TITLE = "V\u1EADt ph\u1EA9m";
  private static final String DIALOG_SHOP_EMPTY = "C\u1EEDa h\u00E0ng ch\u01B0a c\u00F3 h\u00E0ng";
  private static final String DIALOG_BAG_EMPTY = "H\u00E0nh trang kh\u00F4ng c\u00F3 \u0111\u1ED3 \u0111\u1EC3 b\u00E1n";
  private static final String ITEM_LABEL_PREFIX = "Thu\u1ED1c ";
  private static final String ITEM_LEVEL_PREFIX = "C\u1EA5p ";
  private static final String ITEM_OWNED_PREFIX = "\u0110ang c\u00F3 ";
  /**
   * Caps one potion purchase; POTION_TOTAL_MAX caps how many the player may hold, and both are
   * applied in getMaxAffordable.
   */
  private static final int POTION_QUANTITY_MAX = 120;
  private static final int POTION_TOTAL_MAX = 999;
  static final String MSG_NOT_ENOUGH_COINS = "Kh\u00F4ng \u0111\u1EE7 xu.";
  static final String MSG_POTION_MAX = "Kh\u00F4ng mua th\u00EAm \u0111\u01B0\u1EE3c (t\u1ED1i \u0111a 999 b\u00ECnh).";
  static final String MSG_ITEM_SHOP_EMPTY = "V\u1EADt ph\u1EA9m kh\u00F4ng c\u00F2n trong danh s\u00E1ch.";
  /**
   * Caps both the amount of one material held and one purchase in showProductDialog.
   */
  private static final int PRODUCT_QUANTITY_MAX = 300;
  /**
   * Upper bound on the quantity offered in showBagItemDialog.
   */
  private static final int MAX_QUANTITY_BUTTONS = 10;
  /**
   * Selection whose panel was already opened; it stops openSelection from reopening a panel on
   * every paint.
   */
  private Object lastSelection;

  /**
   * Runs the world's update with the pointer press and release flags cleared, so the world behind
   * the shop cannot act on this frame's touch. The flags are restored afterwards for the shop, and
   * any throw from the world is swallowed so the shop keeps running.
   */
  public void update() {
    boolean previousInputIgnored = Game.pointerPressed;
    boolean previousTouchBlocked = Game.pointerReleased;
    Game.pointerPressed = false;
    Game.pointerReleased = false;
    try {
      Game.world.update();
    } catch (Throwable ignored) {
    }
    Game.pointerPressed = previousInputIgnored;
    Game.pointerReleased = previousTouchBlocked;

    // world.update may have switched screens or opened a dialog; keys are handled only while the
    // shop is current and no dialog is up.
    if (Game.currentScreen != this || Game.dialog != null) {
      return;
    }

    // Keys 4 and 6 flip the tab through 1 - tab; items mode is excluded because it has no sell
    // tab.
    if (mode != MODE_ITEMS && (Game.isKeyPressed(4) || Game.isKeyPressed(6))) {
      setTab(1 - tab);
    }
    if (Game.isKeyPressed(2)) {
      // Key 2 scrolls by minus one step and key 8 by plus one, where a step is a small button plus
      // spacing.
      scroll.scrollBy(-(UiWidgets.smallButtonSize() + UiWidgets.spacing()));
    } else if (Game.isKeyPressed(8)) {
      scroll.scrollBy(UiWidgets.smallButtonSize() + UiWidgets.spacing());
    }
  }

  static PlayerState getPlayer() {
    return Game.world.player;
  }

  /**
   * Fires effect 1 and returns to the world view; the shop's fields keep their values until the
   * next enter.
   */
  void closeMenu() {
    EnvironmentController.fireFx(1);
    Game.world.show();
  }

  /**
   * The first back press only drops the selection, and a press with nothing selected leaves the
   * shop.
   */
  void back() {
    if (selection != null) {
      selection = null;
    } else {
      closeMenu();
    }
  }

  public boolean handleKey(int keyCode) {
    // While a dialog is open or input is blocked, keys are left unhandled.
    if (Game.dialog != null || Game.inputState.blocked) {
      return false;
    }
    // Either of these two codes triggers back and reports the key as consumed; any other key
    // returns false.
    if (keyCode == -7 || keyCode == 27) {
      back();
      return true;
    }
    return false;
  }

  public void onHide() {
  }

  /**
   * The list content changes wholly between tabs, so the category, selection and scroll all
   * restart.
   */
  void setTab(int index) {
    tab = index;
    selectedIndex = 0;
    selection = null;
    scroll.setPos(0);
  }

  public void paint(Graphics g) {
    // A failure drawing the world background is swallowed so the shop frame still draws.
    try {
      GameWorld.paintBackground(g);
    } catch (Throwable ignored) {
    }
    UiWidgets.drawFrame(g);
    // Tab actions are built on every paint: index 0 selects buy and index 1 selects sell, in the
    // same order as tabLabels.
    Object[] tabActions = new Object[2];
    tabActions[0] = new ShopBuyTabAction(this);
    tabActions[1] = new ShopSellTabAction(this);
    String title = mode == 0 ? TITLE_POKEMON_MART
        : mode == 2 ? TITLE_SPECIAL_SHOP
            : mode == 4 ? TITLE_MATERIAL_SHOP
            : TITLE_ITEM_SHOP;
    // Items mode forces the buy tab on each paint and prefers the trimmed ShopData.itemsTitle over
    // the fixed title.
    if (mode == 3) {
      tab = 0;
      String configuredTitle = ShopData.itemsTitle;
      title = configuredTitle == null || configuredTitle.trim().length() == 0
          ? ITEM_SHOP_DEFAULT_TITLE
          : configuredTitle.trim();
    }
    String[] tabLabels = mode == 3
        ? null
        : new String[] {
            "Mua",
            "B\u00E1n"
        };
    // The returned array is read as the content area's x, y, width and height.
    int[] rect = UiWidgets.layoutDialog(g, title, tabLabels, tab, tabActions, new ShopExitAction(this));
    int x = rect[0];
    int y = rect[1];
    int width = rect[2];
    int height = rect[3];

    // Only the buy side calls openSelection; the sell grid opens ItemActionPanel itself through
    // ShopItemCallback.
    if (tab == 1) {
      drawTabs(g, x, y, width, height);
    } else {
      drawItemList(g, x, y, width, height);
      openSelection();
    }
  }

  void openSelection() {
    Object currentSelection = selection;
    // Returns when nothing is selected, the selection's panel was already opened, or another panel
    // or dialog is showing. Because paint calls this every frame, this gate is what makes each
    // selection open only once.
    if (currentSelection == null || currentSelection == lastSelection || ItemActionPanel.isOpen() || Game.dialog != null) {
      return;
    }

    lastSelection = currentSelection;
    ShopClearSelectionAction clearSelection = new ShopClearSelectionAction(this);
    // Material-mode units get the quantity dialog; other UnitInfo entries are special-shop units
    // bought one at a time.
    if (currentSelection instanceof UnitInfo && mode == MODE_MATERIAL_SHOP) {
      showProductDialog((UnitInfo) currentSelection, clearSelection);
      return;
    }
    if (currentSelection instanceof UnitInfo) {
      UnitInfo product = (UnitInfo) currentSelection;
      // The GameData.getSpecialUnit entry, when found, supplies the score and tier, while the list
      // entry is still passed on as selected.
      UnitInfo catalogProduct = GameData.getSpecialUnit(product.width);
      if (catalogProduct != null) {
        product = catalogProduct;
      }
      int currency = Pricing.tierOf(product);
      ItemActionPanel.openShopItem(product, product.score, currency, 1,
          new ShopEquipmentBuyCheck(this, currency, product, currentSelection), clearSelection);
      return;
    }

    // Every remaining selection is cast to BagItem.
    BagItem item = (BagItem) currentSelection;
    if (mode == MODE_ITEMS) {
      showBagItemDialog(item, clearSelection);
      return;
    }
    // In mode 0 the panel's maximum is at least 1, even when maxAffordable is 0, so
    // ShopPotionBuyCheck can report the reason. The starting quantity is the remembered quantity
    // clamped to that maximum; example: maxAffordable 7 and quantity 10 start at 7.
    if (mode == 0) {
      byte typeId = item.typeId;
      int maxAffordable = getMaxAffordable(typeId);
      ItemActionPanel.openShopItem(new Integer(typeId), getItemPrice(typeId), 0, Math.max(1, maxAffordable),
          new ShopPotionBuyCheck(this, maxAffordable, typeId), clearSelection);
      ItemActionPanel.getInstance().quantity = Math.max(1,
          Math.min(Math.max(1, maxAffordable), quantity));
      return;
    }

    // Other modes buy one item at info.price. Nonzero flags switch the panel to currency 1 and
    // make ShopBagItemCheck skip the coin check, and a missing ItemInfo gives price 0 in currency
    // 0.
    ItemInfo info = MenuPanel.getItemInfo(item);
    boolean paidForRankInsignia = info != null && info.flags != 0;
    long price = info == null ? 0L : info.price;
    ItemActionPanel.openShopItem(item, price, paidForRankInsignia ? 1 : 0, 1,
        new ShopBagItemCheck(this, paidForRankInsignia, price, item), clearSelection);
  }

  void showBagItemDialog(BagItem item, Action onClose) {
    // slot is the item's position in shopItems by Vector.indexOf, or -1 when it is absent;
    // ShopBulkBuyCheck checks for this.
    int slot = ShopData.getInstance().shopItems.indexOf(item);
    short itemId = ShopData.getInstance().selectedId;
    boolean buy = isBuyMode();
    // In buy mode the price is the value of the item's effect with stat id 125. Otherwise the
    // price is 0 and the panel is labeled with the display name.
    long price = buy ? getItemCount(item, 125) : 0L;
    int maxQuantity = 1;
    if (buy) {
      // The maximum is the least of 10, the free bag slots, and gems divided by price (1 when the
      // price is 0). Example: cap 50, bag 46, gems 250 and price 100 give min(10, 4, 2) = 2.
      maxQuantity = Math.min(MAX_QUANTITY_BUTTONS, Math.min(Math.max(0, SaveState.getLevelCap(getPlayer()) - getPlayer().getBagCount()),
          price > 0L ? (int) Math.min(MAX_QUANTITY_BUTTONS, getPlayer().gems / price) : 1));
      // A full bag gives 0, which is lifted to 1 so the panel still opens and ShopBulkBuyCheck
      // reports the full bag.
      maxQuantity = Math.max(1, maxQuantity);
    }
    ItemActionPanel.openShopItemLabeled(item, price, 1, maxQuantity,
        buy ? null : getDisplayName(),
        new ShopBulkBuyCheck(this, slot, buy, price, itemId), onClose);
  }

  /**
   * Returns the value of the first effect whose stat id equals effectCode, or 0 when item is null
   * or no effect matches.
   */
  static int getItemCount(BagItem item, int effectCode) {
    for (int i = 0; item != null && i < item.effects.size(); i++) {
      ItemEffect effect = (ItemEffect) item.effects.elementAt(i);
      if (effect.getStatId() == effectCode) {
        return effect.getValue();
      }
    }
    return 0;
  }

  /**
   * Sums the quantities in both PlayerState.materials and lockedMaterials for entries whose typeId
   * equals unitWidth; a null list counts as empty.
   */
  static int countOwned(int unitWidth) {
    int total = 0;
    Vector[] slotGroups = new Vector[] {
        PlayerState.materials, PlayerState.lockedMaterials
    };
    for (int group = 0; group < slotGroups.length; group++) {
      for (int i = 0; slotGroups[group] != null && i < slotGroups[group].size(); i++) {
        GemSlot slot = (GemSlot) slotGroups[group].elementAt(i);
        if (slot.typeId == unitWidth) {
          total += slot.quantity;
        }
      }
    }
    return total;
  }

  void showProductDialog(UnitInfo product, Action onClose) {
    // The GameData.getUnit entry, when present, supplies the level, score and name. Level 0 prices
    // in currency 0 against coins, and any other level in currency 1 against gems.
    UnitInfo resolved = GameData.getUnit(product.width);
    UnitInfo displayProduct = resolved != null ? resolved : product;
    int currency = displayProduct.level == 0 ? 0 : 1;
    long wallet = currency == 0 ? getPlayer().coins : getPlayer().gems;
    // Room left under the 300 cap; 0 when the player is already at or over it.
    int ownedCapacity = Math.max(0, PRODUCT_QUANTITY_MAX - countOwned(displayProduct.width));
    // Least of the capacity, 300, and wallet divided by score (the capacity alone when score is 0
    // or less), then at least 1. Example: 280 owned, score 15 and 200 gems give min(20, 13) = 13.
    int maxBuy = Math.max(1, Math.min(ownedCapacity,
        Math.min(PRODUCT_QUANTITY_MAX,
            displayProduct.score <= 0 ? ownedCapacity : (int) Math.min(ownedCapacity, wallet / displayProduct.score))));
    // The panel receives a GemSlot with only typeId set, not the UnitInfo.
    GemSlot quantityCarrier = new GemSlot();
    quantityCarrier.typeId = displayProduct.width;
    ItemActionPanel.openShopItem(quantityCarrier, displayProduct.score, currency, maxBuy,
        new ShopProductBuyCheck(this, ownedCapacity, currency, displayProduct), onClose);
  }

  /**
   * Sell tab: a BagPanel category grid whose slot actions change only selectedIndex and scroll. A
   * selectedIndex past the category count falls back to category 0.
   */
  private void drawTabs(Graphics g, int x, int y, int width, int height) {
    Object[] slotActions = new Object[BagPanel.categoryNames.length];
    for (int i = 0; i < slotActions.length; i++) {
      slotActions[i] = new ShopSelectIndexAction(this, i);
    }
    int selected = selectedIndex < BagPanel.categoryNames.length ? selectedIndex : 0;
    BagPanel.drawGridPanel(g, scroll, x, y, width, height, selected, BagPanel.buildItemList(selected), false,
        ItemActionPanel.getItem(), slotActions, new ShopItemCallback(this), 1);
  }

  private void drawItemList(Graphics g, int x, int y, int width, int height) {
    int spacing = UiWidgets.spacing();
    UiWidgets.drawPanel(g, x, y, width, height);
    int statsHeight = UiWidgets.clampToMinWidth(26);
    // drawStats returns the bottom of its badge rows, which may wrap, so the chips and the list
    // start below however many rows were drawn; mode 2 adds a third currency.
    int statsY = drawStats(g, x + 6, y + 4, width - 12, statsHeight, mode == 2);
    int listY = statsY + spacing;
    String[] tabLabels = getTabLabels();
    if (tabLabels != null) {
      Object[] tabActions = new Object[tabLabels.length];
      for (int i = 0; i < tabLabels.length; i++) {
        tabActions[i] = new ShopCategoryAction(this, i);
      }
      int chipHeight = UiWidgets.drawChipRow(g, x + 6, listY, width - 12, tabLabels, selectedIndex, tabActions);
      listY += chipHeight + spacing;
    }
    Vector items = getVisibleItems();
    int listHeight = y + height - 4 - listY;
    // An empty list shows a card instead. Its message depends on items mode and, outside it, on
    // the tab.
    if (items.size() == 0) {
      UiWidgets.drawTitledCard(g, x + 4, listY, width - 8, listHeight,
          mode == MODE_ITEMS ? "Kh\u00F4ng c\u00F3 v\u1EADt ph\u1EA9m"
              : tab == 0 ? DIALOG_SHOP_EMPTY : DIALOG_BAG_EMPTY,
          null);
      return;
    }
    // The row height is the largest of the minimum hit region plus 2, five sixths of a small
    // button, and two text lines with padding.
    int meaningfulHeight = HitRegions.minRegion + 2;
    int compactHeight = UiWidgets.smallButtonSize() * 5 / 6;
    int textHeight = 2 + Fonts.regular.getHeight() + 1 + Fonts.small.getHeight() + 3;
    int rowHeight = Math.max(Math.max(meaningfulHeight, compactHeight), textHeight);
    UiWidgets.drawScrollableList(g, scroll, x + 4, listY, width - 8, listHeight,
        items.size(), rowHeight, new ShopItemRenderer(this, items));
  }

  /**
   * Lays balance badges left to right and wraps to a new row when the next badge would pass the
   * right edge, then returns the bottom y. The first badge in a row is never wrapped, so a badge
   * wider than the area overflows instead. botan adds currency 2. Example: width 100 and badges 60
   * and 50 put the second badge on a row at top + height + spacing.
   */
  static int drawStats(Graphics g, int x, int y, int width, int height, boolean botan) {
    int spacing = UiWidgets.spacing();
    int[] currencies = botan ? new int[] {
        0, 1, 2
    } : new int[] {
        0, 1
    };
    int left = x;
    int top = y;
    for (int i = 0; i < currencies.length; i++) {
      long value = Pricing.amountOf(getPlayer(), currencies[i]);
      int itemWidth = CurrencyHelper.measureBalanceBadge(currencies[i], value, height, Fonts.regular);
      if (left > x && left + itemWidth > x + width) {
        left = x;
        top += height + spacing;
      }
      left += CurrencyHelper.drawBalanceBadge(g, currencies[i], value, left, top, height, Fonts.regular) + spacing;
    }
    return top + height;
  }

  /**
   * Static setter for lastSelection used by ShopClearSelectionAction; it returns the value it set.
   */
  static Object setSelected(ShopScreen self, Object value) {
    self.lastSelection = value;
    return value;
  }

  Vector getVisibleItems() {
    // The list is rebuilt only when one of its inputs changes.
    int key = ((((SaveState.dirtyCount * 31 + tab * 7 + mode * 3 + selectedIndex) * 31
        + UiWidgets.identityHash(GameData.bagItems)) * 31
        + UiWidgets.identityHash(GameData.units)) * 31
        + UiWidgets.identityHash(ShopData.getInstance().shopItems)) * 31
        + (mode == MODE_ITEMS ? UiWidgets.identityHash(ShopData.getInstance().shopItems) : 0);
    if (cachedItems != null && key == cacheKey) {
      return cachedItems;
    }
    cachedItems = buildItemList();
    cacheKey = key;
    return cachedItems;
  }

  private Vector buildItemList() {
    Vector result = new Vector();
    // The sell tab lists every bag item, whatever the mode.
    if (tab == 1) {
      for (int i = 0; i < GameData.bagItems.size(); i++) {
        result.addElement(GameData.bagItems.elementAt(i));
      }
      return result;
    }

    if (mode == MODE_ITEMS) {
      Vector source = ShopData.getInstance().shopItems;
      for (int i = 0; source != null && i < source.size(); i++) {
        result.addElement(source.elementAt(i));
      }
      return result;
    }
    // Special shop: living units, all of them when selectedIndex is 0, otherwise those whose tier
    // equals categoryMap[selectedIndex]; an index past the map keeps none.
    if (mode == 2) {
      for (int i = 0; i < GameData.units.size(); i++) {
        UnitInfo unit = (UnitInfo) GameData.units.elementAt(i);
        if (unit.alive
            && (selectedIndex == 0 || selectedIndex < categoryMap.length && Pricing.tierOf(unit) == categoryMap[selectedIndex])) {
          result.addElement(unit);
        }
      }
      return result;
    }

    Vector source = ShopData.getInstance().shopItems;
    // Material mode keeps only the UnitInfo entries of shopItems.
    if (mode == MODE_MATERIAL_SHOP) {
      for (int i = 0; source != null && i < source.size(); i++) {
        if (source.elementAt(i) instanceof UnitInfo) {
          result.addElement(source.elementAt(i));
        }
      }
      return result;
    }

    // The remaining modes cast shopItems to BagItem, and only mode 1 filters by chip, where chip k
    // keeps the k-th type in getBagItemIds order. Example: with types [5, 2], chip 2 keeps type 2.
    Vector categories = mode == 1 ? getBagItemIds() : null;
    for (int i = 0; source != null && i < source.size(); i++) {
      BagItem item = (BagItem) source.elementAt(i);
      if (mode == 1 && selectedIndex > 0) {
        ItemInfo info = MenuPanel.getItemInfo(item);
        if (info == null || selectedIndex - 1 >= categories.size()
            || ((Integer) categories.elementAt(selectedIndex - 1)).intValue() != info.type) {
          continue;
        }
      }
      result.addElement(item);
    }
    return result;
  }

  /**
   * Distinct ItemInfo types of shopItems in first-seen order; Vector.contains compares with
   * Integer.equals, so repeats are dropped, and items without info are skipped.
   */
  Vector getBagItemIds() {
    Vector categoryIds = new Vector();
    Vector items = ShopData.getInstance().shopItems;
    for (int i = 0; items != null && i < items.size(); i++) {
      ItemInfo info = MenuPanel.getItemInfo((BagItem) items.elementAt(i));
      if (info != null) {
        Integer category = new Integer(info.type);
        if (!categoryIds.contains(category)) {
          categoryIds.addElement(category);
        }
      }
    }
    return categoryIds;
  }

  String[] getTabLabels() {
    if (tab == 1 || mode == MODE_ITEMS) {
      return null;
    }
    // Four chips: the all chip, then currency titles 2, 1 and 0, lined up with categoryMap.
    if (mode == MODE_SPECIAL_SHOP) {
      return new String[] {
          "T\u1EA5t c\u1EA3", CurrencyHelper.getTitle(2), CurrencyHelper.getTitle(1), CurrencyHelper.getTitle(0)
      };
    }
    if (mode != 1) {
      return null;
    }

    Vector categoryIds = getBagItemIds();
    // Mode 1 shows an all chip plus one chip per type only when there are at least two types. A
    // null return makes drawItemList skip the chip row.
    if (categoryIds.size() <= 1) {
      return null;
    }

    String[] labels = new String[categoryIds.size() + 1];
    labels[0] = "T\u1EA5t c\u1EA3";
    for (int i = 0; i < categoryIds.size(); i++) {
      String label = ItemTypeNames.nameOf(((Integer) categoryIds.elementAt(i)).intValue());
      // Types without a name get a fixed fallback label.
      labels[i + 1] = label == null ? "Kh\u00E1c" : label;
    }
    return labels;
  }

  void drawItemEntry(Graphics g, Object selection, int x, int y, int width, int height) {
    int slotSize = MenuPanel.drawBadgeSquare(g, x, y, height);
    String primary;
    String secondary;
    int wallet = 0;
    long value;
    // Material rows use the catalog unit from GameData.getUnit, icon id health + 6500, the owned
    // count from countOwned, and the currency by level, as in showProductDialog.
    if (selection instanceof UnitInfo && mode == MODE_MATERIAL_SHOP) {
      UnitInfo product = (UnitInfo) selection;
      UnitInfo catalogProduct = GameData.getUnit(product.width);
      if (catalogProduct != null) {
        product = catalogProduct;
      }
      IconCache.drawItemIcon(g, (short) (product.health + 6500),
          x + 3 + slotSize / 2, y + 3 + slotSize / 2, slotSize, 22);
      primary = product.name;
      secondary = ITEM_OWNED_PREFIX + countOwned(product.width);
      value = product.score;
      wallet = product.level == 0 ? 0 : 1;
    } else if (selection instanceof UnitInfo) {
      UnitInfo product = (UnitInfo) selection;
      UnitInfo catalogProduct = GameData.getSpecialUnit(product.width);
      if (catalogProduct != null) {
        product = catalogProduct;
      }
      IconCache.drawItemIcon(g, (short) (product.health + 5500),
          x + 3 + slotSize / 2, y + 3 + slotSize / 2, slotSize, 27);
      primary = product.name;
      secondary = product.description;
      value = product.score;
      wallet = Pricing.tierOf(product);
    } else {
      BagItem item = (BagItem) selection;
      // Mode 0 buy rows use the itemDefs name and price and show the held count from countPotions.
      if (mode == 0 && tab == 0) {
        MenuPanel.drawBadgeIcon(g, item.typeId, x + 3 + slotSize / 2,
            y + 3 + slotSize / 2, slotSize);
        primary = getItemName(item.typeId);
        int ownedCount = countPotions(item.typeId);
        secondary = ITEM_OWNED_PREFIX + ownedCount;
        value = getItemPrice(item.typeId);
      } else {
        ItemInfo info = MenuPanel.getItemInfo(item);
        int colorIndex = ColorUtil.rarityColor(item.rarity);
        if (colorIndex >= 0) {
          ColorUtil.drawRarityFrame(g, x + 3, y + 3, slotSize, colorIndex);
        }
        if (info != null) {
          UiWidgets.drawIcon(g, info.iconId, x + 3 + slotSize / 2,
              y + 3 + slotSize / 2,
              slotSize >= 26 ? slotSize / 22.0F : 1.0F);
        }
        primary = info == null ? "?" : GraphicsText.stripLevelSuffix(info.name);
        String category = info == null ? null : ItemTypeNames.nameOf(info.type);
        secondary = ITEM_LEVEL_PREFIX + MenuPanel.getItemLevel(item, info)
            + (category != null ? " \u00B7 " + category : "");
        // The sell tab shows price / 5 plus rank * 1000, so price 500 and rank 2 give 2100; the
        // buy tab shows info.price. A nonzero flags value prices the buy tab in currency 1.
        value = info == null ? 0L : tab == 1 ? info.price / 5 + info.rank * 1000 : info.price;
        if (info != null && info.flags != 0 && tab == 0) {
          wallet = 1;
        }
        // Items mode overrides the value with effect 125 (0 when not buying) in currency 1. It
        // appends the effect 126 count when that count is above 1.
        if (mode == MODE_ITEMS) {
          value = isBuyMode() ? getItemCount(item, 125) : 0L;
          wallet = 1;
          int quantity = getItemCount(item, 126);
          if (quantity > 1) {
            primary = primary + " x" + quantity;
          }
        }
      }
    }

    // Items-mode rows with value 0 hide the price, and the text then gets the width the price
    // would have taken.
    boolean showPrice = mode != MODE_ITEMS || value > 0L;
    int priceWidth = showPrice ? CurrencyHelper.measureAmount(wallet, value, Fonts.regular, true) : 0;
    int primaryY = y + 2;
    PanelRenderer.drawTwoLineText(g, Fonts.regular, Fonts.small, primary, secondary,
        x + slotSize + 9,
        primaryY,
        width - slotSize - 22 - priceWidth,
        y + 3 + Fonts.regular.getHeight(),
        width - slotSize - 14);
    if (showPrice) {
      CurrencyHelper.drawAmountLabel(g, wallet, value, x + width - 8 - priceWidth, y + 2, Fonts.regular, true);
    }
  }

  /**
   * Takes the least of the coin limit (coins / price, at most 120, or 120 when the price is 0) and
   * the holding limit (999 minus the held count, at most 120), floored at 0. Example: price 30,
   * coins 500 and 990 held give min(16, 9) = 9.
   */
  int getMaxAffordable(int potionType) {
    int price = getItemPrice(potionType);
    long coins = getPlayer().coins;
    int maxByCoins = price <= 0 ? POTION_QUANTITY_MAX : (int) Math.min(POTION_QUANTITY_MAX, coins / price);
    int maxByPossession = Math.min(POTION_QUANTITY_MAX, POTION_TOTAL_MAX - countPotions(potionType));
    return Math.max(0, Math.min(maxByCoins, maxByPossession));
  }

  /**
   * How many of a potion type the player holds; 0 for a type past the counts the bag gave.
   */
  static int countPotions(int potionType) {
    int[] counts = getPlayer().itemCounts;
    // A null counts array also gives 0.
    return counts != null && potionType >= 0 && potionType < counts.length ? counts[potionType] : 0;
  }

  /**
   * Falls back to a fixed prefix plus the index when the definition or its name is missing or
   * empty. The catch also covers an out-of-range index or a null table.
   */
  static String getItemName(int index) {
    try {
      String name = GameData.itemDefs[index].name;
      if (name != null && name.length() > 0) {
        return name;
      }
    } catch (Throwable ignored) {
    }
    return ITEM_LABEL_PREFIX + index;
  }

  /**
   * Returns 0 when the definition cannot be read; getMaxAffordable then limits that potion only by
   * the 120 and 999 caps.
   */
  static int getItemPrice(int index) {
    try {
      return GameData.itemDefs[index].price;
    } catch (Throwable ignored) {
      return 0;
    }
  }
}
