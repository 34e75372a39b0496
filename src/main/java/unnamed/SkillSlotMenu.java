/*
 * Shows a modal picker for one of the five quick slots of the active team: it lists the skills the
 * player's class can use and writes the chosen one into that slot. Entry is through tryAssign,
 * through showSlot, or through the bottom touch band handled by handleSlotTouch and
 * handleSlotPress. All of these reach openSlot, which resets state and shows the single shared
 * instance. Each frame, update reads keys, scrollbar drags and taps against the layout array from
 * GridLayout.computeLayout. paint draws either a key-driven panel or a compact touch panel whose
 * widgets carry Action objects. Assigning, clearing and shifting a slot each save the quick slots
 * and call SlotLoadout.sendSeeds before the feedback effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillSlotMenu extends BaseScreen2
{
    /**
     * Single shared menu returned by getInstance; its fields persist between openings, and
     * openSlot resets them.
     */
    private static SkillSlotMenu instance;

    /**
     * Index 0..4 of the quick slot being edited; shiftSlot moves it along with the swapped entry.
     */
    private int slotIndex;
    /**
     * True when the slot already held something on opening; this adds the clear and shift buttons.
     */
    private boolean editMode;

    /**
     * Playable skill ids shown in the grid, in display order; it starts empty, so skillIds.length
     * is always usable.
     */
    private int[] skillIds = new int[0];
    /**
     * Position in skillIds, not a skill id.
     */
    private int cursor;
    /**
     * Index of the first visible grid row.
     */
    private int scrollOffset;
    /**
     * Values from GridLayout.computeLayout: 0..3 are the panel x, y, width and height, 4 the
     * columns, 5 the visible rows, 6 the row height and 7 the top of the list. It is null until
     * update or paint computes it.
     */
    private int[] layout;

    /**
     * True from a press on the scrollbar until the first frame with the pointer up.
     */
    private boolean dragging;
    /**
     * Scroll row the current drag is measured from.
     */
    private int dragStartScroll;
    /**
     * Holds the pointer Y where the current scrollbar drag began.
     */
    private int dragStartX;
    /**
     * Player class id captured by openSlot; used to look up names, icons, costs and validity for
     * every listed skill.
     */
    private int skillType;

    /**
     * Slot under a press in progress, or -1; paired with pressStartTime to detect a long press.
     */
    private static int pendingSlot = -1;
    private static long pressStartTime;

    private SkillSlotMenu()
    {
        // The center key reuses the left key's action, so both keys apply the skill under the
        // cursor.
        this.leftCommand = new MenuItem("G\u00E1n", new ApplyCommand(this));
        this.centerCommand = new MenuItem("", this.leftCommand.action);
        this.rightCommand = new MenuItem("\u0110\u00F3ng", new CloseCommand(this));
    }

    public static SkillSlotMenu getInstance()
    {
        if (instance == null)
        {
            instance = new SkillSlotMenu();
        }
        return instance;
    }

    /**
     * Opens the menu for an empty slot, or for any slot when forceAssign is set, and returns
     * whether it opened. An out-of-range index, or missing quick slots, world or player, returns
     * false without opening. A null entry or one with a negative type counts as empty, and only
     * occupied slots open in edit mode.
     */
    public static boolean tryAssign(int slotIndex, boolean forceAssign)
    {
        if (slotIndex < 0 || slotIndex >= 5
            || PlayerState.quickSlots == null
            || Game.world == null || Game.world.player == null) return false;

        LineupSlot slot = PlayerState.quickSlots[GameWorld.activeTeam][slotIndex];
        boolean isEmpty = slot == null || slot.type < 0;
        if (isEmpty || forceAssign)
        {
            getInstance().openSlot(slotIndex, !isEmpty);
            return true;
        }

        return false;
    }

    /**
     * Hit-tests the pointer against a band of five slots centered horizontally, with its bottom 20
     * pixels above the screen bottom. For example, slotWidth 40 and centerX 120 give a band from x
     * 20 to 220, and a pointer at x 105 maps to slot (105 - 20) / 40 = 2. Input is ignored while
     * the world is missing, in state 2, busy, showing a dialog or holding a pending action of type
     * 2.
     */
    public static boolean handleSlotTouch(int slotWidth, int slotHeight)
    {
        GameWorld battle = Game.world;
        boolean blocked = battle == null
            || battle.state == 2
            || battle.busy
            || Game.dialog != null
            || (battle.pendingAction != null && battle.pendingAction.type == 2);
        int bandWidth = slotWidth * 5;
        int startX = Game.centerX - bandWidth / 2;
        int startY = Game.screenHeight - slotHeight - 20;

        // slotWidth > 0 keeps the division below from dividing by zero, and Math.min caps the
        // index at 4.
        if (!blocked && slotWidth > 0 && Game.isPointerInRect(startX, startY, bandWidth, slotHeight))
        {
            return handleSlotPress(Math.min(4, (Game.pointerX - startX) / slotWidth));
        }

        // Once the pointer is up outside the band or while blocked, the tracked press is
        // forgotten, so a later release cannot count as a long press.
        if (!Game.pointerPressed)
        {
            pendingSlot = -1;
        }
        return false;
    }

    /**
     * Runs on frames when the pointer is over the band. While the pointer is held, it records the
     * slot and when the press on it began, and restarts the timer if the finger slides to another
     * slot; only the release frame acts. A quick tap therefore opens only an empty slot, while a
     * hold of 500 ms or more on the same slot also opens an occupied one for editing.
     */
    static boolean handleSlotPress(int slotIndex)
    {
        long now = System.currentTimeMillis();

        if (Game.pointerPressed && !Game.pointerReleased)
        {
            if (pendingSlot != slotIndex)
            {
                pendingSlot = slotIndex;
                pressStartTime = now;
            }
            return false;
        }

        if (!Game.pointerReleased) return false;

        // Holding the same slot for half a second also opens an occupied slot
        boolean longPress = pendingSlot == slotIndex && now - pressStartTime >= 500L;
        // Cleared before tryAssign so the next press starts fresh timing.
        pendingSlot = -1;
        return tryAssign(slotIndex, longPress);
    }

    /**
     * Opens the menu for a slot whether or not it is occupied, behind the same guards as
     * tryAssign; occupied slots open in edit mode.
     */
    public static void showSlot(int slotIndex)
    {
        if (slotIndex < 0 || slotIndex >= 5
            || PlayerState.quickSlots == null
            || Game.world == null || Game.world.player == null) return;

        LineupSlot slot = PlayerState.quickSlots[GameWorld.activeTeam][slotIndex];
        getInstance().openSlot(slotIndex, slot != null && slot.type >= 0);
    }

    /**
     * Callers have already checked that Game.world.player and PlayerState.quickSlots exist; this
     * dereferences both.
     */
    private void openSlot(int slotIndex, boolean editMode)
    {
        this.slotIndex = slotIndex;
        this.editMode = editMode;
        this.skillType = Game.world.player.classId;

        // The number of names for the class bounds the search; a class id out of range gives 0.
        int typeCount = skillType >= 0 && skillType < FallbackLookup.names.length
            ? FallbackLookup.names[skillType].length
            : 0;
        skillIds = GridLayout.findPlayableIndices(skillType, GroupState.skillLevels, SkillTable.skillIds, typeCount);
        cursor = 0;

        LineupSlot slot = PlayerState.quickSlots[GameWorld.activeTeam][slotIndex];
        // Starts the cursor on the skill already in the slot when its type is 1; with no match the
        // cursor stays at 0.
        for (int i = 0; i < skillIds.length; i++)
        {
            if (slot != null && slot.type == 1 && slot.skillId == skillIds[i])
            {
                cursor = i;
            }
        }

        // Clearing layout makes paint recompute it if paint runs before the next update.
        scrollOffset = 0;
        layout = null;
        touchUi = hasPointerInput();
        // Clears the pointer flags so the tap that opened the menu is not read again by update as
        // a tap inside it.
        Game.pointerReleased = false;
        Game.pointerPressed = false;
        EnvironmentController.fireFx(3);
        show();
    }

    /**
     * True when a TextRenderer instance exists or the canvas reports pointer events; this picks
     * the compact painter and the touch button set.
     */
    static boolean hasPointerInput()
    {
        return TextRenderer.instance != null
            || (Game.canvas != null && Game.canvas.hasPointerEvents());
    }

    /**
     * Closes the dialog only if this menu is the current one, but fires effect 2 either way.
     */
    private void closeMenu()
    {
        if (Game.dialog == this)
        {
            Game.closeDialog();
        }
        EnvironmentController.fireFx(2);
    }

    /**
     * Does nothing when the list is empty, since cursor 0 then fails the bound check.
     */
    private void applySelected()
    {
        if (cursor >= 0 && cursor < skillIds.length)
        {
            assignSkill(skillIds[cursor]);
        }
    }

    /**
     * Writes skillId into the existing quick-slot entry, with a validity flag from
     * GridLayout.isValidSlot. It then saves, calls sendSeeds, fires effect 1 and closes the
     * dialog.
     */
    private void assignSkill(int skillId)
    {
        PlayerState.quickSlots[GameWorld.activeTeam][slotIndex].assign(
            skillId, skillType, GridLayout.isValidSlot(skillType, skillId));
        SaveStorage.saveQuickSlots();
        SlotLoadout.sendSeeds();
        EnvironmentController.fireFx(1);
        Game.closeDialog();
    }

    /**
     * Empties the edited slot and closes, in the same save, send and effect order as assignSkill.
     */
    private void clearSlot()
    {
        PlayerState.quickSlots[GameWorld.activeTeam][slotIndex].clear();
        SaveStorage.saveQuickSlots();
        SlotLoadout.sendSeeds();
        EnvironmentController.fireFx(1);
        Game.closeDialog();
    }

    /**
     * Swaps the edited slot with its neighbour and keeps the menu open on the moved entry. For
     * slotIndex 2 and delta -1, entries 2 and 1 swap and slotIndex becomes 1. A move past slot 0
     * or 4 returns before saving.
     */
    private void shiftSlot(int delta)
    {
        int target = slotIndex + delta;
        if (target < 0 || target >= 5) return;

        GridLayout.swapElements(PlayerState.quickSlots[GameWorld.activeTeam], slotIndex, target);
        slotIndex = target;
        SaveStorage.saveQuickSlots();
        SlotLoadout.sendSeeds();
        EnvironmentController.fireFx(1);
    }

    /**
     * The order fixes what handleButton does with each index: 0 clears, 1 shifts left, 2 shifts
     * right and any other closes. Touch screens get no close button here, since paintCompact's
     * frame carries one, so a touch menu outside edit mode has no buttons.
     */
    private String[] buildButtonLabels()
    {
        if (hasPointerInput())
        {
            return editMode
                ? new String[]{"B\u1ecf tr\u1ed1ng", "D\u1eddi sang tr\u00e1i", "D\u1eddi sang ph\u1ea3i"}
                : new String[0];
        }

        return editMode
            ? new String[]{"B\u1ecf tr\u1ed1ng", "< D\u1eddi tr\u00e1i", "D\u1eddi ph\u1ea3i >", "\u0110\u00F3ng"}
            : new String[]{"\u0110\u00F3ng"};
    }

    /**
     * Outside edit mode the only button is close, so every index closes.
     */
    private void handleButton(int index)
    {
        if (!editMode)
        {
            closeMenu();
            return;
        }

        switch (index)
        {
            case 0:
                clearSlot();
                break;
            case 1:
                shiftSlot(-1);
                break;
            case 2:
                shiftSlot(1);
                break;
            default:
                closeMenu();
                break;
        }
    }

    /**
     * Each frame it recomputes the layout, applies at most one direction key and keeps the cursor
     * row visible. It then lets a scrollbar drag, a tap or a long swipe act before BaseScreen2's
     * own update.
     */
    public void update()
    {
        int skillCount = skillIds.length;
        layout = GridLayout.computeLayout(Game.screenWidth, Game.screenHeight, skillCount);
        int columns = layout[4];
        int visibleRows = layout[5];

        if (skillCount > 0)
        {
            // Keys 2 and 8 move a whole row and keys 4 and 6 move one cell, clamped to the list.
            // With 3 columns and 5 skills, cursor 4 with key 2 gives 1, and cursor 1 with key 8
            // gives min(4, 4) = 4.
            if (Game.isKeyPressed(2))
            {
                cursor = Math.max(0, cursor - columns);
            }
            else if (Game.isKeyPressed(8))
            {
                cursor = Math.min(skillCount - 1, cursor + columns);
            }
            else if (Game.isKeyPressed(4))
            {
                cursor = Math.max(0, cursor - 1);
            }
            else if (Game.isKeyPressed(6))
            {
                cursor = Math.min(skillCount - 1, cursor + 1);
            }

            // Scrolls just enough to show the cursor row: with 2 visible rows, scrollOffset 0 and
            // cursor row 3, scrollOffset becomes 3 - 2 + 1 = 2.
            int cursorRow = cursor / columns;
            if (cursorRow < scrollOffset)
            {
                scrollOffset = cursorRow;
            }
            else if (cursorRow >= scrollOffset + visibleRows)
            {
                scrollOffset = cursorRow - visibleRows + 1;
            }
        }

        // A drag owns the frame, so the release that ends it is not also taken as a tap.
        if (handleDrag(skillCount, visibleRows))
        {
            super.update();
            return;
        }

        // A release within 10 pixels of the press on both axes counts as a tap; buttons are tested
        // before grid cells.
        if (Game.pointerReleased && Math.abs(Game.pressY - Game.pointerY) <= 10 && Math.abs(Game.pressX - Game.pointerX) <= 10)
        {
            int x = Game.pointerX;
            int y = Game.pointerY;
            String[] buttons = buildButtonLabels();

            for (int i = 0; i < buttons.length; i++)
            {
                if (GridLayout.containsPoint(GridLayout.slotRect(layout, i, buttons.length), x, y))
                {
                    Game.pointerReleased = false;
                    handleButton(i);
                    return;
                }
            }

            // Tapping a skill cell assigns it at once instead of only moving the cursor.
            int hitIndex = GridLayout.cellAt(layout, skillCount, scrollOffset, x, y);
            if (hitIndex >= 0)
            {
                Game.pointerReleased = false;
                cursor = hitIndex;
                assignSkill(skillIds[hitIndex]);
                return;
            }

            // The panel rectangle is layout[0..3]; a tap outside it may close the menu.
            boolean onPanel = x >= layout[0] && x < layout[0] + layout[2]
                && y >= layout[1] && y < layout[1] + layout[3];
            // Only closes when Game.getPointerCommand() also reports no hit.
            if (!onPanel && Game.getPointerCommand() < 0)
            {
                Game.pointerReleased = false;
                closeMenu();
                return;
            }
        }
        else if (Game.pointerReleased && skillCount > 0)
        {
            // A release far from the press point scrolls the list by whole rows
            int dragY = Game.pressY - Game.pointerY;
            // Scrolls by the drag distance divided by the row height, with the divisor floored at
            // 1. Pressing at y 200 and releasing at 140 with 30-pixel rows gives 60 / 30 = 2 rows
            // forward, clamped to 0..maxScroll.
            int stepSize = Math.max(1, layout[6]);
            scrollOffset = Math.max(0, Math.min(GridLayout.scrollOffset(layout, skillCount), scrollOffset + dragY / stepSize));
            Game.pointerReleased = false;
        }

        super.update();
    }

    /**
     * Returns null when everything fits. Otherwise it returns x, 3, the list top, the track height
     * and the thumb length, in that order. The thumb length is the visible share of the track, at
     * least 8: 4 visible rows of 30 pixels with maxScroll 4 give 120 * 4 / 8 = 60.
     */
    int[] getScrollbarRect(int skillCount, int visibleRows)
    {
        int maxScroll = GridLayout.scrollOffset(layout, skillCount);
        if (maxScroll <= 0) return null;

        int trackHeight = visibleRows * layout[6];
        return new int[]{
            layout[0] + layout[2] - 6,
            3,
            layout[7],
            trackHeight,
            Math.max(8, trackHeight * visibleRows / (visibleRows + maxScroll)),
        };
    }

    /**
     * Returns true whenever it owns the frame. A press inside the scrollbar area starts a drag,
     * and while the pointer stays down the scroll row follows GeometryUtil.clampProgress from the
     * start row and start Y. The first frame with the pointer up ends the drag and clears
     * pointerReleased, so update does not treat that release as a tap or swipe.
     */
    boolean handleDrag(int skillCount, int visibleRows)
    {
        int[] thumb = getScrollbarRect(skillCount, visibleRows);
        int maxScroll = GridLayout.scrollOffset(layout, skillCount);

        if (dragging)
        {
            // If no scrollbar exists any more because maxScroll dropped to 0, the drag also ends
            // here.
            if (thumb != null && (Game.pointerHeld || Game.pointerPressed))
            {
                scrollOffset = GeometryUtil.clampProgress(dragStartScroll, dragStartX, Game.pointerY,
                    thumb[3], thumb[4], maxScroll);
                return true;
            }

            dragging = false;
            Game.pointerReleased = false;
            return true;
        }

        // The press point, not the current pointer position, decides whether a drag starts.
        if (thumb != null && (Game.pointerHeld || Game.pointerPressed)
            && GeometryUtil.inHitArea(Game.pressX, Game.pressY, thumb[0], thumb[1], thumb[2], thumb[3]))
        {
            // Pressing outside the thumb jumps the thumb to the press point first
            int startProgress = scrollOffset;
            if (!GeometryUtil.inSpan(Game.pressY, thumb[2], thumb[3], thumb[4], startProgress, maxScroll))
            {
                startProgress = GeometryUtil.centerOffset(Game.pressY, thumb[2], thumb[3], thumb[4], maxScroll);
            }

            dragging = true;
            dragStartScroll = startProgress;
            // The press Y is the reference for every later clampProgress call in this drag.
            dragStartX = Game.pressY;
            scrollOffset = GeometryUtil.clampProgress(startProgress, dragStartX, Game.pointerY,
                thumb[3], thumb[4], maxScroll);
            return true;
        }

        return false;
    }

    /**
     * Draws the key-driven panel, or hands off to paintCompact on pointer devices. layout is
     * computed here when paint runs before update.
     */
    public void paint(Graphics g)
    {
        Game.resetGraphics(g);
        int skillCount = skillIds.length;
        if (layout == null)
        {
            layout = GridLayout.computeLayout(Game.screenWidth, Game.screenHeight, skillCount);
        }

        if (hasPointerInput())
        {
            paintCompact(g, skillCount);
            return;
        }

        int x = layout[0];
        int y = layout[1];
        int width = layout[2];
        int height = layout[3];
        int columns = layout[4];
        int visibleRows = layout[5];
        int rowHeight = layout[6];
        int listY = layout[7];

        ColorUtil.fillTranslucentRect(g, 0, 0, Game.screenWidth, Game.screenHeight, -1878717672);
        PanelRenderer.drawAdaptiveWindowFrame(g, x, y, width, height);
        // Slots are titled 1-based, so slotIndex 0 shows as slot 1.
        PanelRenderer.drawLabelBar(g, x + 4, y + 4, width - 8, 20, (editMode ? "Ch\u1EC9nh \u00F4 " : "G\u00E1n chi\u00EAu v\u00E0o \u00F4 ") + (slotIndex + 1));

        Fonts font = Fonts.regular;
        PlayerState player = Game.world == null ? null : Game.world.player;
        if (skillCount != 0 && player != null)
        {
            int cellWidth = (width - 12) / columns;
            long now = System.currentTimeMillis();
            LineupSlot slot = PlayerState.quickSlots[GameWorld.activeTeam][slotIndex];

            // The cell for visible row r and column c is list index (r + scrollOffset) * columns +
            // c; with 3 columns and scrollOffset 2, row 1 column 0 is index 9. The break stops a
            // row at the end of the list.
            for (int row = 0; row < visibleRows; row++)
            {
                for (int col = 0; col < columns; col++)
                {
                    int skillIndex = (row + scrollOffset) * columns + col;
                    if (skillIndex >= skillCount) break;

                    int skillId = skillIds[skillIndex];
                    int cellX = x + 6 + col * cellWidth;
                    int cellY = listY + row * rowHeight;
                    Game.resetGraphics(g);

                    // Marks the skill already in the slot, which may differ from the cursor cell.
                    boolean selected = slot != null && slot.type == 1 && slot.skillId == skillId;
                    if (skillIndex == cursor)
                    {
                        PanelRenderer.drawSunkenBox(g, cellX, cellY + 1, cellWidth - 2, rowHeight - 2);
                    }
                    else
                    {
                        // Stripes alternate by visible row, not list row, so they shift as the
                        // list scrolls.
                        PanelRenderer.fillRoundRect(g, cellX, cellY + 1, cellWidth - 2, rowHeight - 2, 4, ((row & 1) == 0) ? 16054011 : 15133428);
                    }

                    int iconSize = rowHeight - 6;
                    ColorUtil.drawSkillIcon(g, cellX + 3, cellY + 3, iconSize, iconSize, skillType, skillId, false);

                    String skillName = FallbackLookup.nameOf(skillType, skillId);
                    if (skillName == null)
                    {
                        skillName = "Chi\u00EAu " + skillId;
                    }

                    // Level falls back to 0 when levels are missing or the id is past their end.
                    byte level = GroupState.skillLevels != null && skillId < GroupState.skillLevels.length ? GroupState.skillLevels[skillId] : 0;
                    int pp = 0;
                    // Each lookup is guarded separately, so one that throws shows 0 for that value
                    // and the cell still draws.
                    try
                    {
                        pp = ShotCalc.getPpCost(skillId, level, skillType);
                    }
                    catch (Throwable ignored)
                    {
                    }

                    long healMs = 0L;
                    try
                    {
                        healMs = ShotCalc.getCooldown((byte) skillId, skillType, level);
                    }
                    catch (Throwable ignored)
                    {
                    }

                    // Remaining cooldown is the duration minus the time elapsed since start; it is
                    // shown only when positive.
                    long cooldownRemaining = 0L;
                    if (player.cooldownStart != null && skillId < player.cooldownStart.length && skillId < player.cooldownDuration.length)
                    {
                        cooldownRemaining = player.cooldownDuration[skillId] - (now - player.cooldownStart[skillId]);
                    }

                    int textX = cellX + iconSize + 8;
                    int textWidth = cellWidth - iconSize - 14;
                    String prefix = selected ? "* " : "";
                    String detail = "PP " + pp + "  H\u1ED3i " + GridLayout.formatDuration(healMs) + "  C\u1EA5p " + level + (cooldownRemaining > 0L ? "  (" + GridLayout.formatDuration(cooldownRemaining) + ")" : "");

                    // Rows of 30 pixels or more put name and details on two lines; shorter rows
                    // join them on one line.
                    if (rowHeight >= 30)
                    {
                        font.drawString(g, PanelRenderer.ellipsize(font, prefix + skillName, textWidth), textX, cellY + 2, 0);
                        font.drawString(g, PanelRenderer.ellipsize(font, detail, textWidth), textX, cellY + 15, 0);
                    }
                    else
                    {
                        font.drawString(g, PanelRenderer.ellipsize(font, skillName + "  " + detail, textWidth), textX, cellY + 5, 0);
                    }
                }
            }

            // Thumb position scales with scrollOffset: a track of 120, a thumb of 60, scrollOffset
            // 2 and maxScroll 4 put it at listY + 60 * 2 / 4 = listY + 30. At maxScroll its bottom
            // meets the end of the track.
            int maxScroll = GridLayout.scrollOffset(layout, skillCount);
            if (maxScroll > 0)
            {
                Game.resetGraphics(g);
                int trackHeight = visibleRows * rowHeight;
                int thumbSize = Math.max(8, trackHeight * visibleRows / (visibleRows + maxScroll));
                int thumbY = listY + (trackHeight - thumbSize) * scrollOffset / maxScroll;
                g.setColor(13163764);
                g.fillRect(x + width - 6, listY, 3, trackHeight);
                g.setColor(3106500);
                g.fillRect(x + width - 6, thumbY, 3, thumbSize);
            }
        }
        else
        {
            font.drawString(g, "Ch\u01B0a h\u1ECDc chi\u00EAu n\u00E0o \u0111\u1EC3 g\u00E1n.", x + width / 2, listY + 6, 2);
        }

        String[] buttons = buildButtonLabels();
        for (int i = 0; i < buttons.length; i++)
        {
            Game.resetGraphics(g);
            int[] rect = GridLayout.slotRect(layout, i, buttons.length);
            // Shift buttons are drawn disabled at the ends of the five slots, and shiftSlot also
            // ignores such moves; the last button, close, gets its own color.
            boolean disabled = editMode && (i == 1 && slotIndex == 0 || i == 2 && slotIndex == 4);
            int fillColor = i == buttons.length - 1 ? 15216939 : (disabled ? 11845066 : 3106500);

            PanelRenderer.fillRoundRect(g, rect[0], rect[1], rect[2], rect[3], 6, 2503228);
            PanelRenderer.fillRoundRectGradient(g, rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 5,
                PanelRenderer.blendColor(fillColor, 16777215, 1, 3), fillColor);
            Fonts.light.drawString(g, PanelRenderer.ellipsize(Fonts.light, buttons[i], rect[2] - 6),
                rect[0] + rect[2] / 2, rect[1] + (rect[3] - Fonts.light.lineHeight()) / 2,
                2);
        }

        Fonts.panelDrawn = false;
        super.paint(g);
    }

    /**
     * Touch layout: the dialog frame gets a CloseCommand, each skill cell is a toggle button
     * carrying a SkillPickCommand, and each button carries a SlotSwitchCommand. Taps therefore
     * reach the same methods as keys.
     */
    private void paintCompact(Graphics g, int skillCount)
    {
        int x = layout[0];
        int y = layout[1];
        int width = layout[2];
        int height = layout[3];
        int columns = layout[4];
        int visibleRows = layout[5];
        int rowHeight = layout[6];
        int listY = layout[7];

        ColorUtil.fillTranslucentRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 0x7A120804);
        UiWidgets.layoutDialogInBox(g, x, y, width, height,
            (editMode ? "Ch\u1EC9nh \u00F4 " : "G\u00E1n chi\u00EAu v\u00E0o \u00F4 ") + (slotIndex + 1),
            null, 0, null, new CloseCommand(this));

        PlayerState player = Game.world == null ? null : Game.world.player;
        if (skillCount != 0 && player != null)
        {
            int cellWidth = (width - 12) / columns;
            long now = System.currentTimeMillis();
            LineupSlot slot = PlayerState.quickSlots[GameWorld.activeTeam][slotIndex];
            // The gap between cells is at least 2 pixels, and half of it insets each side of a
            // cell.
            int gap = Math.max(2, UiWidgets.spacing());

            for (int row = 0; row < visibleRows; row++)
            {
                for (int col = 0; col < columns; col++)
                {
                    int skillIndex = (row + scrollOffset) * columns + col;
                    if (skillIndex >= skillCount) break;

                    int skillId = skillIds[skillIndex];
                    int cellX = x + 6 + col * cellWidth;
                    int cellY = listY + row * rowHeight;

                    boolean selected = slot != null && slot.type == 1 && slot.skillId == skillId;
                    // A new SkillPickCommand is built every frame with the cell's list index and
                    // skill id.
                    UiWidgets.drawToggleButton(g, cellX + gap / 2, cellY + gap / 2, cellWidth - gap, rowHeight - gap,
                        row, skillIndex == cursor, new SkillPickCommand(this, skillIndex, skillId), "chon-chieu-" + skillIndex);

                    int iconSize = rowHeight - gap - 8;
                    ColorUtil.drawSkillIcon(g, cellX + gap / 2 + 4, cellY + gap / 2 + 4, iconSize, iconSize, skillType, skillId, false);

                    String skillName = FallbackLookup.nameOf(skillType, skillId);
                    if (skillName == null)
                    {
                        // Unlike the key panel, the fallback name here numbers from skillId + 1.
                        skillName = "Chi\u00EAu " + (skillId + 1);
                    }

                    byte level = GroupState.skillLevels != null && skillId < GroupState.skillLevels.length ? GroupState.skillLevels[skillId] : 0;
                    int maxPp = 0;
                    long healMs = 0L;

                    // One guard covers both lookups, so if the cost lookup throws, the cooldown
                    // also stays 0.
                    try
                    {
                        maxPp = ShotCalc.getPpCost(skillId, level, skillType);
                        healMs = ShotCalc.getCooldown((byte) skillId, skillType, level);
                    }
                    catch (Throwable ignored)
                    {
                    }

                    long cooldownRemaining = 0L;
                    if (player.cooldownStart != null && skillId < player.cooldownStart.length && skillId < player.cooldownDuration.length)
                    {
                        cooldownRemaining = player.cooldownDuration[skillId] - (now - player.cooldownStart[skillId]);
                    }

                    int textX = cellX + gap / 2 + iconSize + 10;
                    int textWidth = cellWidth - gap - iconSize - 16;
                    String stateLabel = selected ? "\u0110ang \u1edf \u00F4 n\u00E0y" : null;
                    // The name's width gives up room for the state label plus 6 pixels, so the two
                    // do not overlap.
                    GraphicsText.drawText(g, GraphicsText.truncateText(skillName, 1,
                        textWidth - (stateLabel == null ? 0 : GraphicsText.getTextWidth(stateLabel, 5) + 6)),
                        textX, cellY + gap / 2 + 3, 1, 3810322, 0);
                    if (stateLabel != null)
                    {
                        GraphicsText.drawText(g, stateLabel, cellX + cellWidth - gap / 2 - 6,
                            cellY + gap / 2 + 4, 5, 1993250, 1);
                    }

                    // The cost, cooldown and remaining-time parts are appended only when positive.
                    StringBuffer detailBuffer = new StringBuffer(ColorUtil.elementName(FallbackLookup.getSkillType(skillType, skillId)));
                    detailBuffer.append(" \u00B7 C\u1EA5p ").append(level);
                    if (maxPp > 0)
                    {
                        detailBuffer.append(" \u00B7 PP ").append(maxPp);
                    }
                    if (healMs > 0L)
                    {
                        detailBuffer.append(" \u00B7 h\u1ED3i ").append(GridLayout.formatDuration(healMs));
                    }
                    if (cooldownRemaining > 0L)
                    {
                        detailBuffer.append(" (c\u00F2n ").append(GridLayout.formatDuration(cooldownRemaining)).append(')');
                    }
                    String detail = detailBuffer.toString();
                    GraphicsText.drawText(g, GraphicsText.truncateText(detail, 3, textWidth),
                        textX, cellY + gap / 2 + 3 + GraphicsText.getLineHeight(1),
                        3, 8017460, 0);
                }
            }

            int maxScroll = GridLayout.scrollOffset(layout, skillCount);
            if (maxScroll > 0)
            {
                int trackHeight = visibleRows * rowHeight;
                int thumbSize = Math.max(8, trackHeight * visibleRows / (visibleRows + maxScroll));
                int thumbY = listY + (trackHeight - thumbSize) * scrollOffset / maxScroll;
                PanelRenderer.fillRoundRect(g, x + width - 6, listY, 3, trackHeight, 1, 0xC9A46A);
                PanelRenderer.fillRoundRect(g, x + width - 6, thumbY, 3, thumbSize, 1, 3106500);
            }
        }
        else
        {
            GraphicsText.drawTextCentered(g, "Ch\u01B0a h\u1ECDc chi\u00EAu n\u00E0o \u0111\u1EC3 g\u00E1n.",
                x + width / 2, listY, rowHeight, 2, 8017460,
                2);
        }

        String[] buttons = buildButtonLabels();
        for (int i = 0; i < buttons.length; i++)
        {
            int[] rect = GridLayout.slotRect(layout, i, buttons.length);
            // This check leaves out editMode because touch mode has buttons only in edit mode.
            boolean disabled = (i == 1 && slotIndex == 0) || (i == 2 && slotIndex == 4);
            // Disabled shifts and the clear button get their own styles.
            UiWidgets.drawStatusItem(g, rect[0], rect[1], rect[2], rect[3], buttons[i],
                disabled ? 3 : (i == 0 ? 4 : 0), new SlotSwitchCommand(this, i), "chon-nut-" + i);
        }
    }

    /**
     * These static bridges let the command classes reach this menu's private methods.
     */
    static void applySelection(SkillSlotMenu menu)
    {
        menu.applySelected();
    }

    static void closeFrom(SkillSlotMenu menu)
    {
        menu.closeMenu();
    }

    /**
     * Sets the cursor to a list index without a bounds check and returns that index.
     */
    static int setCursor(SkillSlotMenu menu, int value)
    {
        menu.cursor = value;
        return value;
    }

    static void assignSkillFrom(SkillSlotMenu menu, int skillId)
    {
        menu.assignSkill(skillId);
    }

    static void handleButtonFrom(SkillSlotMenu menu, int index)
    {
        menu.handleButton(index);
    }
}
