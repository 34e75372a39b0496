/*
 * Shows one modal card for a single item and offers the actions that fit its mode: buying from a
 * shop (mode 2), selling to a shop (mode 1), showing a message (mode 3), or bag actions such as
 * use, equip, unequip and discard (any other mode). The item may be a BagItem, an Integer item id,
 * a GemSlot, a UnitInfo or an int[] whose first element is a quest item index, and most helpers
 * branch on that runtime type. The static open methods reset and show one shared instance. paint
 * then lays out the header, stats, description and buttons, recomputing bounds on every frame.
 * Button actions call back into methods that dismiss the panel first and then send a request
 * through GameClient. Bag item stats are requested when the card opens and filled in by
 * readDetails, with pendingDetails tracking replies that have not arrived.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One instance is shared through getInstance, and every open path overwrites its per-item fields.
 * State left over from the previous item must therefore be reset explicitly, as open does.
 */
public final class ItemActionPanel extends BaseScreen2 {
    /**
     * The runtime type decides every branch below; an int[] carries the quest item index in
     * element 0.
     */
    Object item;
    // 1 = sell to shop, 2 = buy, 3 = message only, otherwise bag actions
    int mode;
    /**
     * When true, selling and discarding are blocked, an unequip button replaces the equip and use
     * buttons, and stat rows are not compared against other gear.
     */
    boolean equipped;
    // 0 = none, 1 = choosing amount to discard, 2 = choosing amount to sell
    int pendingAction;
    /**
     * Clamped on each paint: to 1..maxCount in buy mode, and to 1..getMaxQuantity() in the
     * quantity dialog.
     */
    int quantity = 1;
    /**
     * Unit price in buy mode. The total shown is price * quantity, and a price of 0 or less hides
     * the price line entirely.
     */
    long price;
    /**
     * Currency index passed to CurrencyHelper and Pricing; currency 2 is formatted with
     * formatAmount instead of digit grouping.
     */
    int currency = 0;
    /**
     * Run at most once by dismiss, which clears the field before running it.
     */
    Action callback;
    /**
     * Upper bound for the buy quantity, never below 1 after openShopItem. Above 1 it shows the
     * stepper and appends the quantity to the buy label.
     */
    int maxCount = 1;
    /**
     * Its getLabel(quantity) returns null when the purchase may go ahead, otherwise a reason that
     * disables the buy button and is shown above it. With no shop the buy button is always
     * disabled.
     */
    ChoiceListener shop;
    String hint;
    String actionLabel;
    /**
     * Created lazily. isOpen also requires Game.dialog to be this object, so a leftover instance
     * does not count as open.
     */
    static ItemActionPanel instance;
    /**
     * x, y, width and height of the card drawn last, rewritten by both the card and the quantity
     * dialog on every paint.
     */
    public static final int[] bounds = new int[4];
    static final Action[] noActions = new Action[0];
    /**
     * Registered as the hit region over the card itself, in addition to the full-screen region
     * that paint registers first.
     */
    static final Action closeListener = new NoopAction();

    /**
     * Reason text set by drawActionButtons. It is drawn in the warning colour and takes precedence
     * over pendingNote, and both are cleared after each read.
     */
    private String pendingMessage;

    private String pendingNote;

    // Ids of bag items whose details were requested and whose reply has not arrived yet.
    static final Vector pendingDetails = new Vector();

    /**
     * Goes through open so every per-item field is reset, then fills in the shop fields. For
     * example, a maxCount of 0 becomes 1, so the stepper stays hidden.
     */
    public static void openShopItem(Object item, long price, int currency, int maxCount, ChoiceListener shop, Action callback) {
        open(item, 2, false, callback);
        ItemActionPanel panel = getInstance();
        panel.price = price;
        panel.currency = currency;
        panel.maxCount = Math.max(1, maxCount);
        panel.shop = shop;
        panel.quantity = 1;
        panel.actionLabel = null;
    }

    /**
     * The label must be set after openShopItem, because that call clears actionLabel.
     */
    public static void openShopItemLabeled(Object item, long price, int currency, int maxCount, String label, ChoiceListener shop, Action callback) {
        openShopItem(item, price, currency, maxCount, shop, callback);
        getInstance().actionLabel = label;
    }

    public static void openMessage(Object item, String message) {
        openMessageWithCallback(item, message, null);
    }

    /**
     * hint is set after open, because open resets it to null.
     */
    public static void openMessageWithCallback(Object item, String message, Action callback) {
        open(item, 3, false, callback);
        getInstance().hint = message;
    }

    public static ItemActionPanel getInstance() {
        if (instance == null) {
            instance = new ItemActionPanel();
        }
        return instance;
    }

    public static boolean isOpen() {
        return instance != null && Game.dialog == instance;
    }

    /**
     * Returns null whenever the panel is not the current dialog, even if the instance still holds
     * an older item.
     */
    public static Object getItem() {
        return isOpen() ? instance.item : null;
    }

    /**
     * Resets every per-open field, including pendingAction, so the card never starts inside a
     * leftover quantity dialog.
     */
    public static void open(Object item, int mode, boolean equipped, Action callback) {
        ItemActionPanel panel = getInstance();
        panel.item = item;
        panel.mode = mode;
        panel.equipped = equipped;
        panel.pendingAction = 0;
        panel.quantity = 1;
        panel.callback = callback;
        panel.hint = null;
        panel.shop = null;
        panel.actionLabel = null;
        panel.maxCount = 1;
        if (item instanceof BagItem) {
            BagItem bag = (BagItem) item;
            // Details are requested only once per copy and only when no stats are known.
            // infoRequested is set before the send, so a failing send is not retried. After such a
            // failure the id is never added to pendingDetails, and buildStatRows shows the
            // no-stats text instead of the loading text.
            if (!bag.infoRequested && bag.effects.size() == 0) {
                bag.infoRequested = true;
                try {
                    GameClient.getInstance().requestItemDetails(bag.id, Game.world.player.id);
                    pendingDetails.addElement(new Integer(bag.id));
                } catch (Throwable ex) {
                }
            }
        }
        // show() comes before the effect so the panel is already the dialog when fireFx runs.
        panel.show();
        EnvironmentController.fireFx(3);
    }

    /**
     * Stat lines of one item (reply to GameClient.requestItemDetails): the item id, then a byte
     * count of stat id and value pairs. Every held or viewed copy with that id gets them.
     */
    public static void readDetails(DataInputStream in) throws IOException {
        short id = in.readShort();
        // The id is removed from the pending set even if no held or viewed copy matches it.
        pendingDetails.removeElement(new Integer(id));
        // One Vector is built and assigned to every matching copy, so those copies share the same
        // list object.
        Vector effects = new Vector();
        // The loop runs readUnsignedByte() times; each entry is an unsigned-byte stat id followed
        // by a 4-byte int. A count of 0 leaves the list empty, and the card then reads no bonus
        // stats.
        for (int n = in.readUnsignedByte(); n > 0; n--) effects.addElement(new ItemEffect(in.readUnsignedByte(), in.readInt()));
        PlayerState player = getPlayerState();
        GroupState viewed = EquipmentScreen.instance == null ? null : EquipmentScreen.instance.target;
        // Four candidate lists: the bag, the player's equipment, and the viewed target's equipment
        // and pet equipment. A missing player or viewed target leaves a null slot, which the inner
        // loop condition skips.
        Vector[] lists = {GameData.bagItems, player == null ? null : player.equippedItems,
                viewed == null ? null : viewed.equippedItems, viewed == null ? null : viewed.petEquipment};
        for (int k = 0; k < lists.length; k++) {
            for (int i = 0; lists[k] != null && i < lists[k].size(); i++) {
                BagItem it = (BagItem) lists[k].elementAt(i);
                if (it.id == id) {
                    it.effects = effects;
                    it.infoRequested = true;
                }
            }
        }
    }

    /**
     * Closes the dialog only if this panel is the current one. The callback is cleared before it
     * runs, so a callback that reopens the panel with a new callback keeps that new one instead of
     * losing it.
     */
    void dismiss() {
        if (Game.dialog == this) {
            Game.closeDialog();
        }
        Action s = this.callback;
        this.callback = null;
        if (s != null) {
            s.run();
        }
    }

    static PlayerState getPlayerState() {
        return Game.world == null ? null : Game.world.player;
    }

    /**
     * Builds the display name by item type. A bag item with upgradeLevel 3 reads "<name> +3", and
     * an Integer id uses the first sentence of its shop name, or the whole name when that sentence
     * is empty.
     */
    String getItemName() {
        Object obj = this.item;
        if (obj instanceof BagItem) {
            BagItem bag = (BagItem) obj;
            ItemInfo info = MenuPanel.getItemInfo(bag);
            return (info == null ? "Vật phẩm" : info.name) + (bag.upgradeLevel > 0 ? " +" + bag.upgradeLevel : "");
        }
        if (obj instanceof Integer) {
            String s = ItemDatabase.firstSentence(ShopScreen.getItemName(((Integer) obj).intValue()));
            return s != null && s.length() != 0 ? s : ShopScreen.getItemName(((Integer) obj).intValue());
        }
        if (obj instanceof GemSlot) {
            UnitInfo unit = getItemData(obj);
            return unit == null ? "Nguyên liệu" : unit.name;
        }
        if (obj instanceof UnitInfo) {
            return ((UnitInfo) obj).name;
        }
        if (obj instanceof int[]) {
            // Quest indexes past the end of QuestItems.names fall back to a generic quest item
            // name.
            int idx = ((int[]) obj)[0];
            return idx < QuestItems.names.length ? QuestItems.names[idx] : "Vật phẩm nhiệm vụ";
        }
        return "";
    }

    /**
     * Casts without a check, so callers must pass a GemSlot. Items in the secondary bag list are
     * looked up as special units and all others as ordinary units.
     */
    static UnitInfo getItemData(Object obj) {
        GemSlot slot = (GemSlot) obj;
        return BagPanel.isInSecondaryList(obj) ? GameData.getSpecialUnit(slot.typeId) : GameData.getUnit(slot.typeId);
    }

    /**
     * Any type not matched above, including int[] quest items, falls through to the quest item
     * category.
     */
    String getItemCategory() {
        Object obj = this.item;
        if (obj instanceof BagItem) {
            ItemInfo info = MenuPanel.getItemInfo((BagItem) obj);
            String typeName = info == null ? null : ItemTypeNames.nameOf(info.type);
            return typeName == null ? "Vật phẩm" : typeName;
        }
        if (obj instanceof Integer) {
            return ItemDatabase.getName((Integer) obj);
        }
        if (obj instanceof GemSlot) {
            return BagPanel.isInSecondaryList(obj) ? "Vật phẩm đặc biệt" : "Nguyên liệu";
        }
        if (obj instanceof UnitInfo) {
            return "Vật phẩm đặc biệt";
        }
        return "Vật phẩm nhiệm vụ";
    }

    /**
     * Integer ids read the owned count from the player's itemCounts, or 0 without a player. Bag
     * items report at least 1, and UnitInfo and unknown types report 1.
     */
    int getMaxQuantity() {
        Object obj = this.item;
        if (obj instanceof Integer) {
            PlayerState state = getPlayerState();
            return state != null && state.itemCounts != null ? state.itemCounts[((Integer) obj).intValue()] : 0;
        }
        if (obj instanceof GemSlot) {
            return ((GemSlot) obj).quantity;
        }
        if (obj instanceof int[]) {
            return PlayerState.questItemCounts[((int[]) obj)[0]];
        }
        if (obj instanceof BagItem) {
            return Math.max(1, ((BagItem) obj).count);
        }
        return 1;
    }

    /**
     * False in buy and message modes and for UnitInfo. Bag items qualify only when more than one
     * is stacked, while Integer, GemSlot and int[] items always qualify, even with a count of 0.
     */
    boolean isQuantityAdjustable() {
        if (this.mode == 2 || this.mode == 3 || this.item instanceof UnitInfo) {
            return false;
        }
        return !(this.item instanceof BagItem) || getMaxQuantity() > 1;
    }

    String getItemDescription() {
        Object obj = this.item;
        if (obj instanceof GemSlot) {
            UnitInfo unit = getItemData(obj);
            return unit == null ? null : unit.description;
        }
        if (obj instanceof UnitInfo) {
            return ((UnitInfo) obj).description;
        }
        if (obj instanceof int[]) {
            return "Giao cho NPC nhiệm vụ khi đủ số lượng.";
        }
        if (obj instanceof Integer) {
            return ItemDatabase.getDescription((Integer) obj);
        }
        return null;
    }

    /**
     * Returns -1 when the item cannot be priced: missing item info, a secondary-list gem, or any
     * other type.
     */
    long getSellPrice() {
        Object obj = this.item;
        // Locked items sell for a quarter, using integer division. For a bag item with price
        // 5000 and rank 2, the price is 5000/5 + 2*1000 = 3000, or 750 when locked.
        int factor = isLocked() ? 4 : 1;
        if (obj instanceof BagItem) {
            ItemInfo info = MenuPanel.getItemInfo((BagItem) obj);
            return info == null ? -1L : (info.price / 5 + info.rank * 1000) / factor;
        }
        if (obj instanceof GemSlot && !BagPanel.isInSecondaryList(obj)) {
            UnitInfo unit = getItemData(obj);
            // Gems use score / 5, divided again by 4 when locked; a score of 1000 gives 200, or 50
            // when locked.
            return unit == null ? -1L : unit.score / 5 / factor;
        }
        return -1L;
    }

    /**
     * Checks run in order and the first match wins; a null result means the item may be sold.
     */
    String getSellBlockReason() {
        Object obj = this.item;
        if (obj instanceof Integer) {
            return "Thuốc không bán cho NPC (giữ kinh tế: không tạo thêm xu).";
        }
        if (obj instanceof int[]) {
            return "Vật phẩm nhiệm vụ không bán được.";
        }
        if (BagPanel.isInSecondaryList(obj)) {
            return "Vật phẩm đặc biệt không bán được.";
        }
        if (obj instanceof GemSlot) {
            UnitInfo unit = getItemData(obj);
            if (unit != null && !unit.alive) {
                return "Vật phẩm này không bán được.";
            }
            // A gem whose type equals SaveState.lastWeather gets its own refusal; the same
            // comparison drives the slot-count tag in paint.
            if (((GemSlot) obj).typeId == SaveState.lastWeather) {
                return "Vé mở rộng không bán được - dùng để mở thêm ô hành trang.";
            }
        }
        if (this.equipped) {
            return "Tháo ra trước khi bán.";
        }
        // A negative price always blocks the sale. A zero price blocks it only for locked items,
        // so an unlocked item can still be sold for 0.
        return getSellPrice() >= 0L && (getSellPrice() != 0L || !isLocked()) ? null : "Vật phẩm này không bán được.";
    }

    boolean isLocked() {
        Object obj = this.item;
        // Locked means being in the primary bag list or a bag item with lockState 1.
        return BagPanel.isInPrimaryList(obj) || obj instanceof BagItem && ((BagItem) obj).lockState == 1;
    }

    /**
     * -1 means the item cannot be discarded at all (quest items), 1 means a locked item that gets
     * destroyed, and 0 means an ordinary drop.
     */
    int getDiscardState() {
        if (this.item instanceof int[]) {
            return -1;
        }
        return isLocked() ? 1 : 0;
    }

    String getTaskItemWarning() {
        return this.item instanceof int[] ? "Vật phẩm nhiệm vụ: giao cho NPC, không vứt / huỷ được." : null;
    }

    String getDiscardWarning() {
        if (getDiscardState() < 0) {
            return getTaskItemWarning();
        }
        if (this.equipped) {
            return "Tháo ra trước khi bỏ.";
        }
        return null;
    }

    /**
     * Integer ids ask ItemDatabase and every secondary-list gem counts as usable. Other gems
     * qualify only when their unit is of KIND_NPC, and bag items only when they fit no equip
     * category.
     */
    boolean isUsable() {
        Object obj = this.item;
        if (obj instanceof Integer) {
            return ItemDatabase.canUseFromBag((Integer) obj);
        }
        if (obj instanceof GemSlot) {
            if (BagPanel.isInSecondaryList(obj)) {
                return true;
            }
            UnitInfo unit = getItemData(obj);
            return unit != null && unit.state == UnitInfo.KIND_NPC;
        }
        if (obj instanceof BagItem) {
            return !hasAnyEquipSlot((BagItem) obj);
        }
        return false;
    }

    /**
     * True when any MenuPanel category contains the item's type; missing item info gives false.
     */
    static boolean hasAnyEquipSlot(BagItem bag) {
        ItemInfo info = MenuPanel.getItemInfo(bag);
        for (int k = 0; info != null && k < MenuPanel.categoryTypes.length; k++) {
            if (MenuPanel.categoryContains(k, info.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order: class-bound types 3..7 must equal 3 + classId, so classId 2 allows only
     * type 5. Gender is skipped when either side is 0, and the level comes next. Missing info or
     * player returns a loading message, which still blocks equipping.
     */
    static String getEquipError(BagItem bag) {
        ItemInfo info = MenuPanel.getItemInfo(bag);
        PlayerState state = getPlayerState();
        if (info != null && state != null) {
            if (info.type >= 3 && info.type <= 7 && info.type != 3 + state.classId) {
                return "Đồ cầm tay này dành cho dòng Pokémon khác.";
            }
            if (info.genderReq != 0 && state.gender != 0 && info.genderReq != state.gender) {
                return "Không hợp giới tính.";
            }
            if (MenuPanel.getItemLevel(bag, info) > state.level) {
                return "Cần cấp " + MenuPanel.getItemLevel(bag, info) + ".";
            }
            return null;
        }
        return "Đang tải thông tin...";
    }

    /**
     * The item is captured before dismiss because the callback run by dismiss may reopen the panel
     * with another item.
     */
    void useItem() {
        Object obj = this.item;
        dismiss();
        if (obj instanceof Integer && PkToggle.isPkLevel(((Integer) obj).intValue())) {
            PkToggle.showPkDialog(((Integer) obj).intValue());
        } else if (obj instanceof Integer) {
            try {
                GameClient.getInstance().sendUseItem(((Integer) obj).intValue());
            } catch (Throwable ex) {
            }
        } else if (obj instanceof GemSlot) {
            GemSlot slot = (GemSlot) obj;
            if (BagPanel.isInSecondaryList(obj)) {
                GameClient.getInstance().sendUseSpecial(slot.serial);
            } else {
                // The trailing byte is 1 for primary-list (locked) gems and 0 otherwise, matching
                // the flag sent by transact and sellItem.
                GameClient.getInstance().sendUseGem(slot.typeId, (byte) (BagPanel.isInPrimaryList(obj) ? 1 : 0));
            }
        } else if (obj instanceof BagItem) {
            NoticeHud.useItem((BagItem) obj);
        }
    }

    /**
     * On an equip error the panel stays open and only a message is shown; otherwise the panel
     * closes before the item is used.
     */
    void equipItem() {
        BagItem bag = (BagItem) this.item;
        String error = getEquipError(bag);
        if (error != null) {
            Game.showMessage(error);
        } else {
            dismiss();
            NoticeHud.useItem(bag);
        }
    }

    void unequipItem() {
        BagItem bag = (BagItem) this.item;
        dismiss();
        NoticeHud.consumeItem(bag);
    }

    void transact(int amount) {
        Object obj = this.item;
        // Computed before dismiss so the callback cannot change the item the flag is based on.
        boolean discard = getDiscardState() == 1;
        dismiss();
        if (obj instanceof Integer) {
            // When the amount covers the whole owned stack, 0 is sent in its place. For example,
            // owning 12 and choosing 12 sends 0, while choosing 5 sends 5. The same rule applies
            // to slot.quantity below.
            GameClient.getInstance().sendBuy(((Integer) obj).intValue(), amount >= getStackLimit(obj) ? 0 : amount);
        } else if (obj instanceof GemSlot) {
            GemSlot slot = (GemSlot) obj;
            boolean special = BagPanel.isInSecondaryList(obj);
            GameClient.getInstance().sendGemTransaction(slot.typeId, special ? 1 : 0, (byte) (BagPanel.isInPrimaryList(obj) ? 1 : 0), amount >= slot.quantity ? 0 : amount);
        } else if (obj instanceof BagItem) {
            // Bag items send only the id and the destroy/drop flag; the amount is not sent for
            // them.
            GameClient.getInstance().sendBagAction(((BagItem) obj).id, discard);
        }
        EnvironmentController.fireFx(1);
    }

    /**
     * Owned count for Integer ids when player counts exist, otherwise 1; transact uses it to
     * detect a whole-stack amount.
     */
    static int getStackLimit(Object obj) {
        PlayerState state = getPlayerState();
        if (obj instanceof Integer && state != null && state.itemCounts != null) {
            return state.itemCounts[((Integer) obj).intValue()];
        }
        return 1;
    }

    void sellItem(int amount) {
        Object obj = this.item;
        dismiss();
        if (obj instanceof GemSlot) {
            GemSlot slot = (GemSlot) obj;
            // As in transact, an amount covering the whole gem stack is sent as 0; selling 5 of 5
            // sends 0, while 3 of 5 sends 3.
            GameClient.getInstance().sendSellGem(slot.serial, (byte) (BagPanel.isInPrimaryList(obj) ? 1 : 0), amount >= slot.quantity ? 0 : amount);
        } else if (obj instanceof BagItem) {
            GameClient.getInstance().sendSellBag(((BagItem) obj).id);
        }
    }

    /**
     * Stacks of more than one non-bag item open the quantity dialog, preset to the full count;
     * everything else goes straight to confirming one.
     */
    void startDiscard() {
        if (getMaxQuantity() > 1 && !(this.item instanceof BagItem)) {
            this.pendingAction = 1;
            this.quantity = getMaxQuantity();
        } else {
            confirmDiscard(1);
        }
    }

    void confirmDiscard(int amount) {
        int discardFlag = (getDiscardState() == 1) ? 1 : 0;
        // The wording depends on the lock state: locked items get the permanent-destroy text and
        // others the drop-to-ground text. An amount of 1 is left out, so a single item reads
        // without a number.
        String message = discardFlag != 0 ? "Huỷ " + (amount > 1 ? amount + " " : "") + getItemName() + "? Vật phẩm khoá sẽ mất vĩnh viễn, không lấy lại được." : "Vứt " + (amount > 1 ? "" + amount + " " : "") + getItemName() + " ra đất? Vật phẩm sẽ mất.";
        // The confirmation action carries this panel, the current item and the amount, so the
        // confirmed choice uses the values shown in the prompt.
        DialogScreen2.show(discardFlag != 0 ? "Huỷ vật phẩm" : "Vứt vật phẩm", message, discardFlag != 0 ? "Huỷ" : "Vứt", new RestoreValueAction(this, this, this.item, amount));
    }

    /**
     * Only GemSlot stacks get the sell quantity dialog; any other item is sold one at a time.
     */
    void startSell() {
        if (getMaxQuantity() > 1 && this.item instanceof GemSlot) {
            this.pendingAction = 2;
            this.quantity = getMaxQuantity();
        } else {
            confirmSell(1);
        }
    }

    void confirmSell(int amount) {
        Object obj = this.item;
        // A price of -1 is treated as 0 for the total; a unit price of 750 with an amount of 4
        // shows 3000.
        long total = Math.max(0L, getSellPrice()) * amount;
        // An item counts as rare when its rarity is 2 or more or its upgrade level is positive. warnRare
        // is set on the dialog after show().
        boolean rare = obj instanceof BagItem && (((BagItem) obj).rarity >= 2 || ((BagItem) obj).upgradeLevel > 0);
        DialogScreen2.show("Bán vật phẩm", "Bán " + (amount > 1 ? "" + amount + " " : "") + getItemName() + "?" + (rare ? " Đồ hiếm - không lấy lại được." : " Không lấy lại được."), "Bán", 0, total, new RestoreValueAltAction(this, this, obj, amount));
        if (rare) {
            DialogScreen2.getInstance().warnRare = true;
        }
    }

    /**
     * Shortcut that may act without ever showing the card. Sell mode shows either the block reason
     * or the sell confirmation. Equippable bag items go straight to equipItem, and usable items
     * straight to useItem. Only items with neither action open the card.
     */
    public static void showItemMenu(Object item, int mode) {
        ItemActionPanel panel = getInstance();
        panel.item = item;
        panel.mode = mode;
        panel.equipped = false;
        panel.callback = null;
        if (mode == 1) {
            // The panel is not shown here, so the sell check and confirmation run on the shared
            // instance with the item and mode just set.
            String s = panel.getSellBlockReason();
            if (s != null) {
                Game.showMessage(s);
            } else {
                panel.confirmSell(1);
            }
        } else if (item instanceof BagItem && hasAnyEquipSlot((BagItem) item)) {
            panel.equipItem();
        } else if (panel.isUsable()) {
            panel.useItem();
        } else {
            open(item, mode, false, null);
        }
    }

    public void paint(Graphics graphics) {
        // An empty item closes the panel instead of drawing a card.
        if (this.item == null) {
            dismiss();
            return;
        }
        Game.resetGraphics(graphics);
        GraphicsText.drawBackground(graphics);
        // A full-screen region is registered before the card's own region, so taps outside the
        // card have their own target.
        HitRegions.addRegionTranslated(graphics, 0, 0, Game.screenWidth, Game.screenHeight, new RefreshAction(this), "nen-ngoai");
        // While a quantity is being chosen, the quantity dialog replaces the whole card.
        if (this.pendingAction > 0) {
            drawQuantityDialog(graphics);
            return;
        }
        int spacing = UiWidgets.spacing();
        int pad = 10;
        // Card width: min is the content width capped at 420 or 340. max is the larger of min
        // capped at 300 or 250 and the name width plus 120. On a small screen with a 100-wide name
        // this gives max(250, 220) = 250; a 260-wide name gives 340.
        int min = Math.min(UiWidgets.getContentRight() - UiWidgets.getContentLeft(), GraphicsText.isLargeScreen() ? 420 : 340);
        int max = Math.max(Math.min(min, GraphicsText.isLargeScreen() ? 300 : 250), Math.min(min, GraphicsText.getTextWidth(getItemName(), 0) + 120));
        int innerWidth = max - 2 * pad;
        int headerH = GraphicsText.isLargeScreen() ? 44 : 38;
        Vector statRows = new Vector();
        Vector statColors = new Vector();
        buildStatRows(statRows, statColors, innerWidth);
        String desc = getItemDescription();
        String[] descLines = desc == null || desc.length() == 0 ? new String[0] : GraphicsText.wrapText(desc, 3, innerWidth, 4);
        int rowH = GraphicsText.getLineHeight(2) + 2;
        int lineH = GraphicsText.getLineHeight(3);
        int smallBtnH = UiWidgets.clampToMinWidth(GraphicsText.isLargeScreen() ? 30 : 26);
        long sellPrice = getSellPrice();
        boolean isBuy = this.mode == 2;
        boolean isSell = this.mode == 3;
        // Sell price is shown only in sell and bag modes, and only when the item is priced and
        // nothing blocks the sale. Because it excludes mode 3, the price row and the mode-3 hint
        // row never both appear.
        boolean canSell = !isBuy && !isSell && sellPrice >= 0L && getSellBlockReason() == null;
        int quantityExtra = isBuy && this.maxCount > 1 ? smallBtnH + spacing : 0;
        short itemId = this.item instanceof BagItem ? ((BagItem) this.item).id : -1;
        int enhanceH = itemId >= 0 ? EnhanceStatus.measureHeight(itemId, innerWidth) : 0;
        // Height reserved for every body section, matching the order the rows are drawn in below.
        int bodyH = headerH + 6 + statRows.size() * rowH + (descLines.length > 0 ? descLines.length * lineH + 6 : 0) + enhanceH + (isQuantityAdjustable() ? rowH : 0) + (canSell ? rowH : 0) + (isBuy ? quantityExtra + rowH : 0) + (isSell && this.hint != null ? rowH : 0);
        // dry run to collect the note text shown above the buttons
        drawActionButtons(null, 0, 0, innerWidth, smallBtnH);
        // The dry run leaves its message and note in the fields only until they are read here.
        // They are then cleared so the real button pass recomputes them.
        String s2 = this.pendingMessage != null ? this.pendingMessage : this.pendingNote;
        int noteLines = s2 == null ? 1 : Math.max(1, GraphicsText.wrapText(s2, 3, innerWidth, 2).length);
        this.pendingMessage = null;
        this.pendingNote = null;
        // Card height is capped at the content height; rows that would then cross bottomY are
        // skipped below rather than squeezed.
        int totalH = 8 + bodyH + spacing + smallBtnH + 10 + noteLines * GraphicsText.getLineHeight(3) + 4;
        int maxH = UiWidgets.getContentBottom() - UiWidgets.getContentTop();
        if (totalH > maxH) {
            totalH = maxH;
        }
        int x = UiWidgets.getContentLeft() + (UiWidgets.getContentRight() - UiWidgets.getContentLeft() - max) / 2;
        int y = UiWidgets.getContentTop() + (maxH - totalH) / 2;
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = max;
        bounds[3] = totalH;
        UiDraw.drawBorderShadow(graphics, x, y, max, totalH);
        // When no panel skin is drawn, two nested rounded rectangles are filled instead.
        if (!UiDraw.drawPanel(graphics, 2, x, y, max, totalH)) {
            PanelRenderer.fillRoundRect(graphics, x, y, max, totalH, 4, 1773062);
            PanelRenderer.fillRoundRect(graphics, x + 2, y + 2, max - 4, totalH - 4, 3, 15917236);
        }
        Fonts.panelDrawn = true;
        HitRegions.addRegionTranslated(graphics, x, y, max, totalH, closeListener, "the-vat-pham");
        int contentX = x + pad;
        int rowY = y + 8;
        // Holds a colour from the bag item's rarity, or -1 for other items; the name then uses its
        // fixed default colour.
        int rarity = this.item instanceof BagItem ? ColorUtil.rarityColor(((BagItem) this.item).rarity) : -1;
        // Icon suppression applies only to this one slot draw in buy and message modes and is
        // switched off again right after.
        BagPanel.suppressIcons = this.mode == 3 || this.mode == 2;
        BagPanel.drawItemSlot(graphics, this.item, contentX, rowY, headerH, rarity >= 3, null, null);
        BagPanel.suppressIcons = false;
        int nameX = contentX + headerH + 8;
        // The name width leaves room for the icon button drawn at the card's top right.
        int nameW = x + max - pad - nameX - UiWidgets.clampToMinWidth(22);
        GraphicsText.drawTextOutlined(graphics, GraphicsText.truncateText(getItemName(), 0, nameW), nameX, rowY, 0, rarity >= 0 ? rarity : 16777215, 1773062, 0);
        int subY = rowY + GraphicsText.getLineHeight(0) + 1;
        String category = getItemCategory();
        int requiredLevel = -1;
        if (this.item instanceof BagItem) {
            ItemInfo info = MenuPanel.getItemInfo((BagItem) this.item);
            requiredLevel = MenuPanel.getItemLevel((BagItem) this.item, info);
        }
        GraphicsText.drawText(graphics, category, nameX, subY, 3, 8017460, 0);
        if (requiredLevel > 0) {
            PlayerState state = getPlayerState();
            // Without a player state the level is shown as met.
            boolean levelOk = state == null || requiredLevel <= state.level;
            GraphicsText.drawText(graphics, "Cấp " + requiredLevel, nameX + GraphicsText.getTextWidth(category, 3) + 8, subY, 3, levelOk ? 1993250 : 13120032, 0);
        }
        int tagX = nameX;
        int tagY = subY + lineH + 2;
        if (this.equipped) {
            tagX += drawTag(graphics, tagX, tagY, "Đang mặc", 3577390) + 4;
        }
        // The lock tag uses the same test as isLocked, so it matches the destroy and low-price
        // wording.
        if (BagPanel.isInPrimaryList(this.item) || this.item instanceof BagItem && ((BagItem) this.item).lockState == 1) {
            tagX += drawTag(graphics, tagX, tagY, "Khoá", 5592414) + 4;
        }
        if (this.item instanceof GemSlot && ((GemSlot) this.item).typeId == SaveState.lastWeather) {
            drawTag(graphics, tagX, tagY, "+" + SaveState.lastLevel + " ô", 15238686);
        }
        UiWidgets.drawIconButton(graphics, x + max - UiWidgets.clampToMinWidth(22) - 4, y + 4, UiWidgets.clampToMinWidth(22), new RefreshAltAction(this));
        int listY = rowY + headerH + 6;
        // Lowest y any body row may reach, keeping the rows clear of the buttons and the note
        // above them.
        int bottomY = y + totalH - 10 - smallBtnH - spacing;
        if (statRows.size() > 0) {
            graphics.setColor(13214826);
            graphics.fillRect(x + pad, listY - 3, innerWidth, 1);
        }
        int row = 0;
        // Rows stop as soon as the next one would cross bottomY, so long stat lists are cut off
        // rather than overlapping the buttons.
        while (row < statRows.size() && listY + rowH <= bottomY) {
            String[] cells = (String[]) statRows.elementAt(row);
            int colorValue = ((Integer) statColors.elementAt(row)).intValue();
            GraphicsText.drawText(graphics, GraphicsText.truncateText(cells[0], 2, innerWidth * 6 / 10), x + pad, listY, 2, colorValue == 0 ? 3810322 : colorValue, 0);
            int width = x + max - pad;
            // A third cell holds the comparison delta. It is drawn as a badge at the right edge,
            // and the value moves left by the badge width plus 6.
            if (cells.length > 2 && cells[2] != null) {
                int badgeW = GraphicsText.getTextWidth(cells[2], 4) + 8;
                PanelRenderer.drawButtonBase(graphics, width - badgeW, listY, badgeW, rowH - 2, cells[2].startsWith("+") ? 3055178 : 14169132);
                GraphicsText.drawTextVerticallyCentered(graphics, cells[2], width - badgeW / 2, listY, rowH - 2, 4, 16777215, 1773062, 2);
                width -= badgeW + 6;
            }
            GraphicsText.drawText(graphics, cells[1], width, listY, 4, 3810322, 1);
            listY += rowH;
            row++;
        }
        int line = 0;
        while (line < descLines.length && listY + lineH <= bottomY) {
            GraphicsText.drawText(graphics, descLines[line], x + pad, listY + (line == 0 ? 3 : 0), 3, 8017460, 0);
            listY += lineH;
            line++;
        }
        if (descLines.length > 0) {
            listY += 6;
        }
        if (enhanceH > 0) {
            // drawLines returns the y after its last line; 4 pixels of gap are added after it.
            listY = EnhanceStatus.drawLines(graphics, itemId, x + pad, listY, innerWidth, bottomY) + 4;
        }
        if (isQuantityAdjustable() && listY + rowH <= bottomY) {
            GraphicsText.drawText(graphics, "Số lượng: " + getMaxQuantity(), x + pad, listY, 2, 3810322, 0);
            listY += rowH;
        }
        if (canSell && listY + rowH <= bottomY) {
            GraphicsText.drawText(graphics, "Giá bán:", x + pad, listY, 2, 3810322, 0);
            int priceX = x + pad + GraphicsText.getTextWidth("Giá bán:", 2) + 6;
            int coinSize = Math.min(12, rowH - 2);
            CurrencyHelper.drawIcon(graphics, 0, priceX, listY + (rowH - coinSize) / 2, coinSize);
            GraphicsText.drawText(graphics, CurrencyHelper.formatGrouped(sellPrice), priceX + coinSize + 3, listY, 4, 3810322, 0);
        }
        if (isSell && this.hint != null && listY + rowH <= bottomY) {
            GraphicsText.drawText(graphics, GraphicsText.truncateText(this.hint, 2, innerWidth), x + pad, listY, 2, 10504712, 0);
            listY += rowH;
        }
        if (isBuy) {
            drawQuantitySelector(graphics, x + pad, listY, innerWidth, smallBtnH, rowH);
        }
        drawActionButtons(graphics, x + pad, y + totalH - 8 - smallBtnH, innerWidth, smallBtnH);
    }

    /**
     * Clamps quantity into 1..maxCount on every draw. Only when maxCount exceeds 1 does it draw
     * the minus, value, plus and max row. When price is positive it adds the price line, and it
     * returns the y below the last drawn row.
     */
    int drawQuantitySelector(Graphics graphics, int x, int y, int width, int buttonSize, int rowH) {
        int spacing = UiWidgets.spacing();
        if (this.quantity > this.maxCount) {
            this.quantity = this.maxCount;
        }
        if (this.quantity < 1) {
            this.quantity = 1;
        }
        if (this.maxCount > 1) {
            int fieldW = width - 2 * buttonSize - (GraphicsText.getTextWidth("Tối đa", 4) + 20) - 3 * spacing;
            UiWidgets.drawStatusItem(graphics, x, y, buttonSize, buttonSize, "-", 0, new StepRankDownAltAction(this, this), "sl-tru");
            int fieldX = x + buttonSize + spacing;
            if (!UiDraw.drawPanel(graphics, 3, fieldX, y, fieldW, buttonSize)) {
                PanelRenderer.fillRoundRect(graphics, fieldX, y, fieldW, buttonSize, 2, 15191964);
            }
            GraphicsText.drawTextCentered(graphics, String.valueOf(this.quantity), fieldX + fieldW / 2, y, buttonSize, 0, 3810322, 2);
            UiWidgets.drawStatusItem(graphics, fieldX + fieldW + spacing, y, buttonSize, buttonSize, "+", 0, new StepRankUpCappedAction(this, this), "sl-cong");
            UiWidgets.drawStatusItem(graphics, fieldX + fieldW + buttonSize + 2 * spacing, y, x + width - (fieldX + fieldW + buttonSize + 2 * spacing), buttonSize, "Tối đa", 4, new ResetRankToMaxAction(this, this), "sl-max");
            y += buttonSize + spacing;
        }
        if (this.price <= 0L) {
            return y;
        }
        // With price 50 and quantity 3 the total is 150. It turns the warning colour when it
        // exceeds what Pricing reports the player holds in this currency.
        long total = this.price * this.quantity;
        String label = this.maxCount > 1 ? "Tổng:" : "Giá:";
        GraphicsText.drawText(graphics, label, x, y, 2, 3810322, 0);
        int coinX = x + GraphicsText.getTextWidth(label, 2) + 6;
        int coinSize = Math.min(12, rowH - 2);
        CurrencyHelper.drawIcon(graphics, this.currency, coinX, y + (rowH - coinSize) / 2, coinSize);
        long maxPrice = Pricing.amountOf(getPlayerState(), this.currency);
        GraphicsText.drawText(graphics, this.currency == 2 ? CurrencyHelper.formatAmount(2, total) : CurrencyHelper.formatGrouped(total), coinX + coinSize + 3, y, 4, total > maxPrice ? 13120032 : 3810322, 0);
        return y + rowH;
    }

    /**
     * Returns the tag width so the caller can place the next tag after it.
     */
    static int drawTag(Graphics graphics, int x, int y, String text, int color) {
        int w = GraphicsText.getTextWidth(text, 5) + 8;
        int h = GraphicsText.getLineHeight(5) + 2;
        PanelRenderer.drawButtonBase(graphics, x, y, w, h, color);
        GraphicsText.drawTextVerticallyCentered(graphics, text, x + w / 2, y, h, 5, 16777215, 1773062, 2);
        return w;
    }

    /**
     * Stat rows exist only for bag items. With no stats, a single placeholder row reads "loading"
     * until the info reply has arrived, then "no bonus stats".
     */
    void buildStatRows(Vector statRows, Vector statColors, int width) {
        if (!(this.item instanceof BagItem)) {
            return;
        }
        BagItem bag = (BagItem) this.item;
        if (bag.effects.size() == 0) {
            // The loading text shows until details were requested and the id has left
            // pendingDetails; after that an empty list means the item has no bonus stats.
            statRows.addElement(new String[]{bag.infoRequested && !pendingDetails.contains(new Integer(bag.id)) ? "Không có chỉ số cộng thêm." : "Đang tải thông tin...", ""});
            statColors.addElement(new Integer(8017460));
            return;
        }
        // An unequipped item is compared against the item MenuPanel finds for the first category
        // containing its type; the search stops at the first hit.
        BagItem compare = null;
        if (!this.equipped) {
            ItemInfo info = MenuPanel.getItemInfo(bag);
            for (int k = 0; info != null && k < MenuPanel.categoryTypes.length && compare == null; k++) {
                if (MenuPanel.categoryContains(k, info.type)) {
                    compare = MenuPanel.findItemForCategory(k);
                }
            }
        }
        Vector statIndices = new Vector();
        MenuPanel.addUniqueIndex(statIndices, bag);
        for (int k = 0; k < statIndices.size(); k++) {
            int statIndex = ((Integer) statIndices.elementAt(k)).intValue();
            if (statIndex != 125 && statIndex != 126) {
                int value = MenuPanel.getStatForIndex(bag, statIndex);
                String delta = null;
                // No delta is shown when there is no comparison item or it is this same item.
                if (compare != null && compare != bag) {
                    int other = MenuPanel.getStatForIndex(compare, statIndex);
                    if (other != value) {
                        // The sign comes from the subtraction itself: 30 against 25 gives "+5" and
                        // 20 against 25 gives "-5".
                        delta = (value > other ? "+" : "") + (value - other);
                    }
                }
                statRows.addElement(new String[]{MenuPanel.getStatName(bag, compare, statIndex), String.valueOf(value), delta});
                // k counts every index, including skipped ones, so the special colour applies from
                // the third index on for bags of rarity 3 or more. A stored 0 means the default
                // colour at draw time.
                statColors.addElement(new Integer(k >= 2 && bag.rarity >= 3 ? 9059024 : 0));
            }
        }
    }

    /**
     * Collects up to four buttons for the current mode. A null graphics makes it a dry run: it
     * only sets pendingMessage and pendingNote, and returns before clearing them so paint can
     * measure the note.
     */
    void drawActionButtons(Graphics graphics, int x, int y, int width, int height) {
        int spacing = UiWidgets.spacing();
        String[] labels = new String[4];
        int[] styles = new int[4];
        Action[] actions = new Action[4];
        String[] ids = new String[4];
        int count = 0;
        if (this.mode == 2) {
            String s = this.shop == null ? "Không mua được." : this.shop.getLabel(this.quantity);
            int qty = this.quantity;
            String s1 = this.actionLabel == null ? "Mua" : this.actionLabel;
            // When buying is allowed the label is the action label, with the quantity appended
            // when maxCount exceeds 1, so quantity 3 reads "Mua 3". When buying is refused, a
            // disabled label and the shop's reason are used instead.
            labels[count] = s == null ? this.maxCount > 1 ? s1 + " " + qty : s1 : this.actionLabel == null ? "Không mua được" : "Không được";
            styles[count] = s == null ? 2 : 3;
            actions[count] = s == null ? new SelectChoiceAction(this, this, qty) : null;
            ids[count++] = "tvp-mua";
            if (s != null) {
                this.pendingMessage = s;
            }
        } else if (this.mode != 3) {
            if (this.mode == 1) {
                String s = getSellBlockReason();
                labels[count] = s == null ? isLocked() ? "Bán (giá thấp)" : "Bán" : "Không bán được";
                styles[count] = s == null ? 1 : 3;
                actions[count] = s == null ? new InvokeYAction(this, this) : null;
                ids[count++] = "tvp-ban";
                if (s != null) {
                    this.pendingMessage = s;
                } else if (isLocked()) {
                    this.pendingNote = "Đồ khoá: Bán cho NPC (giá thấp), không giao dịch được";
                }
            } else {
                if (this.equipped) {
                    labels[count] = "Tháo";
                    styles[count] = 0;
                    actions[count] = new InvokeXAction(this, this);
                    ids[count++] = "tvp-thao";
                } else if (this.item instanceof BagItem && hasAnyEquipSlot((BagItem) this.item)) {
                    String s = getEquipError((BagItem) this.item);
                    labels[count] = s == null ? "Mặc" : "Chưa mặc được";
                    styles[count] = s == null ? 2 : 3;
                    actions[count] = s == null ? new InvokeWAction(this, this) : null;
                    ids[count++] = "tvp-mac";
                    if (s != null) {
                        this.pendingMessage = s;
                    }
                } else if (isUsable()) {
                    labels[count] = this.item instanceof Integer && PkToggle.isPkLevel(((Integer) this.item).intValue()) ? PkToggle.getPkToggleLabel() : "Sử dụng";
                    styles[count] = 2;
                    actions[count] = new InvokeVAction(this, this);
                    ids[count++] = "tvp-dung";
                } else if (this.item instanceof Integer) {
                    labels[count] = "Không dùng được";
                    styles[count] = 3;
                    actions[count] = null;
                    ids[count++] = "tvp-dung";
                    this.pendingMessage = ItemDatabase.getBagHint((Integer) this.item);
                }
                int discard = getDiscardState();
                if (discard >= 0) {
                    String s = getDiscardWarning();
                    labels[count] = discard == 1 ? "Huỷ" : "Vứt";
                    styles[count] = s == null ? 5 : 3;
                    actions[count] = s == null ? new InvokeZAction(this, this) : null;
                    ids[count++] = discard == 1 ? "tvp-huy" : "tvp-vut";
                    // The locked-item note is set only when no warning message is already pending.
                    if (discard == 1 && this.pendingMessage == null) {
                        this.pendingNote = "Đồ khoá: Bán cho NPC (giá thấp) ở cửa hàng, hoặc Huỷ";
                    }
                    if (s != null) {
                        this.pendingMessage = s;
                    }
                } else {
                    this.pendingMessage = getTaskItemWarning();
                }
            }
        }
        if (graphics == null) {
            return;
        }
        // Buttons split the width evenly and the last one takes the rounding remainder. With width
        // 201, spacing 4 and three buttons, the first two are 64 wide and the last is 65.
        int btnW = count == 0 ? width : (width - (count - 1) * spacing) / count;
        for (int k = 0; k < count; k++) {
            int btnX = x + k * (btnW + spacing);
            UiWidgets.drawStatusItem(graphics, btnX, y, k == count - 1 ? x + width - btnX : btnW, height, labels[k], styles[k], actions[k], ids[k]);
        }
        // The warning message wins over the note; at most two wrapped lines are drawn just above
        // the buttons.
        String s = this.pendingMessage != null ? this.pendingMessage : this.pendingNote;
        if (s != null) {
            String[] lines = GraphicsText.wrapText(s, 3, width, 2);
            int lineH = GraphicsText.getLineHeight(3);
            for (int k = 0; k < lines.length; k++) {
                GraphicsText.drawText(graphics, lines[k], x, y - (lines.length - k) * lineH - 2, 3, this.pendingMessage != null ? 13120032 : 8017460, 0);
            }
        }
        this.pendingMessage = null;
        this.pendingNote = null;
    }

    /**
     * Clamps quantity into 1..max(1, getMaxQuantity()). A total row is reserved and drawn only
     * when selling, and the slider's returned value becomes the new quantity.
     */
    void drawQuantityDialog(Graphics graphics) {
        int spacing = UiWidgets.spacing();
        int maxQty = Math.max(1, getMaxQuantity());
        if (this.quantity > maxQty) {
            this.quantity = maxQty;
        }
        if (this.quantity < 1) {
            this.quantity = 1;
        }
        int pad = 10;
        int min = Math.min(UiWidgets.getContentRight() - UiWidgets.getContentLeft(), GraphicsText.isLargeScreen() ? 380 : 300);
        int btnH = UiWidgets.clampToMinWidth(GraphicsText.isLargeScreen() ? 30 : 26);
        int rowH = GraphicsText.getLineHeight(2) + 4;
        int h = 8 + GraphicsText.getLineHeight(0) + 8 + rowH + btnH + spacing + btnH + spacing + (this.pendingAction == 2 ? rowH : 0) + btnH + 12;
        int x = UiWidgets.getContentLeft() + (UiWidgets.getContentRight() - UiWidgets.getContentLeft() - min) / 2;
        int y = UiWidgets.getContentTop() + (UiWidgets.getContentBottom() - UiWidgets.getContentTop() - h) / 2;
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = min;
        bounds[3] = h;
        UiDraw.drawBorderShadow(graphics, x, y, min, h);
        if (!UiDraw.drawPanel(graphics, 2, x, y, min, h)) {
            PanelRenderer.fillRoundRect(graphics, x, y, min, h, 4, 15917236);
        }
        HitRegions.addRegionTranslated(graphics, x, y, min, h, closeListener, "the-vat-pham");
        String prompt = this.pendingAction == 1 ? "Bỏ bao nhiêu?" : "Bán bao nhiêu?";
        int titleH = GraphicsText.getLineHeight(0) + 6;
        int titleW = Math.min(min - 20, GraphicsText.getTextWidth(prompt, 0) + 40);
        GraphicsText.drawBorderedBox(graphics, x + (min - titleW) / 2, y + 6, titleW, titleH);
        GraphicsText.drawTextVerticallyCentered(graphics, prompt, x + min / 2, y + 6, titleH, 0, 16777215, 1773062, 2);
        int nameY = y + 6 + titleH + 6;
        GraphicsText.drawText(graphics, GraphicsText.truncateText(getItemName() + " (có " + maxQty + ")", 2, min - 2 * pad), x + min / 2, nameY, 2, 3810322, 2);
        int selY = nameY + rowH;
        int fieldW = min - 2 * pad - 2 * btnH - (GraphicsText.getTextWidth("Tất cả", 4) + 20) - 3 * spacing;
        UiWidgets.drawStatusItem(graphics, x + pad, selY, btnH, btnH, "-", 0, new StepRankDownAction(this, this), "sl-tru");
        int fieldX = x + pad + btnH + spacing;
        if (!UiDraw.drawPanel(graphics, 3, fieldX, selY, fieldW, btnH)) {
            PanelRenderer.fillRoundRect(graphics, fieldX, selY, fieldW, btnH, 3, 15191964);
        }
        GraphicsText.drawTextCentered(graphics, String.valueOf(this.quantity), fieldX + fieldW / 2, selY, btnH, 0, 3810322, 2);
        UiWidgets.drawStatusItem(graphics, fieldX + fieldW + spacing, selY, btnH, btnH, "+", 0, new StepRankUpAction(this, this), "sl-cong");
        UiWidgets.drawStatusItem(graphics, fieldX + fieldW + btnH + 2 * spacing, selY, x + min - pad - (fieldX + fieldW + btnH + 2 * spacing), btnH, "Tất cả", 4, new SetRankAction(this, this, maxQty), "sl-max");
        int sliderY = selY + (btnH + spacing);
        // The slider is disabled when at most one item is owned.
        this.quantity = UiWidgets.drawSlider(graphics, x + pad, sliderY, min - 2 * pad, btnH, this.quantity, 1, maxQty, 1, maxQty <= 1, new ResetRankAction(this, this), "sl-truot");
        int totalY = sliderY + (btnH + spacing);
        if (this.pendingAction == 2) {
            long total = Math.max(0L, getSellPrice()) * this.quantity;
            String totalLabel = "Tổng:";
            int coinSize = Math.min(12, rowH - 2);
            int startX = x + (min - (GraphicsText.getTextWidth(totalLabel, 2) + 6 + coinSize + 3 + GraphicsText.getTextWidth(CurrencyHelper.formatGrouped(total), 4))) / 2;
            GraphicsText.drawText(graphics, totalLabel, startX, totalY, 2, 3810322, 0);
            int coinX = startX + GraphicsText.getTextWidth(totalLabel, 2) + 6;
            CurrencyHelper.drawIcon(graphics, 0, coinX, totalY + (rowH - coinSize) / 2, coinSize);
            GraphicsText.drawText(graphics, CurrencyHelper.formatGrouped(total), coinX + coinSize + 3, totalY, 4, 3810322, 0);
            totalY += rowH;
        }
        // Captured once so the confirm label and the confirm action use the same amount.
        int quantityNow = this.quantity;
        int halfW = (min - 2 * pad - spacing) / 2;
        UiWidgets.drawStatusItem(graphics, x + pad, y + h - 8 - btnH, halfW, btnH, "Huỷ", 4, new ClearQAction(this, this), "sl-huy");
        boolean isSell = this.pendingAction == 2;
        UiWidgets.drawStatusItem(graphics, x + pad + halfW + spacing, y + h - 8 - btnH, min - 2 * pad - halfW - spacing, btnH, isSell ? "Bán " + quantityNow : "Bỏ " + quantityNow, isSell ? 1 : 5, new ConfirmSellOrDiscardAction(this, this, isSell, quantityNow), "sl-ok");
    }

    /**
     * Codes -7, -6 and 27 leave the quantity dialog first and otherwise dismiss the panel. Codes
     * -3/52 and -4/54 step the quantity only inside that dialog, clamped between 1 and the owned
     * count.
     */
    public void handleKey(int key) {
        if (key == -7 || key == -6 || key == 27) {
            if (this.pendingAction > 0) {
                this.pendingAction = 0;
            } else {
                dismiss();
            }
        } else if (this.pendingAction > 0 && (key == -3 || key == 52)) {
            this.quantity = Math.max(1, this.quantity - 1);
        } else if (this.pendingAction > 0 && (key == -4 || key == 54)) {
            this.quantity = Math.min(Math.max(1, getMaxQuantity()), this.quantity + 1);
        }
    }

    public void onResume() {
    }
}
