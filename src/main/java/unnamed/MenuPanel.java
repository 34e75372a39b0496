/*
 * Drives a five-tab, full-screen player menu held as one shared panel. open() resets every
 * selection field and shows the panel. paint() draws the frame and dispatches on tab to the
 * equipment grid, the stats card, the move list, the pet list or the appearance layout, and
 * update() runs the world behind it with pointer input hidden before it reads the arrow keys.
 * Selection nests from selectedSlot down through selectedItem or selectedMove, and onBack unwinds
 * one level per press before closing. Drawing code rewrites the static gridLayout, gridBounds and
 * petListLayout arrays each frame, and brackets sprite draws by setting avatarOuterW and then
 * restoring it to 1000.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends BaseScreen
{
  /**
   * The one panel shared by every open call, created on the first getInstance and then reused, so
   * selection fields survive between openings unless open() clears them.
   */
  public static MenuPanel instance;
  /**
   * Its length sets the tab count: update wraps left and right key moves modulo this length, and
   * paint builds one TabSelectAction per entry.
   */
  static final String[] tabNames = {"Trang b\u1ecb", "Ch\u1ec9 s\u1ed1", "K\u1ef9 n\u0103ng", "Th\u00fa", "Ngo\u1ea1i h\u00ecnh"};
  /**
   * Current tab index; paint sends 0 to the equipment grid, 1 to the stats card, 2 to moves, 3 to
   * pets, and any other value to the appearance layout.
   */
  int tab;
  /**
   * Equipment slot being inspected: -1 for none, 0 to 11 index categoryNames and the arrays
   * parallel to it, 11 is the mount slot with its own panels, and 99 (set by openDefault) browses
   * the whole bag with the category chips.
   */
  int selectedSlot = -1;
  /**
   * Item whose action panel should be shown; loadSelectedItem opens that panel once per distinct
   * item.
   */
  BagItem selectedItem;
  /**
   * Passed as the third argument to ItemActionPanel.open; setItem stores its equipped flag here
   * just before loading.
   */
  boolean forceRefresh;
  final Scroller scroller = new Scroller();
  /**
   * Skill index whose detail view drawSkillLayout shows in place of the move grid, or -1 for the
   * grid; onBack clears it first when on tab 2.
   */
  int selectedMove = -1;
  /**
   * On the skill tab, selects the second chip (the learnable list) when true and the learned-move
   * grid when false; open() resets it, so openBag must set it after opening.
   */
  boolean pendingAction;
  /**
   * Twelve slot labels. Index i here lines up with categoryTypes, iconOffsets and
   * categoryDescriptions, and index 11 is the mount slot.
   */
  static final String[] categoryNames = {"\u0110\u1ed3 c\u1ea7m tay", "Kh\u0103n qu\u00e0ng", "B\u0103ng \u0111\u00f4", "\u0110ai", "V\u00f2ng c\u1ed5", "Huy hi\u1ec7u", "Huy hi\u1ec7u 2", "G\u0103ng \u0111\u1ea5m", "L\u00f4ng v\u0169", "Phi\u1ebfn \u0111\u00e1 h\u1ec7", "Ruy b\u0103ng", "Th\u00fa c\u01b0\u1ee1i"};
  /**
   * Item types each slot accepts. Slot 0 lists types 3 to 7, which canEquip narrows to 3 +
   * classId. Slots 5 and 6 both accept type 8 and are split by slotVariant. Slot 11 accepts no
   * type, so no bag item ever matches it.
   */
  static final int[][] categoryTypes = new int[][] {{3, 4, 5, 6, 7}, {0}, {2}, {1}, {9}, {8}, {8}, {11}, {10}, {12}, {19}, new int[0]};
  /**
   * Glyph index passed to VectorIcons.drawIcon when the slot is empty.
   */
  static final int[] iconOffsets = new int[] {22, 25, 15, 19, 16, 24, 24, 20, 23, 22, 27, 0};
  /**
   * Slot under a held pointer, recorded by drawEquipSlot while slots are drawn and consumed by
   * drawItemLayout after all twelve are drawn; it is reset to -1 there, so the tooltip appears
   * only on frames in which the pointer is still held over a slot.
   */
  static int hoverSlot = -1;
  /**
   * Tooltip anchor: horizontal centre and top edge of the hovered slot, so the tooltip sits just
   * above it.
   */
  static int hoverX;
  static int hoverY;
  /**
   * Hint text per slot, shown when a slot has no matching item; the blocked-by-level count from
   * collectItems is prefixed when non-zero.
   */
  static final String[] categoryDescriptions = new String[] {"\u0110\u1ed3 c\u1ea7m tay theo d\u00f2ng Pok\u00e9mon: mua \u1edf Pok\u00e9 Mart ho\u1eb7c nh\u1eadn t\u1eeb nhi\u1ec7m v\u1ee5 ch\u00ednh.", "Kh\u0103n qu\u00e0ng: r\u01a1i t\u1eeb Pok\u00e9mon hoang d\u00e3, mua \u1edf Pok\u00e9 Mart.", "B\u0103ng \u0111\u00f4: ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5, r\u01a1i t\u1eeb tr\u00f9m.", "\u0110ai: r\u01a1i t\u1eeb Pok\u00e9mon hoang d\u00e3, mua \u1edf Pok\u00e9 Mart.", "V\u00f2ng c\u1ed5: ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5, \u0111\u1ed5i \u1edf c\u1eeda h\u00e0ng \u0111\u1eb7c bi\u1ec7t.", "Huy hi\u1ec7u: th\u1eafng th\u1ee7 l\u0129nh Gym, ph\u1ea7n th\u01b0\u1edfng s\u1ef1 ki\u1ec7n.", "Huy hi\u1ec7u: th\u1eafng th\u1ee7 l\u0129nh Gym, ph\u1ea7n th\u01b0\u1edfng s\u1ef1 ki\u1ec7n.", "G\u0103ng \u0111\u1ea5m: r\u01a1i t\u1eeb Pok\u00e9mon hoang d\u00e3, mua \u1edf Pok\u00e9 Mart.", "L\u00f4ng v\u0169 t\u1ed1c \u0111\u1ed9: r\u01a1i t\u1eeb Pok\u00e9mon bay, ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5.", "Phi\u1ebfn \u0111\u00e1 h\u1ec7: kh\u1ea3o c\u1ed5, r\u01a1i t\u1eeb tr\u00f9m.", "Ruy b\u0103ng: s\u1ef1 ki\u1ec7n, c\u1eeda h\u00e0ng \u0111\u1eb7c bi\u1ec7t.", "Th\u00fa c\u01b0\u1ee1i: nh\u1eadn t\u1eeb nhi\u1ec7m v\u1ee5, tr\u1ee9ng Pok\u00e9mon, c\u1eeda h\u00e0ng \u0111\u1eb7c bi\u1ec7t."};
  /**
   * Set on every frame that shows the learnable list. It is cleared, after
   * PendingCounter.remember, either by closeAll or by the first skill-tab frame that shows the
   * move grid again.
   */
  boolean dirty;
  /**
   * Last item handed to ItemActionPanel.open. This keeps loadSelectedItem, which runs every frame,
   * from reopening the same item after its panel closes. open() and setLastRendered reset it.
   */
  private Object lastRendered;
  /**
   * Callback object handed to every ItemActionPanel this panel opens.
   */
  private final Action listener = new ItemActionListener(this);
  /**
   * Upper bound on the glow half-width in drawGlow. Callers lower it around a single sprite draw
   * and put 1000 back; 1000 exceeds 24 × any scale used here (at most 4.2, giving 100), so the
   * bound only matters while lowered.
   */
  static int avatarOuterW = 1000;
  /**
   * Equipment grid geometry from the last paint: mode, slot size, grid width, centre width, column
   * height, centre x, column top.
   */
  public static final int[] gridLayout = new int[7];
  /**
   * Content rectangle (x, y, w, h) given to the equipment grid in the last paint.
   */
  public static final int[] gridBounds = new int[4];
  /**
   * Written by drawItemLayout for the mount slot and by drawPetLayout from hasWideLayout;
   * drawBreedingPanel reads it to stack its two partner rows instead of placing them side by side.
   */
  public static boolean wideLayout;
  /**
   * Species id for pets of kind 0, indexed by pet.xOffset; getSpeciesId returns 0 for an index
   * outside these 21 entries.
   */
  static final short[] mountSpeciesIds = new short[]{(short)78, (short)59, (short)128, (short)262, (short)18, (short)146, (short)428, (short)234, (short)144, (short)831, (short)245, (short)221, (short)897, (short)149, (short)250, (short)357, (short)227, (short)330, (short)473, (short)244, (short)896};
  /**
   * Parallel to speciesIds (23 entries each); getSpeciesId takes the first name, in array order,
   * that appears anywhere in the lowercased tooltip.
   */
  static final String[] speciesNames = new String[]{"rapidash", "ponyta", "hoothoot", "noctowl", "dratini", "dragonair", "dragonite", "cleffa", "clefairy", "clefable", "zubat", "golbat", "crobat", "rufflet", "braviary", "pachirisu", "delibird", "voltorb", "shinx", "litleo", "growlithe", "deerling", "bidoof"};
  static final short[] speciesIds = new short[]{(short)78, (short)77, (short)163, (short)164, (short)147, (short)148, (short)149, (short)173, (short)35, (short)36, (short)41, (short)42, (short)169, (short)627, (short)628, (short)417, (short)225, (short)100, (short)403, (short)667, (short)58, (short)585, (short)399};
  /**
   * Chip labels for whole-bag browsing, shared with BagPanel; their index is what category holds.
   */
  static final String[] categoryLabels = BagPanel.categoryNames;
  /**
   * Selected bag chip. In collectItemsFor, 0 lists everything, 1 bag items, 2 counted consumables,
   * 3 materials and 4 quest items.
   */
  int category;
  /**
   * Cached result of getItemList, valid while cacheKey matches the freshly computed key.
   */
  private Vector cachedList;
  /**
   * Starts at 1, but cachedList starts null, so the first getItemList call always builds the list.
   */
  private int cacheKey = 1;
  /**
   * blocked-by-level count saved with the cached list, so a cache hit can still fill the caller's
   * count array.
   */
  private int cachedCount;
  /**
   * Pet grid geometry from the last drawPetsPanel: x, y, w, h, row height, entry count, columns.
   */
  public static final int[] petListLayout = new int[7];
  /**
   * Pet sub-tab: 0 lists mounts, 1 lists followers. Left and right keys move between the two
   * before they change the main tab.
   */
  int followState;
  /**
   * Pet whose action bar and status are shown; drawPetsPanel drops it once PetStorage no longer
   * holds it in the box.
   */
  ItemBadge selectedPet;
  /**
   * Extra "label: value" stat lines listed under the fixed stats; null lists none.
   */
  static String[] extraStats;
  static final int[] columnWeights = new int[] {21, 15, 25, 16, 52, 27, 22, 17};

  /**
   * Lazily creates the shared panel; there is no locking, so it relies on being called from one
   * thread.
   */
  public static MenuPanel getInstance()
  {
    if (instance == null)
      instance = new MenuPanel();

    return instance;
  }

  /**
   * Does nothing unless a world with a player exists. Otherwise it resets every selection, scroll
   * and command field, switches to newTab and shows the panel.
   */
  public static void open(int newTab)
  {
    if ((Game.world != null) && (Game.world.player != null)) {
      MenuPanel panel = getInstance();
      // Entering tab 4 zeroes DecorManager.lastRequestTime before asking for a refresh; setTab
      // repeats this only when the tab actually changes.
      if (newTab == 4) {
        DecorManager.lastRequestTime = 0L;
        DecorManager.requestRefresh();
      }
      DecorManager.clearSelection();
      panel.tab = newTab;
      panel.selectedSlot = -1;
      panel.category = 0;
      panel.selectedItem = null;
      panel.lastRendered = null;
      panel.scroller.setPos(0);
      panel.selectedMove = -1;
      panel.pendingAction = false;
      // Clears the three command fields inherited from BaseScreen so no soft-key commands from a
      // previous opening remain.
      panel.leftCommand = null;
      panel.centerCommand = null;
      panel.rightCommand = null;
      // update and handleKey both return early while Game.menu is visible, so it must be hidden
      // for the panel to take input.
      Game.menu.visible = false;
      panel.show();
      EnvironmentController.fireFx(3);
    }
  }

  /**
   * Order matters: open() sets pendingAction to false, so the flag is raised only after opening,
   * which lands on the learnable-moves chip of tab 2.
   */
  public static void openBag()
  {
    open(2);
    getInstance().pendingAction = true;
  }

  /**
   * open() resets selectedSlot to -1, so openCategory(99) must follow it to start in whole-bag
   * browsing on tab 0.
   */
  public static void openDefault()
  {
    open(0);
    getInstance().openCategory(99);
  }

  /**
   * Callers assume Game.world and its player are present, which open() checks before the panel is
   * shown.
   */
  static PlayerState getTrainer()
  {
    return Game.world.player;
  }

  /**
   * Commits pending "seen" marks if the learnable list was shown, plays effect 1 and shows the
   * world, which replaces this panel as the current screen.
   */
  public void closeAll()
  {
    if (dirty) {
      PendingCounter.remember();
      dirty = false;
    }
    EnvironmentController.fireFx(1);
    Game.world.show();
  }

  /**
   * Unwinds one level per press, innermost first: a move detail on tab 2, then an open item, then
   * a selected slot; only with nothing selected does it close. selectedPet is not part of this
   * chain.
   */
  public void onBack()
  {
    if ((tab == 2) && (selectedMove >= 0)) selectedMove = -1; else if (selectedItem != null) selectedItem = null; else if (selectedSlot >= 0) selectedSlot = -1; else
      closeAll();
  }

  /**
   * Resets slot, item, move and scroll but leaves category, pendingAction and followState as they
   * were, so those carry over when returning to a tab.
   */
  void setTab(int newTab)
  {
    if ((newTab == 4) && (tab != newTab)) {
      DecorManager.lastRequestTime = 0L;
      DecorManager.requestRefresh();
    }
    // Leaving or staying off tab 4 drops any decor selection, so the appearance tab starts fresh
    // on every return.
    if (newTab != 4) DecorManager.clearSelection();
    tab = newTab;
    selectedSlot = -1;
    selectedItem = null;
    selectedMove = -1;
    scroller.setPos(0);
  }

  /**
   * Always forces tab 0 and clears any open item. The mount slot (11) also sends request (4, 0)
   * and resets the pet sub-tab to mounts.
   */
  void openCategory(int slot)
  {
    tab = 0;
    selectedSlot = slot;
    selectedItem = null;
    scroller.setPos(0);
    if (slot == 11) {
      GameClient.getInstance().sendRequest(4, 0);
      setFollowState(0);
    }
  }

  /**
   * Records the item and flag, then tries to open the action panel at once instead of waiting for
   * the next paint.
   */
  void setItem(BagItem item, boolean equipped)
  {
    selectedItem = item;
    forceRefresh = equipped;
    loadSelectedItem();
  }

  /**
   * Runs at the end of each equipment paint as well as from setItem. It opens a panel only for a
   * new item and only while no action panel is open; lastRendered then blocks a reopen of the same
   * item until the selection changes or lastRendered is reset.
   */
  void loadSelectedItem()
  {
    if ((selectedItem != null) && (selectedItem != lastRendered) && 
      (!ItemActionPanel.isOpen())) {
      lastRendered = selectedItem;
      ItemActionPanel.open(selectedItem, 0, forceRefresh, listener);
    }
  }

  /**
   * Any Throwable from the lookup gives null; every caller here treats null as an unknown item (no
   * icon, "?" name, level 0, never equippable).
   */
  static ItemInfo getItemInfo(BagItem item) {
    try {
      return GameData.itemInfo(item.templateId, item.templateVariant);
    } catch (Throwable ignored) {
    }
    return null;
  }

  /**
   * Scans the equipped items in order and returns the first whose type the slot accepts, or null
   * if the trainer has no equipped list or the slot is outside 0 to 11.
   */
  static BagItem findItemForCategory(int slot)
  {
    PlayerState trainer = getTrainer();
    if (trainer.equippedItems == null) return null;
    if ((slot < 0) || (slot >= categoryTypes.length)) return null;
    for (int i = 0; i < trainer.equippedItems.size(); i++) {
      BagItem item = (BagItem)trainer.equippedItems.elementAt(i);
      ItemInfo info = getItemInfo(item);
      if ((info != null) && (categoryContains(slot, info.type))) {
        // both badge slots accept type 8; the item's variant decides which one
        if ((info.type == 8) && ((slot == 5) != (item.slotVariant == 1))) continue;
        return item;
      }
    }
    return null;
  }

  /**
   * Slot 99 accepts every type. Any other slot must lie in 0 to 11, since categoryTypes is indexed
   * without a check; callers range-check it first.
   */
  static boolean categoryContains(int slot, int type) {
    if (slot == 99) return true;
    int[] types = categoryTypes[slot];
    for (int i = 0; i < types.length; i++) {
      if (types[i] == type) return true;
    }
    return false;
  }

  /**
   * A positive levelOverride wins over the template's requiredLevel; an unknown item with no
   * override counts as level 0.
   */
  static int getItemLevel(BagItem item, ItemInfo info) {
    return item.levelOverride > 0 ? item.levelOverride : info == null ? 0 : info.requiredLevel;
  }

  /**
   * Slot 99 skips the class and faction checks. For other slots, types 3 to 7 pass only when type
   * equals 3 + classId (classId 2 allows only type 5), and a faction mismatch blocks only when
   * both the item and the trainer have a non-zero faction.
   */
  static boolean canEquip(int slot, BagItem item, boolean checkLevel) {
    ItemInfo info = getItemInfo(item);
    if ((info == null) || (!categoryContains(slot, info.type))) return false;
    PlayerState trainer = getTrainer();
    if (slot != 99) {
      if ((info.type >= 3) && (info.type <= 7) && (info.type != 3 + trainer.classId)) return false;
      if ((info.faction != 0) && (trainer.factionId != 0) && (info.faction != trainer.factionId)) return false;
    }
    return (!checkLevel) || (getItemLevel(item, info) <= trainer.level);
  }

  /**
   * Returns the bag items that fully qualify for the slot. counts[0], when given, receives how
   * many more would qualify except for their level, which drives the "needs higher level" hint.
   */
  static Vector collectItems(int slot, int[] counts)
  {
    Vector vector = new Vector();
    int blocked = 0;
    for (int i = 0; i < GameData.bagItems.size(); i++) {
      BagItem item = (BagItem)GameData.bagItems.elementAt(i);
      if (canEquip(slot, item, true)) vector.addElement(item);
      else if (canEquip(slot, item, false)) blocked++;
    }
    if (counts != null) counts[0] = blocked;
    return vector;
  }

  /**
   * Runs the world under the panel with all four pointer flags cleared, so touches on the panel do
   * not reach it, then restores them for this screen's own handlers. World errors are swallowed so
   * the menu keeps running.
   */
  public void update()
  {
    boolean savedPressed = Game.pointerPressed;
    boolean savedDown = Game.pointerHeld;
    boolean savedDragged = Game.pointerDragged;
    boolean savedReleased = Game.pointerReleased;
    Game.pointerPressed = false;
    Game.pointerHeld = false;
    Game.pointerDragged = false;
    Game.pointerReleased = false;
    try {
      Game.world.update();
    }
    catch (Throwable ignored) {
    }
    Game.pointerPressed = savedPressed;
    Game.pointerHeld = savedDown;
    Game.pointerDragged = savedDragged;
    Game.pointerReleased = savedReleased;

    // The world update or a dialog can replace the screen or raise a menu in the same frame; key
    // handling stops in those cases so a keypress is not handled twice.
    if (Game.currentScreen != this) return;
    if (Game.dialog != null) return;
    if (Game.menu.visible) return;

    // Keys 4 and 6 first move the pet sub-tab when one is shown, and otherwise rotate tabs with
    // wrap-around: left from tab 0 gives (0 + 5 - 1) % 5 = 4.
    if (Game.isKeyPressed(4)) {
      if ((showsPetTabs()) && (this.followState == 1)) setFollowState(0); else
        setTab((tab + tabNames.length - 1) % tabNames.length);
    }
    else if (Game.isKeyPressed(6)) {
      if ((showsPetTabs()) && (this.followState == 0)) setFollowState(1); else
        setTab((tab + 1) % tabNames.length);
    }
    // Keys 2 and 8 scroll by exactly one row plus the spacing, matching the row pitch used by the
    // scrollable lists.
    if (Game.isKeyPressed(2)) scroller.scrollBy(-(UiWidgets.rowHeight() + UiWidgets.spacing()));
    else if (Game.isKeyPressed(8)) scroller.scrollBy(UiWidgets.rowHeight() + UiWidgets.spacing());
  }

  public void onHide()
  {
  }

  /**
   * Only -7 and 27 are consumed, both as back; everything else returns false, as does any key
   * while a dialog or the game menu is up.
   */
  public boolean handleKey(int key)
  {
    if ((Game.dialog != null) || (Game.menu.visible))
      return false;

    if ((key == -7) || (key == 27)) {
      onBack();
      return true;
    }
    return false;
  }

  /**
   * Paints the world as a backdrop (failures ignored), then the dialog frame with fresh tab
   * handlers, pending-badge flags and a trainer-type accent colour. The inner rectangle returned
   * by layoutDialog goes to the layout for the current tab.
   */
  public void paint(Graphics graphics)
  {
    try {
      GameWorld.paintBackground(graphics);
    } catch (Throwable ignored) {
    }
    Game.resetGraphics(graphics);
    UiWidgets.drawFrame(graphics);
    Object[] handlers = new Object[tabNames.length];
    for (int i = 0; i < handlers.length; i++) handlers[i] = new TabSelectAction(this, i);
    PlayerState trainer = getTrainer();
    UiWidgets.selectedIndex = getTypeColor(trainer);
    UiWidgets.tabBadges = PendingCounter.getCategoryFlags(tabNames.length);
    // Uses a fixed title when the trainer has no name; the CloseAllAction handles the frame's
    // close control.
    int[] area = UiWidgets.layoutDialog(graphics, trainer.name == null ? "H\u1ed3 s\u01a1" : trainer.name, tabNames, tab, handlers, new CloseAllAction(this));
    int x = area[0]; int y = area[1]; int w = area[2]; int h = area[3];
    switch (tab) {
    case 0:
      drawItemLayout(graphics, x, y, w, h);
      break;
    case 1:
      drawSplitLayout(graphics, x, y, w, h);
      break;
    case 2:
      drawSkillLayout(graphics, x, y, w, h);
      break;
    case 3:
      drawPetLayout(graphics, x, y, w, h);
      break;
    default:
      drawTrainerLayout(graphics, x, y, w, h);
    }
    // The fade overlay is drawn after the tab content so it lies over everything.
    UiWidgets.drawFadeOverlay(graphics);
    Game.resetGraphics(graphics);
  }

  static int computeRowHeight()
  {
    return UiWidgets.clampToMinWidth(30);
  }

  /**
   * Side column width: the preferred 4 rows plus 2 more rows with gaps, capped at the total, but
   * never below the smaller of a fixed floor and 52% of the total. With rowH 30 and gap 4: total
   * 400 gives 208, and total 600 gives max(208, min(226, 312)) = 226.
   */
  static int computeLayoutWidth(int total) {
    int rowH = computeRowHeight();
    int gap = UiWidgets.spacing();
    int preferred = 4 * rowH + 5 * gap;
    int min = Math.min(2 * rowH + 4 * gap + 150, total * 52 / 100);
    return Math.max(Math.min(preferred + 2 * rowH + 2 * gap, total), min);
  }

  /**
   * Draws an actor with a ground glow, handling a mount when its sprite pack is loaded. It prefers
   * the Painter path, which scales the whole canvas, and otherwise draws mount and rider
   * separately by percentage scale.
   */
  static void drawGroupSprite(Graphics graphics, GroupState actor, int x, int y, float scale) {
    int tint = 0;
    drawGlow(graphics, x, y, scale);
    boolean hasMount = (actor.mountPack > 0) && (SpriteCache.hasPack(actor.mountPack, actor.mountShiny));
    if (hasMount) {
      // shrink tall mount + rider combinations so they fit the box
      int height = SpriteCache.getAnchorY(actor.mountPack, actor.mountShiny) + Math.max(24, SpriteCache.getScaledAnchorY(actor.species, actor.form, 100));
      if (height > 34) scale = Math.max(scale / 2.0F, scale * 34.0F / height);
    }
    if ((Painter.hasCurrent()) && (hasMount) && (actor.species > 0)) {
      int translateX = graphics.getTranslateX(); int translateY = graphics.getTranslateY();
      // Under Painter, drawing happens in unscaled coordinates: the current translation is added
      // and the sum divided by scale, and the translation read beforehand is applied again after
      // Painter.paint.
      Painter.current.paintWithAlpha(graphics, scale);
      actor.paintMounted(graphics, (int)((x + translateX) / scale), (int)((y + translateY) / scale), tint, true);
      Painter.current.paint(graphics);
      graphics.translate(translateX, translateY);
      return;
    }
    if (hasMount) {
      drawPackIconScaled(graphics, actor.mountPack, actor.mountShiny, x, y, scale, tint, actor.mountStyle);

      // Lifts the rider by the mount's scaled anchor height so it sits on the mount's back rather
      // than at ground level.
      y -= (int)(SpriteCache.getAnchorY(actor.mountPack, actor.mountShiny) * scale);
    }
    if (Painter.hasCurrent()) {
      int translateX = graphics.getTranslateX(); int translateY = graphics.getTranslateY();
      Painter.current.paintWithAlpha(graphics, scale);
      if (!actor.paintCharacter(graphics, (int)((x + translateX) / scale), (int)((y + translateY) / scale), tint))
        actor.paintFallback(graphics, (short)(int)((x + translateX) / scale), (short)(int)((y + translateY) / scale));

      Painter.current.paint(graphics);
      graphics.translate(translateX, translateY);
      return;
    }
    // With no species, or when the simple sprite draw reports failure, the actor's own fallback
    // drawing is used.
    if ((actor.species <= 0) || (!SpriteCache.drawSpriteSimple(graphics, actor.species, actor.form, x, y, tint, 0, Game.tick, (int)(100.0F * scale))))
      actor.paintFallback(graphics, (short)x, (short)y);
  }

  static void drawPackIcon(Graphics graphics, int pack, boolean shiny, int x, int y, float scale, int tint) {
    drawPackIconScaled(graphics, pack, shiny, x, y, scale, tint, 0);
  }

  /**
   * Same Painter bracket as drawGroupSprite; without Painter the scale is passed as a percentage,
   * so 1.5 becomes 150.
   */
  static void drawPackIconScaled(Graphics graphics, int pack, boolean shiny, int x, int y, float scale, int tint, int style) {
    if (Painter.hasCurrent()) {
      int translateX = graphics.getTranslateX(); int translateY = graphics.getTranslateY();
      Painter.current.paintWithAlpha(graphics, scale);
      SpriteCache.drawSpriteTinted(graphics, pack, shiny, (int)((x + translateX) / scale), (int)((y + translateY) / scale), tint, 0, Game.tick, 100, 0, style);
      Painter.current.paint(graphics);
      graphics.translate(translateX, translateY);
      return;
    }
    SpriteCache.drawSpriteTinted(graphics, pack, shiny, x, y, tint, 0, Game.tick, (int)(100.0F * scale), 0, style);
  }

  /**
   * A null actor or a species with no primary type (-1) gets a fixed accent colour; otherwise the
   * colour of its primary type.
   */
  static int getTypeColor(GroupState actor) {
    int type = actor == null ? -1 : TypeChart.primaryTypeOf(actor.species);
    return type < 0 ? 15238686 : ColorUtil.typeColor(type);
  }

  /**
   * Weighted sum in long arithmetic, clamped to 10..999999. For example attack 100, defense 50,
   * special defense 40, maxHp 800, maxPp 320, accuracy 20, evasion 10 and level 5 give
   * 300+50+40+100+20+20+10+60 = 600.
   */
  static int computeTrainerPower(PlayerState trainer) {
    return (int)Math.max(10L, Math.min(999999L, trainer.attackPower * 3L + trainer.defense + trainer.specialDefense + trainer.maxHp / 8 + trainer.maxPp / 16 + trainer.accuracy + trainer.evasion + trainer.level * 12L));
  }

  /**
   * Draws a panel background (a rounded rectangle when frame 3 is unavailable) with a 4-pixel band
   * and a 1-pixel top line along its bottom inner edge, both tinted toward the trainer's type
   * colour.
   */
  static void drawXpBar(Graphics graphics, int x, int y, int w, int h)
  {
    int color = getTypeColor(getTrainer());
    if (!UiDraw.drawPanel(graphics, 3, x, y, w, h))
      PanelRenderer.fillRoundRect(graphics, x, y, w, h, 3, 15191964);

    int bar = 4;
    graphics.setColor(PanelRenderer.blendColor(color, 15323808, 3, 5));
    graphics.fillRect(x + 3, y + h - 3 - bar, w - 6, bar);
    graphics.setColor(PanelRenderer.blendColor(color, 1773062, 1, 3));
    graphics.fillRect(x + 3, y + h - 3 - bar, w - 6, 1);
  }

  /**
   * Sizes the avatar from the box. r is 9/20 of the shorter side, and scale is min(w/46, 2r/38)
   * clamped to 1.5..4.2; w 200 by h 300 gives r 90 and min(4.35, 4.74), clamped to 4.2. The feet
   * sit at the lower of 0.6r below the centre or 4 × scale above the bottom.
   */
  static void drawSpriteBox(Graphics graphics, int x, int y, int w, int h)
  {
    drawXpBar(graphics, x, y, w, h);
    int r = Math.min(w, h) * 9 / 20;
    int cy = y + h / 2 + h / 20;
    float max = Math.max(1.5F, Math.min(4.2F, Math.min(w / 46.0F, r * 2 / 38.0F)));
    // Limits the glow to the sprite circle's radius for this draw only; the default is put back
    // right after.
    avatarOuterW = r;
    drawGroupSprite(graphics, getTrainer(), x + w / 2, Math.min(y + h - (int)(4.0F * max), cy + r * 6 / 10), max);
    avatarOuterW = 1000;
  }

  /**
   * Two stacked ellipses: half-width is the lesser of 24 × scale and avatarOuterW, height a
   * quarter of that but at least 4, and the inner one inset by 2 pixels.
   */
  static void drawGlow(Graphics graphics, int x, int y, float scale)
  {
    int min = Math.min((int)(24.0F * scale), avatarOuterW);
    int max = Math.max(4, min / 4);
    graphics.setColor(6964258);
    graphics.fillArc(x - min, y - max / 2, 2 * min, max, 0, 360);
    graphics.setColor(9330222);
    graphics.fillArc(x - min + 2, y - max / 2, 2 * min - 4, max - 2, 0, 360);
  }

  /**
   * Equipment tab. The mount slot replaces the grid with the breeding panel plus either the pet
   * list (short screens) or the collection panel. Otherwise it draws twelve slots around a centre
   * avatar, a power header and a title footer, then the item list beside or below.
   */
  private void drawItemLayout(Graphics graphics, int x, int y, int w, int h)
  {
    PlayerState trainer = getTrainer();
    int gap = UiWidgets.spacing();
    int sideW = computeLayoutWidth(w);
    if (selectedSlot == 11) {
      // hasWideLayout is true when few list rows fit vertically, and then the pet list takes the
      // right side with its own tabs.
      if (hasWideLayout(h)) {
        wideLayout = true;
        int leftW = w * 36 / 100;
        drawBreedingPanel(graphics, trainer, x, y, leftW, h);
        UiWidgets.drawPanel(graphics, x + leftW + gap, y, w - leftW - gap, h);
        drawPetsPanel(graphics, x + leftW + gap + 4, y + 4, w - leftW - gap - 8, h - 8, new MenuPanelBackAction(this), true);
      } else {
        wideLayout = false;
        drawBreedingPanel(graphics, trainer, x, y, sideW, h);
        drawCollectionPanel(graphics, x + sideW + gap, y, w - sideW - gap, h);
      }
      loadSelectedItem();
      return;
    }
    gridBounds[0] = x;
    gridBounds[1] = y;
    gridBounds[2] = w;
    gridBounds[3] = h;
    // See computeGridLayout for the five values; their product decides whether slots form one, two
    // or three columns per side.
    int[] layout = computeGridLayout(w, h);
    int mode = layout[0]; int slotSize = layout[1]; int cols = layout[2]; int rows = layout[3]; int centerW = layout[4];
    // Two slot blocks plus the centre. Mode 0 with one column, slot 30, gap 4 and centre 120 gives
    // 2 × 30 + 8 + 120 = 188.
    int gridW = 2 * (cols * slotSize + (cols - 1) * gap) + 2 * gap + centerW;
    int headerH = getNameHeight();
    int footerH = getInfoHeight();
    int columnH = rows * slotSize + (rows - 1) * gap;
    // Mode 2 centres a compact grid and puts the item list beneath it; modes 0 and 1 keep the grid
    // at the left edge at full height with the list to the right.
    int gridX = mode == 2 ? x + (w - gridW) / 2 : x;
    int gridY = y + 4;
    int gridH = mode == 2 ? headerH + gap + columnH + gap + footerH : h - 8;
    gridLayout[0] = mode; gridLayout[1] = slotSize; gridLayout[2] = gridW; gridLayout[3] = centerW; gridLayout[4] = columnH;
    drawPartyHeader(graphics, trainer, gridX, gridY, gridW, headerH);
    int footerY = gridY + gridH - footerH;
    // Centres the slot columns vertically between header and footer, but never above the header
    // when space is short.
    int columnY = gridY + headerH + gap + Math.max(0, (footerY - gap - (gridY + headerH + gap) - columnH) / 2);
    int centerX = gridX + (cols * slotSize + (cols - 1) * gap) + gap;
    gridLayout[5] = centerX; gridLayout[6] = columnY;
    drawXpBar(graphics, centerX, columnY, centerW, columnH);
    // Slot i goes in column i / rows on the left, counted from the outer edge, and slot 6 + i
    // mirrors it from the right edge; with 3 rows, slots 0 to 2 fill the outer column and 3 to 5
    // the inner one.
    for (int i = 0; i < 6; i++) {
      int col = i / rows;
      int slotY = columnY + (i % rows) * (slotSize + gap);
      drawEquipSlot(graphics, i, gridX + col * (slotSize + gap), slotY, slotSize);
      drawEquipSlot(graphics, 6 + i, gridX + gridW - slotSize - col * (slotSize + gap), slotY, slotSize);
    }
    // Avatar scale is limited by centre width over 30 and column height over 38, then clamped to
    // 1..3.6.
    float max = Math.max(1.0F, Math.min(3.6F, Math.min((centerW - 8) / 30.0F, (columnH - 8) / 38.0F)));
    int baseY = columnY + columnH - Math.max(6, (int)(4.0F * max));
    // The status text gets the space between the column top and the top of the sprite, about 36 ×
    // scale above its feet.
    drawPartnerStatus(graphics, trainer, centerX, columnY, centerW, baseY - (int)(36.0F * max) - columnY);
    avatarOuterW = centerW / 2 - 4;
    drawGroupSprite(graphics, trainer, centerX + centerW / 2, baseY, max);
    avatarOuterW = 1000;
    drawTitleRow(graphics, trainer, gridX, footerY, gridW, footerH);
    // Draws the tooltip after all slots so it lies on top, clamped to stay inside the grid's
    // horizontal span.
    if ((hoverSlot >= 0) && (hoverSlot < categoryNames.length)) {
      String label = categoryNames[hoverSlot];
      int tipW = GraphicsText.getTextWidth(label, 5) + 12;
      int tipH = GraphicsText.getLineHeight(5) + 4;
      int tipX = Math.max(gridX + 2, Math.min(gridX + gridW - tipW - 2, hoverX - tipW / 2));
      if (!UiDraw.drawPanel(graphics, 8, tipX, hoverY - tipH - 2, tipW, tipH))
        PanelRenderer.fillRoundRect(graphics, tipX, hoverY - tipH - 2, tipW, tipH, 2, 2824720);

      GraphicsText.drawTextCentered(graphics, label, tipX + tipW / 2, hoverY - tipH - 2, tipH, 5, 16180928, 2);
      hoverSlot = -1;
    }
    if (mode == 2) {
      int listY = gridY + gridH + gap;
      drawItemPanel(graphics, x, listY, w, y + h - listY, slotSize);
    } else {
      drawItemPanel(graphics, x + gridW + gap, y, w - gridW - gap, h, slotSize);
    }
    // Loads the action panel last so a selection made by this frame's handlers opens it right
    // away.
    loadSelectedItem();
  }

  /**
   * Draws nothing if the height cannot hold a name line plus an info line; each line is drawn only
   * if it fits in w - 8, so on narrow boxes either may be missing.
   */
  static void drawPartnerStatus(Graphics graphics, PlayerState trainer, int x, int y, int w, int h)
  {
    int nameH = GraphicsText.getLineHeight(1);
    if (h < 6 + nameH + GraphicsText.getLineHeight(5)) return;
    String name = PokemonEvolutions.getName(trainer.species);
    int type = TypeChart.primaryTypeOf(trainer.species);
    String info = new StringBuffer().append("C\u1ea5p ").append(trainer.level).append(type >= 0 ? new StringBuffer().append(" \u00b7 ").append(ColorUtil.elementName(type)).toString() : "").toString();
    int textY = y + 6;
    if ((name != null) && (name.length() > 0) && (GraphicsText.getTextWidth(name, 1) <= w - 8)) {
      GraphicsText.drawText(graphics, name, x + w / 2, textY, 1, 3810322, 2);
      textY += nameH;
    }
    if (GraphicsText.getTextWidth(info, 5) <= w - 8)
      GraphicsText.drawText(graphics, info, x + w / 2, textY, 5, type >= 0 ? PanelRenderer.blendColor(ColorUtil.typeColor(type), 3810322, 1, 1) : 8017460, 2);
  }

  /**
   * At least the minimum touch size, so the header stays tappable however small the font.
   */
  static int getNameHeight()
  {
    return Math.max(TouchRegions.minTouchSize, GraphicsText.getLineHeight(1) + 8);
  }

  static int getInfoHeight() {
    return Math.max(TouchRegions.minTouchSize, TitleScreen.getRowHeight() + 2);
  }

  /**
   * Small-screen devices with small touch targets get a 24-pixel floor; otherwise it is BagPanel's
   * row height.
   */
  static int getGridMinWidth() {
    if ((TouchRegions.minTouchSize < 20) && ((Game.screenWidth <= 320) || (Game.screenHeight <= 240))) return 24;
    return BagPanel.rowHeight();
  }

  /**
   * Returns {mode, slot size, columns per side, rows, centre width}. Mode 0 (1×6 per side) needs a
   * 96-pixel centre, mode 1 (2×3) 44 or 60, and mode 2 (3×2) is the fallback. Each search tries
   * the largest side-list reservation count first and, within it, slot sizes from the largest
   * down, so the first fit keeps the biggest slots.
   */
  static int[] computeGridLayout(int w, int h) {
    int gap = UiWidgets.spacing();
    int touch = TouchRegions.minTouchSize;
    int minSize = Math.max(touch, getGridMinWidth());
    int maxSize = Math.max(minSize, Math.min(34, minSize * 5 / 4));
    int availH = h - 8 - getNameHeight() - getInfoHeight() - 2 * gap;
    int sideH = h - BagPanel.getHeaderHeight(0);
    // Largest slot size worth trying, limited by maxSize, by six rows fitting the space between
    // header and footer, and by four rows fitting below the bag header.
    int start = Math.min(Math.min(maxSize, (availH - 5 * gap) / 6), (sideH - 3 * gap) / 4);
    for (int count = 6; count >= 4; count--) {
      for (int size = start; size >= minSize; size--) {
        // Example with w 500, gap 4, size 30, count 6: reservation 20 + 6 × 34 - 4 = 220, centre
        // 500 - 4 - 68 - 220 = 208 ≥ 96, so the result is {0, 30, 1, 6, 150}.
        int centerW = w - gap - (2 * size + 2 * gap) - computeSlotGap(count, size, gap);
        if (centerW >= 96) return new int[] { 0, size, 1, 6, Math.min(centerW, 150) };
      }
    }
    int sideRows = !GraphicsText.isLargeScreen() ? 3 : 4;
    int start2 = Math.min(maxSize, Math.min((availH - 2 * gap) / 3, (sideH - (sideRows - 1) * gap) / sideRows));
    int minSize2 = Math.max(touch, Math.min(minSize, 24));
    for (int count = 5; count >= 3; count--) {
      for (int size = start2; size >= minSize2; size--) {
        int centerW = w - gap - (4 * size + 4 * gap) - computeSlotGap(count, size, gap);
        if (centerW >= (minSize <= 24 ? 44 : 60)) return new int[] { 1, size, 2, 3, Math.min(centerW, 120) };
      }
    }
    int size = minSize;
    int centerW = Math.min(120, w - (6 * size + 6 * gap));
    // If six slots at minimum size leave under 40 pixels for the centre, the slot size shrinks so
    // the centre gets 40, though never below the touch size.
    if (centerW < 40) {
      size = Math.max(touch, (w - 40 - 6 * gap) / 6);
      centerW = Math.min(120, w - (6 * size + 6 * gap));
    }
    return new int[] { 2, size, 3, 2, centerW };
  }

  /**
   * Width set aside for count items of size plus gap, minus the trailing gap, plus 20; count 4,
   * size 30, gap 4 gives 20 + 136 - 4 = 152.
   */
  static int computeSlotGap(int count, int size, int gap) {
    return 20 + count * (size + gap) - gap;
  }

  /**
   * Right side: a tappable badge with the available points, in a highlighted frame when points are
   * positive and a pressed frame under the pointer. Left side: the selected slot's name, or the
   * trainer's power with a caption arranged to fit.
   */
  void drawPartyHeader(Graphics graphics, PlayerState trainer, int x, int y, int w, int h) {
    int points = PotentialPanel.getAvailablePoints();
    String label = new StringBuffer().append(SkillData.enabled ? "Hu\u1ea5n luy\u1ec7n" : "Ti\u1ec1m n\u0103ng").append(points > 0 ? " +" + points : "").toString();
    int pending = points > 0 ? 1 : 0;
    int badgeH = GraphicsText.getLineHeight(1) + 6;
    int badgeW = GraphicsText.getTextWidth(label, 1) + 16;
    int touchW = Math.max(badgeW, TouchRegions.minTouchSize);
    int touchH = Math.max(badgeH, TouchRegions.minTouchSize);
    int badgeX = x + w - touchW + (touchW - badgeW) / 2 - 2;
    int badgeY = y + (h - badgeH) / 2;
    // The touch rectangle is at least the minimum touch size and centred on the badge, so the
    // press test and addRegionTranslated use the same area.
    boolean pressed = UiWidgets.isPointerInRect(graphics, x + w - touchW - 2, y + (h - touchH) / 2, touchW, touchH);
    int frame = pending != 0 ? 10 : 18;
    if (!UiDraw.drawPanel(graphics, pressed ? frame + 1 : frame, badgeX, badgeY, badgeW, badgeH))
      PanelRenderer.fillRoundRect(graphics, badgeX, badgeY, badgeW, badgeH, 3, pending != 0 ? 15238686 : 13214826);
    int offset = pressed ? 1 : 0;
    if (pending != 0) GraphicsText.drawTextVerticallyCentered(graphics, label, badgeX + badgeW / 2, badgeY + offset, badgeH, 1, 16777215, 1773062, 2);
    else GraphicsText.drawTextCentered(graphics, label, badgeX + badgeW / 2, badgeY + offset, badgeH, 1, 3810322, 2);
    TouchRegions.addRegionTranslated(graphics, x + w - touchW - 2, y + (h - touchH) / 2, touchW, touchH, new ShowSettingsAction(this), "tiem-nang");
    PotentialPanel.drawIndicator(graphics, badgeX, badgeY, badgeW);
    int textW = w - touchW - 2 - 10;
    if ((selectedSlot >= 0) && (selectedSlot < categoryNames.length)) {
      String name = GraphicsText.truncateText(categoryNames[selectedSlot], 1, textW - 14);
      int labelW = GraphicsText.getTextWidth(name, 1) + 14;
      int labelH = GraphicsText.getLineHeight(1) + 6;
      GraphicsText.drawBorderedBox(graphics, x, y + (h - labelH) / 2, labelW, labelH);
      GraphicsText.drawTextVerticallyCentered(graphics, name, x + labelW / 2, y + (h - labelH) / 2, labelH, 1, 16777215, 1773062, 2);
      return;
    }
    String caption = "S\u1ee8C M\u1ea0NH";
    String power = String.valueOf(computeTrainerPower(trainer));
    // The large font 0 is used when its line height fits the header, otherwise font 4.
    int font = GraphicsText.getLineHeight(0) <= h ? 0 : 4;
    int captionW = GraphicsText.getTextWidth(caption, 5);
    int powerW = GraphicsText.getTextWidth(power, font);
    int captionH = GraphicsText.getLineHeight(5);
    int powerH = GraphicsText.getLineHeight(font);
    // Three layouts in order: caption and number on one line; caption stacked over number when
    // both fit in height; else the short two-letter caption beside the number.
    if (captionW + 5 + powerW <= textW) {
      int rowY = y + (h - powerH) / 2;
      GraphicsText.drawText(graphics, caption, x + 2, rowY + powerH - captionH - (powerH - captionH) / 4, 5, 8017460, 0);
      GraphicsText.drawText(graphics, power, x + 2 + captionW + 5, rowY, font, 3810322, 0);
    } else if ((captionH + powerH - 2 <= h) && (Math.max(captionW, powerW) <= textW)) {
      int rowY = y + (h - captionH - powerH + 2) / 2;
      GraphicsText.drawText(graphics, caption, x + 2, rowY, 5, 8017460, 0);
      GraphicsText.drawText(graphics, power, x + 2, rowY + captionH - 2, font, 3810322, 0);
    } else {
      int shortW = GraphicsText.getTextWidth("SM", 5);
      int rowY = y + (h - powerH) / 2;
      GraphicsText.drawText(graphics, "SM", x + 2, rowY + powerH - captionH - (powerH - captionH) / 4, 5, 8017460, 0);
      GraphicsText.drawText(graphics, power, x + 2 + shortW + 4, rowY, font, 3810322, 0);
    }
  }

  /**
   * Title badge centred in the footer. The first drawBadge call is at x -10000, off screen, so it
   * only measures the badge width before the visible call centres it.
   */
  void drawTitleRow(Graphics graphics, PlayerState trainer, int x, int y, int w, int h) {
    int hasTitle = trainer.label != null ? 1 : 0;
    String text = new StringBuffer().append(hasTitle != 0 ? trainer.label : "Danh hi\u1ec7u").append(TextRenderer.instance != null ? " \u203a" : " >").toString();
    int textY = y + (h - TitleScreen.getRowHeight()) / 2;
    int maxW = w - 4;
    int textW = TitleScreen.drawBadge(graphics, -10000, textY, text, hasTitle != 0 ? trainer.titleColor : 0, null, maxW);
    int textX = x + w / 2 - textW / 2;
    TitleScreen.drawBadge(graphics, textX, textY, text, hasTitle != 0 ? trainer.titleColor : 0, null, maxW);
    // Touch width spans the badge plus 4, at least the minimum touch size but never wider than the
    // row.
    int touchW = Math.min(w, Math.max(textW + 4, TouchRegions.minTouchSize));
    TouchRegions.addRegionTranslated(graphics, x + w / 2 - touchW / 2, y, touchW, h, new ReloadAction2(this), "danh-hieu");
    if (PendingCounter.hasPending(6))
      GraphicsText.drawPointMarker(graphics, textX + textW - 2, textY + 1);
  }

  /**
   * Mount-slot view: a framed heading, then a box showing the current mount or selected pet, then
   * two partner rows (mount and follower) at the bottom, stacked in wide mode and side by side
   * otherwise.
   */
  private void drawBreedingPanel(Graphics graphics, PlayerState trainer, int x, int y, int w, int h)
  {
    int gap = UiWidgets.spacing();
    int headerH = GraphicsText.getLineHeight(3) + GraphicsText.getLineHeight(7) - 2;
    String title = categoryNames[11];
    int labelW = GraphicsText.getTextWidth(title, 1) + 18;
    int labelH = GraphicsText.getLineHeight(1) + 6;
    int centerX = x + w / 2;
    GraphicsText.drawBorderedBox(graphics, centerX - labelW / 2 - 6, y + (headerH - labelH) / 2, labelW + 12, labelH);
    GraphicsText.drawTextVerticallyCentered(graphics, title, centerX, y + (headerH - labelH) / 2, labelH, 1, 16777215, 1773062, 2);

    int boxY = y + headerH + 2;
    int rowH = computeRowHeight();
    int radius = (rowH + 1) / 2;
    int lineH = Math.max(rowH, GraphicsText.getLineHeight(5) * 2 + 2);
    boolean wide = wideLayout;
    int rowGap = gap + 2;
    // The rows take one line height, or two plus a gap when stacked; the sprite box gets whatever
    // remains above them.
    int rowsY = y + h - (wide ? 2 * lineH + rowGap : lineH);
    ItemBadge mount = getLeadPet();
    ItemBadge follower = getSecondLeadPet();
    boolean riding = canUseItem(trainer);
    // Following counts a second lead pet, or, when the party storage is off, a follower sprite
    // pack on the trainer.
    boolean following = (follower != null) || ((!PetStorage.hasParty) && (trainer.followerPack > 0));
    int cellW = wide ? w : w / 2;
    for (int i = 0; i < 2; i++) {
      boolean isMount = i == 0;
      int cellX = wide ? x : x + i * cellW;
      int slotX = cellX + radius + 2;
      int slotY = rowsY + (wide ? i * (lineH + rowGap) : 0) + lineH / 2;
      boolean active = isMount ? riding : following;
      ItemBadge pet = isMount ? mount : follower;
      drawPartnerSlot(graphics, trainer, isMount, slotX, slotY, radius, rowH);
      String name;
      // Name precedence: the pet's parsed tooltip name, then the riding description or pending
      // note, then the trainer's follower name, and last a fixed placeholder.
      if (pet != null) {
        String[] parts = splitDescription(pet.tooltip);
        name = parts[0].length() > 0 ? parts[0] : isMount ? "Th\u00fa c\u01b0\u1ee1i" : "Pok\u00e9mon";
      } else if ((isMount) && (riding)) {
        String[] parts = splitDescription(PetStorage.pendingNote != null ? PetStorage.pendingNote : trainer.mountDescription);
        name = parts[0].length() > 0 ? parts[0] : "Th\u00fa c\u01b0\u1ee1i";
      } else if ((!isMount) && (following) && (trainer.followerName != null)) {
        name = trainer.followerName;
      } else name = isMount ? "Ch\u01b0a c\u01b0\u1ee1i" : (following ? "Pok\u00e9mon" : "Ch\u01b0a c\u00f3");

      int textX = slotX + radius + 4;
      int textW = Math.max(10, cellX + cellW - 2 - textX);
      int textY = slotY - lineH / 2 + (lineH - GraphicsText.getLineHeight(5) * 2 - 1) / 2;
      GraphicsText.drawText(graphics, GraphicsText.truncateText(isMount ? "Th\u00fa c\u01b0\u1ee1i" : "\u0110i theo", 5, textW), textX, textY, 5, 8017460, 0);
      GraphicsText.drawText(graphics, GraphicsText.truncateText(name, 5, textW), textX, textY + GraphicsText.getLineHeight(5) + 1, 5, active ? 3810322 : 8017460, 0);
    }

    int boxH = rowsY - gap - boxY;
    drawXpBar(graphics, x, boxY, w, boxH);
    int r = Math.min(w, boxH) * 9 / 20;
    int cy = boxY + boxH / 2 + boxH / 20;
    float scale = Math.max(1.5F, Math.min(4.2F, Math.min(w / 46.0F, r * 2 / 38.0F)));
    int baseY = Math.min(boxY + boxH - (int)(4.0F * scale), cy + r * 6 / 10);
    if (wide) {
      // In wide mode the scale also shrinks so the sprite plus title and detail lines fit, never
      // below 0.8, and the feet move to 4 pixels above the box bottom.
      scale = Math.max(0.8F, Math.min(scale, (boxH - (GraphicsText.getLineHeight(1) + GraphicsText.getLineHeight(5) + 8) - 6) / 36.0F));
      baseY = boxY + boxH - 4;
    }
    avatarOuterW = w / 2 - 6;
    drawPetStatus(graphics, trainer, x, boxY, w, x + w / 2, baseY, scale);
    avatarOuterW = 1000;
  }

  /**
   * Recomputes the same mount and follower state as the breeding panel. Icon precedence: the pet
   * badge, the trainer's mount pack, the trainer's follower pack, then a placeholder glyph.
   */
  private void drawPartnerSlot(Graphics graphics, PlayerState trainer, boolean isMount, int x, int y, int radius, int size)
  {
    ItemBadge mount = getLeadPet();
    ItemBadge follower = getSecondLeadPet();
    boolean riding = canUseItem(trainer);
    boolean following = (follower != null) || ((!PetStorage.hasParty) && (trainer.followerPack > 0));
    boolean active = isMount ? riding : following;
    ItemBadge pet = isMount ? mount : follower;
    UiWidgets.drawCenteredCard(graphics, x, y, radius, active, (pet != null) && (selectedPet == pet), new TabSwitchAction(this, isMount, pet), isMount ? "o-thu-cuoi" : "o-di-theo");
    int iconSize = size - 4;
    if (pet != null) drawPetIcon(graphics, getSpeciesId(pet), isShiny(pet), (short)(pet.iconOffset + 7500), x, y, iconSize);
    else if ((isMount) && (riding)) drawPetIcon(graphics, trainer.mountPack, trainer.mountShiny, (short)(trainer.mountIcon + 7500), x, y, iconSize);
    else if ((!isMount) && (following) && (hasPack(trainer.followerPack, trainer.followerShiny))) SpriteCache.drawIcon(graphics, trainer.followerPack, trainer.followerShiny, x, y, iconSize - 2); else {
      int glyph = size * 11 / 20;
      VectorIcons.drawIcon(graphics, 0, x - glyph / 2, y - glyph / 2, Math.max(glyph, 16), 9071178, 14862740);
    }
  }

  /**
   * True when fewer than five list rows fit after three control rows. With gap 4, a 26-pixel
   * control and 30-pixel rows, h 300 gives (300 - 98 + 4) / 34 = 6 (not wide) and h 200 gives 3
   * (wide).
   */
  static boolean hasWideLayout(int h)
  {
    int gap = UiWidgets.spacing();
    return (h - (3 * (UiWidgets.clampToMinWidth(26) + gap) + 8) + gap) / (UiWidgets.rowHeight() + gap) < 5;
  }

  /**
   * Draws one equipment slot as a radio button that selects it. It shows the equipped item with a
   * rarity border and upgrade badge; for slot 11 it shows the mount icon while riding, otherwise
   * an empty-slot glyph.
   */
  private void drawEquipSlot(Graphics graphics, int slot, int x, int y, int size)
  {
    int half = size / 2;
    BagItem item = slot == 11 ? null : findItemForCategory(slot);
    boolean filled = (item != null) || ((slot == 11) && (canUseItem(getTrainer())));
    UiWidgets.drawRadioButton(graphics, x, y, size, filled, selectedSlot == slot, new SelectAction(this, slot), new StringBuffer().append("o-").append(categoryNames[slot]).toString());
    int inner = size - 10;
    // Icons are designed for 22 pixels; larger slots scale them up and smaller ones keep them at
    // 1.
    float scale = inner >= 22 ? inner / 22.0F : 1.0F;
    if (!filled) {
      int glyph = size * 11 / 20;
      VectorIcons.drawIcon(graphics, iconOffsets[slot], x + (size - glyph) / 2, y + (size - glyph) / 2, Math.max(glyph, 16), 9071178, 14862740);
    }
    if ((Game.pointerHeld) && (Game.pointerX >= x) && (Game.pointerX < x + size) && (Game.pointerY >= y) && (Game.pointerY < y + size)) {
      hoverSlot = slot;
      hoverX = x + size / 2;
      hoverY = y;
    }
    if (item != null) {
      ItemInfo info = getItemInfo(item);
      int color = ColorUtil.rarityColor(item.rarity);
      // A rarity colour of -1 or below means no border.
      if (color >= 0) {
        graphics.setColor(color);
        graphics.drawRect(x + 1, y + 1, size - 3, size - 3);
        graphics.drawRect(x + 2, y + 2, size - 5, size - 5);
      }
      if (info != null) UiWidgets.drawIcon(graphics, info.iconId, x + size / 2, y + size / 2, scale);
      if (item.upgradeLevel > 0) ColorUtil.drawUpgradeBadge(graphics, x + half / 3, y, item.upgradeLevel);
    } else if (filled) {
      PlayerState trainer = getTrainer();
      ItemBadge mount = getLeadPet();
      if (mount != null) drawPetIcon(graphics, getSpeciesId(mount), isShiny(mount), (short)(mount.iconOffset + 7500), x + size / 2, y + size / 2, size - 4); else
        drawPetIcon(graphics, trainer.mountPack, trainer.mountShiny, (short)(trainer.mountIcon + 7500), x + size / 2, y + size / 2, size - 4);
    }
  }

  /**
   * For the local player with party storage, riding means a lead pet or a pending note exists. For
   * anyone else, or without storage, it needs a mount slot above -1 and at least one of a pack,
   * item or costume.
   */
  static boolean canUseItem(GroupState actor) {
    if ((PetStorage.hasParty) && (Game.world != null) && (actor == Game.world.player)) return (PetStorage.leadPet != null) || (PetStorage.pendingNote != null);
    return (actor.mountSlot > -1) && ((actor.mountPack > 0) || (actor.mountItem > -1) || (actor.mountCostume > -1));
  }

  static ItemBadge getLeadPet() {
    return PetStorage.hasParty ? PetStorage.leadPet : null;
  }

  static ItemBadge getSecondLeadPet() {
    return PetStorage.hasParty ? PetStorage.secondLeadPet : null;
  }

  /**
   * Borrows the pet's species as the actor's mount only when the actor has none. The finally block
   * puts both fields back even if drawing throws, because the actor object is the live player.
   */
  static void drawLeadSprite(Graphics graphics, GroupState actor, ItemBadge pet, int x, int y, float scale)
  {
    short savedPack = actor.mountPack;
    boolean savedShiny = actor.mountShiny;
    if ((pet != null) && (actor.mountPack <= 0)) {
      actor.mountPack = (short)getSpeciesId(pet);
      actor.mountShiny = isShiny(pet);
    }
    try {
      drawGroupSprite(graphics, actor, x, y, scale);
    } finally {
      actor.mountPack = savedPack;
      actor.mountShiny = savedShiny;
    }
  }

  /**
   * Kind 0 pets map through mountSpeciesIds by xOffset. Other kinds are matched by name inside the
   * tooltip, so a tooltip containing none of the names gives 0.
   */
  static int getSpeciesId(ItemBadge pet) {
    if (pet.kind == 0)
      return (pet.xOffset >= 0) && (pet.xOffset < mountSpeciesIds.length) ? mountSpeciesIds[pet.xOffset] : 0;
    String s = pet.tooltip == null ? "" : pet.tooltip.toLowerCase();
    for (int i = 0; i < speciesNames.length; i++) {
      if (s.indexOf(speciesNames[i]) >= 0) return speciesIds[i];
    }
    return 0;
  }

  /**
   * Kind 0 pets are shiny when xOffset is 6; other kinds when their tooltip contains "shiny" in
   * any letter case.
   */
  static boolean isShiny(ItemBadge pet) {
    return pet.kind == 0 ? pet.xOffset == 6 : (pet.tooltip != null) && (pet.tooltip.toLowerCase().indexOf("shiny") >= 0);
  }

  /**
   * True only for a positive pack that SpriteCache returns and whose packName is not the literal
   * "bong".
   */
  static boolean hasPack(int pack, boolean shiny)
  {
    SpriteCache sprite = pack > 0 ? SpriteCache.getPack(pack, shiny) : null;
    return (sprite != null) && (!"bong".equals(sprite.packName));
  }

  /**
   * Uses the sprite pack's icon when one is loaded and draws; otherwise the species item icon from
   * IconCache.
   */
  static void drawPetIcon(Graphics graphics, int pack, boolean shiny, short speciesIcon, int x, int y, int size) {
    if (hasPack(pack, shiny)) {
      if (SpriteCache.drawIcon(graphics, pack, shiny, x, y, size - 2)) return;
    }
    IconCache.drawItemIcon(graphics, speciesIcon, x, y, size, 0);
  }

  /**
   * ASCII digits only, with no sign; null or empty counts as not numeric.
   */
  static boolean isNumeric(String s) {
    if ((s == null) || (s.length() == 0)) return false;
    for (int i = 0; i < s.length(); i++) {
      if ((s.charAt(i) < '0') || (s.charAt(i) > '9')) return false;
    }
    return true;
  }

  static String[] splitDescription(String s)
  {
    String[] ss = {"", "", "", ""};
    if (s == null) return ss;
    int length = s.length();
    int i = 0; int line = 0;
    // Using <= lets a final segment after the last newline, or an empty one after a trailing
    // newline, be processed.
    while (i <= length) {
      int end = s.indexOf('\n', i);
      if (end < 0) end = length;
      String s1 = s.substring(i, end).trim();
      if (line == 0) ss[0] = s1; else if (s1.startsWith("ID:")) ss[2] = s1.substring(3).trim(); else if (s1.startsWith("hh:")) ss[3] = s1.substring(3).trim(); else if ((s1.startsWith("-")) && (ss[3].length() > 0)) {
        ss[3] = new StringBuffer().append(ss[3]).append(" ").append(s1.substring(1).trim()).toString();
      }
      i = end + 1; line++;
    }
    String s1 = ss[0];
    int idAt = s1.indexOf("ID:");
    // Only an "ID:" after the first character is split off; at position 0 the whole line stays the
    // name.
    if (idAt > 0) {
      ss[2] = s1.substring(idAt + 3).trim();
      s1 = s1.substring(0, idAt).trim();
    }
    // Takes the last of three level markers. "Foo lv 12" has the marker at 3, the next space at 6
    // and the suffix "12"; being numeric, it gives level "12" and name "Foo". A non-numeric suffix
    // leaves the name untouched.
    int levelAt = Math.max(lastIndexOfText(s1, " c\u1ea5p "), Math.max(lastIndexOfText(s1, " C\u1ea5p "), lastIndexOfText(s1, " lv ")));
    if (levelAt > 0) {
      String s2 = s1.substring(s1.indexOf(32, levelAt + 1) + 1).trim();
      if (isNumeric(s2)) {
        ss[1] = s2;
        s1 = s1.substring(0, levelAt).trim();
      }
    }
    ss[0] = s1;
    return ss;
  }

  /**
   * Two-line list card: title with an optional #tag and a level pill on the right, then a small
   * description line. When space is short, the tag goes first, then the pill, and the title
   * ellipsizes to what is left.
   */
  static void drawItemCard(Graphics graphics, int x, int y, int w, int h, int pad, String title, String level, String tag, String desc, boolean highlighted)
  {
    int textX = x + pad + 9;
    int pillH = Math.max(14, Fonts.light.height() + 2);
    int maxW = Math.max(20, w - pad - 16);
    int titleW = Fonts.regular.width(title);
    String levelText = (level != null) && (level.length() > 0) ? new StringBuffer().append("C\u1ea5p ").append(level).toString() : null;
    int levelW = levelText == null ? 0 : Fonts.light.width(levelText) + 14;
    String tagText = (tag != null) && (tag.length() > 0) ? new StringBuffer().append("#").append(tag).toString() : null;
    int tagW = tagText == null ? 0 : GraphicsText.getTextWidth(tagText, 5) + 6;
    int showLevel = levelText != null ? 1 : 0;
    if ((tagText != null) && (titleW + tagW + (showLevel != 0 ? levelW + 6 : 0) > maxW)) { tagText = null; tagW = 0; }
    if ((showLevel != 0) && (titleW + levelW + 6 > maxW)) showLevel = 0;
    if (showLevel != 0)
      UiDrawing.drawTextButton(graphics, x + w - 8 - levelW, y + 3, levelW, pillH, highlighted ? 3577390 : 15238686, levelText);

    String shown = PanelRenderer.ellipsize(Fonts.regular, title, Math.max(20, maxW - (showLevel != 0 ? levelW + 6 : 0) - tagW));
    Fonts.regular.draw(graphics, shown, textX, y + 2, 0);
    if (tagText != null) GraphicsText.drawText(graphics, tagText, textX + Fonts.regular.width(shown) + 5, y + 4, 5, 11045478, 0);

    // when the level pill does not fit, the level moves into the description line
    if ((showLevel == 0) && (levelText != null)) {
      // When the pill is dropped, the level moves into the description after its first separator
      // (after its second when the description starts with the fixed locked prefix). "A · B"
      // becomes "A · L · B".
      if (desc == null) desc = levelText;
      else {
        int indexOf = desc.indexOf(" \u00b7 ");
        if ((indexOf >= 0) && (desc.startsWith("\u0110\u00e3 kho\u00e1 \u00b7 "))) indexOf = desc.indexOf(" \u00b7 ", indexOf + 3);
        desc = indexOf >= 0 ? new StringBuffer().append(desc.substring(0, indexOf)).append(" \u00b7 ").append(levelText).append(desc.substring(indexOf)).toString() : new StringBuffer().append(desc).append(" \u00b7 ").append(levelText).toString();
      }
    }
    if (desc != null) {
      int descW = w - pad - 14;
      while ((Fonts.small.width(desc) > descW) && (lastSeparatorIndex(desc) > 0)) desc = desc.substring(0, lastSeparatorIndex(desc));
      Fonts.small.draw(graphics, PanelRenderer.ellipsize(Fonts.small, desc, descW), textX, y + 3 + Fonts.regular.height(), 0);
    }
  }

  /**
   * Index of the last " · " separator, or -1 when there is none.
   */
  static int lastSeparatorIndex(String s) {
    int i = -1;
    for (int at = s.indexOf(" \u00b7 "); at >= 0; at = s.indexOf(" \u00b7 ", at + 1)) i = at;
    return i;
  }

  /**
   * Asks for confirmation before swapping when a kind 0 pet is chosen while already riding.
   * Otherwise it sends the use request with the pet's frame and kind at once and shows a progress
   * notice.
   */
  static void usePet(ItemBadge pet, String name) {
    if ((pet.kind == 0) && (canUseItem(getTrainer()))) {
      DialogScreen2.show("\u0110\u1ed5i th\u00fa c\u01b0\u1ee1i", new StringBuffer().append("Xu\u1ed1ng th\u00fa \u0111ang c\u01b0\u1ee1i v\u00e0 c\u01b0\u1ee1i ").append(name).append("?").toString(), "\u0110\u1ed5i th\u00fa", new SwapMountAction(pet, name), null);
    } else {
      GameClient.getInstance().usePet(pet.frame, pet.kind);
      NoticeHud.showInfo(new StringBuffer().append(pet.kind == 0 ? "\u0110ang c\u01b0\u1ee1i " : "\u0110ang g\u1ecdi ").append(name).append("...").toString());
    }
  }

  /**
   * A player's mount (message GameClient.RIDE): s id, b slot (-1 for none), s pack, z shiny,
   * s icon, u description.
   */
  public static void readMount(DataInputStream in) throws IOException {
    // Every field is read before any check, so the stream stays aligned for the next message even
    // when the actor is unknown or not a GroupState.
    short id = in.readShort();
    int slot = in.readByte();
    short pack = in.readShort();
    boolean shiny = in.readBoolean();
    short icon = in.readShort();
    String desc = in.readUTF();
    // The local player is matched by id first; any other id is looked up among world objects, and
    // with no world there is no target.
    Sprite3 o = (Game.world != null) && (Game.world.player != null) && (Game.world.player.id == id) ? Game.world.player : Game.world == null ? null : Game.world.findObject(id);
    if (!(o instanceof GroupState)) return;
    GroupState actor = (GroupState)o;
    actor.mountSlot = slot;
    // A negative slot means dismounted: the pack is stored as 0, and the player's description as
    // null, whatever was sent.
    actor.mountPack = slot < 0 ? 0 : pack;
    actor.mountShiny = shiny;
    if (actor instanceof PlayerState) {
      ((PlayerState)actor).mountIcon = icon;
      ((PlayerState)actor).mountDescription = slot < 0 ? null : desc;
    }
  }

  static void confirmDismount(String name) {
    DialogScreen2.show("Xu\u1ed1ng th\u00fa", new StringBuffer().append("Xu\u1ed1ng ").append(name).append("?").toString(), "Xu\u1ed1ng th\u00fa", new DescendBeastAction(), null);
  }

  /**
   * Stats card: name and level pill, type badges with a tappable title badge, then HP and PP bars
   * (side by side at 260 pixels or more), an EXP bar, a grid of stat lines and optional bag and
   * training buttons. Lines that would run past the bottom are not drawn.
   */
  private void drawPartyCard(Graphics graphics, int x, int y, int w, int h, boolean withButtons)
  {
    PlayerState trainer = getTrainer();
    int gap = UiWidgets.spacing();
    UiWidgets.drawPanel(graphics, x, y, w, h);
    int left = x + 10;
    int top = y + 6;
    int innerW = w - 20;
    String name = PokemonEvolutions.getName(trainer.species);
    if ((name == null) || (name.length() == 0)) name = trainer.name;
    String levelText = new StringBuffer().append("Lv.").append(trainer.level).toString();
    int levelW = GraphicsText.getTextWidth(levelText, 4) + 14;
    int levelH = GraphicsText.getLineHeight(4) + 2;
    GraphicsText.drawText(graphics, GraphicsText.truncateText(name, 0, innerW - levelW - 8), left, top, 0, 3810322, 0);
    int levelY = top + (GraphicsText.getLineHeight(0) - levelH) / 2;
    PanelRenderer.fillPill(graphics, left + innerW - levelW, levelY, levelW, levelH, 15238686);
    GraphicsText.drawTextVerticallyCentered(graphics, levelText, left + innerW - levelW / 2, levelY, levelH, 4, 16777215, 1773062, 2);
    int rowY = top + (GraphicsText.getLineHeight(0) + 1);
    int primary = TypeChart.primaryTypeOf(trainer.species);
    int secondary = TypeChart.secondaryTypeOf(trainer.species);
    int cursorX = left;
    if (primary >= 0) cursorX += ColorUtil.drawTypeBadge(graphics, cursorX, rowY, primary) + 4;
    if ((secondary >= 0) && (secondary != primary)) cursorX += ColorUtil.drawTypeBadge(graphics, cursorX, rowY, secondary) + 4;
    int hasTitle = trainer.label != null ? 1 : 0;
    String title = hasTitle != 0 ? trainer.label : "Danh hi\u1ec7u";
    int titleW = TitleScreen.drawBadge(graphics, cursorX + 2, rowY, new StringBuffer().append(title).append(" \u203a").toString(), hasTitle != 0 ? trainer.titleColor : 0, null, left + innerW - cursorX - 4);
    TouchRegions.addRegionTranslated(graphics, cursorX, rowY - 4, Math.max(titleW + 4, TouchRegions.minTouchSize), Math.max(TitleScreen.getRowHeight() + 8, TouchRegions.minTouchSize), new ReloadAction2(this), "danh-hieu");
    if (PendingCounter.hasPending(6)) GraphicsText.drawPointMarker(graphics, cursorX + 2 + titleW - 2, rowY + 1);
    rowY += 17;
    int barH = !GraphicsText.isLargeScreen() ? 6 : 5;
    int labelH = GraphicsText.getLineHeight(3);
    if (innerW >= 260) {
      int halfW = (innerW - 12) / 2;
      drawStatBarRow(graphics, left, rowY, halfW, barH, "HP", new StringBuffer().append(trainer.hp).append(" / ").append(trainer.maxHp).toString(), trainer.hp, trainer.maxHp, 0);
      drawStatBarRow(graphics, left + innerW - halfW, rowY, halfW, barH, "PP", new StringBuffer().append(trainer.pp).append(" / ").append(trainer.maxPp).toString(), trainer.pp, trainer.maxPp, 1);
    } else {
      drawStatBarRow(graphics, left, rowY, innerW, barH, "HP", new StringBuffer().append(trainer.hp).append(" / ").append(trainer.maxHp).toString(), trainer.hp, trainer.maxHp, 0);
      rowY += labelH + barH + 4;
      drawStatBarRow(graphics, left, rowY, innerW, barH, "PP", new StringBuffer().append(trainer.pp).append(" / ").append(trainer.maxPp).toString(), trainer.pp, trainer.maxPp, 1);
    }
    int expY = rowY + (labelH + barH + 4);
    // Experience is in tenths of a percent, hence the fixed maximum of 1000 and formatPercent; 457
    // shows as 45,7%.
    drawStatBarRow(graphics, left, expY, innerW, barH, "EXP", formatPercent(trainer.exp), trainer.exp, 1000L, 2);
    int statsY = expY + (labelH + barH + 6);
    // The crit line shows the soft-capped value from computeExpCurve, not the raw chance.
    String[][] stats = {{"T\u1ea5n c\u00f4ng", String.valueOf(trainer.attackPower)}, {"Ph\u00f2ng th\u1ee7", String.valueOf(trainer.defense)}, {"P.th\u1ee7 \u0111\u1eb7c bi\u1ec7t", String.valueOf(trainer.specialDefense)}, {"T\u1ed1c \u0111\u1ed9 ch\u1ea1y", String.valueOf(trainer.speed)}, {"Ch\u00ednh x\u00e1c", String.valueOf(trainer.accuracy)}, {"N\u00e9 tr\u00e1nh", String.valueOf(trainer.evasion)}, {"Ch\u00ed m\u1ea1ng", formatPercent(computeExpCurve(trainer.critChance, trainer.critBonus))}};

    int buttonH = withButtons ? UiWidgets.clampToMinWidth(26) : 0;
    int bottom = y + h - 6 - (withButtons ? buttonH + gap : 0);
    int lineH = GraphicsText.getLineHeight(2) + 3;
    // Stat columns are 3 from 520 pixels, 2 from 200 and otherwise 1.
    int cols = innerW >= 520 ? 3 : innerW >= 200 ? 2 : 1;
    int colGap = cols == 3 ? 16 : 12;
    int colW = (innerW - (cols - 1) * colGap) / cols;
    int count = 0;
    for (int i = 0; i < stats.length; i++) {
      int col = count % cols;
      int lineY = statsY + (count / cols) * lineH;
      // Stops at the first line that would cross the bottom, so later stats and every extra line
      // are left out.
      if (lineY + lineH > bottom) break;
      drawStatLine(graphics, left + col * (colW + colGap), lineY, colW, stats[i][0], stats[i][1]);
      count++;
    }
    String[] extra = extraStats;
    if (extra != null) {
      for (int i = 0; i < extra.length; i++) {
        int col = count % cols;
        int lineY = statsY + (count / cols) * lineH;
        if (lineY + lineH > bottom) break;
        String entry = extra[i];
        // Filtered entries are skipped without advancing count, so they leave no gap in the grid.
        if (isBlank(entry)) continue;
        String trimmed = entry.trim();
        int indexOf = trimmed.indexOf(':');
        // Splits at the first colon into label and trimmed value; an entry without one becomes a
        // label with an empty value.
        drawStatLine(graphics, left + col * (colW + colGap), lineY, colW, indexOf > 0 ? trimmed.substring(0, indexOf) : trimmed, indexOf > 0 ? trimmed.substring(indexOf + 1).trim() : "");
        count++;
      }
    }

    if (withButtons) {
      int buttonW = (innerW - gap) / 2;
      UiWidgets.drawStatusItem(graphics, left, y + h - 6 - buttonH, buttonW, buttonH, "H\u00e0nh trang", 0, new OpenBagHandler(this), "hanh-trang");

      UiWidgets.drawStatusItem(graphics, left + buttonW + gap, y + h - 6 - buttonH, buttonW, buttonH, SkillData.enabled ? "Hu\u1ea5n luy\u1ec7n" : "Ti\u1ec1m n\u0103ng", PotentialPanel.getAvailablePoints() > 0 ? 1 : 0, new ShowSettingsAction(this), "tiem-nang");

      PotentialPanel.drawIndicator(graphics, left + buttonW + gap, y + h - 6 - buttonH, buttonW);
    }
  }

  /**
   * Label at top left, value right-aligned at x + w, and the bar one pixel below the label line.
   */
  static void drawStatBarRow(Graphics graphics, int x, int y, int w, int h, String label, String value, long cur, long max, int style) {
    int labelH = GraphicsText.getLineHeight(3);
    GraphicsText.drawText(graphics, label, x, y, 4, 8017460, 0);
    GraphicsText.drawText(graphics, value, x + w, y, 3, 3810322, 1);
    PanelRenderer.drawProgressBar(graphics, x, y + labelH + 1, w, h, cur, max, style);
  }

  /**
   * Formats tenths as a percent with a comma decimal: 457 gives "45,7%", 450 gives "45%", and
   * negatives show as "0%".
   */
  static String formatPercent(int i)
  {
    if (i < 0) i = 0;
    return new StringBuffer().append(i / 10).append(i % 10 != 0 ? new StringBuffer().append(",").append(i % 10).toString() : "").append("%").toString();
  }

  /**
   * Converts chance (out of 300) to tenths of a percent and adds the bonus. Up to 250 (25%) it is
   * linear; above that the excess bends toward 400. Chance 90 gives 300, excess 50, result 250 +
   * 7500 / 200 = 287, that is 28,7%.
   */
  static int computeExpCurve(int chance, int bonus) {
    long total = Math.max(0, chance) * 1000L / 300L + Math.max(0, bonus);
    if (total <= 250L) return (int)total;
    // soft cap above 25%
    long over = total - 250L;
    long half = 150L;
    return (int)(250L + over * half / (over + half));
  }

  /**
   * Returns false only for a "label: value" entry with a colon after the first character, a
   * non-empty value and one of three keywords in its lowercased text. Only such entries are drawn
   * in the stats card; null, colon-less and other entries count as blank.
   */
  static boolean isBlank(String s) {
    if (s == null) return true;
    String s1 = s.trim();
    int i = s1.indexOf(':');
    if ((i > 0) && (s1.substring(i + 1).trim().length() != 0)) {
      String s2 = s1.toLowerCase();
      return (s2.indexOf("chi\u1ebfn tr\u01b0\u1eddng") >= 0) || (s2.indexOf("tr\u1ee5") >= 0) || (s2.indexOf("gi\u00e1p") >= 0);
    }
    return true;
  }

  static void drawStatLine(Graphics graphics, int x, int y, int w, String label, String value) {
    GraphicsText.drawText(graphics, GraphicsText.truncateText(label, 2, w - GraphicsText.getTextWidth(value, 4) - 6), x, y, 2, 8017460, 0);
    GraphicsText.drawText(graphics, value, x + w, y, 4, 3810322, 1);
    graphics.setColor(14862740);
    graphics.fillRect(x, y + GraphicsText.getLineHeight(2) + 1, w, 1);
  }

  /**
   * Caches the slot or category list. The key hashes the save dirty counter, slot and category,
   * the identities of the bag, material and equipped collections, the contents of the item and
   * quest count arrays, and the equipped item, so any of these changing rebuilds the list.
   */
  Vector getItemList(BagItem equipped, int[] is)
  {
    PlayerState trainer = getTrainer();
    int key = ((((((SaveState.dirtyCount * 31 + selectedSlot * 7 + category) * 31 + UiWidgets.identityHash(GameData.bagItems)) * 31 + UiWidgets.identityHash(PlayerState.materials)) * 31 + UiWidgets.identityHash(PlayerState.lockedMaterials)) * 31 + UiWidgets.hashIntArray(trainer.itemCounts)) * 31 + UiWidgets.hashIntArray(PlayerState.questItemCounts)) * 31 + System.identityHashCode(equipped) + UiWidgets.identityHash(trainer.equippedItems);
    if ((cachedList != null) && (key == cacheKey)) {
      // A cache hit still fills is[0] from the stored count so the empty-list hint stays correct.
      if ((is != null) && (is.length > 0)) is[0] = cachedCount;
      return cachedList;
    }
    Vector vector = collectItemsFor(equipped, is, trainer);
    cachedList = vector; cacheKey = key;
    cachedCount = ((is != null) && (is.length > 0)) ? is[0] : 0;
    return vector;
  }

  /**
   * For an equipment slot, the list is the currently equipped item first, then the equippable bag
   * items. For slot 99 it mixes element kinds by category: Integer consumable ids, bag items,
   * material entries and single-element int arrays for quest items, told apart by their class.
   */
  private Vector collectItemsFor(BagItem equipped, int[] is, PlayerState trainer) {
    Vector vector = new Vector();
    if (selectedSlot != 99) {
      if (equipped != null) vector.addElement(equipped);
      Vector matches = collectItems(selectedSlot, is);
      for (int i = 0; i < matches.size(); i++) vector.addElement(matches.elementAt(i));
      return vector;
    }
    int all = category == 0 ? 1 : 0;
    if ((all != 0) || (category == 2)) {
      // Starts at 1, so consumable id 0 is never listed.
      for (int i = 1; (trainer.itemCounts != null) && (i < trainer.itemCounts.length); i++) {
        if (trainer.itemCounts[i] > 0) vector.addElement(new Integer(i));
      }
    }
    if ((all != 0) || (category == 1)) {
      for (int i = 0; i < GameData.bagItems.size(); i++) vector.addElement(GameData.bagItems.elementAt(i));
    }
    if ((all != 0) || (category == 3)) {
      Vector[] vectors = { PlayerState.materials, PlayerState.lockedMaterials };
      for (int i = 0; i < vectors.length; i++) {
        for (int j = 0; (vectors[i] != null) && (j < vectors[i].size()); j++) vector.addElement(vectors[i].elementAt(j));
      }
    }
    if (((all != 0) || (category == 4)) && (PlayerState.questItemCounts != null))
      for (int i = 0; i < PlayerState.questItemCounts.length; i++)
        if (PlayerState.questItemCounts[i] > 0) vector.addElement(new int[] { i });

    return vector;
  }

  /**
   * Browsing mode (no slot, or 99) shows BagPanel's category list with chips. A slot shows the
   * filtered list with a back arrow, a header and, when empty, a hint that includes how many items
   * need a higher level.
   */
  private void drawItemPanel(Graphics graphics, int x, int y, int w, int h, int slotSize)
  {
    int browsing = (selectedSlot >= 0) && (selectedSlot != 99) ? 0 : 1;
    BagItem equipped = browsing != 0 ? null : findItemForCategory(selectedSlot);
    int[] is = new int[1];
    Vector vector = browsing != 0 ? BagPanel.buildItemList(category) : getItemList(equipped, is);
    Object[] handlers = null;
    if (browsing != 0) {
      handlers = new Object[categoryLabels.length];
      for (int i = 0; i < handlers.length; i++) handlers[i] = new BagCategoryHandler(this, i);
    }
    BagPanel.drawListPanel(graphics, scroller, x, y, w, h, slotSize, browsing != 0 ? category : 1, vector, (browsing != 0) && (category == 0), selectedItem, handlers, new ItemSelectHandler(this, equipped), 0);
    if (browsing == 0) {
      // Reads the list rectangle BagPanel.drawListPanel just stored, so the header must be drawn
      // after that call.
      int itemH = BagPanel.itemHeight; int listX = BagPanel.listBounds[0]; int listY = BagPanel.listBounds[1]; int listW = BagPanel.listBounds[2];
      UiWidgets.drawArrowButton(graphics, listX, listY, itemH, new MenuPanelBackAction(this));
      String s = new StringBuffer().append("Ph\u00f9 h\u1ee3p: ").append(categoryNames[selectedSlot]).toString();
      // Drops the prefix when the full header does not fit beside the back button, then truncates
      // whatever still overflows.
      if (GraphicsText.getTextWidth(s, 1) > listW - itemH - 8) s = categoryNames[selectedSlot];
      GraphicsText.drawTextCentered(graphics, GraphicsText.truncateText(s, 1, listW - itemH - 8), listX + itemH + 6, listY, itemH, 1, 3810322, 0);
      if (vector.size() == 0) {
        String hint = categoryDescriptions[selectedSlot];
        if (is[0] > 0) hint = new StringBuffer().append(is[0]).append(" m\u00f3n c\u1ea7n c\u1ea5p cao h\u01a1n. ").append(hint).toString();
        BagPanel.drawMessageBox(graphics, BagPanel.detailBounds[0], BagPanel.listTop + Math.min(BagPanel.listHeight / 4, 40), BagPanel.detailBounds[2], new StringBuffer().append("Ch\u01b0a c\u00f3 trang b\u1ecb ph\u00f9 h\u1ee3p cho \u00f4 n\u00e0y. ").append(hint).toString());
      }
    }
  }

  /**
   * Full-width list panel with a back arrow and title. The mount slot shows the pet list; slot 99
   * adds a bag tools button and category chips; other slots list matching items or an empty card
   * with a hint.
   */
  private void drawCollectionPanel(Graphics graphics, int x, int y, int w, int h)
  {
    int gap = UiWidgets.spacing();
    UiWidgets.drawPanel(graphics, x, y, w, h);
    String s = selectedSlot == 99 ? "H\u00e0nh trang" : new StringBuffer().append("H\u00e0nh trang \u00b7 ").append(categoryNames[selectedSlot]).toString();
    int backSize = UiWidgets.clampToMinWidth(26);
    UiWidgets.drawArrowButton(graphics, x + 4, y + 4, backSize, new MenuPanelBackAction(this));
    int toolsW = 0;
    if (selectedSlot == 99) {
      toolsW = Math.min(GraphicsText.getTextWidth("B\u1ecf \u00b7 Kho\u00e1 \u00b7 T\u00e1ch", 1) + 20, w / 3);
      UiWidgets.drawStatusItem(graphics, x + w - 4 - toolsW, y + 4, toolsW, backSize, "B\u1ecf \u00b7 Kho\u00e1 \u00b7 T\u00e1ch", 4, new BagToolsHandler(this), "hanh-trang-cu");
    }
    if (selectedSlot == 11) {
      String[] ss = {s, "H\u00e0nh trang th\u00fa", "Th\u00fa"};
      // For the mount slot, tries ever shorter titles until one fits; the first entry is the
      // current title, so a fitting title is kept.
      for (int i = 0; (i < ss.length) && (Fonts.regular.width(s) > w - backSize - 20 - toolsW); i++) s = ss[i];
    }
    Fonts.regular.draw(graphics, PanelRenderer.ellipsize(Fonts.regular, s, w - backSize - 20 - toolsW), x + backSize + 10, y + 4 + (backSize - Fonts.regular.height()) / 2, 0);
    int listY = y + 4 + backSize + gap;
    if (selectedSlot == 11) {
      drawPetList(graphics, x + 4, listY, w - 8, y + h - 4 - listY);
      return;
    }
    if (selectedSlot == 99) {
      Object[] handlers = new Object[categoryLabels.length];
      for (int i = 0; i < handlers.length; i++) handlers[i] = new BagCategoryHandler(this, i);
      listY += UiWidgets.drawChipRow(graphics, x + 6, listY, w - 12, categoryLabels, category, handlers) + gap;
    }
    int listH = y + h - 4 - listY;
    BagItem equipped = selectedSlot == 99 ? null : findItemForCategory(selectedSlot);
    int[] is = new int[1];
    Vector vector = getItemList(equipped, is);
    if (vector.size() == 0) {
      String hint = selectedSlot == 99 ? "Nh\u1eb7t \u0111\u1ed3 r\u01a1i t\u1eeb Pok\u00e9mon hoang d\u00e3 ho\u1eb7c mua \u1edf Pok\u00e9 Mart." : categoryDescriptions[selectedSlot];
      if (is[0] > 0) hint = new StringBuffer().append(is[0]).append(" m\u00f3n c\u1ea7n c\u1ea5p cao h\u01a1n. ").append(hint).toString();
      UiWidgets.drawTitledCard(graphics, x + 4, listY, w - 8, listH, selectedSlot == 99 ? category == 0 ? "H\u00e0nh trang tr\u1ed1ng" : new StringBuffer().append("Kh\u00f4ng c\u00f3 ").append(categoryLabels[category].toLowerCase()).toString() : "Ch\u01b0a c\u00f3 trang b\u1ecb ph\u00f9 h\u1ee3p cho \u00f4 n\u00e0y", hint);
      return;
    }
    UiWidgets.drawScrollableList(graphics, scroller, x + 4, listY, w - 8, listH, vector.size(), UiWidgets.rowHeight(), new CollectionRowRenderer(this, vector, equipped));
  }

  /**
   * Draws the rounded icon square inset by 3 on each side and returns its edge, size - 6, which
   * callers use to offset text and centre icons.
   */
  static int drawBadgeSquare(Graphics graphics, int x, int y, int size) {
    int inner = size - 6;
    PanelRenderer.fillRoundRect(graphics, x + 3, y + 3, inner, inner, 10, 14862740);
    return inner;
  }

  /**
   * The title ellipsizes to leave room for the right-aligned value plus 10 pixels.
   */
  static void drawPlainRow(Graphics graphics, int x, int y, int w, int h, int pad, String title, String value, String desc)
  {
    int textX = x + pad + 9;
    int valueW = value == null ? 0 : Fonts.regular.width(value) + 10;
    Fonts.regular.draw(graphics, PanelRenderer.ellipsize(Fonts.regular, title, w - pad - 16 - valueW), textX, y + 2, 0);
    if (value != null) Fonts.regular.draw(graphics, value, x + w - 8, y + 2, 1);
    if (desc != null) Fonts.small.draw(graphics, PanelRenderer.ellipsize(Fonts.small, desc, w - pad - 14), textX, y + 3 + Fonts.regular.height(), 0);
  }

  static void drawTaggedRow(Graphics graphics, int x, int y, int w, int h, int pad, String title, String value, String desc)
  {
    int textX = x + pad + 9;
    int valueW = value == null ? 0 : Fonts.regular.width(value) + 10;
    PanelRenderer.drawTwoLineText(graphics, Fonts.regular, Fonts.small, title, desc, textX, y + 2, w - pad - 16 - valueW, y + 3 + Fonts.regular.height(), w - pad - 14);
    if (value != null) Fonts.regular.draw(graphics, value, x + w - 8, y + 2, 1);
  }

  static void drawIngredientSlot(Graphics graphics, int x, int y, int w, int h, int index, GemSlot stack, boolean locked)
  {
    // Unknown material ids fall back to a generic name and no icon.
    Material material = GameData.material(stack.typeId);
    String s = material == null ? "Nguy\u00ean li\u1ec7u" : material.name;
    UiWidgets.drawToggleButton(graphics, x, y, w, h, index, false, new MaterialRowHandler(stack), new StringBuffer().append("nguyen-lieu-").append(index).toString());
    int iconSize = drawBadgeSquare(graphics, x, y, h);
    if (material != null) IconCache.drawItemIcon(graphics, (short)(material.iconId + 6500), x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize, 22);
    drawPlainRow(graphics, x, y, w, h, iconSize, s, new StringBuffer().append("x").append(stack.quantity).toString(), locked ? "Nguy\u00ean li\u1ec7u \u00b7 kho\u00e1" : "Nguy\u00ean li\u1ec7u");
  }

  static void drawTaskSlot(Graphics graphics, int x, int y, int w, int h, int index, int itemId) {
    // Names and icons are bounds-checked against QuestItems, but the count is read from
    // PlayerState.questItemCounts by itemId directly.
    String s = itemId < QuestItems.names.length ? QuestItems.names[itemId] : "V\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5";
    UiWidgets.drawToggleButton(graphics, x, y, w, h, index, false, new QuestItemHandler(s), new StringBuffer().append("nhiem-vu-").append(index).toString());
    int iconSize = drawBadgeSquare(graphics, x, y, h);
    if (itemId < QuestItems.icons.length) IconCache.drawItemIcon(graphics, (short)(QuestItems.icons[itemId] + 8000), x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize, 2);
    drawPlainRow(graphics, x, y, w, h, iconSize, s, new StringBuffer().append("x").append(PlayerState.questItemCounts[itemId]).toString(), "V\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5");
  }

  static void drawMedicineSlot(Graphics graphics, int x, int y, int w, int h, int index, int itemId)
  {
    int restoresPp;
    UiWidgets.drawToggleButton(graphics, x, y, w, h, index, false, new MedicineHandler(itemId), new StringBuffer().append("thuoc-").append(itemId).toString());
    int iconSize = drawBadgeSquare(graphics, x, y, h);
    // Ids 4 to 6, 23, 24, 95 and 96 are treated as PP restorers for the fallback name;
    // drawMedicineIcon tests the same set for its fallback colour, so the two lists must stay
    // equal.
    restoresPp = (((itemId >= 4) && (itemId <= 6)) || (itemId == 23) || (itemId == 24) || (itemId == 95) || (itemId == 96)) ? 1 : 0;
    drawMedicineIcon(graphics, itemId, x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize);
    String s = null;
    // Any failure reading itemDefs leaves the name null, which selects the fallback name.
    try { if ((GameData.itemDefs != null) && (itemId < GameData.itemDefs.length) && (GameData.itemDefs[itemId] != null)) s = GameData.itemDefs[itemId].name; 
    } catch (Throwable ignored) { s = null; }
    if ((s == null) || (s.length() == 0)) s = restoresPp != 0 ? "Thu\u1ed1c h\u1ed3i PP" : "Thu\u1ed1c h\u1ed3i HP";
    drawPlainRow(graphics, x, y, w, h, iconSize, s, new StringBuffer().append("x").append(getTrainer().itemCounts[itemId]).toString(), "Ch\u1ea1m \u0111\u1ec3 d\u00f9ng");
  }

  public static void drawBadgeIcon(Graphics graphics, int itemId, int x, int y, int size)
  {
    drawMedicineIcon(graphics, itemId, x, y, size);
  }

  /**
   * Uses the item's own icon (offset by 5500 in IconCache) when itemDefs gives one; otherwise a
   * generic glyph 14, coloured by the PP-restorer test.
   */
  static void drawMedicineIcon(Graphics graphics, int itemId, int x, int y, int size)
  {
    short icon = -1;
    try { if ((GameData.itemDefs != null) && (itemId < GameData.itemDefs.length) && (GameData.itemDefs[itemId] != null)) icon = GameData.itemDefs[itemId].iconId;
    }
    catch (Throwable ignored) {
      icon = -1;
    }
    if (icon >= 0) IconCache.drawItemIcon(graphics, (short)(icon + 5500), x, y, size, 14); else {
      int restoresPp = (((itemId >= 4) && (itemId <= 6)) || (itemId == 23) || (itemId == 24) || (itemId == 95) || (itemId == 96)) ? 1 : 0;
      int glyph = size * 3 / 5;
      VectorIcons.drawIcon(graphics, 14, x - glyph / 2, y - glyph / 2, glyph, restoresPp != 0 ? 3832024 : 13120032, 15917236);
    }
  }

  /**
   * Bag item row: rarity frame (IconCache's, else a drawn border), template icon, capitalised name
   * with +upgrade, level on the right, and an equipped mark plus type name beneath.
   */
  static void drawMonSlot(Graphics graphics, int x, int y, int w, int h, int index, BagItem item, boolean equipped, Object handler) {
    UiWidgets.drawToggleButton(graphics, x, y, w, h, index, equipped, handler, new StringBuffer().append("mon-").append(index).toString());
    ItemInfo info = getItemInfo(item);
    int iconSize = drawBadgeSquare(graphics, x, y, h);
    int color = ColorUtil.rarityColor(item.rarity);
    if ((color >= 0) && (!IconCache.drawFrame(graphics, item.rarity, x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize))) ColorUtil.drawRarityFrame(graphics, x + 3, y + 3, iconSize, color);
    if (info != null) UiWidgets.drawIcon(graphics, info.iconId, x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize >= 26 ? iconSize / 22.0F : 1.0F);
    String s = info == null ? "?" : PanelRenderer.capitalizeWords(info.name);
    if (item.upgradeLevel > 0) s = new StringBuffer().append(s).append(" +").append(item.upgradeLevel).toString();
    String typeName = info == null ? null : ItemTypeNames.nameOf(info.type);
    drawTaggedRow(graphics, x, y, w, h, iconSize, s, new StringBuffer().append("C\u1ea5p ").append(getItemLevel(item, info)).toString(), new StringBuffer().append(equipped ? new StringBuffer().append("\u0110ang m\u1eb7c").append(typeName != null ? " \u00b7 " : "").toString() : "").append(typeName == null ? "" : typeName).toString());
  }

  private void drawPetList(Graphics graphics, int x, int y, int w, int h) {
    drawPetsPanel(graphics, x, y, w, h, null, false);
  }

  /**
   * Pet browser with mount and follower tabs, a slot footer, an action bar for the selected pet
   * and a scrolling grid. Wide mode places tabs beside the footer or actions when room allows;
   * narrow mode stacks tabs, footer, list and a bottom action bar.
   */
  private void drawPetsPanel(Graphics graphics, int x, int y, int w, int h, Object backHandler, boolean wide)
  {
    PlayerState trainer = getTrainer();
    boolean enabled = PetStorage.hasParty;
    if ((selectedPet != null) && (!PetStorage.isInBox(selectedPet))) selectedPet = null;
    // A pet selected from the other category switches the sub-tab to it, so the highlight is never
    // on a hidden list.
    if ((selectedPet != null) && (PetStorage.categoryOf(selectedPet) != this.followState)) this.followState = PetStorage.categoryOf(selectedPet);
    int type = this.followState;
    // The current mount counts as one extra row in the mount list: with party storage it is
    // counted when a pending note exists, and without it when canUseItem holds.
    int riding = enabled ? PetStorage.pendingNote != null ? 1 : 0 : canUseItem(trainer) ? 1 : 0;
    Vector mounts = PetStorage.listForCategory(0); Vector followers = PetStorage.listForCategory(1);
    Vector shown = type == 0 ? mounts : followers;
    int extra = type == 0 ? riding : 0;
    int total = shown.size() + extra;
    int gap = UiWidgets.spacing();
    int tabsInline = 0; int actionsInline = 0;
    int listY; int listH;
    if (wide) {
      int tabH = UiWidgets.controlHeight();
      int tabsX = x;
      if (backHandler != null) { UiWidgets.drawArrowButton(graphics, tabsX, y, tabH, backHandler); tabsX += tabH + gap; }
      String[] labels = {"Th\u00fa c\u01b0\u1ee1i (" + (mounts.size() + riding) + ")", "\u0110i theo (" + followers.size() + ")"};
      int tabW = Math.max(GraphicsText.getTextWidth(labels[0], 1), GraphicsText.getTextWidth(labels[1], 1)) + 30;
      int room = x + w - tabsX;
      int tabsW = Math.min(2 * tabW, room);
      int barW = GraphicsText.getTextWidth("\u00d4 th\u00fa: " + PetStorage.usedSlots + "/" + PetStorage.slotCount, 1) + 8 + 2 * Math.max(TouchRegions.minTouchSize, GraphicsText.getTextWidth("Tr\u00f9ng 88", 4) + 12) + 2 * gap;
      int needW = selectedPet != null ? 3 * Math.max(TouchRegions.minTouchSize, 76) + 2 * gap : barW;
      // Side by side only when storage is loaded or a pet is selected and the space beside the
      // tabs fits the action bar or footer; otherwise the tabs take the whole width and the bar
      // drops below.
      int sideBySide = ((!PetStorage.loaded) && (selectedPet == null)) || (room - tabsW - gap < needW) ? 0 : 1;
      if (sideBySide == 0) tabsW = room;
      // If either full label would be truncated, the mount tab switches to its shorter label.
      if ((!GraphicsText.truncateText(labels[0], 1, tabsW / 2 - 14).equals(labels[0])) || (!GraphicsText.truncateText(labels[1], 1, tabsW / 2 - 14).equals(labels[1]))) labels[0] = new StringBuffer().append("C\u01b0\u1ee1i (").append(mounts.size() + riding).append(")").toString();
      Object[] handlers = new Object[2];
      for (int i = 0; i < 2; i++) handlers[i] = new PetTabHandler(this, i);
      UiWidgets.drawSeparator(graphics, tabsX, y + tabH - 2, tabsW);
      UiWidgets.tabKeyPrefix = "thu-loai-";
      UiWidgets.drawTabBar(graphics, tabsX, y, tabsW, tabH, labels, type, handlers);
      int barX = sideBySide != 0 ? tabsX + tabsW + gap : x;
      int barY = sideBySide != 0 ? y : y + tabH + gap;
      // In the stacked layout the bar occupies a row under the tabs, so the list area moves down
      // by one tab height.
      if ((sideBySide == 0) && ((PetStorage.loaded) || (selectedPet != null))) {
        y += tabH + gap;
        h -= tabH + gap;
      }
      if (selectedPet != null) {
        drawPetActions(graphics, barX, barY, x + w - barX, tabH, selectedPet, extra);
        actionsInline = 1;
      } else if (PetStorage.loaded) drawPartyFooter(graphics, barX, barY, x + w - barX, tabH, type);
      tabsInline = 1;
      listY = y + (tabH + gap);
      listH = h - (tabH + gap);
    } else {
      int tabH = UiWidgets.controlHeight();
      String[] labels = {"Th\u00fa c\u01b0\u1ee1i (" + (mounts.size() + riding) + ")", "\u0110i theo (" + followers.size() + ")"};
      int fitW = (w - 2) / 2 - 14;
      if ((!GraphicsText.truncateText(labels[0], 1, fitW).equals(labels[0])) || (!GraphicsText.truncateText(labels[1], 1, fitW).equals(labels[1]))) labels[0] = new StringBuffer().append("C\u01b0\u1ee1i (").append(mounts.size() + riding).append(")").toString();
      Object[] handlers = new Object[2];
      for (int i = 0; i < 2; i++) handlers[i] = new PetTabHandler(this, i);
      UiWidgets.drawSeparator(graphics, x, y + tabH - 2, w);
      UiWidgets.tabKeyPrefix = "thu-loai-";
      UiWidgets.drawTabBar(graphics, x + 1, y, w - 2, tabH, labels, type, handlers);
      listY = y + (tabH + gap);
      listH = h - (tabH + gap);
    }
    if ((PetStorage.loaded) && (tabsInline == 0)) {
      int barH = UiWidgets.clampToMinWidth(24);
      drawPartyFooter(graphics, x, listY, w, barH, type);
      listY += barH + gap;
      listH -= barH + gap;
    }
    if ((selectedPet != null) && (actionsInline == 0)) {
      int barH = UiWidgets.clampToMinWidth(26);
      drawPetActions(graphics, x, listY + listH - barH, w, barH, selectedPet, extra);
      listH -= barH + gap;
    }
    if (total == 0) {
      if (type == 0) UiWidgets.drawTitledCard(graphics, x, listY, w, listH, "Ch\u01b0a c\u00f3 th\u00fa c\u01b0\u1ee1i", "Mua S\u00e1o g\u1ecdi \u1edf C\u1eeda h\u00e0ng \u0111\u1eb7c bi\u1ec7t");
      else UiWidgets.drawTitledCard(graphics, x, listY, w, listH, "Ch\u01b0a c\u00f3 Pok\u00e9mon \u0111i theo", "B\u1eaft ho\u1eb7c \u1ea5p tr\u1ee9ng");
      return;
    }
    // Wide mode fits as many 128-pixel columns as possible, between 1 and 3: w 400 and gap 4 give
    // 394 / 132 = 2.
    int cols = wide ? Math.max(1, Math.min(3, (w - 10 + gap) / (128 + gap))) : 1;
    int count = total;
    int rows = (total + cols - 1) / cols;
    petListLayout[0] = x; petListLayout[1] = listY; petListLayout[2] = w; petListLayout[3] = listH;
    int rowH = wide ? Math.max(30, TouchRegions.minTouchSize + 1) : UiWidgets.rowHeight();
    petListLayout[4] = rowH; petListLayout[5] = total; petListLayout[6] = cols;
    UiWidgets.drawScrollableList(graphics, scroller, x, listY, w, listH, rows, rowH, new SlotListRenderer(this, cols, count, extra, enabled, trainer, shown, riding));
  }

  /**
   * A real change resets the scroll and drops a selected pet that belongs to the other category.
   */
  void setFollowState(int state)
  {
    if (state != this.followState) {
      this.followState = state;
      scroller.setPos(0);
      if ((selectedPet != null) && (PetStorage.categoryOf(selectedPet) != state)) selectedPet = null;
    }
  }

  boolean showsPetTabs() {
    // ItemBadge sub-tabs exist on tab 3, and on the mount slot of tab 0 while no item detail is open.
    return (tab == 3) || ((tab == 0) && (selectedSlot == 11) && (selectedItem == null));
  }

  /**
   * Precedence: current mount, current follower, in use in the party, then a plain label by kind.
   */
  public static String getStatusLabel(ItemBadge pet) {
    if ((pet != null) && (pet == getLeadPet())) return "\u0110ang c\u01b0\u1ee1i";
    if ((pet != null) && (pet == getSecondLeadPet())) return "\u0110ang \u0111i theo";
    if (PetStorage.isInParty(pet)) return pet.kind == 0 ? "Th\u00fa c\u01b0\u1ee1i \u00b7 \u0111ang d\u00f9ng" : "\u0110i theo \u00b7 \u0111ang d\u00f9ng";
    return (pet != null) && (pet.kind == 0) ? "Th\u00fa c\u01b0\u1ee1i" : "\u0110i theo";
  }

  /**
   * Status box for the mount slot and pet tab. It shows the selected pet if still boxed, else the
   * lead mount; otherwise the trainer with a riding or not-riding title and a hint. Title and
   * detail are drawn centred under the top edge.
   */
  private void drawPetStatus(Graphics graphics, PlayerState trainer, int x, int y, int w, int centerX, int baseY, float scale)
  {
    ItemBadge pet = (selectedPet != null) && (PetStorage.isInBox(selectedPet)) ? selectedPet : null;
    ItemBadge mount = getLeadPet();
    ItemBadge follower = getSecondLeadPet();
    if ((pet == null) && (mount != null)) pet = mount;
    String title; String detail;
    if (pet != null) {
      String[] parts = splitDescription(pet.tooltip);
      int species = getSpeciesId(pet);
      boolean shiny = isShiny(pet);
      String name = parts[0].length() > 0 ? parts[0] : pet.kind == 0 ? "Th\u00fa c\u01b0\u1ee1i" : "Pok\u00e9mon \u0111i theo";

      if (pet == mount) {
        drawLeadSprite(graphics, trainer, pet, centerX, baseY, scale);
        title = "\u0110ang c\u01b0\u1ee1i " + name;
      } else {
        if (hasPack(species, shiny)) drawPackIcon(graphics, species, shiny, centerX, baseY, scale, 0);
        else {
          int size = Math.max(24, (int)(30.0F * scale));
          drawPetIcon(graphics, species, shiny, (short)(pet.iconOffset + 7500), centerX, baseY - size / 2, size);
        }
        title = name;
      }
      // Prefers the pet's own level and falls back to the level parsed from its tooltip.
      String level = pet.level > 0 ? String.valueOf(pet.level) : parts[1];
      int reward = PetStorage.cappedXu(pet);
      // Suffix precedence: locked, then nothing while in the party, then the release reward when
      // positive, then the daily-cap notice.
      detail = (level.length() > 0 ? "C\u1ea5p " + level + " \u00b7 " : "") + getStatusLabel(pet) + (PetStorage.isLocked(pet) ? " \u00b7 \u0110\u00e3 kho\u00e1" : PetStorage.isInParty(pet) ? "" : reward > 0 ? " \u00b7 Th\u1ea3: +" + CurrencyHelper.formatGrouped((long)reward) + " xu" : PetStorage.isDailyCapped(pet) ? " \u00b7 \u0110\u00e3 \u0111\u1ea1t tr\u1ea7n xu th\u1ea3 h\u00f4m nay" : "");
      if ((pet == mount) && (follower != null)) {
        String[] followerParts = splitDescription(follower.tooltip);
        detail = detail + " \u00b7 " + (followerParts[0].length() > 0 ? followerParts[0] : "Pok\u00e9mon") + " \u0111i theo";
      }
    } else if (canUseItem(trainer)) {
      drawGroupSprite(graphics, trainer, centerX, baseY, scale);
      String[] parts = splitDescription((PetStorage.hasParty) && (PetStorage.pendingNote != null) ? PetStorage.pendingNote : trainer.mountDescription);
      title = "\u0110ang c\u01b0\u1ee1i " + (parts[0].length() > 0 ? parts[0] : "th\u00fa");
      detail = parts[1].length() > 0 ? "C\u1ea5p " + parts[1] + " \u00b7 ch\u1ea1m h\u00e0ng \u0111\u1ea7u b\u00ean ph\u1ea3i \u0111\u1ec3 xu\u1ed1ng" : "Ch\u1ea1m h\u00e0ng \u0111\u1ea7u b\u00ean ph\u1ea3i \u0111\u1ec3 xu\u1ed1ng";
    } else {
      drawGroupSprite(graphics, trainer, centerX, baseY, scale);
      title = "Ch\u01b0a c\u01b0\u1ee1i th\u00fa";
      int hasMount = 0;
      // Sets hasMount if any pet in the list is of kind 0, which selects the hint to ride an
      // existing mount.
      for (int i = 0; i < GroupState.pets.size(); i++) hasMount |= ((ItemBadge)GroupState.pets.elementAt(i)).kind == 0 ? 1 : 0;
      String hint = hasMount != 0 ? "Ch\u1ea1m m\u1ed9t th\u00fa c\u01b0\u1ee1i b\u00ean ph\u1ea3i \u0111\u1ec3 c\u01b0\u1ee1i" : (GroupState.pets.size() > 0) && (!PetStorage.hasParty) ? "Ch\u1ea1m m\u1ed9t th\u00fa b\u00ean ph\u1ea3i \u0111\u1ec3 c\u01b0\u1ee1i" : "Th\u00fa c\u01b0\u1ee1i c\u00f3 t\u1eeb nhi\u1ec7m v\u1ee5, tr\u1ee9ng, c\u1eeda h\u00e0ng";
      if ((followState == 1) && (follower == null)) hint = "Ch\u1ea1m m\u1ed9t Pok\u00e9mon b\u00ean ph\u1ea3i \u0111\u1ec3 g\u1ecdi \u0111i theo";
      if (follower != null) {
        String[] parts = splitDescription(follower.tooltip);
        detail = (parts[0].length() > 0 ? parts[0] : "Pok\u00e9mon") + " \u0111ang \u0111i theo \u00b7 " + hint;
      } else {
        detail = hint;
      }
    }
    int textY = y + 6;
    GraphicsText.drawText(graphics, GraphicsText.truncateText(title, 1, w - 8), centerX, textY, 1, 3810322, 2);
    GraphicsText.drawText(graphics, GraphicsText.truncateText(detail, 5, w - 8), centerX, textY + GraphicsText.getLineHeight(1) + 1, 5, 8017460, 2);
  }

  /**
   * Footer showing used/total pet slots, an add-slot button (disabled at maxSlots, showing the
   * ticket count when there are tickets) and a release-duplicates button counting duplicates of
   * this type; all labels shorten when they do not fit.
   */
  static void drawPartyFooter(Graphics graphics, int x, int y, int w, int h, int type)
  {
    int gap = UiWidgets.spacing();
    String s = new StringBuffer().append("\u00d4 th\u00fa: ").append(PetStorage.usedSlots).append("/").append(PetStorage.slotCount).toString();
    boolean full = PetStorage.slotCount >= PetStorage.maxSlots;
    String addLabel = full ? "T\u1ed1i \u0111a" : (PetStorage.expansionTickets > 0 ? new StringBuffer().append("D\u00f9ng v\u00e9 (").append(PetStorage.expansionTickets).append(")").toString() : "Th\u00eam \u00f4");

    int size = PetStorage.getDuplicates(type).size();
    String releaseLabel = new StringBuffer().append("Th\u1ea3 tr\u00f9ng").append(size > 0 ? new StringBuffer().append(" (").append(size).append(")").toString() : "").toString();

    int addW = Math.max(TouchRegions.minTouchSize, GraphicsText.getTextWidth(addLabel, 4) + 16);
    int releaseW = Math.max(TouchRegions.minTouchSize, GraphicsText.getTextWidth(releaseLabel, 4) + 16);
    // Labels switch to short forms when the count text plus both buttons and gaps exceed the
    // width.
    if (GraphicsText.getTextWidth(s, 1) + 4 + addW + releaseW + 2 * gap > w) {
      addLabel = full ? "T\u1ed1i \u0111a" : "+ \u00d4";
      releaseLabel = new StringBuffer().append("Tr\u00f9ng").append(size > 0 ? new StringBuffer().append(" ").append(size).toString() : "").toString();
      addW = Math.max(TouchRegions.minTouchSize, GraphicsText.getTextWidth(addLabel, 4) + 12);
      releaseW = Math.max(TouchRegions.minTouchSize, GraphicsText.getTextWidth(releaseLabel, 4) + 12);
    }
    int addX = x + w - addW;
    UiWidgets.drawStatusItem(graphics, addX, y, addW, h, addLabel, full ? 3 : 1, new RefreshAction3(), "thu-them-o");

    int releaseX = addX - gap - releaseW;
    UiWidgets.drawStatusItem(graphics, releaseX, y, releaseW, h, releaseLabel, size > 0 ? 5 : 3, new IndexedAction(type), "thu-tha-trung");

    GraphicsText.drawText(graphics, GraphicsText.truncateText(s, 1, Math.max(20, releaseX - x - gap)), x + 2, y + (h - GraphicsText.getLineHeight(1)) / 2, 1, PetStorage.isFull() ? 13120032 : 3810322, 0);
  }

  /**
   * Action bar for a pet: use or dismount, lock toggle and release. A pet in use gets only the
   * first two, each half width, since release is not offered for it.
   */
  void drawPetActions(Graphics graphics, int x, int y, int w, int h, ItemBadge pet, int extra) {
    int gap = UiWidgets.spacing();
    String[] ss = splitDescription(pet.tooltip);
    String s = ss[0].length() > 0 ? ss[0] : pet.kind == 0 ? "Th\u00fa c\u01b0\u1ee1i" : "Pok\u00e9mon \u0111i theo";
    boolean locked = PetStorage.isLocked(pet);
    boolean releasable = PetStorage.isReleasable(pet);
    int reward = PetStorage.cappedXu(pet);
    boolean isMount = pet == getLeadPet();
    boolean isFollower = pet == getSecondLeadPet();
    String useLabel = isMount ? "Xu\u1ed1ng th\u00fa" : isFollower ? "\u0110ang \u0111i theo" : pet.kind == 0 ? canUseItem(getTrainer()) ? "\u0110\u1ed5i th\u00fa" : "C\u01b0\u1ee1i" : "G\u1ecdi";
    String lockLabel = locked ? "M\u1edf kho\u00e1" : "Kho\u00e1";
    String releaseLabel = releasable ? (reward > 0 ? new StringBuffer().append("Th\u1ea3 +").append(CurrencyHelper.formatGrouped((long)reward)).append(" xu").toString() : PetStorage.isDailyCapped(pet) ? "Th\u1ea3 (h\u1ebft xu h\u00f4m nay)" : "Th\u1ea3") : "Kh\u00f4ng th\u1ea3 \u0111\u01b0\u1ee3c";
    boolean inUse = PetStorage.isInParty(pet);
    // Two buttons share the width for a pet in use, otherwise three.
    int buttonW = inUse ? (w - gap) / 2 : (w - 2 * gap) / 3;
    if ((isMount) && (GraphicsText.getTextWidth(useLabel, 4) + 12 > buttonW)) useLabel = "Xu\u1ed1ng";
    else if ((isFollower) && (GraphicsText.getTextWidth(useLabel, 4) + 12 > buttonW)) useLabel = "\u0110i theo";

    UiWidgets.drawStatusItem(graphics, x, y, buttonW, h, useLabel, isFollower ? 3 : 2, new PetPromptAction(this, isMount, s, isFollower, pet), "thu-dung");

    UiWidgets.drawStatusItem(graphics, x + buttonW + gap, y, inUse ? w - buttonW - gap : buttonW, h, lockLabel, 6, new TogglePetAction(this, pet, locked), "thu-khoa");
    if (inUse) return;
    UiWidgets.drawStatusItem(graphics, x + 2 * (buttonW + gap), y, w - 2 * (buttonW + gap), h, releaseLabel, releasable ? 5 : 3, new PetNameAction(this, pet, s), "thu-tha");
  }

  /**
   * Appends each effect's stat id once, as an Integer so Vector.contains compares by value,
   * keeping first-seen order.
   */
  static void addUniqueIndex(Vector vector, BagItem item) {
    for (int i = 0; i < item.effects.size(); i++) {
      Integer integer = new Integer(((ItemEffect)item.effects.elementAt(i)).getStatId());
      if (!vector.contains(integer)) vector.addElement(integer);
    }
  }

  /**
   * Value of the first effect with this stat id, or 0 if the item has none.
   */
  static int getStatForIndex(BagItem item, int statId) {
    for (int i = 0; i < item.effects.size(); i++) {
      ItemEffect effect = (ItemEffect)item.effects.elementAt(i);
      if (effect.getStatId() == statId) return effect.getValue();
    }
    return 0;
  }

  /**
   * Looks in the first item, then the second, for an effect with the stat id and uses its
   * description for the trainer's class, without a trailing ": ". A failure or no match gives a
   * generic label with the id.
   */
  static String getStatName(BagItem first, BagItem second, int statId) {
    BagItem[] items = { first, second };
    for (int i = 0; i < 2; i++) {
      if (items[i] != null)
        for (int j = 0; j < items[i].effects.size(); j++) {
          ItemEffect effect = (ItemEffect)items[i].effects.elementAt(j);
          if (effect.getStatId() == statId)
            try {
              String s = effect.describe(getTrainer().classId);
              return s.endsWith(": ") ? s.substring(0, s.length() - 2) : s;
            } catch (Throwable ignored) {
              return new StringBuffer().append("Ch\u1ec9 s\u1ed1 ").append(statId).toString();
            }
        }
    }
    return new StringBuffer().append("Ch\u1ec9 s\u1ed1 ").append(statId).toString();
  }

  /**
   * The avatar box takes 40% of the width, at most 220 pixels, and the stats card with buttons
   * takes the rest.
   */
  private void drawSplitLayout(Graphics graphics, int x, int y, int w, int h) {
    int gap = UiWidgets.spacing();
    int leftW = Math.min(w * 40 / 100, 220);
    drawSpriteBox(graphics, x, y, leftW, h);
    drawPartyCard(graphics, x + leftW + gap, y, w - leftW - gap, h, true);
  }

  /**
   * The trainer's class entry in GameScreen.skillLists; any failure, such as a missing list or a
   * class beyond its size, gives an empty vector.
   */
  static Vector getPartyList() {
    try {
      return (Vector)GameScreen.skillLists.elementAt(getTrainer().classId);
    } catch (Throwable ignored) {
      return new Vector();
    }
  }

  /**
   * Pops a two-item menu: open the page for coins, or show how to get the unlock card. It uses the
   * static instance as the action target.
   */
  static void showShopOptions() {
    Vector vector = new Vector();
    String s = "xu";
    vector.addElement(new MenuItem(new StringBuffer().append("M\u1edf b\u1eb1ng ").append(s).toString(), new OpenPageAction(instance, 3)));
    vector.addElement(new MenuItem("Th\u1ebb m\u1edf trang chi\u00eau (c\u1eeda h\u00e0ng l\u01b0\u1ee3ng)", new ShowTrainingTipAction()));
    Game.menu.show(vector, 3);
  }

  /**
   * Skill tab: a quick-slot bar of up to five slots for the active team, with page, unlock and
   * points labels added only while they fit. Chips then switch between the move list (or one
   * move's detail) and the learnable list.
   */
  private void drawSkillLayout(Graphics graphics, int x, int y, int w, int h)
  {
    PlayerState trainer = getTrainer();
    int gap = UiWidgets.spacing();
    byte classId = trainer.classId;
    SkillData.retryRequest();
    boolean training = SkillData.isActive(classId);
    if (PlayerState.quickSlots == null) trainer.loadQuickSlots();

    int slotSize = UiWidgets.clampToMinWidth(30);
    UiWidgets.drawPanel(graphics, x, y, w, slotSize + 12);
    Fonts.regular.draw(graphics, "\u00d4 nhanh:", x + 8, y + 6 + (slotSize - Fonts.regular.height()) / 2, 0);
    int slotsX = x + 12 + Fonts.regular.width("\u00d4 nhanh:");
    int cursor = slotsX;
    for (int i = 0; i < 5; i++) {
      int index = i;
      int slotX = slotsX + i * (slotSize + gap);
      // Stops at the first slot that would cross the right edge, so narrow screens show fewer
      // quick slots.
      if (slotX + slotSize > x + w - 4) break;
      LineupSlot entry;
      Object handler = null;
      // A missing table or an out-of-range team index counts as an empty slot.
      try { entry = PlayerState.quickSlots == null ? null : PlayerState.quickSlots[GameWorld.activeTeam][i];
      } catch (Throwable ignored) {
        entry = null;
      }
      int isSkill = (entry != null) && (entry.type == 1) ? 1 : 0;
      int isItem = (entry != null) && (entry.type == 2) ? 1 : 0;
      UiWidgets.drawRadioButton(graphics, slotX, y + 6, slotSize, (isSkill != 0) || (isItem != 0), false, new ShowCountAction(this, index), new StringBuffer().append("o-nhanh-").append(i).toString());
      if (isSkill != 0) ColorUtil.drawSkillIcon(graphics, slotX + 2, y + 8, slotSize - 4, slotSize - 4, classId, entry.skillId, false); else if (isItem != 0) drawMedicineIcon(graphics, entry.itemId, slotX + slotSize / 2, y + 6 + slotSize / 2, slotSize - 4); else
        GraphicsText.drawTextCentered(graphics, "+", slotX + slotSize / 2, y + 6, slotSize, 0, 11045478, 2);
      GraphicsText.drawText(graphics, String.valueOf(i + 1), slotX + slotSize - 3, (y + 6 + slotSize) - GraphicsText.getLineHeight(5) - 1, 5, isSkill != 0 ? 16777215 : 8017460, 1);
      cursor = slotX + slotSize;
    }
    String s = new StringBuffer().append("Trang ").append(SlotLoadout.describeSlot()).toString();
    int pageW = GraphicsText.getTextWidth(s, 1) + 20;
    if (cursor + gap + pageW < x + w - 8) {
      UiWidgets.drawStatusItem(graphics, cursor + gap, y + 6, pageW, slotSize, s, 4, new ResetAndStartAction(this), "o-nhanh-trang");

      cursor += gap + pageW;
    }
    if (SlotLoadout.slotCount < 3) {
      String unlock = "+ Trang 3";
      int unlockW = GraphicsText.getTextWidth(unlock, 1) + 20;
      if (cursor + gap + unlockW < x + w - 8) {
        UiWidgets.drawStatusItem(graphics, cursor + gap, y + 6, unlockW, slotSize, unlock, 0, new ShowShopOptionsAction(this), "o-nhanh-mo-trang");

        cursor += gap + unlockW;
      }
    }
    String points = trainer.skillPoints > 0 ? new StringBuffer().append(trainer.skillPoints).append(" \u0111i\u1ec3m k\u1ef9 n\u0103ng").toString() : "H\u1ebft \u0111i\u1ec3m k\u1ef9 n\u0103ng";
    int pointsW = GraphicsText.getTextWidth(points, 1) + 18; int pointsH = GraphicsText.getLineHeight(1) + 8;
    if (cursor + 12 + pointsW < x + w - 8) {
      int pointsY = y + 6 + (slotSize - pointsH) / 2;
      if (trainer.skillPoints > 0) {
        UiDrawing.drawTextButton(graphics, x + w - 10 - pointsW, pointsY, pointsW, pointsH, 3577390, null);
        GraphicsText.drawTextCentered(graphics, points, x + w - 10 - pointsW / 2, pointsY, pointsH, 1, 16777215, 2);
      } else {
        GraphicsText.drawTextCentered(graphics, points, x + w - 10, pointsY, pointsH, 1, 8017460, 1);
      }
    }
    int tabsY = y + slotSize + 12 + gap;
    Object[] handlers = { new ClearSelectionAction2(this), new SelectAllAction(this) };
    // Leaving the learnable list for the move grid commits its pending marks once; the flag is set
    // again on each frame that shows the list.
    if ((!this.pendingAction) && (this.dirty)) {
      PendingCounter.remember();
      this.dirty = false;
    }
    boolean hasNew = PendingCounter.hasPending(5);
    UiWidgets.chipBadges = new boolean[] { PendingCounter.hasEither(0), hasNew };
    int listY = tabsY + (UiWidgets.drawChipRow(graphics, x, tabsY, w, new String[] { "Chi\u00eau c\u1ee7a Pok\u00e9mon", new StringBuffer().append("H\u1ecdc chi\u00eau m\u1edbi (").append(countUnlearnedSkills(classId)).append(")").toString() }, this.pendingAction ? 1 : 0, handlers) + gap);

    int listH = y + h - listY;
    if (this.pendingAction) {
      this.dirty = true;
      Vector vector = getPartyList();
      if (vector.size() == 0) {
        UiWidgets.drawTitledCard(graphics, x, listY, w, listH, "Ch\u01b0a c\u00f3 chi\u00eau m\u1edbi \u0111\u1ec3 h\u1ecdc", "G\u1eb7p NPC d\u1ea1y chi\u00eau \u1edf th\u00e0nh ph\u1ed1 khi \u0111\u1ee7 c\u1ea5p.");
        return;
      }
      UiWidgets.drawScrollableList(graphics, scroller, x, listY, w, listH, vector.size(), UiWidgets.rowHeight(), new LearnableListRenderer(this, vector, training, classId, trainer, hasNew));
      return;
    }
    int skillCount = (classId >= 0) && (classId < SkillTable.skillNames.length) ? SkillTable.skillNames[classId].length : 0;
    if ((selectedMove >= 0) && (selectedMove < skillCount)) { drawSkillRow(graphics, x, listY, w, listH, classId, selectedMove); return; }
    int cols = w >= 420 ? 2 : 1;
    int listW = w;
    boolean canLearn = false;
    // canLearn is true when, with points left and training mode off, some move is at level 0 and
    // the trainer meets its level requirement.
    for (int i = 0; (i < skillCount) && (trainer.skillPoints > 0) && (!training); i++) {
      canLearn |= (getSkillCost(i) == 0) && (trainer.level >= getRequiredLevel(classId, i, 0));
    }
    UiWidgets.drawScrollableList(graphics, scroller, x, listY, w, listH, (skillCount + cols - 1) / cols, UiWidgets.rowHeight(), new MoveListRenderer(this, cols, skillCount, classId, training, trainer, canLearn));
  }

  /**
   * Move detail: icon, name, type badge and level, then the wrapped description and one or two
   * info lines if there is room above the buttons. The left button assigns a quick slot; the right
   * one depends on whether the move must be learned from an NPC, auto-learns in training mode, or
   * can be raised with a point.
   */
  private void drawSkillRow(Graphics graphics, int x, int y, int w, int h, int classId, int skill)
  {
    PlayerState trainer = getTrainer();
    int gap = UiWidgets.spacing();
    UiWidgets.drawPanel(graphics, x, y, w, h);
    int backSize = UiWidgets.clampToMinWidth(26);
    UiWidgets.drawArrowButton(graphics, x + 4, y + 4, backSize, new ClearSlotAction(this));
    int iconSize = Math.max(30, backSize + 6);
    ColorUtil.drawSkillIcon(graphics, x + backSize + 10, y + 4, iconSize, iconSize, classId, skill, getSkillCost(skill) <= 0);
    int textX = x + backSize + iconSize + 18;
    int level = getSkillCost(skill);
    boolean training = SkillData.isActive(classId);
    Fonts.regular.draw(graphics, PanelRenderer.ellipsize(Fonts.regular, SkillData.describe(classId, skill), x + w - 8 - textX), textX, y + 5, 0);
    int levelX = textX + ColorUtil.drawTypeBadge(graphics, textX, y + 9 + Fonts.regular.height(), SkillData.kindOf(classId, skill)) + 6;
    Fonts.small.draw(graphics, level <= 0 ? "Ch\u01b0a h\u1ecdc" : new StringBuffer().append("C\u1ea5p ").append(level).append("/").append(9).toString(), levelX, y + 9 + Fonts.regular.height(), 0);
    int textBottom = UiWidgets.drawWrappedTextInBox(graphics, Fonts.regular, FallbackLookup.descriptionOf(classId, skill), x + 10, y + 4 + iconSize + gap, w - 20, false);

    int buttonH = UiWidgets.rowHeight();
    int buttonY = y + h - 6 - buttonH;
    int buttonW = (w - 12 - gap) / 2;
    int required = getRequiredLevel(trainer.classId, skill, Math.max(0, level));
    String s = (training) && (level <= 0) ? SkillData.learnText(skill, level, trainer.level) : level < 0 ? new StringBuffer().append("Ch\u01b0a h\u1ecdc \u00b7 ").append(describeSkill(classId, skill)).toString() : level >= 9 ? "\u0110\u00e3 \u0111\u1ea1t c\u1ea5p t\u1ed1i \u0111a" : new StringBuffer().append(level == 0 ? "H\u1ecdc" : new StringBuffer().append("L\u00ean c\u1ea5p ").append(level + 1).toString()).append(": 1 \u0111i\u1ec3m k\u1ef9 n\u0103ng \u00b7 c\u1ea7n Pok\u00e9mon c\u1ea5p ").append(required).toString();
    int lineH = Fonts.small.height() + 2;
    if (textBottom + 2 + lineH <= buttonY) {
      Fonts.small.draw(graphics, PanelRenderer.ellipsize(Fonts.small, s, w - 20), x + 10, textBottom + 2, 0);
      textBottom += lineH;
    }
    try {
      // The cooldown in milliseconds is shown with one decimal: 2500 becomes "2,5". Failures just
      // omit the line.
      long cooldown = SkillTable.getDuration((byte)skill, trainer.classId, Math.max(1, level));

      if (textBottom + 2 + lineH <= buttonY)
        Fonts.small.draw(graphics, new StringBuffer().append("H\u1ed3i chi\u00eau: ").append(cooldown / 1000L).append(",").append(cooldown % 1000L / 100L).append(" gi\u00e2y").toString(), x + 10, textBottom + 2, 0);
    } catch (Throwable ignored) {
    }
    // Upgrading needs a learned level (at least 1 in training mode, at least 0 otherwise), a
    // point, the required trainer level and a level below 9.
    int canUpgrade = ((training) ? level >= 1 : level >= 0) && (trainer.skillPoints > 0) && (trainer.level >= required) && (level < 9) ? 1 : 0;
    UiWidgets.drawStatusItem(graphics, x + 6, buttonY, buttonW, buttonH, "G\u00e1n \u00f4 nhanh", level > 0 ? 0 : 3, new AssignMoveAction(this, skill), "gan-o");
    if (level < 0) {
      UiWidgets.drawStatusItem(graphics, x + 6 + buttonW + gap, buttonY, w - 12 - buttonW - gap, buttonH, "H\u1ecdc \u1edf NPC", 1, new LearnAtNpcHandler(this), "cong-diem");
    } else if ((training) && (level == 0)) {
      String hint = SkillData.learnText(skill, level, trainer.level);
      int autoLevel = SkillData.requiredLevel(skill);
      UiWidgets.drawStatusItem(graphics, x + 6 + buttonW + gap, buttonY, w - 12 - buttonW - gap, buttonH, autoLevel > 0 ? new StringBuffer().append("T\u1ef1 h\u1ecdc c\u1ea5p ").append(autoLevel).toString() : "Ch\u01b0a h\u1ecdc \u0111\u01b0\u1ee3c", 3, new ShowDotNoticeAction(this, hint), "cong-diem");
    } else {
      UiWidgets.drawStatusItem(graphics, x + 6 + buttonW + gap, buttonY, w - 12 - buttonW - gap, buttonH, canUpgrade != 0 ? level == 0 ? "H\u1ecdc chi\u00eau (1 \u0111i\u1ec3m)" : "C\u1ed9ng \u0111i\u1ec3m (+1)" : level >= 9 ? "\u0110\u00e3 t\u1ed1i \u0111a" : trainer.level < required ? new StringBuffer().append("C\u1ea7n c\u1ea5p ").append(required).toString() : "H\u1ebft \u0111i\u1ec3m", canUpgrade != 0 ? 2 : 3, new UseSkillAction(this, skill), "cong-diem");
    }
  }

  /**
   * Training mode counts through SkillData by trainer level; otherwise it counts the party-list
   * moves whose stored level is below 0, that is, not yet learned.
   */
  static int countUnlearnedSkills(int classId) {
    if (SkillData.isActive(classId)) {
      PlayerState trainer = getTrainer();
      return SkillData.countLearnable(trainer == null ? 0 : (int)trainer.level);
    }
    Vector vector = getPartyList();
    int count = 0;
    for (int i = 0; i < vector.size(); i++) if (getSkillCost(((Skill)vector.elementAt(i)).skillIndex) < 0) count++;
    return count;
  }

  /**
   * Returns 0 on any failure, so a missing table imposes no level requirement.
   */
  static int getRequiredLevel(int classId, int skill, int level) {
    try { return SkillTable.getByteValue(classId, skill, Math.max(0, level)); } catch (Throwable ignored) { }
    return 0;
  }

  /**
   * Adds the cost from the party list when the move is listed there; otherwise only the teacher
   * label is returned.
   */
  static String describeSkill(int classId, int skill) {
    Vector vector = getPartyList();
    for (int i = 0; i < vector.size(); i++) {
      Skill entry = (Skill)vector.elementAt(i);
      if (entry.skillIndex == skill) return new StringBuffer().append("Blaziken d\u1ea1y, ").append(CurrencyHelper.formatAmount(0, entry.cost)).toString();
    }
    return "Blaziken d\u1ea1y";
  }

  /**
   * Returns the move's stored level from GroupState.skillLevels, or -1 when the table is missing
   * or too short. Callers read -1 as unlearned, 0 as learnable and 1 to 9 as its level.
   */
  static int getSkillCost(int skill) {
    try { return (GroupState.skillLevels != null) && (skill < GroupState.skillLevels.length) ? (int)GroupState.skillLevels[skill] : -1; } catch (Throwable ignored) { }
    return -1;
  }

  /**
   * Pet tab: the left box shows the trainer, with a follower beside it when its pack is loaded, or
   * the selected pet's status; the right panel lists pets, with tabs in wide mode and under a
   * heading otherwise.
   */
  private void drawPetLayout(Graphics graphics, int x, int y, int w, int h)
  {
    PlayerState trainer = getTrainer();
    int gap = UiWidgets.spacing();
    boolean wide = hasWideLayout(h);
    wideLayout = wide;
    int leftW = wide ? w * 36 / 100 : Math.min(w * 45 / 100, 260);
    drawXpBar(graphics, x, y, leftW, h);
    int hasFollower = (trainer.followerPack > 0) && (SpriteCache.hasPack(trainer.followerPack, trainer.followerShiny)) ? 1 : 0;

    int r = Math.min(leftW, h) * 9 / 20;
    int cy = y + h / 2 + h / 20;
    // With a follower, the width divisor rises from 50 to 90 so two sprites fit; the scale is
    // clamped to 1.4..4.
    float max = Math.max(1.4F, Math.min(4.0F, Math.min(leftW / (hasFollower != 0 ? 90.0F : 50.0F), r * 2 / 40.0F)));
    int baseY = Math.min(y + h - (int)(4.0F * max), cy + r * 6 / 10);
    int spriteX = hasFollower != 0 ? x + leftW * 40 / 100 : x + leftW / 2;
    if ((selectedPet != null) && (PetStorage.isInBox(selectedPet))) {
      avatarOuterW = leftW * 45 / 100;
      drawPetStatus(graphics, trainer, x, y, leftW, x + leftW / 2, baseY, max);
      avatarOuterW = 1000;
      // A selected pet's status replaces the scene, so the follower is not drawn beside it.
      hasFollower = 0;
    } else {
      avatarOuterW = hasFollower != 0 ? leftW * 30 / 100 : 1000;
      drawGroupSprite(graphics, trainer, spriteX, baseY, max);
      avatarOuterW = 1000;
    }

    if (hasFollower != 0) drawPackIcon(graphics, trainer.followerPack, trainer.followerShiny, x + leftW * 80 / 100, baseY - (int)(2.0F * max), max * 0.8F, 0);

    if ((selectedPet == null) || (!PetStorage.isInBox(selectedPet))) {
      int withFollower = (hasFollower == 0) && (getSecondLeadPet() == null) ? 0 : 1;
      GraphicsText.drawText(graphics, (canUseItem(trainer)) ? withFollower != 0 ? "\u0110ang c\u01b0\u1ee1i \u00b7 c\u00f3 pet \u0111i theo" : "\u0110ang c\u01b0\u1ee1i" : withFollower != 0 ? "Pet \u0111ang \u0111i theo" : "Ch\u01b0a c\u01b0\u1ee1i th\u00fa", x + leftW / 2, y + 6, 5, 8017460, 2);
    }
    int rightX = x + leftW + gap;
    int rightW = w - leftW - gap;
    UiWidgets.drawPanel(graphics, rightX, y, rightW, h);
    if (wide) {
      drawPetsPanel(graphics, rightX + 4, y + 4, rightW - 8, h - 8, null, true);
      return;
    }
    Fonts.regular.draw(graphics, "Th\u00fa c\u01b0\u1ee1i / \u0111i theo", rightX + 8, y + 6, 0);
    int listY = y + 10 + Fonts.regular.height();
    drawPetList(graphics, rightX + 4, listY, rightW - 8, y + h - 4 - listY);
  }

  /**
   * Appearance tab: the avatar is drawn between DecorManager.beginPreview and endPreview, with the
   * end in finally so preview changes never stay on the player if drawing throws. DecorManager
   * then draws its trial bar and item list beside it.
   */
  private void drawTrainerLayout(Graphics graphics, int x, int y, int w, int h)
  {
    int gap = UiWidgets.spacing();
    int leftW = Math.min(w * 42 / 100, 240);
    PlayerState trainer = getTrainer();
    DecorManager.beginPreview(trainer);
    try { drawSpriteBox(graphics, x, y, leftW, h);
    } finally { DecorManager.endPreview(trainer);
    }

    DecorManager.drawTrialBar(graphics, x, y, leftW);

    int rightX = x + leftW + gap;
    int rightW = w - leftW - gap;
    UiWidgets.drawPanel(graphics, rightX, y, rightW, h);
    DecorManager.drawItemList(graphics, rightX, y, rightW, h, this);
  }

  void drawOutfitMenu(Graphics graphics, int x, int y, int w, int h)
  {
    // Settings are reloaded before the equip mask is read, so each frame shows current outfit
    // choices.
    OutfitMenu.loadSettings();
    int selected = OutfitMenu.getEquipMask();
    // The outfit row, the slot rows, then the others' accessories row.
    int rows = OutfitMenu.menuLabels.length + 2;
    UiWidgets.drawScrollableList(graphics, scroller, x + 4, y + 4, w - 8, h - 8, rows, UiWidgets.rowHeight(), new OutfitSlot(this, selected));
  }

  /**
   * Scans forward so the last match wins; "a b a" with "a" gives 4, and no match gives -1.
   */
  static int lastIndexOfText(String s, String part)
  {
    int i = -1;
    for (int at = s.indexOf(part); at >= 0; at = s.indexOf(part, at + 1)) i = at;
    return i;
  }

  /**
   * Returns o so a helper class can assign and use the value in one expression.
   */
  static Object setLastRendered(MenuPanel panel, Object o)
  {
    panel.lastRendered = o;
    return o;
  }
}
