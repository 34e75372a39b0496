/*
 * Collects a number, or free text, from the player in a dialog. A caller runs ask() to reset the
 * limits and store the input mode, prompt and confirm action, may then set maxValue and
 * defaultValue, and calls show() to pre-fill and open it. Each frame paint() picks one of three
 * views: a spinner with minus and plus buttons and quick-amount buttons when the input mode is 1,
 * a centred modal field on pointer devices, or a bottom frame with soft keys otherwise. Spinner
 * keys, the increment, decrement and set-value actions and show() all change the number through
 * setValue, which clamps it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Numeric quantity picker.  In editing state it shows a spinner
 * (− [input] +  with quick-amount buttons); on pointer devices it shows
 * a modal text field, otherwise the plain text field + softkeys.
 */
public class AmountDialog extends BaseScreen2
{
    /**
     * Prompt shown as the dialog title; layout() may shorten it in place with a trailing ellipsis,
     * so the full string is lost after a long prompt.
     */
    protected String text;
    public Action confirmAction;
    public Action cancelAction;
    /**
     * Frame width in pixels set by layout(); the plain soft-key view draws its frame with it, and
     * the field's width is derived from it.
     */
    private int width;
    /**
     * When false, a prompt that fits still gets a frame 30 pixels narrower than the screen; when
     * true, the frame hugs the text.
     */
    public boolean autoWidth = false;
    public Field input = new Field();
    /**
     * Upper bound used by setValue; 0 or below means getMaxValue() derives the bound from the
     * field's maximum length.
     */
    public int maxValue;
    /** Pre-filled amount for the next show(); 0 leaves the field empty. */
    public int defaultValue;
    /** Field input mode (Field.setInputMode): 1 is a number, shown with the spinner. */
    private int mode;

    // Actions for the bottom button strip
    private final Action[] buttons = new Action[2];
    /**
     * These three arrays run parallel to buttons: index 0 is the cancel button and index 1 the
     * confirm button, each with a label, a type passed to drawButtons and a key string.
     */
    private static final String[] buttonLabels = {"Đóng", "Xác nhận"};
    private static final int[]    buttonTypes  = {4, 1};
    private static final String[] buttonKeys   = {"so-dong", "so-ok"};

    public AmountDialog()
    {
        input.height = 21;
        input.y = Game.screenHeight - 56;
        input.enabled = true;
    }

    /**
     * Sizes the frame to the prompt plus 30 pixels, with a floor of 110, and centres a field 40
     * pixels narrower. A prompt wider than the screen is rebuilt one character at a time until the
     * prefix measures at least the screen width minus 50, then gets "..." appended. Example: on a
     * 240-pixel screen a 300-pixel prompt is cut at the first prefix measuring 190 or more.
     */
    public void layout()
    {
        input.y = Game.screenHeight - 56;
        width = Fonts.regular.measure(text) + 30;
        if (width > Game.screenWidth)
        {
            String substr = "";
            for (int i = 0; i < text.length() - 1; i++)
            {
                substr = substr + text.substring(i, i + 1);
                if (Fonts.regular.measure(substr) >= Game.screenWidth - 50)
                {
                    text = substr + "...";
                    width = Fonts.regular.measure(text) + 30;
                    break;
                }
            }
        }
        else if (!autoWidth)
        {
            width = Game.screenWidth - 30;
        }
        if (width < 110)
        {
            width = 110;
        }
        input.width = width - 40;
        input.x = Game.centerX - input.width / 2;
    }

    /** Sets the prompt up; show() then opens it. mode is the Field input mode, maxLength its limit. */
    public void ask(String text, Action action, int mode, int maxLength, boolean autoWidth)
    {
        this.autoWidth = autoWidth;
        // Limits and default are cleared on every ask(), so a caller must set maxValue and
        // defaultValue after this call and before show().
        maxValue = 0;
        defaultValue = 0;
        this.mode = mode;
        input.setMaxLength(maxLength);
        input.setInputMode(mode);
        input.setText("");
        input.focused = true;
        this.text = text;
        confirmAction = action;
        // Cancel closes the dialog; the two actions also back the left and right soft keys that
        // the plain view uses.
        cancelAction = new CloseAction3(this);
        leftCommand = new MenuItem("Đóng", cancelAction);
        rightCommand = new MenuItem("Ok", confirmAction);
        centerCommand = input.centerCommand;
        // layout() runs last because it measures the prompt stored just above.
        layout();
    }

    /** Opens the prompt as the dialog, pre-filled with defaultValue when one was set. */
    public void show()
    {
        // Example: defaultValue 5 with no maxValue makes 5 the cap and fills the field with "5"; a
        // larger maxValue set beforehand is kept.
        if (defaultValue > 0)
        {
            if (maxValue <= 0)
            {
                maxValue = defaultValue;
            }
            setValue(defaultValue);
        }
        open();
    }

    /** A number is picked with the spinner. */
    boolean isEditing()
    {
        // Mode 1 is the only value that selects the spinner in paint() and the extra key handling
        // in keyPressed().
        return mode == 1;
    }

    public void update()
    {
        input.update();
        super.update();
    }

    /**
     * Any parse failure, such as an empty field, non-digits or a number beyond int range, yields
     * 0, so the spinner treats unreadable text as zero.
     */
    int getValue()
    {
        try
        {
            return Integer.parseInt(input.getText().trim());
        }
        catch (Throwable ex)
        {
            return 0;
        }
    }

    /**
     * Without an explicit maxValue the cap is the largest number with as many digits as the field
     * allows, limited to nine digits so it fits an int: max length 3 gives 999, length 12 gives
     * 999,999,999, and length 0 gives 0.
     */
    int getMaxValue()
    {
        if (maxValue > 0)
        {
            return maxValue;
        }
        int digits = input.getMaxLength();
        int limit = 1;
        for (int j = 0; j < digits && j < 9; j++)
        {
            limit *= 10;
        }
        return limit - 1;
    }

    /**
     * Clamps to 0..getMaxValue() before writing the digits: with a cap of 999, 1200 becomes 999
     * and -3 becomes 0.
     */
    void setValue(int value)
    {
        if (value < 0)
        {
            value = 0;
        }
        if (value > getMaxValue())
        {
            value = getMaxValue();
        }
        input.setText(String.valueOf(value));
    }

    /** Pointer input mode: centered modal with text field + Đóng / Xác nhận. */
    void paintInput(Graphics g)
    {
        // The shared buttons array is refilled on every paint, so actions replaced after ask() are
        // picked up.
        buttons[0] = cancelAction;
        buttons[1] = confirmAction;

        int btnRowH = MessageDialog.getButtonRowHeight();
        int gap     = 8;
        int inputH  = Math.max(GameScreen.rowHeight + 4, TouchRegions.minTouchSize);
        // Width aims at the prompt plus 80 pixels, capped at 320 and at the screen minus 24, but
        // the outer max applies last, so 220 wins even on screens narrower than 244.
        int dialogW = Math.max(220,
                              Math.min(Game.screenWidth - 24,
                                       Math.min(320, UiHelper.measureText(text, 0) + 80)));

        String titleLower = text == null ? "" : text.toLowerCase();
        // Prompts containing either substring, in any letter case, get a different dialog icon.
        if (titleLower.indexOf("giftcode") >= 0 || titleLower.indexOf("quà") >= 0)
        {
            MessageDialog.setIcon(27, 15906565, false);
        }
        else
        {
            MessageDialog.setIcon(47, 2985942, true);
        }
        int dialogH = inputH + gap + btnRowH + MessageDialog.getBorderWidth();
        // The code reads the returned region as frame x, y, width and height in slots 0 to 3, and
        // content top, left and width in slots 4 to 6.
        int[] dialogRegion = MessageDialog.drawDialog(g, dialogW, dialogH, text, cancelAction, false);

        // Text input for typing the amount
        input.x = dialogRegion[5];
        input.y = dialogRegion[4];
        input.width = dialogRegion[6];
        input.height = inputH;
        input.paint(g);

        // Two-button strip: Đóng (left) + Xác nhận (right)
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        // With the clip reset to the full screen, the strip sits flush with the inner bottom:
        // frame top plus height, minus the border and the row height.
        int btnY = dialogRegion[1] + dialogRegion[3]
                   - MessageDialog.getBorderWidth() - btnRowH;
        MessageDialog.drawButtons(g, dialogRegion[0], btnY, dialogRegion[2],
                                  buttonLabels, buttonTypes, buttons, buttonKeys);
    }

    /** Spinner: − [input] + with quick-amount buttons. */
    void paintSpinner(Graphics g)
    {
        int margin    = WidgetDraw.gapSize();
        int btnSize   = WidgetDraw.minTileSize();
        int btnRowH   = MessageDialog.getButtonRowHeight();
        // The dialog is 340 wide on large screens and 260 otherwise, never more than the screen
        // minus 24.
        int dialogW   = Math.min(Game.screenWidth - 24,
                                 UiHelper.isLargeScreen() ? 340 : 260);
        // Spinner row + quick-amount row + button strip
        int contentH  = btnSize + margin + btnSize + margin + btnRowH;
        int dialogH   = contentH + MessageDialog.getBorderWidth();

        MessageDialog.setIcon(8, 2078120, true);

        int[] dialogRegion = MessageDialog.drawDialog(g, dialogW, dialogH, text, cancelAction, false);
        // innerX + 10 and innerW - 20 give back the content left edge and width, which both the
        // spinner row and the quick row lay out against.
        int innerX = dialogRegion[5] - 10;
        int innerY = dialogRegion[1];
        int innerW = dialogRegion[6] + 20;
        int spinnerY = dialogRegion[4];

        // − [input] + spinner
        int spinnerX = innerX + 10;
        // The field takes what remains between the two square buttons and their gaps.
        int inputW   = innerW - 20 - 2 * (btnSize + margin);
        input.x      = spinnerX + btnSize + margin;
        input.width  = inputW;
        input.height = btnSize;
        input.y      = spinnerY;

        // Draw − and + buttons
        WidgetDraw.drawLabeledItem(g, spinnerX, spinnerY, btnSize, btnSize, "",
                                4, new DecrementAction(this), "so-tru");
        // New action objects are built on every paint; the plus button's left edge is the content
        // right edge minus one tile.
        WidgetDraw.drawLabeledItem(g, spinnerX + innerW - 20 - btnSize, spinnerY, btnSize, btnSize, "",
                                4, new IncrementAction(this), "so-cong");

        // Draw − / + glyphs
        g.setColor(2372159);
        // The minus is a bar three pixels tall and half a tile wide, centred in its button, and
        // the plus adds a vertical bar of the same size; a 40-pixel tile gives 20-by-3 bars.
        int glyphS = btnSize / 4;
        int cy = spinnerY + btnSize / 2;
        int minusX = spinnerX + btnSize / 2;
        g.fillRect(minusX - glyphS, cy - 1, glyphS * 2, 3);
        int plusX = spinnerX + innerW - 20 - btnSize / 2;
        g.fillRect(plusX - glyphS, cy - 1, glyphS * 2, 3);
        g.fillRect(plusX - 1, cy - glyphS, 3, glyphS * 2);

        // Draw input field (centered between − and +)
        input.paint(g);

        // Quick-amount buttons row
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        int quickY = spinnerY + btnSize + margin;
        // With a cap of 7, the four buttons set 1, 5, 7 and 7, and the third is labelled "7".
        int[] quickValues = {1, 5, 10, -1};   // -1 = max
        // Four equal columns share the content width minus three gaps.
        int quickW = (innerW - 20 - 3 * margin) / 4;
        for (int i = 0; i < quickValues.length; i++)
        {
            int qv = quickValues[i] < 0 ? getMaxValue() : Math.min(quickValues[i], getMaxValue());
            int qx = innerX + 10 + i * (quickW + margin);
            WidgetDraw.drawLabeledItem(g, qx, quickY, quickW, btnSize,
                                    quickValues[i] < 0 ? "Tối đa" : String.valueOf(qv),
                                    4, new SetValueAction(this, qv),
                                    "so-nhanh-" + i);
        }

        // Two-button strip: Đóng (left) + Xác nhận (right)
        buttons[0] = cancelAction;
        buttons[1] = confirmAction;

        int btnY = dialogRegion[1] + dialogRegion[3]
                    - MessageDialog.getBorderWidth() - btnRowH;
        MessageDialog.drawButtons(g, dialogRegion[0], btnY, dialogRegion[2],
                                  buttonLabels, buttonTypes, buttons, buttonKeys);
    }

    public void paint(Graphics g)
    {
        Game.resetGraphics(g);

        if (isEditing())
        {
            // An empty field is seeded with "1", so the spinner never starts blank.
            if (input.getText().length() == 0)
            {
                input.setText("1");
            }
            // Soft-key commands are cleared in spinner mode because the dialog draws its own close
            // and confirm buttons and keyPressed handles those keys.
            leftCommand = null;
            rightCommand = null;
            centerCommand = null;

            paintSpinner(g);
        }
        else if (ActionMenu.supportsPointer())
        {
            paintInput(g);
        }
        else
        {
            // Fallback view: a frame 69 pixels tall placed 90 pixels above the bottom, with the
            // prompt centred at its top and the field placed inside it by layout(); the base
            // screen paints last.
            PanelRenderer.drawWindowFrame(g,
                               Game.centerX - width / 2,
                               Game.screenHeight - 90, width, 69);
            Fonts.regular.drawString(g, text, Game.centerX,
                                     Game.screenHeight - 86, 2);
            input.paint(g);
            super.paint(g);
        }
    }

    public void keyPressed(int keyCode)
    {
        // In spinner mode the listed codes confirm, cancel, step up or step down and return; any
        // other key, and every key in other modes, goes to the field.
        if (isEditing())
        {
            if ((keyCode == -5) || (keyCode == 10) || (keyCode == 13))
            {
                if (confirmAction != null)
                {
                    confirmAction.run();
                }
                return;
            }
            else if ((keyCode == -7) || (keyCode == -6) || (keyCode == 27))
            {
                if (cancelAction != null)
                {
                    cancelAction.run();
                }
                return;
            }
            else if ((keyCode == -1) || (keyCode == -4))
            {
                // Steps go through setValue, so they stop at the bounds; unreadable text counts as
                // 0, so a step up from it gives 1.
                setValue(getValue() + 1);
                return;
            }
            else if ((keyCode == -2) || (keyCode == -3))
            {
                setValue(getValue() - 1);
                return;
            }
        }

        if (input.handleKey(keyCode))
        {
            Game.keyHeld[5] = false;
        }
    }

    public void release()
    {
        // Clears the field, then runs the base class's onEnter, since this class's own onEnter is
        // empty.
        input.reset();
        super.onEnter();
    }

    public void onEnter()
    {
    }
}
