package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen base: the current screen is updated and painted by the canvas each frame. It holds
 * the three soft-key commands and draws them in the bottom bar unless the screen lays out its own
 * buttons.
 */
public abstract class BaseScreen {
    public static int bottomBarHeight = 17;
    public static int fontHeight = Fonts.light.getHeight();

    public MenuItem leftCommand, centerCommand, rightCommand;
    /** Set by screens that draw their own buttons: the soft-key bar is then not drawn. */
    public boolean customLayout;

    public void show() {
        if (Game.currentScreen != null && Game.currentScreen != this) Game.currentScreen.onLeave();
        Game.currentScreen = this;
        onShow();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    public void update() {
        updateScreen();
    }

    public void updateScreen() {
        onUpdate();
        updateSoftKeys();
    }

    public void onUpdate() {
    }

    public void paint(Graphics g) {
        paintScreen(g);
    }

    public void paintScreen(Graphics g) {
        paintSoftKeys(g);
    }

    /** Returns true when the screen took the key; the canvas then leaves the soft keys alone. */
    public boolean handleKey(int key) {
        return false;
    }

    public void handlePointer(int x, int y, int action) {
    }

    public void updateSoftKeys() {
        if (!customLayout) tapSoftKey(leftCommand, centerCommand, rightCommand);
    }

    public void paintSoftKeys(Graphics g) {
        if (!customLayout) drawSoftKeys(g, leftCommand, centerCommand, rightCommand);
    }

    /** Left soft key (-6), fire (-5) and right soft key (-7) run their commands. */
    static boolean runSoftKey(int key, MenuItem left, MenuItem center, MenuItem right) {
        MenuItem item = key == -6 ? left : key == -5 ? center : key == -7 ? right : null;
        if (item == null || item.action == null) return false;
        Game.resetInput();
        item.action.run();
        return true;
    }

    /** A tap on a third of the bottom bar runs the command drawn there. */
    static boolean tapSoftKey(MenuItem left, MenuItem center, MenuItem right) {
        if (!Game.pointerReleased || Game.pressY < Game.screenHeight - bottomBarHeight) return false;
        int third = Game.pressX * 3 / Game.screenWidth;
        return runSoftKey(third == 0 ? -6 : third == 1 ? -5 : -7, left, center, right);
    }

    static void drawSoftKeys(Graphics g, MenuItem left, MenuItem center, MenuItem right) {
        if (left == null && center == null && right == null) return;
        int h = bottomBarHeight, y = Game.screenHeight - h;
        // The bar sits on the screen whatever the caller translated to (a popup's rows).
        Game.resetGraphics(g);
        g.setClip(0, y, Game.screenWidth, h);
        g.setColor(0x3A2A1A);
        g.fillRect(0, y, Game.screenWidth, h);
        g.setColor(0xFFFFFF);
        int ty = y + (h - Fonts.light.getHeight()) / 2;
        if (left != null) Fonts.light.drawString(g, left.label, 3, ty, 0);
        if (center != null) Fonts.light.drawString(g, center.label, Game.screenWidth / 2, ty, 2);
        if (right != null) Fonts.light.drawString(g, right.label, Game.screenWidth - 3, ty, 1);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }
}
