/*
 * Shows a centred popup that is either a scrollable block of wrapped text, a list of menu items
 * with text beneath, or, when compact on pointer devices, a processing dialog with a spinning
 * compass. Each setter stores the text and soft-key commands, then calls layout, which derives the
 * panel size, offset, clip and scroll limit that paint and update read. update moves a selected
 * line with the up and down keys, eases the scroll position toward it, and runs the left command
 * when the popup can be dismissed. The scroll fields and visibleLines are static, so all popups
 * share them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListPopup extends BaseScreen2
{
    private int boxWidth;
    /**
     * Shared by every popup: setMessage and setLines reset the scroll state to 0, while setMenu
     * leaves it as it was.
     */
    public static int scrollTarget;
    public static int scrollPos;
    public boolean compact;
    public static int scrollSpeed;
    private int contentY;
    public String[] items;
    public boolean isMenu;
    private static final int[] frameOrder = {
        0, 7, 3, 6
    };
    private int offsetY;
    protected String lines[];
    private int selectedIndex;
    public int itemsHeight;
    private int clipHeight;
    private int boxPadding;
    private int visibleHeight;
    public static int maxScroll;
    public int animTick;
    public static int scrollDelta;
    /**
     * Half the view height counted in 13-pixel lines, e.g. 90 gives 45 / 13 = 3 and compact 40
     * gives 1; it keeps selectedIndex away from both ends.
     */
    public static int visibleLines = 0;
    public boolean dismissed;
    int highlight;
    int selectedRow;
    private int panelWidth;
    private int panelHeight;
    private Action onDismiss;
    /** Set while the popup draws as the processing dialog. */
    boolean loadingShown;

    /**
     * Wrap width for setMessage: screen width minus 64, clamped to 100..200, so a 240-pixel screen
     * gives 176 and a 320-pixel one gives 200.
     */
    static int preferredWidth()
    {
        int w = Game.screenWidth - 64;
        if (w > 200) w = 200;
        if (w < 100) w = 100;
        return w;
    }

    public ListPopup()
    {
        animTick = 0;
        compact = true;
        dismissed = false;
        highlight = 1;
        selectedRow = 0;
        panelWidth = 140;
        panelHeight = 100;
    }

    /**
     * layout must run before selectedIndex is set, because layout computes visibleLines.
     */
    public void setMessage(String msg, MenuItem m, MenuItem m1, MenuItem m2)
    {
        lines = Fonts.regular.splitLines(msg, preferredWidth());
        scrollPos = scrollTarget = scrollSpeed = 0;
        leftCommand = m;
        centerCommand = m1;
        rightCommand = m2;
        dismissed = false;
        layout();
        selectedIndex = visibleLines;
        isMenu = false;
    }

    public void setLines(String lines[], MenuItem m, MenuItem m1, MenuItem m2)
    {
        this.lines = lines;
        scrollPos = scrollTarget = scrollSpeed = 0;
        leftCommand = m;
        centerCommand = m1;
        rightCommand = m2;
        dismissed = false;
        layout();
        selectedIndex = visibleLines;
        isMenu = false;
    }

    /**
     * Text wraps at screen width minus 60 and scroll state is kept; itemsHeight allows 20 pixels
     * per item and per text line, e.g. 3 items and 2 lines give 100.
     */
    public void setMenu(String msg, String items[], MenuItem m, MenuItem m2, MenuItem m3)
    {
        this.lines = Fonts.regular.splitLines(msg, Game.screenWidth - 60);
        leftCommand = m;
        centerCommand = m2;
        rightCommand = m3;
        dismissed = false;
        this.items = items;
        layout();
        selectedIndex = visibleLines;
        itemsHeight = items.length * 20 + 20 * lines.length;
        isMenu = true;
    }

    /**
     * Derives all geometry from lines and compact, so it must run after lines changes, and lines
     * must not be null; text lines are 13 pixels tall throughout.
     */
    public void layout()
    {
        boxWidth = Game.screenWidth - 40;
        boxPadding = 20;

        visibleHeight = 90;
        panelWidth = 140;
        if (!compact && lines != null)
        {
            // grow the box to fit the text, within the screen
            int wanted = lines.length * 13;
            int cap = Game.screenHeight - 96;
            // Grows only when both the text and the cap exceed the default 90; e.g. 10 lines want
            // 130 and a 320 screen caps at 224, so the view becomes 130.
            if (wanted > visibleHeight && cap > visibleHeight)
                visibleHeight = wanted < cap ? wanted : cap;
            int maxTextW = 0;
            for (int li = 0; li < lines.length; li++)
            {
                int tw = Fonts.regular.getWidth(lines[li]);
                if (tw > maxTextW) maxTextW = tw;
            }
            int targetWidth = maxTextW + 40;
            if (targetWidth > panelWidth)
                panelWidth = targetWidth < Game.screenWidth - 16 ? targetWidth : Game.screenWidth - 16;
        }
        panelHeight = visibleHeight + 18;
        // centre vertically, shifted slightly up
        offsetY = (Game.screenHeight - 28 - panelHeight) / 2 - 12;
        // e.g. a 320 screen with panelHeight 108 gives (320 - 28 - 108) / 2 - 12 = 80; on small
        // screens the value is held at -8 or more.
        if (offsetY < -8) offsetY = -8;
        contentY = 15;

        // Compact mode gives the top 50 pixels of the 90-pixel view to the compass drawn in paint,
        // leaving 40 for text.
        if (compact)
        {
            visibleHeight -= 50;
            contentY += 50;
        }
        clipHeight = visibleHeight;

        // Short text is centred and clipped to its own height; e.g. compact with 2 lines: 26 < 40,
        // so contentY goes from 65 to 72 and clipHeight becomes 26.
        if (lines.length * 13 < visibleHeight)
        {
            contentY += visibleHeight / 2 - (lines.length * 13) / 2;
            clipHeight -= visibleHeight - lines.length * 13;
        }

        maxScroll = lines.length * 13 - visibleHeight;
        if (maxScroll < 0)
        {
            maxScroll = 0;
        }

        visibleLines = (visibleHeight / 2) / 13;
    }

    /**
     * Draw the menu items into the popup
     *
     * @param graphics canvas for drawing
     */
    public void drawItems(Graphics graphics)
    {
        Game.resetGraphics(graphics);
        // Centres the panel on a point 20 pixels above screen centre, never higher than y 10.
        int top = Game.centerY - 20 - itemsHeight / 2;
        if (top <= 10)
        {
            top = 10;
        }
        UiDrawing.drawPanel(graphics, 20, top, Game.screenWidth - 40, itemsHeight + 20);
        for (int i = 0; i < items.length; i++)
        {
            Fonts.regular.drawString(graphics, items[i], Game.centerX, top + 10 + i * 20, 2);
        }

        int ch = 42;
        for (int i = 0; i < lines.length; i++)
        {
            // Text lines sit below the last item in the small font; with 3 items the first is at
            // top + 42 + 40 - 4 = top + 78.
            Fonts.small.drawString(graphics, lines[i], Game.centerX, top + ch + i * 20 + (items.length - 1) * 20 - 4, 2);
        }
        UiDrawing.drawDownMarker(graphics, Game.screenWidth - 34, top + itemsHeight + 10);
        graphics.translate(0, offsetY);
    }

    /**
     * Non-blank lines are trimmed and joined by single spaces; when none remain a fixed default
     * text is shown.
     */
    private void drawLoading(Graphics graphics)
    {
        loadingShown = true;
        if (onDismiss == null)
        {
            onDismiss = new PopupAction(this);
        }
        StringBuffer message = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++)
        {
            if (lines[i] == null || lines[i].trim().length() <= 0)
            {
                continue;
            }
            message.append(message.length() > 0 ? " " : "").append(lines[i].trim());
        }
        String text = message.length() > 0 ? message.toString() : "Xin chờ...";
        int padding = 10;
        // Width is the measured text plus 60, clamped to 140..260; e.g. text 100 pixels wide gives
        // 160.
        int dialogWidth = Math.max(140, Math.min(260, UiHelper.measureText(text, 2) + padding * 2 + 40));
        int fontHeight = UiHelper.getFontHeight(2);
        MessageDialog.setIcon(47, 2985942, true);
        // The returned bounds are read as content position: index 5 as x, index 4 as y, index 6 as
        // width, which limits the text beside the compass.
        int[] bounds = MessageDialog.drawDialog(graphics, dialogWidth, Math.max(padding * 2 + 4, fontHeight), "Đang xử lý", onDismiss, false);
        int textWidth = bounds[6] - padding * 2 - 10;
        UiDrawing.drawSpinningCompass(graphics, bounds[5] + padding, bounds[4] + padding + 2, padding);
        UiHelper.drawText(graphics, UiHelper.truncateText(text, 2, textWidth), bounds[5] + padding * 2 + 10, bounds[4] + padding + 2 - fontHeight / 2, 2, 0x24323F, 0);
    }

    /**
     * Paint the popup
     *
     * @param graphics canvas for drawing
     */
    public void paint(Graphics graphics)
    {
        Game.resetGraphics(graphics);
        // Compact plain popups on pointer devices draw only the processing dialog and skip
        // super.paint.
        if (compact && !isMenu && ActionMenu.supportsPointer())
        {
            drawLoading(graphics);
            return;
        }
        loadingShown = false;
        graphics.translate(0, offsetY);

        if (isMenu)
        {
            drawItems(graphics);
        }
        else
        {
            UiDrawing.drawPanel(graphics, Game.centerX - panelWidth / 2, 12, panelWidth, panelHeight);

            if (compact)
            {
                UiDrawing.drawSpinningCompass(graphics, Game.centerX, 45, 13);
            }
            else
            {
                UiDrawing.drawDownMarker(graphics, Game.centerX + panelWidth / 2 - 14, panelHeight + 4);
            }

            // Order matters: move to the text origin, clip there, then shift by scrollPos so
            // scrolled-out lines are cut by the clip.
            graphics.translate(0, contentY);
            graphics.setClip(0, 0, Game.screenWidth, clipHeight);
            graphics.translate(0, -scrollPos);

            for (int i = 0; i < lines.length; i++)
            {
                Fonts.regular.drawString(graphics, lines[i], Game.centerX, i * 13, 2);
            }
        }
        super.paint(graphics);
    }

    /**
     * Back first offers the lines and commands to MessageDialog.showButtons; the default handling
     * runs only when it returns false.
     */
    public void handleBack()
    {
        if (!compact && !isMenu && ActionMenu.supportsPointer()
                && MessageDialog.showButtons(lines, leftCommand, centerCommand, rightCommand))
        {
            return;
        }
        super.handleBack();
    }

    /**
     * True only for a non-compact popup whose sole command is a left one with an action.
     */
    boolean canDismiss()
    {
        return leftCommand != null && leftCommand.action != null && centerCommand == null && rightCommand == null && !compact;
    }

    public void update()
    {
        if (canDismiss())
        {
            if (Game.keyPressed[13])
            {
                Game.keyPressed[13] = false;
                leftCommand.action.run();
                return;
            }
            if (Game.pointerPressed && !isMenu)
            {
                int x = Game.centerX - panelWidth / 2;
                int y = 12 + offsetY;
                boolean hit = Game.pointerX >= x && Game.pointerX < x + panelWidth
                        && Game.pointerY >= y && Game.pointerY < y + panelHeight;
                // A tap dismisses only outside the panel, using the same geometry paint draws, and
                // only when getPointerCommand reports no command.
                if (!hit && Game.getPointerCommand() < 0)
                {
                    Game.pointerPressed = false;
                    leftCommand.action.run();
                    return;
                }
            }
        }
        animTick++;
        if (animTick > 3)
        {
            animTick = 0;
        }
        boolean moved = false;
        if (Game.keyHeld[2])
        {
            selectedIndex--;
            if (selectedIndex < visibleLines)
            {
                selectedIndex = visibleLines;
            }
            moved = true;
        }
        else if (Game.keyHeld[8])
        {
            moved = true;
            if (scrollPos < maxScroll)
            {
                selectedIndex++;
            }
            if (selectedIndex > lines.length - visibleLines)
            {
                selectedIndex = lines.length - visibleLines;
            }
        }
        if (moved)
        {
            // Puts the selected line at mid-view, clamped to 0..maxScroll; e.g. index 10 with view
            // 90 gives 130 - 45 = 85, index 3 gives -6, so 0.
            scrollTarget = selectedIndex * 13 - visibleHeight / 2;
            if (scrollTarget < 0)
            {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll)
            {
                scrollTarget = maxScroll;
            }
        }
        if (scrollPos != scrollTarget)
        {
            // Eases in sixteenths of a pixel: four times the gap joins scrollSpeed, whole pixels
            // (>> 4) move scrollPos and the remainder (& 15) carries, so each frame covers about a
            // quarter; e.g. 0 toward 80 goes 20, then 35. Negative speeds split the same way.
            scrollDelta = scrollTarget - scrollPos << 2;
            scrollSpeed += scrollDelta;
            scrollPos += scrollSpeed >> 4;
            scrollSpeed &= 15;
        }
        super.update();
    }
}
