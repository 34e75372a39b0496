/*
 * Shows the player's profile as a single full-screen view with five tabs: equipment, stats,
 * skills, companion and appearance. The static open and openBag reset the selection state and show
 * the one shared instance. Each update first ticks the world screen with the pointer flags hidden,
 * then handles tab and scroll keys. Each paint draws the frame and hands the content rectangle to
 * exactly one tab drawer. Selection is layered (skill detail, item detail, then slot or bag list),
 * and back() removes those layers from the innermost outwards before closing. The static fields
 * hoverSlot and maxRadius are set during drawing and reset afterwards, so the order of the drawing
 * steps matters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Row renderers and action objects built during paint are given this instance; a fresh set is
 * allocated on every frame rather than kept in fields.
 */
public final class ItemBagScreen extends GameScreen {
    /**
     * Created lazily by getInstance and then reused, so fields that open() does not reset (filter,
     * viewingEquipped, learnTabSeen and the bag cache) carry over between openings.
     */
    public static ItemBagScreen instance;

    /**
     * The array order matches the cases of the switch in paint, and its length drives tab wrapping
     * in update and the number of badges requested in paint.
     */
    static final String[] tabNames = new String[] {"Trang bị", "Chỉ số", "Kỹ năng", "Thú", "Ngoại hình"};
    /**
     * Index into tabNames; paint draws the appearance tab for 4 and for any value outside 0 to 3.
     */
    int tab;
    /**
     * -1 means no slot is selected, 0 to 11 index slotNames and slotTypes, and 99 is whole-bag
     * mode as set by openBag.
     */
    int selectedSlot = -1;
    /**
     * While non-null, the equipment tab's sidebar shows this item's detail instead of a list.
     */
    ItemSlot selectedItem;
    /**
     * Set by showItem; when true, the detail panel offers only unequip and skips the comparison
     * with the item already worn.
     */
    boolean viewingEquipped;
    /**
     * One scroll state is shared by every list on every tab, which is why each tab or slot change
     * resets it to 0.
     */
    final ScrollState scroll = new ScrollState();
    /**
     * -1 shows the skill list; otherwise an index into SkillData.skills for the player's line,
     * whose detail is then shown.
     */
    int selectedSkill = -1;
    /**
     * Chooses the skills-tab segment: false lists known moves and true lists teachable ones;
     * selectTab leaves it unchanged.
     */
    boolean learnMode;

    /**
     * Twelve labels indexed by slot number and kept parallel with slotTypes, slotIcons and
     * slotDescriptions; index 11 is the mount slot.
     */
    static final String[] slotNames = new String[] {"Đồ cầm tay", "Khăn quàng", "Băng đô", "Đai", "Vòng cổ", "Huy hiệu", "Huy hiệu 2", "Găng đấm", "Lông vũ", "Phiến đá hệ", "Ruy băng", "Thú cưỡi"};
    /**
     * Item type codes each slot accepts. Slot 0 accepts types 3 to 7, which canEquip narrows to
     * one per player line. Slots 5 and 6 both accept type 8 and are told apart by the item's side
     * field in findItemInSlot. Slot 11 is empty, so slotAccepts never matches it.
     */
    static final int[][] slotTypes = new int[][] {{3, 4, 5, 6, 7}, {0}, {2}, {1}, {9}, {8}, {8}, {11}, {10}, {12}, {19}, new int[0]};
    /**
     * VectorIcons ids drawn inside a slot that has nothing in it.
     */
    static final int[] slotIcons = new int[] {22, 25, 15, 19, 16, 24, 24, 20, 23, 22, 27, 0};
    /**
     * Written by drawSlot when the pointer is over a slot, then read and reset to -1 by
     * drawEquipmentTab after all slots are drawn, so the tooltip lands on top of them.
     */
    static int hoverSlot = -1;
    /**
     * Horizontal centre of the hovered slot box, used to centre the tooltip.
     */
    static int hoverX;
    /**
     * Top edge of the hovered slot box; the tooltip is drawn just above it.
     */
    static int hoverY;
    /**
     * Shown as the empty-state hint when a slot has no fitting items; entry 11 also serves the
     * mount list.
     */
    static final String[] slotDescriptions = new String[] {
        "Đồ cầm tay theo dòng Pokémon: mua ở Poké Mart hoặc nhận từ nhiệm vụ chính.",
        "Khăn quàng: rơi từ Pokémon hoang dã, mua ở Poké Mart.",
        "Băng đô: phần thưởng nhiệm vụ, rơi từ trùm.",
        "Đai: rơi từ Pokémon hoang dã, mua ở Poké Mart.",
        "Vòng cổ: phần thưởng nhiệm vụ, đổi ở cửa hàng đặc biệt.",
        "Huy hiệu: thắng thủ lĩnh Gym, phần thưởng sự kiện.",
        "Huy hiệu: thắng thủ lĩnh Gym, phần thưởng sự kiện.",
        "Găng đấm: rơi từ Pokémon hoang dã, mua ở Poké Mart.",
        "Lông vũ tốc độ: rơi từ Pokémon bay, phần thưởng nhiệm vụ.",
        "Phiến đá hệ: khảo cổ, rơi từ trùm.",
        "Ruy băng: sự kiện, cửa hàng đặc biệt.",
        "Thú cưỡi: nhận từ nhiệm vụ, trứng Pokémon, cửa hàng đặc biệt."};
    /**
     * Set while the learn segment is shown; close() or a return to the moves segment calls
     * PendingCounter.markSeen once and clears it.
     */
    boolean learnTabSeen;
    /**
     * Caps the base ellipse radius in drawBallBase. Callers set it just before drawing a model and
     * put back 1000, which is the uncapped value.
     */
    static int maxRadius = 1000;
    /**
     * Looked up by ItemInfo.index when the info's kind is 0 in findSpeciesDexByName; an
     * out-of-range index yields 0.
     */
    static final short[] speciesIds = {78, 59, 128, 262, 18, 146, 428, 234, 144, 831, 245, 221, 897, 149, 250, 357, 227, 330,
            473, 244, 896};
    /**
     * Lowercase substrings matched against an info name. This array is parallel to dexNumbers (23
     * entries each), and the first match in array order wins.
     */
    static final String[] speciesNames = {"rapidash", "ponyta", "hoothoot", "noctowl", "dratini", "dragonair", "dragonite",
            "cleffa", "clefairy", "clefable", "zubat", "golbat", "crobat", "rufflet", "braviary", "pachirisu",
            "delibird", "voltorb", "shinx", "litleo", "growlithe", "deerling", "bidoof"};
    /**
     * Result value for the speciesNames entry at the same index.
     */
    static final short[] dexNumbers = {78, 77, 163, 164, 147, 148, 149, 173, 35, 36, 41, 42, 169, 627, 628, 417, 225, 100, 403,
            667, 58, 585, 399};
    /**
     * Labels of the bag filter segments; the index is the filter value, with 0 showing every
     * category and 1 to 4 one category each in buildBagItems.
     */
    static final String[] categoryNames = {"Tất cả", "Thuốc", "Trang bị", "Nguyên liệu", "Nhiệm vụ"};
    /**
     * Current bag category, set through BagFilterAction and kept across openings.
     */
    int filter;
    /**
     * Last list built by buildBagItems, handed back unchanged while the dependency key stays the
     * same.
     */
    private Vector cachedItems;
    /**
     * Starts at 1, but cachedItems starts null, so the first call always builds.
     */
    private int cachedKey = 1;
    /**
     * Hidden-by-level count saved at build time and written back into the caller's array on a
     * cache hit.
     */
    private int cachedHidden;
    static final int[] iconIds = {21, 15, 25, 16, 52, 27, 22, 17};

    /**
     * Creates the screen on first call and returns the same object on every later call.
     */
    public static ItemBagScreen getInstance() {
        if (instance == null) {
            instance = new ItemBagScreen();
        }
        return instance;
    }

    /**
     * Returns without showing anything if there is no world screen or player, because every drawer
     * reads getPlayer() without a null check. Otherwise clears every selection layer and the
     * soft-key commands, then shows the screen.
     */
    public static void open(int tab) {
        if (Game.worldScreen == null || Game.worldScreen.player == null) return;
        ItemBagScreen screen = ItemBagScreen.getInstance();
        screen.tab = tab;
        screen.selectedSlot = -1;
        screen.selectedItem = null;
        screen.scroll.setPosition(0);
        screen.selectedSkill = -1;
        screen.learnMode = false;
        screen.leftCommand = null;
        screen.centerCommand = null;
        screen.rightCommand = null;
        // update and keyPressed ignore input while the overlay is visible, so it has to be hidden
        // for the new screen to respond.
        Game.overlay.visible = false;
        screen.show();
        EnvironmentController.triggerEffect(3);
    }

    /**
     * Opens on the equipment tab, then enters whole-bag mode; selectSlot sets tab 0 again and
     * resets the scroll a second time, which is harmless.
     */
    public static void openBag() {
        ItemBagScreen.open(0);
        ItemBagScreen.getInstance().selectSlot(99);
    }

    /**
     * No null check; relies on open() having confirmed the world screen and player exist.
     */
    static Player2 getPlayer() {
        return Game.worldScreen.player;
    }

    /**
     * Clears the new-skill marker if the learn list was visited, even when the user never switched
     * back to the moves segment, then returns control to the world screen.
     */
    public void close() {
        if (this.learnTabSeen) {
            PendingCounter.markSeen();
            this.learnTabSeen = false;
        }
        EnvironmentController.triggerEffect(1);
        Game.worldScreen.show();
    }

    /**
     * Undoes the innermost layer first. For example, after openBag and a tap on an item, the first
     * back clears the item, the second clears slot 99 and shows the stats panel, and the third
     * closes the screen. The skill layer counts only on tab 2.
     */
    public void back() {
        if (this.tab == 2 && this.selectedSkill >= 0) {
            this.selectedSkill = -1;
        } else if (this.selectedItem != null) {
            this.selectedItem = null;
        } else if (this.selectedSlot >= 0) {
            this.selectedSlot = -1;
        } else {
            this.close();
        }
    }

    /**
     * Clears all three selection layers so no stale detail shows on the new tab; learnMode is
     * deliberately not touched.
     */
    void selectTab(int tab) {
        this.tab = tab;
        this.selectedSlot = -1;
        this.selectedItem = null;
        this.selectedSkill = -1;
        this.scroll.setPosition(0);
    }

    /**
     * Forces tab 0 because slot lists live only on the equipment tab. Only the mount slot (11)
     * triggers ItemInfo.requestList.
     */
    void selectSlot(int slotIndex) {
        this.tab = 0;
        this.selectedSlot = slotIndex;
        this.selectedItem = null;
        this.scroll.setPosition(0);
        if (slotIndex == 11) {
            ItemInfo.requestList();
        }
    }

    /**
     * Sets isNew before sending, so each item requests its details at most once, even if the
     * request throws (the error is swallowed). Items that already carry attachments are never
     * requested. drawItemDetail reads isNew to pick its empty-stats message.
     */
    void showItem(ItemSlot item, boolean viewEquipped) {
        this.selectedItem = item;
        this.viewingEquipped = viewEquipped;
        if (item != null && !item.isNew && item.attachments.size() == 0) {
            item.isNew = true;
            try {
                GameService.getInstance().requestItemDetails(item.id, getPlayer().charId);
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Turns any failure in the catalogue lookup into null. Callers treat null as unknown: canEquip
     * refuses the item, names become "?" and the level falls back to 0.
     */
    static ItemTemplate getTemplate(ItemSlot item) {
        try {
            return ItemCatalog.getItemTemplate(item.templateId, item.templateOption);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Returns the first worn item whose template type the slot accepts. Slot 99, negative indexes,
     * indexes of 12 or more, and a null worn list all give null.
     */
    static ItemSlot findItemInSlot(int slotIndex) {
        Player2 player = getPlayer();
        if (player.equipped == null || slotIndex < 0 || slotIndex >= slotTypes.length) return null;
        for (int i = 0; i < player.equipped.size(); i++) {
            ItemSlot ii = (ItemSlot) player.equipped.elementAt(i);
            ItemTemplate def = getTemplate(ii);
            // Type 8 fits both slots 5 and 6. An item with side 1 belongs to slot 5 and any other
            // side to slot 6. For example, side 1 checked against slot 6 compares false with true
            // and is skipped.
            if (def != null && slotAccepts(slotIndex, def.type) && (def.type != 8 || (slotIndex == 5) == (ii.side == 1))) return ii;
        }
        return null;
    }

    /**
     * Slot 99 accepts any type. Other indexes must be in 0 to 11, or the array access throws. Slot
     * 11 has no types, so it always returns false.
     */
    static boolean slotAccepts(int slotIndex, int itemType) {
        if (slotIndex == 99) return true;
        int[] allowedTypes = slotTypes[slotIndex];
        for (int i = 0; i < allowedTypes.length; i++) {
            if (allowedTypes[i] == itemType) return true;
        }
        return false;
    }

    /**
     * A positive override wins; otherwise the template level is used, or 0 when there is no
     * template.
     */
    static int getItemLevel(ItemSlot ii, ItemTemplate def) {
        if (ii.levelOverride > 0) return ii.levelOverride;
        return def == null ? 0 : (int) def.level;
    }

    static boolean canEquip(int slotIndex, ItemSlot ii, boolean checkLevel) {
        ItemTemplate def = getTemplate(ii);
        if (def == null || !slotAccepts(slotIndex, def.type)) return false;

        Player2 player = getPlayer();
        if (slotIndex != 99) {
            if (def.type >= 3 && def.type <= 7 && def.type != 3 + player.line) return false;
            if (def.gender != 0 && player.gender != 0 && def.gender != player.gender) return false;
        }

        return !checkLevel || getItemLevel(ii, def) <= player.level;
    }

    /**
     * Splits bag items into those equippable now and those blocked only by level. For example,
     * three matching items, one above the player's level, give a list of 2 and hiddenCount[0] = 1.
     */
    static Vector getItemsForSlot(int slotIndex, int[] hiddenCount) {
        Vector result = new Vector();
        int hidden = 0;
        for (int i = 0; i < Player.bagItems.size(); i++) {
            ItemSlot ii = (ItemSlot) Player.bagItems.elementAt(i);
            if (canEquip(slotIndex, ii, true)) {
                result.addElement(ii);
            } else if (canEquip(slotIndex, ii, false)) {
                hidden++;
            }
        }
        if (hiddenCount != null) {
            hiddenCount[0] = hidden;
        }
        return result;
    }

    public void update() {
        boolean pointerPressed = Game.pointerPressed;
        boolean pointerActive = Game.pointerActive;
        boolean pointerReleased = Game.pointerReleased;
        boolean pointerDragged = Game.pointerDragged;
        // The world screen keeps running behind this one, but must not see the pointer.
        Game.pointerPressed = false;
        Game.pointerActive = false;
        Game.pointerReleased = false;
        Game.pointerDragged = false;
        // Any exception from the world update is swallowed so this screen keeps running.
        try {
            Game.worldScreen.update();
        } catch (Throwable ex) {
        }
        // Restored before this screen handles input and paints; drawSlot reads Game.pointerActive
        // and the pointer position for its hover tooltip.
        Game.pointerPressed = pointerPressed;
        Game.pointerActive = pointerActive;
        Game.pointerReleased = pointerReleased;
        Game.pointerDragged = pointerDragged;
        // The world update may have switched to another screen; if so, this one must not consume
        // keys.
        if (Game.currentScreen != this) {
            return;
        }
        if (Game.activeDialog == null && !Game.overlay.visible) {
            // Key 4 steps one tab back and key 6 one forward. Adding length - 1 before the modulo
            // keeps the result non-negative: from tab 0 it gives (0 + 4) % 5 = 4.
            if (Game.isKeyPressed(4)) {
                selectTab((this.tab + tabNames.length - 1) % tabNames.length);
            } else if (Game.isKeyPressed(6)) {
                selectTab((this.tab + 1) % tabNames.length);
            }
            // Scrolls by the same row height plus gap that the list drawers use as their row
            // pitch.
            if (Game.isKeyPressed(2)) {
                this.scroll.scrollBy(-(WidgetDraw.rowHeight() + WidgetDraw.gap()));
            } else if (Game.isKeyPressed(8)) {
                this.scroll.scrollBy(WidgetDraw.rowHeight() + WidgetDraw.gap());
            }
        }
    }

    public void onHide() {
    }

    /**
     * Only codes -7 and 27 are consumed, both as back(). Everything else, and any key while a
     * dialog or the overlay is up, returns false for the caller to handle.
     */
    public boolean keyPressed(int key) {
        if (Game.activeDialog == null && !Game.overlay.visible) {
            if (key != -7 && key != 27) {
                return false;
            }
            this.back();
            return true;
        }
        return false;
    }

    /**
     * A backdrop failure is swallowed so the frame still draws. WidgetDraw.begin and end bracket
     * all widget drawing, and the clip is reset on both sides.
     */
    public void paint(Graphics g) {
        try {
            Constants.drawBackdrop(g);
        } catch (Throwable ex) {
        }
        Game.resetClip(g);
        WidgetDraw.begin(g);
        Object[] tabActions = new Object[tabNames.length];
        for (int i = 0; i < tabActions.length; i++) {
            tabActions[i] = new TabSelectAction(this, i);
        }
        Player2 player = getPlayer();
        // The accent colour follows the species' primary type (see getPokemonColor), so the frame
        // colour changes with the species.
        WidgetDraw.accentColor = getPokemonColor(player);
        WidgetDraw.tabBadges = PendingCounter.badgesFor(tabNames.length);
        // drawFrame returns the inner content rectangle as x, y, width and height. The title falls
        // back to a fixed label when the player has no name.
        int[] content = WidgetDraw.drawFrame(g, player.name == null ? "Hồ sơ" : player.name, tabNames, this.tab, tabActions, new CloseScreenAction(this));
        int innerX = content[0];
        int innerY = content[1];
        int innerWidth = content[2];
        int innerHeight = content[3];
        switch (this.tab) {
            case 0:
                this.drawEquipmentTab(g, innerX, innerY, innerWidth, innerHeight);
                break;
            case 1:
                this.drawStatsTab(g, innerX, innerY, innerWidth, innerHeight);
                break;
            case 2:
                this.drawSkillsTab(g, innerX, innerY, innerWidth, innerHeight);
                break;
            case 3:
                this.drawPetTab(g, innerX, innerY, innerWidth, innerHeight);
                break;
            default:
                this.drawAppearanceTab(g, innerX, innerY, innerWidth, innerHeight);
                break;
        }
        WidgetDraw.end(g);
        Game.resetClip(g);
    }

    /**
     * Side of one equipment slot button, scaled from a base of 30.
     */
    static int slotButtonSize() {
        return WidgetDraw.scaled(30);
    }

    /**
     * Width of the left equipment panel: the preferred width (four buttons, five gaps, plus two
     * more buttons and gaps), capped at the available width and never below the smaller of a fixed
     * minimum and 52% of the width. With button 30 and gap 4 the preferred width is 208; for width
     * 180 the result is 180, and for 400 it is 208.
     */
    static int computeSlotSize(int width) {
        int buttonSize = slotButtonSize();
        int gap = WidgetDraw.gap();
        int slotsWidth = 4 * buttonSize + 5 * gap;
        int minWidth = Math.min(2 * buttonSize + 4 * gap + 150, width * 52 / 100);
        return Math.max(Math.min(slotsWidth + 2 * buttonSize + 2 * gap, width), minWidth);
    }

    /**
     * Draws the base ellipse, then the mount if it has a sprite loaded, then the player model on
     * top. When scaling is supported the model is drawn inside a scaled pass; otherwise the cached
     * sprite gets a percentage size. The static drawing is the fallback when the animated one
     * fails.
     */
    static void drawPokemonIcon(Graphics g, Player gp, int cx, int footY, float scale) {
        int frame = PieceRenderer.frameFor(Game.frameCount);
        drawBallBase(g, cx, footY, scale);

        if (gp.mountSprite > 0 && SpriteCache.isReady(gp.mountSprite, gp.mountVariant)) {
            int bodyH = SpriteCache.spriteHeight(gp.mountSprite, gp.mountVariant, 100);
            // Rider plus 55% of the mount's height, with the rider counted as at least 24. For
            // example, a mount of 40 and a rider of 30 give 22 + 30 = 52, above 34, so the scale
            // becomes max(scale / 2, scale × 34 / 52), about 0.65 × scale.
            int spriteH = bodyH * 55 / 100 + Math.max(24, SpriteCache.spriteHeight(gp.species, gp.variant, 100));
            if (spriteH > 34) scale = Math.max(scale / 2.0f, scale * 34.0f / spriteH);

            drawItemIcon(g, gp.mountSprite, gp.mountVariant, cx, footY, scale, frame);
            // Raises the model's foot by 55% of the mount's height at the current scale, so the
            // rider sits on the mount's back.
            footY -= (int) (bodyH * 55 / 100 * scale);
        }

        if (Painter.isScalingSupported()) {
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            Painter.renderer.beginScale(g, scale);

            // The current translation is folded into the coordinates before dividing by the scale,
            // so the point lands on the same screen spot in scaled space; the saved offsets are
            // applied again after the pass.
            if (!gp.drawAnimated(g, (int) ((cx + tx) / scale), (int) ((footY + ty) / scale), frame)) {
                gp.drawStatic(g, (short) (int) ((cx + tx) / scale), (short) (int) ((footY + ty) / scale));
            }

            Painter.renderer.endScale(g);
            g.translate(tx, ty);
            return;
        }

        // A species of 0 or less, or a failed sprite draw, falls back to the static drawing at the
        // unscaled foot point.
        if (gp.species <= 0 || !SpriteCache.drawSprite(g, gp.species, gp.variant, cx, footY, frame, 0, Game.frameCount, (int) (100.0f * scale))) {
            gp.drawStatic(g, (short) cx, (short) footY);
        }
    }

    /**
     * Same two paths as the model drawer. With scaling the sprite is drawn at 100% inside the
     * scaled pass; without it, the scale becomes a percentage, so 1.5 is passed as 150.
     */
    static void drawItemIcon(Graphics g, int spriteId, boolean variant, int x, int y, float scale, int frame) {
        if (Painter.isScalingSupported()) {
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            Painter.renderer.beginScale(g, scale);
            SpriteCache.drawSprite(g, spriteId, variant, (int) ((x + tx) / scale), (int) ((y + ty) / scale), frame, 0, Game.frameCount, 100);
            Painter.renderer.endScale(g);
            g.translate(tx, ty);
        } else {
            SpriteCache.drawSprite(g, spriteId, variant, x, y, frame, 0, Game.frameCount, (int) (100.0f * scale));
        }
    }

    /**
     * Uses the primary type of the given species; a null player or a negative type gives the fixed
     * colour 2078120, the same value used for the slot-name pill.
     */
    static int getPokemonColor(Player gp) {
        int color = (gp == null) ? -1 : LookupTables.primaryType(gp.species);
        return color < 0 ? 2078120 : IconRenderer.typeColor(color);
    }

    /**
     * Weighted power score held in long arithmetic and clamped to 10 to 999999. For example,
     * attack 100, defense 50, special defense 40, max HP 800, max PP 320, accuracy 20, evasion 10
     * and level 10 give 300 + 50 + 40 + 100 + 20 + 20 + 10 + 120 = 660.
     */
    static int getStatScore(Player2 player) {
        return (int) Math.max(10L,
                Math.min(999999L,
                player.attack() * 3L + player.defense + player.specialDefense + player.maxHp / 8 + player.maxPp / 16
                + player.accuracy + player.evasion + player.level * 12L));
    }

    /**
     * Two concentric gradient discs tinted with the species colour: the outer radius is 45% of the
     * shorter side and the inner one 70% of that. The centre sits height / 20 below the middle, so
     * a 200 by 300 box gives r = 90 centred 165 down.
     */
    static void drawBallIcon(Graphics g, int x, int y, int width, int height) {
        int c = getPokemonColor(getPlayer());
        int r = Math.min(width, height) * 9 / 20;
        int cx = x + width / 2;
        int cy = y + height / 2 + height / 20;
        UiDrawing.fillGradientRound(g, cx - r, cy - r, 2 * r, 2 * r, r, UiDrawing.blend(c, 16777215, 3, 5), UiDrawing.blend(c, 16777215, 6, 8));
        int r2 = r * 7 / 10;
        UiDrawing.fillGradientRound(g, cx - r2, cy - r2, 2 * r2, 2 * r2, r2, UiDrawing.blend(c, 16777215, 5, 8), UiDrawing.blend(c, 16777215, 4, 7));
    }

    /**
     * Draws the disc, then fits the model inside it: the scale takes the smaller of width / 46 and
     * diameter / 38, clamped to 1.5 to 4.2. For 200 by 300, ballR = 90 and the scale is 4.2. The
     * foot goes 60% of the radius below the centre (y + 219), but never lower than 4 × scale above
     * the bottom.
     */
    static void drawBallSlot(Graphics g, int x, int y, int width, int height) {
        drawBallIcon(g, x, y, width, height);
        int ballR = Math.min(width, height) * 9 / 20;
        int ballCY = y + height / 2 + height / 20;
        float scale = Math.max(1.5f, Math.min(4.2f, Math.min(width / 46.0f, ballR * 2 / 38.0f)));

        // Limits the base ellipse to the disc's radius while the model is drawn; 1000 is put back
        // right after.
        maxRadius = ballR;

        drawPokemonIcon(g, getPlayer(), x + width / 2, Math.min(y + height - (int) (4.0f * scale), ballCY + ballR * 6 / 10), scale);
        maxRadius = 1000;
    }

    /**
     * A rim ellipse, a slightly smaller ellipse over it and a small inner ellipse. The radius is
     * 28 × scale, capped by maxRadius, and the height 30% of the radius but at least 6; scale 2
     * gives r = 56 and h = 16.
     */
    static void drawBallBase(Graphics g, int cx, int footY, float scale) {
        int c = getPokemonColor(getPlayer());
        int r = Math.min((int) (28.0f * scale), maxRadius);
        int h = Math.max(6, r * 3 / 10);
        g.setColor(UiDrawing.blend(c, 16777215, 2, 4));
        g.fillArc(cx - r, footY - h / 2 + 1, 2 * r, h, 0, 360);
        g.setColor(16777215);
        g.fillArc(cx - r + 2, footY - h / 2, 2 * r - 4, h - 3, 0, 360);
        g.setColor(UiDrawing.blend(c, 16777215, 4, 6));
        int w = (int) (13.0f * scale);
        int lh = Math.max(3, (int) (3.5f * scale));
        g.fillArc(cx - w, footY - lh / 2, 2 * w, lh, 0, 360);
    }

    /**
     * Draws the header, the twelve slots around the model, the hover tooltip, then the sidebar, in
     * an order that lets the tooltip cover the slots.
     */
    private void drawEquipmentTab(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight) {
        Player2 mine = getPlayer();
        int ls = slotButtonSize();
        int gap = WidgetDraw.gap();
        // Used as the slot radius: half a button, rounded up, so 30 gives 15 and 31 gives 16.
        int slotGap = (ls + 1) / 2;
        int panelWidth = ItemBagScreen.computeSlotSize(innerWidth);
        // Reserved for either the slot-name pill or the two-line power score.
        int headerH = DeviceInfo.lineHeight(3) + DeviceInfo.lineHeight(7) - 2;
        int centerX = innerX + panelWidth / 2;

        // Selected slot name, or the power score when no slot is selected
        if (this.selectedSlot >= 0 && this.selectedSlot < slotNames.length) {
            String itemName = slotNames[this.selectedSlot];
            int pillW = DeviceInfo.textWidth(itemName, 1) + 18;
            int pillH = DeviceInfo.lineHeight(1) + 6;
            UiDrawing.fillRound(g, centerX - pillW / 2, innerY + (headerH - pillH) / 2, pillW, pillH, pillH / 2, 2078120);
            DeviceInfo.drawTextInBox(g, itemName, centerX, innerY + (headerH - pillH) / 2, pillH, 1, 16777215, 2);
        } else {
            DeviceInfo.drawText(g, "SỨC MẠNH", centerX, innerY, 3, 6846599, 2);
            DeviceInfo.drawText(g, String.valueOf(ItemBagScreen.getStatScore(mine)), centerX, innerY + DeviceInfo.lineHeight(3) - 3, 7, 2372159, 2);
        }

        int rowY = innerY + headerH + 2;
        int dualRectH = 2 * slotGap;
        int verticalGap = dualRectH + gap + 1;
        // The expression reduces to 4 × verticalGap + dualRectH, which is four side rows plus the
        // bottom row. If that exceeds the remaining height, the layout switches to two columns of
        // three on each side. For radius 15 and gap 4 the threshold is 4 × 35 + 30 = 170 pixels.
        boolean vertical = 4 * verticalGap - gap + gap + dualRectH > innerY + innerHeight - rowY;

        // Equipment slots surround the pokemon model on this focus view
        int rowBottom = vertical ? innerY + innerHeight : innerY + innerHeight - dualRectH;
        // Horizontal space kept for slot columns on each side: two pitches in the vertical layout
        // and one otherwise.
        int slotStride = vertical ? 2 * verticalGap : verticalGap;
        drawBallIcon(g, innerX + slotStride - 4, rowY, panelWidth - 2 * slotStride + 8, rowBottom - gap - rowY);

        if (vertical) {
            // Centres three rows in the available height. Slots 0 to 5 go on the left and 6 to 11
            // on the right, mirrored; i / 3 picks the column and i % 3 the row, so i = 4 is column
            // 1, row 1.
            int preGap = rowY + Math.max(0, (rowBottom - rowY - (3 * verticalGap - gap - 1)) / 2);
            for (int i = 0; i < 6; i++) {
                int col = i / 3;
                int row = i % 3;
                this.drawSlot(g, i, innerX + slotGap + 1 + col * verticalGap, preGap + row * verticalGap + slotGap, slotGap);
                this.drawSlot(g, 6 + i, innerX + panelWidth - slotGap - 1 - col * verticalGap, preGap + row * verticalGap + slotGap, slotGap);
            }
        } else {
            // Four rows per side: slots 0 to 3 on the left and 4 to 7 on the right. The middle two
            // rows are pushed inward by a third of the radius, giving a curved outline.
            int preGap = rowY + Math.max(0, (rowBottom - gap - rowY - (4 * verticalGap - gap - 1)) / 2);
            for (int i = 0; i < 4; i++) {
                int offs = i != 1 && i != 2 ? 0 : slotGap / 3;
                this.drawSlot(g, i, innerX + slotGap + 2 + offs, preGap + i * verticalGap + slotGap, slotGap);
                this.drawSlot(g, 4 + i, innerX + panelWidth - slotGap - 2 - offs, preGap + i * verticalGap + slotGap, slotGap);
            }
            // Centres the bottom row of slots 8 to 11, spaced by one box plus gap + 5.
            int rowStartX = innerX + (panelWidth - (4 * dualRectH + 3 * (gap + 5))) / 2;
            for (int i = 0; i < 4; i++) {
                this.drawSlot(g, 8 + i, rowStartX + i * (dualRectH + gap + 5) + slotGap, rowBottom + slotGap, slotGap);
            }
        }

        // Model placement follows drawBallSlot, but the width divisor is 40 and the limits come
        // from the space between the slot columns.
        int inset = slotStride;
        int modelLeft = innerX + inset + 4;
        int modelRight = innerX + panelWidth - inset - 4;
        int availH = rowBottom - gap - rowY;
        int modelSize = Math.min(panelWidth - 2 * inset + 8, availH) * 9 / 20;
        int pokemonFootY = rowY + availH / 2 + availH / 20;
        float modelScale = Math.max(1.5f, Math.min(4.2f, Math.min((modelRight - modelLeft) / 40.0f, modelSize * 2 / 38.0f)));
        int fullPetX = (modelLeft + modelRight) / 2;
        int fullPetFootY = Math.min(rowBottom - gap - (int) (4.0f * modelScale), pokemonFootY + modelSize * 6 / 10);
        // Keeps the base ellipse two pixels inside the space between the slot columns so it does
        // not run under them.
        maxRadius = (modelRight - modelLeft) / 2 - 2;
        drawPokemonIcon(g, mine, fullPetX, fullPetFootY, modelScale);
        maxRadius = 1000;

        // Tooltip for the slot under the pointer, collected while drawing the slots
        if (hoverSlot >= 0 && hoverSlot < slotNames.length) {
            String hoverName = slotNames[hoverSlot];
            int tipW = DeviceInfo.textWidth(hoverName, 5) + 12;
            int tipH = DeviceInfo.lineHeight(5) + 4;
            // The tooltip is centred over the slot but clamped to stay two pixels inside the
            // panel.
            int tipX = Math.max(innerX + 2, Math.min(innerX + panelWidth - tipW - 2, hoverX - tipW / 2));
            UiDrawing.fillRound(g, tipX, hoverY - tipH - 2, tipW, tipH, tipH / 2, 2372159);
            DeviceInfo.drawTextInBox(g, hoverName, tipX + tipW / 2, hoverY - tipH - 2, tipH, 5, 16777215, 2);
            // Cleared after use, so the tooltip disappears on the first frame the pointer is no
            // longer over a slot.
            hoverSlot = -1;
        }

        // The sidebar shows item detail over a slot or bag list, and the stats panel with buttons
        // when nothing is selected.
        int sidebarX = innerX + panelWidth + gap;
        int sidebarWidth = innerWidth - panelWidth - gap;
        if (this.selectedItem != null) {
            this.drawItemDetail(g, sidebarX, innerY, sidebarWidth, innerHeight);
        } else if (this.selectedSlot >= 0) {
            this.drawBagPanel(g, sidebarX, innerY, sidebarWidth, innerHeight);
        } else {
            this.drawStatsPanel(g, sidebarX, innerY, sidebarWidth, innerHeight, true);
        }
    }

    /**
     * Slot 11 never looks for a worn item; it counts as filled while the player is riding.
     */
    private void drawSlot(Graphics g, int slotIndex, int centerX, int centerY, int slotSize) {
        int boxSize = 2 * slotSize;
        int boxX = centerX - slotSize;
        int boxY = centerY - slotSize;
        ItemSlot ii = (slotIndex == 11) ? null : findItemInSlot(slotIndex);
        boolean filled = ii != null || slotIndex == 11 && isRiding(getPlayer());

        WidgetDraw.drawSlotCircle(g, centerX, centerY, slotSize, filled, this.selectedSlot == slotIndex, new SlotSelectAction(this, slotIndex), "o-" + ItemBagScreen.slotNames[slotIndex]);

        // Boxes of 30 or more scale the item icon relative to 22, so a 40 box gives about 1.82;
        // smaller boxes use 1.
        float iconScale = (boxSize >= 30) ? boxSize / 22.0f : 1.0f;

        if (!filled) {
            // The placeholder icon fills 55% of the box and is centred.
            int iconSize = boxSize * 11 / 20;
            VectorIcons.drawIcon(g, ItemBagScreen.slotIcons[slotIndex], boxX + (boxSize - iconSize) / 2, boxY + (boxSize - iconSize) / 2, iconSize, 11780041, 15660022);
        }

        // Half-open bounds, so a pointer exactly on the right or bottom edge counts for the
        // neighbouring area.
        if (Game.pointerActive && Game.pointerX >= boxX && Game.pointerX < boxX + boxSize && Game.pointerY >= boxY && Game.pointerY < boxY + boxSize) {
            hoverSlot = slotIndex;
            hoverX = boxX + boxSize / 2;
            hoverY = boxY;
        }

        if (ii != null) {
            ItemTemplate def = getTemplate(ii);
            int rarityColor = IconRenderer.rarityColor(ii.rarity);
            // A negative rarity colour means no ring; the two arcs one pixel apart make a
            // two-pixel ring.
            if (rarityColor >= 0) {
                g.setColor(rarityColor);
                g.drawArc(boxX, boxY, boxSize - 1, boxSize - 1, 0, 360);
                g.drawArc(boxX + 1, boxY + 1, boxSize - 3, boxSize - 3, 0, 360);
            }
            if (def != null) {
                WidgetDraw.drawItemIcon(g, def.icon, boxX + boxSize / 2, boxY + boxSize / 2, iconScale);
            }
            if (ii.upgrade > 0) {
                IconRenderer.drawUpgradeBadge(g, boxX + slotSize / 3, boxY, ii.upgrade);
            }
        } else if (filled) {
            Player2 p = getPlayer();
            drawMountIcon(g, p.mountSprite, p.mountVariant, (short) (p.mountImage + 7500), boxX + boxSize / 2, boxY + boxSize / 2, boxSize - 4);
        }
    }

    static boolean isRiding(Player mine) {
        // Requires a mount slot of 0 or more, plus at least one of a sprite, an effect or a form.
        return mine.mountSlot > -1 && (mine.mountSprite > 0 || mine.mountEffect > -1 || mine.mountForm > -1);
    }

    /**
     * Kind 0 reads speciesIds by index. Other kinds search the lowercased name for each entry of
     * speciesNames in order and return the matching dexNumbers value. For example, "Bay zubat"
     * contains "zubat" and gives 41. No match, or a null name, gives 0.
     */
    static int findSpeciesDexByName(ItemInfo ii) {
        if (ii.kind == 0) {
            return (ii.index >= 0 && ii.index < speciesIds.length) ? speciesIds[ii.index] : 0;
        }
        String name = ii.name == null ? "" : ii.name.toLowerCase();
        for (int i = 0; i < speciesNames.length; i++) {
            if (name.indexOf(speciesNames[i]) >= 0) return dexNumbers[i];
        }
        return 0;
    }

    static boolean isShiny(ItemInfo ii) {
        // Kind 0 is shiny only at index 6; other kinds test for "shiny" anywhere in the name, in
        // any case.
        return ii.kind == 0 ? ii.index == 6 : ii.name != null && ii.name.toLowerCase().indexOf("shiny") >= 0;
    }

    /**
     * True only for a positive row whose cache entry exists and is not named "bong".
     */
    static boolean hasSprite(int spriteRow, boolean variant) {
        SpriteCache entry = (spriteRow > 0) ? SpriteCache.get(spriteRow, variant) : null;
        return entry != null && !"bong".equals(entry.name);
    }

    /**
     * Draws the sprite fitted to size - 2. If the sprite is missing, or drawFitted reports
     * failure, it draws the atlas image instead.
     */
    static void drawMountIcon(Graphics g, int spriteRow, boolean variant, short fallbackIndex, int x, int y, int size) {
        if (hasSprite(spriteRow, variant) && SpriteCache.drawFitted(g, spriteRow, variant, x, y, size - 2)) return;
        ImageAtlas.drawImage(g, fallbackIndex, x, y, size, 0);
    }

    /**
     * ASCII digits only, so "12" passes while "", null, "-5" and "1.5" fail.
     */
    static boolean isNumeric(String value) {
        if (value == null || value.length() == 0) return false;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') return false;
        }
        return true;
    }

    /**
     * Returns name, level, ID and extra text. For "Rồng cấp 12 ID:345\nhh: Tăng tốc\n- thêm 5%",
     * the ID and level are cut from the first line and the result is {"Rồng", "12", "345", "Tăng
     * tốc thêm 5%"}.
     */
    static String[] parseInfo(String text) {
        String[] result = new String[]{"", "", "", ""};
        if (text == null) return result;
        int length = text.length();
        int pos = 0;
        int lineIndex = 0;

        // The loop runs while pos is at most length, so an empty text or a trailing newline still
        // yields one final empty line, which matches no prefix.
        while (pos <= length) {
            int newline = text.indexOf('\n', pos);
            if (newline < 0) newline = length;
            String line = text.substring(pos, newline).trim();

            if (lineIndex == 0) {
                result[0] = line;
            } else if (line.startsWith("ID:")) {
                result[2] = line.substring(3).trim();
            } else if (line.startsWith("hh:")) {
                result[3] = line.substring(3).trim();
            } else if (line.startsWith("-") && result[3].length() > 0) {
                result[3] = result[3] + " " + line.substring(1).trim();
            }

            pos = newline + 1;
            lineIndex++;
        }

        String name = result[0];
        int idPos = name.indexOf("ID:");
        // An "ID:" at position 0 is ignored, so a name made only of an ID stays whole.
        if (idPos > 0) {
            result[2] = name.substring(idPos + 3).trim();
            name = name.substring(0, idPos).trim();
        }

        // The last of the three level markers wins; only " lv " is matched in lowercase alone.
        int levelPos = Math.max(name.lastIndexOf(" cấp "), Math.max(name.lastIndexOf(" Cấp "), name.lastIndexOf(" lv ")));
        if (levelPos > 0) {
            // Takes everything after the space following the marker word. If it is not numeric,
            // the name keeps the marker and the level stays empty.
            int spacePos = name.indexOf(' ', levelPos + 1);
            String levelStr = name.substring(spacePos + 1).trim();
            if (isNumeric(levelStr)) {
                result[1] = levelStr;
                name = name.substring(0, levelPos).trim();
            }
        }

        result[0] = name;
        return result;
    }

    /**
     * The level pill is reserved first at the right edge; the name is then fitted into what
     * remains, never narrower than 20. The ID follows the name, and the description goes on a
     * second line.
     */
    static void drawItemRow(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight, int iconSize, String name, String level, String id, String description, boolean active) {
        int textX = innerX + iconSize + 9;
        int rowH = Math.max(14, Fonts.badge.height() + 2);
        int rightInset = 0;
        if (level != null && level.length() > 0) {
            String levelText = "Cấp " + level;
            rightInset = Fonts.badge.width(levelText) + 14;
            UiDrawing.drawPill(g, innerX + innerWidth - 8 - rightInset, innerY + 3, rightInset, rowH, active ? 4436060 : 2078120, levelText);
            rightInset += 6;
        }
        String idText = id != null && id.length() > 0 ? "#" + id : null;
        int idGap = idText == null ? 0 : DeviceInfo.textWidth(idText, 5) + 6;
        String fittedName = UiDrawing.fitText(Fonts.body, name, Math.max(20, innerWidth - iconSize - 16 - rightInset - idGap));
        Fonts.body.draw(g, fittedName, textX, innerY + 2, 0);
        if (idText != null) DeviceInfo.drawText(g, idText, textX + Fonts.body.width(fittedName) + 5, innerY + 4, 5, 10727096, 0);
        if (description != null) Fonts.caption.draw(g, UiDrawing.fitText(Fonts.caption, description, innerWidth - iconSize - 14), textX, innerY + 3 + Fonts.body.height(), 0);
    }

    static void rideOrCall(ItemInfo item, String petName) {
        // Kind 0 means a mount. If one is already ridden, a confirmation dialog decides the swap;
        // otherwise the summon is sent at once and a status line starting with "Đang cưỡi" or
        // "Đang gọi" is shown.
        if (item.kind == 0 && isRiding(getPlayer())) {
            ConfirmDialog.show("Đổi thú cưỡi", "Xuống thú đang cưỡi và cưỡi " + petName + "?", "Đổi thú", new SwapMountAction(item, petName), null);
            return;
        }
        GameService.getInstance().summonPet(item.id, item.kind);
        ClientActions.showInfo((item.kind == 0 ? "Đang cưỡi " : "Đang gọi ") + petName + "...");
    }

    /**
     * Dismounting always goes through a confirmation dialog.
     */
    static void confirmDismount(String petName) {
        ConfirmDialog.show("Xuống thú", "Xuống " + petName + "?", "Xuống thú", new DismountAction(), null);
    }

    /**
     * Draws, from top to bottom: name and level badge, type badges and the title hotspot, the
     * HP/PP/EXP bars, a grid of stats, then optional buttons. Rows that would overflow the space
     * above the buttons are dropped.
     */
    private void drawStatsPanel(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight, boolean withButtons) {
        Player2 player = getPlayer();
        int gap = WidgetDraw.gap();
        WidgetDraw.drawPanel(g, innerX, innerY, innerWidth, innerHeight);
        int left = innerX + 10;
        int titleY = innerY + 6;
        int contentW = innerWidth - 20;
        String petName = PokemonEvolutions.nameOf(player.species);
        // Falls back to the player's name when the species has no name.
        if (petName == null || petName.length() == 0) petName = player.name;
        String levelText = "Lv." + player.level;
        int levelW = DeviceInfo.textWidth(levelText, 4) + 14;
        int levelH = DeviceInfo.lineHeight(4) + 2;
        DeviceInfo.drawText(g, DeviceInfo.truncate(petName, 0, contentW - levelW - 8), left, titleY, 0, 2372159, 0);
        int badgeY = titleY + (DeviceInfo.lineHeight(0) - levelH) / 2;
        UiDrawing.fillRound(g, left + contentW - levelW, badgeY, levelW, levelH, levelH / 2, 14874355);
        DeviceInfo.drawTextInBox(g, levelText, left + contentW - levelW / 2, badgeY, levelH, 4, 1281154, 2);

        int typeY = titleY + (DeviceInfo.lineHeight(0) + 1);
        int type1 = LookupTables.primaryType(player.species);
        int type2 = LookupTables.secondaryType(player.species);
        int bx = left;
        if (type1 >= 0) bx += IconRenderer.drawTypeBadge(g, bx, typeY, type1) + 4;
        // A second badge is drawn only when the secondary type exists and differs from the first.
        if (type2 >= 0 && type2 != type1) bx += IconRenderer.drawTypeBadge(g, bx, typeY, type2) + 4;

        boolean hasTitle = player.title != null;
        String titleLabel = hasTitle ? player.title : "Danh hiệu";
        // RichText.draw returns the width used. The hotspot is at least the minimum touch size in
        // both directions, so a short title stays easy to tap.
        int titleBoxW = RichText.draw(g, bx + 2, typeY, titleLabel + " ›", hasTitle ? player.titleColor : 0, null, left + contentW - bx - 4);
        UiConstants2.addHotspot(g, bx, typeY - 4, Math.max(titleBoxW + 4, UiConstants2.minTouch), Math.max(RichText.lineHeight() + 8, UiConstants2.minTouch), new TitleListAction(this), "danh-hieu");
        if (PendingCounter.hasNew(6)) DeviceInfo.drawNewDot(g, bx + 2 + titleBoxW - 2, typeY + 1);

        int barY = typeY + 17;
        int barH = DeviceInfo.isHighDensity() ? 6 : 5;
        int smallLabelH = DeviceInfo.lineHeight(3);
        // From 260 wide, HP and PP sit side by side; otherwise they are stacked and barY moves
        // down, so the EXP bar always follows the lower bar.
        if (contentW >= 260) {
            int half = (contentW - 12) / 2;
            ItemBagScreen.drawStatBar(g, left, barY, half, barH, "HP", player.hp + " / " + player.maxHp, player.hp, player.maxHp, 0);
            ItemBagScreen.drawStatBar(g, left + contentW - half, barY, half, barH, "PP", player.pp + " / " + player.maxPp, player.pp, player.maxPp, 1);
        } else {
            ItemBagScreen.drawStatBar(g, left, barY, contentW, barH, "HP", player.hp + " / " + player.maxHp, player.hp, player.maxHp, 0);
            barY += smallLabelH + barH + 4;
            ItemBagScreen.drawStatBar(g, left, barY, contentW, barH, "PP", player.pp + " / " + player.maxPp, player.pp, player.maxPp, 1);
        }
        int expY = barY + (smallLabelH + barH + 4);
        // EXP is treated as per mille of 1000, so 537 is shown as "53,7%" with a bar just over
        // half full.
        ItemBagScreen.drawStatBar(g, left, expY, contentW, barH, "EXP", ItemBagScreen.formatPercent(player.exp), player.exp, 1000L, 2);
        int panelTopY = expY + (smallLabelH + barH + 6);

        String[][] stats = {
            {"Tấn công", String.valueOf(player.attack())},
            {"Phòng thủ", String.valueOf(player.defense)},
            {"P.thủ đặc biệt", String.valueOf(player.specialDefense)},
            {"Tốc độ chạy", String.valueOf(player.runSpeed)},
            {"Chính xác", String.valueOf(player.accuracy)},
            {"Né tránh", String.valueOf(player.evasion)},
            {"Chí mạng", ItemBagScreen.formatPercent(ItemBagScreen.critChance(player.critRate, player.critBonus))}
        };
        int actionH = withButtons ? WidgetDraw.scaled(26) : 0;
        int panelBottomY = innerY + innerHeight - 6 - (withButtons ? actionH + gap : 0);
        int statGap = DeviceInfo.lineHeight(2) + 3;
        // Three columns from 520 pixels, two from 200, otherwise one. With contentW 300: two
        // columns of (300 - 12) / 2 = 144.
        int statColumns = contentW >= 520 ? 3 : (contentW >= 200 ? 2 : 1);
        int statColGap = (statColumns == 3) ? 16 : 12;
        int cellW = (contentW - (statColumns - 1) * statColGap) / statColumns;
        int row = 0;
        // Fills row by row and stops at the first cell whose row would pass panelBottomY.
        for (int i = 0; i < stats.length; i++) {
            int col = row % statColumns;
            int y = panelTopY + row / statColumns * statGap;
            if (y + statGap > panelBottomY) break;
            ItemBagScreen.drawStatRow(g, left + col * (cellW + statColGap), y, cellW, stats[i][0], stats[i][1]);
            row++;
        }
        // Extra lines continue the same cell counter after the seven base stats. Hidden lines do
        // not advance it, and each shown line is split at its first colon into label and value.
        String[] extraBonusLines = GameContext.extraStatLines;
        if (extraBonusLines != null) {
            for (int i = 0; i < extraBonusLines.length; i++) {
                int col = row % statColumns;
                int y = panelTopY + row / statColumns * statGap;
                if (y + statGap > panelBottomY) break;
                String line = extraBonusLines[i];
                if (!ItemBagScreen.isHiddenStatLine(line)) {
                    String trimmed = line.trim();
                    int colon = trimmed.indexOf(':');
                    ItemBagScreen.drawStatRow(g, left + col * (cellW + statColGap), y, cellW, colon > 0 ? trimmed.substring(0, colon) : trimmed,
                            colon > 0 ? trimmed.substring(colon + 1).trim() : "");
                    row++;
                }
            }
        }

        // The right button is highlighted while potential points remain, and PotentialPanel draws
        // its badge over it.
        if (withButtons) {
            int halfW = (contentW - gap) / 2;
            WidgetDraw.drawButton(g, left, innerY + innerHeight - 6 - actionH, halfW, actionH, "Hành trang", 0, new OpenBagAction(this), "hanh-trang");
            WidgetDraw.drawButton(g, left + halfW + gap, innerY + innerHeight - 6 - actionH, halfW, actionH, "Tiềm năng", player.potentialPoints > 0 ? 1 : 0,
                    new OpenPotentialAction(this), "tiem-nang");
            PotentialPanel.drawBadge(g, left + halfW + gap, innerY + innerHeight - 6 - actionH, halfW);
        }
    }

    /**
     * Label on the left and value right-aligned on one line, with the bar one pixel below the
     * label height.
     */
    static void drawStatBar(Graphics g, int x, int y, int width, int barH, String label, String value, long current, long max, int style) {
        int labelH = DeviceInfo.lineHeight(3);
        DeviceInfo.drawText(g, label, x, y, 4, 6846599, 0);
        DeviceInfo.drawText(g, value, x + width, y, 3, 2372159, 1);
        UiDrawing.drawBar(g, x, y + labelH + 1, width, barH, current, max, style);
    }

    /**
     * Per mille to percent with a comma decimal, negatives shown as 0. For example, 125 gives
     * "12,5%", 120 gives "12%" and 7 gives "0,7%".
     */
    static String formatPercent(int value) {
        if (value < 0) {
            value = 0;
        }
        return value / 10 + (value % 10 != 0 ? "," + value % 10 : "") + "%";
    }

    /**
     * Returns per mille: basePower × 1000 / 300 plus currentLevel, linear up to 250. Above 250 the
     * extra r becomes r × 150 / (r + 150), so the result approaches but never reaches 400. For
     * example, basePower 120 gives 400, r = 150 and 250 + 75 = 325, shown as "32,5%".
     */
    static int critChance(int basePower, int currentLevel) {
        long xp = Math.max(0, basePower) * 1000L / 300L + Math.max(0, currentLevel);
        if (xp <= 250L) return (int) xp;
        long remaining = xp - 250L;
        long k = 150L;
        return (int) (250L + remaining * k / (remaining + k));
    }

    /**
     * Hides null lines, lines without a colon after the first character, and lines with an empty
     * value. A line with a value is hidden only when its lowercase form contains one of three
     * keywords. For example, "Giáp: 5" is hidden and "Hút máu: 3%" is shown.
     */
    static boolean isHiddenStatLine(String line) {
        if (line == null) {
            return true;
        }
        String trimmed = line.trim();
        int colon = trimmed.indexOf(':');
        if (colon > 0 && trimmed.substring(colon + 1).trim().length() != 0) {
            String lower = trimmed.toLowerCase();
            return lower.indexOf("chiến trường") >= 0 || lower.indexOf("trụ") >= 0
                    || lower.indexOf("giáp") >= 0;
        }
        return true;
    }

    static void drawStatRow(Graphics g, int x, int y, int width, String label, String value) {
        // The label is truncated to leave the value's width plus 6 pixels, and a one-pixel rule is
        // drawn under the row.
        DeviceInfo.drawText(g, DeviceInfo.truncate(label, 2, width - DeviceInfo.textWidth(value, 4) - 6), x, y, 2, 6846599, 0);
        DeviceInfo.drawText(g, value, x + width, y, 4, 2372159, 1);
        g.setColor(15660022);
        g.fillRect(x, y + DeviceInfo.lineHeight(2) + 1, width, 1);
    }

    Vector getBagItems(ItemSlot current, int[] counts) {
        Player2 mine = getPlayer();
        // Key over everything the list depends on, so it is rebuilt only when something changed
        int key = ((((((BagRevision.value * 31 + this.selectedSlot * 7 + this.filter) * 31 + WidgetDraw.hashOf(Player.bagItems)) * 31
                + WidgetDraw.hashOf(Player2.materials)) * 31 + WidgetDraw.hashOf(Player2.lockedMaterials)) * 31
                + WidgetDraw.hashOf(mine.potionCounts)) * 31 + WidgetDraw.hashOf(Player2.questItemCounts)) * 31
                + System.identityHashCode(current) + WidgetDraw.hashOf(mine.equipped) + mine.level * 37;
        // A hit returns the same Vector object as the last build, so a caller that modified it
        // would corrupt later frames. The worn item is hashed by identity, so a different object
        // forces a rebuild.
        if (this.cachedItems != null && key == this.cachedKey) {
            if (counts != null && counts.length > 0) {
                counts[0] = this.cachedHidden;
            }
            return this.cachedItems;
        }
        Vector items = this.buildBagItems(current, counts, mine);
        this.cachedItems = items;
        this.cachedKey = key;
        // Stores the count the builder wrote, or 0 when no array was passed.
        this.cachedHidden = counts != null && counts.length > 0 ? counts[0] : 0;
        return items;
    }

    /**
     * A slot list has the currently worn item first, then the bag items equippable in that slot.
     * The bag list (99) mixes element kinds by category: an Integer for a potion id, bag and
     * material entries as stored, and a one-element int array for a quest item index.
     */
    private Vector buildBagItems(ItemSlot currentItem, int[] counts, Player2 mine) {
        Vector result = new Vector();
        if (this.selectedSlot != 99) {
            if (currentItem != null) result.addElement(currentItem);
            Vector equipItems = getItemsForSlot(this.selectedSlot, counts);
            for (int i = 0; i < equipItems.size(); i++) {
                result.addElement(equipItems.elementAt(i));
            }
            return result;
        }
        boolean showAll = (this.filter == 0);

        if (showAll || (this.filter == 1)) {
            // Potion index 0 is never listed; the counts array may be null.
            for (int i = 1; mine.potionCounts != null && i < mine.potionCounts.length; i++) {
                if (mine.potionCounts[i] > 0) {
                    result.addElement(new Integer(i));
                }
            }
        }
        if (showAll || (this.filter == 2)) {
            for (int i = 0; i < Player.bagItems.size(); i++) {
                result.addElement(Player.bagItems.elementAt(i));
            }
        }
        if (showAll || (this.filter == 3)) {
            // Unlocked materials come before locked ones, and a null list is skipped.
            Vector[] materialLists = {Player2.materials, Player2.lockedMaterials};
            for (int i = 0; i < materialLists.length; i++) {
                for (int j = 0; materialLists[i] != null && j < materialLists[i].size(); j++) {
                    result.addElement(materialLists[i].elementAt(j));
                }
            }
        }
        if ((showAll || (this.filter == 4)) && Player2.questItemCounts != null) {
            for (int i = 0; i < Player2.questItemCounts.length; i++) {
                if (Player2.questItemCounts[i] > 0) {
                    // Wrapped in an int array so that a quest index can be told apart from a
                    // potion id, which is an Integer.
                    result.addElement(new int[] {i});
                }
            }
        }
        return result;
    }

    /**
     * Draws the back button and title, an extra action button in bag mode, then one of three
     * bodies: the mount list for slot 11, an empty-state message, or the scrolling item list.
     */
    private void drawBagPanel(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight) {
        int gap = WidgetDraw.gap();
        WidgetDraw.drawPanel(g, innerX, innerY, innerWidth, innerHeight);

        String title = (this.selectedSlot == 99) ? "Hành trang"
            : "Hành trang · " + ItemBagScreen.slotNames[this.selectedSlot];
        int menuBtnSize = WidgetDraw.scaled(26);
        WidgetDraw.drawBackButton(g, innerX + 4, innerY + 4, menuBtnSize, new SlotBagBackAction(this));
        int topW = 0;
        if (this.selectedSlot == 99) {
            // The extra button is never wider than a third of the panel.
            topW = Math.min(DeviceInfo.textWidth("Bỏ · Khoá · Tách", 1) + 20, innerWidth / 3);
            WidgetDraw.drawButton(g, innerX + innerWidth - 4 - topW, innerY + 4, topW, menuBtnSize, "Bỏ · Khoá · Tách", 4, new LegacyBagAction(this), "hanh-trang-cu");
        }
        Fonts.body.draw(g, UiDrawing.fitText(Fonts.body, title, innerWidth - menuBtnSize - 20 - topW), innerX + menuBtnSize + 10, innerY + 4 + (menuBtnSize - Fonts.body.height()) / 2, 0);

        int usedTop = innerY + 4 + menuBtnSize + gap;
        if (this.selectedSlot == 11) {
            this.drawMountList(g, innerX + 4, usedTop, innerWidth - 8, innerY + innerHeight - 4 - usedTop);
            return;
        }

        if (this.selectedSlot == 99) {
            Object[] actions = new Object[ItemBagScreen.categoryNames.length];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new BagFilterAction(this, i);
            }
            // Filter segments appear only in bag mode, and their height pushes the list down.
            usedTop += WidgetDraw.drawSegments(g, innerX + 6, usedTop, innerWidth - 12, ItemBagScreen.categoryNames, this.filter, actions) + gap;
        }

        int listH = innerY + innerHeight - 4 - usedTop;
        // In slot mode the worn item is passed both to the cache key and to the row renderer.
        ItemSlot oldItem = (this.selectedSlot == 99) ? null : findItemInSlot(this.selectedSlot);
        int[] hiddenCount = new int[1];
        Vector items = this.getBagItems(oldItem, hiddenCount);

        if (items.size() == 0) {
            String emptyDesc = (this.selectedSlot == 99)
                ? "Nhặt đồ rơi từ Pokémon hoang dã hoặc mua ở Poké Mart."
                : ItemBagScreen.slotDescriptions[this.selectedSlot];
            // Prefixes a count of items blocked by level; for example, 2 gives "2 món cần cấp cao
            // hơn. " before the hint.
            if (hiddenCount[0] > 0) emptyDesc = hiddenCount[0] + " món cần cấp cao hơn. " + emptyDesc;
            String emptyTitle = (this.selectedSlot == 99)
                ? (this.filter == 0 ? "Hành trang trống" : "Không có " + ItemBagScreen.categoryNames[this.filter].toLowerCase())
                : "Chưa có trang bị phù hợp cho ô này";
            WidgetDraw.drawEmptyState(g, innerX + 4, usedTop, innerWidth - 8, listH, emptyTitle, emptyDesc);
            return;
        }

        WidgetDraw.drawList(g, this.scroll, innerX + 4, usedTop, innerWidth - 8, listH, items.size(), WidgetDraw.rowHeight(), new BagRowRenderer(this, items, oldItem));
    }

    /**
     * Returns the icon side, rowH - 6, drawn with a 3-pixel inset.
     */
    static int drawIconBox(Graphics g, int x, int y, int rowH) {
        int iconSize = rowH - 6;
        UiDrawing.fillRound(g, x + 3, y + 3, iconSize, iconSize, 10, 15660022);
        return iconSize;
    }

    /**
     * The amount, when given, is right-aligned; the name is fitted into the width left after the
     * icon and the amount.
     */
    static void drawRowText(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight, int iconSize, String name, String amount, String description) {
        int textX = innerX + iconSize + 9;
        int labelRight = amount == null ? 0 : Fonts.body.width(amount) + 10;
        Fonts.body.draw(g, UiDrawing.fitText(Fonts.body, name, innerWidth - iconSize - 16 - labelRight), textX, innerY + 2, 0);
        if (amount != null) Fonts.body.draw(g, amount, innerX + innerWidth - 8, innerY + 2, 1);
        if (description != null) Fonts.caption.draw(g, UiDrawing.fitText(Fonts.caption, description, innerWidth - iconSize - 14), textX, innerY + 3 + Fonts.body.height(), 0);
    }

    /**
     * An unknown template shows a generic name and no icon. The icon is drawn from atlas index
     * template.icon + 6500.
     */
    static void drawMaterialRow(Graphics g, int x, int y, int width, int height, int index, MaterialStack stack, boolean locked) {
        MaterialTemplate template = ItemCatalog.getMaterialTemplate(stack.templateId);
        String name = template == null ? "Nguyên liệu" : template.name;
        WidgetDraw.drawListRow(g, x, y, width, height, index, false, new MaterialInfoAction(template, name, stack, locked), "nguyen-lieu-" + index);
        int iconSize = drawIconBox(g, x, y, height);
        if (template != null) {
            ImageAtlas.drawImage(g, (short) (template.icon + 6500), x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize, 22);
        }
        drawRowText(g, x, y, width, height, iconSize, name, "x" + stack.count, locked ? "Nguyên liệu · khoá" : "Nguyên liệu");
    }

    static void drawQuestItemRow(Graphics g, int x, int y, int width, int height, int index, int itemId) {
        // Ids outside the name table get a generic name, and ids outside the icon table are drawn
        // without an icon. The count is read directly, so the id must be a valid index, as
        // buildBagItems ensures.
        String name = itemId < QuestItems.names.length ? QuestItems.names[itemId] : "Vật phẩm nhiệm vụ";
        WidgetDraw.drawListRow(g, x, y, width, height, index, false, new QuestItemInfoAction(name), "nhiem-vu-" + index);
        int iconSize = drawIconBox(g, x, y, height);
        if (itemId < QuestItems.icons.length) {
            ImageAtlas.drawImage(g, (short) (QuestItems.icons[itemId] + 8000), x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize, 2);
        }
        drawRowText(g, x, y, width, height, iconSize, name, "x" + Player2.questItemCounts[itemId], "Vật phẩm nhiệm vụ");
    }

    static void drawPotionRow(Graphics g, int x, int y, int width, int height, int index, int potionId) {
        WidgetDraw.drawListRow(g, x, y, width, height, index, false, new UsePotionAction(potionId), "thuoc-" + potionId);
        int iconSize = drawIconBox(g, x, y, height);
        // This id set only chooses the fallback name when no potion template is available.
        boolean restoresPp = potionId >= 4 && potionId <= 6 || potionId == 23 || potionId == 24 || potionId == 95 || potionId == 96;
        drawPotionIcon(g, potionId, x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize);
        String name = null;
        try {
            if (Player2.potionTemplates != null && potionId < Player2.potionTemplates.length && Player2.potionTemplates[potionId] != null) {
                name = Player2.potionTemplates[potionId].name;
            }
        } catch (Throwable ex) {
            name = null;
        }
        if (name == null || name.length() == 0) {
            name = restoresPp ? "Thuốc hồi PP" : "Thuốc hồi HP";
        }
        drawRowText(g, x, y, width, height, iconSize, name, "x" + getPlayer().potionCounts[potionId], "Chạm để dùng");
    }

    /**
     * Public entry point to the same drawing as drawPotionIcon.
     */
    public static void paintPotionIcon(Graphics g, int potionId, int x, int y, int size) {
        drawPotionIcon(g, potionId, x, y, size);
    }

    /**
     * Uses the template icon (atlas index iconId + 5500) when a template exists with a
     * non-negative icon. Otherwise it draws vector icon 14 at 60% size, with one of two colours
     * chosen by the same PP id set as drawPotionRow.
     */
    static void drawPotionIcon(Graphics g, int potionId, int x, int y, int size) {
        short iconId = -1;
        try {
            if (Player2.potionTemplates != null && potionId < Player2.potionTemplates.length && Player2.potionTemplates[potionId] != null) {
                iconId = Player2.potionTemplates[potionId].iconId;
            }
        } catch (Throwable ex) {
            iconId = -1;
        }
        if (iconId >= 0) {
            ImageAtlas.drawImage(g, (short) (iconId + 5500), x, y, size, 14);
        } else {
            boolean restoresPp = potionId >= 4 && potionId <= 6 || potionId == 23 || potionId == 24 || potionId == 95 || potionId == 96;
            int iconSize = size * 3 / 5;
            VectorIcons.drawIcon(g, 14, x - iconSize / 2, y - iconSize / 2, iconSize, restoresPp ? 3903464 : 15221036, 16777215);
        }
    }

    /**
     * Shows the name with its upgrade suffix, for example "Khăn +3", the effective level, and a
     * caption that marks the worn item before its type name.
     */
    static void drawEquipRow(Graphics g, int x, int y, int width, int height, int index, ItemSlot ii, boolean equipped, Object action) {
        WidgetDraw.drawListRow(g, x, y, width, height, index, equipped, action, "mon-" + index);
        ItemTemplate def = getTemplate(ii);
        int iconSize = drawIconBox(g, x, y, height);
        int tier = IconRenderer.rarityColor(ii.rarity);
        if (tier >= 0) {
            IconRenderer.drawRarityFrame(g, x + 3, y + 3, iconSize, tier);
        }
        if (def != null) {
            WidgetDraw.drawItemIcon(g, def.icon, x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize >= 26 ? iconSize / 22.0f : 1.0f);
        }
        String name = def == null ? "?" : def.name;
        if (ii.upgrade > 0) {
            name = name + " +" + ii.upgrade;
        }
        String typeName = def == null ? null : ItemTypeNames.nameOf(def.type);
        drawRowText(g, x, y, width, height, iconSize, name, "Cấp " + getItemLevel(ii, def),
                (equipped ? "Đang mặc" + (typeName != null ? " · " : "") : "") + (typeName == null ? "" : typeName));
    }

    private void drawMountList(Graphics g, int innerX, int innerY, int width, int height) {
        Player2 player = getPlayer();
        int riding = isRiding(player) ? 1 : 0;
        // One extra row while riding, for the current mount; with no stored mounts and no ride,
        // the empty state is shown.
        int count = Player.mounts.size() + riding;

        if (count == 0) {
            WidgetDraw.drawEmptyState(g, innerX, innerY, width, height, "Chưa có thú cưỡi", ItemBagScreen.slotDescriptions[11]);
            return;
        }

        WidgetDraw.drawList(g, this.scroll, innerX, innerY, width, height, count, WidgetDraw.rowHeight(), new MountRowRenderer(this, riding, player));
    }

    /**
     * Shows the header with icon, name and level, then the stat lines compared with the worn item,
     * then the action buttons fixed at the bottom.
     */
    private void drawItemDetail(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight) {
        ItemSlot ii = this.selectedItem;
        ItemTemplate def = getTemplate(ii);
        int gap = WidgetDraw.gap();

        WidgetDraw.drawPanel(g, innerX, innerY, innerWidth, innerHeight);

        int menuBtnSize = WidgetDraw.scaled(26);
        WidgetDraw.drawBackButton(g, innerX + 4, innerY + 4, menuBtnSize, new ItemDetailBackAction(this));

        int bound = Math.max(30, menuBtnSize + 6);
        int textX = innerX + menuBtnSize + 10;
        IconRenderer.drawIconBox(g, textX, innerY + 4, bound, true, false);
        int tier = IconRenderer.rarityColor(ii.rarity);
        if (tier >= 0) IconRenderer.drawRarityFrame(g, textX, innerY + 4, bound, tier);
        if (def != null) {
            WidgetDraw.drawItemIcon(g, def.icon, textX + bound / 2, innerY + 4 + bound / 2, bound / 22.0f);
        }

        int textLeft = textX + bound + 6;
        int textW = innerX + innerWidth - 6 - textLeft;
        String name = (def == null ? "?" : def.name) + (ii.upgrade > 0 ? " +" + ii.upgrade : "");
        Fonts.body.draw(g, UiDrawing.fitText(Fonts.body, name, textW), textLeft, innerY + 5, 0);
        String slotName = (def == null) ? null : ItemTypeNames.nameOf(def.type);
        Fonts.caption.draw(g, UiDrawing.fitText(Fonts.caption, (slotName == null ? "" : slotName + " · ") + "Yêu cầu cấp " + getItemLevel(ii, def), textW), textLeft, innerY + 7 + Fonts.body.height(), 0);

        int contentY = innerY + 4 + bound + gap;
        ItemSlot equippedSameSlot = null;
        // Compares only when the item viewed comes from the bag. In bag mode the first slot that
        // accepts the type is used, so a type-8 item is always compared against slot 5.
        if (!this.viewingEquipped && def != null) {
            int slotIndex = this.selectedSlot;
            if (slotIndex == 99) {
                for (int i = 0; i < ItemBagScreen.slotTypes.length; i++) {
                    if (ItemBagScreen.slotAccepts(i, def.type)) {
                        slotIndex = i;
                        break;
                    }
                }
            }
            equippedSameSlot = (slotIndex >= 0 && slotIndex < ItemBagScreen.slotTypes.length) ? findItemInSlot(slotIndex) : null;
        }

        int buttonH = WidgetDraw.scaled(30);
        int buttonY = innerY + innerHeight - 6 - buttonH - gap;
        int rowH = Fonts.caption.height() + 3;

        // Stat ids from the candidate come first, then any that only the worn item has.
        Vector statsToShow = new Vector();
        collectStatIds(statsToShow, ii);
        if (equippedSameSlot != null) {
            collectStatIds(statsToShow, equippedSameSlot);
        }

        // Which message appears depends on whether showItem has already marked the item.
        if (statsToShow.size() == 0) {
            Fonts.caption.draw(g, ii.isNew ? "Không có chỉ số cộng thêm." : "Đang tải thông tin...", innerX + 10, contentY, 0);
        }
        if (equippedSameSlot != null && statsToShow.size() > 0) {
            Fonts.caption.draw(g, "So với món đang mặc:", innerX + 10, contentY, 0);
            contentY += rowH;
        }

        // Stops before any row would reach the button area.
        for (int i = 0; i < statsToShow.size() && contentY + rowH <= buttonY; contentY += rowH, i++) {
            int statId = ((Integer) statsToShow.elementAt(i)).intValue();
            int candidateValue = getStatValue(ii, statId);
            int currentValue = (equippedSameSlot == null) ? 0 : getStatValue(equippedSameSlot, statId);
            String desc = getStatName(ii, equippedSameSlot, statId);
            Fonts.caption.draw(g, UiDrawing.fitText(Fonts.caption, desc, innerWidth / 2), innerX + 10, contentY, 0);

            String pointText = String.valueOf(candidateValue);
            int pointRight = innerX + innerWidth - 10;

            // A pill shows the difference; for example, a candidate of 12 against a worn 8 shows
            // "+4" in the positive colour.
            if (equippedSameSlot != null && candidateValue != currentValue) {
                int delta = candidateValue - currentValue;
                String deltaText = (delta > 0 ? "+" : "") + delta;
                int deltaW = Fonts.caption.width(deltaText) + 8;
                UiDrawing.fillRound(g, pointRight - deltaW, contentY - 1, deltaW, rowH - 1, 4, (delta > 0) ? 3055178 : 14169132);
                Fonts.badge.draw(g, deltaText, pointRight - deltaW / 2, contentY, 2);
                pointRight -= deltaW + 6;
            }
            Fonts.body.draw(g, pointText, pointRight, contentY, 1);
        }

        int actionY = innerY + innerHeight - 6 - buttonH;
        // Despite its name, this is the full inner width minus the margins; it is split in two
        // only when a worn item can be replaced.
        int halfW = innerWidth - 12;
        boolean isCurrentlyEquipped = this.viewingEquipped;
        // A missing template counts as meeting the level requirement.
        boolean levelOk = def == null || getItemLevel(ii, def) <= getPlayer().level;

        if (isCurrentlyEquipped) {
            WidgetDraw.drawButton(g, innerX + 6, actionY, halfW, buttonH, "Gỡ trang bị", 0, new UnequipAction(this, ii), "go");
        } else if (equippedSameSlot != null) {
            int buttonW = (halfW - gap) / 2;
            WidgetDraw.drawButton(g, innerX + 6, actionY, buttonW, buttonH, "Gỡ món cũ", 0, new UnequipOldAction(this, ii), "go-cu");
            WidgetDraw.drawButton(g, innerX + 6 + buttonW + gap, actionY, halfW - buttonW - gap, buttonH, levelOk ? "Trang bị" : "Chưa đủ cấp", levelOk ? 2 : 3, new EquipReplaceAction(this, ii), "trang-bi");
        } else {
            WidgetDraw.drawButton(g, innerX + 6, actionY, halfW, buttonH, levelOk ? "Trang bị" : "Chưa đủ cấp", levelOk ? 2 : 3, new EquipAction(this, ii), "trang-bi");
        }
    }

    /**
     * Prefers the selected slot when it is a real slot; in bag mode, returns the first slot that
     * accepts the type, or -1.
     */
    int slotFor(ItemSlot item) {
        if (this.selectedSlot >= 0 && this.selectedSlot < slotTypes.length) return this.selectedSlot;
        ItemTemplate def = getTemplate(item);
        for (int i = 0; def != null && i < slotTypes.length; i++) {
            if (slotAccepts(i, def.type)) return i;
        }
        return -1;
    }

    void equip(ItemSlot item) {
        ItemTemplate def = getTemplate(item);
        // Bag-mode items skip the line check in canEquip, so the held-item rule is enforced again
        // here before sending.
        if (def != null && def.type >= 3 && def.type <= 7 && def.type != 3 + getPlayer().line) {
            ClientActions.showError("Đồ cầm tay này dành cho dòng Pokémon khác.");
            return;
        }
        ClientActions.equip(item);
        this.selectedItem = null;
    }

    /**
     * Appends each stat id at most once, in the order found; Integer equality lets contains detect
     * duplicates.
     */
    static void collectStatIds(Vector target, ItemSlot ii) {
        for (int i = 0; i < ii.attachments.size(); i++) {
            Integer statId = new Integer(((StatBonus) ii.attachments.elementAt(i)).getStatId());
            if (!target.contains(statId)) target.addElement(statId);
        }
    }

    /**
     * The first attachment with the id supplies the value; an absent stat counts as 0.
     */
    static int getStatValue(ItemSlot ii, int statId) {
        for (int i = 0; i < ii.attachments.size(); i++) {
            StatBonus sb = (StatBonus) ii.attachments.elementAt(i);
            if (sb.getStatId() == statId) return sb.getValue();
        }
        return 0;
    }

    /**
     * Searches the first argument's attachments, then the second's, and uses the first match's
     * description with a trailing ": " removed. A failure or no match gives "Chỉ số" followed by
     * the id.
     */
    static String getStatName(ItemSlot oldItem, ItemSlot candidateItem, int statId) {
        ItemSlot[] source = {oldItem, candidateItem};
        for (int sourceIndex = 0; sourceIndex < 2; sourceIndex++) {
            if (source[sourceIndex] == null) continue;
            for (int i = 0; i < source[sourceIndex].attachments.size(); i++) {
                StatBonus sb = (StatBonus) source[sourceIndex].attachments.elementAt(i);
                if (sb.getStatId() == statId) {
                    try {
                        String desc = sb.describe(getPlayer().line);
                        return desc.endsWith(": ") ? desc.substring(0, desc.length() - 2) : desc;
                    } catch (Throwable ignored) {
                        return "Chỉ số " + statId;
                    }
                }
            }
        }
        return "Chỉ số " + statId;
    }

    private void drawStatsTab(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight) {
        int gap = WidgetDraw.gap();
        // Left column is 40% of the width, at most 220; the panel fills the rest.
        int leftW = Math.min(innerWidth * 40 / 100, 220);
        drawBallSlot(g, innerX, innerY, leftW, innerHeight);
        this.drawStatsPanel(g, innerX + leftW + gap, innerY, innerWidth - leftW - gap, innerHeight, true);
    }

    /**
     * One entry per line; any failure, such as a missing entry or a wrong element type, gives an
     * empty list.
     */
    static Vector getTeachableSkills() {
        try {
            return (Vector) Constants.skillTeachers.elementAt(getPlayer().line);
        } catch (Throwable ignored) {
            return new Vector();
        }
    }

    /**
     * Draws the quick-slot strip with a skill-points label, the moves/learn segments, then the
     * learn list, a skill detail, or the move grid.
     */
    private void drawSkillsTab(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight) {
        Player2 player = getPlayer();
        int gap = WidgetDraw.gap();
        byte line = player.line;
        // Quick slots are loaded lazily on the first visit to this tab.
        if (Player2.quickSlots == null) player.loadQuickSlots();

        int slotH = WidgetDraw.scaled(30);
        WidgetDraw.drawPanel(g, innerX, innerY, innerWidth, slotH + 12);
        Fonts.body.draw(g, "Ô nhanh:", innerX + 8, innerY + 6 + (slotH - Fonts.body.height()) / 2, 0);

        int slotsX = innerX + 12 + Fonts.body.width("Ô nhanh:");
        int usedX = slotsX;
        for (int i = 0; i < 5; i++) {
            int qi = i;
            int sx = slotsX + i * (slotH + gap);
            // At most five slots; drawing stops at the first one that would pass the panel's right
            // edge.
            if (sx + slotH > innerX + innerWidth - 4) {
                break;
            }
            QuickSlot qs;
            try {
                qs = (Player2.quickSlots == null) ? null : Player2.quickSlots[Constants.quickSlotPage][i];
            } catch (Throwable ignored) {
                qs = null;
            }
            // Kind 1 holds a skill and kind 2 a potion; anything else, or a failed lookup, shows
            // "+".
            boolean filled = qs != null && qs.kind == 1;
            boolean potion = qs != null && qs.kind == 2;
            WidgetDraw.drawSquareSlot(g, sx, innerY + 6, slotH, filled || potion, false, new QuickSlotAction(this, qi), "o-nhanh-" + i);

            if (filled) {
                IconRenderer.drawSkillIcon(g, sx + 2, innerY + 8, slotH - 4, slotH - 4, line, qs.skillId, false);
            } else if (potion) {
                drawPotionIcon(g, qs.itemId, sx + slotH / 2, innerY + 6 + slotH / 2, slotH - 4);
            } else {
                DeviceInfo.drawTextInBox(g, "+", sx + slotH / 2, innerY + 6, slotH, 0, 10727096, 2);
            }

            DeviceInfo.drawText(g, String.valueOf(i + 1), sx + slotH - 3, innerY + 6 + slotH - DeviceInfo.lineHeight(5) - 1, 5, filled ? 16777215 : 6846599, 1);
            usedX = sx + slotH;
        }

        String skillText = player.skillPoints > 0 ? player.skillPoints + " điểm kỹ năng" : "Hết điểm kỹ năng";
        int skillW = DeviceInfo.textWidth(skillText, 1) + 18;
        int skillH = DeviceInfo.lineHeight(1) + 8;
        // The points label is drawn only if it fits beside the last slot drawn.
        if (usedX + 12 + skillW < innerX + innerWidth - 8) {
            int sy = innerY + 6 + (slotH - skillH) / 2;
            if (player.skillPoints > 0) {
                UiDrawing.drawPill(g, innerX + innerWidth - 10 - skillW, sy, skillW, skillH, 4436060, null);
                DeviceInfo.drawTextInBox(g, skillText, innerX + innerWidth - 10 - skillW / 2, sy, skillH, 1, 16777215, 2);
            } else {
                DeviceInfo.drawTextInBox(g, skillText, innerX + innerWidth - 10, sy, skillH, 1, 6846599, 1);
            }
        }

        int topY = innerY + slotH + 12 + gap;
        Object[] modeActions = {new MoveListAction(this), new LearnListAction(this)};
        // Leaving the learn segment clears the new-skill marker once.
        if (!this.learnMode && this.learnTabSeen) {
            PendingCounter.markSeen();
            this.learnTabSeen = false;
        }

        boolean hasNewSkill = PendingCounter.hasNew(5);
        WidgetDraw.segmentBadges = new boolean[]{PendingCounter.hasNewTab(0), hasNewSkill};
        // drawSegments returns its height; the list starts one gap below it.
        int listY = topY + (WidgetDraw.drawSegments(g, innerX, topY, innerWidth,
                new String[]{"Chiêu của Pokémon", "Học chiêu mới (" + ItemBagScreen.countUnlearned(line) + ")"},
                this.learnMode ? 1 : 0, modeActions) + gap);
        int listH = innerY + innerHeight - listY;
        if (this.learnMode) {
            this.learnTabSeen = true;
            Vector learnable = ItemBagScreen.getTeachableSkills();
            if (learnable.size() == 0) {
                WidgetDraw.drawEmptyState(g, innerX, listY, innerWidth, listH, "Chưa có chiêu mới để học", "Gặp NPC dạy chiêu ở thành phố khi đủ cấp.");
                return;
            }
            WidgetDraw.drawList(g, this.scroll, innerX, listY, innerWidth, listH, learnable.size(), WidgetDraw.rowHeight(), new LearnRowRenderer(this, learnable, line, hasNewSkill));
            return;
        }

        int realmCount = (line >= 0 && line < SkillData.skills.length) ? SkillData.skills[line].length : 0;
        if (this.selectedSkill >= 0 && this.selectedSkill < realmCount) {
            this.drawSkillDetail(g, innerX, listY, innerWidth, listH, line, this.selectedSkill);
            return;
        }

        int columns = (innerWidth >= 420) ? 2 : 1;
        boolean canLearn = false;
        // True while points remain and some skill at rank 0 (unlocked but not learned) meets its
        // first level requirement.
        for (int i = 0; i < realmCount && player.skillPoints > 0; i++) {
            canLearn |= getSkillCost(i) == 0 && player.level >= getLevelNeeded(line, i, 0);
        }
        // Rows are rounded up, so 7 skills in two columns make 4 rows.
        WidgetDraw.drawList(g, this.scroll, innerX, listY, innerWidth, listH, (realmCount + columns - 1) / columns, WidgetDraw.rowHeight(), new SkillRowRenderer(this, columns, realmCount, line, player, canLearn));
    }

    /**
     * A rank of -1 means the skill must be taught first, 0 means it can be learned with a point,
     * and 1 to 9 are learned levels. The level requirement is for the next step.
     */
    private void drawSkillDetail(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight, int line, int skill) {
        Player2 player = getPlayer();
        int gap = WidgetDraw.gap();
        WidgetDraw.drawPanel(g, innerX, innerY, innerWidth, innerHeight);
        int menuBtnSize = WidgetDraw.scaled(26);
        WidgetDraw.drawBackButton(g, innerX + 4, innerY + 4, menuBtnSize, new SkillDetailBackAction(this));
        int iconSize = Math.max(30, menuBtnSize + 6);
        IconRenderer.drawSkillIcon(g, innerX + menuBtnSize + 10, innerY + 4, iconSize, iconSize, line, skill, getSkillCost(skill) <= 0);
        int textX = innerX + menuBtnSize + iconSize + 18;
        int rank = getSkillCost(skill);
        Fonts.body.draw(g, UiDrawing.fitText(Fonts.body, SkillData.nameOf(line, skill), innerX + innerWidth - 8 - textX), textX, innerY + 5, 0);
        int rankX = textX + IconRenderer.drawTypeBadge(g, textX, innerY + 9 + Fonts.body.height(), SkillData.typeOf(line, skill)) + 6;
        Fonts.caption.draw(g, rank <= 0 ? "Chưa học" : "Cấp " + rank + "/" + 9, rankX, innerY + 9 + Fonts.body.height(), 0);
        int textBottom = WidgetDraw.drawWrappedText(g, Fonts.body, SkillData.descriptionOf(line, skill), innerX + 10, innerY + 4 + iconSize + gap, innerWidth - 20, false);
        int buttonH = WidgetDraw.rowHeight();
        int buttonY = innerY + innerHeight - 6 - buttonH;
        int buttonW = (innerWidth - 12 - gap) / 2;
        int levelNeeded = getLevelNeeded(player.line, skill, Math.max(0, rank));
        String info = rank < 0 ? "Chưa học · " + teacherHint(line, skill)
                : rank >= 9 ? "Đã đạt cấp tối đa"
                : (rank == 0 ? "Học" : "Lên cấp " + (rank + 1)) + ": 1 điểm kỹ năng · cần Pokémon cấp " + levelNeeded;
        int infoH = Fonts.caption.height() + 2;
        if (textBottom + 2 + infoH <= buttonY) {
            Fonts.caption.draw(g, UiDrawing.fitText(Fonts.caption, info, innerWidth - 20), innerX + 10, textBottom + 2, 0);
            textBottom += infoH;
        }
        try {
            // The cooldown is in milliseconds and is shown with one decimal, so 2500 gives "2,5
            // giây". Any failure skips the line.
            long cooldown = SkillTable.cooldown((byte) skill, player.line, Math.max(1, rank));
            if (textBottom + 2 + infoH <= buttonY) {
                Fonts.caption.draw(g, "Hồi chiêu: " + cooldown / 1000L + "," + cooldown % 1000L / 100L + " giây", innerX + 10, textBottom + 2, 0);
            }
        } catch (Throwable ignored) {
        }
        // Needs a known skill, a free point, enough level and a rank below 9.
        boolean canUpgrade = rank >= 0 && player.skillPoints > 0 && player.level >= levelNeeded && rank < 9;
        // The button is always active; a rank of 0 or less only changes its style.
        WidgetDraw.drawButton(g, innerX + 6, buttonY, buttonW, buttonH, "Gán ô nhanh", rank > 0 ? 0 : 3, new AssignQuickSlotAction(this, skill), "gan-o");
        if (rank < 0) {
            WidgetDraw.drawButton(g, innerX + 6 + buttonW + gap, buttonY, innerWidth - 12 - buttonW - gap, buttonH, "Học ở NPC", 1, new TeacherHintAction(this), "cong-diem");
            return;
        }
        WidgetDraw.drawButton(g, innerX + 6 + buttonW + gap, buttonY, innerWidth - 12 - buttonW - gap, buttonH,
                canUpgrade ? rank == 0 ? "Học chiêu (1 điểm)" : "Cộng điểm (+1)"
                : rank >= 9 ? "Đã tối đa"
                : player.level < levelNeeded ? "Cần cấp " + levelNeeded
                : "Hết điểm", canUpgrade ? 2 : 3, new SkillUpgradeAction(this, skill), "cong-diem");
    }

    /**
     * Counts teachable skills whose rank is still -1; the number appears in the learn segment
     * label.
     */
    static int countUnlearned(int line) {
        Vector learnable = getTeachableSkills();
        int count = 0;
        for (int i = 0; i < learnable.size(); i++) {
            if (getSkillCost(((TeachableSkill) learnable.elementAt(i)).skillIndex) < 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Any failure gives 0, so the requirement is treated as met.
     */
    static int getLevelNeeded(int realm, int skillIndex, int rank) {
        try {
            return SkillTable.requiredLevel(realm, skillIndex, Math.max(0, rank));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Adds the place name of the matching teacher entry's map; with no match only the generic hint
     * is returned.
     */
    static String teacherHint(int line, int skill) {
        Vector learnable = getTeachableSkills();
        for (int i = 0; i < learnable.size(); i++) {
            TeachableSkill teachable = (TeachableSkill) learnable.elementAt(i);
            if (teachable.skillIndex == skill) {
                return "học ở NPC Blaziken: " + PlaceNames.get(0, teachable.mapId);
            }
        }
        return "học ở NPC Blaziken";
    }

    /**
     * Returns the player's stored rank for the skill, or -1 when the table is missing, the index
     * is too large, or the lookup throws.
     */
    static int getSkillCost(int skill) {
        try {
            return Player.skillLevels != null && skill < Player.skillLevels.length ? (int) Player.skillLevels[skill] : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * With a companion sprite loaded, the player model moves to 40% of the width and the companion
     * is drawn at 80%, 0.8 × scale. The larger divisor and maxRadius of 30% of the width keep both
     * inside the disc.
     */
    private void drawPetTab(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight) {
        Player2 player = getPlayer();
        int gap = WidgetDraw.gap();
        int leftW = Math.min(innerWidth * 45 / 100, 260);
        drawBallIcon(g, innerX, innerY, leftW, innerHeight);

        boolean activePet = player.petSprite > 0 && SpriteCache.isReady(player.petSprite, player.petVariant);
        int ballR = Math.min(leftW, innerHeight) * 9 / 20;
        int ballCY = innerY + innerHeight / 2 + innerHeight / 20;
        float modelScale = Math.max(1.4f, Math.min(4.0f, Math.min(leftW / (activePet ? 90.0f : 50.0f), ballR * 2 / 40.0f)));
        int footY = Math.min(innerY + innerHeight - (int) (4.0f * modelScale), ballCY + ballR * 6 / 10);
        int petX = activePet ? innerX + leftW * 40 / 100 : innerX + leftW / 2;
        maxRadius = activePet ? leftW * 30 / 100 : 1000;
        drawPokemonIcon(g, player, petX, footY, modelScale);
        maxRadius = 1000;
        if (activePet) {
            ItemBagScreen.drawItemIcon(g, player.petSprite, player.petVariant, innerX + leftW * 80 / 100, footY - (int) (2.0f * modelScale), modelScale * 0.8f, PieceRenderer.frameFor(Game.frameCount));
        }
        // Combines riding and companion state into one of four status lines.
        String status = isRiding(player)
            ? (activePet ? "Đang cưỡi · có pet đi theo" : "Đang cưỡi")
            : (activePet ? "Pet đang đi theo" : "Chưa cưỡi thú");
        DeviceInfo.drawText(g, status, innerX + leftW / 2, innerY + 6, 5, 6846599, 2);

        int rightX = innerX + leftW + gap;
        int rightW = innerWidth - leftW - gap;
        WidgetDraw.drawPanel(g, rightX, innerY, rightW, innerHeight);
        Fonts.body.draw(g, "Thú cưỡi / đi theo", rightX + 8, innerY + 6, 0);
        int listY = innerY + 10 + Fonts.body.height();
        this.drawMountList(g, rightX + 4, listY, rightW - 8, innerY + innerHeight - 4 - listY);
    }

    private void drawAppearanceTab(Graphics g, int innerX, int innerY, int innerWidth, int innerHeight) {
        int gap = WidgetDraw.gap();
        // Left column is 42% of the width, at most 240.
        int leftW = Math.min(innerWidth * 42 / 100, 240);
        drawBallSlot(g, innerX, innerY, leftW, innerHeight);

        int rightX = innerX + leftW + gap;
        int rightW = innerWidth - leftW - gap;
        WidgetDraw.drawPanel(g, rightX, innerY, rightW, innerHeight);
        // Refreshed before reading the selection and the entries, so the list shows one row more
        // than EquipMenu.entries.
        EquipMenu.refresh();
        int selected = EquipMenu.selectedIndex();
        int actionCount = EquipMenu.entries.length + 1;
        WidgetDraw.drawList(g, this.scroll, rightX + 4, innerY + 4, rightW - 8, innerHeight - 8, actionCount, WidgetDraw.rowHeight(), new AppearanceRowRenderer(this, selected));
    }
}
