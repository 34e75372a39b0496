/*
 * Shared confirmation dialog. The static show overloads fill one lazily created instance, reset
 * its per-call flags and open it. paint lays it out through MessageDialog, and the buttons or keys
 * call dismiss with the matching action. Callers that want an amount or the rare warning must set
 * fields after show returns, because every show call first resets iconId, highlighted and
 * warnRare.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Confirmation dialog with a cancel and a confirm button, optionally showing
// an amount below the message.
public final class DialogScreen2 extends BaseScreen2 {

    /**
     * Single shared instance; every show reuses it, so a second show overwrites the fields of a
     * dialog still open.
     */
    static DialogScreen2 instance;

    String title;
    String message;
    String rightLabel;
    String leftLabel;

    Action positiveAction;
    Action negativeAction;

    boolean highlighted;
    /** Set after show() for selling a rare item: the confirm button takes the warning look. */
    boolean warnRare;
    int iconId = -1;
    long iconValue;

    final Action leftButton = new LeftButtonAction(this);
    final Action rightButton = new RightButtonAction(this);

    /**
     * lastMessage and lastWidth key the cached wrapped lines, so paint rewraps only when either
     * changes.
     */
    String lastMessage;
    int lastWidth;
    String[] lines;

    /**
     * Arrays reused on each paint and passed to MessageDialog.drawBody; index 0 is cancel and
     * index 1 is confirm.
     */
    final String[] buttonLabels = new String[2];
    final int[] buttonStyles = new int[2];
    final Action[] buttonHandlers = new Action[2];
    final int[] iconWidth = new int[1];
    static final String[] buttonKeys = {"xn-huy", "xn-dong-y"};

    public static DialogScreen2 getInstance() {
        if (instance == null) {
            instance = new DialogScreen2();
        }
        return instance;
    }

    /**
     * A null message becomes empty and a null confirm label becomes "Đồng ý"; open() runs last,
     * after every field is reset.
     */
    public static void show(String title, String message, String rightLabel,
                            Action positiveAction, Action negativeAction) {
        DialogScreen2 dialog = getInstance();
        dialog.title = title;
        dialog.message = message == null ? "" : message;
        dialog.rightLabel = rightLabel == null ? "Đồng ý" : rightLabel;
        dialog.leftLabel = "Huỷ";
        dialog.positiveAction = positiveAction;
        dialog.negativeAction = negativeAction;
        dialog.highlighted = false;
        dialog.iconId = -1;
        dialog.warnRare = false;
        dialog.open();
    }

    public static void show(String title, String message, String rightLabel,
                            int iconId, long iconValue, Action positiveAction) {
        // iconId and iconValue are set after show has reset iconId to -1; paint reads them later.
        show(title, message, rightLabel, positiveAction, null);
        getInstance().iconId = iconId;
        getInstance().iconValue = iconValue;
    }

    /** The four-argument confirm is the highlighted one (abandon, surrender, block, release). */
    public static void show(String title, String message, String rightLabel, Action positiveAction) {
        showHighlighted(title, message, rightLabel, positiveAction);
    }

    public static boolean isOpen() {
        return instance != null && Game.dialog == instance;
    }

    public static void showHighlighted(String title, String message, String rightLabel,
                                       Action positiveAction) {
        show(title, message, rightLabel, positiveAction, null);
        getInstance().highlighted = true;
    }

    /**
     * Game.dialog is cleared only if it still points here, and onDialogClosed runs before the
     * action, so the action runs after this dialog has closed.
     */
    void dismiss(Action action) {
        if (Game.dialog == this) {
            Game.dialog = null;
        }
        Game.onDialogClosed();
        if (action != null) {
            action.run();
        }
    }

    public void onHide() {
    }

    public void paint(Graphics graphics) {
        Game.resetGraphics(graphics);

        buttonLabels[0] = leftLabel;
        buttonLabels[1] = rightLabel;

        int extraWidth = iconId >= 0 ? CurrencyHelper.measureAmount(iconId, iconValue, Fonts.regular, false) : 0;
        int width = MessageDialog.computeWidth(title == null ? "Xác nhận" : title, message, buttonLabels, extraWidth);

        // A null lines covers the first paint; message is non-null after any show call.
        if (lines == null || !message.equals(lastMessage) || lastWidth != width) {
            lines = UiHelper.wrapText(message, 2, width - 2 * MessageDialog.getBorderWidth(), 40);
            lastMessage = message;
            lastWidth = width;
        }

        buttonStyles[0] = 4;
        // Style 5 for highlighted or rare-warning confirms, 2 otherwise; cancel always uses 4.
        buttonStyles[1] = highlighted || warnRare ? 5 : 2;
        buttonHandlers[0] = leftButton;
        buttonHandlers[1] = rightButton;

        // Reserves the label width plus 8 pixels only when an amount icon is set.
        iconWidth[0] = iconId >= 0 ? CurrencyHelper.measureLabel(Fonts.regular) + 8 : 0;

        // Pick the dialog icon: highlighted, plain (chosen from the text) or
        // buy/sell/amount dialogs.
        String titleText = title == null ? "" : title;
        // Titles starting with "Mua" or "Bán", or any dialog with an icon, take the fixed icon in
        // the last branch.
        if (highlighted) {
            MessageDialog.setIcon(48, 15221036, false);
        } else if (!titleText.startsWith("Mua") && !titleText.startsWith("Bán") && iconId < 0) {
            MessageDialog.showFromText(titleText, message, 3);
        } else {
            MessageDialog.setIcon(8, 2078120, true);
        }

        int[] bounds = MessageDialog.drawBody(graphics, width,
                title == null ? "Xác nhận" : title,
                highlighted ? 15221036 : 2078120,
                lines, iconWidth, buttonLabels, buttonStyles, buttonHandlers, leftButton, true,
                null, buttonKeys);

        // Centers the amount under the body at bounds[0] plus half of bounds[2], four pixels below
        // bounds[4].
        if (iconId >= 0) {
            int valueWidth = CurrencyHelper.measureAmount(iconId, iconValue, Fonts.regular, false);
            CurrencyHelper.drawAmountLabel(graphics, iconId, iconValue,
                    bounds[0] + bounds[2] / 2 - valueWidth / 2, bounds[4] + 4, Fonts.regular, false);
        }
    }

    // Fire and Enter confirm; the soft keys and Esc cancel.
    public void keyPressed(int keyCode) {
        if (keyCode == -5 || keyCode == 10 || keyCode == 13) {
            dismiss(positiveAction);
        } else if (keyCode == -7 || keyCode == -6 || keyCode == 27) {
            dismiss(negativeAction);
        }
    }
}
