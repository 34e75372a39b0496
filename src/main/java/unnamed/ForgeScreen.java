/*
 * Runs one shared screen for three forge operations chosen by mode: 21 refines, 26 blends, and
 * other values inlay, as title and ForgeConfirmAction show. open and readOpen reset it with
 * working copies of the usable materials in slots; the placed equipment lives in the player's
 * forgeItem and the placed materials in PlayerState.forgeMaterials. Rows and slots route taps to
 * offerEquip, offerGem, removeGem or unequip, and the menu callbacks return to equipError/equip
 * and addError/addGem, which outside blend mode tell the server at once. startForge checks
 * startError and asks for confirmation before ForgeConfirmAction sends the request.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The forging UI: equipment on the left with the active gem/blend slots,
 * available inventory items on the right.
 */
public final class ForgeScreen extends BaseScreen {
  /**
   * Created by the first call to instance() and reused afterwards, so every open works on one
   * screen and its lists.
   */
  static ForgeScreen instance;
  /**
   * 21 for refine, 26 for blend; other values take the inlay paths. It is compared throughout to
   * pick limits, labels and server calls.
   */
  int mode = 21;
  /**
   * Fee shown in the panel and checked against the player's coins by startError.
   */
  int cost;
  /**
   * 0 lists bag equipment and 1 lists materials; blend mode always uses 1.
   */
  int tab;
  /**
   * GemSlot copies made by open, one per usable material with a positive quantity; addGem and
   * removeGem move units between these and PlayerState.forgeMaterials.
   */
  final Vector slots = new Vector();
  /**
   * Shared by both right-hand lists; it is reset to the top on open and when the first tab is
   * chosen.
   */
  final Scroller scroller = new Scroller();

  public static ForgeScreen instance() {
    if (instance == null) instance = new ForgeScreen();
    return instance;
  }

  /**
   * Reuses the singleton and copies each slot into a new GemSlot, so quantity changes here leave
   * the passed objects untouched. It drops slots with no quantity and clears anything placed
   * earlier before showing the screen.
   */
  public static void open(int mode, int cost, Vector slots) {
    ForgeScreen screen = instance();
    screen.mode = mode;
    screen.cost = cost;
    screen.tab = (mode == 26) ? 1 : 0;
    screen.slots.removeAllElements();
    for (int i = 0; slots != null && i < slots.size(); i++) {
      GemSlot slot = (GemSlot) slots.elementAt(i);
      GemSlot copy = new GemSlot(slot.typeId);
      GemSlot.copy(slot, copy);
      copy.typeId = slot.typeId;
      if (copy.quantity > 0) screen.slots.addElement(copy);
    }
    PlayerState.forgeMaterials.removeAllElements();
    player().forgeItem = null;
    screen.scroller.setPos(0);
    Game.menu.visible = false;
    Game.resetInput();
    screen.show();
    EnvironmentController.fireFx(3);
  }

  /**
   * The server's forge message (GameClient.FORGE), sent for an NPC's forge option and after each
   * forge: b mode, i fee, l the player's xu, u the result ("" for none), b n, n x s the material
   * units this mode takes. The forge opens again on the bag as it now is.
   */
  static void readOpen(DataInputStream in) throws IOException {
    int mode = in.readByte();
    int cost = in.readInt();
    long coins = in.readLong();
    String result = in.readUTF();
    Vector fit = new Vector();
    // For each listed type id, every bag material with that id is added, so a type held in two
    // entries contributes both.
    for (int n = in.readUnsignedByte(); n > 0; n--) {
      int type = in.readShort();
      for (int i = 0; i < PlayerState.materials.size(); i++) {
        GemSlot slot = (GemSlot) PlayerState.materials.elementAt(i);
        if (slot.typeId == type) fit.addElement(slot);
      }
    }
    // The loading indicator is hidden, and the coin total is updated before open, so the fee check
    // uses the server's value.
    Game.hideLoading();
    player().coins = coins;
    open(mode, cost, fit);
    // A non-empty result is shown after the forge has reopened.
    if (result.length() > 0) Game.showMessage(result);
  }

  static PlayerState player() {
    return Game.world.player;
  }

  String title() {
    return mode == 21 ? "Luyện" : (mode == 26 ? "Hợp" : "Khảm");
  }

  /**
   * Opens blend mode on every bag material whose unit info has type 1; materials without unit info
   * are left out.
   */
  public static void openBlend(int cost) {
    Vector selected = new Vector();
    for (int i = 0; i < PlayerState.materials.size(); i++) {
      GemSlot slot = (GemSlot) PlayerState.materials.elementAt(i);
      UnitInfo info = GameData.getUnit(slot.typeId);
      if (info != null && info.type == 1) selected.addElement(slot);
    }
    open(26, cost, selected);
  }

  /**
   * Blend takes up to 5 materials and the other modes 8; addError and the slot grid both use this
   * bound.
   */
  int slotLimit() {
    return mode == 26 ? 5 : 8;
  }

  /**
   * Only refine (21) and mode 25 send a cancel (-1) to the server. Any error there is swallowed,
   * so the local state is still cleared and the world shown.
   */
  void cancelForge() {
    try {
      if (mode == 21) GameClient.getInstance().refine(-1);
      else if (mode == 25) GameClient.getInstance().inlay(-1);
    } catch (Throwable ignored) {}
    PlayerState.forgeMaterials.removeAllElements();
    player().forgeItem = null;
    EnvironmentController.fireFx(1);
    Game.world.show();
  }

  /**
   * Returns null when the item may be placed; otherwise it returns the first failing reason in
   * this order: rented, on sale, slot already taken. EquipMenuAction shows the result as its menu
   * label.
   */
  String equipError(BagItem item) {
    if (item.rentTime > 0) return "Không được đập đồ thuê.";
    if (item.onSale) return "Vật phẩm đang được bán.";
    if (player().forgeItem != null) return "Đã đặt trang bị - chạm ô trang bị để lấy ra trước.";
    return null;
  }

  void equip(BagItem item) {
    // Rechecks the rules, so a blocked item never becomes forgeItem.
    if (equipError(item) != null) return;
    player().forgeItem = item;
    GameClient.getInstance().toggleForgeItem(item.id);
  }

  /**
   * Sends the same toggle call that placed the item, then clears the slot locally.
   */
  void unequip() {
    BagItem item = player().forgeItem;
    if (item == null) return;
    GameClient.getInstance().toggleForgeItem(item.id);
    player().forgeItem = null;
    EnvironmentController.fireFx(1);
  }

  /**
   * Covers ids up to 7, plus 155 and 156.
   */
  static boolean isSpecialGem(int id) {
    return id <= 7 || id == 155 || id == 156;
  }

  /**
   * Null means the material may be added. The count limit applies in every mode, and blend stops
   * checking there. Example: in refine with nothing placed, typeId 3 fails the special-gem check;
   * with one material placed it passes that check but fails the next one if insuranceCount() is at
   * least 1. Types from 8 up, except 155 and 156, are refused once gemCount() is at least 1.
   */
  String addError(GemSlot slot) {
    if (PlayerState.forgeMaterials.size() >= slotLimit()) return "Không thể thêm (tối đa " + slotLimit() + ").";
    if (mode == 26) return null;
    if (mode == 21 && PlayerState.forgeMaterials.size() == 0 && isSpecialGem(slot.typeId)) return "Phải đặt luyện kim dược trước.";
    if (player().insuranceCount() >= 1 && slot.typeId < 5) return "Chỉ dùng 1 loại bảo hiểm cho 1 lần " + (mode == 21 ? "luyện." : "khảm.");
    if (player().gemCount() >= 1 && slot.typeId >= 8 && slot.typeId != 155 && slot.typeId != 156) return "Không thể dùng 2 loại ngọc cho 1 lần " + (mode == 21 ? "luyện." : "khảm.");
    return null;
  }

  void addGem(GemSlot selected) {
    // Nothing happens while addError reports a reason or the slot has no units left.
    if (addError(selected) != null || selected.quantity <= 0) return;
    // A new ItemInstance with the slot's serial and type stands for one placed unit; the slot
    // loses one unit and leaves the list when it reaches zero.
    ItemInstance inst = new ItemInstance(selected.serial);
    inst.typeId = selected.typeId;
    PlayerState.forgeMaterials.addElement(inst);
    selected.quantity--;
    if (selected.quantity <= 0) slots.removeElement(selected);
    // Flag 0 reports the addition to the server; blend mode sends its materials only on confirm.
    if (mode != 26) GameClient.getInstance().toggleForgeMaterial(inst.serial, (byte) 0);
  }

  /**
   * Returns the unit to the first slot of the same type, or recreates a one-unit slot with the
   * instance's serial when that slot was removed at zero.
   */
  void removeGem(ItemInstance inst) {
    PlayerState.forgeMaterials.removeElement(inst);
    boolean found = false;
    for (int i = 0; i < slots.size(); i++) {
      GemSlot slot = (GemSlot) slots.elementAt(i);
      if (slot.typeId == inst.typeId) {
        slot.quantity++;
        found = true;
        break;
      }
    }
    if (!found) {
      GemSlot slot = new GemSlot(inst.typeId);
      slot.typeId = inst.typeId;
      slot.serial = inst.serial;
      slot.quantity = 1;
      slots.addElement(slot);
    }
    // Flag 1 reports the removal, again skipped in blend mode.
    if (mode != 26) GameClient.getInstance().toggleForgeMaterial(inst.serial, (byte) 1);
    EnvironmentController.fireFx(1);
  }

  /**
   * Null means the operation may start. Blend needs at least 3 materials and enough coins; the
   * other modes need placed equipment, at least one material and enough coins. The result also
   * drives the bottom button in paintEquipPanel.
   */
  String startError() {
    if (mode == 26) {
      if (PlayerState.forgeMaterials.size() < 3) return "Đặt ít nhất 3 viên.";
      return player().coins < cost ? "Không đủ xu." : null;
    }
    if (player().forgeItem == null) return "Chưa đặt trang bị.";
    if (!player().hasForgeMaterial()) return mode == 21 ? "Chưa đặt luyện kim dược." : "Chưa đặt ngọc.";
    return player().coins < cost ? "Không đủ xu." : null;
  }

  void startForge() {
    if (startError() != null) return;
    // In blend mode the question gives the material count; in other modes it names the placed
    // item.
    String body = mode == 26
        ? "Hợp " + PlayerState.forgeMaterials.size() + " viên?"
        : title() + " " + MenuPanel.getItemInfo(player().forgeItem).name + "?";
    // The server's enhancement line for the placed item (EnhanceStatus -120/1), when it sent one.
    String status = mode == 26 ? null : EnhanceStatus.statusText(player().forgeItem.id);
    if (status != null) body += "\n" + status;
    DialogScreen2.show(mode == 26 ? "Hợp thành" : title() + " trang bị", body, title(), 0, cost, new ForgeConfirmAction(this));
  }

  /**
   * Updates the scene behind the forge with the press and release flags cleared, so it ignores
   * taps meant for the forge. Both flags are restored even if the update throws.
   */
  public void update() {
    boolean oldPotions = Game.pointerPressed;
    boolean oldAssists = Game.pointerReleased;
    Game.pointerPressed = false;
    Game.pointerReleased = false;
    try {
      Game.world.update();
    } catch (Throwable ignored) {}
    Game.pointerPressed = oldPotions;
    Game.pointerReleased = oldAssists;
  }

  public void onPause() {}

  /**
   * Keys are left to an open dialog or menu; either close key cancels the forge, as the close
   * button does.
   */
  public boolean handleKey(int keyCode) {
    if (Game.dialog != null || Game.menu.visible) return false;
    if (keyCode == -7 || keyCode == 27) {
      cancelForge();
      return true;
    }
    return false;
  }

  public void paint(Graphics g) {
    try {
      GameWorld.paintBackground(g);
    } catch (Throwable ignored) {}
    UiWidgets.drawFrame(g);
    int[] rect = UiWidgets.layoutDialog(g, mode == 21 ? "Luyện đồ" : (mode == 26 ? "Hợp thành" : "Khảm"), null, 0, null, new ForgeCloseAction(this));
    int left = rect[0];
    int top = rect[1];
    int panelW = rect[2];
    int panelH = rect[3];
    int gap = UiWidgets.spacing();
    // The left panel is 45% of the width, capped at max(220, half the width). Example: 600 gives
    // min(270, 300) = 270, and 400 gives min(180, 220) = 180.
    int leftW = Math.min(panelW * 45 / 100, Math.max(220, panelW / 2));
    paintEquipPanel(g, left, top, leftW, panelH);
    paintGemPanel(g, left + leftW + gap, top, panelW - leftW - gap, panelH);
  }

  void paintEquipPanel(Graphics g, int x, int y, int width, int height) {
    int gap = UiWidgets.spacing();
    UiWidgets.drawPanel(g, x, y, width, height);
    int iconSize = UiWidgets.smallButtonSize();
    int feeY = GraphicsText.getLineHeight(2) + 4;
    boolean blendMode = mode == 26;
    int columns = blendMode ? 3 : 4;
    int count = slotLimit();
    // Slot size must fit the columns across the width (minus 16 px padding and the gaps) and about
    // four rows down the height. It never goes below HitRegions.minRegion. Example: width 270,
    // gap 4, 4 columns gives (270-16-12)/4 = 60.
    int half = Math.max(HitRegions.minRegion, Math.min((width - 16 - (columns - 1) * gap) / columns, (height - iconSize - feeY - 4 * gap - 12) / 4));
    // The equipment slot is 1.5 slots wide when the height left after two slot rows allows it, and
    // never smaller than one slot. Example: half 60 gives 90 when there is room.
    int equipSize = Math.max(Math.min(half * 3 / 2, height - iconSize - feeY - 2 * half - 5 * gap - 12), half);
    int top = y + 6;
    // Blend has no equipment slot, so a third of the spare height is added above the grid.
    if (blendMode) top += Math.max(0, (height - iconSize - feeY - 2 * half - 4 * gap - 12) / 3);
    if (!blendMode) {
      int equipX = x + (width - equipSize) / 2;
      BagItem equipped = player().forgeItem;
      // A filled equipment slot unequips on tap; an empty one switches to the equipment tab and
      // shows an icon at half its size, at least 16 px.
      if (equipped != null) BagPanel.drawItemSlot(g, equipped, equipX, top, equipSize, true, new UnequipAction(this), "luyen-do");
      else {
        UiWidgets.drawRadioButton(g, equipX, top, equipSize, false, false, new SelectEquipTabAction(this), "luyen-do");
        int iconBox = equipSize / 2;
        VectorIcons.drawIcon(g, 22, equipX + (equipSize - iconBox) / 2, top + (equipSize - iconBox) / 2, Math.max(iconBox, 16), 9071178, 14862740);
      }
      top += equipSize + gap;
    }
    for (int i = 0; i < count; i++) {
      int row = i / columns;
      // Each row is centred on its own count. Example: blend's 5 slots in 3 columns give a row of
      // 3 and a centred row of 2.
      int rowCount = Math.min(columns, count - row * columns);
      int rowX = x + (width - (rowCount * half + (rowCount - 1) * gap)) / 2;
      int slotX = rowX + (i % columns) * (half + gap);
      int slotY = top + row * (half + gap);
      // The first forgeMaterials.size() slots show placed units, each drawn through a temporary
      // GemSlot, and a tap removes that unit; the remaining slots open the material tab.
      if (i < PlayerState.forgeMaterials.size()) {
        ItemInstance inst = (ItemInstance) PlayerState.forgeMaterials.elementAt(i);
        GemSlot slot = new GemSlot(inst.typeId);
        slot.typeId = inst.typeId;
        BagPanel.drawItemSlot(g, slot, slotX, slotY, half, false, new ForgeRemoveAction(this, inst), "luyen-nl-" + i);
      } else UiWidgets.drawRadioButton(g, slotX, slotY, half, false, false, new SelectGemTabAction(this), "luyen-nl-" + i);
    }
    // The fee line sits below two slot rows, which is all the grid needs for 8 slots in 4 columns
    // or 5 in 3.
    int feeTop = top + 2 * half + 2 * gap;
    String feePrefix = "Phí:";
    int coinSize = Math.min(12, feeY - 4);
    // Total width of the label, coin icon and grouped amount, used to centre the fee line.
    int feeCoinTotal = GraphicsText.getTextWidth(feePrefix, 2) + 6 + coinSize + 3 + GraphicsText.getTextWidth(CurrencyHelper.formatGrouped((long) cost), 4);
    int feeX = x + (width - feeCoinTotal) / 2;
    GraphicsText.drawText(g, feePrefix, feeX, feeTop, 2, 3810322, 0);
    int feeCoinX = feeX + GraphicsText.getTextWidth(feePrefix, 2) + 6;
    CurrencyHelper.drawIcon(g, 0, feeCoinX, feeTop + (feeY - 4 - coinSize) / 2 + 1, coinSize);
    // The amount changes colour when the player has fewer coins than the fee.
    GraphicsText.drawText(g, CurrencyHelper.formatGrouped((long) cost), feeCoinX + coinSize + 3, feeTop, 4, player().coins < cost ? 13120032 : 3810322, 0);
    String error = startError();
    // When startError is null, the button shows the title and starts the forge; otherwise it shows
    // the reason and has no action.
    UiWidgets.drawStatusItem(g, x + 8, y + height - 6 - iconSize, width - 16, iconSize, error == null ? title() : error, error == null ? 2 : 3, error == null ? new ForgeStartAction(this) : null, "luyen-lam");
  }

  void paintGemPanel(Graphics g, int x, int y, int width, int height) {
    int gap = UiWidgets.spacing();
    UiWidgets.drawPanel(g, x, y, width, height);
    Object[] tabActions = new Object[] {new ResetForgeAction(this), new SelectGemTabAction(this)};
    int listTop;
    // Blend forces the material tab and shows a heading instead of the tab chips.
    if (mode == 26) {
      tab = 1;
      GraphicsText.drawText(g, "Ngọc hợp được", x + 8, y + 4, 1, 3810322, 0);
      listTop = y + 4 + GraphicsText.getLineHeight(1) + 6;
    } else listTop = y + 4 + UiWidgets.drawChipRow(g, x + 6, y + 4, width - 12, new String[] {"Trang bị", mode == 21 ? "Nguyên liệu" : "Ngọc"}, tab, tabActions) + gap;
    int listHeight = y + height - 4 - listTop;
    if (tab == 0) {
      // Equipment candidates are rebuilt on each paint from GameData.bagItems: only BagItem
      // entries other than the placed item.
      Vector items = new Vector();
      for (int i2 = 0; i2 < GameData.bagItems.size(); i2++) {
        Object obj = GameData.bagItems.elementAt(i2);
        if (obj instanceof BagItem && obj != player().forgeItem) items.addElement(obj);
      }
      if (items.size() == 0) UiWidgets.drawTitledCard(g, x + 4, listTop, width - 8, listHeight, "Hành trang không có trang bị", null);
      else UiWidgets.drawScrollableList(g, scroller, x + 4, listTop, width - 8, listHeight, items.size(), EquipmentScreen.getCellSize(), new ForgeSlotRenderer(this, items));
    } else if (slots.size() == 0) UiWidgets.drawTitledCard(g, x + 4, listTop, width - 8, listHeight, mode == 21 ? "Không có nguyên liệu" : "Không có ngọc", null);
    else UiWidgets.drawScrollableList(g, scroller, x + 4, listTop, width - 8, listHeight, slots.size(), EquipmentScreen.getCellSize(), new ForgeGemRenderer(this));
  }

  /**
   * Ignored while an item panel or dialog is open; otherwise it offers a place option through
   * EquipMenuAction, whose label is equipError's result.
   */
  void offerEquip(BagItem item) {
    if (ItemActionPanel.isOpen() || Game.dialog != null) return;
    ItemActionPanel.openShopItemLabeled(item, 0L, 0, 1, "Đặt vào", new EquipMenuAction(this, item), null);
  }

  /**
   * Same as offerEquip for a material, using GemMenuAction and addError.
   */
  void offerGem(GemSlot slot) {
    if (ItemActionPanel.isOpen() || Game.dialog != null) return;
    ItemActionPanel.openShopItemLabeled(slot, 0L, 0, 1, "Đặt vào", new GemMenuAction(this, slot), null);
  }
}
