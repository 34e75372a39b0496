package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Overlay/dialog base: at most one is open at a time, in Game.dialog, drawn over the current
 * screen and given the keys before it.
 */
public abstract class BaseScreen2 {
    public MenuItem leftCommand, centerCommand, rightCommand;
    public boolean visible;
    /** Set when the dialog draws touch buttons of its own. */
    public boolean touchUi;
    public boolean cancelable = true;

    public void open() {
        if (Game.dialog != null && Game.dialog != this) Game.dialog.onHide();
        Game.dialog = this;
        visible = true;
        onShow();
    }

    public void show() {
        open();
    }

    public void close() {
        if (Game.dialog == this) Game.dialog = null;
        visible = false;
        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onEnter() {
    }

    /** Back closes the dialog; a dialog that must be answered is not cancelable. */
    public void handleBack() {
        if (cancelable) close();
    }

    public void update() {
        BaseScreen.tapSoftKey(leftCommand, centerCommand, rightCommand);
    }

    public void paint(Graphics g) {
        if (!touchUi) BaseScreen.drawSoftKeys(g, leftCommand, centerCommand, rightCommand);
    }

    public void keyPressed(int key) {
        handleKey(key);
    }

    public void handleKey(int key) {
        BaseScreen.runSoftKey(key, leftCommand, centerCommand, rightCommand);
    }
}
