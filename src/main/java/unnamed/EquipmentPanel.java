/*
 * Draws a character's equipment screen on a fixed grid. It has five rows in a left and a right
 * column, plus two special slots under them, and each slot is an 18-pixel box found by its centre
 * point. draw makes two passes over the owner's items. The first pass marks which of twelve slots
 * are filled and then draws every frame. The second pass draws each item's tint, icon and plus
 * badge on top of those frames. With a cursor it also draws a highlight and a name label for the
 * chosen grid position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipmentPanel {

    /**
     * Centre y of the five rows, shared by the left column (x 9) and the right column (x 107).
     */
    private final static int rowYs[] = { 11, 32, 52, 73, 94 };
    /**
     * The special slots are single shared arrays, so draw can spot them by reference (cursorSlot
     * == specialSlotA).
     */
    private final static int specialSlotA[] = { 34, 92 };
    private final static int specialSlotB[] = { 82, 92 };
    /**
     * Slot labels indexed by row: left column, then right column from row 1 down; row 0 of the
     * right column uses elementNames instead.
     */
    private final static String[] categoryNames = { "Phiến đá hệ", "Khăn quàng", "Băng đô", "Đai", "Lông vũ tốc độ" };
    private final static String[] accessoryNames = { null, "Vòng cổ", "Huy hiệu", "Huy hiệu", "Găng đấm" };
    private final static String[] elementNames = { "Than lửa", "Hạt giống thần", "Khăn lụa", "Nước thần", "Nam châm" };

    /**
     * Maps ids 0–19 and 25–27 to display names, with ids 14 to 18 sharing one name; every other id
     * gives null.
     */
    public static String nameForId(final int id) {
        switch (id) {
            case 0:
                return "Khăn quàng";
            case 1:
                return "Đai";
            case 2:
                return "Băng đô";
            case 3:
                return "Than lửa";
            case 4:
                return "Hạt giống thần";
            case 5:
                return "Khăn lụa";
            case 6:
                return "Nước thần";
            case 7:
                return "Nam châm";
            case 8:
                return "Huy hiệu";
            case 9:
                return "Vòng cổ";
            case 10:
                return "Lông vũ tốc độ";
            case 11:
                return "Găng đấm";
            case 12:
                return "Phiến đá hệ";
            case 13:
                return "Cuốc đào mỏ";
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return "Đồ thú cưỡi";
            case 19:
                return "Ruy băng";
            case 25:
                return "Thú cưỡi";
            case 26:
                return "Trứng Pokémon";
            case 27:
                return "Pokémon đi theo";
        }
        return null;
    }

    /**
     * Turns a grid position into a slot centre, with column = position % 3 and row = position / 3.
     * For example, 5 gives column 2, row 1, so {107, 32}, and 7 gives column 1, so specialSlotB.
     */
    private static int[] slotPosition(final int position) {
        // Checked first because 4 would otherwise fall into column 1 and give specialSlotB.
        if (position == 4) {
            return specialSlotA;
        }
        final int column = position % 3;
        int row = position / 3;
        // An out-of-range row is moved to row 0, so the cursor still lands on a slot, while
        // slotName returns null for that position.
        if (row < 0 || row > 4) {
            row = 0;
        }
        if (column == 0) {
            return new int[] { 9, rowYs[row] };
        }
        if (column == 2) {
            return new int[] { 107, rowYs[row] };
        }
        // Column 1 and any negative column (e.g. -1 % 3) land on specialSlotB.
        return specialSlotB;
    }

    /**
     * Gives the label for the same grid positions as slotPosition; hair picks the element name for
     * the top slot of the right column.
     */
    private static String slotName(final int position, final int hair) {
        if (position == 4) {
            return "Ruy băng";
        }
        final int column = position % 3;
        final int row = position / 3;
        if (row < 0 || row > 4) {
            return null;
        }
        if (column == 0) {
            return categoryNames[row];
        }
        if (column == 2) {
            if (row == 0) {
                // A hair index outside elementNames falls back to a fixed label.
                return hair >= 0 && hair < elementNames.length ? elementNames[hair] : "Đồ cầm tay";
            }
            return accessoryNames[row];
        }
        return "Thú cưỡi";
    }

    /**
     * The box's top-left is its centre minus 9, which keeps the 18-pixel frame centred on the
     * point.
     */
    private static void drawSlot(final Graphics g, final int centerX, final int centerY, final boolean filled, final boolean selected) {
        ColorResolver.drawSlotFrame(g, centerX - 9, centerY - 9, 18, filled, false);
        if (selected) {
            ColorResolver.drawSlotHighlight(g, centerX - 9, centerY - 9, 18);
        }
    }

    /**
     * When interactive is true no cursor, highlight or name label is drawn; itemCategory and
     * itemType hold the x and y of each slot, indexed by the template value given to slotFor.
     */
    public static void draw(final Graphics g, final Friend owner, final int selectedPosition, final boolean interactive, final int[] itemCategory, final int[] itemType, final int width) {
        // Indices 0–4 are left rows, 5–9 are right rows, 10 is specialSlotA and 11 is
        // specialSlotB, matching markFilled.
        final boolean[] equipped = new boolean[12];
        if (owner.items != null) {
            for (int index = 0; index < owner.items.size(); index++) {
                final ItemSlot item = (ItemSlot) owner.items.elementAt(index);
                final ItemTemplate template = Assets.findTemplate(item.typeId, item.subId);
                if (template == null) {
                    continue;
                }
                // Items whose template cannot be found are skipped in both passes, so they neither
                // fill a slot nor draw an icon.
                final int[] slot = slotFor(template.strength, item.mode, itemCategory, itemType);
                markFilled(equipped, slot[0], slot[1]);
            }
        }
        // A selected equip fills specialSlotB even when no item maps there.
        if (owner.selectedEquip > -1) {
            equipped[11] = true;
        }
        final int[] cursorSlot = interactive ? null : slotPosition(selectedPosition);
        for (int row = 0; row < 5; row++) {
            drawSlot(g, 9, rowYs[row], equipped[row], cursorSlot != null && cursorSlot[0] == 9 && cursorSlot[1] == rowYs[row]);
            drawSlot(g, 107, rowYs[row], equipped[5 + row], cursorSlot != null && cursorSlot[0] == 107 && cursorSlot[1] == rowYs[row]);
        }
        // Special slots match the cursor by reference, which works because slotPosition returns
        // these very arrays.
        drawSlot(g, specialSlotA[0], specialSlotA[1], equipped[10], cursorSlot == specialSlotA);
        drawSlot(g, specialSlotB[0], specialSlotB[1], equipped[11], cursorSlot == specialSlotB);
        // Second pass: icons go after every frame has been drawn so that no frame covers them.
        if (owner.items != null) {
            for (int index = 0; index < owner.items.size(); index++) {
                final ItemSlot item = (ItemSlot) owner.items.elementAt(index);
                final ItemTemplate template = Assets.findTemplate(item.typeId, item.subId);
                if (template == null) {
                    continue;
                }
                final int[] slot = slotFor(template.strength, item.mode, itemCategory, itemType);
                final int hex = ColorResolver.slotColor(item.slot);
                // A negative colour means the item gets no tint.
                if (hex >= 0) {
                    ColorResolver.drawTint(g, slot[0] - 9, slot[1] - 9, 18, hex);
                }
                IconCache.drawIconScaled(g, template.dodge, slot[0], slot[1], 22, 27);
                if (item.plusLevel > 0) {
                    ColorResolver.drawPlusBadge(g, slot[0] - 9, slot[1] - 9, item.plusLevel);
                }
            }
        }
        // The selected-equip icon is hidden while the player is busy, though its slot stays marked
        // as filled.
        if (owner.selectedEquip > -1 && !Game.scene.player.busy) {
            IconRegistry.drawIcon(g, (short) (owner.selectedIcon + 7500), specialSlotB[0], specialSlotB[1]);
        }
        if (cursorSlot == null) {
            return;
        }
        ColorResolver.drawSlotSelection(g, cursorSlot[0] - 9, cursorSlot[1] - 9, 18);
        // The label uses the grid position, not the slot found, so a position outside rows 0–4
        // gets a cursor but no label.
        final String name = slotName(selectedPosition, owner.variant);
        if (name == null) {
            return;
        }
        final Fonts font = Fonts.defaultFont;
        final int nameWidth = font.width(name) + 12;
        // The pill is centred on the panel; e.g. a text 40 wide gives nameWidth 52, and a width of
        // 176 gives nameX = 88 − 26 + 1 = 63.
        final int nameX = width / 2 - (nameWidth / 2) + 1;
        UiDrawing.fillRoundRect(g, nameX, 102, nameWidth, 13, 6, 0x26323C);
        UiDrawing.fillGradientRoundRect(g, nameX + 1, 103, nameWidth - 2, 11, 5, 0xFF6A4D, 0x9E1520);
        font.drawText(g, name, nameX + nameWidth / 2, 101, 2);
    }

    /**
     * Returns {x, y} for an item: position 8 goes to the right column at row 2 (y 52) when item is
     * 1 and at row 3 otherwise; other positions are read from the two parallel arrays.
     */
    private static int[] slotFor(final int position, final int item, final int[] itemCategory, final int[] itemType) {
        if (position == 8) {
            return new int[]{ 107, item == 1 ? 52 : 73 };
        }
        // The index must be valid in both arrays; if not, the item falls back to the top-left
        // slot.
        if (position >= 0 && position < itemCategory.length && position < itemType.length) {
            return new int[]{ itemCategory[position], itemType[position] };
        }
        return new int[]{ 9, rowYs[0] };
    }

    /**
     * Sets the flag whose centre matches exactly; a pair that matches no slot sets nothing.
     */
    private static void markFilled(final boolean[] equipped, final int column, final int row) {
        for (int index = 0; index < 5; index++) {
            if (column == 9 && row == rowYs[index]) {
                equipped[index] = true;
            } else if (column == 107 && row == rowYs[index]) {
                equipped[5 + index] = true;
            }
        }
        if (column == specialSlotA[0] && row == specialSlotA[1]) {
            equipped[10] = true;
        }
        if (column == specialSlotB[0] && row == specialSlotB[1]) {
            equipped[11] = true;
        }
    }
}
